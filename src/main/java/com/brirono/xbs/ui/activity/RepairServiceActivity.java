/*
 * Hosts the repair task screens as two tabs of a segmented control and shows one fragment at a
 * time in the R.id.fl container. The TASK_ID, SERVICE_ID and FORM_KEY extras are copied into a
 * single Bundle that becomes the arguments of each fragment this activity creates. When FORM_KEY
 * equals "CustomerConfirmOperationOrder", the screen opens on the second tab with the confirm
 * fragment; otherwise it opens with the task fragment. Fragments are created on first need and
 * kept in fields, so switching tabs reuses them. initView must run before initFragments because
 * the latter sets the segmented view's current index.
 */
package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.brirono.widget.view.UISegmentedView;
import com.brirono.xbs.R;
import com.brirono.xbs.ui.fragment.RepairServiceConfirmFragment;
import com.brirono.xbs.ui.fragment.RepairServiceFragment;
import com.brirono.xbs.ui.fragment.RepairTaskFragment;

public class RepairServiceActivity extends BaseActivity implements View.OnClickListener, UISegmentedView.OnItemSelectedListener {

    private UISegmentedView segmentedView;
    /**
     * One Bundle instance is shared as the arguments of every fragment, so they all see the same
     * three extras.
     */
    private Bundle args;
    private RepairServiceFragment serviceFragment;
    private RepairTaskFragment taskFragment;
    private RepairServiceConfirmFragment confirmFragment;

    /**
     * Kept because it decides which fragment the second tab shows, both at start-up and on each
     * later tab selection.
     */
    private String formKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_tab);

        initView();
        initFragments();
    }

    private void initView() {
        Toolbar toolbar = findView(R.id.toolbar3);
        setSupportActionBar(toolbar);
        findView(R.id.tv_left).setOnClickListener(this);

        segmentedView = findView(R.id.tab_sv);
        segmentedView.setTexts("服务需求", "服务单");
        segmentedView.setOnItemSelectedListener(this);
    }

    private void initFragments() {
        String taskId = getIntent().getStringExtra("TASK_ID");
        String serviceId = getIntent().getStringExtra("SERVICE_ID");
        formKey = getIntent().getStringExtra("FORM_KEY");

        args = new Bundle();
        args.putString("TASK_ID", taskId);
        args.putString("FORM_KEY", formKey);
        args.putString("SERVICE_ID", serviceId);

        // The constant is on the left so a missing FORM_KEY extra (null) falls through to the task
        // fragment.
        if ("CustomerConfirmOperationOrder".equals(formKey)) {
            // Highlights the second segment so the selected tab matches the confirm fragment shown
            // below.
            segmentedView.setmCurrentIndex(1);

            confirmFragment = new RepairServiceConfirmFragment();
            confirmFragment.setArguments(args);
            switchFragment(confirmFragment);
        } else {
            taskFragment = new RepairTaskFragment();
            taskFragment.setArguments(args);
            switchFragment(taskFragment);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
        }
    }

    @Override
    public void onItemSelected(int position, String text) {
        switch (position) {
            case 0:
                // Created on first selection only when initFragments took the confirm branch;
                // otherwise the instance from start-up is reused.
                if (taskFragment == null) {
                    taskFragment = new RepairTaskFragment();
                    taskFragment.setArguments(args);
                }
                switchFragment(taskFragment);
                break;

            case 1:
                // The same form key test as at start-up: the second tab shows the confirm fragment
                // for that key, and the service fragment for any other key. serviceFragment is
                // only ever created here.
                if ("CustomerConfirmOperationOrder".equals(formKey)) {
                    if (confirmFragment == null) {
                        confirmFragment = new RepairServiceConfirmFragment();
                        confirmFragment.setArguments(args);
                    }
                    switchFragment(confirmFragment);
                } else {
                    if (serviceFragment == null) {
                        serviceFragment = new RepairServiceFragment();
                        serviceFragment.setArguments(args);
                    }
                    switchFragment(serviceFragment);
                }
                break;
        }
    }

    /**
     * replace drops whatever fragment currently sits in R.id.fl and adds the target; commit
     * schedules the transaction instead of running it at once.
     */
    private void switchFragment(Fragment to) {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.fl, to).commit();
    }

}
