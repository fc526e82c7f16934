/*
 * Shows a paged, sortable, searchable product list for the category id in the "CLASS_ID" extra,
 * with a side drawer of filter conditions. Every goods load goes through loadGoods, which posts
 * category, keyword, selected conditions, sort, page number and a page size of 10.
 * applyGoodsResult then replaces, appends to or fills the shared goodsItems list according to the
 * isRefreshing and isLoadingMore flags. Sort changes, search, reset and applied selections each
 * reset pageNo to 1 and clear the list first. Drawer heads are fetched once and cached in
 * filterHeads until reset, with the category head at index 0 and the chosen category's heads after
 * it.
 */
package com.brirono.xbs.ui.activity.shop;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.xrecyclerview.XLinearLayoutManager;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.shop.CommodityMinorCategory;
import com.brirono.xbs.bean.shop.EsCommodityCondition;
import com.brirono.xbs.bean.shop.EsCommodityConditionHead;
import com.brirono.xbs.bean.shop.EsCommodityInfo;
import com.brirono.xbs.ui.adapter.ClassifyAdapter;
import com.brirono.xbs.ui.adapter.ShopListAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopListActivity extends AppBaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener {

    // 商品分类ID
    private String classId;
    // 搜索关键字
    private String searchKeyword;
    // 需要加载的数据分页数
    private int pageNo = 1;
    // 当前选中的排序方式
    private int selectedTypeIndex = 0;

    // 搜索框
    private EditText searchEdit;
    // 排序方式
    private RadioGroup goodsTypeGroup;
    // 商品列表
    private XRecyclerView goodsList;
    // 商品列表适配器
    private ShopListAdapter goodsAdapter;
    // 商品列表数据
    private List<EsCommodityInfo> goodsItems;
    // 筛选抽屉视图
    private LinearLayout drawerContent;
    // 筛选抽屉
    private DrawerLayout filterDrawer;
    // 筛选抽屉属性列表
    public RecyclerView shopFilterList;

    /**
     * Set only inside the delayed refresh runnable and cleared when that load succeeds or fails;
     * while true, a successful result replaces the whole list instead of adding to it.
     */
    private boolean isRefreshing;
    /**
     * Set only inside the delayed load-more runnable; while true, results are appended with a
     * range insert, and a failure rolls pageNo back by one.
     */
    private boolean isLoadingMore;

    // 筛选抽屉适配器
    public ClassifyAdapter filterAdapter;
    // 筛选抽屉所有属性
    private ArrayList<EsCommodityConditionHead> filterHeads;
    // 筛选抽屉所有已选属性
    private ArrayList<EsCommodityConditionHead> selectedConditionHeads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);
        initViews();
        // initViews must run first: initData checks the first sort button, which triggers
        // loadGoods, and that needs goodsList, goodsItems and goodsAdapter to exist.
        initData();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar2));
        findViewById(R.id.tv_left).setOnClickListener(this);

        searchEdit = (EditText) findViewById(R.id.et_center);
        findViewById(R.id.tv_right).setOnClickListener(this);

        goodsTypeGroup = (RadioGroup) findViewById(R.id.rg_goods);

        goodsList = (XRecyclerView) findViewById(R.id.xrv_goods);
        // This activity receives onRefresh and onLoadMore from the list's pull-to-refresh and
        // load-more gestures.
        goodsList.setXRecyclerViewListener(this);
        goodsList.setRefresh(true);
        goodsList.setLoadMore(true);

        // goodsItems is the one list handed to the adapter, and every load path mutates it in
        // place.
        goodsItems = new ArrayList<EsCommodityInfo>();
        goodsAdapter = new ShopListAdapter(this, goodsItems);
        goodsList.setAdapter(goodsAdapter);

        filterDrawer = (DrawerLayout) findViewById(R.id.shop_filter_drawer);
        drawerContent = (LinearLayout) findViewById(R.id.ll_drawer_content);
        shopFilterList = (RecyclerView) findViewById(R.id.rv_shop_filter);
        shopFilterList.setHasFixedSize(true);
        shopFilterList.setLayoutManager(new XLinearLayoutManager(ShopListActivity.this));
        // The drawer adapter starts without data; the head list is pushed into it later through
        // setHeads.
        filterAdapter = new ClassifyAdapter(ShopListActivity.this);
        shopFilterList.setAdapter(filterAdapter);

        findViewById(R.id.rb_goods_filter).setOnClickListener(this);
        findViewById(R.id.tv_rest).setOnClickListener(this);
        findViewById(R.id.tv_over).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                // The keyword is read only here, so text typed without pressing search is not used
                // by later refresh or load-more requests.
                searchKeyword = searchEdit.getText().toString();
                // Paging restarts and the list is emptied first; with neither flag set,
                // applyGoodsResult takes its plain branch and adds the first page to the now empty
                // list.
                pageNo = 1;
                goodsItems.clear();
                goodsAdapter.setCommodities(goodsItems);
                loadGoods();
                break;
            case R.id.rb_goods_filter:
                // Toggles the drawer; opening it asks for conditions, which does nothing once
                // filterHeads is cached.
                if (filterDrawer.isDrawerOpen(drawerContent)) {
                    filterDrawer.closeDrawers();
                } else {
                    filterDrawer.openDrawer(drawerContent);
                    loadFilterConditions();
                }
                break;
            case R.id.tv_rest:
                // Dropping both lists makes loadFilterConditions fetch again and makes the
                // following goods load unfiltered.
                filterHeads = null;
                selectedConditionHeads = null;
                loadFilterConditions();

                pageNo = 1;
                goodsItems.clear();
                goodsAdapter.setCommodities(goodsItems);
                loadGoods();
                break;
            case R.id.tv_over:
                // Only closes the drawer; selectedConditionHeads is rebuilt by
                // applyCheckedConditions, not here.
                filterDrawer.closeDrawers();

                break;
        }
    }

    // 加载页面
    private void initData() {
        // May be null when the extra is absent; it is sent as is in both the goods request and the
        // condition request.
        classId = getIntent().getStringExtra("CLASS_ID");

        // Every child of goodsTypeGroup is cast to RadioButton, so the group must hold only radio
        // buttons, and their order defines the sort indices.
        RadioButton[] typeButtons = new RadioButton[goodsTypeGroup.getChildCount()];
        for (int i = 0; i < goodsTypeGroup.getChildCount(); i++) {
            typeButtons[i] = (RadioButton) goodsTypeGroup.getChildAt(i);
        }
        // The listener is attached before the first button is checked, so that check fires
        // onGoodsTypeChanged and performs the first page load.
        goodsTypeGroup.setOnCheckedChangeListener((group, checkedId) -> onGoodsTypeChanged(typeButtons, group, checkedId));
        ((RadioButton) goodsTypeGroup.getChildAt(0)).setChecked(true);
    }

    // 排序方式发生变化
    private void onGoodsTypeChanged(RadioButton[] buttons, RadioGroup group, int checkedId) {
        // Maps the checked id to its position: checking the third button sets selectedTypeIndex to
        // 2, which is sent as sort 3.
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].getId() == checkedId) {
                selectedTypeIndex = i;

                pageNo = 1;
                goodsItems.clear();
                goodsAdapter.setCommodities(goodsItems);
                loadGoods();
            }
        }

    }

    // 加载商品数据
    private void loadGoods() {
        // The body carries category, keyword and selected conditions; a null selection means no
        // filtering.
        EsCommodityInfo requestBody = new EsCommodityInfo();
        requestBody.setClassifyId(classId);
        requestBody.setSearch(searchKeyword);
        requestBody.setCommodityConditionHeads(selectedConditionHeads);

        BeanListRequest<EsCommodityInfo> goodsRequest = new BeanListRequest<EsCommodityInfo>("/a/commodity/getCommodityInfoList/",
                RequestMethod.POST, EsCommodityInfo.class);
        goodsRequest.setRequestBody(requestBody);
        // Path segments are sort, page and page size: the first sort button on page 2 requests
        // .../1/2/10. The 10 must match the short-page check in applyGoodsResult.
        goodsRequest.path(selectedTypeIndex + 1).path(pageNo).path(10);

        sendRequest(goodsRequest, new HttpListener() {
            @Override
            public void onSucceed(Object what) {
                BaseResp<List<EsCommodityInfo>> resp = (BaseResp<List<EsCommodityInfo>>) what;
                List<EsCommodityInfo> items = resp.getData();
                applyGoodsResult(items);
            }

            @Override
            public void onFailed(String code, String message) {
                // Only the flag of the active load is cleared; a failed plain load changes nothing
                // and leaves the already cleared list empty.
                if (isRefreshing) {
                    isRefreshing = false;
                    goodsList.refreshComplete(false);
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    // Undoes the increment made in onLoadMore so the next load-more asks for the
                    // same page again.
                    pageNo--;
                    goodsList.loadMoreComplete();
                }
            }
        });
    }

    // 处理商品数据
    private void applyGoodsResult(List<EsCommodityInfo> items) {
        // Stops whichever indicator started this load; the flag itself is cleared further down,
        // after it has chosen how to merge.
        if (isRefreshing) {
            goodsList.refreshComplete(true);
        } else if (isLoadingMore) {
            goodsList.loadMoreComplete();
        }

        // A short page ends paging: 7 items on page 3 turn load-more off, while a full page of 10
        // turns it back on. A null result also turns it off.
        if (items == null || items.size() < 10) {
            goodsList.setLoadMore(false);
        } else {
            goodsList.setLoadMore(true);
        }

        if (isRefreshing) {
            isRefreshing = false;
            // A refresh swaps in the new first page; a null result keeps the items already shown.
            if (items != null) {
                goodsItems.clear();
                goodsItems.addAll(items);
                goodsAdapter.setCommodities(goodsItems);
            }
        } else if (isLoadingMore) {
            isLoadingMore = false;
            if (items != null) {
                // Appends and notifies only the new range: with 10 items shown and 10 received,
                // positions 10 to 19 are inserted.
                goodsItems.addAll(goodsItems.size(), items);
                goodsAdapter.notifyItemRangeInserted(goodsItems.size() - items.size(), items.size());
            }
        } else {
            // Plain load after a sort, search, reset or apply: the caller already cleared the
            // list, so this adds the first page.
            if (items != null) {
                goodsItems.addAll(items);
                goodsAdapter.setCommodities(goodsItems);
            }
        }
    }

    // 加载筛选抽屉的所有大属性
    private void loadFilterConditions() {
        // Requests only when nothing is cached; an empty answer returns before filterHeads is
        // assigned, so the next drawer open asks again.
        if (filterHeads == null) {
            HashMap<String, String> params = new HashMap<>();
            // Uses the box's current trimmed text, not the last searched keyword.
            params.put("search", searchEdit.getText().toString().trim());
            params.put("classifyId", classId);
            BeanListRequest<CommodityMinorCategory> request = new BeanListRequest<>("/a/commodity/findConditionClassify",
                    RequestMethod.POST, CommodityMinorCategory.class);
            request.setRequestBody(params);
            sendRequest(request, new HttpListener() {
                @Override
                public void onSucceed(Object what) {
                    BaseResp<List<CommodityMinorCategory>> resp = (BaseResp<List<CommodityMinorCategory>>) what;
                    List<CommodityMinorCategory> data = resp.getData();
                    if (data == null || data.size() == 0) {
                        // 此时说明该商品分类下没有属性
                        return;
                    }
                    // A category head is built from the response and placed at index 0, ahead of
                    // any heads loaded later.
                    filterHeads = new ArrayList<>();

                    EsCommodityConditionHead head = new EsCommodityConditionHead();
                    head.setName("分类");
                    ArrayList<EsCommodityCondition> conditions = new ArrayList<>();
                    // With one category, its condition uses the four-argument constructor and that
                    // category's heads are requested at once; with several, no further heads are
                    // requested here.
                    if (data.size() == 1) {
                        CommodityMinorCategory category = data.get(0);
                        conditions.add(new EsCommodityCondition(category.getId(), category.getName(), true, true));
                        head.setCommodityConditions(conditions);
                        filterHeads.add(0, head);

                        filterAdapter.setHeads(filterHeads);
                        filterAdapter.notifyDataSetChanged();
                        // 加载[分类]之后的属性
                        loadSubConditions(category.getId());
                    } else {
                        for (CommodityMinorCategory category : data) {
                            conditions.add(new EsCommodityCondition(category.getId(), category.getName(), true));
                        }
                        head.setCommodityConditions(conditions);
                        filterHeads.add(0, head);

                        filterAdapter.setHeads(filterHeads);
                        filterAdapter.notifyDataSetChanged();
                    }

                }
            });
        }
    }

    // 加载[分类]之后的属性
    public void loadSubConditions(String categoryId) {
        // Needs filterHeads to be non-null. Keeps only the category head so a new category's heads
        // do not stack on the old ones, announcing the removal of positions 1 to the end.
        if (filterHeads.size() > 1) {
            filterAdapter.notifyItemRangeRemoved(1, filterHeads.size() - 1);
            EsCommodityConditionHead head = filterHeads.get(0);
            filterHeads.clear();
            filterHeads.add(0, head);
        }
        BeanListRequest<EsCommodityConditionHead> request = new BeanListRequest<>("/a/commodity/findConditions/",
                RequestMethod.GET, EsCommodityConditionHead.class);
        // The category id is the only path segment of this GET request.
        request.path(categoryId);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object what) {
                BaseResp<List<EsCommodityConditionHead>> resp = (BaseResp<List<EsCommodityConditionHead>>) what;
                List<EsCommodityConditionHead> data = resp.getData();
                if (data == null) {
                    // 此时说明该商品下没有属性
                    return;
                }
                // New heads follow the category head, so they start at adapter position 1.
                filterHeads.addAll(data);

                filterAdapter.setHeads(filterHeads);
                filterAdapter.notifyItemRangeInserted(1, data.size());
            }
        });
    }

    // 记录当前已选属性
    public void applyCheckedConditions() {
        // The list is reused once created, but emptied on every call so it holds only the current
        // selection.
        if (selectedConditionHeads == null) {
            selectedConditionHeads = new ArrayList<>();
        }
        selectedConditionHeads.clear();
        // Starts at 1 to skip the category head; only the other heads contribute. Needs
        // filterHeads to be non-null.
        for (int i = 1; i < filterHeads.size(); i++) {
            EsCommodityConditionHead head = filterHeads.get(i);
            List<EsCommodityCondition> conditions = head.getCommodityConditions();
            for (EsCommodityCondition condition : conditions) {
                if (condition.isChecked()) {
                    // Each checked condition becomes its own single-condition head carrying only
                    // the name: a head "Size" with "S" and "M" checked yields two heads both named
                    // "Size".
                    EsCommodityConditionHead newHead = new EsCommodityConditionHead();
                    ArrayList<EsCommodityCondition> newCondition = new ArrayList<>();
                    newHead.setName(head.getName());
                    newCondition.add(new EsCommodityCondition(condition.getName()));
                    newHead.setCommodityConditions(newCondition);
                    selectedConditionHeads.add(newHead);
                }
            }
        }

        // Applying a selection restarts from page 1 with an empty list.
        pageNo = 1;
        goodsItems.clear();
        goodsAdapter.setCommodities(goodsItems);
        loadGoods();
    }

    @Override
    public void onRefresh() {
        // The request is sent 2000 ms later; pageNo goes back to 1, but goodsItems stays in place
        // until a non-null response replaces it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                isRefreshing = true;
                pageNo = 1;
                loadGoods();
            }
        }, 2000L);

    }

    @Override
    public void onLoadMore() {
        // pageNo is incremented only when the delayed runnable runs, and onFailed decrements it
        // again if that request fails.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                isLoadingMore = true;
                pageNo++;
                loadGoods();
            }
        }, 2000L);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (filterDrawer.isDrawerOpen(drawerContent)) {
            filterDrawer.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (filterAdapter != null) {
            filterAdapter = null;
        }
        super.onDestroy();
    }
}
