/*
 * Shows one product's detail screen and lets the user contact customer service, add the product to
 * the cart or start an order. initView reads the goods id from the fragment arguments, makes the
 * banner a square as wide as the screen and attaches this fragment as click listener for three
 * buttons. initData fetches the product, and bindCommodity fills the banner, name and price and
 * loads a description page into the web view. The chat path runs showServiceDialog, then
 * startChat, then openPrivateChat: it fetches the service user for the current city, stores that
 * user in the shared AppConfig.imUserInfoCache and opens a RongIM private chat that reads names
 * from that cache. Banner auto-play follows onResume/onPause, and the web view is released in
 * onDestroy.
 */
package com.brirono.xbs.ui.fragment.shop;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.web.X5WebView;
import com.brirono.widget.banner.Banner;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.im.ImUserInfo;
import com.brirono.xbs.bean.im.UserInfo2;
import com.brirono.xbs.bean.shop.CommodityImg;
import com.brirono.xbs.bean.shop.CommodityInfo;
import com.brirono.xbs.bean.shop.CommodityShoppingCart;
import com.brirono.xbs.ui.activity.shop.ShopOrderActivity;
import com.brirono.xbs.ui.fragment.AppBaseFragment;
import com.yanzhenjie.nohttp.RequestMethod;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商品Fragment
 */
public class ProductFragment extends AppBaseFragment implements View.OnClickListener {

    /**
     * Product last bound by bindCommodity; it stays null until a load succeeds, and the buy button
     * hands this object to the order screen.
     */
    private CommodityInfo commodity;
    private Banner banner;
    private int screenWidth;
    private TextView priceView;
    private TextView nameView;
    private X5WebView webView;
    private String goodsId;

    /**
     * The id is stored in the arguments under "GOODS_ID", and initView reads it back from there.
     */
    public static ProductFragment newInstance(String goodsId) {
        Bundle args = new Bundle();
        args.putString("GOODS_ID", goodsId);
        ProductFragment fragment = new ProductFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_product;
    }

    @Override
    protected void initView() {
        banner = (Banner) findView(R.id.product_banner);
        priceView = (TextView) findView(R.id.tv_product_price);
        nameView = (TextView) findView(R.id.tv_product_name);
        TextView addCar = (TextView) findView(R.id.tv_add_car);
        addCar.setBackgroundColor(Color.parseColor("#fe8600"));
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        // Setting width and height both to the screen width makes the banner square, e.g.
        // 1080×1080 on a display 1080 pixels wide.
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = screenWidth;
        banner.setLayoutParams(layoutParams);

        webView = (X5WebView) findView(R.id.web);

        findView(R.id.tv_custom).setOnClickListener(this);
        addCar.setOnClickListener(this);
        findView(R.id.tv_buy).setOnClickListener(this);

        // initData builds its request URL from this id, so it has to be set before any fetch.
        goodsId = getArguments().getString("GOODS_ID");
    }

    @Override
    protected void initData() {
        // The id is the last path segment; only success is handled, so a failed fetch leaves the
        // views as the layout defines them.
        BeanRequest<CommodityInfo> request = new BeanRequest<>("/a/commodity/getCommodityInfo/" + goodsId, RequestMethod.GET, CommodityInfo.class);
        sendRequest(request, new HttpListener<BaseResp<CommodityInfo>>() {
            @Override
            public void onSucceed(BaseResp<CommodityInfo> baseResp) {
                bindCommodity(baseResp.getData());
            }
        });
    }

    private void bindCommodity(CommodityInfo commodity) {
        // Null data leaves the field and every view as they were.
        if (commodity == null) {
            return;
        }
        this.commodity = commodity;

        String commodityId = commodity.getId();
        List<CommodityImg> commodityImgList = commodity.getCommodityImgList();
        if (commodityImgList != null) {
            ArrayList<String> bannerUrls = new ArrayList<>();
            for (int i = 0; i < commodityImgList.size(); i++) {
                // Each image URL gets "@h_" and the screen width added, e.g. ".../a.jpg@h_1080";
                // if the image list is null, the banner is not updated.
                bannerUrls.add(commodityImgList.get(i).getFileContent() + "@h_" + screenWidth);
            }
            banner.setBannerUrl(bannerUrls);
        }
        nameView.setText(commodity.getName());
        BigDecimal marketingPrice = commodity.getMarketingPrice();
        // The BigDecimal is printed with %s, so a null price shows as "¥ null".
        priceView.setText(String.format("¥ %s", marketingPrice));

        // The description page uses the id from the response, not goodsId.
        webView.loadPage(AppConfig.baseUrl + "/commodity/memo/" + commodityId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_custom:
                showServiceDialog();
                break;
            case R.id.tv_add_car:
                // Login state comes from the global HttpsContext.isLogin flag; logged-out users
                // get requireLogin instead.
                if (HttpsContext.isLogin) {
                    addToCart();
                } else {
                    requireLogin();
                }
                break;
            case R.id.tv_buy:
                if (HttpsContext.isLogin) {
                    Intent intent = new Intent(getActivity(), ShopOrderActivity.class);
                    // The full commodity bound by bindCommodity is passed to the order screen
                    // under "GOODS_INFO".
                    intent.putExtra("GOODS_INFO", commodity);
                    startActivity(intent);
                } else {
                    requireLogin();
                }
                break;

        }
    }

