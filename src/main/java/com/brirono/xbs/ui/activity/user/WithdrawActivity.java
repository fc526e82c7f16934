/*
 * Withdrawal form that reads the balance and bank details from the launching Intent and checks the
 * typed amount against that balance on every edit. It posts the amount to an org or user withdraw
 * endpoint. readIntentExtras runs after init, so balanceText and balanceValue are set only after
 * the text watcher is attached. The button is enabled when the amount parses and is not above
 * balanceValue. After a successful withdrawal the screen opens MyWalletActivity with the same
 * wallet type and finishes.
 */
package com.brirono.xbs.ui.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.R;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 提现
 */
public class WithdrawActivity extends AppBaseActivity implements View.OnClickListener {

	private TextView bankNameView, documentNameView, userNameView, balanceView, allWithdrawView;
	private EditText amountInput;
	private Button withdrawButton;
	/**
	 * Chooses the withdraw endpoint and is passed back to the wallet screen on success.
	 */
	private boolean isOrgWallet;
	private String balanceText;
	/**
	 * balanceText is shown as is and copied into the input; balanceValue is its parsed form, used
	 * for comparisons.
	 */
	private BigDecimal balanceValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		init();
		readIntentExtras();
	}

	private void init() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		findViewById(R.id.tv_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_center)).setText("提现");

		amountInput = (EditText) findViewById(R.id.edit_withdraw);
		bankNameView = (TextView) findViewById(R.id.tv_open_bankName);
		documentNameView = (TextView) findViewById(R.id.tv_document_name);
		userNameView = (TextView) findViewById(R.id.tv_open_userName);
		balanceView = (TextView) findViewById(R.id.tv_balance);
		allWithdrawView = (TextView) findViewById(R.id.tv_all_withdraw);
		allWithdrawView.setOnClickListener(this);

		withdrawButton = (Button) findViewById(R.id.btn_balance_withdraw);
		withdrawButton.setOnClickListener(this);

		amountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Blank or whitespace-only input disables the button and restores the plain
				// balance hint in dark grey.
				if (!TextUtils.isEmpty(s.toString().trim())) {
					updateBalanceHint(s.toString());
				} else {
					withdrawButton.setEnabled(false);
					allWithdrawView.setVisibility(View.VISIBLE);
					balanceView.setText("当前余额" + balanceText + "，");
					balanceView.setTextColor(Color.parseColor("#333333"));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;
		case R.id.btn_balance_withdraw:
			if (HttpsContext.isLogin) {
				submitWithdraw();
			} else {
				toLogin();
			}
			break;
		case R.id.tv_all_withdraw:
			// Setting the text fires the watcher, and an amount equal to the balance is not
			// greater, so the button becomes enabled.
			amountInput.setText(balanceText);
			break;
		}
	}

	/**
	 * 读取跳转传递的参数
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		isOrgWallet = intent.getBooleanExtra("WALLET_TYPE", false);
		String bankName = intent.getStringExtra("BANK_NAME");
		String bankCode = intent.getStringExtra("BANK_CODE");
		String bankUserName = intent.getStringExtra("BANK_USERNAME");
		balanceText = intent.getStringExtra("DOCUMENT_MONEY");
		// BigDecimal keeps decimal amounts exact, so "100.50" compares without floating-point
		// rounding.
		balanceValue = new BigDecimal(balanceText);

		if (!TextUtils.isEmpty(bankName)) {
			bankNameView.setText(bankName);
		}
		if (!TextUtils.isEmpty(bankCode)) {
			documentNameView.setText(bankCode);
		}
		if (!TextUtils.isEmpty(bankUserName)) {
			userNameView.setText(bankUserName);
		}
		if (!TextUtils.isEmpty(balanceText)) {
			balanceView.setText("当前余额" + balanceText + "，");
		}
	}

	/**
	 * 更新可用余额提示
	 */
	private void updateBalanceHint(String enteredAmount) {
		BigDecimal inputAmount;
		try {
			// Input such as "." or "1.2.3" throws here; the button is disabled and the hint is
			// left unchanged.
			inputAmount = new BigDecimal(enteredAmount.trim());
		} catch (NumberFormatException e) {
			withdrawButton.setEnabled(false);
			return;
		}
		// compareTo returns 1 only for a larger input: with balance 100.50, 100.51 disables the
		// button, while 100.5 counts as equal because compareTo ignores scale.
		if (inputAmount.compareTo(balanceValue) == 1) {
			withdrawButton.setEnabled(false);
			allWithdrawView.setVisibility(View.GONE);
			balanceView.setText("金额已超过可提现余额");
			balanceView.setTextColor(Color.parseColor("#FF0000"));
		} else {
			withdrawButton.setEnabled(true);
			allWithdrawView.setVisibility(View.VISIBLE);
			balanceView.setText("当前余额" + balanceText + "，");
			balanceView.setTextColor(Color.parseColor("#333333"));
		}
	}

	/**
	 * 提交提现请求
	 */
	private void submitWithdraw() {
		// The trimmed text is sent as typed in totalFee, not the parsed BigDecimal, so "100.5" is
		// sent as "100.5".
		String amount = amountInput.getText().toString().trim();
		HashMap<String, String> params = new HashMap<>();
		params.put("totalFee", amount);

		// isOrgWallet decides whether the org account or the user account is debited.
		String url = isOrgWallet ? "/a/u/org/account/withdraw2Bank" : "/a/u/user/account/withdraw2Bank";
		BeanRequest request = new BeanRequest(url, RequestMethod.POST, Void.class);
		request.setRequestBody(params);
		sendRequest(request, new HttpListener() {
			@Override
			public void onSucceed(Object object) {
				handleWithdrawResult((BaseResp<Void>) object);
			}

			public void handleWithdrawResult(BaseResp<Void> result) {
				// The wallet screen is reopened with the same wallet type, and this form closes so
				// that Back does not return to it.
				Intent intent = new Intent(WithdrawActivity.this, MyWalletActivity.class);
				intent.putExtra("WALLET_TYPE", isOrgWallet);
				startActivity(intent);
				finish();
			}
		});
	}
}
