/*
 * Shows the review state and the four uploaded photos of a recruiter authentication record,
 * fetched by the id passed in the launching intent. onCreate binds the views first and only then
 * starts the request, because loadAuthentication changes the edit button's visibility. The fetched
 * record is kept in a field. showAuthentication renders that field, and the edit button hands it
 * on to ResumeAuthInfoUpActivity. Until the request succeeds the field is null and the button only
 * shows a toast.
 */
package com.brirono.xbs.ui.activity.resume;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.resume.RecruitAuthentication;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

public class ResumeAuthInfoActivity extends AppBaseActivity implements View.OnClickListener{

    private TextView authResultText; //申请结果

    private TextView authReasonText; //不通过理由

    private Button editButton; //认证信息上传更新

    private ImageView orgCardImage; //营业执照照片

    private ImageView idCardFrontImage; //正面身份证照片

    private ImageView idCardBackImage; //反面身份证照片

    private ImageView handCardImage; //手持身份证照片

    /**
     * Null until the GET in loadAuthentication succeeds with data; onClick and showAuthentication
     * both guard on it.
     */
    private RecruitAuthentication authentication;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_auth_info);

        initViews();
        loadAuthentication();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.tv_left).setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.tv_center);
        titleText.setText("认证信息");

        editButton = (Button) findViewById(R.id.btn_edit);
        orgCardImage = (ImageView) findViewById(R.id.iv_org_card);
        idCardFrontImage = (ImageView) findViewById(R.id.iv_id_card1);
        idCardBackImage = (ImageView) findViewById(R.id.iv_id_card2);
        handCardImage = (ImageView) findViewById(R.id.iv_user_card);

        authResultText = (TextView) findViewById(R.id.tv_auth_result);
        authReasonText = (TextView) findViewById(R.id.tv_auth_reason);

        editButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.btn_edit:
                // A tap before the response arrives, or after a response whose data was null, ends
                // here instead of opening the upload screen with nothing to edit.
                if (authentication == null) {
                    showToast("数据异常！");
                    return;
                }
                Intent intent = new Intent(ResumeAuthInfoActivity.this, ResumeAuthInfoUpActivity.class);
                // The upload screen reads the record back with getSerializableExtra under this
                // same key, so the two keys must stay in step.
                intent.putExtra("RECRUIT_AUTH", authentication);
                startActivity(intent);
                break;

        }
    }

    private void loadAuthentication() {
        String isEdit = getIntent().getStringExtra("IS_EDIT");
        // Only an IS_EDIT value of exactly "1" hides the edit button; a missing extra or any other
        // value shows it.
        if ("1".equals(isEdit)) {
            editButton.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.VISIBLE);
        }
        String id = getIntent().getStringExtra("RESUME_AUTH_ID");
        // The id from RESUME_AUTH_ID becomes the last path segment of the GET URL.
        BeanRequest<RecruitAuthentication> request = new BeanRequest<>("/a/u/recruit/position/getAuthentication/" + id,
                RequestMethod.GET, RecruitAuthentication.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object obj) {
                handleAuthentication((BaseResp<RecruitAuthentication>)obj);
            }

            public void handleAuthentication(BaseResp<RecruitAuthentication> resp) {
                // The field is overwritten even when the data is null, in which case
                // showAuthentication returns early and the views keep their layout defaults.
                authentication = resp.getData();
                showAuthentication();
            }
        });
    }

    private void showAuthentication() {
        if (authentication == null) {
            return;
        }

        String isPass = authentication.getIsApproval();
        // An isApproval of "1" reads as passed, "2" as not passed, and anything else, including
        // null, as not yet reviewed.
        if ("1".equals(isPass)) {
            authResultText.setText("已通过");
        } else if ("2".equals(isPass)) {
            authResultText.setText("未通过");
        } else {
            authResultText.setText("未审核");
        }

        authReasonText.setText(authentication.getNotApproval());
        // Each of the four photos is loaded from the content string of its file entry and resized
        // to 360 by 218 pixels before it is placed in its view. The same call shape repeats for
        // the licence, ID front, ID back and hand-held ID photos.
        Glide.with(this)
                .load(authentication.getBusinessLicencePath().getFileContent())
                .override(360, 218)
                .into(orgCardImage);

        Glide.with(this)
                .load(authentication.getIdCardFrontPath().getFileContent())
                .override(360, 218)
                .into(idCardFrontImage);

        Glide.with(this)
                .load(authentication.getIdCardReversePath().getFileContent())
                .override(360, 218)
                .into(idCardBackImage);

        Glide.with(this)
                .load(authentication.getHandIdCardReversePath().getFileContent())
                .override(360, 218)
                .into(handCardImage);
    }
}
