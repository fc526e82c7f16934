/*
 * Builds the community zone screen. It has a row of shortcut views that open the circle and search
 * activities, a ViewPager of four list fragments kept in step with a RadioGroup of tabs, and an
 * add button that leads to a posting menu. A single onClick handler serves both the screen's views
 * and the views inside the popups and dialog this fragment creates, so each window field is set
 * before its buttons can be clicked. The add flow checks login first. If no nickname is stored, it
 * asks for one in a popup and saves it to the server, and only then opens the menu.
 */
package com.brirono.xbs.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brirono.common.https.HttpsContext;
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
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
import com.brirono.xbs.ui.activity.resume.ReleaseResumeActivity;
import com.brirono.xbs.ui.activity.zone.Video1Activity;
import com.brirono.xbs.ui.activity.zone.Video2Activity;
import com.brirono.xbs.ui.activity.WordActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class Zone2Fragment extends LoadFragment implements View.OnClickListener {

    private ViewPager viewPager;
    private RadioGroup radioGroup;
    /**
     * Holds the RadioGroup's children in order. Button i here selects pager page i, and page i
     * checks button i.
     */
    private RadioButton[] radioButtons;
    /**
     * showZoneMenu creates a new popup on each call, and showNickDialog does the same for
     * nickPopup. onDestroy dismisses whichever one is still showing.
     */
    private PopupWindow menuPopup;
    private PopupWindow nickPopup;
    private AlertDialog albumDialog;
    private EditText nickEdit;
    /**
     * Holds the last nickname read from the edit box. The success callback in submitNick copies it
     * into AppConfig.nickName.
     */
    private String nick;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_zone1;
    }

    @Override
    protected void initView() {
        radioGroup = (RadioGroup) findView(R.id.radios);
        viewPager = (ViewPager) findView(R.id.vp_zone);
        // Only the screen's own views are wired here. The popup and dialog views get this listener
        // when those windows are built.
        findView(R.id.iv_zone_add).setOnClickListener(this);
        findView(R.id.tv_circle).setOnClickListener(this);
        findView(R.id.tv_library).setOnClickListener(this);
        findView(R.id.tv_answer).setOnClickListener(this);

        findView(R.id.et_search).setOnClickListener(this);
        findView(R.id.tv_type1).setOnClickListener(this);
        findView(R.id.tv_type2).setOnClickListener(this);
        findView(R.id.tv_type3).setOnClickListener(this);
        findView(R.id.tv_type4).setOnClickListener(this);

        findView(R.id.tv_personnel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The popup and dialog ids can arrive only after their window has been built. That is why
        // the cases below can use menuPopup, albumDialog, nickPopup and nickEdit without null
        // checks.
        switch (v.getId()) {
            // 搜索框
            case R.id.et_search:
                startActivity(new Intent(getActivity(), CirCleSearchActivity.class));
                break;
            // 添加
            case R.id.iv_zone_add:
                // Logged-out users get the inherited login dialog. Logged-in users go on to the
                // nickname check in showAddMenu.
                if (HttpsContext.isLogin) {
                    showAddMenu();
                } else {
                    showLoginDialog();
                }
                break;
            // 圈子
            case R.id.tv_circle:
                Intent intent1 = new Intent(getActivity(), CirCleActivity.class);
                // The four section entries open the same activity and differ only in the FLAG
                // extra, 1 to 4.
                intent1.putExtra("FLAG", 1);
                startActivity(intent1);
                break;
            // 文库
            case R.id.tv_library:
                Intent intent2 = new Intent(getActivity(), CirCleActivity.class);
                intent2.putExtra("FLAG", 2);
                startActivity(intent2);
                break;
            // 问答
            case R.id.tv_answer:
                Intent intent3 = new Intent(getActivity(), CirCleActivity.class);
                intent3.putExtra("FLAG", 3);
                startActivity(intent3);
                break;
            // 人员
            case R.id.tv_personnel:
                Intent intent7 = new Intent(getActivity(), CirCleActivity.class);
                intent7.putExtra("FLAG", 4);
                startActivity(intent7);
                break;
            // 分类 - 1
            case R.id.tv_type1:
                Intent intent4 = new Intent(getActivity(), CirCleSearchActivity.class);
                // Each category shortcut opens the search activity with a fixed label in the TYPE
                // extra.
                intent4.putExtra("TYPE", "监控系统");
                startActivity(intent4);
                break;
            // 分类 - 2
            case R.id.tv_type2:
                Intent intent5 = new Intent(getActivity(), CirCleSearchActivity.class);
                intent5.putExtra("TYPE", "可视对讲系统");
                startActivity(intent5);
                break;
            // 分类 - 3
            case R.id.tv_type3:
                Intent intent6 = new Intent(getActivity(), CirCleSearchActivity.class);
                intent6.putExtra("TYPE", "门禁故障问题");
                startActivity(intent6);
                break;
            // 分类 - 4
            case R.id.tv_type4:
                Intent intent8 = new Intent(getActivity(), CirCleSearchActivity.class);
                intent8.putExtra("TYPE", "热门 · 超级话题");
                startActivity(intent8);
                break;
            // 菜单 - 发字
            case R.id.tv_note:
                // Each menu entry closes the popup first, which also restores the window alpha
                // through the dismiss listener.
                menuPopup.dismiss();
                startActivity(new Intent(getActivity(), WordActivity.class));
                break;
            // 菜单 - 发图
            case R.id.tv_photo:
                menuPopup.dismiss();
                startActivity(new Intent(getActivity(), PictureActivity.class));
                break;
            // 菜单 - 视频
            case R.id.tv_video:
                menuPopup.dismiss();
                startActivity(new Intent(getActivity(), Video1Activity.class));
                break;
            // 菜单 - 相册
            case R.id.tv_album:
                menuPopup.dismiss();
                // The album choice replaces the menu with a bottom dialog that offers pictures or
                // videos.
                showAlbumDialog();
                break;
            // 菜单 - 提问
            case R.id.tv_question:
                menuPopup.dismiss();
                startActivity(new Intent(getActivity(), QuestionActivity.class));
                break;
            // 菜单 - 文档
            case R.id.tv_document:
                menuPopup.dismiss();
                startActivity(new Intent(getActivity(), DocumentActivity.class));
                break;
            // 菜单 - 个人
            case R.id.tv_personal:
                menuPopup.dismiss();
                startActivity(new Intent(getActivity(), ReleaseResumeActivity.class));
                break;
            // 相册 - 图片
            case R.id.rl_photo:
                albumDialog.dismiss();
                startActivity(new Intent(getActivity(), AlbumActivity.class));
                break;
            // 相册 - 视频
            case R.id.rl_video:
                albumDialog.dismiss();
                startActivity(new Intent(getActivity(), Video2Activity.class));
                break;
            // 相册 - 取消
            case R.id.rl_cancel:
                albumDialog.dismiss();
                break;
            // 昵称 - 重置
            case R.id.icon_reset:
                // Clears both the stored value and the edit box, and leaves the popup open.
                nick = "";
                nickEdit.setText("");
                break;
            // 昵称 - 取消
            case R.id.tv_nick_cancel:
                nickPopup.dismiss();
                break;
            // 昵称 - 确定
            case R.id.tv_nick_sure:
                // Validation and dismissal happen inside submitNick, so an empty name keeps the
                // popup on screen.
                submitNick();
                break;
            // 菜单 - 取消
            case R.id.tv_cancel:
                menuPopup.dismiss();
                break;
        }
    }

    @Override
    protected void loadData() {
        // The tabs are read first because the pager listener needs radioButtons to map page
        // positions to buttons.
        initTabs();
        initViewPager();
    }

    private void initTabs() {
        // 设置 tab
        radioButtons = new RadioButton[radioGroup.getChildCount()];
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioButtons[i] = (RadioButton) radioGroup.getChildAt(i);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A linear scan maps the checked id to its index; for example, checking the third
                // button moves the pager to page 2.
                for (int i = 0; i < radioButtons.length; i++) {
                    if (radioButtons[i].getId() == checkedId) {
                        viewPager.setCurrentItem(i);
                    }
                }
            }
        });
    }

    private void initViewPager() {
        // The page order here must match the tab order: HotFragment, NewFragment,
        // RecommendFragment, then StakeFragment. The child fragment manager ties these pages to
        // this fragment.
        List<Fragment> list = new ArrayList<>();
        list.add(new HotFragment());
        list.add(new NewFragment());
        list.add(new RecommendFragment());
        list.add(new StakeFragment());
        viewPager.setAdapter(new FragmentListPagerAdapter(getChildFragmentManager(), list));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // There must be at least as many radio buttons as pages, here four. Checking the
                // button fires the group listener, which then asks the pager for the page it
                // already shows.
                radioButtons[position].setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


                                        ////////////////////////////// 弹窗 //////////////////////////////

    private void showAddMenu() {
        // A null or empty nickname goes through the nickname popup first. The menu opens only
        // after the server has accepted a name.
        if (TextUtils.isEmpty(AppConfig.nickName)) {
            showNickDialog();
        } else {
            showZoneMenu();
        }
    }

    // 设置昵称
    private void showNickDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_nick, null);
        // The last constructor argument makes the popup focusable, so the EditText can take
        // keyboard input.
        nickPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        nickEdit = (EditText) view.findViewById(R.id.edit_nick);
        view.findViewById(R.id.icon_reset).setOnClickListener(this);
        view.findViewById(R.id.tv_nick_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_nick_sure).setOnClickListener(this);

        // A background drawable is set so that the outside-touch setting can close the popup when
        // the user taps outside it.
        nickPopup.setBackgroundDrawable(new BitmapDrawable());
        nickPopup.setOutsideTouchable(true);
        nickPopup.setFocusable(true);

        // The popup is centred using a newly inflated fragment_zone layout as its parent, not a
        // view that is already on screen.
        View parentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_zone, null);
        nickPopup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams windowParams = getActivity().getWindow().getAttributes();
        // Dims the host window to 0.6 alpha while the popup is up. The dismiss listener sets it
        // back to 1.
        windowParams.alpha = 0.6f;
        getActivity().getWindow().setAttributes(windowParams);
        nickPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams windowParams = getActivity().getWindow().getAttributes();
                windowParams.alpha = 1.00f;
                getActivity().getWindow().setAttributes(windowParams);
            }
        });
    }

    // 提交昵称
    private void submitNick() {
        // The value is kept in the nick field so that the success callback stores exactly the name
        // that was sent.
        nick = nickEdit.getText().toString();
        if (TextUtils.isEmpty(nick)) {
            showToast("请填写昵称");
        } else {
            // The popup closes before the request is made. After a failed save, only the server
            // message is shown, and the user has to tap add again.
            nickPopup.dismiss();
            SysUserExtendInfo info = new SysUserExtendInfo();
            info.setNickName(nick);
            String json = JsonUtils.toJson(info);
            ApiClient.postJson(getActivity(), "a/u/user/setNickName", json, new HttpCallback() {
                @Override
                public void onSuccess(String result, Call call, Response response) {
                    // The name is cached locally only on success, which stops showAddMenu from
                    // asking for it again.
                    AppConfig.nickName = nick;
                    showZoneMenu();
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    showResponseMessage(response);
                }
            });
        }
    }

    // 相册
    private void showAlbumDialog() {
        // show() is called before setContentView because an AlertDialog sets up its own content
        // when it is first shown; the item_album layout then replaces that content.
        albumDialog = new AlertDialog.Builder(getActivity(), R.style.Translucent_NoTitle).create();
        albumDialog.show();
        albumDialog.setCancelable(true);
        Window window = albumDialog.getWindow();
        window.setContentView(R.layout.item_album);
        window.setGravity(Gravity.BOTTOM);
        albumDialog.findViewById(R.id.rl_photo).setOnClickListener(this);
        albumDialog.findViewById(R.id.rl_video).setOnClickListener(this);
        albumDialog.findViewById(R.id.rl_cancel).setOnClickListener(this);

        Window dialogWindow = albumDialog.getWindow();
        // Zero decor padding together with MATCH_PARENT width makes the sheet span the full screen
        // width at the bottom edge.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    // 菜单
    private void showZoneMenu() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_zone2, null);
        menuPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        view.findViewById(R.id.tv_note).setOnClickListener(this);
        view.findViewById(R.id.tv_photo).setOnClickListener(this);
        view.findViewById(R.id.tv_video).setOnClickListener(this);
        view.findViewById(R.id.tv_question).setOnClickListener(this);
        view.findViewById(R.id.tv_document).setOnClickListener(this);
        view.findViewById(R.id.tv_album).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        TextView personalEntry = (TextView) view.findViewById(R.id.tv_personal);
        personalEntry.setOnClickListener(this);
        // The personal entry appears only when AppConfig.isPersonal is set. INVISIBLE keeps its
        // space, so the other entries stay where they are.
        if (AppConfig.isPersonal) {
            personalEntry.setClickable(true);
            personalEntry.setVisibility(View.VISIBLE);
        } else {
            personalEntry.setClickable(false);
            personalEntry.setVisibility(View.INVISIBLE);
        }

        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);

        View parentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_zone, null);
        menuPopup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams windowParams = getActivity().getWindow().getAttributes();
        // Dims the window more than the nickname popup does, 0.3 against 0.6, until the popup is
        // dismissed.
        windowParams.alpha = 0.3f;
        getActivity().getWindow().setAttributes(windowParams);
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams windowParams = getActivity().getWindow().getAttributes();
                windowParams.alpha = 1.00f;
                getActivity().getWindow().setAttributes(windowParams);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Closes any popup that is still showing so it does not outlive the fragment, then drops
        // the reference.
        if (menuPopup != null) {
            if (menuPopup.isShowing()) {
                menuPopup.dismiss();
            }
            menuPopup = null;
        }
        if (nickPopup != null) {
            if (nickPopup.isShowing()) {
                nickPopup.dismiss();
            }
            nickPopup = null;
        }
        super.onDestroy();
    }
}
