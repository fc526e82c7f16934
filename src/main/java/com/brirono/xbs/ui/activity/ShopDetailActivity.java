/*
 * Shows one commodity on two swipeable pages, a product page and a comment page, both built from
 * the id passed in the launching Intent. A radio group is kept in step with the pager in both
 * directions. A swipe checks the button at the same index. Checking a button moves the pager to
 * that button's child index, so the buttons' order in the layout must match the fragment order.
 * The cart icon opens the cart screen, and the back control finishes this one.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brirono.xbs.R;
import com.brirono.xbs.ui.adapter.PageFragmentAdapter;
import com.brirono.xbs.ui.fragment.ProductFragment;
import com.brirono.xbs.ui.fragment.ShopCommentFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情Activity
 */
public class ShopDetailActivity extends BaseActivity implements View.OnClickListener {

    private RadioGroup radioGroup;
    private RadioButton[] radioButtons;
    private ViewPager viewPager;

    private String commodityInfoId;  //商品id

    private List<Fragment> fragments;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        initViews();
    }

    private void initViews() {

        radioGroup = (RadioGroup) findView(R.id.radios);
        viewPager = (ViewPager) findView(R.id.viewpager);
        findView(R.id.icon_car).setOnClickListener(this);
        findView(R.id.shop_detail_back).setOnClickListener(this);
        // Read before setupViewPager because both fragments are created with this id. It is null
        // when the extra is absent.
        commodityInfoId = getIntent().getStringExtra("COMMODITY_INFO_ID");

        // The pager listener indexes radioButtons, which is filled only by setupRadioGroup. Both
        // run here, before any swipe can select a page.
        setupViewPager();
        setupRadioGroup();
    }


    private void setupViewPager() {
        fragments = new ArrayList<>();
        fragments.add(ProductFragment.newInstance(commodityInfoId));
        fragments.add(ShopCommentFragment.newInstance(commodityInfoId));
        viewPager.setAdapter(new PageFragmentAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int i, float v, int i1) {
            }

            public void onPageSelected(int i) {
                // The page index is used directly as an array index, so the group needs at least
                // as many buttons as there are fragments (two).
                radioButtons[i].setChecked(true);
            }

            public void onPageScrollStateChanged(int i) {
            }

        });
    }

    private void setupRadioGroup() {
        // Buttons are cached in child order, so a button's array index is the page it stands for.
        radioButtons = new RadioButton[radioGroup.getChildCount()];
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioButtons[i] = (RadioButton) radioGroup.getChildAt(i);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                for (int j = 0; j < radioButtons.length; j++) {
                    // i is the id of the newly checked button. Matching it by id yields its
                    // position, for example the second child gives page 1. When the check came
                    // from a swipe, this sets the pager to the page it is already on.
                    if (radioButtons[j].getId() == i) {
                        viewPager.setCurrentItem(j);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_detail_back:
                finish();
                break;
            case R.id.icon_car:
                startActivity(new Intent(this, ShopCarActivity.class));
                break;
            default:
                break;
        }
    }
}
