/*
 * Start-up screen that decodes the file path passed as the AD_PATH extra into the image view. It
 * leaves for MainActivity when the skip control is tapped or three seconds pass, whichever comes
 * first. The delayed Runnable is kept in next so that goMain and onDestroy can both remove it.
 */
package com.brirono.xbs.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.brirono.xbs.R;

/**
 * Shows the start-up ad (the image at AD_PATH) for three seconds, or until skipped, then the main
 * tabs.
 */
public class AdvertisementActivity extends Activity {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = this::goMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);
        ImageView adView = findViewById(R.id.iv_ad);
        // decodeFile returns null for a missing or unreadable path, which leaves the view empty
        // while the timer still runs.
        adView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("AD_PATH")));
        findViewById(R.id.tv_skip).setOnClickListener(v -> goMain());
        handler.postDelayed(next, 3000);
    }

    private void goMain() {
        handler.removeCallbacks(next);
        // Keeps a second call, such as a skip tap as the timer fires, from starting MainActivity
        // twice, because finish has already marked the screen as finishing.
        if (!isFinishing()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(next);
        super.onDestroy();
    }
}
