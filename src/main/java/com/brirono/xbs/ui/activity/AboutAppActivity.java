/*
 * Screen that sets its title and version label when created; the left control finishes it.
 */
package com.brirono.xbs.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.brirono.xbs.R;

/**
 * About the app: its name and version.
 */
public class AboutAppActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        // tv_left acts as the back control.
        findViewById(R.id.tv_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_center)).setText("关于我们");
        // Starts empty so that, if the package lookup throws, the label still shows its prefix
        // with no version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_version)).setText("版本 " + version);
    }
}
