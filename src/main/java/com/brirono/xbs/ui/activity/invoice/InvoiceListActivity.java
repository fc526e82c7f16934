/*
 * Shows the invoice page, whose toolbar has two items: the left one closes the page and the right
 * one opens a popup menu just below itself. Picking either invoice type in that menu opens
 * InvoiceWrite1Activity. The popupMenu field is shared by showPopupMenu, onClick, onKeyDown and
 * onStop. Each tap on the right item builds a new window, and the back key or stopping the page
 * dismisses it and clears the reference. The invoice list is set to allow pull-to-refresh but not
 * load-more.
 */
package com.brirono.xbs.ui.activity.invoice;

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
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.FriendListActivity;

/**
 * 我的发票
 * 页面类
 */
public class InvoiceListActivity extends AppBaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener{

    /**
     * Holds the most recently built menu window; it stays null until the right toolbar item is
     * first tapped and is reset to null after back or onStop dismisses it.
     */
    private PopupWindow popupMenu;//弹出菜单
    /**
     * Kept as a field so showPopupMenu can read its on-screen position and height when placing the
     * menu.
     */
    private TextView rightText;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_invoice_list );
        initViews();
        loadData();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        findViewById( R.id.tv_left ).setOnClickListener( this );

        TextView centerText = (TextView) findViewById( R.id.tv_center );
        centerText.setText( "我的发票" );

        rightText = (TextView) findViewById( R.id.tv_right );
        // Puts the add icon on the end side of the text at its intrinsic size; each zero argument
        // means no drawable on that side.
        rightText.setCompoundDrawablesRelativeWithIntrinsicBounds( 0, 0,
                R.drawable.ic_add, 0 );
        rightText.setOnClickListener( this );

        XRecyclerView recyclerView = (XRecyclerView) findViewById(R.id.rvx_invoice);
        recyclerView.setRefresh( true );
        recyclerView.setLoadMore( false );
    }

    @Override
    public void onClick( View v ) {
        // Toolbar items and the two menu entries all arrive here, because showPopupMenu registers
        // this activity as the click listener for both entries.
        switch ( v.getId() ) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                showPopupMenu();
                break;
            case R.id.tv_action_chat:
                Intent intent = new Intent( this, FriendListActivity.class );
                startActivity( intent );
                popupMenu.dismiss();
                break;
            // Both invoice types fall through to the same write page, and the intent carries
            // nothing that tells them apart.
            case R.id.tv_shop_invoice:
            case R.id.tv_service_invoice:
                Intent intent1 = new Intent( this, InvoiceWrite1Activity.class );
                startActivity( intent1 );
                break;
            default:
                break;
        }
    }

    private void showPopupMenu() {
        LayoutInflater factory = LayoutInflater.from( this );
        View menuView = factory.inflate( R.layout.view_dialog1, null );
        // The final true makes the window focusable, so it takes the back key and touches inside
        // it while it is open.
        popupMenu = new PopupWindow( menuView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true );
        menuView.findViewById(R.id.tv_service_invoice).setOnClickListener( this );
        menuView.findViewById(R.id.tv_shop_invoice).setOnClickListener( this );

        popupMenu.setTouchable( true );
        // An empty ColorDrawable gives the popup a transparent background, which PopupWindow needs
        // in order to close on outside touches.
        popupMenu.setBackgroundDrawable( new ColorDrawable() );
        int[] location = new int[2];
        rightText.getLocationOnScreen( location );
        // Vertical position of the menu: the bottom edge of the right item, pulled up 10 px so the
        // two overlap. For example, an item at y=48 with height 56 gives 48+56-10=94.
        int offsetY = location[1] + rightText.getHeight() - 10;
        // With TOP|END gravity, the x value of 15 is measured inward from the end edge of the
        // screen.
        popupMenu.showAtLocation( menuView, Gravity.TOP | Gravity.END, 15, offsetY );
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // A back key-down closes the menu if it is showing; otherwise it reaches the superclass
        // and leaves the page.
        if ( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ) {
            if ( popupMenu != null && popupMenu.isShowing() ) {
                popupMenu.dismiss();
                popupMenu = null;
                return true;
            }
        }
        return super.onKeyDown( keyCode, event );
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the menu when the page leaves the foreground; clearing the field makes the next
        // tap build a fresh window.
        if ( popupMenu != null && popupMenu.isShowing() ) {
            popupMenu.dismiss();
            popupMenu = null;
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
}
