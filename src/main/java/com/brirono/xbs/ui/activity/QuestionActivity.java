/*
 * Collects a community question (text, optional gold amount, anonymity flag, up to three labels
 * and up to three pictures) and posts it to the server as JSON. Input panels and pickers fill the
 * fields labels, selectedMedia and anonymous. The submit click copies the text and gold into
 * fields and then takes one of two paths. With no pictures, submitQuestion posts right away.
 * Otherwise uploadImages sends the compressed files to CloudUploader, and its callback hands the
 * resulting URLs to submitWithImages, which posts the same request with the images attached.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.picture.lib.adapter.GridImageAdapter2;
import com.luck.picture.lib.adapter.ImageGridLayoutManager;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.brirono.common.https.HttpsContext;
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.button.SwitchButton;
import com.brirono.widget.lableview.FlowView;
import com.brirono.xbs.R;
import com.brirono.xbs.service.CloudUploader;
import com.brirono.xbs.callback.CloudFileListener;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.CloudFile;
import com.brirono.xbs.bean.zone.CommunityQuestion;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.ui.activity.zone.CommitOverActivity;
import com.brirono.xbs.ui.activity.zone.LabelActivity;
import com.brirono.xbs.tool.util.JsonUtils;
import com.yalantis.ucrop.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class QuestionActivity extends BaseActivity implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {

    /**
     * Question text field; each edit rewrites countText with its character count.
     */
    private EditText limitEdit;
    private TextView countText;//字数
    /**
     * Gold amount field; its watcher empties it whenever the text starts with "0" or ".".
     */
    private EditText moneyEdit;//金币
    private LinearLayout hideNameLayout;
    private SwitchButton anonymousSwitch;
    private ImageView addImage;
    private RecyclerView picturesView;
    private TextView addLabelText;
    private FlowView labelView;//标签
    private Button editLabelButton;//编辑标签按钮
    private RelativeLayout photoLayout;
    private LinearLayout moneyLayout;
    /**
     * Holds the bottom photo-source dialog from the latest showPhotoDialog call; the rl_photo,
     * rl_cancel and rl_camera cases in onClick dismiss it.
     */
    private AlertDialog dialog;
    /**
     * Replaced by the list LabelActivity returns; only its first three entries can reach the
     * request, as label1 to label3.
     */
    private ArrayList<String> labels;//标签集合
    private GridImageAdapter2 imageAdapter;
    /**
     * Picked pictures. The picker callbacks, the adapter, the preview and the upload all read this
     * one reference, and selectCallback may replace it with a new list.
     */
    private List<LocalMedia> selectedMedia;

    /**
     * Written when submit is clicked or the switch changes, then read later by the submit methods,
     * which may run after an upload finishes. anonymous stays null until the switch is first
     * toggled.
     */
    private String questionText, gold, anonymous;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);


        initViews();
    }

    private void initViews() {
        limitEdit = findView(R.id.limit_edit);
        countText = findView(R.id.tv_num1);
        moneyEdit = findView(R.id.edit_money);
        anonymousSwitch = findView(R.id.switch_btn);
        addImage = findView(R.id.img_add);
        picturesView = findView(R.id.rv_question);
        addLabelText = findView(R.id.tv_add_label);
        labelView = findView(R.id.fv_label);
        editLabelButton = findView(R.id.edit_btn);

        labels = new ArrayList<>();
        selectedMedia = new ArrayList<>();

        // One row laid out horizontally, so the picked pictures scroll sideways.
        ImageGridLayoutManager manager = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        picturesView.setLayoutManager(manager);
        imageAdapter = new GridImageAdapter2(this, addPicListener);
        // Matches the limit of 3 given to the gallery picker and the three image slots in
        // submitWithImages.
        imageAdapter.setSelectMax(3);
        imageAdapter.setAddImage(R.drawable.btn_list_addphotos);
        // The adapter's own add tile starts hidden; the separate addImage view is the entry point
        // until pictures exist.
        imageAdapter.setAddImageHide(true);
        imageAdapter.setDeleteImage(R.drawable.delete_img1);
        picturesView.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(itemClickListener);
        bindTextWatchers();

        photoLayout = findView(R.id.rl_photo);
        moneyLayout = findView(R.id.rl_money);
        hideNameLayout = findView(R.id.rl_hide_name);

        findView(R.id.commit_data).setOnClickListener(this);
        addLabelText.setOnClickListener(this);
        addImage.setOnClickListener(this);
        editLabelButton.setOnClickListener(this);
        findView(R.id.img_down).setOnClickListener(this);//下拉
        findView(R.id.img_camera).setOnClickListener(this);//图片
        findView(R.id.img_hide).setOnClickListener(this);
        findView(R.id.img_gold).setOnClickListener(this);//金币
        findView(R.id.tv_cancel_send).setOnClickListener(this);//返回
        anonymousSwitch.setOnCheckedChangeListener(this);
    }

    private void bindTextWatchers() {
        limitEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts chars, not words; for example "hello" shows "5" and an empty field shows
                // "0".
                String str = s.toString(); // 获取字符串
                if (!isEmpty(str)) {
                    int len = str.length();
                    countText.setText(len + "");
                } else {
                    countText.setText(0 + "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Repeats the count after the edit is applied, so countText matches the final
                // text.
                String str = s.toString(); // 获取字符串
                if (!isEmpty(str)) {
                    int len = str.length();
                    countText.setText(len + "");
                } else {
                    countText.setText(0 + "");
                }
            }
        });

        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String money = s.toString();
                // For example "05" or ".5" is wiped. The setText here fires this watcher again
                // with "", which matches neither prefix, so the recursion stops after one pass.
                if (money.startsWith("0") || money.startsWith(".")) {
                    moneyEdit.setText("");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel_send:
                finish();
                break;
            // Both entry points open LabelActivity with the current labels; request code 130 is
            // the one onActivityResult checks.
            case R.id.tv_add_label://手动添加标签
            case R.id.edit_btn:
                //编辑标签
                Intent labelIntent = new Intent(this, LabelActivity.class);
                labelIntent.putStringArrayListExtra("LABEL", labels);
                startActivityForResult(labelIntent, 130);
                break;
            case R.id.img_down:
                // Only opens the photo panel and never closes it, unlike the img_camera toggle
                // below.
                if (photoLayout.getVisibility() == View.GONE) {
                    photoLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.img_camera:
                // Showing one of the photo, money and anonymity panels hides the other two, so
                // these three toggles leave at most one panel visible.
                if (photoLayout.getVisibility() == View.GONE) {
                    photoLayout.setVisibility(View.VISIBLE);
                    moneyLayout.setVisibility(View.GONE);
                    hideNameLayout.setVisibility(View.GONE);
                } else {
                    photoLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.img_hide:
                if (hideNameLayout.getVisibility() == View.GONE) {
                    hideNameLayout.setVisibility(View.VISIBLE);
                    photoLayout.setVisibility(View.GONE);
                    moneyLayout.setVisibility(View.GONE);
                } else {
                    hideNameLayout.setVisibility(View.GONE);
                }
                break;


            // Only the view with this id inside the dialog gets this listener (photoLayout uses
            // the same id but none is set on it), so dialog is already assigned when this runs.
            case R.id.rl_photo:
                //相册
                dialog.dismiss();
                openGallery();
                break;
            case R.id.img_add:
                showPhotoDialog();
                break;
            case R.id.commit_data:
                // Checks run in order: empty text, then fewer than 5 chars, then login, before
                // anything is sent. For example "abcd" stops at the length check.
                questionText = limitEdit.getText().toString();
                gold = moneyEdit.getText().toString();

                if (isEmpty(questionText)) {
                    showMessage("问题不能为空");
                    return;
                }
                if (questionText.length() < 5) {
                    showMessage("提问内容请在5个字以上");
                    return;
                }
                if (!HttpsContext.isLogin) {
                    goLogin();
                    return;
                }

                // The branch decides uploadType: "1" without pictures, or "2" after the upload.
                if (selectedMedia == null || selectedMedia.size() == 0) {
                    submitQuestion();
                } else {
                    uploadImages();
                }
                break;
            // Same exclusive toggle as img_camera, applied to the money panel.
            case R.id.img_gold:
                if (moneyLayout.getVisibility() == View.GONE) {
                    moneyLayout.setVisibility(View.VISIBLE);
                    photoLayout.setVisibility(View.GONE);
                    hideNameLayout.setVisibility(View.GONE);
                } else {
                    moneyLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.rl_cancel:
                dialog.dismiss();
                break;
            case R.id.rl_camera:
                //拍摄
                dialog.dismiss();
                openCamera();
                break;
        }
    }

    /*
    提交无图数据
     */
    private void submitQuestion() {
        // Upload type "1" marks a question without pictures; submitWithImages sends "2" for the
        // same endpoint.
        CommunityQuestion question = new CommunityQuestion();
        question.setUploadType("1");
        // Only list sizes 1, 2 and 3 match a case, so for example two labels fill label1 and
        // label2 and leave label3 unset.
        if (labels != null && labels.size() != 0) {
            switch (labels.size()) {
                case 1:
                    question.setLabel1(labels.get(0));
                    break;
                case 2:
                    question.setLabel1(labels.get(0));
                    question.setLabel2(labels.get(1));
                    break;
                case 3:
                    question.setLabel1(labels.get(0));
                    question.setLabel2(labels.get(1));
                    question.setLabel3(labels.get(2));
                    break;
            }
        }

        // Only the id is filled in, taken from AppConfig.userId, to identify the poster.
        User user = new User();
        user.setId(AppConfig.userId);

        question.setUser(user);
        question.setIsAnonymit(anonymous);
        question.setQuestionText(questionText);
        // An empty gold field is sent as "0"; watcher filtering means any non-empty value does not
        // start with "0" or ".".
        if (!isEmpty(gold)) {
            question.setQuestionGold(gold);
        } else {
            question.setQuestionGold("0");
        }

        String body = JsonUtils.toJson(question);
        ApiClient.postJson(this, "a/u/communityLogin/submitCommunityQuestion", body, new HttpCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                //隐藏等待框
                dismissLoading();
                Intent intent = new Intent(QuestionActivity.this, CommitOverActivity.class);
                intent.putExtra("DATA_TYPE", 3);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                dismissLoading();
                handleErrorResponse(response);
            }
        });
    }

    /**
     * Sends each picture's compressed path (not the original) to CloudUploader. The listener's
     * onFilesLoaded chains into submitWithImages, and the loading shown here is cleared by that
     * request's callbacks or by onError.
     */
    private void uploadImages() {
        //显示等待框
        showLoading("请等待...");
        ArrayList<CloudFile> files = new ArrayList<>();
        for (LocalMedia media : selectedMedia) {
            files.add(new CloudFile(1, media.getCompressPath(), ""));
        }
        CloudUploader.getInstance().setParams(2, 3, 3, AppConfig.userId)
                .setFiles(files)
                .upload(new CloudFileListener() {
                    @Override
                    public void onProgress(int current, int total) {

                    }

                    @Override
                    public void onFilesLoaded(List<CloudFile> cloudFiles) {
                        submitWithImages(cloudFiles);
                    }

                    @Override
                    public void onError(String error) {
                        showMessage(error);
                        // Dismissal is posted to the main thread, so it runs there whichever
                        // thread calls onError.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                            }
                        });
                    }
                });
    }

    /*
    提交有图数据
     */
    private void submitWithImages(List<CloudFile> files) {
        // Same request body as submitQuestion, plus up to three images built from the uploaded
        // files' new URLs.
        CommunityQuestion question = new CommunityQuestion();
        question.setUploadType("2");
        if (labels != null && labels.size() != 0) {
            switch (labels.size()) {
                case 1:
                    question.setLabel1(labels.get(0));
                    break;
                case 2:
                    question.setLabel1(labels.get(0));
                    question.setLabel2(labels.get(1));
                    break;
                case 3:
                    question.setLabel1(labels.get(0));
                    question.setLabel2(labels.get(1));
                    question.setLabel3(labels.get(2));
                    break;
            }
        }
        // As with labels, only 1 to 3 files map to image slots; for example two uploads fill img1
        // and img2.
        if (files != null && files.size() != 0) {
            switch (files.size()) {
                case 1:
                    question.setQuestionImg1(new SysFileMeta(files.get(0).getNewUrl()));
                    break;
                case 2:
                    question.setQuestionImg1(new SysFileMeta(files.get(0).getNewUrl()));
                    question.setQuestionImg2(new SysFileMeta(files.get(1).getNewUrl()));
                    break;
                case 3:
                    question.setQuestionImg1(new SysFileMeta(files.get(0).getNewUrl()));
                    question.setQuestionImg2(new SysFileMeta(files.get(1).getNewUrl()));
                    question.setQuestionImg3(new SysFileMeta(files.get(2).getNewUrl()));
                    break;
            }
        }

        User user = new User();
        user.setId(AppConfig.userId);

        question.setUser(user);
        question.setIsAnonymit(anonymous);
        question.setQuestionText(questionText);
        if (!isEmpty(gold)) {
            question.setQuestionGold(gold);
        } else {
            question.setQuestionGold("0");
        }

        String body = JsonUtils.toJson(question);
        ApiClient.postJson(this, "a/u/communityLogin/submitCommunityQuestion", body, new HttpCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                //隐藏等待框
                dismissLoading();
                Intent intent = new Intent(QuestionActivity.this, CommitOverActivity.class);
                intent.putExtra("DATA_TYPE", 3);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                dismissLoading();
                handleErrorResponse(response);
            }
        });
    }

    //进入相册
    private void openGallery() {
        // Passing the current selectedMedia lets the picker start with the earlier picks; the
        // result replaces the list through selectCallback.
        FunctionOptions options = new FunctionOptions.Builder()
                .setSelectMode(1)
                .setSelectMedia(selectedMedia)
                .setMaxSelectNum(3)
                .create();
        PictureConfig.getInstance().init(options).openPhoto(this, selectCallback);
    }

    //进入相机
    private void openCamera() {
        // No current selection is passed here; the camera result also arrives through
        // selectCallback and replaces selectedMedia.
        FunctionOptions options = new FunctionOptions.Builder()
                .setType(1)
                .setSelectMode(1)
                .create();

        PictureConfig.getInstance().init(options).startOpenCamera(this, selectCallback);
    }

    private GridImageAdapter2.onAddPicClickListener addPicListener = new GridImageAdapter2.onAddPicClickListener() {
        @Override
        public void onAddPicClick(int type, int position) {
            // The adapter reports type 0 for its add tile and type 1 for a delete tap at position.
            switch (type) {
                case 0:
                    FunctionOptions options = new FunctionOptions.Builder()
                            .setSelectMedia(selectedMedia)
                            .setMaxSelectNum(3)
                            .create();
                    PictureConfig.getInstance().init(options).openPhoto(QuestionActivity.this, selectCallback);
                    break;
                case 1:
                    // 删除图片
                    selectedMedia.remove(position);
                    imageAdapter.notifyItemRemoved(position);
                    if (selectedMedia.size() == 0) {
                        addImage.setVisibility(View.VISIBLE);
                        imageAdapter.setAddImageHide(true);
                        imageAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    private PictureConfig.OnSelectResultCallback selectCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> list) {
            // A null or empty result becomes a new empty list, so selectedMedia stays non-null for
            // the adapter, the preview and the submit check.
            selectedMedia = list;
            if (selectedMedia != null && selectedMedia.size() > 0) {
                // With pictures, the adapter's add tile replaces the external addImage button,
                // which is hidden.
                imageAdapter.setAddImageHide(false);
                addImage.setVisibility(View.GONE);
                picturesView.setVisibility(View.VISIBLE);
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

    private GridImageAdapter2.OnItemClickListener itemClickListener = new GridImageAdapter2.OnItemClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            // Opens the preview at the tapped position over the same list the adapter shows.
            PictureConfig.getInstance().externalPicturePreview(QuestionActivity.this, position, selectedMedia);
        }
    };

    private void showPhotoDialog() {
        // A new dialog is built on each call and replaces the field. show() comes before
        // getWindow().setContentView, and the three row lookups below need that content in place.
        dialog = new AlertDialog.Builder(this, R.style.Translucent_NoTitle).create();
        dialog.show();
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.item_camera);
        window.setGravity(Gravity.BOTTOM);
        dialog.findViewById(R.id.rl_camera).setOnClickListener(this);
        dialog.findViewById(R.id.rl_photo).setOnClickListener(this);
        dialog.findViewById(R.id.rl_cancel).setOnClickListener(this);
        // Clearing the decor padding together with MATCH_PARENT width makes the sheet span the
        // full screen width at the bottom.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽高可设置具体大小
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Checked maps to "1" and unchecked to "2"; the value is stored as text and sent in the
        // isAnonymit field.
        if (isChecked) {
            anonymous = "1";
        } else {
            anonymous = "2";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, such as when the label screen returns no data, skips all handling and
        // keeps the current labels.
        if (data != null) {
            switch (requestCode) {
                case 130://标签
                    // The returned list always replaces labels, even when null or empty; in that
                    // case the label views keep whatever they showed before.
                    labels = data.getStringArrayListExtra("LABEL");
                    if (labels != null && labels.size() != 0) {
                        addLabelText.setVisibility(View.GONE);
                        labelView.setVisibility(View.VISIBLE);
                        editLabelButton.setVisibility(View.VISIBLE);
                        //添加标签到列表
                        showLabels(labels);
                    }
                    break;
            }
        }
    }

    //显示标签
    private void showLabels(ArrayList<String> list) {
        // Clearing first makes repeated calls rebuild the chips instead of appending duplicates.
        labelView.removeAllViews();
        TextView[] view = new TextView[list.size()];
        ImageView[] delete = new ImageView[list.size()];
        for (int i = 0; i < list.size(); i++) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            // Inflated with attachToRoot false so the chip gets labelView's layout params; addView
            // below attaches it.
            View v = layoutInflater.inflate(R.layout.item_labelview, labelView, false);
            TextView tv = (TextView) v.findViewById(R.id.tv_label);
            ImageView ivDelete = v.findViewById(R.id.iv_delete);
            tv.setText(list.get(i));
            labelView.addView(v);
        }
    }
}
