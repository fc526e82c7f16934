/*
 * Shows the screen-check photos recorded for one service, fetched from the server by SERVICE_ID,
 * along with whether a fault was found, and forwards the task to the next step. onCreate builds
 * the views and reads the intent extras before loadCheckPhotos, because the request needs
 * serviceId. The response sets the two check boxes and hands the photo list to ScreenCheckAdapter.
 * The next button then opens ScreenFaultActivity when checkYesBox is checked, or
 * ScreenCheckBillActivity otherwise, passing the same three extras and closing this screen.
 */
package com.brirono.xbs.ui.activity.screen.install;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.screen.ViewCheckPhoto;
import com.brirono.xbs.bean.screen.ViewCheckPhotos;
import com.brirono.xbs.ui.adapter.ScreenCheckAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

public class ScreenCheckActivity extends AppBaseActivity implements View.OnClickListener {
    public int taskType;
    public String taskId;
    public String serviceId;

    private CheckedTextView checkYesBox;
    private CheckedTextView checkNoBox;

    private ScreenCheckAdapter photoAdapter;

    private List<ViewCheckPhoto> viewCheckPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_check);

        // initViews must run first. It reads serviceId from the intent and creates photoAdapter,
        // and loadCheckPhotos and its callback use both.
        initViews();

        loadCheckPhotos();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.tv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText("上传验屏照片");
        TextView nextButton = (TextView) findViewById(R.id.tv_right);
        nextButton.setText("下一步");
        nextButton.setOnClickListener(this);

        // A missing TASK_TYPE defaults to 0. Missing string extras stay null, and a null or empty
        // serviceId makes loadCheckPhotos skip the request.
        taskType = getIntent().getIntExtra("TASK_TYPE", 0);
        taskId = getIntent().getStringExtra("TASK_ID");
        serviceId = getIntent().getStringExtra("SERVICE_ID");

        RecyclerView photoRecycler = findViewById(R.id.rv_screen_check);
        photoRecycler.setLayoutManager(new LinearLayoutManager(this));
        photoAdapter = new ScreenCheckAdapter(this);
        photoRecycler.setAdapter(photoAdapter);

        // The load callback always sets these two boxes to opposite states. onClick reads only
        // checkYesBox.
        checkYesBox = findViewById(R.id.cb_check_screen);
        checkNoBox = findViewById(R.id.cb_uncheck_screen);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                Intent intent;
                // Routing depends only on checkYesBox. Checked goes to the fault-photo screen;
                // anything else goes to the bill screen, including a click before the response
                // arrives.
                if (checkYesBox.isChecked()) {
                    intent = new Intent(this, ScreenFaultActivity.class);
                } else {
                    intent = new Intent(this, ScreenCheckBillActivity.class);
                }
                // The three extras are forwarded unchanged so the next screen loads the same
                // service. finish() keeps this screen off the back stack.
                intent.putExtra("TASK_TYPE", taskType);
                intent.putExtra("TASK_ID", taskId);
                intent.putExtra("SERVICE_ID", serviceId);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * 加载验屏图片
     */
    public void loadCheckPhotos() {
        // Without a service id there is nothing to query, so the list stays empty and both boxes
        // keep their layout state.
        if (TextUtils.isEmpty(serviceId)) return;
        final String url = "/a/u/repairTaskBill/bigView/image/checkViewPhoto/" + serviceId;
        sendRequest(new BeanRequest<>(url, RequestMethod.GET, ViewCheckPhotos.class), new HttpListener<BaseResp<ViewCheckPhotos>>() {
            @Override
            public void onSucceed(BaseResp<ViewCheckPhotos> response) {
                ViewCheckPhotos checkPhotos = response.getData();
                // A response without data leaves the boxes and the list untouched.
                if (checkPhotos == null) return;
                //是否故障勾选
                if (checkPhotos.isHasFaultView()) {
                    checkYesBox.setChecked(true);
                    checkNoBox.setChecked(false);
                } else {
                    checkYesBox.setChecked(false);
                    checkNoBox.setChecked(true);
                }
                //加载验屏照片
                viewCheckPhotos = checkPhotos.getViewCheckPhotos();
                // A null photo list is replaced by an empty one, so the adapter always receives a
                // non-null list and shows no rows.
                if (viewCheckPhotos == null) viewCheckPhotos=new ArrayList<>();
                photoAdapter.setPhotos(viewCheckPhotos);
                photoAdapter.notifyDataSetChanged();
            }
        });
    }


}
