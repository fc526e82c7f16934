/*
 * Lets the user write either an answer to a question or a comment, chosen by the TYPE extra: "1"
 * shows the question text and the photo and anonymity bar, and any other value switches the screen
 * to comment mode. On submit, onClick first rejects empty text and then asks for login; answers go
 * through uploadImages, which uploads the chosen pictures and then calls submitAnswer with the
 * results, while comments post straight from submitComment. selectedMedia is the picture list
 * shared by the picker callback, the adapter's add and delete callbacks, the preview and the
 * upload. anonymousFlag is set by the switch and sent only with answers.
 */
package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.picture.lib.adapter.GridImageAdapter2;
import com.luck.picture.lib.adapter.ImageGridLayoutManager;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.http.LoginState;
import com.brirono.widget.button.SwitchButton;
import com.brirono.xbs.R;
import com.brirono.xbs.cloud.CloudUploader;
import com.brirono.xbs.upload.UploadCallback;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.CloudFile;
import com.brirono.xbs.data.bean.CommunityAnswer;
import com.brirono.xbs.data.bean.CommunityComment;
import com.brirono.xbs.data.bean.CommunityMilieu;
import com.brirono.xbs.data.bean.CommunityQuestion;
import com.brirono.xbs.data.bean.SysFileMeta;
import com.brirono.xbs.tool.json.JsonUtils;
import com.yalantis.ucrop.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 描述：回答 ，发表评论
 *
 */
public class AnswerActivity extends BaseActivity implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {

    /**
     * answerId comes from the ANS_ID extra; answerText is read once at submit time and then used
     * by submitAnswer or submitComment.
     */
    private String answerType, answerId, questionText, answerText;
    private EditText answerInput;
    private ImageView downArrow, cameraIcon, hideIcon, addImage;
    private RelativeLayout photoLayout, bottomLayout;
    private LinearLayout hideNameLayout;
    /**
     * Set to an empty list in initViews, and reset to a new empty list when the picker returns
     * nothing, so the size() and remove calls below never see null.
     */
    private List<LocalMedia> selectedMedia;

    private RecyclerView answerList;
    private GridImageAdapter2 imageAdapter;
    /**
     * A new dialog is built on every img_add click; the rl_photo, rl_cancel and rl_camera cases in
     * onClick dismiss it, and those views exist only inside this dialog's layout.
     */
    private AlertDialog photoDialog;

