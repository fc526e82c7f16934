/*
 * Builds the community-zone screen: a collapsible header with entry links and category shortcuts
 * above a ViewPager of four child fragments, kept in step with a RadioGroup of tabs. One onClick
 * handles every click, both from the main layout wired in initView and from views inside the
 * nickname popup, the publish popup and the album dialog, each of which registers this fragment as
 * listener when it is built. Tapping add needs a login and then a nickname. With no stored
 * nickname, the nickname popup posts one to the server and on success opens the publish popup,
 * whose entries start publishing activities or the album dialog. While a popup shows, the host
 * window is dimmed and the popup's dismiss listener restores full opacity.
 */
package com.brirono.xbs.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.user.SysUserExtendInfo;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.FragmentListPagerAdapter;
import com.brirono.xbs.ui.activity.AlbumActivity;
import com.brirono.xbs.ui.activity.zone.CirCleActivity;
import com.brirono.xbs.ui.activity.zone.CirCleSearchActivity;
import com.brirono.xbs.ui.activity.doc.DocumentActivity;
import com.brirono.xbs.ui.activity.zone.PictureActivity;
import com.brirono.xbs.ui.activity.QuestionActivity;
import com.brirono.xbs.ui.activity.zone.Video1Activity;
import com.brirono.xbs.ui.activity.zone.Video2Activity;
import com.brirono.xbs.ui.activity.WordActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ZoneFragment extends LoadFragment implements View.OnClickListener
{
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private LinearLayout headLayout;
    private ImageView tabImage;
    private RadioGroup radioGroup;
    /**
     * Tab buttons in child order; index i matches ViewPager page i. Filled by initTabs.
     */
    private RadioButton[] radioButtons;
    private ViewPager viewPager;

    /**
     * Popups and dialog are rebuilt on each show. The onClick cases that use them only arrive from
     * views inside them, so the field is already set when those cases run.
     */
    private PopupWindow nickPopup;
    private PopupWindow zonePopup;
    private AlertDialog albumDialog;
    /**
     * Last text read from nickEdit, or cleared by icon_reset. The success callback of submitNick
     * copies this field into AppConfig.nickName.
     */
    private String nick;
    private EditText nickEdit;

    /**
     * Flips as soon as the header icon is tapped; the matching view changes run 400 ms later in
     * toggleHead.
     */
    private boolean headCollapsed;
    /**
     * Pixel value of the dp217 dimension, set in loadData and compared with the app bar offset.
     */
    private int headHeight;

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_zone;
    }

    @Override
    protected void initView()
    {
        coordinatorLayout = (CoordinatorLayout) findView(R.id.coordinator);
        appBarLayout = (AppBarLayout) findView(R.id.appbar);
        tabImage = (ImageView) findView(R.id.iv_tab);
        headLayout = (LinearLayout) findView(R.id.ll_head);
        radioGroup = (RadioGroup) findView(R.id.radios);
        viewPager = (ViewPager) findView(R.id.vp_zone);

        // Every clickable view routes to onClick, which switches on the view id.
        tabImage.setOnClickListener(this);
        findView(R.id.iv_zone_add).setOnClickListener(this);
        findView(R.id.tv_circle).setOnClickListener(this);
        findView(R.id.tv_library).setOnClickListener(this);
        findView(R.id.tv_answer).setOnClickListener(this);
        findView(R.id.et_search).setOnClickListener(this);
        findView(R.id.tv_type1).setOnClickListener(this);
        findView(R.id.tv_type2).setOnClickListener(this);
        findView(R.id.tv_type3).setOnClickListener(this);
        findView(R.id.tv_type4).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        Intent intent;
        switch (v.getId())
        {
            case R.id.iv_tab://头部折叠
                toggleHead();
                break;
            case R.id.et_search://搜索框点击
                startActivity(new Intent(getActivity(), CirCleSearchActivity.class));
                break;
            case R.id.iv_zone_add://圈子添加
                // Publishing needs a logged-in session; otherwise only the login dialog is shown.
                if (HttpsContext.isLogin)
                {
                    onZoneAddClick();
                } else
                {
                    showLoginDialog();
                }
                break;
            // The three entry links open the same activity and differ only in the FLAG extra: 1, 2
            // or 3.
            case R.id.tv_circle:
                intent = new Intent(getActivity(), CirCleActivity.class);
                intent.putExtra("FLAG", 1);
                startActivity(intent);
                break;
            case R.id.tv_library:
                intent = new Intent(getActivity(), CirCleActivity.class);
                intent.putExtra("FLAG", 2);
                startActivity(intent);
                break;
            case R.id.tv_answer:
                intent = new Intent(getActivity(), CirCleActivity.class);
                intent.putExtra("FLAG", 3);
                startActivity(intent);
                break;
            // Category shortcuts open the search activity with a fixed TYPE string, while
            // et_search opens it with no extra.
            case R.id.tv_type1://类别
                intent = new Intent(getActivity(), CirCleSearchActivity.class);
                intent.putExtra("TYPE", "监控系统");
                startActivity(intent);
                break;
            case R.id.tv_type2:
                intent = new Intent(getActivity(), CirCleSearchActivity.class);
                intent.putExtra("TYPE", "可视对讲系统");
                startActivity(intent);
                break;
            case R.id.tv_type3:
                intent = new Intent(getActivity(), CirCleSearchActivity.class);
                intent.putExtra("TYPE", "门禁故障问题");
                startActivity(intent);
                break;
            case R.id.tv_type4:
                intent = new Intent(getActivity(), CirCleSearchActivity.class);
                intent.putExtra("TYPE", "热门 · 超级话题");
                startActivity(intent);
                break;
            // Cases from here on come from views inside the popups or the album dialog. Those
            // views exist only after showZonePopup, showNickPopup or showAlbumDialog has assigned
            // the field used.
            case R.id.tv_cancel://取消
                zonePopup.dismiss();
                break;
            case R.id.rl_cancel:
                albumDialog.dismiss();
                break;
            case R.id.icon_reset://清空昵称
                // Clears both the field and the edit box, so a later submit reads an empty string
                // and is rejected.
                nick = "";
                nickEdit.setText("");
                break;
            case R.id.tv_nick_cancel://取消设置昵称
                nickPopup.dismiss();
                break;
            case R.id.tv_nick_sure://确定设置昵称
                submitNick();
                break;
            // Each publish choice closes the popup first, so its dismiss listener restores window
            // alpha before the next screen or dialog appears.
            case R.id.tv_note://发布信息
                zonePopup.dismiss();
                startActivity(new Intent(getActivity(), WordActivity.class));
                break;
            case R.id.tv_photo://发布图片
                zonePopup.dismiss();
                startActivity(new Intent(getActivity(), PictureActivity.class));
                break;
            case R.id.tv_video://发布视频
                zonePopup.dismiss();
                startActivity(new Intent(getActivity(), Video1Activity.class));
                break;
            case R.id.tv_album://选择相册
                zonePopup.dismiss();
                showAlbumDialog();
                break;
            case R.id.tv_question://发布问题
                zonePopup.dismiss();
                startActivity(new Intent(getActivity(), QuestionActivity.class));
                break;
            case R.id.tv_document://发布资料
                zonePopup.dismiss();
                startActivity(new Intent(getActivity(), DocumentActivity.class));
                break;
            // Album dialog choices close the dialog, then open the picker for photos or videos.
            case R.id.rl_photo://选取图片
                albumDialog.dismiss();
                startActivity(new Intent(getActivity(), AlbumActivity.class));
                break;
            case R.id.rl_video://选取视频
                albumDialog.dismiss();
                startActivity(new Intent(getActivity(), Video2Activity.class));
                break;
        }
    }

    @Override
    protected void loadData()
    {
        // initTabs must run before initViewPager, because the page listener indexes radioButtons,
        // which initTabs fills.
        initTabs();
        initViewPager();
        // getDimensionPixelOffset converts dp to whole pixels for the current screen density.
        headHeight = getResources().getDimensionPixelOffset(R.dimen.dp217);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
        {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
            {
                if (headCollapsed || Math.abs(verticalOffset) < headHeight)
                {
                }
            }
        });
    }

    private void initTabs()
    {
        // Every child is cast to RadioButton, so the group must hold only radio buttons. They must
        // be ordered like the pages, with at least four of them, or onPageSelected indexes past
        // the array.
        radioButtons = new RadioButton[radioGroup.getChildCount()];
        for (int i = 0; i < radioGroup.getChildCount(); i++)
        {
            radioButtons[i] = (RadioButton) radioGroup.getChildAt(i);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId)
            {
                // Maps the checked id back to its position. For example, checking the third child
                // selects page 2, RecommendFragment.
                for (int i = 0; i < radioButtons.length; i++)
                {
                    if (radioButtons[i].getId() == checkedId)
                    {
                        viewPager.setCurrentItem(i);
                    }
                }
            }
        });
    }

    //初始化viewPager
    private void initViewPager()
    {
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new HotFragment());
        fragmentList.add(new NewFragment());
        fragmentList.add(new RecommendFragment());
        fragmentList.add(new StakeFragment());
        // The order added here defines the tab order: 0 Hot, 1 New, 2 Recommend, 3 Stake.
        viewPager.setAdapter(new FragmentListPagerAdapter(getChildFragmentManager(), fragmentList));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // Checking the button fires onCheckedChanged, which calls setCurrentItem with the
                // page already shown. That changes nothing, so the two listeners settle without
                // looping.
                radioButtons[position].setChecked(true);
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    private void toggleHead()
    {
        // The flag flips at tap time, so each tap picks the opposite branch of the previous one.
        headCollapsed = !headCollapsed;
        if (headCollapsed)//隐藏头部布局
        {
            // The change is posted 400 ms later on a new Handler on the calling thread. Two quick
            // taps post both runnables, which run in order, so the view ends up matching the final
            // flag.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    headLayout.setVisibility(View.GONE);
                    AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) headLayout.getLayoutParams();
                    // Clearing the scroll flags stops the hidden header from taking part in app
                    // bar scrolling. tabImage then shows as the way to expand it again.
                    layoutParams.setScrollFlags(0);
                    headLayout.setLayoutParams(layoutParams);
                    tabImage.setVisibility(View.VISIBLE);
                }
            }, 400);
        } else//展开头部布局
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    headLayout.setVisibility(View.VISIBLE);
                    AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) headLayout.getLayoutParams();
                    // Restores scrolling: the header scrolls away with the content but stops at
                    // its minimum height.
                    layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
                    headLayout.setLayoutParams(layoutParams);
                    // INVISIBLE keeps the icon's layout space, unlike GONE.
                    tabImage.setVisibility(View.INVISIBLE);
                }
            }, 400);
        }
    }

    //圈子添加
    private void onZoneAddClick()
    {
        // TextUtils.isEmpty treats both null and empty as missing, so either one sends the user
        // through nickname entry first.
        if (TextUtils.isEmpty(AppConfig.nickName))
        {
            showNickPopup();
        } else
        {
            showZonePopup();
        }
    }

    //设置或修改昵称
    private void showNickPopup()
    {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_nick, null);
        // The last argument makes the popup focusable, so the edit box can receive the keyboard.
        nickPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        //昵称编辑框
        nickEdit = (EditText) view.findViewById(R.id.edit_nick);
        //清空昵称
        view.findViewById(R.id.icon_reset).setOnClickListener(this);
        //取消设置昵称
        view.findViewById(R.id.tv_nick_cancel).setOnClickListener(this);
        //确定设置昵称
        view.findViewById(R.id.tv_nick_sure).setOnClickListener(this);
        // A background drawable is set so that touches outside the popup can dismiss it.
        nickPopup.setBackgroundDrawable(new BitmapDrawable());
        nickPopup.setOutsideTouchable(true);
        nickPopup.setFocusable(true);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_zone, null);
        nickPopup.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        // Dims the host window to 60 percent. The dismiss listener below sets alpha back to 1,
        // whichever way the popup closes.
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.6f;
        getActivity().getWindow().setAttributes(params);
        nickPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
    }

    //提交设置的昵称
    private void submitNick()
    {
        // Text is read at tap time. Empty input keeps the popup open and shows a prompt.
        nick = nickEdit.getText().toString();
        if (TextUtils.isEmpty(nick))
        {
            showToast("请填写昵称");
        } else
        {
            // The popup closes before the request. On error AppConfig.nickName stays unset, so the
            // next add tap shows the nickname popup again.
            nickPopup.dismiss();
            SysUserExtendInfo sysUserExtendInfo = new SysUserExtendInfo();
            sysUserExtendInfo.setNickName(nick);
            // The request body is a SysUserExtendInfo with only nickName set, serialized to JSON.
            String params = JsonUtils.toJson(sysUserExtendInfo);
            ApiClient.post(getActivity(), "a/u/user/setNickName", params, new HttpCallback()
            {
                @Override
                public void onSuccess(String rspJson, Call call, Response response)
                {
                    // Stores the current value of the field nick and goes straight to the publish
                    // popup, so later add taps skip nickname entry.
                    AppConfig.nickName = nick;
                    showZonePopup();
                }

                @Override
                public void onError(Call call, Response response, Exception e)
                {
                    showResponseMessage(response);
                }
            });
        }
    }

    //选择相册
    private void showAlbumDialog()
    {
        // show() is called before setContentView on the dialog window, so the item_album layout
        // replaces the alert's own content. findViewById can only find the rows after that.
        albumDialog = new AlertDialog.Builder(getActivity(), R.style.Translucent_NoTitle).create();
        albumDialog.show();
        albumDialog.setCancelable(true);
        Window window = albumDialog.getWindow();
        window.setContentView(R.layout.item_album);
        window.setGravity(Gravity.BOTTOM);

        //选图片
        albumDialog.findViewById(R.id.rl_photo).setOnClickListener(this);
        //选视频
        albumDialog.findViewById(R.id.rl_video).setOnClickListener(this);
        //取消选择
        albumDialog.findViewById(R.id.rl_cancel).setOnClickListener(this);
        //消除边距
        window.getDecorView().setPadding(0, 0, 0, 0);
        // With zero decor padding and MATCH_PARENT width, the dialog spans the full screen width
        // at the bottom.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    //发布选项
    private void showZonePopup()
    {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_zone2, null);
        // Built the same way as the nickname popup, but with the seven publish entries.
        zonePopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        //发布信息
        view.findViewById(R.id.tv_note).setOnClickListener(this);
        //发布图片
        view.findViewById(R.id.tv_photo).setOnClickListener(this);
        //发布视频
        view.findViewById(R.id.tv_video).setOnClickListener(this);
        //发布问题
        view.findViewById(R.id.tv_question).setOnClickListener(this);
        //发布资料
        view.findViewById(R.id.tv_document).setOnClickListener(this);
        //选择相册
        view.findViewById(R.id.tv_album).setOnClickListener(this);
        //取消
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        zonePopup.setBackgroundDrawable(new BitmapDrawable());
        zonePopup.setOutsideTouchable(true);
        zonePopup.setFocusable(true);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_zone, null);
        zonePopup.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        // Dimmer than the nickname popup: 0.3 against 0.6.
        params.alpha = 0.3f;
        getActivity().getWindow().setAttributes(params);
        zonePopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
    }

    @Override
    public void onDestroy()
    {
        // Dismissing a popup that is still showing also runs its dismiss listener, which restores
        // window alpha. The fields are cleared afterwards.
        if (zonePopup != null)
        {
            if (zonePopup.isShowing())
            {
                zonePopup.dismiss();
            }
            zonePopup = null;
        }
        if (nickPopup != null)
        {
            if (nickPopup.isShowing())
            {
                nickPopup.dismiss();
            }
            nickPopup = null;
        }
        super.onDestroy();
    }
}
