/*
 * Builds the "me" tab from a name header and a fixed set of rows, all handled by one click
 * listener. A clicked view id is mapped to a target activity. When nobody is signed in, every
 * target except settings and topics is replaced by LoginActivity. The header text is refreshed on
 * first load, on every resume and whenever an EventBus message of type "login" arrives.
 * Registration with EventBus happens in initView and is undone in onDestroyView, so the two stay
 * paired each time the view is created.
 */
package com.brirono.xbs.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.ui.activity.MeTaskListActivity;
import com.brirono.xbs.ui.activity.invoice.InvoiceListActivity;
import com.brirono.xbs.ui.activity.shop.ShopStatusActivity;
import com.brirono.xbs.ui.activity.user.LoginActivity;
import com.brirono.xbs.ui.activity.user.MyWalletActivity;
import com.brirono.xbs.ui.activity.user.ReferrerActivity;
import com.brirono.xbs.ui.activity.user.UserInfoActivity;
import com.brirono.xbs.ui.activity.user.UserSettingActivity;
import com.brirono.xbs.ui.activity.zone.TopicMoreActivity;
import com.brirono.xbs.ui.activity.zone.UserZoneActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The "me" tab: who is signed in, and the way to the user's own screens. Signed out, the header
 * and every row lead to the sign-in screen first.
 */
public class MeFragment extends AppBaseFragment implements View.OnClickListener {

    /**
     * Null until initView runs; showUser checks for this because EventBus messages or onResume can
     * arrive earlier.
     */
    private TextView nameView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initView() {
        nameView = findView(R.id.tv_me_name);
        nameView.setOnClickListener(this);
        // Every row id here must also have a case in onClick, or a tap on it falls to the default
        // branch and opens UserInfoActivity.
        int[] rows = {R.id.tv_me_info, R.id.tv_me_wallet, R.id.tv_me_org_wallet, R.id.tv_me_shop_orders,
                R.id.tv_me_service_orders, R.id.tv_me_zone, R.id.tv_me_topics, R.id.tv_me_referrer,
                R.id.tv_me_invoice, R.id.tv_me_setting};
        for (int row : rows) {
            findView(row).setOnClickListener(this);
        }
        // Registered once per view creation and unregistered in onDestroyView, so a recreated view
        // does not register twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        showUser();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sign-in and profile edits happen on other screens, so the header is refreshed each time
        // this tab becomes visible again.
        showUser();
    }

    @Subscribe
    public void onBusMsg(BusMsg msg) {
        // All other message types are ignored; only a login refreshes the header.
        if ("login".equals(msg.getBusType())) {
            showUser();
        }
    }

    /** Signed in, the user's name shows, else the community nickname, else the account. */
    private void showUser() {
        // Guards against calls that come before initView has found the view.
        if (nameView == null) {
            return;
        }
        // The order sets the priority: signed out shows the sign-in prompt, then userNickname,
        // then nickName, then the raw account.
        if (!HttpsContext.isLogin) {
            nameView.setText(R.string.user_set_login_in);
        } else if (!TextUtils.isEmpty(AppConfig.userNickname)) {
            nameView.setText(AppConfig.userNickname);
        } else if (!TextUtils.isEmpty(AppConfig.nickName)) {
            nameView.setText(AppConfig.nickName);
        } else {
            nameView.setText(HttpsContext.account);
        }
    }

    @Override
    public void onClick(View v) {
        Class<? extends Activity> target;
        // The header view has no case of its own, so a tap on the name reaches the default branch
        // and opens UserInfoActivity.
        switch (v.getId()) {
            case R.id.tv_me_info:
                target = UserInfoActivity.class;
                break;
            case R.id.tv_me_wallet:
                target = MyWalletActivity.class;
                break;
            // Both wallet rows open the same activity; only the WALLET_TYPE extra set below tells
            // them apart.
            case R.id.tv_me_org_wallet:
                target = MyWalletActivity.class;
                break;
            case R.id.tv_me_shop_orders:
                target = ShopStatusActivity.class;
                break;
            case R.id.tv_me_service_orders:
                target = MeTaskListActivity.class;
                break;
            case R.id.tv_me_zone:
                target = UserZoneActivity.class;
                break;
            case R.id.tv_me_topics:
                target = TopicMoreActivity.class;
                break;
            case R.id.tv_me_referrer:
                target = ReferrerActivity.class;
                break;
            case R.id.tv_me_invoice:
                target = InvoiceListActivity.class;
                break;
            case R.id.tv_me_setting:
                target = UserSettingActivity.class;
                break;
            default:
                target = UserInfoActivity.class;
                break;
        }
        // Settings and topics stay reachable while signed out; every other target, including the
        // header's, is sent to sign-in first.
        if (!HttpsContext.isLogin && target != UserSettingActivity.class && target != TopicMoreActivity.class) {
            target = LoginActivity.class;
        }
        Intent intent = new Intent(getActivity(), target);
        // The extra is true only for the organisation wallet row. It is attached to every intent,
        // including the login one, and the other screens can ignore it.
        intent.putExtra("WALLET_TYPE", v.getId() == R.id.tv_me_org_wallet);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super keeps EventBus from delivering to a fragment whose views are
        // being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
