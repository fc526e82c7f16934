/*
 * Shows the details of one repair service and lets the user order it or contact customer service.
 * initData posts the REPAIR_ID from the hosting activity's intent, and bindService fills the name,
 * two prices, a square image banner and an embedded web page from the reply. bindService also
 * stores the shared repairService field, which requestOrder needs before it can launch the order
 * form named by the service's first form key. The base-service, fee and purchasing bottom sheets
 * share one dialog field, while the contact, complete-info and chat flows build their own dialogs.
 * Lifecycle callbacks pause, resume and destroy the web view and the banner's autoplay.
 */
package com.brirono.xbs.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirono.common.TimeUtils;
import com.brirono.common.https.HttpsContext;
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.banner.FlyBanner;
import com.brirono.xbs.R;
import com.brirono.xbs.web.WebViewHelper;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.im.ImUserInfo;
import com.brirono.xbs.bean.repair.RepairService;
import com.brirono.xbs.bean.im.UserInfo2;
import com.brirono.xbs.data.req.RepairReq;
import com.brirono.xbs.data.resp.BaseResp;
import com.brirono.xbs.data.resp.OrderIdResp;
import com.brirono.xbs.data.resp.RepairServiceResp;
import com.brirono.xbs.data.resp.UserInfo2Resp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.activity.user.CompleteInfoActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ServiceInfoFragment extends BaseFragment implements View.OnClickListener
{
    private FlyBanner banner;
    private int screenWidth;
    private TextView tvName;
    private TextView tvDoorFree;
    private TextView tvServiceFree;

    private LinearLayout llWeb;
    private WebView webView;

    /**
     * Single dialog reused by the three bottom-sheet methods; each call swaps its content view, so
     * opening one sheet replaces the previous one, and onStop dismisses it.
     */
    private AlertDialog dialog;

    /**
     * Null until bindService runs; until then requestOrder's success path returns without starting
     * anything.
     */
    private RepairService repairService;

    private WebViewHelper webContainer;

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_service;
    }

    @Override
    protected void initViews()
    {
        // The banner is made square, with width and height both set to screenWidth, so a
        // 1080-pixel-wide display gives a 1080×1080 banner.
        banner = (FlyBanner) findView(R.id.home_banner);
        //设置banner大小
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        screenWidth = dm.widthPixels;
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = screenWidth;
        banner.setLayoutParams(layoutParams);

        tvName = (TextView) findView(R.id.tv_name);
        tvDoorFree = (TextView) findView(R.id.tv_door_free);
        tvServiceFree = (TextView) findView(R.id.tv_service_free);

        //添加web容器
        llWeb = (LinearLayout) findView(R.id.ll_web);
        // The helper builds the web view in code and it is added to ll_web; onDestroyView later
        // removes and destroys this same instance.
        webContainer = new WebViewHelper(getContext());
        webView = webContainer.getWebView();
        webContainer.initWebSettings();
        llWeb.addView(webView);

        //添加点击事件
        findView(R.id.tv_custom).setOnClickListener(this);
        findView(R.id.tv_order).setOnClickListener(this);
        findView(R.id.rl_free).setOnClickListener(this);
        findView(R.id.rl_service).setOnClickListener(this);
        findView(R.id.rl_buying).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // The three close-button ids all dismiss the shared dialog, which is only non-null after
        // one of the sheet methods has created it.
        switch (v.getId())
        {
            case R.id.tv_complete:
                dialog.dismiss();
                break;
            case R.id.rl_service:
                showBaseServiceDialog();
                break;
            case R.id.rl_free:
                showFleeDialog();
                break;
            case R.id.tv_custom:
                showContactDialog();
                break;
            case R.id.rl_buying:
                showBuyingDialog();
                break;
            case R.id.tv_order:
                // Ordering needs a logged-in session; otherwise the login dialog is shown and no
                // request is made.
                if (HttpsContext.isLogin)
                    requestOrder();
                else
                    showLoginDialog();
                break;
            case R.id.tv_base_service:
                dialog.dismiss();
                break;
            case R.id.tv_flee_complete:
                dialog.dismiss();
                break;
        }
    }

    private void showBaseServiceDialog()
    {
        // The shared dialog is created once and reused; it is shown before setContentView because
        // AlertDialog installs its own layout when first shown, which would overwrite the custom
        // view.
        if (dialog == null)
            dialog = new AlertDialog.Builder(getActivity(), R.style.Translucent_NoTitle).create();
        dialog.show();
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.item_base_servjce);
        window.setGravity(Gravity.BOTTOM);
        View textView = dialog.findViewById(R.id.tv_base_service);
        textView.setOnClickListener(this);
        // Zero decor padding with MATCH_PARENT width and bottom gravity makes the sheet span the
        // full screen width at the bottom.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    private void showFleeDialog()
    {
        if (dialog == null)
            dialog = new AlertDialog.Builder(getActivity(), R.style.Translucent_NoTitle).create();
        dialog.show();
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.item_flee);
        window.setGravity(Gravity.BOTTOM);
        // The listener is set on each show because setContentView inflates a fresh view each time.
        View textView = dialog.findViewById(R.id.tv_flee_complete);
        textView.setOnClickListener(this);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /*服务采购*/
    private void showBuyingDialog()
    {
        if (dialog == null)
            dialog = new AlertDialog.Builder(getActivity(), R.style.Translucent_NoTitle).create();
        dialog.show();
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.item_service);
        window.setGravity(Gravity.BOTTOM);
        // tv_complete closes this purchasing sheet through onClick.
        View button = dialog.findViewById(R.id.tv_complete);
        button.setOnClickListener(this);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /**
     * Asks the server for an order id, then opens the service's first form with that id; failures
     * either prompt for missing profile info or toast the server message.
     */
    public void requestOrder()
    {
        ApiClient.get(this, "a/u/repairTaskBill/operation/get/0",
                new HttpCallback()
                {
                    @Override
                    public void onSuccess(String responseInfo, Call call, Response response)
                    {
                        OrderIdResp orderIdResp = JsonUtils.fromJson(responseInfo, OrderIdResp.class);
                        // Returns quietly when parsing fails or no service has been bound yet.
                        if(orderIdResp==null||repairService==null) return;
                        String orderId = orderIdResp.getData().getId();
                        boolean isNewRecord = orderIdResp.getData().getNewRecord();
                        String firstFormKey=repairService.getFirstFormKey();
                        // firstFormKey is used as the intent action, so an empty key leaves no
                        // target to open.
                        if(isEmptyText(firstFormKey))
                        {
                            showToast("firstFormKey is Empty");
                            return;
                        }
                        try
                        {
                            // An implicit intent by action carries the order id, the new-record
                            // flag and the bound service object; the host activity is then
                            // finished, and any exception from startActivity, such as no matching
                            // activity, is caught and printed.
                            Intent intent = new Intent();
                            intent.putExtra("ORDER_ID", orderId);
                            intent.putExtra("NEW_RECORD", isNewRecord);
                            intent.putExtra("WRITE_ORDER", repairService);
                            intent.setAction(firstFormKey);
                            ServiceInfoFragment.this.getActivity().startActivity(intent);
                            ServiceInfoFragment.this.getActivity().finish();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception error)
                    {
                        // Reads the error body as a BaseResp; one specific returnMsg opens the
                        // complete-info dialog, any other message is toasted, and a null response,
                        // body or parse result shows nothing.
                        if (response != null) {
                            ResponseBody body = response.body();
                            if (body != null) {
                                try {
                                    String errorInfo = body.string();
                                    BaseResp baseResp = JsonUtils.fromJson(errorInfo, BaseResp.class);
                                    if (baseResp != null) {
                                        if("repair:taskbill:repairTaskBill:fillInOrder".equals(baseResp.getReturnMsg())) {
                                            showCompleteInfoDialog();
                                        } else {
                                            showToast(baseResp.getReturnMsg());
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected void initData()
    {
        // Without a REPAIR_ID no request is sent and the views stay unbound.
        String repairID = getActivity().getIntent().getStringExtra("REPAIR_ID");
        if (!isEmptyText(repairID))
        {//显示维修服务
            // The request carries the repair id, the literal "1", the current city id and the
            // current formatted time.
            RepairReq repairReq = new RepairReq(repairID, "1", AppConfig.cityId, TimeUtils.currentTimeFormat());
            ApiClient.post(this, "a/repairService/getRepairService",
                    JsonUtils.toJson(repairReq), new HttpCallback()
                    {
                        @Override
                        public void onSuccess(String responseInfo, Call call, Response response)
                        {
                            RepairServiceResp resp = JsonUtils.fromJson(responseInfo, RepairServiceResp.class);
                            if (resp == null) return;
                            RepairService auxiliaryService = resp.getData();
                            if (auxiliaryService != null) {
                                bindService(auxiliaryService);
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception error)
                        {
                            showResponseError(response);
                        }
                    });
        }
    }

    private void bindService(RepairService service)
    {
        // Stored for requestOrder, which reads its first form key and passes the object on in the
        // intent.
        repairService = service;
        tvName.setText(service.getServiceName());
        BigDecimal unitPrice = service.getUnitPrice();
        BigDecimal defaultPrice = service.getDefaultPrice();
        BigDecimal activityDefaultPrice = service.getActivityDefaultPrice();
        BigDecimal activityUnitPrice = service.getActivityUnitPrice();
        // An empty activity subject selects the regular prices, otherwise the activity prices; a
        // null price shows as 0, so defaultPrice 50 gives "¥ 50 元/次" and null gives "¥ 0 元/次".
        if (TextUtils.isEmpty(service.getActivitySubject()))
        {
            BigDecimal doorPrice = defaultPrice == null ? new BigDecimal(0.0) : defaultPrice;
            BigDecimal servicePrice = unitPrice == null ? new BigDecimal(0.0) : unitPrice;
            tvDoorFree.setText(String.format("¥ %s 元/次", doorPrice));
            tvServiceFree.setText(String.format("¥ %s 元/点", servicePrice));
        }
        else
        {
            BigDecimal doorPrice = activityDefaultPrice == null ? new BigDecimal(0.0) : activityDefaultPrice;
            BigDecimal servicePrice = activityUnitPrice == null ? new BigDecimal(0.0) : activityUnitPrice;
            tvDoorFree.setText(String.format("¥ %s 元/次", doorPrice));
            tvServiceFree.setText(String.format("¥ %s 元/点", servicePrice));
        }
        // banner设置
        List<String> banners = new ArrayList<>();
        String bannersTitle = service.getTitleImg();
        if (!TextUtils.isEmpty(bannersTitle)) banners.add(bannersTitle + "@h_" + screenWidth);
        String img1 = service.getAdImg1();
        if (!TextUtils.isEmpty(img1)) banners.add(img1 + "@h_" + screenWidth);
        String img2 = service.getAdImg2();
        if (!TextUtils.isEmpty(img2)) banners.add(img2 + "@h_" + screenWidth);
        String img3 = service.getAdImg3();
        if (!TextUtils.isEmpty(img3)) banners.add(img3 + "@h_" + screenWidth);
        banner.setImagesUrl(banners);
        banner.setIndicatorDrawable(R.drawable.banner_indicator_default);
        //web展示内容
        webContainer.loadUrl(AppConfig.baseUrl + "/repairService/memo/" + service.getId());
    }

    /**
     * Builds its own dialog rather than the shared one; it cannot be dismissed by touching
     * outside, and confirming opens CompleteInfoActivity.
     */
    public void showCompleteInfoDialog()
    {
        final AlertDialog infoDialog = new AlertDialog.Builder(getActivity(), R.style.Translucent_NoTitle).create();
        infoDialog.show();
        infoDialog.setCanceledOnTouchOutside(false);
        infoDialog.getWindow().setContentView(R.layout.view_dialog2);
        TextView tvContent = ((TextView) infoDialog.findViewById(R.id.tv_content));
        tvContent.setText("您尚未完成个人信息，是否去完善?");
        infoDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                infoDialog.dismiss();
            }
        });
        infoDialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                infoDialog.dismiss();
                startActivity(new Intent(getActivity(), CompleteInfoActivity.class));
            }
        });
    }

    /**
     * Reuses the two-button dialog layout with relabeled buttons: the cancel button leads to a
     * phone call dialog and the sure button to an in-app chat.
     */
    private void showContactDialog()
    {
        final AlertDialog contactDialog = new AlertDialog.Builder(getContext(), R.style.Translucent_NoTitle).create();
        contactDialog.show();
        contactDialog.setCanceledOnTouchOutside(false);
        contactDialog.getWindow().setContentView(R.layout.view_dialog2);
        TextView tvContent = ((TextView) contactDialog.findViewById(R.id.tv_content));
        tvContent.setText(R.string.me_hint_phone);
        TextView tvCancel = (TextView) contactDialog.findViewById(R.id.tv_cancel);
        tvCancel.setText(R.string.me_mobile);
        TextView tvSure = (TextView) contactDialog.findViewById(R.id.tv_sure);
        tvSure.setText(R.string.me_im);
        tvCancel.setOnClickListener(new View.OnClickListener()
        { @Override public void onClick(View v) { contactDialog.dismiss(); showCallDialog("4000000000"); } });
        tvSure.setOnClickListener(new View.OnClickListener()
        { @Override public void onClick(View v) { contactDialog.dismiss(); startCustomerChat(); } });}

    private void startCustomerChat()
    {
        // Chat needs login; the customer service user is looked up for the current city, and only
        // the success path is handled here.
        if (!HttpsContext.isLogin)
            showLoginDialog();
        else
        {
            ApiClient.get(this, "a/u/im/user/getCustomerServiceUser/" + AppConfig.cityId,
                    new HttpCallback()
                    {
                        @Override
                        public void onSuccess(String responseInfo, Call call, Response response)
                        {
                            UserInfo2Resp userInfo2Resp = JsonUtils.fromJson(responseInfo, UserInfo2Resp.class);
                            startChatWithUser(userInfo2Resp);
                        }
                    });
        }
    }

    private void startChatWithUser(UserInfo2Resp userInfo2Resp)
    {
        // A null response or null user ends here without opening a chat.
        if(userInfo2Resp==null) return;
        UserInfo2 toUser = userInfo2Resp.getData();
        if(toUser==null) return;
        // The shared cache is created on first use and the user is stored under its id, so the
        // provider below can resolve that id.
        if(AppConfig.imUserInfoCache==null)
            AppConfig.imUserInfoCache=new HashMap<>();
        AppConfig.imUserInfoCache.put(
                toUser.getId(),
                new ImUserInfo(toUser.getId(), toUser.getName(),
                        toUser.getPhoto() == null ? null : Uri.parse(toUser.getPhoto()), toUser.getCode()));
        // The provider answers user lookups from the shared cache and returns null for ids not
        // stored there.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider()
        {
            @Override
            public UserInfo getUserInfo(String userId)
            {
                return AppConfig.imUserInfoCache==null?null:AppConfig.imUserInfoCache.get(userId);
            }
        }, true);
        // Any exception from starting the private chat is caught and printed.
        try {
            RongIM.getInstance().startPrivateChat(getContext(), toUser.getId(), toUser.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        //恢复web容器
        if (webView != null)
        {
            webView.onResume();
        }
        // banner is set in initViews, which runs before this is called.
        banner.startAutoPlay();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (webView != null)
        {
            webView.onPause();
        }
        banner.stopAutoPlay();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Only the shared sheet dialog is dismissed here; the other dialogs are local to their
        // methods.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (webView != null)
        {
            // Children are cleared and the view is detached from its parent before destroy;
            // setting it to null makes onResume and onPause skip it afterwards.
            webView.removeAllViews();
            llWeb.removeView(webView);
            webView.destroy();
            webView = null;
        }
        System.gc();
    }
}
