// Stub: helper Activity of the picture-picker stand-in (com.luck.picture.lib, not served). Needs a manifest entry.
// Gallery/camera modes hand off to the system ACTION_GET_CONTENT / ACTION_IMAGE_CAPTURE / ACTION_VIDEO_CAPTURE
// intents, copy the chosen files into the cache dir and hand them to PictureConfig's callback as LocalMedia.
// Preview mode pages through images (Glide), video mode plays one file or URL in a VideoView.
package com.luck.picture.lib.model;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.yalantis.ucrop.entity.LocalMedia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The real library picks through its own album grid and can crop with uCrop; this single activity
 * instead sends every pick to system apps or plain views, so nothing is ever cropped.
 */
public class PickActivity extends Activity {
    static final String EXTRA_MODE = "pick_mode", EXTRA_PATHS = "pick_paths", EXTRA_POSITION = "pick_position";
    static final int MODE_GALLERY = 1, MODE_CAMERA = 2, MODE_PREVIEW = 3, MODE_VIDEO = 4;
    private static final int REQUEST_PICK = 1;
    private static int fileCount;
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        int mode = getIntent().getIntExtra(EXTRA_MODE, MODE_GALLERY);
        ArrayList<String> paths = getIntent().getStringArrayListExtra(EXTRA_PATHS);
        if (mode == MODE_PREVIEW) showPreview(paths, getIntent().getIntExtra(EXTRA_POSITION, 0));
        else if (mode == MODE_VIDEO) playVideo(paths.get(0));
        else if (state == null) launchPicker(mode == MODE_CAMERA);
        else cameraUri = state.getParcelable("camera_uri");
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putParcelable("camera_uri", cameraUri);
    }

    private void launchPicker(boolean camera) {
        FunctionOptions o = PictureConfig.getInstance().options;
        boolean video = o.type == 2;
        Intent intent;
        if (camera) {
            intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
            if (!video) {
                try {
                    cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                } catch (RuntimeException e) {
                    cameraUri = null; // no shared storage: the camera returns a thumbnail instead
                }
                if (cameraUri != null) intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            }
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(video ? "video/*" : "image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, o.selectMode != 2 && o.maxSelectNum > 1);
        }
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, camera ? "No camera app" : "No gallery app", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PictureConfig config = PictureConfig.getInstance();
        FunctionOptions o = config.options;
        List<LocalMedia> picked = new ArrayList<>();
        if (resultCode == RESULT_OK) {
            try {
                for (Uri uri : resultUris(data)) picked.add(toMedia(uri, o));
                Object thumb = data != null && data.getExtras() != null ? data.getExtras().get("data") : null;
                if (picked.isEmpty() && thumb instanceof Bitmap) {
                    File file = newFile(".jpg");
                    writeBytes(jpeg((Bitmap) thumb, 90), file);
                    picked.add(new LocalMedia(1, null, file.getAbsolutePath(), file.getAbsolutePath()));
                }
            } catch (IOException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (cameraUri != null) {
            getContentResolver().delete(cameraUri, null, null);
        }
        if (!picked.isEmpty() && config.callback != null) {
            if (o.selectMode == 2) {
                config.callback.onSelectSuccess(picked.get(0));
            } else {
                List<LocalMedia> result = new ArrayList<>();
                if (o.selectMedia != null) result.addAll(o.selectMedia);
                for (LocalMedia m : picked) if (result.size() < o.maxSelectNum) result.add(m);
                config.callback.onSelectSuccess(result);
            }
        }
        finish();
    }

    private List<Uri> resultUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (cameraUri != null) uris.add(cameraUri);
        else if (data != null && data.getClipData() != null)
            for (int i = 0; i < data.getClipData().getItemCount(); i++) uris.add(data.getClipData().getItemAt(i).getUri());
        else if (data != null && data.getData() != null) uris.add(data.getData());
        return uris;
    }

    private LocalMedia toMedia(Uri uri, FunctionOptions o) throws IOException {
        boolean video = o.type == 2;
        File file;
        if ("file".equals(uri.getScheme())) {
            file = new File(uri.getPath());
        } else {
            file = newFile(video ? ".mp4" : ".jpg");
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) throw new IOException("Cannot open " + uri);
            try (InputStream is = in; OutputStream os = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = is.read(buf)) > 0; ) os.write(buf, 0, n);
            }
        }
        LocalMedia media = new LocalMedia(video ? 2 : 1, null, file.getAbsolutePath(), file.getAbsolutePath());
        if (video) media.setDuration(duration(file));
        else if (o.maxB > 0 && file.length() > o.maxB) media.setCompressPath(compress(file, o.maxB));
        return media;
    }

    private File newFile(String ext) {
        File dir = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "picture");
        dir.mkdirs();
        return new File(dir, "pick_" + System.currentTimeMillis() + "_" + (fileCount++) + ext);
    }

    private static long duration(File file) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(file.getAbsolutePath());
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try { r.release(); } catch (IOException | RuntimeException ignored) { }
        }
    }

    /** Re-encodes the image as JPEG, lowering size and quality until it fits maxBytes. */
    private String compress(File file, int maxBytes) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / sample > 1600) sample *= 2;
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        if (bmp == null) return file.getAbsolutePath();
        byte[] bytes;
        int quality = 90;
        do {
            bytes = jpeg(bmp, quality);
            quality -= 10;
        } while (bytes.length > maxBytes && quality >= 10);
        File out = newFile(".jpg");
        writeBytes(bytes, out);
        return out.getAbsolutePath();
    }

    private static byte[] jpeg(Bitmap bmp, int quality) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        return bos.toByteArray();
    }

    private static void writeBytes(byte[] bytes, File file) throws IOException {
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(bytes);
        }
    }

    private void showPreview(final List<String> paths, int position) {
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() { return paths.size(); }

            @Override
            public boolean isViewFromObject(View view, Object o) { return view == o; }

            @Override
            public Object instantiateItem(ViewGroup container, int i) {
                ImageView image = new ImageView(PickActivity.this);
                Glide.with(PickActivity.this).load(paths.get(i)).fitCenter().into(image);
                image.setOnClickListener(v -> finish());
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int i, Object o) { container.removeView((View) o); }
        });
        pager.setCurrentItem(position);
        setContentView(pager);
    }

    private void playVideo(String path) {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        VideoView video = new VideoView(this);
        root.addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        video.setMediaController(new MediaController(this));
        video.setVideoPath(path);
        setContentView(root);
        video.start();
    }
}
