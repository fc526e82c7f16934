/*
 * Shows three list pages (latest, hot and recommended) in a ViewPager tied to a radio group, and
 * opens on the page index passed as "POSITION". Swiping checks the button at the same index, and
 * checking a button moves the pager to that button's child index. Tapping the search field starts
 * a search screen for a result with request code 40. The returned word is shown in the field and
 * kept in a public static field that outlives this instance.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brirono.xbs.R;
import com.brirono.xbs.ui.adapter.PageFragmentAdapter;
import com.brirono.xbs.ui.fragment.ShopHotFragment;
import com.brirono.xbs.ui.fragment.ShopLatestFragment;
import com.brirono.xbs.ui.fragment.ShopRecommendFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新最热推荐Activity
 */
public class ShopHotActivity extends BaseActivity implements View.OnClickListener {

    private List<Fragment> fragments;
    private RadioGroup radioGroup;
    private RadioButton[] radioButtons;
    private ViewPager viewPager;
    private EditText searchEditText;
    /**
     * Start page index, set from the Intent inside setupViewPager. Defaults to 0.
     */
    private int position;

    /**
     * Last word returned by the search screen. It is null until a search result has arrived, and
     * it keeps its value across instances because it is static.
     */
    public static String searchWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_hot);
        initViews();
        setupRadioGroup();
        setupViewPager();  //开启的时候读取哪个页面的数据
        // position is only read inside setupViewPager, so this call must come after it. For
        // example, POSITION 2 opens the recommended page.
        selectPage(position);
    }

    private void initViews() {
        // This list is replaced by a new one in setupViewPager, so only that one reaches the
        // adapter.
        fragments = new ArrayList<>();
        radioGroup = (RadioGroup) findView(R.id.zone_radio);
        viewPager = (ViewPager) findView(R.id.zone_pager);
        searchEditText = (EditText) findView(R.id.et_search);
        findView(R.id.et_search).setOnClickListener(this);
        findView(R.id.shop_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_search:
                // Request code 40 is the one onActivityResult matches to pick up the search word.
                startActivityForResult(new Intent(this, SearchActivity.class), 40);
                break;
            case R.id.shop_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void setupRadioGroup() {
        radioButtons = new RadioButton[radioGroup.getChildCount()];
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioButtons[i] = (RadioButton) radioGroup.getChildAt(i);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                for (int j = 0; j < radioButtons.length; j++) {
                    if (radioButtons[j].getId() == i) {
                        viewPager.setCurrentItem(j);
                    }
                }
            }
        });
    }

    private void setupViewPager() {
        position = getIntent().getIntExtra("POSITION", 0);
        fragments = new ArrayList<>();
        fragments.add(new ShopLatestFragment());
        fragments.add(new ShopHotFragment());
        fragments.add(new ShopRecommendFragment());
        viewPager.setAdapter(new PageFragmentAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int i, float v, int i1) {
            }

            public void onPageSelected(int i) {
                // Indexes radioButtons by page, so the group must have at least three buttons.
                radioButtons[i].setChecked(true);
            }

            public void onPageScrollStateChanged(int i) {
            }

        });
    }


    /**
     * Maps 0, 1 and 2 to the same pager item. Any other value is ignored, which leaves the pager
     * on its first page.
     */
    private void selectPage(int i) {
        switch (i) {
            case 0:
                viewPager.setCurrentItem(0);
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
            case 2:
                viewPager.setCurrentItem(2);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the search screen finishes without a result Intent. The request code
        // limits this to the search launched from onClick, and the result code is not checked.
        if (data != null && requestCode == 40) {
            searchWord = data.getStringExtra("SEARCH_WORD");
            searchEditText.setText(searchWord);
        }
    }
}
