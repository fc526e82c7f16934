/*
 * Drives the home screen: initView looks up the views and click targets, and initData sends four
 * requests whose callbacks fill the banner, the two-titles-per-page scrolling news, the
 * repair-service grid and the recommended-goods grid. The selected city lives in static AppConfig
 * fields that other screens share. onResume sets a default city when no name is set, and both the
 * city picker's result and a "location" bus message reload the repair services for the current
 * city. The unread badge is redrawn by onBusMsg, which EventBus calls and which the local
 * "MsgChange" receiver also calls directly. The receiver is registered in onResume and removed in
 * onPause; the EventBus subscription is removed in onStop.
 */
package com.brirono.xbs.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.brirono.common.SpHelper;
import com.brirono.common.TimeUtils;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.widget.banner.Banner;
import com.brirono.widget.textview.ScrollTextView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.im.ImUserInfo;
import com.brirono.xbs.bean.im.UserInfo2;
import com.brirono.xbs.bean.news.SysNews;
import com.brirono.xbs.bean.repair.RepairService;
import com.brirono.xbs.receiver.MsgChangeReceiver;
import com.brirono.xbs.bean.shop.EsCommodityInfo;
import com.brirono.xbs.ui.adapter.RepairServiceFragmentAdapter;
import com.brirono.xbs.ui.adapter.RecommendAdapter;
import com.brirono.xbs.ui.activity.MsgListActivity;
import com.brirono.xbs.ui.activity.news.NewsWebActivity;
import com.brirono.xbs.ui.activity.news.TopLineActivity;
import com.brirono.xbs.ui.activity.news.TopLineWebActivity;
import com.brirono.xbs.ui.activity.repair.RepairIntroduceActivity;
import com.brirono.xbs.ui.activity.repair.RepairListActivity;
import com.brirono.xbs.ui.activity.repair.SelectProvinceActivity;
import com.brirono.xbs.ui.activity.shop.ShopDetailActivity;
import com.brirono.xbs.ui.activity.shop.ShopHotActivity;
import com.yalantis.ucrop.util.ScreenUtils;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends AppLoadFragment implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    /**
     * Unread-message badge. onBusMsg hides it, shows a number, or shows a capped label.
     */
    public TextView msgCountView;
    /** Sets the unread count a "MsgChange" broadcast carries and shows it on the badge. */
    private final MsgChangeReceiver msgChangeReceiver = new MsgChangeReceiver(count -> {
        // The count is stored before onBusMsg runs, because onBusMsg reads
        // AppConfig.unreadMessageCount to build the badge text.
        AppConfig.unreadMessageCount = count;
        // Calls the "msg" branch of the bus handler directly, so a broadcast updates the badge
        // without posting anything to EventBus.
        onBusMsg(new BusMsg("msg"));
    });

    private ViewGroup headerLayout;
    private TextView locationView;
    private Banner bannerView;
    private ScrollTextView scrollNewsView;
    private RecyclerView repairServiceView;
    private RecyclerView recommendView;

    @Override
    protected void initView() {
        AppBarLayout appBarLayout = (AppBarLayout) findView(R.id.app_bar_layout);
        headerLayout = (ViewGroup) findView(R.id.ll_header);
        bannerView = (Banner) findView(R.id.banner_home);
        appBarLayout.addOnOffsetChangedListener(this);//注册监听函数
        locationView = (TextView) findView(R.id.tv_location);
        msgCountView = (TextView) findView(R.id.tv_msg_count);
        scrollNewsView = (ScrollTextView) findView(R.id.scroll_view);
        repairServiceView = (RecyclerView) findView(R.id.rv_service);
        // The spacing decoration is added once here, not in loadRepairServices. That method can
        // run many times, and it only swaps the layout manager and adapter.
        repairServiceView.addItemDecoration(new GridSpacingItemDecoration(3, ScreenUtils.dip2px(getContext(), 10), false));
        recommendView = (RecyclerView) findView(R.id.rv_recommend);
        locationView.setOnClickListener(this);
        msgCountView.setOnClickListener(this);

        findView(R.id.iv_msg).setOnClickListener(this);
        findView(R.id.tv_repair).setOnClickListener(this);
        findView(R.id.tv_repair_home).setOnClickListener(this);
        findView(R.id.tv_vip).setOnClickListener(this);
        findView(R.id.tv_contact_custom).setOnClickListener(this);
        findView(R.id.tv_about_us).setOnClickListener(this);
        findView(R.id.tv_repair_sure).setOnClickListener(this);
        findView(R.id.tv_invitation).setOnClickListener(this);
        findView(R.id.tv_project_build).setOnClickListener(this);
        findView(R.id.tv_service_more).setOnClickListener(this);
        findView(R.id.tv_recommend_more).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_msg:
            case R.id.tv_msg:
                if (HttpsContext.isLogin) {
                    startActivity(new Intent(getActivity(), MsgListActivity.class));
                } else {
                    requireLogin();
                }
                break;
            case R.id.tv_location:
                intent = new Intent(getActivity(), SelectProvinceActivity.class);
                intent.putExtra("CITY_ID", AppConfig.cityId);
                // Request code 100 is the one onActivityResult checks. The current city id is sent
                // so the picker can start from it.
                startActivityForResult(intent, 100);
                break;
            case R.id.tv_repair:
            case R.id.tv_service_more:
                // Both repair entries need a city, because the repair requests are built from
                // AppConfig.cityId.
                if (TextUtils.isEmpty(AppConfig.cityId)) {
                    showToast("请先选择城市");
                } else {
                    startActivity(new Intent(getActivity(), RepairListActivity.class));
                }
                break;
            case R.id.tv_repair_home:
                showToast("暂未开通，敬请期待！");
                break;
            case R.id.tv_vip:
                if (TextUtils.isEmpty(AppConfig.cityId)) {
                    showToast("请先选择城市");
                } else {
                    intent = new Intent(getActivity(), RepairListActivity.class);
                    intent.putExtra("IS_VIP", true);
                    startActivity(intent);
                }
                break;
            case R.id.tv_about_us:
                // The about, repair-guarantee, invitation and project pages all open
                // NewsWebActivity. They differ only in the FLAG extra, 1 to 4.
                intent = new Intent(getActivity(), NewsWebActivity.class);
                intent.putExtra("FLAG", 1);
                startActivity(intent);
                break;
            case R.id.tv_repair_sure:
                intent = new Intent(getActivity(), NewsWebActivity.class);
                intent.putExtra("FLAG", 2);
                startActivity(intent);
                break;
            case R.id.tv_invitation:
                intent = new Intent(getActivity(), NewsWebActivity.class);
                intent.putExtra("FLAG", 3);
                startActivity(intent);
                break;
            case R.id.tv_project_build:
                intent = new Intent(getActivity(), NewsWebActivity.class);
                intent.putExtra("FLAG", 4);
                startActivity(intent);
                break;
            case R.id.tv_contact_custom:
                // The contact dialog is shown only to logged-in users; anyone else is sent to
                // requireLogin.
                if (HttpsContext.isLogin) {
                    showContactDialog();
                } else {
                    requireLogin();
                }
                break;
            case R.id.tv_recommend_more:
                intent = new Intent(getActivity(), ShopHotActivity.class);
                intent.putExtra("POSITION", 2);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initData() {

        BeanListRequest<SysNews> request = new BeanListRequest<>("/a/sysNews/getInfo/6/1/3", RequestMethod.GET, SysNews.class);
        // With this NoHttp cache mode the network is tried first, and the cached response is used
        // only if the network request fails. The home screen can still show stale content offline.
        request.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object data) {
                // The listener hands over a plain Object, so it is cast to the BaseResp list type
                // that matches the bean class given to the request.
                handleResponse((BaseResp<List<SysNews>>) data);
            }

            public void handleResponse(BaseResp<List<SysNews>> data) {
                initBanner(data.getData());
            }
        });

        BeanListRequest<SysNews> request2 = new BeanListRequest<>("/a/sysNews/getInfo/1/1/8", RequestMethod.GET, SysNews.class);
        request2.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        sendRequest(request2, new HttpListener() {
            @Override
            public void onSucceed(Object data) {
                handleResponse((BaseResp<List<SysNews>>) data);
            }

            public void handleResponse(BaseResp<List<SysNews>> data) {
                initScrollNews(data.getData());
            }
        });

        loadRepairServices();

        // POST request whose JSON body is just an empty object. The response fills the
        // recommended-goods grid.
        BeanListRequest<EsCommodityInfo> request5 = new BeanListRequest<>("/a/commodity/getCommodityInfoList/5/1/6", RequestMethod.POST, EsCommodityInfo.class);
        request5.setDefineRequestBodyForJson("{}");
        request5.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        sendRequest(request5, new HttpListener() {
            @Override
            public void onSucceed(Object data) {
                handleResponse((BaseResp<List<EsCommodityInfo>>) data);
            }

            public void handleResponse(BaseResp<List<EsCommodityInfo>> data) {
                List<EsCommodityInfo> list = data.getData();
                if (list == null) {
                    // A null list makes the grid INVISIBLE, so it keeps its layout space. An empty
                    // list still gets an adapter.
                    recommendView.setVisibility(View.INVISIBLE);
                } else {
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
                    recommendView.setLayoutManager(gridLayoutManager);
                    recommendView.addItemDecoration(new GridSpacingItemDecoration(3, ScreenUtils.dip2px(getContext(), 10), false));
                    recommendView.setAdapter(new RecommendAdapter(list));
                }
            }
        });
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        //verticalOffset变化区间是：最大值：0，最小值：- appBarLayout.getTotalScrollRange()
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        //透明度的范围是0-255，按滚动比例乘以一个因子
        int alpha = (int) ((Math.abs((float) verticalOffset) / totalScrollRange) * 250);
        //设置透明度
        headerLayout.getBackground().mutate().setAlpha(alpha);
    }

    private void initBanner(List<SysNews> list) {
        if (list == null) {
            return;
        }
        List<String> strings = new ArrayList<>();
        // Image URLs keep list order, so banner position i maps straight to list element i in
        // onBannerClick.
        for (int i = 0; i < list.size(); i++) {
            strings.add(list.get(i).getTitleImg());
        }
        bannerView.setBannerUrl(strings);
        bannerView.setOnItemClickListener(position -> onBannerClick(list, position));
    }

    private void onBannerClick(List list, int position) {
        // refType picks the target screen: "1" a headline web page, "2" a repair introduction, "3"
        // a commodity detail. Any other value does nothing.
        String type = ((SysNews) list.get(position)).getRefType();
        String id = ((SysNews) list.get(position)).getRefId();
        Intent intent;
        switch (type) {
            case "1":
                // In every branch an empty refId cancels navigation, so a banner with a type but
                // no target is just a picture.
                if (!TextUtils.isEmpty(id)) {
                    intent = new Intent(getActivity(), TopLineWebActivity.class);
                    intent.putExtra("WEB_ID", id);
                    startActivity(intent);
                }
                break;
            case "2":
                if (!TextUtils.isEmpty(id)) {
                    intent = new Intent(getActivity(), RepairIntroduceActivity.class);
                    intent.putExtra("REPAIR_ID", id);
                    startActivity(intent);
                }
                break;
            case "3":
                if (!TextUtils.isEmpty(id)) {
                    intent = new Intent(getActivity(), ShopDetailActivity.class);
                    intent.putExtra("COMMODITY_INFO_ID", id);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    private void loadRepairServices() {
        String cityId;
        // If no city has been chosen, the fixed id that onResume also uses as its default is sent,
        // so the grid can load before onResume has run.
        if (!TextUtils.isEmpty(AppConfig.cityId)) {
            cityId = AppConfig.cityId;
        } else {
            cityId = "320100";
        }
        // The request body carries the city id, the current formatted time and the constant 1. The
        // service list is scoped to that city.
        RepairService repairService = new RepairService(cityId, TimeUtils.currentTimeFormat(), 1);
        BeanListRequest<RepairService> request3 = new BeanListRequest<>("/a/repairService/listRepairService/1/6", RequestMethod.POST, RepairService.class);
        request3.setRequestBody(repairService);
        request3.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        sendRequest(request3, new HttpListener() {
            @Override
            public void onSucceed(Object data) {
                handleResponse((BaseResp<List<RepairService>>) data);
            }

            public void handleResponse(BaseResp<List<RepairService>> data) {
                List<RepairService> list = data.getData();
                if (list == null) {
                    repairServiceView.setVisibility(View.INVISIBLE);
                } else {
                    // Makes the grid visible again after an earlier null response hid it. Each
                    // reload puts in a new layout manager and adapter.
                    repairServiceView.setVisibility(View.VISIBLE);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
                    repairServiceView.setLayoutManager(gridLayoutManager);
                    repairServiceView.setAdapter(new RepairServiceFragmentAdapter(HomeFragment.this, list));
                }
            }
        });
    }

    private void initScrollNews(List<SysNews> newsList) {
        if (newsList == null || newsList.size() == 0) {
            return;
        }
        List<View> mViews = new ArrayList<>();
        // Titles are grouped two per page. Example: five news items give pages for indices 0–1,
        // 2–3 and 4, and on the last page the second row, rl2, is hidden.
        for (int i = 0; i < newsList.size(); i += 2) {
            // Inflated with no parent, because ScrollTextView adds each page itself through
            // setViews.
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_view, null);
            TextView textView = (TextView) linearLayout.findViewById(R.id.tv1);
            TextView textView2 = (TextView) linearLayout.findViewById(R.id.tv2);
            textView.setText(newsList.get(i).getNewsTitle());
            if (newsList.size() > i + 1) {
                textView2.setText(newsList.get(i + 1).getNewsTitle());
            } else {
                linearLayout.findViewById(R.id.rl2).setVisibility(View.GONE);
            }
            mViews.add(linearLayout);
        }
        scrollNewsView.setViews(mViews);
        // Every page opens the same TopLineActivity; the clicked position and view are ignored.
        scrollNewsView.setOnItemClickListener((position, v) -> onScrollItemClick(position, v));
    }

    private void onScrollItemClick(int position, View v) {
        startActivity(new Intent(getActivity(), TopLineActivity.class));
    }

    private void showContactDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.Translucent_NoTitle).create();
        // The content view is set after show(). AlertDialog sets up its own layout when first
        // shown, and that would replace content set earlier.
        dialog.show();
        // Only the cancel button closes the dialog, not a tap outside it, so the user must pick
        // one of the three options.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.view_dialog6);
        dialog.findViewById(R.id.tv_choice_call).setOnClickListener((v) -> onCallClick(dialog, v));
        dialog.findViewById(R.id.tv_choice_chat).setOnClickListener((v) -> onChatClick(dialog, v));
        dialog.findViewById(R.id.tv_choice_cancel).setOnClickListener((v) -> dismissDialog(dialog, v));
    }

    private void onCallClick(AlertDialog dialog, View v) {
        dialog.dismiss();
        // The choice dialog is dismissed before the call dialog from showCallPhoneDialog opens, so
        // the two never stack.
        showCallPhoneDialog("4000000000");
    }

    private void onChatClick(AlertDialog dialog, View v) {
        dialog.dismiss();
        startCustomerChat();
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    private void startCustomerChat() {
        // Checks login again before asking the server for a customer-service user.
        if (!HttpsContext.isLogin) {
            requireLogin();
        } else {
            // The customer-service account is fetched for the current AppConfig.cityId, so each
            // city can map to its own agent.
            sendRequest(new BeanRequest<>("/a/u/im/user/getCustomerServiceUser/" + AppConfig.cityId, RequestMethod.GET, UserInfo2.class), new HttpListener() {
                @Override
                public void onSucceed(Object data) {
                    handleResponse((BaseResp<UserInfo2>) data);
                }

                public void handleResponse(BaseResp<UserInfo2> data) {
                    UserInfo2 userInfo2 = data.getData();
                    // If the response has no user, no chat is opened.
                    if (userInfo2 != null) {
                        openPrivateChat(userInfo2);
                    }
                }
            });
        }
    }

    private void openPrivateChat(UserInfo2 userInfo) {
        // The cache is a shared static map created on first use. getUserInfo reads it for every
        // user id RongIM asks about.
        if (AppConfig.imUserInfoCache == null) {
            AppConfig.imUserInfoCache = new HashMap<>();
        }
        // Stores the agent under their id so the provider below can return a name and avatar. A
        // null photo becomes a null Uri instead of being parsed.
        AppConfig.imUserInfoCache.put(userInfo.getId(), new ImUserInfo(userInfo.getId(), userInfo.getName(), userInfo.getPhoto() == null ? null : Uri.parse(userInfo.getPhoto()), userInfo.getCode()));
        //设置用户信息提供者
        RongIM.setUserInfoProvider(s -> getUserInfo(s), true);
        // Any exception from opening the chat is printed and swallowed, so a chat SDK failure
        // leaves the user on the home screen.
        try {
            RongIM.getInstance().startPrivateChat(getContext(), userInfo.getId(), userInfo.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the cache was never created or has no entry for the id.
     */
    private static UserInfo getUserInfo(String s) {
        if (AppConfig.imUserInfoCache == null) {
            return null;
        } else {
            return AppConfig.imUserInfoCache.get(s);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null Intent, such as when the picker is closed without a choice, stops here.
        // resultCode is not checked, so having data is the only signal.
        if (data == null) {
            return;
        }
        if (requestCode == 100) {
            String cityId = data.getStringExtra("CITY_ID");
            String cityName = data.getStringExtra("CITY_NAME");
            SpHelper spHelper = new SpHelper();
            // The id and name are applied separately. Each is written to SpHelper and to AppConfig
            // only when it is not empty.
            if (!TextUtils.isEmpty(cityId)) {
                spHelper.put(getContext(), "cityId", cityId);
                AppConfig.cityId = cityId;
            }
            if (!TextUtils.isEmpty(cityName)) {
                AppConfig.cityName = cityName;
                locationView.setText(cityName);
                spHelper.put(getContext(), "cityName", cityName);
            }
            // Repair services are reloaded after every picker result, so the grid follows whatever
            // AppConfig.cityId now holds.
            loadRepairServices();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerView != null) {
            // The banner auto-plays only while the fragment is resumed; onPause turns it off.
            bannerView.setAutoPlay(true);
        }
        // With no saved city name, a default name and id are set together so the label and the
        // requests agree.
        if (TextUtils.isEmpty(AppConfig.cityName)) {
            AppConfig.cityName = "南京市";
            AppConfig.cityId = "320100";
            locationView.setText(AppConfig.cityName);
        } else {
            locationView.setText(AppConfig.cityName);
        }
        // onResume can run many times before onStop. The check stops EventBus from throwing when
        // this subscriber is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Paired with the unregisterReceiver in onPause, so the receiver is registered exactly
        // once for each resume.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(msgChangeReceiver, new IntentFilter("MsgChange"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(msgChangeReceiver);
        if (bannerView != null) {
            bannerView.setAutoPlay(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // EventBus stays subscribed while paused but not visible, and is released only here.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onBusMsg(BusMsg busMsg) {
        if ("msg".equals(busMsg.getBusType())) {
            if (!HttpsContext.isLogin) {
                msgCountView.setVisibility(View.GONE);
            } else {
                // The badge counts pending uploads plus unread messages, both read from the shared
                // AppConfig.
                int unreadCount = AppConfig.pendingUploadCount + AppConfig.unreadMessageCount;
                if (unreadCount == 0) {
                    msgCountView.setVisibility(View.GONE);
                } else if (unreadCount > 0 && unreadCount < 100) {
                    msgCountView.setText(String.valueOf(unreadCount));
                    msgCountView.setVisibility(View.VISIBLE);
                } else {
                    msgCountView.setText(R.string.home_msg_count);
                    msgCountView.setTextSize(10);
                    msgCountView.setVisibility(View.VISIBLE);
                }
            }
        } else if ("location".equals(busMsg.getBusType())) {
            // A "location" message reloads only the repair grid, because the other sections do not
            // depend on the city.
            loadRepairServices();
        }
    }
}
