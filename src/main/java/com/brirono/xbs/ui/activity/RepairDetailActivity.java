/*
 * Shows a two-page detail screen: a ViewPager holding a service info fragment and a comment
 * fragment, kept in step with a RadioGroup. Tapping a radio button moves the pager to the page at
 * that button's index, and swiping checks the button at the new page's index, so child i of the
 * group must correspond to fragment i.
 */
package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brirono.xbs.R;
import com.brirono.xbs.ui.adapter.FragmentListPagerAdapter;
import com.brirono.xbs.ui.fragment.service.ServiceCommentFragment;
import com.brirono.xbs.ui.fragment.ServiceInfoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现功能：维修详情界面
 */
public class RepairDetailActivity extends BaseActivity implements View.OnClickListener {
	private RadioGroup radioGroup;
	private RadioButton[] radioButtons;
	private ViewPager viewPager;

	private List<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_detail);

		findView(R.id.iv_back).setOnClickListener(this);

		radioGroup = (RadioGroup) findView(R.id.radios);
		viewPager = (ViewPager) findView(R.id.viewpager);

		// The page listener reads radioButtons only when a page is selected later on, by which
		// time initRadioButtons has filled the array.
		initPager();

		initRadioButtons();
	}

	private void initPager() {
		fragments = new ArrayList<>();
		fragments.add(new ServiceInfoFragment());
		fragments.add(new ServiceCommentFragment());

		viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				radioButtons[position].setChecked(true);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initRadioButtons() {
		// Every child of the group must be a RadioButton, and there must be at least as many as
		// there are fragments for onPageSelected's index to be valid.
		radioButtons = new RadioButton[radioGroup.getChildCount()];
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			radioButtons[i] = (RadioButton) radioGroup.getChildAt(i);
		}
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checking a button that is already checked raises no change, so
				// page-to-button-to-page updates stop after one round.
				for (int i = 0; i < radioButtons.length; i++) {
					if (radioButtons[i].getId() == checkedId) {
						viewPager.setCurrentItem(i);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}

	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

}