    private void addToCart() {
        CommodityShoppingCart cart = new CommodityShoppingCart();
        // The cart body carries only a CommodityInfo built from goodsId, so it does not wait for
        // the product load.
        cart.setCommodity(new CommodityInfo(goodsId));
        BeanRequest<Void> request = new BeanRequest<>("/a/u/commodity/cart/addToCart", RequestMethod.POST, Void.class);
        request.setRequestBody(cart);
        sendRequest(request, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> baseResp) {
                showToast("加入购物车成功");
            }
        });
    }

    private void showServiceDialog() {
        // show() comes before setContentView because AlertDialog sets its own content while it is
        // first shown, which would replace a layout set earlier; the view lookups below then
        // search the new layout.
        AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.Translucent_NoTitle).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setContentView(R.layout.view_dialog6);

        dialog.findViewById(R.id.tv_choice_call).setOnClickListener(view -> callService(dialog, view));
        dialog.findViewById(R.id.tv_choice_chat).setOnClickListener(view -> chatWithService(dialog, view));
        dialog.findViewById(R.id.tv_choice_cancel).setOnClickListener(view -> dismissDialog(dialog, view));
    }

    // 打电话
    private void callService(AlertDialog dialog, View view) {
        // The chooser is closed before the phone dialog opens, so the two never stack.
        dialog.dismiss();
        showCallPhoneDialog("4001234567");
    }

    // 聊天
    private void chatWithService(AlertDialog dialog, View view) {
        dialog.dismiss();
        startChat();
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    private void startChat() {
        // Chat is reached from the service dialog, which does not check login, so the check is
        // made here.
        if (!HttpsContext.isLogin) {
            requireLogin();
            return;
        }
        // The service user is chosen per AppConfig.cityId.
        BeanRequest<UserInfo2> request = new BeanRequest<>("/a/u/im/user/getShopCustomerServiceUser/" + AppConfig.cityId, RequestMethod.GET, UserInfo2.class);
        sendRequest(request, new HttpListener<BaseResp<UserInfo2>>() {
            @Override
            public void onSucceed(BaseResp<UserInfo2> baseResp) {
                openPrivateChat(baseResp.getData());
            }
        });
    }

    private void openPrivateChat(UserInfo2 service) {
        if (null == service) {
            return;
        }
        // The cache is created on first use in shared AppConfig state and is keyed by the IM user
        // id.
        if (AppConfig.imUserInfoCache == null) {
            AppConfig.imUserInfoCache = new HashMap<>();
        }
        // The photo string is turned into a Uri only when it is present, otherwise null is stored.
        AppConfig.imUserInfoCache.put(service.getId(), new ImUserInfo(service.getId(), service.getName(), service.getPhoto() == null ? null : Uri.parse(service.getPhoto()), service.getCode()));
        // The provider answers from the cache filled just above, so the chat can show the service
        // user's name and photo.
        RongIM.setUserInfoProvider(s -> getUserInfo(s), true);
        try {
            // Any exception from opening the chat is only printed, and the user stays on this
            // screen.
            RongIM.getInstance().startPrivateChat(getContext(), service.getId(), service.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the cache does not exist yet or holds no entry for the id.
     */
    private static UserInfo getUserInfo(String userId) {
        if (AppConfig.imUserInfoCache == null) {
            return null;
        }
        return AppConfig.imUserInfoCache.get(userId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-play runs only while the fragment is resumed.
        banner.setAutoPlay(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        banner.setAutoPlay(false);
    }

    @Override
    public void onDestroy() {
        // The field is nulled after release, so a second onDestroy skips the release.
        if (webView != null) {
            webView.release();
            webView = null;
        }
        super.onDestroy();
    }
}
