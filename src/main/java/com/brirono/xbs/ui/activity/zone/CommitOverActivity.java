/*
 * Confirmation screen shown after content is published or submitted; its buttons depend on the
 * DATA_TYPE int extra. Type 5 shows a submitted message and a single return button that goes to
 * MainActivity. Any other value shows a published message with back-to-home and
 * view-my-publication buttons, and the latter is routed through navigateByType.
 */
package com.brirono.xbs.ui.activity.zone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.MainActivity;
import com.brirono.xbs.ui.activity.resume.MyPublishActivity;

/**
 * 完成创建
 */
public class CommitOverActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Defaults to 0 when the extra is absent. That takes the published branch, but navigateByType
     * has no case for 0, so the view button then does nothing.
     */
    private int dataType ;//1=圈子  2=文库 3=知道 4=我的发布 5=提交 页面进行跳转的识别

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commit_over);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        findViewById(R.id.tv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText("完成");
        dataType = getIntent().getIntExtra("DATA_TYPE",0);
        LinearLayout backMy = (LinearLayout) findViewById(R.id.rl_back);//返回主页跟查看我的发布的区分
        TextView tv_return = (TextView) findViewById(R.id.tv_return);
        TextView complete = (TextView) findViewById(R.id.tv_complete);
        // Listeners are set only on the buttons this branch makes visible.
        if (dataType==5){
            complete.setText("提交成功！");
            tv_return.setVisibility(View.VISIBLE);
            backMy.setVisibility(View.GONE);
            tv_return.setOnClickListener(this);
        }else{
            complete.setText("发布成功！");
            tv_return.setVisibility(View.GONE);
            backMy.setVisibility(View.VISIBLE);
            findViewById(R.id.look_release).setOnClickListener(this);
            findViewById(R.id.back_zone).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_left:
                finish();
                break;
            case R.id.back_zone:     //返回主页
                // Finishing after starting MainActivity keeps this screen off the back stack.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.look_release: //查看我的发布
                navigateByType(dataType);
                break;
            case R.id.tv_return:    //返回首页
                // tv_return gets a listener only in the type 5 branch, so this runs for type 5 and
                // then closes the screen.
                if (dataType==5){
                    Intent intent1 = new Intent(this, MainActivity.class);
                    startActivity(intent1);
                }
                finish();
                break;
        }
    }
    /**
     * 统一处理类型跳转
     */
    private void navigateByType(int type){
        // Types 1 to 3 open the same detail screen and pass the type as a String with a matching
        // title. Type 4 opens MyPublishActivity. Other values start nothing and leave this screen
        // open.
        switch (type){
            case 1:
                Intent intent = new Intent(this, UserZoneDetailActivity.class);
                intent.putExtra("DATA_TYPE","1");
                intent.putExtra("ZONE_TITLE","我的圈子");
                startActivity(intent);
                finish();
                break;
            case 2:
                Intent intent2 = new Intent(this, UserZoneDetailActivity.class);
                intent2.putExtra("DATA_TYPE","2");
                intent2.putExtra("ZONE_TITLE","我的文库");
                startActivity(intent2);
                finish();
                break;
            case 3:
                Intent intent3 = new Intent(this, UserZoneDetailActivity.class);
                intent3.putExtra("DATA_TYPE","3");
                intent3.putExtra("ZONE_TITLE","我的知道");
                startActivity(intent3);
                finish();
                break;
            case 4:
                startActivity(new Intent(this, MyPublishActivity.class));
                finish();
                break;
        }
    }
}
