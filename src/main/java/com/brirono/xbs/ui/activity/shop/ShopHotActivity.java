/*
 * Shows three swipeable product lists, latest, hot and recommended, switched by a radio group that
 * stays in step with the pager both ways. The page to open first comes from the "POSITION" extra.
 * Tapping the search field opens the search screen, and the returned word is shown in the field
 * and kept in a static field.
 */
package com.brirono.xbs.ui.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brirono.xbs.R;
import com.brirono.xbs.ui.adapter.FragmentPagerAdapter2;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.SearchActivity;
import com.brirono.xbs.ui.fragment.shop.ShopHotFragment;
import com.brirono.xbs.ui.fragment.shop.ShopLatestFragment;
import com.brirono.xbs.ui.fragment.shop.ShopRecommendFragment;

import java.util.ArrayList;
import java.util.List;

public class ShopHotActivity extends AppBaseActivity implements View.OnClickListener {
    private RadioGroup rg_shop;
    private RadioButton[] rb_shop;
    private ViewPager vp_shop;
    private List<Fragment> fragments;
    private EditText et_search;
    private int position;
    /**
     * Because it is static, the word outlives this activity and is shared by every instance of it.
     */
    public static String searchWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_hot);
        initViews();
        // setOnCheck fills the button array before setFragments registers the page listener that
        // reads it.
        setOnCheck();
        setFragments();
        // The start page is set last, after the adapter is in place.
        setPage();
    }

    private void initViews() {
        fragments = new ArrayList<>();

        rg_shop = (RadioGroup) findViewById(R.id.zone_radio);
        vp_shop = (ViewPager) findViewById(R.id.zone_pager);
        et_search = findViewById(R.id.et_search);
        findViewById(R.id.et_search).setOnClickListener(this);
        findViewById(R.id.shop_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.et_search:
                // Request code 40 is the one that onActivityResult checks for.
                startActivityForResult(new Intent(this, SearchActivity.class),40);
                break;
            case R.id.shop_back:
                finish();
                break;
        }
    }

    // switches the page when a radio button is checked
    private void setOnCheck() {
        rb_shop = new RadioButton[rg_shop.getChildCount()];
        for (int i = 0; i < rg_shop.getChildCount(); i++) {
            rb_shop[i] = (RadioButton) rg_shop.getChildAt(i);
        }

        rg_shop.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < rb_shop.length; i++) {
                    if (rb_shop[i].getId() == checkedId) {
                        vp_shop.setCurrentItem(i);
                    }
                }
            }
        });
    }

    // latest, hot and recommended pages, kept in sync with the radio buttons
    private void setFragments() {
        // Without the extra the first page, index 0, is used.
        position = getIntent().getIntExtra("POSITION", 0);
        fragments = new ArrayList<>();
        fragments.add(new ShopLatestFragment());
        fragments.add(new ShopHotFragment());
        fragments.add(new ShopRecommendFragment());
        FragmentPagerAdapter2 adapter = new FragmentPagerAdapter2(getSupportFragmentManager(), fragments);
        vp_shop.setAdapter(adapter);
        vp_shop.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Checking the button fires the group listener, which asks for the page that is
                // already shown.
                rb_shop[position].setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });
    }

    private void setPage() {
        // Values outside 0 to 2 leave the pager on its first page.
        switch (position) {
            case 0:
                vp_shop.setCurrentItem(0);
                break;
            case 1:
                vp_shop.setCurrentItem(1);
                break;
            case 2:
                vp_shop.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No returned data, for example when search is left with back, keeps the current word.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 40:
                // Only the word is stored and shown in the field here.
                searchWord = data.getStringExtra("SEARCH_WORD");
                et_search.setText(searchWord);
                break;
        }
    }
}
