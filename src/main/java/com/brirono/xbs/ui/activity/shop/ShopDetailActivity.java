/*
 * Shows one commodity as two swipeable pages, a product page and a comment page, both built for
 * the id taken from the "COMMODITY_INFO_ID" extra. A radio group and the pager stay in step both
 * ways: a swipe checks the button with the same index, and checking a button moves the pager. The
 * cart icon opens the cart screen, and back finishes this one.
 */
package com.brirono.xbs.ui.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brirono.xbs.R;
import com.brirono.xbs.ui.adapter.FragmentPagerAdapter2;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.fragment.shop.ProductFragment;
import com.brirono.xbs.ui.fragment.shop.ShopCommentFragment;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailActivity extends AppBaseActivity implements View.OnClickListener {
    private String commodityId;
    private RadioGroup rg_shop_detail;
    private ViewPager vp_shop_detail;
    private RadioButton[] rb_shop_detail;
    private List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        initViews();
    }

    private void initViews() {
        rg_shop_detail = findViewById(R.id.radios);
        vp_shop_detail = findViewById(R.id.viewpager);
        findViewById(R.id.icon_car).setOnClickListener(this);
        findViewById(R.id.shop_detail_back).setOnClickListener(this);
        // A missing extra gives null, and that null is passed to both fragments as it is.
        commodityId = getIntent().getStringExtra("COMMODITY_INFO_ID");
        setFragments();
        // setFragments registers a listener that reads the button array, which is filled only
        // here; the listener reads it only on later page changes.
        setOnClick();
    }

    // product and comment pages, kept in sync with the radio buttons
    private void setFragments() {
        fragments = new ArrayList<>();
        fragments.add(ProductFragment.newInstance(commodityId));
        fragments.add(ShopCommentFragment.newInstance(commodityId));
        FragmentPagerAdapter2 adapter = new FragmentPagerAdapter2(getSupportFragmentManager(), fragments);
        vp_shop_detail.setAdapter(adapter);
        vp_shop_detail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Button i stands for page i, so the group's children must be RadioButtons in page
                // order; checking one fires the group listener, which asks for the page that is
                // already shown.
                rb_shop_detail[position].setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });
    }

    // switches the page when a radio button is checked
    private void setOnClick() {
        rb_shop_detail = new RadioButton[rg_shop_detail.getChildCount()];
        for (int i = 0; i < rg_shop_detail.getChildCount(); i++) {
            rb_shop_detail[i] = (RadioButton) rg_shop_detail.getChildAt(i);
        }

        rg_shop_detail.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < rb_shop_detail.length; i++) {
                    // Button ids are matched against the checked id to find the page index.
                    if (rb_shop_detail[i].getId() == checkedId) {
                        vp_shop_detail.setCurrentItem(i);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.shop_detail_back:
                finish();
                break;
            case R.id.icon_car:
                 // The cart opens on top of this screen without finishing it, so back returns
                 // here.
                 startActivity(new Intent(this, ShopCarActivity.class));
                break;
        }
    }
}
