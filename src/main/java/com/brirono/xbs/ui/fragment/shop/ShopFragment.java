/*
 * Shop home screen. initView binds a banner, three "latest" slots, three "hot" slots and a
 * horizontal recommendation list, and sends every tap to onClick. initData then sends four
 * separate requests, and each callback fills its own section. The latest and hot callbacks also
 * store each slot's commodity id in fields that onClick reads later, so a detail tap carries an id
 * only after that section has loaded. The banner auto-plays only between onResume and onPause.
 */
package com.brirono.xbs.ui.fragment.shop;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.banner.Banner;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.shop.CommodityInfo;
import com.brirono.xbs.bean.shop.EsCommodityInfo;
import com.brirono.xbs.ui.adapter.RecommendAdapter;
import com.brirono.xbs.ui.activity.shop.ShopCarActivity;
import com.brirono.xbs.ui.activity.shop.ShopDetailActivity;
import com.brirono.xbs.ui.activity.shop.ShopHotActivity;
import com.brirono.xbs.ui.activity.shop.ShopListActivity;
import com.brirono.xbs.ui.activity.shop.ShopTypeActivity;
import com.brirono.xbs.ui.fragment.AppLoadFragment;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 商城首页
 */
public class ShopFragment extends AppLoadFragment implements View.OnClickListener {

    /**
     * Slots are filled by list index in both the latest and hot sections: slot 1 shows element 0,
     * slot 2 shows element 1 and slot 3 shows element 2.
     */
    private Banner banner;
    private TextView latestName1;
    private TextView latestPrice1;
    private TextView latestName2;
    private TextView latestPrice2;
    private TextView latestName3;
    private TextView latestPrice3;
    private ImageView latestIcon1;
    private ImageView latestIcon2;
    private ImageView latestIcon3;
    private TextView hotName1;
    private TextView hotPrice1;
    private TextView hotName2;
    private TextView hotPrice2;
    private TextView hotName3;
    private TextView hotPrice3;
    private ImageView hotIcon1;
    private ImageView hotIcon2;
    private ImageView hotIcon3;