    private SwitchButton hideSwitch;
    /**
     * Becomes "1" when the switch is turned on and "2" when it is turned off; until the switch is
     * first toggled it stays null, and null is what submitAnswer sends.
     */
    private String anonymousFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);

        initViews();
    }

    private void initViews() {
        answerId = getIntent().getStringExtra("ANS_ID"); // 问题或评论ID
        answerType = getIntent().getStringExtra("TYPE"); // 回答问题、评论问题

        TextView title = (TextView) findView(R.id.tv_title);

        downArrow = (ImageView) findView(R.id.img_down);
        cameraIcon = (ImageView) findView(R.id.img_camera);
        hideIcon = (ImageView) findView(R.id.img_hide);
        photoLayout = (RelativeLayout) findView(R.id.rl_photo);
        addImage = (ImageView) findView(R.id.img_add);
        hideNameLayout = (LinearLayout) findView(R.id.rl_hide_name);
        hideSwitch = (SwitchButton) findView(R.id.switch_hide);
        bottomLayout = (RelativeLayout) findView(R.id.rl_bottom);

        questionText = getIntent().getStringExtra("QUESTION_TEXT");
        TextView qstTxt = (TextView) findView(R.id.tv_err_content);
        answerInput = (EditText) findView(R.id.edit_answer);
        // A missing TYPE, or any value other than "1", gives comment mode: the photo and anonymity
        // bar and the question text are hidden, and the hint and title change.
        if (isEmpty(answerType) || !answerType.equals("1")) {
            bottomLayout.setVisibility(View.GONE);
            answerInput.setHint("写评论");
            title.setText("评论");
            qstTxt.setVisibility(View.GONE);
        } else {
            qstTxt.setText(questionText);
        }

        // 描述：图片列表
        answerList = (RecyclerView) findView(R.id.rv_answer);
        selectedMedia = new ArrayList<>();
        // A single-row horizontal grid, so the chosen thumbnails scroll sideways.
        ImageGridLayoutManager gridLayoutManager = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        answerList.setLayoutManager(gridLayoutManager);
        imageAdapter = new GridImageAdapter2(this, addPicListener);
        // The adapter limit of 3 matches the picker's maximum and the three image slots that
        // submitAnswer fills.
        imageAdapter.setSelectMax(3);
        imageAdapter.setAddImage(R.drawable.btn_list_addphotos);
        // While no picture is chosen, the add tile inside the list stays hidden and the separate
        // addImage icon is the entry point instead; selectResultCallback swaps the two.
        imageAdapter.setAddImageHide(true);
        imageAdapter.setDeleteImage(R.drawable.delete_img1);
        answerList.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(itemClickListener);

        downArrow.setOnClickListener(this);
        cameraIcon.setOnClickListener(this);
        hideIcon.setOnClickListener(this);
        addImage.setOnClickListener(this);

        findView(R.id.tv_cancel_answer).setOnClickListener(this);
        findView(R.id.tv_submit_answer).setOnClickListener(this);
        hideSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel_answer:
                finish();
                break;

            case R.id.tv_submit_answer:
                answerText = answerInput.getText().toString();
                if (isEmpty(answerText)) {
                    showToast("输入答案不能为空");
                } else if (!LoginState.loggedIn) {
                    toLogin();
                } else {
                    // Type "1" always goes through uploadImages, even with no pictures, so the
                    // loading indicator is shown; type "2" posts a comment; any other value sends
                    // nothing.
                    if (!isEmpty(answerType) && answerType.equals("1")) {
                        uploadImages();
                    } else if (!isEmpty(answerType) && answerType.equals("2")) {
                        submitComment();
                    }
                }
                break;

            case R.id.img_down:
                // This arrow only opens the photo panel; closing it is left to img_camera.
                if (photoLayout.getVisibility() == View.GONE) {
                    photoLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.img_camera:
                if (photoLayout.getVisibility() == View.GONE) { // 添加照片
                    photoLayout.setVisibility(View.VISIBLE);
                    // The photo panel and the anonymity panel are exclusive: opening either one
                    // hides the other.
                    hideNameLayout.setVisibility(View.GONE);
                } else { // 关闭照片界面
                    photoLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.img_hide:
                if (hideNameLayout.getVisibility() == View.GONE) {
                    hideNameLayout.setVisibility(View.VISIBLE);
                    photoLayout.setVisibility(View.GONE);
                } else {
                    hideNameLayout.setVisibility(View.GONE);
                }
                break;

            // These three ids are wired up in showPhotoDialog, so they can only be clicked while
            // photoDialog exists.
            case R.id.rl_photo:
                photoDialog.dismiss();
                openPhoto2();
                break;

            case R.id.img_add:
                showPhotoDialog();
                break;

            case R.id.rl_cancel:
                photoDialog.dismiss();
                break;

            case R.id.rl_camera:
                photoDialog.dismiss();
                openCamera();
                break;
        }
    }

    /**
     * 打开照相
     */
    private void openCamera() {
        // The captured picture comes back through selectResultCallback, whose result list replaces
        // selectedMedia as a whole.
        FunctionOptions functionOptions = new FunctionOptions
                .Builder()
                .setType(1)
                .setSelectMode(1)
                .create();
        PictureConfig.getInstance().init(functionOptions).startOpenCamera(this, selectResultCallback);
    }

    /**
     * 从相册选择图片
     */
    private void openPhoto2() {
        // Passing the current selection lets the gallery open with those pictures already checked;
        // the returned list then replaces selectedMedia.
        FunctionOptions functionOptions = new FunctionOptions
                .Builder()
                .setSelectMode(1)
                .setSelectMedia(selectedMedia) // 已选图片
                .setMaxSelectNum(3) //最大3张
                .create();
        PictureConfig.getInstance().init(functionOptions).openPhoto(this, selectResultCallback);
    }

    /**
     * 展示相册选择
     */
    private void showPhotoDialog() {
        // The dialog is shown before its window content is replaced, and the click listeners are
        // attached only after setContentView, because findViewById looks them up in the new
        // layout.
        photoDialog = new AlertDialog.Builder(this, R.style.Translucent_NoTitle).create();
        photoDialog.show();
        photoDialog.setCancelable(true);

        Window window = photoDialog.getWindow();
        window.setContentView(R.layout.item_camera);
        window.setGravity(Gravity.BOTTOM); // 设置对话框显示位置
        photoDialog.findViewById(R.id.rl_camera).setOnClickListener(this);
        photoDialog.findViewById(R.id.rl_photo).setOnClickListener(this);
        photoDialog.findViewById(R.id.rl_cancel).setOnClickListener(this);
        // Removing the decor padding and setting a MATCH_PARENT width makes the sheet span the
        // full screen width at the bottom.
        window.getDecorView().setPadding(0, 0, 0, 0); // 消除边距
        // 设置窗口大小
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度填满屏幕
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
        window.setAttributes(lp);
    }

    /**
     * Links the comment to a CommunityMilieu only when an id was passed, and sets the file type to
     * "1". No loading indicator is shown; success closes the screen, while an error goes to
     * handleError and leaves the text in place.
     */
    private void submitComment() {
        CommunityComment comment = new CommunityComment();
        comment.setCommentText(answerText);
        if (!isEmpty(answerId)) {
            comment.setCommunityMilieu(new CommunityMilieu(answerId));
        }
        comment.setFileType("1");

        String json = JsonUtils.toJson(comment);
        ApiClient.post(this, "a/u/communityLogin/submitCommunityComment", json, new HttpCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                AnswerActivity.this.finish();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                AnswerActivity.this.handleError(response);
            }
        });
    }

    /**
     * The loading indicator shown here is dismissed in onFailure or in either outcome of
     * submitAnswer. For example, two chosen pictures become two CloudFile entries, and on success
     * submitAnswer receives the uploaded list of two.
     */
    private void uploadImages() {
        showLoading("请等待...");
        if (selectedMedia.size() == 0) {
            submitAnswer(null);
        } else {
            ArrayList<CloudFile> files = new ArrayList<>();
            for (LocalMedia image : selectedMedia) {
                // The compressed path of each picture is what gets uploaded, not the original
                // file.
                files.add(new CloudFile(1, image.getCompressPath(), ""));
            }
            // 上传文件
            CloudUploader.getInstance()
                    .init(2, 3, 3, AppConfig.uploadConfig).setFiles(files).upload(new UploadCallback() {
                @Override
                public void onProgress(int current, int total) {

                }

                @Override
                public void onSuccess(List<CloudFile> list) {
                    submitAnswer(list);
                }

                @Override
                public void onFailure(String fail) {
                    // dismissLoading goes through runOnUiThread, so it runs on the main thread
                    // whichever thread reports the failure; the screen stays open, so the user can
                    // submit again.
                    showToast(fail);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                        }
                    });
                }
            });
        }
    }

    /**
     * Fills image slots by position from each uploaded file's new URL. For example, a list of size
     * 2 sets img1 from files[0] and img2 from files[1] and leaves img3 unset. A null or empty list
     * leaves every slot empty.
     */
    private void submitAnswer(List<CloudFile> files) {
        CommunityAnswer answer = new CommunityAnswer();
        answer.setIsAnonymit(anonymousFlag);
        // The question reference is attached only when an id was passed; otherwise the answer is
        // sent without one.
        CommunityQuestion question = new CommunityQuestion();
        if (files != null && files.size() > 0) {
            switch (files.size()) {
                case 1:
                    answer.setAnswerImg1(new SysFileMeta(files.get(0).getNewUrl()));
                    break;
                case 2:
                    answer.setAnswerImg1(new SysFileMeta(files.get(0).getNewUrl()));
                    answer.setAnswerImg2(new SysFileMeta(files.get(1).getNewUrl()));
                    break;
                case 3:
                    answer.setAnswerImg1(new SysFileMeta(files.get(0).getNewUrl()));
                    answer.setAnswerImg2(new SysFileMeta(files.get(1).getNewUrl()));
                    answer.setAnswerImg3(new SysFileMeta(files.get(2).getNewUrl()));
                    break;
            }
        }
        answer.setAnswerText(answerText);
        if (!isEmpty(answerId)) {
            question.setId(answerId);
            answer.setCommunityQuestion(question);
        }

        String json = JsonUtils.toJson(answer);
        ApiClient.post(this, "a/u/communityLogin/submitCommunityAnswer", json, new HttpCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                // The loading indicator is dismissed in both outcomes, before the screen closes or
                // the error is shown.
                AnswerActivity.this.dismissLoading();
                AnswerActivity.this.finish();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                AnswerActivity.this.dismissLoading();
                AnswerActivity.this.handleError(response);
            }
        });
    }

    /**
     * 图片回调
     */
    private PictureConfig.OnSelectResultCallback selectResultCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> resultList) {
            // Whatever the picker returns replaces the earlier selection instead of being added to
            // it.
            selectedMedia = resultList;
            if (selectedMedia != null && selectedMedia.size() > 0) {
                // With at least one picture, the list's own add tile takes over from the
                // standalone addImage icon; with none, the reverse.
                imageAdapter.setAddImageHide(false);
                addImage.setVisibility(View.GONE);
                answerList.setVisibility(View.VISIBLE);
                imageAdapter.setList(selectedMedia);
                imageAdapter.notifyDataSetChanged();
            } else {
                selectedMedia = new ArrayList<>();
                imageAdapter.setAddImageHide(true);
                addImage.setVisibility(View.VISIBLE);
                imageAdapter.setList(selectedMedia);
                imageAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSelectSuccess(LocalMedia media) {
        }
    };

    /**
     * 图片
     */
    private GridImageAdapter2.onAddPicClickListener addPicListener = new GridImageAdapter2
            .onAddPicClickListener() {

        @Override
        public void onAddPicClick(int type, int position) {
            switch (type) {
                // Type 0 is the add tile: it reopens the gallery with the current selection,
                // capped at three.
                case 0:
                    FunctionOptions functionOption = new FunctionOptions
                            .Builder()
                            .setSelectMedia(selectedMedia)
                            .setMaxSelectNum(3)
                            .create();
                    PictureConfig.getInstance().init(functionOption)
                            .openPhoto(AnswerActivity.this, selectResultCallback);
                    break;

                case 1: // 删除
                    // Only the removed cell is refreshed, so the remaining thumbnails shift
                    // without rebuilding the whole list.
                    selectedMedia.remove(position);
                    imageAdapter.notifyItemRemoved(position);

                    // After the last picture is removed, the standalone add icon comes back and
                    // the in-list add tile is hidden again, as in the empty state.
                    if (selectedMedia.size() == 0) {
                        addImage.setVisibility(View.VISIBLE);
                        imageAdapter.setAddImageHide(true);
                        imageAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    private GridImageAdapter2.OnItemClickListener itemClickListener = new GridImageAdapter2.OnItemClickListener() {

        @Override
        public void onItemClick(int position, View v) {
            // The preview opens at the tapped position and can page through the whole current
            // selection.
            PictureConfig.getInstance().externalPicturePreview(AnswerActivity.this, position, selectedMedia);
        }
    };

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Only answers read this flag; submitComment does not send it.
        if (isChecked) {
            anonymousFlag = "1";
        } else {
            anonymousFlag = "2";
        }
    }
}
