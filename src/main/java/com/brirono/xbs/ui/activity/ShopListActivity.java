/*
 * Lists the commodities of one category (CLASS_ID) in a paged list with pull-to-refresh, sort
 * tabs, keyword search and a filter drawer. Each goods request posts an EsCommodityInfo holding
 * the category id, the keyword and the checked conditions, with tab index + 1, page number and
 * page size 10 as path segments. The replies are merged into the shared goods list according to
 * the refreshing and loadingMore flags. The drawer first loads a category head, then cascades the
 * conditions for a category through loadConditions. applyFilterConditions turns the checked
 * conditions into checkedConditionHeads for the next request.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.brirono.https.HttpListener;
import com.brirono.https.HttpRequest;
import com.brirono.https.HttpResponse;
import com.brirono.widget.xrecyclerview.XLinearLayoutManager;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.CommodityMinorCategory;
import com.brirono.xbs.data.bean.EsCommodityCondition;
import com.brirono.xbs.data.bean.EsCommodityConditionHead;
import com.brirono.xbs.data.bean.EsCommodityInfo;
import com.brirono.xbs.ui.adapter.CommodityListAdapter;
import com.brirono.xbs.ui.adapter.ConditionAdapter;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商品列表Activity
 */
public class ShopListActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener {

    private RadioGroup goodsRadioGroup;
    private XRecyclerView recyclerView;
    private LinearLayout drawerContent;  //从右侧滑出来部分的布局
    public RecyclerView filterList; //筛选条件列表
    private EditText searchEditText;  //搜索框
    private DrawerLayout drawerLayout;  //抽屉布局
    public ConditionAdapter filterAdapter;  //筛选条件列表的适配器


    /**
     * Zero-based. The request sends it as index + 1.
     */
    private int selectedTabIndex = 0;  //选中的是哪一个Tab
    private String classId;   //分类id，根据分类id查找对应的分类下面的商品
    private CommodityListAdapter goodsAdapter;

    private List<EsCommodityInfo> goods;
    private ArrayList<EsCommodityConditionHead> conditionHeads;  //商品筛选条件列表

    /**
     * Null means no filter conditions are sent, and a reset puts it back to null.
     */
    private ArrayList<EsCommodityConditionHead> checkedConditionHeads;  //点击过的选项


