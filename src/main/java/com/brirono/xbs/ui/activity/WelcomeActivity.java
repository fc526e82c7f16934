/*
 * Records in the "AppInfo" preferences that the welcome page was seen, then replaces itself with
 * the main screen.
 */
package com.brirono.xbs.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brirono.xbs.R;
import com.brirono.xbs.tool.util.PrefsUtils;

/**
 * Shown on the first start of this version: one welcome page whose button records that it was
 * seen (isNotNewVersion) and goes on to the main tabs.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.btn_enter).setOnClickListener(v -> enter());
    }

    /**
     * The store name is set by init before putBoolean writes the flag. finish() removes this
     * screen, so pressing back on the main tabs does not return here.
     */
    private void enter() {
        PrefsUtils prefs = new PrefsUtils();
        prefs.init("AppInfo");
        prefs.putBoolean(this, "isNotNewVersion", true);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
