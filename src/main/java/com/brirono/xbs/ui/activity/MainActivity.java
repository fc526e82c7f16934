/*
 * Hosts the app's five main pages in a ViewPager whose selection is kept in step with a RadioGroup
 * tab bar. It also ties the instant-messaging connection to whether the app is in the foreground.
 * onCreate builds the pager and starts an update check. onResume connects once per foreground
 * session when a token exists, and onStop disconnects and clears the session flag once the app's
 * process is no longer foreground. The back key needs two presses within two seconds to disconnect
 * and close.
 */
package com.brirono.xbs.ui.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.base.RongImManager;
import com.brirono.xbs.update.UpdateChecker;
import com.brirono.xbs.ui.adapter.FragmentPagerAdapter2;
import com.brirono.xbs.ui.fragment.DeviceFragment;
import com.brirono.xbs.ui.fragment.HomeFragment;
import com.brirono.xbs.ui.fragment.MeFragment;
import com.brirono.xbs.ui.fragment.shop.ShopFragment;
import com.brirono.xbs.ui.fragment.ZoneFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppBaseActivity
{
    /**
     * True from the first onResume until onStop finds the app in the background, so moving between
     * this activity and others in the app does not reconnect each time.
     */
    private boolean sessionStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // From API 23 the layout is drawn under a transparent status bar; older versions keep the
        // default bar.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M)
        {
            Window window=this.getWindow();
            //使下面的安卓状态系统颜色消失
            View decorView=window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    |View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_main);
        setupViewPager();
        new UpdateChecker(this);
    }

    /**
     * Precondition: rg_main must hold exactly one RadioButton per fragment, in the same order,
     * because page positions and button indexes are used interchangeably.
     */
    protected void setupViewPager()
    {
        final ViewPager viewPager = (ViewPager) findViewById(R.id.vp_main);
        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_main);

        final List<Fragment> fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new ShopFragment());
        fragments.add(new ZoneFragment());
        fragments.add(new DeviceFragment());
        fragments.add(new MeFragment());

        // Tapping a tab jumps straight to its page; selecting a page checks its button, which
        // fires this listener again but only re-selects the page already shown.
        radioGroup.setOnCheckedChangeListener((group, checkedId)->selectPage(viewPager,group,checkedId));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageSelected(int position)
            {
                ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
            }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        viewPager.setAdapter(new FragmentPagerAdapter2(getSupportFragmentManager(), fragments));
        // With a limit equal to the page count (5), every fragment stays alive instead of being
        // destroyed when it scrolls away.
        viewPager.setOffscreenPageLimit(fragments.size());

        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);//默认选中第一个
    }

    /**
     * Maps the checked button's id to its child index, which is the page position; e.g. the third
     * button gives index 2, the ZoneFragment page, shown without scroll animation.
     */
    private static void selectPage(ViewPager viewPager,RadioGroup group,int checkedId)
    {
        View radioButton = group.findViewById(checkedId);
        int index = group.indexOfChild(radioButton);
        viewPager.setCurrentItem(index,false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Only the first resume of a session connects; later resumes skip it until onStop resets
        // the flag.
        if(sessionStarted==false)
        {
            sessionStarted = true;
            if(!TextUtils.isEmpty(AppConfig.imToken))
                RongImManager.getInstance().connect(AppConfig.imToken);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // onStop also runs when another activity of this app covers this one; the foreground check
        // keeps the connection in that case.
        if(!isAppInForeground())
        {
            sessionStarted = false;
            if(!TextUtils.isEmpty(AppConfig.imToken))
                RongImManager.getInstance().disconnect2();
        }
    }

    //判断程序是否在前台运行
    private boolean isAppInForeground()
    {
        ActivityManager activityManager=(ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName=getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        // A null process list counts as background, so the connection is dropped.
        if (appProcessInfos == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo process : appProcessInfos) {
            //如果应用程序包名和进程名相同并且正在运行，返回true
            if (process.processName.equals(packageName) && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


    private long lastBackPressTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            final long now = System.currentTimeMillis();
            // e.g. presses at 10000 and 11500 ms differ by 1500, which is not over 2000, so the
            // second press disconnects and finishes; a gap of 2500 only re-arms the exit.
            if (now - lastBackPressTime > 2000) { // 2秒内按两次才有效
                lastBackPressTime = now;
            } else {
                RongImManager.getInstance().disconnect2();
                finish();
            }
            // Returning true consumes every back press, so the default back behaviour never runs
            // here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
