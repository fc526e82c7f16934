/*
 * Shows one product with a square image banner, its name and price, and an embedded web page
 * holding its description, plus buttons for customer service, add to cart and buy. newInstance
 * stores the goods id in the arguments, and initViews reads it back and builds the views. initData
 * fetches the product so showCommodity can fill them in and keep the returned record for the buy
 * screen. Cart and buy require a login, and the service dialog leads to a phone call or to an
 * in-app chat set up through RongIM. Resume and pause are passed on to the web view and banner,
 * and onDestroy destroys the web view.
 */
package com.brirono.xbs.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirono.http.LoginState;
import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.banner.FlyBanner;
import com.brirono.xbs.R;
import com.brirono.xbs.helper.WebViewHelper;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.CommodityImg;
import com.brirono.xbs.data.bean.CommodityInfo;
import com.brirono.xbs.data.bean.CommodityShoppingCart;
import com.brirono.xbs.data.bean.ImUserInfo;
import com.brirono.xbs.data.bean.UserInfo2;
import com.brirono.xbs.data.resp.CommodityInfoResp2;
import com.brirono.xbs.data.resp.UserInfo2Resp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.activity.ShopOrderActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ProductFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Id passed in through newInstance, used to fetch the product and to add it to the cart.
     */
    private String goodsId;
    /**
     * Id taken from the server's record, used for the description page URL.
     */
    private String commodityId;
    /**
     * Null until the detail response arrives, so a buy tap before then sends a null GOODS_INFO
     * extra.
     */
    private CommodityInfo commodity;
    private WebViewHelper webHelper;
    private WebView webView;

    private TextView priceView;
    private TextView nameView;
    private FlyBanner banner;
    private int screenWidth;
    private LinearLayout webContainer;

    public static ProductFragment newInstance(String goodsId) {
        ProductFragment fragment = new ProductFragment();

        Bundle bundle = new Bundle();
        // The GOODS_ID key must match the one read back in initViews.
        bundle.putString("GOODS_ID", goodsId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_product;
    }

    @Override
    protected void initViews() {
        banner = (FlyBanner) findView(R.id.product_banner);
        priceView = (TextView) findView(R.id.tv_product_price);
        nameView = (TextView) findView(R.id.tv_product_name);
        TextView addCarView = (TextView) findView(R.id.tv_add_car);
        addCarView.setBackgroundColor(Color.parseColor("#fe8600"));

        WindowManager manager = getActivity().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        // The banner is sized to a square of the screen width in pixels: a screen 1080 wide gives
        // a 1080 by 1080 banner.
        screenWidth = dm.widthPixels;
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        params.width = screenWidth;
        params.height = screenWidth;
        banner.setLayoutParams(params);

        webContainer = (LinearLayout) findView(R.id.ll_web);
        webHelper = new WebViewHelper(context);
        webView = webHelper.getWebView();
        webHelper.init();
        // The helper-built WebView is inserted into the ll_web container here and taken out again
        // in onDestroy before it is destroyed.
        webContainer.addView(webView);

        findView(R.id.tv_custom).setOnClickListener(this);
        addCarView.setOnClickListener(this);
        findView(R.id.tv_buy).setOnClickListener(this);
        // initData builds its URL from goodsId, so it depends on this read having happened.
        goodsId = getArguments().getString("GOODS_ID");
    }

    @Override
    protected void initData() {
        requestHelper.get(ProductFragment.this, "a/commodity/getCommodityInfo/" + goodsId, new HttpCallback() {
            @Override
            public void onSuccess(String response, Call call, Response response1) {
                CommodityInfoResp2 resp = JsonUtils.fromJson(response, CommodityInfoResp2.class);
                showCommodity(resp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                showResponseError(response);
            }
        });
    }

    private void showCommodity(CommodityInfoResp2 resp) {
        if (resp != null && resp.getData() != null) {
            CommodityInfo data = resp.getData();
            commodity = data;
            commodityId = data.getId();
            List<CommodityImg> commodityImgList = data.getCommodityImgList();
            // When the image list is null the banner is left unset, while the name, price and
            // description still load.
            if (commodityImgList != null) {
                ArrayList<String> urls = new ArrayList<>();
                for (int i = 0; i < commodityImgList.size(); i++) {
                    String fileContent = commodityImgList.get(i).getFileContent();
                    // Each image URL gets "@h_" plus the screen width appended; a width of 1080
                    // adds @h_1080.
                    urls.add(fileContent + "@h_" + screenWidth);
                }
                banner.setImagesUrl(urls);
                banner.a(R.drawable.shop_banner_selector);
            }
            nameView.setText(data.getName());
            BigDecimal price = data.getMarketingPrice();
            // A BigDecimal is formatted through its toString, so 12.50 shows as ¥ 12.50 and a null
            // price as ¥ null.
            priceView.setText(String.format("¥ %s", price));
            webHelper.loadUrl(AppConfig.baseUrl + "/commodity/memo/" + commodityId);
        }
    }

    @Override
    public void onClick(View v) {
        // Cart and buy check the login flag first and show the login dialog instead when it is
        // false; customer service needs no login here, though the chat path checks again.
        switch (v.getId()) {
            case R.id.tv_custom:
                showServiceDialog();
                break;
            case R.id.tv_add_car:
                if (!LoginState.isLoggedIn) {
                    showLoginDialog();
                    return;
                }
                addToCart();
                break;
            case R.id.tv_buy:
                if (!LoginState.isLoggedIn) {
                    showLoginDialog();
                    return;
                }
                Intent intent = new Intent(getActivity(), ShopOrderActivity.class);
                intent.putExtra("GOODS_INFO", commodity);
                startActivity(intent);
                break;
        }
    }

    private void addToCart() {
        CommodityShoppingCart cart = new CommodityShoppingCart();
        // The cart entry carries only a commodity built from goodsId; no quantity is set here.
        cart.setCommodity(new CommodityInfo(goodsId));
        String json = JsonUtils.toJson(cart);
        requestHelper.post(getActivity(), "a/u/commodity/cart/addToCart", json, new HttpCallback() {

            @Override
            public void onSuccess(String response, Call call, Response response1) {
                showToast("加入购物车成功");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                showResponseError(response);
            }
        });
    }

    private void showServiceDialog() {
        // Reuses the two-button dialog layout, relabelling the cancel button as the phone option
        // and the confirm button as the chat option.
        final AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.Translucent_NoTitle).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setContentView(R.layout.view_dialog2);
        TextView contentView = (TextView) dialog.findViewById(R.id.tv_content);
        contentView.setText(R.string.me_hint_phone);
        TextView cancelView = (TextView) dialog.findViewById(R.id.tv_cancel);
        cancelView.setText(R.string.me_mobile);
        TextView sureView = (TextView) dialog.findViewById(R.id.tv_sure);
        sureView.setText(R.string.me_im);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showCallDialog("4000000000");
            }
        });
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                contactService();
            }
        });
    }

    /**
     * Login is checked again because the service dialog can be opened without one. Only success is
     * handled: the service user's profile is fetched and handed to startChatWithService.
     */
    private void contactService() {
        if (!LoginState.isLoggedIn) {
            showLoginDialog();
        } else {
            requestHelper.get(ProductFragment.this, "a/u/im/user/getCustomerServiceUser/" + AppConfig.customerServiceUserId, new HttpCallback() {

                @Override
                public void onSuccess(String response, Call call, Response response1) {
                    UserInfo2Resp resp = JsonUtils.fromJson(response, UserInfo2Resp.class);
                    startChatWithService(resp);
                }
            });
        }
    }

    /**
     * Registers the service user in the shared AppConfig.imUserInfoMap, creating the map on first
     * use. It then installs a provider that reads that map at lookup time, so entries added later
     * are also found. A null photo becomes a null Uri. Any exception from starting the private
     * chat is printed and the screen stays as it is.
     */
    private void startChatWithService(UserInfo2Resp resp) {
        if (resp != null) {
            UserInfo2 data = resp.getData();
            if (data != null) {
                if (AppConfig.imUserInfoMap == null) {
                    AppConfig.imUserInfoMap = new HashMap<>();
                }
                AppConfig.imUserInfoMap.put(data.getId(), new ImUserInfo(data.getId(),
                        data.getName(), data.getPhoto() == null ? null : Uri.parse(data.getPhoto()), data.getCode()));
                RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                    @Override
                    public UserInfo getUserInfo(String s) {
                        return AppConfig.imUserInfoMap == null ? null
                                : AppConfig.imUserInfoMap.get(s);
                    }
                }, true);
                try {
                    RongIM.getInstance().startPrivateChat(getContext(), data.getId(), data.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The web view is resumed and paused with the fragment, and the banner's auto-play is
        // started and stopped alongside it.
        if (webView != null) {
            webView.onResume();
        }
        banner.startAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
        banner.stopAutoPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is emptied and detached from its container before destroy(), and the field
        // is nulled so onResume and onPause skip it afterwards. System.gc() only requests a
        // collection.
        if (webView != null) {
            webView.removeAllViews();
            webContainer.removeView(webView);
            webView.destroy();
            webView = null;
        }
        System.gc();
    }
}
