/*
 * Builds a tabbed pager of orders, with one tab per order state code fetched from the server. The
 * response is turned into one ShopStatusFragment per code, given the code's value, and labelled
 * with the code's label. The pages and titles are handed to a pager adapter, and the TabLayout is
 * linked to the pager. Once the tabs exist, a posted task widens their margins by reaching into
 * TabLayout's private strip through reflection.
 */
package com.brirono.xbs.ui.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.ShopCode;
import com.brirono.xbs.data.resp.ShopCodeResp;
import com.brirono.xbs.tool.json.JsonUtils;
import com.brirono.xbs.ui.adapter.ShopStatusPagerAdapter;
import com.brirono.xbs.ui.fragment.ShopStatusFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ShopStatusActivity extends BaseActivity implements View.OnClickListener{

    private ViewPager taskPager;
    private String[] titles;
    /**
     * Filled from the server response in the same order as titles, so tab i shows fragment i.
     */
    private List<Fragment> fragments;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_status);
        initViews();
        // Must follow initViews, since setupTabs appends to the fragments list created there.
        loadStatusCodes();
    }

    private void initViews(){
        taskPager = (ViewPager) findView(R.id.task_pager);
        fragments = new ArrayList<>();
        //返回
        findView(R.id.shop_order_back).setOnClickListener(this);
    }
    //获取状态编码
    private void loadStatusCodes(){
        ApiClient.get(this, "a/u/commodity/getOrderStateCode", new HttpCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                ShopCodeResp codeResp = JsonUtils.fromJson(body,ShopCodeResp.class);
                // setupTabs tolerates a null response or null data by building no tabs.
                setupTabs(codeResp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                handleFailure(response);
            }
        });
    }

    private void setupTabs(ShopCodeResp shopCodeResp){
        if (shopCodeResp != null) {
            List<String> allTitles = new ArrayList<>();
            List<ShopCode> shopCodes = shopCodeResp.getData();
            if (shopCodes != null) {
                for (int i = 0; i < shopCodes.size(); i++) {
                    allTitles.add(shopCodes.get(i).getLabel());
                    // Each fragment receives its code's value, so every page shows the orders for
                    // one state.
                    Fragment fragment = ShopStatusFragment.newInstance(shopCodes.get(i).getValue());
                    fragments.add(fragment);
                }
                titles = new String[allTitles.size()];
                titles = allTitles.toArray(titles);
                ShopStatusPagerAdapter adapter = new ShopStatusPagerAdapter(fragments, titles, getSupportFragmentManager());
                taskPager.setAdapter(adapter);
                final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_list);
                // Linking the TabLayout to the pager creates one tab per adapter page, titled from
                // the titles array.
                tabLayout.setupWithViewPager(taskPager);
                // Posted so it runs after the tabs created by setupWithViewPager are in place;
                // editing the strip earlier would find no children.
                tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        //设置标签左右间距，单位dp
                        setTabMargins(tabLayout, 10, 10);
                    }
                });
            }
        }
    }
    //返回
    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.shop_order_back:
                finish();
                break;
        }

    }
    private void setTabMargins(TabLayout tabs, int leftDip, int rightDip) {
        //通过反射获取tablayout的LinearLayout成员变量
        Class<?> tabLayout = tabs.getClass();
        LinearLayout ll_tab;
        try {
            // getDeclaredField looks only on the runtime class of the TabLayout. If no field with
            // this name is found, ll_tab stays null and the tabs are left unchanged.
            Field tabStrip = tabLayout.getDeclaredField("mTabStrip");
            tabStrip.setAccessible(true);
            ll_tab = (LinearLayout) tabStrip.get(tabs);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            ll_tab = null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            ll_tab = null;
        }
        // Converts dp to pixels with the system display metrics; for example, 10dp at density 2.0
        // gives 20px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());
        if (ll_tab != null) {
            for (int i = 0; i < ll_tab.getChildCount(); i++) {
                View child = ll_tab.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                // Zero width with weight 1 makes every tab take an equal share of the strip; the
                // padding is cleared and the margins are added on each side.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                params.leftMargin = left;
                params.rightMargin = right;
                child.setLayoutParams(params);
                child.invalidate();
            }
        }
    }
}
