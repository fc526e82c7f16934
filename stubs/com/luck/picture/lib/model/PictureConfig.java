// Stub: stands in for com.luck.picture.lib.model.PictureConfig (old picture picker, not served).
// Entry point: holds the options and callback, and starts PickActivity to pick from the system
// gallery, shoot with the system camera, preview images or play a video.
package com.luck.picture.lib.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.yalantis.ucrop.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureConfig {
    public interface OnSelectResultCallback {
        void onSelectSuccess(List<LocalMedia> resultList);

        void onSelectSuccess(LocalMedia media);
    }

    private static final PictureConfig INSTANCE = new PictureConfig();
    FunctionOptions options = new FunctionOptions();
    OnSelectResultCallback callback;

    public static PictureConfig getInstance() {
        return INSTANCE;
    }

    public PictureConfig init(FunctionOptions options) {
        this.options = options;
        return this;
    }

    /**
     * Goes straight to the system picker, while the library's openPhoto opens its own in-app album
     * grid.
     */
    public void openPhoto(Context context, OnSelectResultCallback callback) {
        this.callback = callback;
        start(context, PickActivity.MODE_GALLERY, null, 0);
    }

    public void startOpenCamera(Context context, OnSelectResultCallback callback) {
        this.callback = callback;
        start(context, PickActivity.MODE_CAMERA, null, 0);
    }

    public void externalPicturePreview(Context context, int position, List<LocalMedia> medias) {
        ArrayList<String> paths = new ArrayList<>();
        for (LocalMedia m : medias)
            paths.add(m.getCompressPath() != null && !m.getCompressPath().isEmpty() ? m.getCompressPath() : m.getPath());
        start(context, PickActivity.MODE_PREVIEW, paths, position);
    }

    public void externalPictureVideo(Context context, String path) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        start(context, PickActivity.MODE_VIDEO, paths, 0);
    }

    private void start(Context context, int mode, ArrayList<String> paths, int position) {
        Intent intent = new Intent(context, PickActivity.class)
                .putExtra(PickActivity.EXTRA_MODE, mode)
                .putExtra(PickActivity.EXTRA_POSITION, position)
                .putStringArrayListExtra(PickActivity.EXTRA_PATHS, paths);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
