/*
 * Shows two fragments, an introduction page and a comment page, in a ViewPager and keeps it in
 * step with the radio buttons in the layout's radio group. Swiping to page i checks button i, and
 * checking a button moves the pager to that button's index, so page order and button order must
 * match. initViewPager runs before initRadioButtons, which is safe because the page listener only
 * reads radioButtons when a page is selected, after onCreate has filled the array. The back icon
 * just finishes the activity.
 */
package com.brirono.xbs.ui.activity.delivery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brirono.xbs.R;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.adapter.FragmentPagerAdapter2;
import com.brirono.xbs.ui.fragment.delivery.DeliveryCommentFragment;
import com.brirono.xbs.ui.fragment.delivery.DeliveryIntroduceFragment;

import java.util.ArrayList;
import java.util.List;

public class DeliveryIntroduceActivity extends AppBaseActivity implements View.OnClickListener {
    private RadioGroup radioGroup;
    private RadioButton[] radioButtons;
    private ViewPager viewPager;
    /**
     * Index 0 is the introduction fragment and index 1 is the comment fragment, matching the order
     * of the buttons in the radio group.
     */
    private List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_detail);

        findViewById(R.id.iv_back).setOnClickListener(this);
        radioGroup = findViewById(R.id.radios);
        viewPager = findViewById(R.id.viewpager);
        initViewPager();
        initRadioButtons();
    }

    private void initViewPager() {
        fragments = new ArrayList<>();
        fragments.add(new DeliveryIntroduceFragment());
        fragments.add(new DeliveryCommentFragment());
        viewPager.setAdapter(new FragmentPagerAdapter2(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Checking a button here also fires the group's checked-change listener, which
                // asks the pager for the page it already shows. For example, swiping to page 1
                // checks the second child of the group.
                radioButtons[i].setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void initRadioButtons() {
        // The array is sized by the group's child count, and each child is cast to RadioButton, so
        // the radios layout must hold only RadioButtons, one for each page.
        radioButtons = new RadioButton[radioGroup.getChildCount()];
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioButtons[i] = (RadioButton) radioGroup.getChildAt(i);
        }

        // 单选按钮监听
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> selectPage(group, checkedId));
    }

    private void selectPage(RadioGroup group, int checkedId) {
        // The page index comes from the button's position in the array, not from its id. For
        // example, checking the button stored at index 1 shows the comment fragment.
        for (int i = 0; i < radioButtons.length; i++) {
            if (radioButtons[i].getId() == checkedId) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
