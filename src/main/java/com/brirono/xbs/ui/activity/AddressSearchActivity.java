/*
 * Searches Baidu POIs for a place to pick. On start it lists residential compounds near the
 * coordinates passed in. After that, each change to non-empty text runs a city search, and
 * clearing the box returns to the nearby search. Every search goes through one PoiSearch whose
 * results arrive in onGetPoiResult, which replaces the PoiAdapter's data. The adapter is also
 * given the city name.
 */
package com.brirono.xbs.ui.activity;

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
import com.baidu.mapapi.search.poi.PoiSortType;
import com.brirono.xbs.R;
import com.brirono.xbs.ui.adapter.PoiAdapter;

public class AddressSearchActivity extends BaseActivity implements OnGetPoiSearchResultListener {

    private RecyclerView resultList;
    private EditText searchInput;
    /**
     * Created in readIntent and released in onDestroy. All searches and their results go through
     * this one instance.
     */
    private PoiSearch poiSearch = null;
    private String cityName;
    private double latitude, longitude;
    private PoiAdapter poiAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_search);
        initViewB();
        readIntent();
    }

    private void initViewB() {
        findView(R.id.tv_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        resultList = (RecyclerView) findView(R.id.rv_search);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        resultList.setLayoutManager(llm);

        searchInput = (EditText) findView(R.id.et_search);
    }

    private void readIntent() {
        cityName = getIntent().getStringExtra("CITY_NAME");
        // Missing coordinates default to 0, so the nearby search then centres on 0,0.
        latitude = getIntent().getDoubleExtra("LAT", 0);
        longitude = getIntent().getDoubleExtra("LON", 0);

        // The adapter and PoiSearch must exist before searchNearby runs, because results land in
        // the adapter.
        poiAdapter = new PoiAdapter(this, cityName);
        resultList.setAdapter(poiAdapter);

        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);

        searchNearby();

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A search is sent on every change, so fast typing sends several. Whichever result
                // arrives last fills the list.
                if (s.length() > 0) {
                    searchCity(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deleting the last character sends no city search, so this brings back the nearby
                // list.
                if (TextUtils.isEmpty(s.toString())) {
                    searchNearby();
                }
            }
        });
    }

    /**
     * 根据传入的经纬度查找附近小区
     */
    public void searchNearby() {
        LatLng latLng = new LatLng(latitude, longitude);
        // Nearest first, within 5000 m, first page only.
        PoiNearbySearchOption poiOption = new PoiNearbySearchOption().keyword("小区")
                .sortType(PoiSortType.distance_from_near_to_far).location(latLng).radius(5000).pageNum(0);
        poiSearch.searchNearby(poiOption);
    }

    /**
     * 在当前城市内按关键字查找
     */
    public void searchCity(String keyword) {
        // Only page 0 is requested, so results beyond the first page are never shown.
        poiSearch.searchInCity(new PoiCitySearchOption().city(this.cityName).keyword(keyword).pageNum(0));
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        if (poiResult != null) {
            // No match keeps the previous list instead of emptying it. Errors other than NO_ERROR
            // are dropped the same way.
            if (poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                return;
            }
            if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                poiAdapter.setData(poiResult.getAllPoi());
            }
        }
    }

    /**
     * Detail and indoor searches are never started here, so these callbacks stay empty.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult result) {

    }

    @Override
    protected void onDestroy() {
        // Releases the PoiSearch created in readIntent before the activity itself is torn down.
        poiSearch.destroy();
        super.onDestroy();
    }

}
