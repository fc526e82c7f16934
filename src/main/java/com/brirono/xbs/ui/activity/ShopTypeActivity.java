/*
 * A two-pane category browser: primary categories in a list, and the minor categories of the
 * chosen primary in a grid. At start the primary categories are fetched, and the first one's
 * nested minor list fills the grid without another request. Tapping a primary row marks it as
 * selected and fetches that category's minor categories by id, replacing the grid's contents. Both
 * adapters are created over empty lists and later receive the server lists through setData.
 */
package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.CommodityMinorCategory;
import com.brirono.xbs.data.bean.CommodityPrimaryCategory;
import com.brirono.xbs.data.resp.CommodityMinorCategoryResp;
import com.brirono.xbs.data.resp.CommodityPrimaryCategoryResp;
import com.brirono.xbs.tool.json.JsonUtils;
import com.brirono.xbs.ui.adapter.MinorCategoryAdapter;
import com.brirono.xbs.ui.adapter.PrimaryCategoryAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ShopTypeActivity extends BaseActivity implements View.OnClickListener {

    private ListView menuList;
    private GridView typeGrid;
    /**
     * Starts as an empty list, then is repointed to the server's list, so row positions from taps
     * index into the list currently shown.
     */
    private List<CommodityPrimaryCategory> primaryCategories;
    private List<CommodityMinorCategory> minorCategories;
    private PrimaryCategoryAdapter primaryAdapter;
    private MinorCategoryAdapter minorAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_type);
        initViews();
        loadPrimaryCategories();
    }

    private void initViews() {
        primaryCategories = new ArrayList<>();
        minorCategories = new ArrayList<>();
        menuList = (ListView) findView(R.id.lv_menu);
        typeGrid = (GridView) findView(R.id.lv_home);
        primaryAdapter = new PrimaryCategoryAdapter(primaryCategories, this);
        minorAdapter = new MinorCategoryAdapter(minorCategories, this);
        menuList.setAdapter(primaryAdapter);
        typeGrid.setAdapter(minorAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected row is marked before the request, so the highlight moves even if
                // the fetch fails. notifyDataSetInvalidated then redraws the list with the new
                // selection.
                primaryAdapter.setSelectedPosition(position);
                loadMinorCategories(position);
                primaryAdapter.notifyDataSetInvalidated();
            }
        });
        findView(R.id.icon_type_back).setOnClickListener(this);
    }

    private void loadMinorCategories(int position) {
        String primaryId = primaryCategories.get(position).getId();
        // A category with no id sends no request, and the grid keeps what it showed before.
        if (TextUtils.isEmpty(primaryId)) {
            return;
        }
        // The primary id is appended to the same path used for the primary list.
        String url = "a/commodity/findPrimaryCatalogs/" + primaryId;
        ApiClient.get(this, url, new HttpCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                CommodityMinorCategoryResp minorCategoryResp = JsonUtils.fromJson(body, CommodityMinorCategoryResp.class);
                showMinorCategories(minorCategoryResp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Failures go to the shared handleFailure, and the grid is left as it was.
                handleFailure(response);
            }
        });
    }

    /**
     * A null response leaves the grid unchanged. Otherwise the field is repointed at the returned
     * list (or an empty one when the response carries none) and handed to the adapter.
     */
    private void showMinorCategories(CommodityMinorCategoryResp minorCategoryResp) {
        if (minorCategoryResp != null) {
            List<CommodityMinorCategory> list = minorCategoryResp.getData();
            minorCategories.clear();
            minorCategories = list != null ? list : new ArrayList<CommodityMinorCategory>();
            minorAdapter.setData(minorCategories);
        }
    }

    private void loadPrimaryCategories() {
        String url = "a/commodity/findPrimaryCatalogs";
        ApiClient.get(this, url, new HttpCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                CommodityPrimaryCategoryResp primaryCategoryResp = JsonUtils.fromJson(body, CommodityPrimaryCategoryResp.class);
                showPrimaryCategories(primaryCategoryResp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                handleFailure(response);
            }
        });
    }

    private void showPrimaryCategories(CommodityPrimaryCategoryResp primaryCategoryResp) {
        if (primaryCategoryResp != null) {
            List<CommodityPrimaryCategory> list = primaryCategoryResp.getData();
            // A null or empty result leaves the menu and grid unchanged.
            if (list != null && list.size() != 0) {
                primaryCategories.clear();
                // Repointing the field keeps loadMinorCategories indexing the same list the
                // adapter displays.
                primaryCategories = list;
                primaryAdapter.setData(primaryCategories);

                // The first category's minor list comes embedded in the primary response, so the
                // grid is filled without a per-category request.
                List<CommodityMinorCategory> minorList = list.get(0).getCommodityMinorCategoryList();
                minorAdapter.setData(minorList);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is wired to this listener, and it closes the screen.
        switch (v.getId()) {
            case R.id.icon_type_back:
                finish();
                break;
        }
    }
}