    /**
     * Created in initView and given its items by the recommend request callback, so it must exist
     * before that response arrives.
     */
    private RecommendAdapter recommendAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop;
    }

    /**
     * Looks up every view once and keeps it in a field. The show methods and onClick then work on
     * these references instead of searching the layout again.
     */
    @Override
    protected void initView() {
        banner = (Banner) findView(R.id.shop_banner);
        latestName1 = (TextView) findView(R.id.tv_latest_name1);
        latestPrice1 = (TextView) findView(R.id.tv_latest_price1);
        latestName2 = (TextView) findView(R.id.tv_latest_name2);
        latestPrice2 = (TextView) findView(R.id.tv_latest_price2);
        latestName3 = (TextView) findView(R.id.tv_latest_name3);
        latestPrice3 = (TextView) findView(R.id.tv_latest_price3);
        latestIcon1 = (ImageView) findView(R.id.icon_latest1);
        latestIcon2 = (ImageView) findView(R.id.icon_latest2);
        latestIcon3 = (ImageView) findView(R.id.icon_latest3);
        hotName1 = (TextView) findView(R.id.tv_hot_name1);
        hotPrice1 = (TextView) findView(R.id.tv_hot_price1);
        hotName2 = (TextView) findView(R.id.tv_hot_name2);
        hotPrice2 = (TextView) findView(R.id.tv_hot_price2);
        hotName3 = (TextView) findView(R.id.tv_hot_name3);
        hotPrice3 = (TextView) findView(R.id.tv_hot_price3);
        hotIcon1 = (ImageView) findView(R.id.icon_hot1);
        hotIcon2 = (ImageView) findView(R.id.icon_hot2);
        hotIcon3 = (ImageView) findView(R.id.icon_hot3);

        RecyclerView recommendedView = (RecyclerView) findView(R.id.rv_recommended);
        // Horizontal orientation puts the recommended commodities in a single row that scrolls
        // sideways.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recommendedView.setLayoutManager(layoutManager);
        recommendAdapter = new RecommendAdapter();
        recommendedView.setAdapter(recommendAdapter);

        // Each view registered here needs a matching case in onClick. A registered id without a
        // case falls through the switch and does nothing.
        findView(R.id.iv_shop_cart).setOnClickListener(this);
        findView(R.id.tv_shop_parts).setOnClickListener(this);
        findView(R.id.tv_shop_least).setOnClickListener(this);
        findView(R.id.tv_shop_hot).setOnClickListener(this);
        findView(R.id.tv_shop_divide).setOnClickListener(this);
        findView(R.id.rl_hot1).setOnClickListener(this);
        findView(R.id.rl_hot2).setOnClickListener(this);
        findView(R.id.rl_hot3).setOnClickListener(this);
        findView(R.id.rl_latest1).setOnClickListener(this);
        findView(R.id.rl_latest2).setOnClickListener(this);
        findView(R.id.rl_latest3).setOnClickListener(this);
        findView(R.id.rl_hot).setOnClickListener(this);
        findView(R.id.rl_recommend).setOnClickListener(this);
        findView(R.id.rl_latest).setOnClickListener(this);
        findView(R.id.shop_search).setOnClickListener(this);
        findView(R.id.iv_tab).setOnClickListener(this);
    }

    /**
     * Dispatches on view id. Each text label and its section header open ShopHotActivity with the
     * same POSITION: tv_shop_least and rl_latest send 0, tv_shop_hot and rl_hot send 1,
     * tv_shop_parts and rl_recommend send 2. Both tv_shop_divide and iv_tab open ShopTypeActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_shop_cart:
                startActivity(new Intent(getActivity(), ShopCarActivity.class));
                break;
            case R.id.tv_shop_parts:
                Intent recommendIntent = new Intent(getActivity(), ShopHotActivity.class);
                recommendIntent.putExtra("POSITION", 2);
                startActivity(recommendIntent);
                break;
            case R.id.tv_shop_least:
                Intent latestIntent = new Intent(getActivity(), ShopHotActivity.class);
                latestIntent.putExtra("POSITION", 0);
                startActivity(latestIntent);
                break;
            case R.id.tv_shop_hot:
                Intent hotIntent = new Intent(getActivity(), ShopHotActivity.class);
                hotIntent.putExtra("POSITION", 1);
                startActivity(hotIntent);
                break;
            case R.id.tv_shop_divide:
                startActivity(new Intent(getActivity(), ShopTypeActivity.class));
                break;
            // Item slots pass the id stored by showHotData or showLatestData. Until that callback
            // has filled the slot, the field is still null, and null is what goes into the extra.
            case R.id.rl_hot1:
                Intent hot1Intent = new Intent(getActivity(), ShopDetailActivity.class);
                hot1Intent.putExtra("COMMODITY_INFO_ID", hotCommodityId1);
                startActivity(hot1Intent);
                break;
            case R.id.rl_hot2:
                Intent hot2Intent = new Intent(getActivity(), ShopDetailActivity.class);
                hot2Intent.putExtra("COMMODITY_INFO_ID", hotCommodityId2);
                startActivity(hot2Intent);
                break;
            case R.id.rl_hot3:
                Intent hot3Intent = new Intent(getActivity(), ShopDetailActivity.class);
                hot3Intent.putExtra("COMMODITY_INFO_ID", hotCommodityId3);
                startActivity(hot3Intent);
                break;
            case R.id.rl_latest1:
                Intent latest1Intent = new Intent(getActivity(), ShopDetailActivity.class);
                latest1Intent.putExtra("COMMODITY_INFO_ID", latestCommodityId1);
                startActivity(latest1Intent);
                break;
            case R.id.rl_latest2:
                Intent latest2Intent = new Intent(getActivity(), ShopDetailActivity.class);
                latest2Intent.putExtra("COMMODITY_INFO_ID", latestCommodityId2);
                startActivity(latest2Intent);
                break;
            case R.id.rl_latest3:
                Intent latest3Intent = new Intent(getActivity(), ShopDetailActivity.class);
                latest3Intent.putExtra("COMMODITY_INFO_ID", latestCommodityId3);
                startActivity(latest3Intent);
                break;
            case R.id.rl_recommend:
                Intent recommendIntent1 = new Intent(getActivity(), ShopHotActivity.class);
                recommendIntent1.putExtra("POSITION", 2);
                startActivity(recommendIntent1);
                break;
            case R.id.rl_latest:
                Intent latestIntent1 = new Intent(getActivity(), ShopHotActivity.class);
                latestIntent1.putExtra("POSITION", 0);
                startActivity(latestIntent1);
                break;
            case R.id.rl_hot:
                Intent hotIntent1 = new Intent(getActivity(), ShopHotActivity.class);
                hotIntent1.putExtra("POSITION", 1);
                startActivity(hotIntent1);
                break;
            case R.id.shop_search:
                // Search opens ShopListActivity with no extras. The list screens read their search
                // word from ShopHotActivity.searchWord instead.
                startActivity(new Intent(getActivity(), ShopListActivity.class));
                break;
            case R.id.iv_tab:
                startActivity(new Intent(getActivity(), ShopTypeActivity.class));
                break;
        }
    }

    /**
     * The four requests are sent one after another, and nothing orders their responses, so the
     * sections can fill in any order. Each callback touches only its own section's views and id
     * fields.
     */
    @Override
    protected void initData() {
        // 获取Banner数据
        BeanListRequest<CommodityInfo> bannerRequest = new BeanListRequest<>("/a/commodity/getTitleCommodityList", RequestMethod.GET, CommodityInfo.class);
        // With NoHttp's REQUEST_NETWORK_FAILED_READ_CACHE, the network is tried first and the
        // cached response is used only when that call fails. This lets the banner show offline if
        // it was cached earlier.
        bannerRequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        sendRequest(bannerRequest, new HttpListener() {
            @Override
            public void onSucceed(Object object) {
                // The listener hands over a plain Object, so this cast relies on the request
                // producing a BaseResp that wraps a list of the CommodityInfo class passed to
                // BeanListRequest.
                onBannerResponse((BaseResp<List<CommodityInfo>>) object);
            }

            private void onBannerResponse(BaseResp<List<CommodityInfo>> response) {
                // A null response leaves the banner as it is. showBanner also checks the list
                // itself.
                if (response != null) {
                    List<CommodityInfo> data = response.getData();
                    showBanner(data);
                }
            }
        });

        // 获取最新商品
        BeanListRequest<EsCommodityInfo> latestRequest = new BeanListRequest<>("/a/commodity/getCommodityInfoList/6/1/3", RequestMethod.POST, EsCommodityInfo.class);
        // The path ends in the same page-then-size shape the list fragments build with
        // path(pageIndex).path(pageSize): page 1 with three items, matching the three slots. The
        // POST body is an empty object rather than a search filter.
        latestRequest.setRequestBody(new Object());
        latestRequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        sendRequest(latestRequest, new HttpListener() {
            @Override
            public void onSucceed(Object object) {
                onLatestResponse((BaseResp<List<EsCommodityInfo>>) object);
            }

            // A null response leaves the latest slots unchanged, and showLatestData then checks
            // the item count.
            private void onLatestResponse(BaseResp<List<EsCommodityInfo>> response) {
                if (response != null) {
                    List<EsCommodityInfo> data = response.getData();
                    showLatestData(data);
                }
            }
        });

        // 获取热卖商品
        BeanListRequest<EsCommodityInfo> hotRequest = new BeanListRequest<>("/a/commodity/getCommodityInfoList/3/1/3", RequestMethod.POST, EsCommodityInfo.class);
        // Also page 1 with three items. showHotData needs at least three entries to fill anything.
        hotRequest.setRequestBody(new Object());
        hotRequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        sendRequest(hotRequest, new HttpListener() {
            @Override
            public void onSucceed(Object object) {
                onHotResponse((BaseResp<List<EsCommodityInfo>>) object);
            }

            private void onHotResponse(BaseResp<List<EsCommodityInfo>> response) {
                List<EsCommodityInfo> data = response.getData();
                showHotData(data);
            }
        });

        // 获取推荐商品
        BeanListRequest<EsCommodityInfo> recommendRequest = new BeanListRequest<>("/a/commodity/getCommodityInfoList/5/1/6", RequestMethod.POST, EsCommodityInfo.class);
        // This request asks for six items. The callback hands the adapter the whole list with no
        // count check.
        recommendRequest.setRequestBody(new Object());
        recommendRequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        sendRequest(recommendRequest, new HttpListener() {
            @Override
            public void onSucceed(Object object) {
                onRecommendResponse((BaseResp<List<EsCommodityInfo>>) object);
            }

            private void onRecommendResponse(BaseResp<List<EsCommodityInfo>> response) {
                List<EsCommodityInfo> data = response.getData();
                recommendAdapter.setItems(data);
            }
        });
    }

    /**
     * Builds one URL per commodity from its title image's file content, in list order, so banner
     * page i belongs to element i. onBannerClick relies on this to map a tapped position back to
     * its commodity. A null list leaves the banner untouched, and an empty list sets an empty URL
     * list.
     */
    private void showBanner(List<CommodityInfo> commodityInfos) {
        List<String> bannerUrls = new ArrayList<>();
        if (commodityInfos != null) {
            for (int i = 0; i < commodityInfos.size(); i++) {
                bannerUrls.add(commodityInfos.get(i).getTitleImg().getFileContent());
            }
            banner.setBannerUrl(bannerUrls);
            // The lambda captures this response's list. A later banner response therefore replaces
            // both the URLs and the list used to resolve clicks.
            banner.setOnItemClickListener(position -> onBannerClick(commodityInfos, position));
        }
    }

    /**
     * Pages whose commodity id is null or empty do nothing when tapped, since TextUtils.isEmpty
     * covers both cases. Any other id is sent to ShopDetailActivity.
     */
    private void onBannerClick(List list, int position) {
        if (!TextUtils.isEmpty(((CommodityInfo) list.get(position)).getId())) {
            Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
            intent.putExtra("COMMODITY_INFO_ID", ((CommodityInfo) list.get(position)).getId());
            startActivity(intent);
        }
    }

    /**
     * Ids behind the three latest slots. showLatestData writes them, and onClick reads them for
     * rl_latest1 to rl_latest3.
     */
    private String latestCommodityId1;
    private String latestCommodityId2;
    private String latestCommodityId3;

    /**
     * Fills the slots only when the list has exactly three entries. With two or four entries
     * nothing changes, and earlier texts, images and ids remain. A null entry skips only its own
     * slot.
     */
    private void showLatestData(List<EsCommodityInfo> latestData) {
        if (latestData != null && latestData.size() == 3) {
            EsCommodityInfo latest1 = latestData.get(0);
            if (latest1 != null) {
                latestCommodityId1 = latest1.getId();
                latestName1.setText(latest1.getName());
                BigDecimal marketingPrice1 = latest1.getMarketingPrice();
                // %s formats the BigDecimal through its string form, so a price of 12.50 shows as
                // "¥ 12.50" with its scale kept.
                latestPrice1.setText(String.format("¥ %s", marketingPrice1));
                // Glide is bound to this fragment, so the load follows the fragment's lifecycle.
                // The placeholder shows until the title image arrives.
                Glide.with(this).load(latest1.getTitleImg()).placeholder(R.drawable.ic_place_120120).into(latestIcon1);
            }
            EsCommodityInfo latest2 = latestData.get(1);
            if (latest2 != null) {
                latestCommodityId2 = latest2.getId();
                latestName2.setText(latest2.getName());
                BigDecimal marketingPrice2 = latest2.getMarketingPrice();
                latestPrice2.setText(String.format("¥ %s", marketingPrice2));
                Glide.with(this).load(latest2.getTitleImg()).placeholder(R.drawable.ic_place_120120).into(latestIcon2);
            }
            EsCommodityInfo latest3 = latestData.get(2);
            if (latest3 != null) {
                latestCommodityId3 = latest3.getId();
                latestName3.setText(latest3.getName());
                BigDecimal marketingPrice3 = latest3.getMarketingPrice();
                latestPrice3.setText(String.format("¥ %s", marketingPrice3));
                Glide.with(this).load(latest3.getTitleImg()).placeholder(R.drawable.ic_place_120120).into(latestIcon3);
            }
        }
    }

    /**
     * Ids behind the three hot slots, written by showHotData and read when rl_hot1 to rl_hot3 are
     * tapped.
     */
    private String hotCommodityId1;
    private String hotCommodityId2;
    private String hotCommodityId3;

    /**
     * Accepts three or more entries and uses only the first three, so a list of five fills slots
     * from elements 0 to 2 and ignores the rest. With fewer than three entries nothing changes.
     * Hot icons load without a placeholder.
     */
    private void showHotData(List<EsCommodityInfo> hotData) {
        if (hotData != null && hotData.size() > 2) {
            EsCommodityInfo hot1 = hotData.get(0);
            if (hot1 != null) {
                hotCommodityId1 = hot1.getId();
                hotName1.setText(hot1.getName());
                BigDecimal hotPrice1Price = hot1.getMarketingPrice();
                hotPrice1.setText(String.format("¥ %s", hotPrice1Price));
                Glide.with(this).load(hot1.getTitleImg()).into(hotIcon1);
            }
            EsCommodityInfo hot2 = hotData.get(1);
            if (hot2 != null) {
                hotCommodityId2 = hot2.getId();
                hotName2.setText(hot2.getName());
                BigDecimal hotPrice2Price = hot2.getMarketingPrice();
                hotPrice2.setText(String.format("¥ %s", hotPrice2Price));
                Glide.with(this).load(hot2.getTitleImg()).into(hotIcon2);
            }
            EsCommodityInfo hot3 = hotData.get(2);
            if (hot3 != null) {
                hotCommodityId3 = hot3.getId();
                hotName3.setText(hot3.getName());
                BigDecimal hotPrice3Price = hot3.getMarketingPrice();
                hotPrice3.setText(String.format("¥ %s", hotPrice3Price));
                Glide.with(this).load(hot3.getTitleImg()).into(hotIcon3);
            }
        }
    }

    /**
     * Auto-play runs only while the fragment is resumed. The null check covers a resume before
     * initView has assigned banner.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (banner != null) {
            banner.setAutoPlay(true);
        }
    }

    /**
     * Stops auto-play once the fragment leaves the foreground. onResume turns it back on.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (banner != null) {
            banner.setAutoPlay(false);
        }
    }

}
