/*
 * Searches Baidu POIs for the user's address query. It starts with a nearby search around the
 * coordinates passed in, then switches to a city search while the search box has text. It falls
 * back to a nearby search when the box is cleared. Every search reports to this activity's
 * onGetPoiResult, which pushes successful results into the adapter. The PoiSearch instance is
 * created in initData and released in onDestroy.
 */
package com.brirono.xbs.ui.activity.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.brirono.xbs.R;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.adapter.PoiAddressAdapter;

/**
 * 地址管理-地址搜索页面(搜索可以根据城市或者经纬度搜索)
 */
public class AddressSearchActivity extends AppBaseActivity implements OnGetPoiSearchResultListener {

    private EditText searchEdit;
    /**
     * Created in initData. Every query from this screen goes through it, and onDestroy destroys
     * it.
     */
    private PoiSearch poiSearch = null;

    private RecyclerView resultList;
    private PoiAddressAdapter resultAdapter;

    private String cityName;
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_search);
        initViews();
        initData();
    }

    /**
     * 后退
     */
    private void goBack(View view){
        finish();
    }

    private void initViews() {
        View backText = findViewById(R.id.tv_left);
        backText.setOnClickListener(view -> AddressSearchActivity.this.goBack(view));

        resultList = findViewById(R.id.rv_search);
        resultList.setLayoutManager(new LinearLayoutManager(this));

        searchEdit = findViewById(R.id.et_search);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // These extras may be missing, in which case the coordinates default to 0 and the nearby
        // search is centred on 0/0.
        cityName = getIntent().getStringExtra("CITY_NAME");
        latitude = getIntent().getDoubleExtra("LAT", 0);
        longitude = getIntent().getDoubleExtra("LON", 0);

        // The adapter gets the city name at construction. Its contents change only through
        // setPois.
        resultAdapter = new PoiAddressAdapter(this, cityName);
        resultList.setAdapter(resultAdapter);
        //POI也叫兴趣点。POI覆盖范围极广：可以是一栋房子、一个商铺、一个车站、公交站等都可以叫POI
        //初始化POI检索对象
        poiSearch = PoiSearch.newInstance();
        //检索结果在 onGetPoiResult() 中返回
        poiSearch.setOnGetPoiSearchResultListener(this);

        // The first search runs right after the listener is attached, so its result reaches
        // onGetPoiResult.
        searchNearby();

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                //有输入时在城市内搜索
                if (charSequence.length() > 0) {
                    searchInCity(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Deleting the last character triggers no city search, and this nearby search
                // restores the default list.
                if (TextUtils.isEmpty(editable.toString())) {
                    //输入为空,搜索附近
                    searchNearby();
                }
            }
        });
    }

    /**
     * 搜索附近
     */
    public void searchNearby() {
        //搜索当前位置附近的信息
        LatLng currentLoc = new LatLng(latitude, longitude);
        PoiNearbySearchOption nearbyOption = new PoiNearbySearchOption()
                .keyword("小区") //搜索关键字
                .location(currentLoc) //地区位置
                .radius(5000) //搜索半径，单位是米
                .pageNum(0); //结果的分页序号

        poiSearch.searchNearby(nearbyOption);
    }


    /**
     * 搜索城市内
     */
    public void searchInCity(String address) {
        poiSearch.searchInCity(new PoiCitySearchOption()
                //若cityLimit为true，只返回城市内的POI；为false，范围扩大到国内
                .cityLimit(false)
                .city(cityName) //POI所在的城市的名字
                .keyword(address) //搜索关键字
                .pageNum(0)); //结果的分页序号
    }


    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        //没有结果时不处理
        if (poiResult == null
                || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            return;
        }
        //搜索成功
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            //用于展示POI搜索到的兴趣点集合
            resultAdapter.setPois(poiResult.getAllPoi());
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        //poiDetailResult 获取Place详情页检索结果
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    protected void onDestroy() {
        poiSearch.destroy(); //释放POI检索
        super.onDestroy();
    }
}
