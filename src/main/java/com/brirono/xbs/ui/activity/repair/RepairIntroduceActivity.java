/*
 * Shows two fragments, an introduction page and a comment page, in a ViewPager, and uses the radio
 * buttons inside the R.id.radios group as its tabs. The pager and the buttons are kept in step
 * both ways: swiping checks the button at the page's index, and checking a button moves the pager
 * to that button's index. onCreate builds the pager first and the radio array second. The mapping
 * depends on the pager's fragment order matching the child order of the radio group.
 */
package com.brirono.xbs.ui.activity.repair;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brirono.xbs.R;
import com.brirono.xbs.ui.adapter.FragmentPagerAdapter2;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.fragment.service.ServiceCommentFragment;
import com.brirono.xbs.ui.fragment.service.ServiceIntroduceFragment;

import java.util.ArrayList;
import java.util.List;

public class RepairIntroduceActivity extends AppBaseActivity implements View.OnClickListener {

    private List<Fragment> mFragments;
    private RadioGroup radioGroup;
    private RadioButton[] radioButtons;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_detail);

        findViewById(R.id.iv_back).setOnClickListener(this);
        radioGroup = findViewById(R.id.radios);
        viewPager = findViewById(R.id.viewpager);

        initViewPager();

        initRadioGroup();
    }

    private void initViewPager() {
        mFragments = new ArrayList<>();
        ServiceIntroduceFragment fragment1 = new ServiceIntroduceFragment();

        ServiceCommentFragment fragment2 = new ServiceCommentFragment();

        // Adding order fixes the page indexes: index 0 is the introduction fragment and index 1 is
        // the comment fragment.
        mFragments.add(fragment1);
        mFragments.add(fragment2);
        FragmentPagerAdapter2 fragPagerAdapter = new FragmentPagerAdapter2(getSupportFragmentManager(), mFragments);

        viewPager.setAdapter(fragPagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager position is used directly as an index into radioButtons, so the group
                // needs at least as many children as there are fragments, which is two here.
                radioButtons[position].setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initRadioGroup() {
        // Every child of the group is cast to RadioButton, so that group in the layout must hold
        // only radio buttons. Their child order becomes the tab index.
        radioButtons = new RadioButton[radioGroup.getChildCount()];
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioButtons[i] = (RadioButton) radioGroup.getChildAt(i);
        }

        //设置事件监听
        radioGroup.setOnCheckedChangeListener((radioGroup, i) -> onRadioChecked(radioGroup, i));
    }

    private void onRadioChecked(RadioGroup radioGroup, int i) {
        // The listener receives a view id, not an index. The loop finds the button that owns that
        // id and shows the page at the same position, so checking the second child selects page 1.
        for (int j = 0; j < radioButtons.length; j++) {
            if (radioButtons[j].getId() == i) {
                viewPager.setCurrentItem(j);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
        }
    }
}
