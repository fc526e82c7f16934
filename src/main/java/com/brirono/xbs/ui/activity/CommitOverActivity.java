/*
 * Shows a completion screen after a submission, with the "DATA_TYPE" int extra (default 0)
 * choosing the message and buttons. Types 1 to 4 show a published message with a view-release
 * button and a back-to-zone button. Other values show a submitted message with a single return
 * button. View-release opens a screen for that type, and return restarts MainActivity only for
 * type 0; every navigation path also finishes this screen.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirono.xbs.R;

public class CommitOverActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once in onCreate; onClick and openReleaseTarget both use it to pick their action.
     */
    private int dataType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commit_over);
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        findView(R.id.tv_left).setOnClickListener(this);

        ((TextView) findView(R.id.tv_center)).setText("完成");
        // With no extra the type is 0, which falls to the final branch and later returns to
        // MainActivity.
        dataType = getIntent().getIntExtra("DATA_TYPE", 0);

        LinearLayout rl_back = findView(R.id.rl_back);
        TextView tv_return = findView(R.id.tv_return);
        TextView tv_complete = findView(R.id.tv_complete);

        // Click listeners are attached only to the buttons this branch makes visible.
        if (dataType == 1 || dataType == 2 || dataType == 3 || dataType == 4) {
            tv_complete.setText("发布成功！");
            tv_return.setVisibility(View.GONE);
            rl_back.setVisibility(View.VISIBLE);
            findView(R.id.look_release).setOnClickListener(this);
            findView(R.id.back_zone).setOnClickListener(this);
        } else if (dataType == 4) {
            tv_complete.setText("评价成功！");

            tv_return.setText("返   回");

            rl_back.setVisibility(View.GONE);
            tv_return.setVisibility(View.VISIBLE);
            tv_return.setOnClickListener(this);
        } else {
            // For example, dataType 0 or 5 shows the submitted message with only the return
            // button.
            tv_complete.setText("提交成功！");
            tv_return.setVisibility(View.VISIBLE);
            rl_back.setVisibility(View.GONE);
            tv_return.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.look_release://查看发布
                openReleaseTarget(dataType);
                break;
            case R.id.back_zone:
                // Opens the main screen and closes this completion screen.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.tv_return:

                // Only type 0 restarts MainActivity; any other type reaching here just finishes
                // and goes back to the previous screen.
                if (dataType == 0) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 查看发布
     */
    private void openReleaseTarget(int dataType) {
        Intent intent = null;
        switch (dataType) {
            case 1://我的圈子
                // Types 1 to 3 open UserZoneDetailActivity with DATA_TYPE passed as the string
                // "1", "2" or "3" plus a matching title; type 4 opens MyPublishActivity with no
                // extras.
                intent = new Intent(CommitOverActivity.this, UserZoneDetailActivity.class);
                intent.putExtra("DATA_TYPE","1");
                intent.putExtra("ZONE_TITLE","我的圈子");
                CommitOverActivity.this.startActivity(intent);
                finish();
                break;
            case 2://我的文库
                intent = new Intent(CommitOverActivity.this, UserZoneDetailActivity.class);
                intent.putExtra("DATA_TYPE","2");
                intent.putExtra("ZONE_TITLE","我的文库");
                CommitOverActivity.this.startActivity(intent);
                finish();
                break;
            case 3://我的知道
                intent = new Intent(CommitOverActivity.this, UserZoneDetailActivity.class);
                intent.putExtra("DATA_TYPE","3");
                intent.putExtra("ZONE_TITLE","我的知道");
                CommitOverActivity.this.startActivity(intent);
                finish();
                break;
            case 4:
                intent = new Intent(CommitOverActivity.this, MyPublishActivity.class);
                CommitOverActivity.this.startActivity(intent);
                finish();
                break;
            // look_release gets a listener only for types 1 to 4, so this case does nothing.
            default:
                break;
        }
    }
}
