/*
 * Shows one delivery service: a screen-wide square image banner, the service name, door and
 * service prices, and a web page of notes whose height the page reports back through a JavaScript
 * bridge. initData posts the service query, and bindServiceData fills the views and stores the
 * result in repairService, which goToBuildDelivery later forwards to the order screen. The order
 * button and the chat option both require a login. The shared dialog field holds only the fee
 * sheet and is dropped in onStop. The banner autoplays only between onResume and onPause, and
 * onDestroyView destroys the web view.
 */
package com.brirono.xbs.ui.fragment.delivery;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirono.common.TimeUtils;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.web.X5WebView;
import com.brirono.widget.banner.Banner;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.delivery.DeliveryService;
import com.brirono.xbs.bean.im.ImUserInfo;
import com.brirono.xbs.bean.im.UserInfo2;
import com.brirono.xbs.bean.repair.RepairService;
import com.brirono.xbs.ui.activity.delivery.BuildDeliveryActivity;
import com.brirono.xbs.ui.activity.user.CompleteInfoActivity;
import com.brirono.xbs.ui.fragment.AppBaseFragment;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yanzhenjie.nohttp.RequestMethod;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class DeliveryIntroduceFragment extends AppBaseFragment implements View.OnClickListener {

    private Banner banner;
    private TextView nameText;
    private TextView doorFreeText;
    private TextView serviceFreeText;
    private X5WebView webView;
    /**
     * Holds only the fee sheet built by showFleeDialog; the profile and contact dialogs use locals
     * instead. It is dismissed and cleared in onStop.
     */
    private AlertDialog dialog;
    /**
     * Screen width in pixels, read once in initView; it sizes the banner and is appended to every
     * banner image URL.
     */
    private int screenWidth;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_delivery_introduce;
    }

    @Override
    protected void initView() {
        banner = findView(R.id.home_banner);
        WindowManager manager = getActivity().getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        // The banner is made square, with both sides equal to the screen width, so a 1080-pixel
        // screen gives a 1080 by 1080 banner.
        ViewGroup.LayoutParams lp = banner.getLayoutParams();
        lp.width = screenWidth;
        lp.height = screenWidth;
        banner.setLayoutParams(lp);
        nameText = findView(R.id.tv_name);
        doorFreeText = findView(R.id.tv_door_free);
        serviceFreeText = findView(R.id.tv_service_free);

        findView(R.id.tv_custom).setOnClickListener(this);
        findView(R.id.tv_order).setOnClickListener(this);
        findView(R.id.rl_free).setOnClickListener(this);

        webView = findView(R.id.web);
        // Exposes this fragment to page scripts under the name reloadHeight, so a page can call
        // reloadHeight.reloadHeight(n) to resize the view.
        webView.addJavascriptInterface(this, "reloadHeight");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // After each page load, this calls a reloadHeight function defined by the page;
                // any height the page reports back arrives in reloadHeight(int).
                webView.loadUrl("javascript:reloadHeight()");
            }
        });
    }

    /**
     * Bridge entry point that sets the web view's height to the value given, in layout pixels. The
     * field is copied to a local so the posted task still holds a view after onDestroyView nulls
     * the field. post moves the layout change to the view's UI thread, since bridge calls can
     * arrive on another thread. The cast holds only while the parent is a LinearLayout.
     */
    @JavascriptInterface
    public void reloadHeight(int i){
        X5WebView view = webView;
        view.post(() -> {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            lp.height = i;
            view.setLayoutParams(lp);
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_free:
                showFleeDialog();
                break;

            // tv_complete and tv_flee_complete both close the shared fee dialog.
            case R.id.tv_complete:
                dialog.dismiss();
                break;

            case R.id.tv_custom:
                showContactDialog();
                break;

            case R.id.tv_flee_complete:
                dialog.dismiss();
                break;

            // Ordering needs a session; without one, requireLogin runs instead.
            case R.id.tv_order:
                if (HttpsContext.isLogin) {
                    goToBuildDelivery();
                } else {
                    requireLogin();
                }
                break;
        }
    }

    /**
     * Service data from the last bindServiceData call. It stays null until the query succeeds, and
     * it is what goToBuildDelivery sends as WRITE_ORDER.
     */
    private RepairService repairService;

    /**
     * Shows the fee sheet at the bottom of the screen, reusing the dialog built on the first call
     * until onStop clears it.
     */
    private void showFleeDialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getActivity(), R.style.Translucent_NoTitle).create();
        }
        dialog.show();
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        // The content is set after show(), because the dialog installs its own layout when first
        // shown and would replace an earlier one. The listener is then attached to the fresh view
        // on each call.
        window.setContentView(R.layout.item_flee);
        window.setGravity(Gravity.BOTTOM);
        View serviceBt = dialog.findViewById(R.id.tv_flee_complete);
        serviceBt.setOnClickListener(this);
        // Zero decor padding plus MATCH_PARENT width lets the sheet span the screen from edge to
        // edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Asks the server for an order record (path id 0). On success it opens the build screen with
     * the record's id, the new-record flag and the loaded service, then finishes the host activity
     * so that back does not return here.
     */
    public void goToBuildDelivery() {
        BeanRequest<BaseBean> request = new BeanRequest<>(
                ("/a/u/repair/procDelivery/get/0"),
                RequestMethod.GET, BaseBean.class);
        sendRequest(request, new HttpListener<BaseResp<BaseBean>>() {
            @Override
            public void onSucceed(BaseResp<BaseBean> result) {
                BaseBean baseBean = result.getData();
                String orderId = baseBean.getId();
                boolean newRecord = baseBean.getNewRecord();

                Intent intent = new Intent(getContext(), BuildDeliveryActivity.class);
                intent.putExtra("ORDER_ID", orderId);
                intent.putExtra("NEW_RECORD", newRecord);
                intent.putExtra("WRITE_ORDER", repairService);
                startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void onFailed(String code, String message) {
                // Only this server message prompts the user to complete their profile. Every other
                // failure is ignored here.
                if ("repair:taskbill:repairTaskBill:fillInOrder".equals(message)) {
                    showCompleteInfoDialog();
                }
            }
        });
    }

    /**
     * Queries the service named by the activity's REPAIR_ID extra, for the current time, one unit
     * and the current city. The local repairService shadows the field, which only bindServiceData
     * sets. A null data object leaves the views as they are.
     */
    @Override
    protected void initData() {
        Intent intent = getActivity().getIntent();
        String id = intent.getStringExtra("REPAIR_ID");
        RepairService repairService = new RepairService();
        repairService.setId(id);
        repairService.setCurDateTime(TimeUtils.currentTimeFormat());
        repairService.setOrderQuantity(1);
        repairService.setSysAreaId(AppConfig.cityId);
        BeanRequest<DeliveryService> request = new BeanRequest<>("/a/repairService/delivery/getDeliveryService", RequestMethod.POST, DeliveryService.class);
        request.setRequestBody(repairService);
        sendRequest(request, new HttpListener<BaseResp<DeliveryService>>() {
            @Override
            public void onSucceed(BaseResp<DeliveryService> result) {
                DeliveryService resultData = result.getData();
                if (resultData != null) {
                    bindServiceData(resultData);
                }
            }
        });
    }

    /**
     * Activity prices are shown when the activity subject is non-empty, otherwise the regular
     * prices, and a missing price shows as 0. For example, defaultPrice 10, ykg 5 and unit kg give
     * "¥ 10 元/5kg", and unitPrice 2 gives "¥ 2 元/kg".
     */
    private void bindServiceData(DeliveryService data) {
        repairService = data;
        nameText.setText(data.getServiceName());
        BigDecimal unitPrice = data.getUnitPrice();
        BigDecimal defaultPrice = data.getDefaultPrice();
        BigDecimal activityDefaultPrice = data.getActivityDefaultPrice();
        BigDecimal activityUnitPrice = data.getActivityUnitPrice();
        String unit = data.getUnit();
        Number ykg = data.getYkg();

        if (TextUtils.isEmpty(data.getActivitySubject())) {
            if (defaultPrice == null) {
                defaultPrice = new BigDecimal(0);
            }
            if (unitPrice == null) {
                unitPrice = new BigDecimal(0);
            }
            doorFreeText.setText(String.format("¥ %s 元/%s%s", defaultPrice, ykg, unit));
            serviceFreeText.setText(String.format("¥ %s 元/%s", unitPrice, unit));
        } else {
            if (activityDefaultPrice == null) {
                activityDefaultPrice = new BigDecimal(0);
            }
            if (activityUnitPrice == null) {
                activityUnitPrice = new BigDecimal(0);
            }
            doorFreeText.setText(String.format("¥ %s 元/%s%s", activityDefaultPrice, ykg, unit));
            serviceFreeText.setText(String.format("¥ %s 元/%s", activityUnitPrice, unit));
        }
        // Collects up to four images in the order title, ad 1, ad 2, ad 3, skipping empty ones.
        // Each gets the screen width after "@h_", so a width of 1080 yields url@h_1080.
        ArrayList<String> urls = new ArrayList<>();
        String titleImg = data.getTitleImg();
        if (!TextUtils.isEmpty(titleImg)) {
            urls.add(titleImg + "@h_" + screenWidth);
        }
        String adImg1 = data.getAdImg1();
        if (!TextUtils.isEmpty(adImg1)) {
            urls.add(adImg1 + "@h_" + screenWidth);
        }
        String adImg2 = data.getAdImg2();
        if (!TextUtils.isEmpty(adImg2)) {
            urls.add(adImg2 + "@h_" + screenWidth);
        }
        String adImg3 = data.getAdImg3();
        if (!TextUtils.isEmpty(adImg3)) {
            urls.add(adImg3 + "@h_" + screenWidth);
        }
        banner.setBannerUrl(urls);
        // Loads the notes page for this service; its onPageFinished hook then triggers the height
        // callback.
        webView.loadUrl(AppConfig.baseUrl + "/repairService/memo/" + data.getId());

    }

    /**
     * Builds a new dialog on every call and keeps it in a local, so onStop does not dismiss it.
     * Touching outside does not close it, and confirming opens CompleteInfoActivity.
     */
    public void showCompleteInfoDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity(),
                R.style.Translucent_NoTitle).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.view_dialog2);
        TextView textView = dialog.findViewById(R.id.tv_content);
        textView.setText("您尚未完成个人信息，是否去完善?");
        View cancel = dialog.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener((v) -> dialog.dismiss());
        View sure = dialog.findViewById(R.id.tv_sure);
        sure.setOnClickListener((v) -> {
            dialog.dismiss();
            Intent intent = new Intent(getActivity(), CompleteInfoActivity.class);
            startActivity(intent);
        });
    }

    /**
     * Offers call, chat or cancel, and each choice dismisses this dialog first. Call hands the
     * fixed number to showCallPhoneDialog.
     */
    private void showContactDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext(),
                R.style.Translucent_NoTitle).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.view_dialog6);
        View choiceCall = alertDialog.findViewById(R.id.tv_choice_call);
        choiceCall.setOnClickListener((v) -> {
            alertDialog.dismiss();
            showCallPhoneDialog("4000000000");
        });
        View choiceChat = alertDialog.findViewById(R.id.tv_choice_chat);
        choiceChat.setOnClickListener((v) -> {
            alertDialog.dismiss();
            openCustomerChat();
        });
        View choiceCancel = alertDialog.findViewById(R.id.tv_choice_cancel);
        choiceCancel.setOnClickListener((v) -> alertDialog.dismiss());
    }

    /**
     * 联系客服
     */
    private void openCustomerChat() {
        // Chat needs a session; otherwise requireLogin runs and nothing is requested.
        if (!HttpsContext.isLogin) {
            requireLogin();
            return;
        }
        // Fetches the customer service account for the current city; startChatWithUser ignores a
        // null result.
        String url = "/a/u/im/user/getCustomerServiceUser/" + AppConfig.cityId;
        BeanRequest<UserInfo2> request2 = new BeanRequest<>(url, RequestMethod.GET, UserInfo2.class);
        sendRequest(request2, new HttpListener<BaseResp<UserInfo2>>() {
            @Override
            public void onSucceed(BaseResp<UserInfo2> result) {
                UserInfo2 userInfo = result.getData();
                startChatWithUser(userInfo);
            }
        });
    }

    private void startChatWithUser(UserInfo2 userInfo) {
        if (userInfo == null) {
            return;
        }
        // The cache is shared app-wide through AppConfig and created on first use, and a later
        // entry with the same id replaces the earlier one. A missing photo is stored as a null
        // Uri.
        if (AppConfig.imUserInfoCache == null) {
            AppConfig.imUserInfoCache = new HashMap<>();
        }
        AppConfig.imUserInfoCache.put(userInfo.getId(),
                new ImUserInfo(userInfo.getId(), userInfo.getName(), userInfo.getPhoto() == null ? null : Uri.parse(userInfo.getPhoto()), userInfo.getCode()));

        // The provider reads back from that cache, so the chat screen can show the name and photo
        // stored just above. Failures to open the chat are only printed.
        RongIM.setUserInfoProvider((id) -> getCachedUserInfo(id), true);
        try {
            RongIM.getInstance().startPrivateChat(getContext(), userInfo.getId(), userInfo.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the cache was never created or holds no entry for the id.
     */
    private static UserInfo getCachedUserInfo(String id) {
        if (AppConfig.imUserInfoCache == null) {
            return null;
        }
        return AppConfig.imUserInfoCache.get(id);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Autoplay runs only while the fragment is resumed.
        banner.setAutoPlay(true);

    }

    @Override
    public void onPause() {
        super.onPause();
        banner.setAutoPlay(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses and drops the fee dialog so that the next showFleeDialog builds a fresh one.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        // The web view is destroyed and nulled before super runs.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
