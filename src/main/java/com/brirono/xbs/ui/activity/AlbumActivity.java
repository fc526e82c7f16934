/*
 * Lets the user pick up to nine photos, add text and labels, then uploads the photos and posts
 * them as one community entry. initViews sets up the photo grid and opens the picker at once, and
 * picker results arrive in selectResultCallback, which replaces selectedMedia and refreshes the
 * adapter. Labels come back from LabelActivity through onActivityResult under request code 140 and
 * are kept in labels. Sending runs uploadPhotos, then the uploader's onFilesLoaded, then
 * submitMilieu, which reads both selectedMedia's uploaded URLs and labels before posting and
 * opening CommitOverActivity.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.adapter.GridImageAdapter;
import com.luck.picture.lib.adapter.ImageGridLayoutManager;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.lableview.FlowView;
import com.brirono.xbs.R;
import com.brirono.xbs.ui.activity.zone.CommitOverActivity;
import com.brirono.xbs.ui.activity.zone.LabelActivity;
import com.brirono.xbs.service.CloudUploader;
import com.brirono.xbs.callback.CloudFileListener;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.CloudFile;
import com.brirono.xbs.bean.zone.CommunityMilieu;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.tool.util.JsonUtils;
import com.yalantis.ucrop.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class AlbumActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * 照片展示
	 */
	private RecyclerView photoList;

	/**
	 * 图片适配器
	 */
	private GridImageAdapter imageAdapter;
	/**
	 * Holds the picked photos in picker order, and this order decides which image slot each upload
	 * fills. It starts empty in initViews, and each picker result swaps in the list the picker
	 * returns rather than adding to the old one.
	 */
	private List<LocalMedia> selectedMedia;

    /**
     * 动态内容
     */
    private EditText contentEditText;

    /**
     * 标签
     */
    private TextView addLabelView;
    private FlowView labelFlowView;
    private TextView editLabelButton;
    /**
     * Stays null until the first result from LabelActivity. It is sent back to that screen each
     * time it opens, so the user edits the previous choice.
     */
    private ArrayList<String> labels;

	/**
	 * 添加图片的回调
	 */
	private GridImageAdapter.onAddPicClickListener addPicClickListener = new GridImageAdapter.onAddPicClickListener() {
		@Override
		public void onAddPicClick(int type, int position) {
			// Type 0 opens the picker and type 1 deletes the tile at position. No other type is
			// handled.
			switch (type) {
				case 0:// 选择图片
					// Seeds the picker with the current selection so the user can change it,
					// unlike openPhotoPicker, which passes no selection.
					final FunctionOptions options = new FunctionOptions.Builder()
							.setSelectMedia(selectedMedia)
							.create();
					PictureConfig.getInstance().init(options)
							.openPhoto(AlbumActivity.this, selectResultCallback);
					break;
				case 1:// 删除图片
					// The item is removed from the list before the adapter is told, so the
					// adapter's next read sees the shorter list.
					selectedMedia.remove(position);
					imageAdapter.notifyItemRemoved(position);
					// When the last photo goes, the add-image hide flag is set back to true, as it
					// was in initViews, and the whole grid is redrawn.
					if(selectedMedia.size()==0){
						imageAdapter.setAddImageHide(true);
						imageAdapter.notifyDataSetChanged();
					}
					break;
			}
		}
	};

	/**
	 * 选择图片回调
	 */
	private PictureConfig.OnSelectResultCallback selectResultCallback = new PictureConfig.OnSelectResultCallback(){
		@Override
		public void onSelectSuccess(List<LocalMedia> localMedia) {
			selectedMedia = localMedia;
			// A null or empty result still replaces selectedMedia but leaves the adapter showing
			// its previous items.
			if (selectedMedia != null && selectedMedia.size() > 0) {
				imageAdapter.setAddImageHide(false);
				imageAdapter.setList(selectedMedia);
				imageAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onSelectSuccess(LocalMedia localMedia) {
			
		}
	};

	 /**
 	 * 图片点击回调
 	 */
	private GridImageAdapter.OnItemClickListener itemClickListener = new GridImageAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(int position, View v) {
			// 预览图片
			PictureConfig.getInstance().externalPicturePreview(AlbumActivity.this,
					position, selectedMedia);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);

		initViews();
	}

	private void initViews() {
		photoList = (RecyclerView) findView(R.id.rv_photo);
		selectedMedia = new ArrayList<>();

        contentEditText = (EditText) findView(R.id.edit_picture);
		// A span count of 1 with horizontal orientation puts the photos in a single row that
		// scrolls sideways.
		ImageGridLayoutManager manager = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
		photoList.setLayoutManager(manager);
		imageAdapter = new GridImageAdapter(this, addPicClickListener);
		// A limit of nine matches the nine image slots that submitMilieu can fill.
		imageAdapter.setSelectMax(9);
		imageAdapter.setAddImage(R.drawable.add_img2);
		// The flag starts true because nothing is picked yet, and onSelectSuccess sets it to false
		// once photos exist.
		imageAdapter.setAddImageHide(true);
		imageAdapter.setDeleteImage(R.drawable.delete_img1);
		photoList.setAdapter(imageAdapter);
		imageAdapter.setOnItemClickListener(itemClickListener);

        findView(R.id.tv_cancel_send).setOnClickListener(this);

        addLabelView = (TextView) findView(R.id.tv_add_label);
        labelFlowView = (FlowView) findView(R.id.fv_label);
        editLabelButton = (TextView) findView(R.id.edit_btn);

        addLabelView.setOnClickListener(this);
        editLabelButton.setOnClickListener(this);

        findView(R.id.icon_photo).setOnClickListener(this);
        findView(R.id.picture_send).setOnClickListener(this);

		// Runs last, after every listener is wired, so the picker opens as soon as the screen is
		// created.
		openPhotoPicker();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_cancel_send:
				finish();
				break;
			case R.id.picture_send:
				// Stops here with a toast when no photo is picked, so uploadPhotos always starts
				// with at least one file.
				if(selectedMedia.size() == 0){
					showToast("至少上传一张照片");
					return;
				}
				uploadPhotos();
				break;
			case R.id.tv_add_label:
			// Both the first "add label" view and the edit button open the same label screen. Its
			// result comes back under 140.
			case R.id.edit_btn:
				Intent intent = new Intent(this,LabelActivity.class);
				intent.putStringArrayListExtra("LABEL",labels);
				startActivityForResult(intent,140);
				break;
			case R.id.icon_photo:
				openPhotoPicker();
				break;
		}
	}

	private void uploadPhotos() {
		showLoading("请等待...");
		// Builds one upload entry per photo from its compressed path, keeping selectedMedia's
		// order.
		ArrayList<CloudFile> files = new ArrayList<>();
		for (LocalMedia photo : selectedMedia) {
			files.add(new CloudFile(1,photo.getCompressPath(),""));
		}
		CloudUploader
				.getInstance()
				.setParams(2,3,3,AppConfig.CLOUD_BUCKET)
				.setFiles(files)
				.upload(new CloudFileListener() {
					@Override
					public void onProgress(int current, int total) {

					}

					@Override
					public void onFilesLoaded(List<CloudFile> data) {
						// Passes the uploaded list straight on. Its order and size decide which
						// image slots get filled.
						submitMilieu(data);
					}

					@Override
					public void onError(final String message) {
						// The toast and dismissLoading touch views, so they are posted to the UI
						// thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast(message);
								dismissLoading();
							}
						});
					}
				});
	}

    private void submitMilieu(List<CloudFile> cloudFiles) {
	    CommunityMilieu milieu = new CommunityMilieu();

	    milieu.setuploadType("2");
	    String milieuText = contentEditText.getText().toString();
	    // An empty text is replaced by the user's nickname followed by a fixed posting phrase, so
	    // the entry always has text.
	    milieu.setMilieuText(isEmpty(milieuText)?AppConfig.nickName+"发表了动态":milieuText);

        // Case n fills slots 1 to n from the first n uploads. For example, 3 files set Img1 to
        // Img3 and leave Img4 to Img9 unset. A size of 0 or more than 9 matches no case and sets
        // no image.
        switch (cloudFiles.size()){
            case 1:
                milieu.setMilieuImg1(new SysFileMeta(cloudFiles.get(0).getNewUrl()));
                break;
            case 2:
                milieu.setMilieuImg1(new SysFileMeta(cloudFiles.get(0).getNewUrl()));
                milieu.setMilieuImg2(new SysFileMeta(cloudFiles.get(1).getNewUrl()));
                break;
            case 3:
                milieu.setMilieuImg1(new SysFileMeta(cloudFiles.get(0).getNewUrl()));
                milieu.setMilieuImg2(new SysFileMeta(cloudFiles.get(1).getNewUrl()));
                milieu.setMilieuImg3(new SysFileMeta(cloudFiles.get(2).getNewUrl()));
                break;
            case 4:
                milieu.setMilieuImg1(new SysFileMeta(cloudFiles.get(0).getNewUrl()));
                milieu.setMilieuImg2(new SysFileMeta(cloudFiles.get(1).getNewUrl()));
                milieu.setMilieuImg3(new SysFileMeta(cloudFiles.get(2).getNewUrl()));
                milieu.setMilieuImg4(new SysFileMeta(cloudFiles.get(3).getNewUrl()));
                break;
            case 5:
                milieu.setMilieuImg1(new SysFileMeta(cloudFiles.get(0).getNewUrl()));
                milieu.setMilieuImg2(new SysFileMeta(cloudFiles.get(1).getNewUrl()));
                milieu.setMilieuImg3(new SysFileMeta(cloudFiles.get(2).getNewUrl()));
                milieu.setMilieuImg4(new SysFileMeta(cloudFiles.get(3).getNewUrl()));
                milieu.setMilieuImg5(new SysFileMeta(cloudFiles.get(4).getNewUrl()));
                break;
            case 6:
                milieu.setMilieuImg1(new SysFileMeta(cloudFiles.get(0).getNewUrl()));
                milieu.setMilieuImg2(new SysFileMeta(cloudFiles.get(1).getNewUrl()));
                milieu.setMilieuImg3(new SysFileMeta(cloudFiles.get(2).getNewUrl()));
                milieu.setMilieuImg4(new SysFileMeta(cloudFiles.get(3).getNewUrl()));
                milieu.setMilieuImg5(new SysFileMeta(cloudFiles.get(4).getNewUrl()));
                milieu.setMilieuImg6(new SysFileMeta(cloudFiles.get(5).getNewUrl()));
                break;
            case 7:
                milieu.setMilieuImg1(new SysFileMeta(cloudFiles.get(0).getNewUrl()));
                milieu.setMilieuImg2(new SysFileMeta(cloudFiles.get(1).getNewUrl()));
                milieu.setMilieuImg3(new SysFileMeta(cloudFiles.get(2).getNewUrl()));
                milieu.setMilieuImg4(new SysFileMeta(cloudFiles.get(3).getNewUrl()));
                milieu.setMilieuImg5(new SysFileMeta(cloudFiles.get(4).getNewUrl()));
                milieu.setMilieuImg6(new SysFileMeta(cloudFiles.get(5).getNewUrl()));
                milieu.setMilieuImg7(new SysFileMeta(cloudFiles.get(6).getNewUrl()));
                break;
            case 8:
                milieu.setMilieuImg1(new SysFileMeta(cloudFiles.get(0).getNewUrl()));
                milieu.setMilieuImg2(new SysFileMeta(cloudFiles.get(1).getNewUrl()));
                milieu.setMilieuImg3(new SysFileMeta(cloudFiles.get(2).getNewUrl()));
                milieu.setMilieuImg4(new SysFileMeta(cloudFiles.get(3).getNewUrl()));
                milieu.setMilieuImg5(new SysFileMeta(cloudFiles.get(4).getNewUrl()));
                milieu.setMilieuImg6(new SysFileMeta(cloudFiles.get(5).getNewUrl()));
                milieu.setMilieuImg7(new SysFileMeta(cloudFiles.get(6).getNewUrl()));
                milieu.setMilieuImg8(new SysFileMeta(cloudFiles.get(7).getNewUrl()));
                break;
            case 9:
                milieu.setMilieuImg1(new SysFileMeta(cloudFiles.get(0).getNewUrl()));
                milieu.setMilieuImg2(new SysFileMeta(cloudFiles.get(1).getNewUrl()));
                milieu.setMilieuImg3(new SysFileMeta(cloudFiles.get(2).getNewUrl()));
                milieu.setMilieuImg4(new SysFileMeta(cloudFiles.get(3).getNewUrl()));
                milieu.setMilieuImg5(new SysFileMeta(cloudFiles.get(4).getNewUrl()));
                milieu.setMilieuImg6(new SysFileMeta(cloudFiles.get(5).getNewUrl()));
                milieu.setMilieuImg7(new SysFileMeta(cloudFiles.get(6).getNewUrl()));
                milieu.setMilieuImg8(new SysFileMeta(cloudFiles.get(7).getNewUrl()));
                milieu.setMilieuImg9(new SysFileMeta(cloudFiles.get(8).getNewUrl()));
                break;
        }

        // Up to three labels are mapped in order to Label1 to Label3. A list of any other size
        // sets no label field.
        if(labels != null && labels.size() != 0){
            switch (labels.size()){
                case 1:
                    milieu.setLabel1(labels.get(0));
                    break;
                case 2:
                    milieu.setLabel1(labels.get(0));
                    milieu.setLabel2(labels.get(1));
                    break;
                case 3:
                    milieu.setLabel1(labels.get(0));
                    milieu.setLabel2(labels.get(1));
                    milieu.setLabel3(labels.get(2));
                    break;
            }
        }

		String json = JsonUtils.toJson(milieu);
		// Posts the entry as JSON. The loading dialog opened in uploadPhotos is closed in both
		// outcomes.
		httpClient.post(this, "a/u/communityLogin/submitCommunityMilieu", json, new HttpCallback() {
		@Override
		public void onSuccess(String t, Call call, Response response) {
			dismissLoading();
			// On success it opens the completion screen with DATA_TYPE 1, then finishes so back
			// does not return to the filled-in form.
			Intent intent = new Intent(AlbumActivity.this, CommitOverActivity.class);
			intent.putExtra("DATA_TYPE",1);
			startActivity(intent);
			finish();
		}

		@Override
		public void onFailure(Call call, Response response, Exception e) {
			dismissLoading();
			// On failure the screen stays open with the form intact, so the user can send again,
			// which uploads the photos again.
			showResponseError(response);
		}
	});

	}

    private void openPhotoPicker() {
    	// Opens the picker with select mode 1 and no preset selection. The result goes through the
    	// same callback as the grid's add tile.
    	final FunctionOptions options = new FunctionOptions.Builder()
			.setSelectMode(1)
			.create();
		PictureConfig.getInstance().init(options).openPhoto(AlbumActivity.this, selectResultCallback);
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	// A null Intent, for example when the user backs out without a result, leaves the labels
    	// and their views as they were.
    	if(data != null){
    		switch (requestCode) {
				case 140:
					// labels takes the returned list even when it is empty. The views switch to
					// the label display only for a non-empty list, so an empty return keeps the
					// old display but submits no labels.
					labels = data.getStringArrayListExtra("LABEL");
                    if(labels != null && labels.size() != 0){
                        addLabelView.setVisibility(View.GONE);
                        labelFlowView.setVisibility(View.VISIBLE);
                        editLabelButton.setVisibility(View.VISIBLE);
					    showLabels(labels);
                    }
					break;
				default:

					break;
			}
    	}
    }

    private void showLabels(final ArrayList<String> labels) {
        // Clears the old chips first, so a second result from the label screen replaces them
        // instead of adding to them.
        labelFlowView.removeAllViews();
        final TextView[] labelViews = new TextView[labels.size()];
        final ImageView[] deleteViews = new ImageView[labels.size()];
        for(int i = 0; i < labels.size(); i++){
            // Inflates with attachToRoot false and then adds the item by hand, so each chip is
            // added to labelFlowView exactly once, in label order.
            View labelViewItem = LayoutInflater
                    .from(this)
                    .inflate(R.layout.item_labelview,labelFlowView,false);
            TextView labelView = (TextView) labelViewItem.findViewById(R.id.tv_label);
            ImageView deleteView = (ImageView) labelViewItem.findViewById(R.id.iv_delete);
            labelView.setText(labels.get(i));
            labelViews[i] = labelView;
            deleteViews[i] = deleteView;
            labelFlowView.addView(labelViewItem);
		}
	}

}
