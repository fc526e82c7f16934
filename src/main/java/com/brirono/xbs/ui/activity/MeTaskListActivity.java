/*
 * Shows repair task bills in tabs, one per state group fetched from the server, each tab a
 * TaskListFragment given that group's state codes. The lists are created in initViews before
 * loadStateCodes so the asynchronous response can append to them. The search field opens
 * SearchActivity for a result. The returned keyword is both shown in the field and posted on the
 * EventBus as a "searchService" message for subscribers.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.repair.RepairTaskBillState;
import com.brirono.xbs.bean.repair.StateGroup;
import com.brirono.xbs.ui.adapter.TabFragmentAdapter;
import com.brirono.xbs.ui.fragment.TaskListFragment;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MeTaskListActivity extends AppBaseActivity implements View.OnClickListener
{
    private String[] tabTitleArray;
    private List<String> tabTitles;
    /**
     * Parallel to tabTitles: entry i is the fragment for the tab titled tabTitles.get(i).
     */
    private List<Fragment> tabFragments;
    private ViewPager viewPager;
    private EditText searchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_orders);

        initViews();
        loadStateCodes();
    }

    private void initViews()
    {
        Toolbar titleBar=(Toolbar)findViewById(R.id.toolbar2);
        setSupportActionBar(titleBar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        findViewById(R.id.tv_right).setVisibility(View.GONE);

        searchEdit=(EditText)findViewById(R.id.et_center);
        // The field acts as a button that opens the search screen rather than being typed into
        // here.
        searchEdit.setOnClickListener(this);

        viewPager=(ViewPager)findViewById(R.id.vp_task);
        tabTitles=new ArrayList<>();
        tabFragments=new ArrayList<>();
    }

    /**
     * Tabs appear only after this request succeeds; a response with no data or no state group list
     * leaves the pager without an adapter and shows no tabs.
     */
    private void loadStateCodes()
    {
        BeanRequest<RepairTaskBillState> request = new BeanRequest<RepairTaskBillState>("/a/u/repairTaskBill/base/getStateCodes", RequestMethod.GET, RepairTaskBillState.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleStateResponse((BaseResp<RepairTaskBillState>) response);
            }

            private void handleStateResponse(BaseResp<RepairTaskBillState> resp) {
                RepairTaskBillState stateBean=resp.getData();
                if(stateBean!=null)
                {
                    List<StateGroup> list=stateBean.getStateGroup();
                    if(list!=null)
                        setupTabs(list);
                }
            }
        });
    }

    /**
     * Appends to the existing lists, so it relies on being called once per screen; an empty group
     * list gives an adapter with zero pages.
     */
    private void setupTabs(List<StateGroup> list)
    {
        for(int i = 0; i < list.size(); i++) {
            tabTitles.add(list.get(i).getName());
            tabFragments.add(TaskListFragment.newInstance(list.get(i).getCodes()));
        }

        tabTitleArray=new String[tabTitles.size()];
        // toArray fills the pre-sized array in list order, keeping titles aligned with fragments.
        tabTitleArray=tabTitles.toArray(tabTitleArray);
        viewPager.setAdapter(new TabFragmentAdapter(tabFragments,tabTitleArray,getSupportFragmentManager()));

        TabLayout tabLayout=(TabLayout)findViewById(R.id.tab_list);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.et_center://搜索
            {
                Intent intent=new Intent(this,SearchActivity.class);
                // Request code 33 is matched in onActivityResult.
                startActivityForResult(intent,33);
                break;
            }
            case R.id.tv_left://返回
            {
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result without data, as when the search screen is left by the system back key, changes
        // nothing.
        if(data==null) return;
        switch (requestCode)
        {
            case 33://搜索
            {
                // The result code is not checked; SearchActivity's own back button returns an
                // empty word, which clears the field and posts an empty search.
                String searchWord=data.getStringExtra("SEARCH_WORD");
                searchEdit.setText(searchWord);
                EventBus.getDefault().post(new BusMsg("searchService",searchWord));
                break;
            }
        }
    }
}