    /**
     * refreshing and loadingMore mark which kind of load is in flight. When both are false (a tab,
     * search or filter reload), results are appended to a list the caller has already cleared.
     */
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * One-based. A failed load-more decrements it back, so a retry asks for the same page.
     */
    private int page = 1;   //页码
    /**
     * Null until the search button is tapped. It then holds the text present at the moment of that
     * tap.
     */
    private String searchKeyword;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);
        initViews();
        // setupRadioGroup checks the first tab, and that check is what triggers the first goods
        // load. No other call here loads goods.
        setupRadioGroup();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar2));
        findView(R.id.tv_left).setOnClickListener(this);
        searchEditText = (EditText) findView(R.id.et_center);
        findView(R.id.tv_right).setOnClickListener(this);

        //商品相关
        goodsRadioGroup = (RadioGroup) findView(R.id.rg_goods);
        recyclerView = (XRecyclerView) findView(R.id.xrv_goods);
        recyclerView.setXRecyclerViewListener(this);
        // Both are enabled at first. showGoods turns load-more off once a page returns fewer than
        // 10 items.
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        goods = new ArrayList<>();
        goodsAdapter = new CommodityListAdapter(this, goods);
        recyclerView.setAdapter(goodsAdapter);

        //筛选条件相关
        drawerLayout = (DrawerLayout) findView(R.id.shop_filter_drawer);
        drawerContent = (LinearLayout) findView(R.id.ll_drawer_content);
        filterList = (RecyclerView) findView(R.id.rv_shop_filter);
        filterList.setHasFixedSize(true);
        filterList.setLayoutManager(new XLinearLayoutManager(this));
        filterAdapter = new ConditionAdapter(this);
        filterList.setAdapter(filterAdapter);
        findView(R.id.rb_goods_filter).setOnClickListener(this);  //FilterDrawer
        findView(R.id.tv_rest).setOnClickListener(this);  //FilterDrawer
        findView(R.id.tv_over).setOnClickListener(this);  //FilterDrawer
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                // The keyword is taken only on this tap. Page and list are reset so the results
                // replace the old ones instead of being appended.
                searchKeyword = searchEditText.getText().toString();
                page = 1;
                goods.clear();
                goodsAdapter.setData(goods);
                loadGoods();  //重新加载商品
                break;
            case R.id.tv_over:
                drawerLayout.closeDrawers();  //关闭
                break;
            case R.id.rb_goods_filter:
                if (drawerLayout.isDrawerOpen(drawerContent)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(drawerContent);
                    // Only requests conditions when none are cached, so reopening the drawer
                    // reuses the conditions already loaded.
                    loadFilterConditions();  //读取条件
                }
                break;
            case R.id.tv_rest:
                // Clearing both makes the next load refetch the conditions, and makes the goods
                // request carry no conditions.
                conditionHeads = null;
                checkedConditionHeads = null;
                loadFilterConditions();
                page = 1;
                goods.clear();
                goodsAdapter.setData(goods);
                loadGoods();  //重新加载商品
                break;
            default:
                break;
        }
    }

    /**
     * 初始化顶部的RadioGroup
     */
    private void setupRadioGroup() {
        Intent intent = getIntent();
        classId = intent.getStringExtra("CLASS_ID");  //获取分类id
        // Final because the listener below captures it.
        final RadioButton[] radioButtons = new RadioButton[goodsRadioGroup.getChildCount()];
        for (int i = 0; i < goodsRadioGroup.getChildCount(); i++) {
            radioButtons[i] = (RadioButton) goodsRadioGroup.getChildAt(i);
        }
        goodsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                for (int j = 0; j < radioButtons.length; j++) {
                    if (radioButtons[j].getId() == i) {
                        // A tab change restarts at page 1 with an empty list, so the new sort's
                        // results are not mixed with the old ones.
                        selectedTabIndex = j;
                        page = 1;
                        goods.clear();
                        goodsAdapter.setData(goods);
                        loadGoods();
                    }
                }
            }
        });
        RadioButton rb = (RadioButton) goodsRadioGroup.getChildAt(0);
        rb.setChecked(true);
    }


    /**
     * 加载商品
     */
    private void loadGoods() {
        EsCommodityInfo param = new EsCommodityInfo();
        param.setClassifyId(classId);

        param.setSearch(searchKeyword);

        param.setCommodityConditionHeads(checkedConditionHeads);
        Log.e(TAG, "getData: " + JSON.toJSONString(param));
        HttpRequest request = new HttpRequest("http://www.shop.example/ws/api_v_2_0/a/commodity/getCommodityInfoList/", RequestMethod.POST, EsCommodityInfo.class, true);
        ((Request) request.path(selectedTabIndex + 1)).path(page).path(10);
        request.setDefineRequestBodyForJson(JSON.toJSONString(param));
        request(1, request, new HttpListener() {
            @Override
            public void onSucceed(int what, HttpResponse response) {
                // This local name hides the goods field. It holds only this page's items.
                List<EsCommodityInfo> goods = (List<EsCommodityInfo>) response.getResult();
                showGoods(goods);
            }

            @Override
            public void onFailed(int what, HttpResponse response) {
                // A refresh reports failure to the list. A load-more undoes the earlier page++. A
                // plain reload (neither flag set) does nothing on failure.
                if (refreshing) {
                    refreshing = false;
                    recyclerView.refreshComplete(false);
                } else if (loadingMore) {
                    loadingMore = false;
                    page--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void showGoods(List<EsCommodityInfo> goodsData) {
        if (refreshing) {
            recyclerView.refreshComplete(true);

        } else if (loadingMore) {
            recyclerView.loadMoreComplete();
        }
        // A full page of 10 may have more behind it. Fewer items, for example 7, or a null result
        // turns load-more off.
        if (goodsData != null && goodsData.size() >= 10) {
            recyclerView.setLoadMore(true);
        } else {
            recyclerView.setLoadMore(false);
        }

        // The flags are checked a second time to merge the data: a refresh replaces the list, a
        // load-more appends and notifies only the new range, and anything else appends to the list
        // the caller already cleared.
        if (refreshing) { //下拉刷新
            refreshing = false;
            if (goodsData != null) {
                goods.clear();
                goods.addAll(goodsData);
                goodsAdapter.setData(goods);
            }
        } else if (loadingMore) { //加载更多
            loadingMore = false;
            if (goodsData != null) {
                goods.addAll(goods.size(), goodsData);
                // The start index is the new size minus the added count. For example, 10 existing
                // plus 10 new items notify an insert of 10 at position 10.
                goodsAdapter.notifyItemRangeInserted(goods.size() - goodsData.size(), goodsData.size());
            }
        } else { //其它情况
            if (goodsData != null) {
                goods.addAll(goodsData);
                goodsAdapter.setData(goods);
            }
        }
    }

    /**
     * 加载筛选条件
     */
    private void loadFilterConditions() {
        // conditionHeads doubles as a cache. It stays null until a non-empty category reply
        // arrives.
        if (conditionHeads == null) {  //筛选条件
            HashMap<String, String> paramMap = new HashMap<>();
            // Uses the field's current text, not searchKeyword, so this can differ from the
            // keyword last applied to the goods.
            paramMap.put("search", searchEditText.getText().toString().trim());  //搜索关键字
            paramMap.put("classifyId", classId);  //分类id
            HttpRequest request = new HttpRequest("http://www.shop.example/ws/api_v_2_0/a/commodity/findConditionClassify", RequestMethod.POST, CommodityMinorCategory.class, true);
            request.setDefineRequestBodyForJson(JSON.toJSONString(paramMap));
            request(1, request, new HttpListener() {
                @Override
                public void onSucceed(int what, HttpResponse response) {
                    ArrayList<CommodityMinorCategory> categories = (ArrayList<CommodityMinorCategory>) response.getResult();
                    // On an empty or null reply conditionHeads stays null, so the next drawer
                    // opening retries the request.
                    if (categories == null || categories.size() == 0) {
                        return;
                    }
                    conditionHeads = new ArrayList<>();
                    EsCommodityConditionHead head = new EsCommodityConditionHead();
                    head.setName("分类");
                    ArrayList<EsCommodityCondition> conditions = new ArrayList<>();
                    // With exactly one category, its conditions are loaded at once. With several,
                    // loadConditions is not called here.
                    if (categories.size() == 1) {
                        CommodityMinorCategory category = categories.get(0);
                        conditions.add(new EsCommodityCondition(category.getId(), category.getName(), true, true));
                        head.setCommodityConditions(conditions);
                        // The category head always sits at index 0. loadConditions keeps it, and
                        // applyFilterConditions skips it.
                        conditionHeads.add(0, head);
                        filterAdapter.setData(conditionHeads);
                        filterAdapter.notifyDataSetChanged();
                        loadConditions(category.getId());
                    } else {
                        for (CommodityMinorCategory category : categories) {
                            conditions.add(new EsCommodityCondition(category.getId(), category.getName(), true));
                        }
                        head.setCommodityConditions(conditions);
                        conditionHeads.add(0, head);
                        filterAdapter.setData(conditionHeads);
                        filterAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }


    /**
     * 加载其它条件列表
     * 筛选条件级联，请求所选分类的筛选条件
     */
    public void loadConditions(String categoryId) {
        // Precondition: conditionHeads is non-null. Everything after the category head is dropped
        // before the new conditions arrive. For example, 4 heads notify a removal of 3 items
        // starting at position 1.
        if (conditionHeads.size() > 1) {
            filterAdapter.notifyItemRangeRemoved(1, conditionHeads.size() - 1);
            EsCommodityConditionHead tempCH = conditionHeads.get(0);
            conditionHeads.clear();
            conditionHeads.add(0, tempCH);
        }
        HttpRequest request = new HttpRequest("http://www.shop.example/ws/api_v_2_0/a/commodity/findConditions/", RequestMethod.GET, EsCommodityConditionHead.class, true);
        request.path(categoryId);
        request(2, request, new HttpListener() {
            @Override
            public void onSucceed(int what, HttpResponse response) {
                List<EsCommodityConditionHead> list = (List<EsCommodityConditionHead>) response.getResult();
                if (list != null) {
                    // The new heads follow the category head, which is why the insert is notified
                    // from position 1.
                    conditionHeads.addAll(list);
                    filterAdapter.setData(conditionHeads);
                    filterAdapter.notifyItemRangeInserted(1, list.size());
                }
            }
        });
    }

    /**
     * 根据选中的筛选条件重新加载商品
     */
    public void applyFilterConditions() {
        // The list is created once and reused. It is cleared on every apply, so it reflects only
        // the current checks.
        if (checkedConditionHeads == null) {
            checkedConditionHeads = new ArrayList<>();
        }
        checkedConditionHeads.clear();
        // Starts at 1 to skip the category head, so the chosen category is not sent through this
        // list.
        for (int i = 1; i < conditionHeads.size(); i++) {
            EsCommodityConditionHead head = conditionHeads.get(i);
            for (EsCommodityCondition condition : head.getCommodityConditions()) {
                if (condition.isChecked()) {
                    //条件大类与条件明细的映射
                    EsCommodityConditionHead checkedHead = new EsCommodityConditionHead();
                    ArrayList<EsCommodityCondition> conditions = new ArrayList<>();
                    checkedHead.setName(head.getName());
                    conditions.add(new EsCommodityCondition(condition.getName()));
                    checkedHead.setCommodityConditions(conditions); //所选
                    checkedConditionHeads.add(checkedHead);  //所有
                }
            }
        }
        page = 1;
        goods.clear();
        goodsAdapter.setData(goods);
        loadGoods();//重新加载商品
    }

    @Override
    public void onRefresh() {
        // The request starts after 2000 ms. The flag is set inside the runnable, so both flags
        // stay false during the delay.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                refreshing = true;
                page = 1;
                loadGoods();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadingMore = true;
                // The page is advanced before loading. onFailed steps it back if the request
                // fails.
                page++;
                loadGoods();
            }
        }, 2000);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open filter drawer first, and only leaves the screen when the drawer is
        // closed.
        if (drawerLayout.isDrawerOpen(drawerContent)) {
            drawerLayout.closeDrawers();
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
