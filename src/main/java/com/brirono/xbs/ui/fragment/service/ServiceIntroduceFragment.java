/*
 * Shows the details of one repair service and lets the user order it or contact support. initData
 * posts the repair id from the host activity's intent, and bindRepairService fills the name,
 * prices, square banner and a web page with the result; it also stores formKey, which later picks
 * both the order request and the activity that opens next. The web page's height is reported back
 * through a JavaScript bridge so the WebView can be resized. The three bottom-sheet dialogs share
 * one AlertDialog field, while the contact and complete-info dialogs each build their own.
 */
package com.brirono.xbs.ui.fragment.service;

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
import com.brirono.xbs.bean.im.ImUserInfo;
import com.brirono.xbs.bean.im.UserInfo2;
import com.brirono.xbs.bean.repair.RepairService;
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
import java.util.List;

public class ServiceIntroduceFragment extends AppBaseFragment implements View.OnClickListener {

    /**
     * Sized in initView to a square as wide as the screen; autoplay is switched on in onResume and
     * off in onPause.
     */
    private Banner banner;
    private TextView nameText, doorFreeText, serviceFreeText;
    /**
     * Shared by the buying, visit-fee and base-service sheets; onStop dismisses it and sets it to
     * null, so the next sheet builds a new one.
     */
    private AlertDialog dialog;
    private X5WebView webView;
    /**
     * Stays null until bindRepairService runs; startOrder passes it as the WRITE_ORDER extra.
     */
    private RepairService repairService;
    /**
     * Set from getFirstFormKey(); startOrder uses it to choose the request path and as the Intent
     * action.
     */
    private String formKey;
    private int screenWidth;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_service_introduce;
    }

    @Override
    protected void initView() {
        banner = (Banner) findView(R.id.home_banner);
        // The banner is made square from the display width. For example, with widthPixels 1080 it
        // becomes 1080×1080, and bindRepairService adds "@h_1080" to each image URL.
        WindowManager manager = getActivity().getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        ViewGroup.LayoutParams bannerlp = banner.getLayoutParams();
        bannerlp.width = screenWidth;
        bannerlp.height = screenWidth;
        banner.setLayoutParams(bannerlp);
        nameText = (TextView) findView(R.id.tv_name);
        doorFreeText = (TextView) findView(R.id.tv_door_free);
        serviceFreeText = (TextView) findView(R.id.tv_service_free);
        findView(R.id.tv_custom).setOnClickListener(this);
        findView(R.id.tv_order).setOnClickListener(this);
        findView(R.id.rl_free).setOnClickListener(this);
        findView(R.id.rl_service).setOnClickListener(this);
        findView(R.id.rl_buying).setOnClickListener(this);
        webView = (X5WebView) findView(R.id.web);
        // Registers this fragment as the page-script object named "reloadHeight", so script can
        // call the @JavascriptInterface method below with the content height.
        webView.addJavascriptInterface(this,"reloadHeight");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Runs the page's own reloadHeight() function once loading ends, so the height is
                // measured only after the content exists.
                webView.loadUrl("javascript:reloadHeight()");
            }
        });
    }

    /**
     * Bridge calls arrive on a WebView background thread, so the layout change is posted to the
     * view's UI thread. The value is used as a pixel height as given, and the WebView's parent
     * must be a LinearLayout or the cast fails.
     */
    @JavascriptInterface
    public void reloadHeight(final int height) {
        // The local copy keeps the posted runnable on the same view even if onDestroyView later
        // sets the field to null.
        X5WebView view = webView;
        view.post(() -> {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            lp.height = height;
            view.setLayoutParams(lp);
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_buying:
                //点击购买数量
                showBuyingDialog();
                break;
            case R.id.rl_free:
                //点击上门费用
                showFleeDialog();
                break;
            case R.id.rl_service:
                //点击基础服务
                showServiceDialog();
                break;
            // All three cancel buttons fall through to the same dismiss of the shared dialog.
            // Whichever sheet is open is the one that closes.
            case R.id.tv_complete:
                //购买数量  --- 取消
            case R.id.tv_flee_complete:
                //上门费用  --- 取消
            case R.id.tv_base_service:
                //基础服务  ---  取消
                dialog.dismiss();
                break;
            case R.id.tv_order:
                //点击下单
                if (HttpsContext.isLogin) {
                    startOrder();
                } else {
                    requireLogin();
                }
                break;
            case R.id.tv_custom:
                //点击联系客服
                showContactDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Same steps as showFleeDialog and showBuyingDialog, differing only in layout and
     * cancel-button id. Content is set after show(), because showing an AlertDialog installs its
     * own layout, which would otherwise replace this one. Zero decor padding plus MATCH_PARENT
     * width makes the sheet span the full bottom edge.
     */
    private void showServiceDialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getActivity(), R.style.Translucent_NoTitle).create();
        }
        dialog.show();
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.item_base_servjce);
        window.setGravity(Gravity.BOTTOM);
        View button = dialog.findViewById(R.id.tv_base_service);
        button.setOnClickListener(this);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void showFleeDialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getActivity(), R.style.Translucent_NoTitle).create();
        }
        dialog.show();
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.item_flee);
        window.setGravity(Gravity.BOTTOM);
        View button = dialog.findViewById(R.id.tv_flee_complete);
        button.setOnClickListener(this);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void showBuyingDialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getActivity(), R.style.Translucent_NoTitle).create();
        }
        dialog.show();
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.item_service);
        window.setGravity(Gravity.BOTTOM);
        View button = dialog.findViewById(R.id.tv_complete);
        button.setOnClickListener(this);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public void startOrder() {
        String requestUrl = "";
        // Maps formKey to one of three paths. formKey comes from bindRepairService, so before the
        // service data has arrived none of the three match.
        if ("FillInOperationOrder".equals(formKey)) {
            requestUrl = "/a/u/repair/procOperation/get/0";
        } else if ("FillInBigViewOrder".equals(formKey)) {
            requestUrl = "/a/u/repair/procBigView/get/0";
        } else if ("FillInBigViewOpOrder".equals(formKey)) {
            requestUrl = "/a/u/repair/procBigViewOp/get/0";
        }
        BeanRequest<BaseBean> request = new BeanRequest<BaseBean>(requestUrl, RequestMethod.GET, BaseBean.class);
        sendRequest(request, new HttpListener<BaseResp<BaseBean>>() {
            @Override
            public void onSucceed(BaseResp<BaseBean> response) {
                BaseBean bean = response.getData();
                String orderId = bean.getId();
                boolean newRecord = bean.getNewRecord();
                Intent intent = new Intent();
                intent.setPackage(getContext().getPackageName());
                intent.putExtra("ORDER_ID", orderId);
                intent.putExtra("NEW_RECORD", newRecord);
                intent.putExtra("WRITE_ORDER", repairService);
                intent.setAction(formKey);
                try {
                    startActivity(intent);
                    // The host activity finishes only after startActivity returns. If no activity
                    // handles the action, the thrown exception is caught and the current screen
                    // stays.
                    getActivity().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String code, String message) {
                // Only this one server message leads to the complete-info prompt; any other
                // failure is left to whatever sendRequest does by default.
                if ("repair:taskbill:repairTaskBill:fillInOrder".equals(message)) {
                    showCompleteInfoDialog();
                }
            }
        });

    }

    @Override
    protected void initData() {
        // Request body: the service id from the host activity's "REPAIR_ID" extra, the current
        // formatted time, a quantity of 1 and the current city id. The local RepairService shadows
        // the field, which is only set in bindRepairService.
        String repairId = getActivity().getIntent().getStringExtra("REPAIR_ID");
        RepairService repairService = new RepairService();
        repairService.setId(repairId);
        repairService.setCurDateTime(TimeUtils.currentTimeFormat());
        repairService.setOrderQuantity(1);
        repairService.setSysAreaId(AppConfig.cityId);
        BeanRequest<RepairService> repairRequest = new BeanRequest<RepairService>("/a/repairService/getRepairService", RequestMethod.POST, RepairService.class);
        repairRequest.setRequestBody(repairService);
        sendRequest(repairRequest, new HttpListener<BaseResp<RepairService>>() {
            @Override
            public void onSucceed(BaseResp<RepairService> response) {
                RepairService repairService = response.getData();
                // If the data is null, nothing is bound, so formKey and repairService stay null.
                if (repairService != null) {
                    bindRepairService(repairService);
                }
            }
        });
    }

    private void bindRepairService(RepairService repairService) {
        this.repairService = repairService;
        formKey = repairService.getFirstFormKey();
        nameText.setText(repairService.getServiceName());
        BigDecimal unitPrice = repairService.getUnitPrice();
        BigDecimal defautPrice = repairService.getDefaultPrice();
        BigDecimal activityDefaultPrice = repairService.getActivityDefaultPrice();
        BigDecimal activityUnitPrice = repairService.getActivityUnitPrice();
        // An empty activity subject selects the regular prices; otherwise the activity prices are
        // shown. A null price becomes zero, and new BigDecimal(0.0) prints as "0", so the text
        // reads "¥ 0 元/次".
        if (TextUtils.isEmpty(repairService.getActivitySubject())) {
            if (defautPrice == null) {
                defautPrice = new BigDecimal(0.0);
            }
            if (unitPrice == null) {
                unitPrice = new BigDecimal(0.0);
            }
            doorFreeText.setText(String.format("¥ %s 元/次", defautPrice));
            serviceFreeText.setText(String.format("¥ %s 元/点", unitPrice));
        } else {
            if (activityDefaultPrice == null) {
                activityDefaultPrice = new BigDecimal(0.0);
            }
            if (activityUnitPrice == null) {
                activityUnitPrice = new BigDecimal(0.0);
            }
            doorFreeText.setText(String.format("¥ %s 元/次", activityDefaultPrice));
            serviceFreeText.setText(String.format("¥ %s 元/点", activityUnitPrice));
        }
        // Only non-empty image URLs are added, in order: title, then ad 1 to 3. The list can hold
        // zero to four entries.
        List<String> bannerUrlList = new ArrayList<>();
        String titleImg = repairService.getTitleImg();
        if (!TextUtils.isEmpty(titleImg)) {
            bannerUrlList.add(titleImg + "@h_" + screenWidth);
        }
        String adImg1 = repairService.getAdImg1();
        if (!TextUtils.isEmpty(adImg1)) {
            bannerUrlList.add(adImg1 + "@h_" + screenWidth);
        }
        String adImg2 = repairService.getAdImg2();
        if (!TextUtils.isEmpty(adImg2)) {
            bannerUrlList.add(adImg2 + "@h_" + screenWidth);
        }
        String adImg3 = repairService.getAdImg3();
        if (!TextUtils.isEmpty(adImg3)) {
            bannerUrlList.add(adImg3 + "@h_" + screenWidth);
        }
        banner.setBannerUrl(bannerUrlList);

        // The description page is keyed by the service id; once it finishes loading, the height
        // bridge above resizes the WebView.
        String url = AppConfig.baseUrl + "/repairService/memo/" + repairService.getId();
        webView.loadUrl(url);
    }

    /**
     * Uses a local dialog, not the field, so onStop does not dismiss it. Tapping outside does not
     * close it; only the cancel or confirm button does.
     */
    public void showCompleteInfoDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.Translucent_NoTitle).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setContentView(R.layout.view_dialog2);
        TextView content = (TextView) dialog.findViewById(R.id.tv_content);
        content.setText("您尚未完成个人信息，是否去完善?");
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(view -> dismissDialog3(dialog, view));
        dialog.findViewById(R.id.tv_sure).setOnClickListener(view -> gotoCompleteInfo(dialog, view));
    }

    private static void dismissDialog3(AlertDialog dialog, View view) {
        //取消补全信息
        dialog.dismiss();
    }

    private void gotoCompleteInfo(AlertDialog dialog, View view) {
        //补全信息
        dialog.dismiss();
        Intent completeInfoIntent = new Intent(getActivity(), CompleteInfoActivity.class);
        startActivity(completeInfoIntent);
    }

    private void showContactDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.Translucent_NoTitle).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);//false表示点击对话框外面不可以取消对话框
        dialog.getWindow().setContentView(R.layout.view_dialog6);//设置对话框要显示的布局

        //调用电话
        dialog.findViewById(R.id.tv_choice_call).setOnClickListener(view -> callService(dialog, view));
        //在线咨询
        dialog.findViewById(R.id.tv_choice_chat).setOnClickListener(view -> chatService(dialog, view));
        //取消
        dialog.findViewById(R.id.tv_choice_cancel).setOnClickListener(view -> dismissDialog(dialog, view));
    }

    private void callService(AlertDialog dialog, View view) {//调用电话
        dialog.dismiss();
        // Closes the chooser first, then hands a fixed support number to showCallPhoneDialog.
        showCallPhoneDialog("4000000000");
    }

    private void chatService(AlertDialog dialog, View view) {//在线咨询
        dialog.dismiss();
        startCustomerChat();
    }

    private static void dismissDialog(AlertDialog dialog, View view) {//取消
        dialog.dismiss();
    }

    private void startCustomerChat() {
        // Chat needs a logged-in user; the request for the city's support account is sent only
        // after that check.
        if (!HttpsContext.isLogin) {//未登录
            requireLogin();
            return;
        }
        String requestUrl = "/a/u/im/user/getCustomerServiceUser/" + AppConfig.cityId;
        BeanRequest<UserInfo2> beanRequest = new BeanRequest<>(requestUrl, RequestMethod.GET, UserInfo2.class);
        sendRequest(beanRequest, new HttpListener<BaseResp<UserInfo2>>() {
            @Override
            public void onSucceed(BaseResp<UserInfo2> response) {
                UserInfo2 userInfo = response.getData();
                openChat(userInfo);
            }
        });
    }

    /**
     * A null account from the server means no chat is opened. Otherwise the support user's id,
     * name, optional photo Uri and code are cached in the static map, so the provider below can
     * return them when RongIM asks by id.
     */
    private void openChat(UserInfo2 userInfo) {
        if (userInfo == null) {
            return;
        }
        if (AppConfig.imUserInfoCache == null) {
            AppConfig.imUserInfoCache = new HashMap<>();
        }
        AppConfig.imUserInfoCache.put(userInfo.getId(), new ImUserInfo(userInfo.getId(), userInfo.getName(), userInfo.getPhoto() == null ? null : Uri.parse(userInfo.getPhoto()), userInfo.getCode()));
        // The true argument tells RongIM to cache what the provider returns. Registering again on
        // each chat replaces the earlier provider.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String s) {
                return findUserInfo(s);
            }
        }, true);
        try {
            RongIM.getInstance().startPrivateChat(getContext(), userInfo.getId(), userInfo.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when the cache map was never created and when the id is not in it.
     */
    private static UserInfo findUserInfo(String id) {
        if (AppConfig.imUserInfoCache == null) {
            return null;
        } else {
            return AppConfig.imUserInfoCache.get(id);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Dismisses a sheet that is still showing, then drops the reference so a later sheet is
        // built against the current activity.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before super.onDestroyView, then set to null. Nothing else here
        // touches the field afterward, apart from the local copy held in reloadHeight.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
