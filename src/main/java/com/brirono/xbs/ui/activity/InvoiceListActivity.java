/*
 * Shows the invoice list screen: a toolbar with back and an add button, and an XRecyclerView that
 * allows pull-to-refresh but not load-more. The add button opens a popup menu under it whose two
 * entries both start InvoiceWrite1Activity. The popupWindow field holds the menu last shown, and
 * Back and onStop close it and clear the field.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;

/**
 * 我的发票
 */

public class InvoiceListActivity extends BaseActivity
        implements View.OnClickListener, XRecyclerView.IRecyclerViewListener {

    private TextView rightActionText;
    /**
     * Set each time the menu opens and set to null when Back or onStop closes it.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_list);
        initView();
        loadData();
    }

    private void initView() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        findView(R.id.tv_left).setOnClickListener(this);
        TextView title = (TextView) findView(R.id.tv_center);
        title.setText("我的发票");
        rightActionText = (TextView) findView(R.id.tv_right);
        rightActionText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_add, 0);
        rightActionText.setOnClickListener(this);

        XRecyclerView invoiceList = (XRecyclerView) findView(R.id.rvx_invoice);
        invoiceList.setRefresh(true);
        invoiceList.setLoadMore(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                showPopupMenu();
                break;
            // Both popup entries open the same invoice-writing screen.
            case R.id.tv_service_invoice:
                startActivity(new Intent(this, InvoiceWrite1Activity.class));
                break;
            case R.id.tv_shop_invoice:
                startActivity(new Intent(this, InvoiceWrite1Activity.class));
                break;
            case R.id.tv_action_chat:
                startActivity(new Intent(this, FriendListActivity.class));
                popupWindow.dismiss();
                break;
        }
    }

    private void loadData() {
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    private void showPopupMenu() {
        //初始化弹窗视图
        View popupView = LayoutInflater.from(this).inflate(R.layout.view_dialog1, null);
        // A new popup is built on each add click, sized to its content and made focusable by the
        // last argument, true.
        popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        //设置按钮的点击事件
        popupView.findViewById(R.id.tv_service_invoice).setOnClickListener(this);
        popupView.findViewById(R.id.tv_shop_invoice).setOnClickListener(this);

        popupWindow.setTouchable(true);
        // A background drawable is set so the popup can be closed by touching outside it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        //显示在右上角按钮下方
        int[] location = new int[2];
        // Example: if the add button's top is at y 60 on screen and it is 120 tall, y is 60 + 120
        // - 10 = 170. The menu's top then sits 10 px above the button's bottom edge and 15 px in
        // from the end side.
        rightActionText.getLocationOnScreen(location);
        int y = location[1] + rightActionText.getHeight() - 10;
        popupWindow.showAtLocation(popupView, Gravity.TOP | Gravity.END, 15, y);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the popup if one is showing; otherwise it is handled as usual and leaves
        // this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((popupWindow != null) && popupWindow.isShowing()) {
                popupWindow.dismiss();
                // Clearing the field after closing lets a later Back press fall through to the
                // normal handling and leave the screen.
                popupWindow = null;
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the popup when the screen stops keeps it from staying attached to a window that
        // is no longer visible.
        if ((popupWindow != null) && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
