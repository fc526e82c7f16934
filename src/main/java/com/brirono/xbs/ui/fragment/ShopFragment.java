/*
 * Builds the shop home screen from four server lists: a banner carousel, three slots labelled new,
 * three labelled hot, and a horizontal recommended strip. initViews binds every view and sends all
 * taps to onClick. initData then fires four requests tagged 10, 20, 30 and 40, and the single
 * responseListener passes each result, by its tag, to loadBanner, showLatest, showHot or the
 * recommend adapter. The show methods store each displayed item's id in fields that onClick later
 * reads to open the detail screen, so those ids stay null until their response arrives. onResume
 * and onPause start and stop the banner's automatic scrolling.
 */
package com.brirono.xbs.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.http.LoginState;
import com.brirono.https.HttpListener;
import com.brirono.https.HttpRequest;
import com.brirono.https.HttpResponse;
import com.brirono.widget.banner.Banner;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.CommodityInfo;
import com.brirono.xbs.data.bean.EsCommodityInfo;
import com.brirono.xbs.ui.adapter.RecommendAdapter;
import com.brirono.xbs.ui.activity.ShopCarActivity;
import com.brirono.xbs.ui.activity.ShopDetailActivity;
import com.brirono.xbs.ui.activity.ShopHotActivity;
import com.brirono.xbs.ui.activity.ShopListActivity;
import com.brirono.xbs.ui.activity.ShopStatusActivity;
import com.brirono.xbs.ui.activity.ShopTypeActivity;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Each section's three slots use separate fields rather than arrays, so showLatest, showHot and
 * onClick name slots 1, 2 and 3 one by one and must be changed together when a slot is added or
 * removed.
 */
public class ShopFragment extends LoadFragment implements View.OnClickListener {
    private Banner bannerView;

    private TextView latestName1, latestName2, latestName3, latestPrice1, latestPrice2, latestPrice3;//新品
    private ImageView latestIcon1, latestIcon2, latestIcon3;
    /**
     * Ids of the items in the three new slots, written by showLatest and read by onClick; until
     * the response arrives, or when a slot's entry is null, each keeps null or its previous value,
     * and that is what the detail screen receives.
     */
    private String firstLatestId, secondLatestId, thirdLatestId;
    private TextView hotName1, hotName2, hotName3, hotPrice1, hotPrice2, hotPrice3;//热销商品
    private ImageView hotIcon1, hotIcon2, hotIcon3;
    /**
     * Ids for the three hot slots, filled by showHot in list order and read by onClick, with the
     * same null-until-loaded behaviour as the new-slot ids.
     */
    private String hotCommodityId1, hotCommodityId2, hotCommodityId3;

