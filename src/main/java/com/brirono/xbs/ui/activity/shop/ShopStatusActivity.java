/*
 * Shows one tab per order state fetched from the server, each tab backed by a ShopStatusFragment
 * built from that state's value. onCreate binds the views and then requests the state list. The
 * success callback builds the titles and fragments in one pass, so index i of each matches, then
 * attaches a TabFragmentAdapter to the pager and links the TabLayout to it. A posted task then
 * reads the TabLayout's private tab strip by reflection and gives every tab equal width and fixed
 * side margins.
 */
package com.brirono.xbs.ui.activity.shop;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.Dict;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.adapter.TabFragmentAdapter;
import com.brirono.xbs.ui.fragment.shop.ShopStatusFragment;
import com.yanzhenjie.nohttp.RequestMethod;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ShopStatusActivity extends AppBaseActivity  implements View.OnClickListener {

    /**
     * The pager gets its adapter only in setupTabs, once the order states have arrived.
     */
    private ViewPager viewPager;
    /**
     * Created empty in initViews so that setupTabs can append to it, in the same order as titles.
     */
    private List<Fragment> fragments;
    private String[] titles;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_status);
        initViews();
        loadOrderStates();
    }

    private void initViews() {
        viewPager = findViewById(R.id.task_pager);
        fragments = new ArrayList<>();
        findViewById(R.id.shop_order_back).setOnClickListener(this);
    }

    private void loadOrderStates() {
        // The response is cast to BaseResp<List<Dict>>, matching the Dict element type given to
        // BeanListRequest; null data leaves the screen without tabs.
        sendRequest(new BeanListRequest<>("/a/u/commodity/getOrderStateCode", RequestMethod.GET, Dict.class), new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<List<Dict>>) response);
            }
            public void handleResponse(BaseResp<List<Dict>> respXthBean){
                List<Dict> results = respXthBean.getData();
                if (results != null) {
                    setupTabs(results);
                }
            }
        });
    }

    private void setupTabs(List<Dict> results){
        List<String> tabTitles = new ArrayList<>();
        // Each Dict yields a tab title from its label and a fragment keyed by its value, e.g. two
        // states give two titles and two fragments in the same order.
        for(int i=0;i<results.size();i++) {
            tabTitles.add(results.get(i).getLabel());
            fragments.add(ShopStatusFragment.newInstance(results.get(i).getValue()));
        }
        titles = tabTitles.toArray(new String[tabTitles.size()]);
        viewPager.setAdapter(new TabFragmentAdapter(fragments, titles, getSupportFragmentManager()));
        final TabLayout tabLayout = findViewById(R.id.tab_list);
        tabLayout.setupWithViewPager(viewPager);
        // Posting defers the margin change to a later turn of the UI message loop, after
        // setupWithViewPager has finished adding the tab views.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setTabStripMargins(tabLayout, 10, 10);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.shop_order_back) {
            finish();
        }
    }

    /**
     * 反射动态设置TabLayout下移除部分空间
     *
     * @param tabLayout tablayout
     * @param left      左间距
     * @param right     右间距
     */
    private void setTabStripMargins(TabLayout tabLayout, int left, int right) {
        // The private field mTabStrip is read by name; if it is absent or not accessible, the
        // stack trace is printed, mTabStrip stays null and the method returns before changing
        // anything.
        Class<?> tabLayoutClass = tabLayout.getClass();
        LinearLayout mTabStrip = null;
        try {
            Field tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
            tabStrip.setAccessible(true);
            mTabStrip = (LinearLayout) tabStrip.get(tabLayout);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        int leftDip = left;
        // Margins arrive in dp and are converted to pixels with the system display metrics, e.g.
        // 10 dp at density 2.0 gives 20 px; the int cast truncates any fraction.
        int leftPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,leftDip, Resources.getSystem().getDisplayMetrics());
        int rightDip = right;
        int rightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

         if(mTabStrip==null){
             return;
         }
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tabView = mTabStrip.getChildAt(i);
            tabView.setPadding(0,0,0,0);
            // Fresh params replace the tab's own: width 0 with weight 1 splits the strip width
            // equally among all tabs, and the zeroed padding leaves only the margins to separate
            // them.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // set margin
            layoutParams.leftMargin = leftPx;
            layoutParams.rightMargin = rightPx;
            tabView.setLayoutParams(layoutParams);

            tabView.invalidate();
        }
    }
}
