/*
 * Edits one free-text résumé field in a single shared input box, with the field chosen by the
 * "FLAG" extra ("1" to "7"). onCreate copies all the text extras into fields, then initContent
 * uses the flag to set the header title and either prefill the input with the matching value or
 * show a hint. On save, saveContent switches on the same flag: "1" posts the self-evaluation to
 * the server through submitResume, while "2" to "7" hand the trimmed text back to the caller as an
 * activity result and close. The flag is read once in onCreate, and it decides both what is shown
 * and how it is saved.
 */
package com.brirono.xbs.ui.activity.resume;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.resume.RecruitResume;
import com.brirono.xbs.ui.activity.BaseActivity;
import com.brirono.xbs.tool.util.JsonUtil;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;
import okhttp3.Response;

public class WorkContentActivity extends BaseActivity implements View.OnClickListener{
    /**自我评价**/
    private String evaluation ;
    /**工作内容**/
    private String workContent ;
    /**工作业绩**/
    private String achievementContent ;
    /**项目描述**/
    private String projectDescribe ;
    /**项目业绩**/
    private String projectAchievement ;
    /**在校经历**/
    private String schoolUndergo ;
    /**公司介绍**/
    private String companyDescribe ;
    //标记
    private String flag;
    //输入框
    private EditText editWork;
    //头部标题，动态改变
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_content_activity);

        editWork = (EditText) findView(R.id.edit_work);
        titleView = (TextView) findView(R.id.tv_wrap_title);

        //获取上一页面传过来的标志值
        flag = getIntent().getStringExtra("FLAG");

        // Every extra is read whatever the flag is, but only the one matching the flag is shown;
        // an extra the caller did not send is null, which initContent treats like empty text.
        evaluation = getIntent().getStringExtra("EVALUATION");
        workContent = getIntent().getStringExtra("WORK_CONTENT");
        achievementContent = getIntent().getStringExtra("ACHIEVEMENT_CONTENT");
        projectDescribe = getIntent().getStringExtra("PROJECT_DESCRIBE");
        projectAchievement = getIntent().getStringExtra("PROJECT_ACHIEVEMENT");
        schoolUndergo = getIntent().getStringExtra("SCHOOL_UNDERGO");
        companyDescribe = getIntent().getStringExtra("COMPANY_DESCRIBE");

        //加载显示内容
        initContent();

        findView(R.id.tv_save).setOnClickListener(this);
        findView(R.id.tv_left).setOnClickListener(this);

    }

    /**
     * @name 加载显示内容
     */
    private void initContent() {
        // Each case sets the title, then prefills the input when the matching extra has text and
        // otherwise only sets a hint, so the input starts blank for typing. For example FLAG "4"
        // with PROJECT_DESCRIBE "abc" shows "abc", while FLAG "4" with no PROJECT_DESCRIBE shows
        // the project hint.
        if (!TextUtils.isEmpty(flag)) {//标志值 1-7;根据这个标记来显示是哪个页面
            switch (flag) {
                //自我评价
                case "1":
                    titleView.setText("自我评价");
                    // Cases 1 and 7 test for empty rather than non-empty, but the outcome is the
                    // same as in the other cases: hint when empty, text otherwise.
                    if (TextUtils.isEmpty(evaluation)) {
                        editWork.setHint("请填写自我评价");
                    } else {
                        editWork.setText(evaluation);
                    }
                    break;
                //工作内容
                case "2":
                    titleView.setText("工作内容");
                    if (!TextUtils.isEmpty(workContent)) {
                        editWork.setText(workContent);
                    } else {
                        editWork.setHint("请填写工作内容");
                    }
                    break;
                //工作业绩
                case "3":
                    titleView.setText("工作业绩");
                    if (!TextUtils.isEmpty(achievementContent)) {
                        editWork.setText(achievementContent);
                    } else {
                        editWork.setHint("请填写工作业绩");
                    }
                    break;
                //项目描述
                case "4":
                    titleView.setText("项目描述");
                    if (!TextUtils.isEmpty(projectDescribe)) {
                        editWork.setText(projectDescribe);
                    } else {
                        editWork.setHint("请填写项目描述，展示您的项目经验");
                    }
                    break;
                //项目业绩
                case "5":
                    titleView.setText("项目业绩");
                    if (!TextUtils.isEmpty(projectAchievement)) {
                        editWork.setText(projectAchievement);
                    } else {
                        editWork.setHint("请填写项目业绩，展示您的工作能力");
                    }
                    break;
                //在校经历
                case "6":
                    titleView.setText("在校经历");
                    if (!TextUtils.isEmpty(schoolUndergo)) {
                        editWork.setText(schoolUndergo);
                    } else {
                        editWork.setHint("请填写在校经历");
                    }
                    break;
                //公司介绍
                case "7":
                    titleView.setText("公司介绍");
                    if (TextUtils.isEmpty(companyDescribe)) {
                        editWork.setHint("请填写公司介绍");
                    } else {
                        editWork.setText(companyDescribe);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save://点击保存按钮
                saveContent();
                break;
            case R.id.tv_left://点击关闭按钮
                // Closing without setResult leaves the caller with RESULT_CANCELED, so nothing
                // typed is passed back.
                finish();
                break;
        }
    }

    /**
     * @name 保存输入框内容
     */
    private void saveContent() {
        //根据标记处理输入框的内容
        if (!TextUtils.isEmpty(flag)) {//标记
            // Only case "1" talks to the server; the other cases return the trimmed input as it
            // is, so an empty or whitespace-only input comes back as an empty string rather than
            // being rejected.
            switch (flag) {
                //自我评价：提交到简历扩展信息
                case "1":
                    submitResume();
                    break;
                //工作内容
                case "2":
                    Intent oneIntent = new Intent();
                    oneIntent.putExtra("WORK_CONTENT",editWork.getText().toString().trim());
                    // setResult must come before finish so that the caller receives RESULT_OK and
                    // the text in its result callback.
                    setResult(RESULT_OK,oneIntent);
                    finish();
                    break;
                //工作业绩
                case "3":
                    Intent twoIntent = new Intent();
                    // The result key does not have to match the extra that brought the text in:
                    // the work achievement arrives as ACHIEVEMENT_CONTENT but leaves as
                    // WORK_ACHIEVEMENT.
                    twoIntent.putExtra("WORK_ACHIEVEMENT",editWork.getText().toString().trim());
                    setResult(RESULT_OK,twoIntent);
                    finish();
                    break;
                //项目描述
                case "4":
                    Intent threeIntent = new Intent();
                    threeIntent.putExtra("PROJECT_DESCRIBE",editWork.getText().toString().trim());
                    setResult(RESULT_OK,threeIntent);
                    finish();
                    break;
                //项目业绩
                case "5":
                    Intent fourIntent = new Intent();
                    fourIntent.putExtra("PROJECT_ACHIEVEMENT",editWork.getText().toString().trim());
                    setResult(RESULT_OK,fourIntent);
                    finish();
                    break;
                //在校经历
                case "6":
                    Intent fiveIntent = new Intent();
                    fiveIntent.putExtra("WORK_CONTENT",editWork.getText().toString().trim());
                    setResult(RESULT_OK,fiveIntent);
                    finish();
                    break;
                //公司介绍
                case "7":
                    Intent sixIntent = new Intent();
                    sixIntent.putExtra("COMPANY_DESCRIBE",editWork.getText().toString().trim());
                    setResult(RESULT_OK,sixIntent);
                    finish();
                    break;
            }
        }
    }

    /**
     * 提交自我评价到简历扩展信息
     */
    private void submitResume() {
        // The résumé id comes from the launching intent and is appended to the request path.
        String recruitResumeID = getIntent().getStringExtra("RECRUITRESUME_ID");
        String evaluation = editWork.getText().toString().trim();
        // The text is trimmed before the check, so whitespace alone counts as empty; the screen
        // then stays open with a toast and no request is sent.
        if(TextUtils.isEmpty(evaluation)){
            showToast("请填写自我评价");
        }else {
            // A new RecruitResume is filled with only the evaluation before it is turned into the
            // JSON body.
            RecruitResume recruitResume = new RecruitResume();
            recruitResume.setEvaluation(evaluation);
            String json = JsonUtil.toJson(recruitResume);
            requestHelper.post(this,"a/u/recruit/resume/submitResumeExtendInfo/"+recruitResumeID,json,new HttpCallback(){
                @Override
                public void onSuccess(String returnMsg, Call call, Response response) {
                    // On success the screen closes without setResult; "refresh_resume" lets the
                    // résumé reload the saved text.
                    EventBus.getDefault().post(new BusMsg("refresh_resume"));
                    WorkContentActivity.this.finish();
                }

                @Override
                public void onError(Call call, Response response,Exception e) {
                    // On failure the screen stays open with the typed text still in place, so
                    // saving can be tried again.
                    WorkContentActivity.this.showResponseError(response);
                }
            });


        }
    }
}
