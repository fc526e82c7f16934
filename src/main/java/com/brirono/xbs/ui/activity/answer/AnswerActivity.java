/*
 * Lets the user either answer a community question, with up to three photos and an anonymity
 * switch, or post a comment, chosen by the "TYPE" extra ("1" for answer). Submit checks the text
 * and login. For answers it then uploads the selected photos through CloudUploader and sends the
 * answer with the resulting URLs, while comments are sent directly. Photos come from the camera or
 * gallery through PictureConfig, both reporting to selectResultCallback, which replaces
 * selectedMedia and the adapter list. Success is reported through setResult for answers and
 * EventBus messages for both.
 */
package com.brirono.xbs.ui.activity.answer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.picture.lib.adapter.GridImageAdapter2;
import com.luck.picture.lib.adapter.ImageGridLayoutManager;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.widget.button.SwitchButton;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.CloudFile;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.bean.zone.CommunityAnswer;
import com.brirono.xbs.bean.zone.CommunityComment;
import com.brirono.xbs.bean.zone.CommunityMilieu;
import com.brirono.xbs.bean.zone.CommunityQuestion;
import com.brirono.xbs.callback.CloudFileListener;
import com.brirono.xbs.service.CloudUploader;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yalantis.ucrop.entity.LocalMedia;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AnswerActivity extends AppBaseActivity implements View.OnClickListener, SwitchButton.OnCheckedChangeListener
{
    private ImageView downArrow,cameraButton,addPhotoButton;
    private RelativeLayout photoLayout,bottomLayout;
    private RecyclerView picRecycler;
    private EditText answerEdit;
    private SwitchButton anonymousSwitch;

    private AlertDialog pickDialog;
    private GridImageAdapter2 photoAdapter;
    private List<LocalMedia> selectedMedia;
    /**
     * Only set when the switch changes, so it is null in the answer if the user never touches the
     * switch.
     */
    private String anonymousFlag;//1:匿名；2：不匿名。

    /**
     * questionId is attached to the request only when non-empty; questionType decides the layout
     * and which request submit sends.
     */
    private String questionId,questionType;
    private String question;//问题内容
    private String answerText;//回答（评论）内容
    /**
     * questionPosition goes back in the answer's result intent and circlePosition in the "comment"
     * EventBus message; both default to 0 when the extra is absent.
     */
    private int questionPosition,circlePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);

        initViews();
    }

    private void initViews()
    {
        questionId=getIntent().getStringExtra("ANS_ID");
        questionType=getIntent().getStringExtra("TYPE");

        TextView titleView=(TextView)findViewById(R.id.tv_title);
        downArrow=(ImageView)findViewById(R.id.img_down);
        cameraButton=(ImageView)findViewById(R.id.img_camera);
        photoLayout=(RelativeLayout)findViewById(R.id.rl_photo);
        addPhotoButton=(ImageView)findViewById(R.id.img_add);
        anonymousSwitch=(SwitchButton)findViewById(R.id.switch_hide);
        bottomLayout=(RelativeLayout)findViewById(R.id.rl_bottom);

        question=getIntent().getStringExtra("QUESTION_TEXT");
        TextView errorContentView=(TextView)findViewById(R.id.tv_err_content);
        answerEdit=(EditText)findViewById(R.id.edit_answer);

        // Any TYPE other than "1" gets the comment layout, but submit only sends when TYPE is "2".
        if("1".equals(questionType))//回答问题
        {
            titleView.setText("回答");
            errorContentView.setText(question);
            questionPosition=getIntent().getIntExtra("POSITION",0);
        }else//评论区评论。
        {
            bottomLayout.setVisibility(View.GONE);
            answerEdit.setHint("写评论");
            titleView.setText("评论");
            circlePosition=getIntent().getIntExtra("CIRCLE_POSITION",0);
            errorContentView.setVisibility(View.GONE);
        }

        picRecycler=(RecyclerView)findViewById(R.id.rv_answer);
        selectedMedia=new ArrayList<>();
        // One horizontal row, so the chosen photos scroll sideways.
        ImageGridLayoutManager manager=new ImageGridLayoutManager(this,1, GridLayoutManager.HORIZONTAL,false);
        picRecycler.setLayoutManager(manager);
        photoAdapter=new GridImageAdapter2(this,addPicListener);
        // The limit of three matches the gallery's maximum and the three image slots an answer can
        // carry.
        photoAdapter.setSelectMax(3);
        photoAdapter.setAddImage(R.drawable.btn_list_addphotos);
        // The adapter's add tile starts hidden; addPhotoButton stands in for it until photos are
        // chosen.
        photoAdapter.setAddImageHide(true);
        photoAdapter.setDeleteImage(R.drawable.delete_img1);
        picRecycler.setAdapter(photoAdapter);
        photoAdapter.setOnItemClickListener(itemClickListener);

        downArrow.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        addPhotoButton.setOnClickListener(this);
        findViewById(R.id.tv_cancel_answer).setOnClickListener(this);
        findViewById(R.id.tv_submit_answer).setOnClickListener(this);
        anonymousSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.img_camera:
            {
                // The camera icon toggles the photo area, while the down arrow below only shows
                // it.
                if(photoLayout.getVisibility()==View.GONE)
                    photoLayout.setVisibility(View.VISIBLE);
                else
                    photoLayout.setVisibility(View.GONE);
                break;
            }
            case R.id.img_down:
            {
                if(photoLayout.getVisibility()==View.GONE)
                    photoLayout.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.img_add:
            {
                showPickDialog();
                break;
            }
            // rl_camera, rl_photo and rl_cancel are rows of the pick dialog, which route their
            // clicks back here, so pickDialog is set whenever these cases run. The activity's
            // photoLayout shares the rl_photo id but gets no click listener, so only the dialog
            // row reaches this case.
            case R.id.rl_camera://拍照
            {
                pickDialog.dismiss();
                openCamera();
                break;
            }
            case R.id.rl_photo://从相册选择
            {
                pickDialog.dismiss();
                openGallery();
                break;
            }
            case R.id.rl_cancel://取消
            {
                pickDialog.dismiss();
                break;
            }
            case R.id.tv_cancel_answer://取消
            {
                finish();
                break;
            }
            case R.id.tv_submit_answer://提交
            {
                submit();
                break;
            }
        }
    }

    private void submit()
    {
        answerText=answerEdit.getText().toString().trim();
        // Text is trimmed first, so whitespace-only input counts as empty.
        if(TextUtils.isEmpty(answerText))
        {
            showToast("输入内容不能为空");
            return ;
        }

        // When not logged in, the text stays in the field and nothing is sent.
        if(HttpsContext.isLogin==false)
            toLogin();
        else
        {
            if("1".equals(questionType))
                uploadImagesThenSubmit();
            else if("2".equals(questionType))
                submitComment();
        }
    }

    private void openCamera()
    {
        FunctionOptions options=new FunctionOptions.Builder()
                .setType(1)
                .setSelectMode(1)
                .create();
        // Camera and gallery report to the same callback, so either source replaces the whole
        // selection.
        PictureConfig.getInstance().init(options).startOpenCamera(this,selectResultCallback);
    }

    private void openGallery()
    {
        FunctionOptions options=new FunctionOptions.Builder()
                .setSelectMode(1)
                .setSelectMedia(selectedMedia)
                .setMaxSelectNum(3)
                .create();
        PictureConfig.getInstance().init(options).openPhoto(this,selectResultCallback);
    }

    private void showPickDialog()
    {
        // A new dialog is built on each press of the add button.
        pickDialog=new AlertDialog.Builder(this,R.style.Translucent_NoTitle).create();
        pickDialog.show();
        pickDialog.setCancelable(true);

        Window window=pickDialog.getWindow();
        // The custom layout is set after show(), since showing the AlertDialog installs its own
        // content, which would otherwise replace this layout.
        window.setContentView(R.layout.item_camera);
        window.setGravity(Gravity.BOTTOM);
        pickDialog.findViewById(R.id.rl_camera).setOnClickListener(this);
        pickDialog.findViewById(R.id.rl_photo).setOnClickListener(this);
        pickDialog.findViewById(R.id.rl_cancel).setOnClickListener(this);

        View decorView=window.getDecorView();
        // Removing the decor padding and using full width with wrap height makes the dialog span
        // the bottom edge.
        decorView.setPadding(0,0,0,0);
        WindowManager.LayoutParams lp=window.getAttributes();
        lp.width= WindowManager.LayoutParams.MATCH_PARENT;
        lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void submitComment()//提交评论
    {
        CommunityComment comment=new CommunityComment();
        comment.setCommentText(answerText);
        // Without an id the comment is sent with no community item attached.
        if(!TextUtils.isEmpty(questionId))
        {
            CommunityMilieu milieu=new CommunityMilieu(questionId);
            comment.setCommunityMilieu(milieu);
        }
        comment.setFileType("1");

        BeanRequest<Void> request=new BeanRequest<>("/a/u/communityLogin/submitCommunityComment",RequestMethod.POST,Void.class);
        request.setRequestBody(comment);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<Void>) response);
            }

            private void handleResponse(BaseResp<Void> resp) {
                // Comments show no loading indicator and finish only on success; on failure the
                // screen stays open.
                EventBus.getDefault().post(new BusMsg("comment", circlePosition));
                finish();
            }
        });
    }

    private void uploadImagesThenSubmit()//提交回答，先上传图片。
    {
        showLoading("请等待...");

        // With no photos the upload is skipped and the answer is sent at once; the loading
        // indicator stays up until submitAnswer's response.
        if(selectedMedia.size()==0)
        {
            submitAnswer(null);
            return ;
        }
        ArrayList<CloudFile> files=new ArrayList<>();
        for(LocalMedia media:selectedMedia)
            files.add(new CloudFile(1,media.getCompressPath(),""));

        CloudUploader uploader=CloudUploader.getInstance();
        uploader.setParams(2,3,3,AppConfig.userId)
                .setFiles(files)
                .upload(new CloudFileListener() {
                    @Override
                    public void onFilesLoaded(List<CloudFile> cloudFiles) {
                        submitAnswer(cloudFiles);
                    }
                    @Override
                    public void onProgress(int succeedFiles, int allFiles) { }
                    @Override
                    public void onError(String error)
                    {
                        // Moves to the UI thread before touching the loading view and toast; the
                        // screen stays open with the text intact.
                        runOnUiThread(()-> handleError(error));
                    }
                    private void handleError(String error) {
                        dismissLoading();
                        showToast(error);
                    }
                });
    }

    private void submitAnswer(List<CloudFile> imgFiles)
    {
        CommunityAnswer answer=new CommunityAnswer();
        answer.setIsAnonymit(anonymousFlag);
        CommunityQuestion que=new CommunityQuestion();

        // Image slots are filled in list order; e.g. two uploaded files set answerImg1 and
        // answerImg2 and leave answerImg3 unset. A list longer than three matches no case and
        // attaches no image.
        if(imgFiles!=null&&imgFiles.size()>0)//检测上传的图片
        {
            switch (imgFiles.size())
            {
                case 1:{
                    answer.setAnswerImg1(new SysFileMeta(imgFiles.get(0).getNewUrl()));
                    break;
                }
                case 2:{
                    answer.setAnswerImg1(new SysFileMeta(imgFiles.get(0).getNewUrl()));
                    answer.setAnswerImg2(new SysFileMeta(imgFiles.get(1).getNewUrl()));
                    break;
                }
                case 3:{
                    answer.setAnswerImg1(new SysFileMeta(imgFiles.get(0).getNewUrl()));
                    answer.setAnswerImg2(new SysFileMeta(imgFiles.get(1).getNewUrl()));
                    answer.setAnswerImg3(new SysFileMeta(imgFiles.get(2).getNewUrl()));
                    break;
                }
            }
        }

        answer.setAnswerText(answerText);
        if(!TextUtils.isEmpty(questionId))
        {
            que.setId(questionId);
            answer.setCommunityQuestion(que);
        }

        BeanRequest<Void> request=new BeanRequest<Void>("/a/u/communityLogin/submitCommunityAnswer",RequestMethod.POST,Void.class);
        request.setRequestBody(answer);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<Void>) response);
            }

            // A failed request only removes the loading indicator; the screen stays open.
            @Override
            public void onFailed(String tag, String errorMsg) {
                dismissLoading();
            }

            private void handleResponse(BaseResp<Void> resp) {
                dismissLoading();
                Intent intent=new Intent();
                intent.putExtra("POSITION",questionPosition);
                // Result code 10 carries questionPosition back to the caller, and the "question"
                // EventBus message goes to any subscriber.
                setResult(10,intent);
                EventBus.getDefault().post(new BusMsg("question"));
                finish();
            }
        });
    }

    @Override
    public void onCheckedChanged(SwitchButton switchButton, boolean isChecked)
    {
        if(isChecked)//匿名
            anonymousFlag="1";
        else
            anonymousFlag="2";
    }

    /**
     * Type 0 opens the gallery seeded with the current selection; type 1 removes the photo at
     * position.
     */
    private GridImageAdapter2.onAddPicClickListener addPicListener=new GridImageAdapter2.onAddPicClickListener()//照片块点击事件监听
    {
        @Override
        public void onAddPicClick(int type, int position)
        {
            switch (type)
            {
                case 0://添加照片
                {
                    FunctionOptions options=new FunctionOptions.Builder()
                            .setSelectMedia(selectedMedia)
                            .setMaxSelectNum(3)
                            .create();
                    PictureConfig.getInstance().init(options).openPhoto(AnswerActivity.this,selectResultCallback);
                    break;
                }
                case 1:
                {
                    selectedMedia.remove(position);
                    photoAdapter.notifyItemRemoved(position);
                    // Once the last photo is removed, the adapter's add tile hides again and
                    // addPhotoButton returns.
                    if(selectedMedia.size()==0)
                    {
                        addPhotoButton.setVisibility(View.VISIBLE);
                        photoAdapter.setAddImageHide(true);
                        photoAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    };

    private PictureConfig.OnSelectResultCallback selectResultCallback=new PictureConfig.OnSelectResultCallback()//图片选择结果回调
    {
        @Override
        public void onSelectSuccess(List<LocalMedia> resultMedia)
        {
            // The result list replaces the selection outright; a null or empty result resets it to
            // a fresh empty list, so later size checks and removals never see null.
            selectedMedia=resultMedia;
            if(selectedMedia!=null&&selectedMedia.size()>0)
            {
                photoAdapter.setAddImageHide(false);
                addPhotoButton.setVisibility(View.GONE);
                picRecycler.setVisibility(View.VISIBLE);
                photoAdapter.setList(selectedMedia);
                photoAdapter.notifyDataSetChanged();
            }else
            {
                selectedMedia=new ArrayList<>();
                photoAdapter.setAddImageHide(true);
                addPhotoButton.setVisibility(View.VISIBLE);
                photoAdapter.setList(selectedMedia);
                photoAdapter.notifyDataSetChanged();
            }
        }
        @Override
        public void onSelectSuccess(LocalMedia media) {

        }
    };

    private GridImageAdapter2.OnItemClickListener itemClickListener=new GridImageAdapter2.OnItemClickListener()//照片点击事件监听
    {
        @Override
        public void onItemClick(int position, View view) {
            // Previews the tapped photo within the whole current selection.
            PictureConfig.getInstance().externalPicturePreview(
                    AnswerActivity.this,position,selectedMedia);
        }
    };
}
