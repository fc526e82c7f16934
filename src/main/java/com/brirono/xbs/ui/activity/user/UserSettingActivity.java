/*
 * Settings screen that sends org switching, password management and address management to the
 * login screen when HttpsContext.isLogin is false. Org switching runs in three steps: loadOrgList
 * fills the parallel orgIds and orgShortNames lists, showOrgPicker shows the short names, and
 * switchOrg posts the id at the picked index. Cache handling measures the folder in onCreate and
 * keeps its path in cacheDir, which clearCacheAsync later deletes on a worker thread. Logging out
 * blanks the session fields in HttpsContext and AppConfig and three stored keys, whether the
 * server call succeeds or fails.
 */
package com.brirono.xbs.ui.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirono.common.FileUtils;
import com.brirono.common.SpHelper;
import com.brirono.common.ThreadManager;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.provider.file.picker.AddressPicker;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.base.RongImManager;
import com.brirono.xbs.bean.user.SysOrg;
import com.brirono.xbs.service.LoginManager;
import com.brirono.xbs.ui.activity.AboutAppActivity;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户设置
 */
public class UserSettingActivity extends AppBaseActivity implements View.OnClickListener {

	private TextView orgNameView, cacheSizeView;
	private String currentOrgName, cacheDir;
	/**
	 * Parallel lists where entry i of orgIds belongs to entry i of orgShortNames; both stay null
	 * until an org list with more than one entry arrives.
	 */
	private ArrayList<String> orgIds, orgShortNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		init();
		// Runs on the main thread and measures the whole cache folder before the screen finishes
		// starting.
		showCacheNum();
	}

	private void init() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		findViewById(R.id.tv_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_center)).setText(R.string.user_set_title);

		orgNameView = (TextView) findViewById(R.id.tv_org_name);
		cacheSizeView = (TextView) findViewById(R.id.tv_app_cache);
		findViewById(R.id.rl_org).setOnClickListener(this);
		findViewById(R.id.rl_account).setOnClickListener(this);
		findViewById(R.id.rl_address).setOnClickListener(this);
		findViewById(R.id.rl_cache).setOnClickListener(this);
		findViewById(R.id.rl_us).setOnClickListener(this);
		TextView loginStateView = ((TextView) findViewById(R.id.tv_login_state));
		loginStateView.setOnClickListener(this);
		// This only picks the initial label text; each click handler checks isLogin again when the
		// click happens.
		if (HttpsContext.isLogin) {
			loginStateView.setText(R.string.user_set_login_out);
			// The org label is filled from AppConfig.orgShortName, and only when logged in; a
			// logged-out screen leaves it blank.
			currentOrgName = AppConfig.orgShortName;
			orgNameView.setText(currentOrgName);
		} else {
			loginStateView.setText(R.string.user_set_login_in);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;
		case R.id.rl_org:
			if (HttpsContext.isLogin) {
				loadOrgList();
			} else {
				toLogin();
			}
			break;
		case R.id.rl_account:
			if (HttpsContext.isLogin) {
				startActivity(new Intent(this, PwdManagerActivity.class));
			} else {
				toLogin();
			}
			break;
		case R.id.rl_address:
			if (HttpsContext.isLogin) {
				startActivity(new Intent(this, AddressManagerActivity.class));
			} else {
				toLogin();
			}
			break;
		case R.id.rl_cache:
			// The dialog opened here is closed only by onCacheCleared, after the background
			// deletion has posted back.
			showLoadingDialog("清理缓存中...");
			clearCacheAsync();
			break;
		case R.id.rl_us:
			startActivity(new Intent(this, AboutAppActivity.class));
			// Finishing removes settings from the back stack, so leaving the About page does not
			// come back here.
			finish();
			break;
		case R.id.tv_login_state:
			if (HttpsContext.isLogin) {
				logout();
			} else {
				startActivity(new Intent(this, LoginActivity.class));
				// This screen is closed so that it is rebuilt with fresh login state the next time
				// it opens.
				finish();
			}
			break;
		}
	}

	/**
	 * 查询缓存大小
	 */
	private void showCacheNum() {
		// The path is kept in a field because deleteCacheFiles deletes the same folder later; an
		// empty path leaves the size label as it was.
		cacheDir = FileUtils.getCacheDir(this);
		if (!TextUtils.isEmpty(cacheDir)) {
			File cacheFile = new File(cacheDir);
			long size = FileUtils.getFolderSize(cacheFile);
			cacheSizeView.setText(FileUtils.getFormatSize(size));
		}
	}

	/**
	 * 异步清理缓存
	 */
	private void clearCacheAsync() {
		// Deletion walks the file system, so it runs off the main thread.
		ThreadManager.executeOnSubThread(() -> deleteCacheFiles());
	}

	/**
	 * 删除缓存文件并更新UI
	 */
	private void deleteCacheFiles() {
		FileUtils.deleteFolderFile(cacheDir, true);
		// Views may only be touched on the main thread, so the UI reset is posted to the main
		// handler.
		ThreadManager.getMainHandler().post(() -> onCacheCleared());
	}

	/**
	 * 缓存清理完成后的UI更新
	 */
	private void onCacheCleared() {
		dismissLoadingDialog();
		// The label is set to a fixed zero value rather than measuring the folder again.
		cacheSizeView.setText("0KB");
	}

	/**
	 * 登出当前用户
	 */
	private void logout() {
		// Success and failure both call clearLoginState, so the user ends up logged out locally
		// even when the server request fails.
		sendRequest(new BeanRequest("/a/u/user/loginOut", RequestMethod.GET, Void.class), new HttpListener() {
			@Override
			public void onSucceed(Object object) {
				handleLogoutResult((BaseResp<Void>) object);
			}

			public void handleLogoutResult(BaseResp<Void> result) {
				clearLoginState();
			}

			@Override
			public void onFailed(String code, String message) {
				clearLoginState();
			}
		});
	}

	/**清除登录状态 */
	private void clearLoginState() {
		RongImManager.getInstance().logout2();
		HttpsContext.isLogin = false;
		HttpsContext.account = "";
		HttpsContext.password = "";
		HttpsContext.userToken = "";
		AppConfig.userId = "";
		AppConfig.userNickname = "";
		AppConfig.nickName = "";
		AppConfig.mobile = "";
		AppConfig.userPhoto = "";
		AppConfig.orgId = "";
		AppConfig.orgShortName = "";
		AppConfig.orgCode = "";
		AppConfig.imNo = "";
		// Both balances reset to a two-decimal zero, so the BigDecimal and the "0.00" string stay
		// in step.
		AppConfig.walletBalance = new BigDecimal("0.00");
		AppConfig.imToken = "";
		AppConfig.withdrawAble = false;
		AppConfig.imUserInfoCache = null;
		AppConfig.balance = "0.00";
		AppConfig.unreadMessageCount = 0;
		AppConfig.pendingUploadCount = 0;
		// Only the token, password and IM token keys are blanked in storage; finish then closes
		// the screen.
		SpHelper sp = new SpHelper();
		sp.put(this, "userToken", "");
		sp.put(this, "password", "");
		sp.put(this, "imToken", "");
		finish();
	}

	/**
	 * 获取组织列表
	 */
	public void loadOrgList() {
		// Public entry point, so it repeats the login check that onClick already makes.
		if (!HttpsContext.isLogin) {
			return;
		}
		sendRequest(new BeanListRequest("/a/u/org/getOrgListChangeAble", RequestMethod.GET, SysOrg.class), new HttpListener() {
			@Override
			public void onSucceed(Object object) {
				handleOrgListResult((BaseResp<List<SysOrg>>) object);
			}

			public void handleOrgListResult(BaseResp<List<SysOrg>> result) {
				List<SysOrg> orgs = result.getData();
				// A list of zero or one org leaves nothing to switch to, so a toast is shown; a
				// null list takes the same path.
				if (orgs != null && orgs.size() > 1) {
					// New lists are built on every response so that picker indexes match the
					// latest server order.
					orgIds = new ArrayList<>();
					orgShortNames = new ArrayList<>();
					for (SysOrg org : orgs) {
						orgIds.add(org.getId());
						orgShortNames.add(org.getShortName());
					}
					showOrgPicker();
				} else {
					showToast("您当前没有更多组织！");
				}
			}
		});
	}

	/**
	 * 显示组织选择器
	 */
	private void showOrgPicker() {
		AddressPicker orgPicker = new AddressPicker(this, orgShortNames);
		orgPicker.setHeight(800);
		orgPicker.setTopBackgroundColor(Color.WHITE);
		orgPicker.setCanLoop(false);
		orgPicker.setTopLineColor(0xff333333);
		orgPicker.setTopHeight(44);
		orgPicker.setTitleText("选择当前组织");
		orgPicker.setTitleTextColor(0xff333333);
		orgPicker.setTitleTextSize(16);
		orgPicker.setCancelTextColor(0xff666666);
		orgPicker.setCancelTextSize(17);
		orgPicker.setSubmitTextColor(0xfffe880e);
		orgPicker.setSubmitTextSize(17);
		orgPicker.setItemTextColor(0xfffe880e, 0xff999999);

		orgPicker.setItemTextSize(16);
		// When a current org name is known it replaces the generic title, so the user sees the
		// active org while choosing.
		if (!TextUtils.isEmpty(currentOrgName)) {
			orgPicker.setTitleText(currentOrgName);
		}
		orgPicker.setOnAddressSelectListener(new AddressPicker.OnAddressSelectListener() {
			@Override
			public void onSelected(int index, String orgName) {
				// Empty names are ignored; index is the position in orgShortNames, which also
				// indexes orgIds.
				if (!TextUtils.isEmpty(orgName)) {
					switchOrg(index);
				}
			}
		});
		orgPicker.show();
	}

	/**
	 * 切换当前组织
	 */
	public void switchOrg(int index) {
		if (!HttpsContext.isLogin) {
			return;
		}
		BeanRequest request = new BeanRequest("/a/u/org/changeCurrentOrg", RequestMethod.POST, Void.class);
		// The body carries only the id of the chosen org.
		request.setRequestBody(new SysOrg(orgIds.get(index)));
		sendRequest(request, new HttpListener() {
			@Override
			public void onSucceed(Object object) {
				handleSwitchResult((BaseResp<Void>) object);
			}

			public void handleSwitchResult(BaseResp<Void> resp) {
				// The label changes only after the server accepts the switch; user info is then
				// fetched again through LoginManager.
				currentOrgName = orgShortNames.get(index);
				orgNameView.setText(currentOrgName);
				new LoginManager(UserSettingActivity.this).fetchUserInfo();
			}
		});
	}
}