    //RecyclerView
    private RecommendAdapter recommendAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop;
    }

    @Override
    protected void initViews() {
        // The response handlers write to these views with no null checks, so they rely on this
        // binding having already run.
        bannerView = getViewById(R.id.shop_banner);
        latestName1 = getViewById(R.id.tv_latest_name1);
        latestPrice1 = getViewById(R.id.tv_latest_price1);
        latestName2 = getViewById(R.id.tv_latest_name2);
        latestPrice2 = getViewById(R.id.tv_latest_price2);
        latestName3 = getViewById(R.id.tv_latest_name3);
        latestPrice3 = getViewById(R.id.tv_latest_price3);
        latestIcon1 = getViewById(R.id.icon_latest1);
        latestIcon2 = getViewById(R.id.icon_latest2);
        latestIcon3 = getViewById(R.id.icon_latest3);
        hotName1 = getViewById(R.id.tv_hot_name1);
        hotPrice1 = getViewById(R.id.tv_hot_price1);
        hotName2 = getViewById(R.id.tv_hot_name2);
        hotPrice2 = getViewById(R.id.tv_hot_price2);
        hotName3 = getViewById(R.id.tv_hot_name3);
        hotPrice3 = getViewById(R.id.tv_hot_price3);
        hotIcon1=getViewById(R.id.icon_hot1);
        hotIcon2=getViewById(R.id.icon_hot2);
        hotIcon3=getViewById(R.id.icon_hot3);
        //适配器
        RecyclerView recyclerView = getViewById(R.id.rv_recommended);
        // A horizontal linear layout puts the recommended items in one sideways-scrolling row; the
        // adapter starts empty and gets its list only when the tag-40 response comes back.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        recommendAdapter = new RecommendAdapter();
        recyclerView.setAdapter(recommendAdapter);

        // Every one of these views shares this fragment as its listener and onClick tells them
        // apart by view id, so a new clickable view needs both a registration here and a case
        // there.
        getViewById(R.id.tv_shop_order).setOnClickListener(this);
        getViewById(R.id.tv_shop_class).setOnClickListener(this);
        getViewById(R.id.iv_shop_cart).setOnClickListener(this);
        getViewById(R.id.rl_hot1).setOnClickListener(this);
        getViewById(R.id.rl_hot2).setOnClickListener(this);
        getViewById(R.id.rl_hot3).setOnClickListener(this);
        getViewById(R.id.rl_latest1).setOnClickListener(this);
        getViewById(R.id.rl_latest2).setOnClickListener(this);
        getViewById(R.id.rl_latest3).setOnClickListener(this);
        getViewById(R.id.rl_hot).setOnClickListener(this);
        getViewById(R.id.rl_recommend).setOnClickListener(this);
        getViewById(R.id.rl_latest).setOnClickListener(this);
        getViewById(R.id.tv_shop_order).setOnClickListener(this);
        getViewById(R.id.tv_shop_class).setOnClickListener(this);
        getViewById(R.id.shop_search).setOnClickListener(this);

        getViewById(R.id.iv_tab).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Tag 10 fetches the banner list as CommodityInfo items by GET; responseListener switches
        // on these tags, so each of the four requests must keep a distinct one.
        HttpRequest request = new HttpRequest("http://www.shop.example/ws/v_2_0/a/commodity/getTitleCommodityList", RequestMethod.GET, CommodityInfo.class, true);
        // Tries the network first and reads the cached copy only when the network request fails,
        // so the page can still show its last content offline.
        request.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        request(10, request, responseListener);

        // Tags 20, 30 and 40 call the same list endpoint with a different first path segment; the
        // last two segments sit where the list fragments put pageIndex and pageSize, and
        // showLatest accepts only a list of exactly three.
        request = new HttpRequest("http://www.shop.example/ws/v_2_0/a/commodity/getCommodityInfoList/6/1/3",//最新
                RequestMethod.POST, EsCommodityInfo.class, true);
        // These POSTs send an empty JSON object as the body, so unlike the list fragments they
        // carry no search keyword.
        request.setRequestBody("{}");
        request.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        request(20, request, responseListener);

        request = new HttpRequest("http://www.shop.example/ws/v_2_0/a/commodity/getCommodityInfoList/3/1/3",//热销
                RequestMethod.POST, EsCommodityInfo.class, true);
        request.setRequestBody("{}");
        request.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        request(30, request, responseListener);

        request = new HttpRequest("http://www.shop.example/ws/v_2_0/a/commodity/getCommodityInfoList/5/1/5",//推荐
                RequestMethod.POST, EsCommodityInfo.class, true);
        request.setRequestBody("{}");
        request.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        request(40, request, responseListener);
    }

    /**
     * One listener serves all four requests; a result with any other tag falls through to default
     * and is ignored.
     */
    private HttpListener responseListener = new HttpListener() {
        @Override
        public void onResponse(int what, HttpResponse response) {
            switch (what) {
                case 10:
                    // getData is cast to a raw List, so its elements are whatever type the
                    // matching request declared: CommodityInfo for tag 10, EsCommodityInfo for the
                    // others.
                    loadBanner((List) response.getData());
                    break;
                case 20:
                    showLatest((List) response.getData());
                    break;
                case 30:
                    showHot((List) response.getData());
                    break;
                case 40://推荐商品
                    // The recommended list goes straight to the adapter with no null or size
                    // check, unlike the new and hot sections.
                    List<EsCommodityInfo> l = (List) response.getData();
                    recommendAdapter.setData(l);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds one image URL per item in list order, so a banner position equals an index into
     * infos: with three items, tapping position 1 opens the id of infos.get(1). A null list leaves
     * the banner and its click listener as they were.
     */
    private void loadBanner(final List<CommodityInfo> infos) {//轮播
        List<String> urls = new ArrayList<>();
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                urls.add(infos.get(i).getTitleImg().getFileContent());
            }
            bannerView.setBannerUrl(urls);//轮播
            bannerView.setOnItemClickListener(new Banner.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The handler reads from the captured infos list, so each banner load installs
                    // a listener bound to its own list; TextUtils.isEmpty is true for null as well
                    // as empty, so items without an id do nothing when tapped.
                    if (!TextUtils.isEmpty(infos.get(position).getId())) {
                        Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                        intent.putExtra("COMMODITY_INFO_ID", infos.get(position).getId());
                        getActivity().startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Fills the new slots only when the list has exactly three entries; null or any other size
     * leaves the previous texts, images and ids untouched, and a null entry skips just its own
     * slot.
     */
    private void showLatest(List<EsCommodityInfo> list) {
        if (list != null && list.size() == 3) {
            EsCommodityInfo esCommodityInfo = list.get(0);
            if (esCommodityInfo != null) {
                firstLatestId = esCommodityInfo.getId();
                latestName1.setText(esCommodityInfo.getName());
                BigDecimal bigDecimal = esCommodityInfo.getMarketingPrice();
                // %s prints the BigDecimal through toString, so a price of 12.50 shows as "¥
                // 12.50", and a null price prints as "¥ null".
                latestPrice1.setText(String.format("¥ %s", bigDecimal));
                // Glide is bound to this fragment, so the image load follows the fragment's
                // lifecycle.
                Glide.with(this).load(esCommodityInfo.getTitleImg()).into(latestIcon1);
            }
            esCommodityInfo = list.get(1);
            if (esCommodityInfo != null) {
                secondLatestId = esCommodityInfo.getId();
                latestName2.setText(esCommodityInfo.getName());
                BigDecimal bigDecimal = esCommodityInfo.getMarketingPrice();
                latestPrice2.setText(String.format("¥ %s", bigDecimal));
                Glide.with(this).load(esCommodityInfo.getTitleImg()).into(latestIcon2);
            }
            esCommodityInfo = list.get(2);
            if (esCommodityInfo != null) {
                thirdLatestId = esCommodityInfo.getId();
                latestName3.setText(esCommodityInfo.getName());
                BigDecimal bigDecimal = esCommodityInfo.getMarketingPrice();
                latestPrice3.setText(String.format("¥ %s", bigDecimal));
                Glide.with(this).load(esCommodityInfo.getTitleImg()).into(latestIcon3);
            }
        }
    }

    /**
     * Unlike showLatest this accepts any list of three or more: with five items, indices 0 to 2
     * fill the slots and the rest are ignored.
     */
    private void showHot(List<EsCommodityInfo> list) {
        if (list != null && list.size() > 2) {
            EsCommodityInfo esCommodityInfo = list.get(0);
            if (esCommodityInfo != null) {
                hotCommodityId1 = esCommodityInfo.getId();
                hotName1.setText(esCommodityInfo.getName());
                BigDecimal bigDecimal = esCommodityInfo.getMarketingPrice();
                hotPrice1.setText(String.format("¥ %s", bigDecimal));
                Glide.with(this).load(esCommodityInfo.getTitleImg()).into(hotIcon1);
            }
            esCommodityInfo = list.get(1);
            if (esCommodityInfo != null) {
                hotCommodityId2 = esCommodityInfo.getId();
                hotName2.setText(esCommodityInfo.getName());
                BigDecimal bigDecimal = esCommodityInfo.getMarketingPrice();
                hotPrice2.setText(String.format("¥ %s", bigDecimal));
                Glide.with(this).load(esCommodityInfo.getTitleImg()).into(hotIcon2);
            }
            esCommodityInfo = list.get(2);
            if (esCommodityInfo != null) {
                hotCommodityId3 = esCommodityInfo.getId();
                hotName3.setText(esCommodityInfo.getName());
                BigDecimal bigDecimal = esCommodityInfo.getMarketingPrice();
                hotPrice3.setText(String.format("¥ %s", bigDecimal));
                Glide.with(this).load(esCommodityInfo.getTitleImg()).into(hotIcon3);
            }
        }
    }

    /**
     * Routes taps by view id, and an id with no case does nothing. The three "more" rows open
     * ShopHotActivity with POSITION 0, 1 or 2 for the new, hot and recommended sections.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_tab:
                startActivity(new Intent(getActivity(), ShopTypeActivity.class));
                break;
            case R.id.rl_latest://更多新品
                Intent intent = new Intent(getActivity(), ShopHotActivity.class);
                intent.putExtra("POSITION", 0);
                startActivity(intent);
                break;
            case R.id.rl_latest1://新品1
                // The detail screen gets the stored id as COMMODITY_INFO_ID; tapping a slot before
                // its list has loaded sends null.
                intent = new Intent(getActivity(), ShopDetailActivity.class);
                intent.putExtra("COMMODITY_INFO_ID", firstLatestId);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_latest2://新品2
                intent = new Intent(getActivity(), ShopDetailActivity.class);
                intent.putExtra("COMMODITY_INFO_ID", secondLatestId);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_latest3://新品3
                intent = new Intent(getActivity(), ShopDetailActivity.class);
                intent.putExtra("COMMODITY_INFO_ID", thirdLatestId);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_hot://更多热销
                intent = new Intent(getActivity(), ShopHotActivity.class);
                intent.putExtra("POSITION", 1);
                startActivity(intent);
                break;
            case R.id.rl_hot1://热销1
                intent = new Intent(getActivity(), ShopDetailActivity.class);
                intent.putExtra("COMMODITY_INFO_ID", hotCommodityId1);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_hot2://热销2
                intent = new Intent(getActivity(), ShopDetailActivity.class);
                intent.putExtra("COMMODITY_INFO_ID", hotCommodityId2);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_hot3://热销3
                intent = new Intent(getActivity(), ShopDetailActivity.class);
                intent.putExtra("COMMODITY_INFO_ID", hotCommodityId3);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_recommend://更多推荐商品
                intent = new Intent(getActivity(), ShopHotActivity.class);
                intent.putExtra("POSITION", 2);
                startActivity(intent);
                break;
            case R.id.iv_shop_cart:
                startActivity(new Intent(getActivity(), ShopCarActivity.class));
                break;
            case R.id.shop_search:
                startActivity(new Intent(getActivity(), ShopListActivity.class));
                break;
            case R.id.tv_shop_order:


                // The static LoginState flag is read at tap time: a logged-in user goes to the
                // order screen, anyone else gets the inherited login dialog.
                if (LoginState.isLogin) {
                    startActivity(new Intent(getActivity(), ShopStatusActivity.class));
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.tv_shop_class:
                startActivity(new Intent(getActivity(), ShopTypeActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // bannerView is assigned only in initViews, so this guard covers a resume or pause that
        // reaches the fragment before its views are bound.
        if (bannerView != null) {
            bannerView.setAutoPlay(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerView != null) {
            bannerView.setAutoPlay(false);
        }
    }
}
