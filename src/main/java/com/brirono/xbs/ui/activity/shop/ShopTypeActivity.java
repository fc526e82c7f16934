/*
 * Two-pane category browser: a list of primary categories beside a grid of the minor categories
 * under the selected primary. onCreate wires empty lists into both adapters and then loads the
 * primaries. The first reply fills the list and seeds the grid with the first primary's embedded
 * minor list. Tapping a primary marks it selected and fetches its minor categories by id; the grid
 * contents are replaced when that reply arrives.
 */
package com.brirono.xbs.ui.activity.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.shop.CommodityMinorCategory;
import com.brirono.xbs.bean.shop.CommodityPrimaryCategory;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.adapter.PrimaryCategoryAdapter;
import com.brirono.xbs.ui.adapter.ShopCategoryAdapter;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品分类。
 */
public class ShopTypeActivity extends AppBaseActivity implements View.OnClickListener {

    private ListView menuList;
    private GridView typeGrid;

    /**
     * Backing list for the menu; each successful primary load replaces it wholesale, and
     * loadMinorCategories indexes it by tap position.
     */
    private List<CommodityPrimaryCategory> primaryCategories;
    private List<CommodityMinorCategory> minorCategories;

    private PrimaryCategoryAdapter primaryAdapter;
    private ShopCategoryAdapter minorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_type);
        initViews();
        loadPrimaryCategories();
    }

    private void initViews() {
        this.primaryCategories = new ArrayList<>();
        this.minorCategories = new ArrayList<>();

        this.menuList = findViewById(R.id.lv_menu);
        this.typeGrid = findViewById(R.id.lv_home);

        this.primaryAdapter = new PrimaryCategoryAdapter(primaryCategories, this);
        this.minorAdapter = new ShopCategoryAdapter(minorCategories, this);

        this.menuList.setAdapter(primaryAdapter);
        this.typeGrid.setAdapter(minorAdapter);

        this.menuList.setOnItemClickListener((parent, view, position, id) -> {
            onMenuItemSelected(parent, view, position, id);
        });

        findViewById(R.id.icon_type_back).setOnClickListener(this);
    }

    /**
     * The selection is recorded before the request is sent, and notifyDataSetInvalidated redraws
     * the menu so the highlight moves at once, while the grid keeps its old items until the reply
     * arrives.
     */
    private void onMenuItemSelected(AdapterView parent, View view, int position, long id) {
        primaryAdapter.setSelectedIndex(position);
        loadMinorCategories(position);
        primaryAdapter.notifyDataSetInvalidated();
    }

    private void loadMinorCategories(int position) {
        String primaryId = primaryCategories.get(position).getId();
        // A primary without an id sends no request, so the grid keeps whatever it showed before.
        if (TextUtils.isEmpty(primaryId)) {
            return;
        }
        // The id is sent as a path segment, e.g. id "7" requests
        // "/a/commodity/findPrimaryCatalogs/7".
        sendRequest(new BeanListRequest<>("/a/commodity/findPrimaryCatalogs/" + primaryId, RequestMethod.GET, CommodityMinorCategory.class), new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<List<CommodityMinorCategory>>) response);
            }

            public void handleResponse(BaseResp<List<CommodityMinorCategory>> response) {
                List<CommodityMinorCategory> results = response.getData();
                if (results != null) {
                    // The old list is emptied before the field is pointed at the new results,
                    // which then go to the grid adapter; null data changes nothing.
                    minorCategories.clear();
                    minorCategories = results;
                    minorAdapter.setCategories(minorCategories);
                }
            }
        });
    }

    private void loadPrimaryCategories() {
        sendRequest(new BeanListRequest<>("/a/commodity/findPrimaryCatalogs", RequestMethod.GET, CommodityPrimaryCategory.class), new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<List<CommodityPrimaryCategory>>) response);
            }

            public void handleResponse(BaseResp<List<CommodityPrimaryCategory>> response) {
                List<CommodityPrimaryCategory> results = response.getData();
                // A null or empty reply leaves both panes as they were.
                if (results != null && results.size() > 0) {
                    primaryCategories.clear();
                    primaryCategories = results;
                    primaryAdapter.setCategories(primaryCategories);

                    // The grid is seeded from the minor list carried inside the first primary, so
                    // the initial view needs no second request.
                    List<CommodityMinorCategory> minorCategoryList = results.get(0).getCommodityMinorCategoryList();
                    minorAdapter.setCategories(minorCategoryList);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.icon_type_back) {
            finish();
        }
    }
}
