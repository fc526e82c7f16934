/*
 * Shows the comment thread for one news item. Its header holds the title and time from intent
 * extras and the comment count from the server, and the list below it is paged, with
 * pull-to-refresh and load-more. loadComments and loadNews are the two requests, and refresh,
 * load-more and a successful comment post each set page and then call both. The refreshing and
 * loadingMore flags record which gesture started the current load; showComments and the failure
 * handler read them to decide whether to replace or append the list and which completion call to
 * make on the list view. Sending a comment requires HttpsContext.isLogin and a non-empty
 * AppConfig.nickName; without a nickname, the nickname popup appears first.
 */
package com.brirono.xbs.ui.activity.news;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.news.SysNews;
import com.brirono.xbs.bean.news.SysNewsComment;
import com.brirono.xbs.ui.adapter.NewsCommentAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论内容
 * 页面类
 */
public class NewsCommentActivity extends AppBaseActivity implements View.OnClickListener,
        XRecyclerView.IRecyclerViewListener {
    private XRecyclerView recyclerView;
    private TextView titleText;
    private TextView timeText;
    /**
     * commentCountText and commentNumText both show the same comment count: this one is in the
     * page layout, the other in the list header.
     */
    private TextView commentCountText;//评论数
    private TextView readCountText;//阅读量
    /**
     * Lives in the header view that initViews adds to the list, so it is found through headerView
     * rather than on the activity.
     */
    private TextView commentNumText;

    private EditText commentEdit;
    private EditText nickEdit;

    /**
     * Set by refreshComments and cleared once that load's result or failure is handled; it tells
     * showComments to replace the list.
     */
    private boolean refreshing;
    /**
     * Set by loadMoreComments and cleared the same way; it tells showComments to append to the
     * list.
     */
    private boolean loadingMore;

    /**
     * One-based page number added to the comment request path; a failed load-more steps it back so
     * the next attempt asks for the same page.
     */
    private int page = 1;
    private int pageSize = 10;
    private NewsCommentAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and never
     * reassigned after initViews.
     */
    private List<SysNewsComment> comments;
    /**
     * Taken from the WEB_ID extra; it is sent as the news id in comment requests and appended to
     * the news request path.
     */
    private String newsId;
    /**
     * Last nickname typed in the popup; it is copied to AppConfig.nickName only after the server
     * accepts it.
     */
    private String nickName;
    private InputMethodManager inputMethodManager;
    private PopupWindow commentPopup;
    private PopupWindow nickPopup;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_news_comment );
        initViews();
        loadData();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );

        findViewById( R.id.tv_left ).setOnClickListener( this );
        TextView centerText = (TextView) findViewById( R.id.tv_center );
        centerText.setText( "评论" );
        inputMethodManager = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );
        recyclerView = (XRecyclerView) findViewById( R.id.rv_news_list );
        commentCountText = (TextView) findViewById( R.id.tv_news_comment );
        readCountText = (TextView) findViewById( R.id.tv_news_read );

        // The header is inflated without a parent and attached through addHeaderView, so its views
        // must be looked up on headerView.
        View headerView = View.inflate( this, R.layout.item_news_comment, null );
        titleText = (TextView) headerView.findViewById( R.id.tv_news_title );
        timeText = (TextView) headerView.findViewById( R.id.tv_news_time );
        commentNumText = (TextView) headerView.findViewById( R.id.tv_news_count );
        recyclerView.addHeaderView( headerView );

        newsId = getIntent().getStringExtra( "WEB_ID" );
        comments = new ArrayList<>();
        recyclerView.setXRecyclerViewListener( this );
        recyclerView.setRefresh( true );
        recyclerView.setLoadMore( true );
        // The adapter gets the comments list itself, so showComments updates the data by changing
        // that list and then notifying the adapter.
        adapter = new NewsCommentAdapter( this, comments );
        recyclerView.setAdapter( adapter );
        findViewById( R.id.tv_write_comment ).setOnClickListener( this );
    }

    /**
     * Title and time come only from intent extras, and an empty extra leaves the layout's own
     * text. Comments and counts arrive later from the two requests started at the end.
     */
    private void loadData() {
        String titleValue = getIntent().getStringExtra( "NEWS_TITLE" );
        String timeValue = getIntent().getStringExtra( "TIME" );
        if ( !TextUtils.isEmpty( titleValue ) ) {
            titleText.setText( titleValue );
        }
        if ( !TextUtils.isEmpty( timeValue ) ) {
            timeText.setText( timeValue );
        }
        loadComments();
        loadNews();
    }

    private void loadComments() {
        SysNewsComment requestBean = new SysNewsComment();
        SysNews tempNews = new SysNews();
        tempNews.setId( newsId );
        requestBean.setSysNews( tempNews );
        BeanListRequest<SysNewsComment> beanListRequest = new BeanListRequest<>(
                "/a/sysNews/getComment/", RequestMethod.POST, SysNewsComment.class );
        beanListRequest.setRequestBody( requestBean );
        // Adds the page number and then the page size to the request path, so their order matters.
        beanListRequest.path( page ).path( pageSize );

        sendRequest( beanListRequest, new HttpListener() {
            @Override
            public void onSucceed( Object response ) {
                BaseResp<List<SysNewsComment>> baseResp = (BaseResp) response;
                handleResponse( baseResp );
            }

            private void handleResponse( BaseResp<List<SysNewsComment>> baseResp ) {
                List<SysNewsComment> commentList = baseResp.getData();
                showComments( commentList );
            }

            @Override
            public void onFailed( String errorCode, String errorMessage ) {
                if ( refreshing ) {
                    refreshing = false;
                    recyclerView.refreshComplete( false );
                } else if ( loadingMore ) {
                    loadingMore = false;
                    page--;
                    recyclerView.loadMoreComplete();
                }
            }
        } );
    }

    private void loadNews() {
        BeanRequest<SysNews> beanRequest = new BeanRequest<>(
                "/a/sysNews/getNews/" + newsId, RequestMethod.GET, SysNews.class );
        sendRequest( beanRequest, new HttpListener() {
            @Override
            public void onSucceed( Object response ) {
                BaseResp<SysNews> baseResp = (BaseResp) response;
                handleResponse( baseResp );
            }

            private void handleResponse( BaseResp<SysNews> baseResp ) {
                SysNews news = baseResp.getData();
                // A response without data leaves the read and comment counts unchanged.
                if ( news != null ) {
                    showNewsInfo( news );
                }
            }
        } );
    }

    private void showNewsInfo( SysNews news ) {
        Integer readNum = news.getReadNum();
        if ( readNum != null ) {
            readCountText.setText( readNum.toString() );
        }
        Integer commentNum = news.getCommentNum();
        if ( commentNum != null ) {
            commentNumText.setText( commentNum.toString() );
            commentCountText.setText( commentNum.toString() );
        }
    }

    /**
     * Completion is reported before the flags are cleared below, because the branches that follow
     * still read them.
     */
    private void showComments( List<SysNewsComment> commentList ) {
        if ( refreshing ) {
            recyclerView.refreshComplete( true );
        } else if ( loadingMore ) {
            recyclerView.loadMoreComplete();
        }

        // Load-more stays on only when the page held at least 10 items. For example, 7 items mean
        // nothing follows, so it is switched off.
        if ( commentList != null && commentList.size() >= 10 ) {
            recyclerView.setLoadMore( true );
        } else {
            recyclerView.setLoadMore( false );
        }

        if ( refreshing ) {
            refreshing = false;
            comments.clear();
            if ( commentList != null ) {
                comments.addAll( commentList );
                adapter.setComments( comments );
            }
        } else if ( loadingMore ) {
            loadingMore = false;
            if ( commentList != null ) {
                // Adds the new items at the end and notifies only that range. For example, with 10
                // already shown and 10 new ones, the range starts at 20-10=10 and covers 10 items.
                comments.addAll( comments.size(), commentList );
                adapter.notifyItemRangeInserted( comments.size() - commentList.size(), commentList.size() );
            } else {
                recyclerView.loadMoreComplete();
            }
        } else {
            // The first load and a load after posting a comment have neither flag set and replace
            // the whole list, without calling refreshComplete.
            comments.clear();
            adapter.notifyDataSetChanged();
            if ( commentList != null ) {
                comments.addAll( commentList );
                adapter.setComments( comments );
            }
        }
    }

    @Override
    public void onClick( View v ) {
        switch ( v.getId() ) {
            case R.id.tv_left:
                finish();
                break;
            // news_send is in the comment popup; its clicks reach this switch because
            // toggleCommentPopup registers this activity as the listener.
            case R.id.news_send:
                if ( HttpsContext.isLogin ) {
                    handleSend();
                } else {
                    toLogin();
                }
                break;
            // icon_reset, tv_nick_cancel and tv_nick_sure belong to the nickname popup, and
            // showNickDialog sets nickEdit and nickPopup before any of them can be clicked.
            case R.id.icon_reset:
                nickName = "";
                nickEdit.setText( "" );
                break;
            case R.id.tv_nick_cancel:
                nickPopup.dismiss();
                break;
            case R.id.tv_nick_sure:
                if ( HttpsContext.isLogin ) {
                    updateNickName();
                } else {
                    toLogin();
                }
                break;
            case R.id.tv_write_comment:
                toggleCommentPopup();
                break;
            default:
                break;
        }
    }

    /**
     * 处理发送评论
     */
    private void handleSend() {
        // An empty nickName means no nickname yet, so the nickname popup is shown instead of
        // posting.
        if ( TextUtils.isEmpty( AppConfig.nickName ) ) {
            showNickDialog();
        } else {
            submitComment();
        }
    }

    private void showNickDialog() {
        LayoutInflater factory = LayoutInflater.from( this );
        // Each call inflates a new nickname popup and overwrites nickPopup with it.
        View nickView = factory.inflate( R.layout.layout_nick1_dialog, null );
        nickPopup = new PopupWindow( nickView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true );
        nickEdit = (EditText) nickView.findViewById( R.id.edit_nick );
        nickView.findViewById( R.id.icon_reset ).setOnClickListener( this );
        nickView.findViewById( R.id.tv_nick_cancel ).setOnClickListener( this );
        nickView.findViewById( R.id.tv_nick_sure ).setOnClickListener( this );
        nickPopup.setBackgroundDrawable( new BitmapDrawable() );
        nickPopup.setOutsideTouchable( true );
        nickPopup.setFocusable( true );
        View parentView = factory.inflate( R.layout.activity_news_comment, null );
        nickPopup.showAtLocation( parentView, Gravity.CENTER, 0, 0 );
        // Dims the activity window to 60% while the popup is open; the dismiss listener below
        // restores full opacity however the popup closes.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.6f;
        getWindow().setAttributes( params );
        nickPopup.setOnDismissListener( new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes( params );
            }
        } );
    }

    /**
     * 更新用户昵称
     */
    private void updateNickName() {
        // The text is not trimmed, so a nickname made only of spaces passes the empty check.
        nickName = nickEdit.getText().toString();
        if ( TextUtils.isEmpty( nickName ) ) {
            showToast( "请填写昵称" );
            return;
        }
        // The popup closes before the request is sent, so it does not come back if the request
        // fails.
        nickPopup.dismiss();
        Map<String, String> requestBean = new HashMap<>();
        requestBean.put( "nickName", nickName );

        BeanRequest<Void> beanRequest = new BeanRequest<>(
                "/a/u/user/setNickName", RequestMethod.POST, Void.class );
        beanRequest.setRequestBody( requestBean );
        sendRequest( beanRequest, new HttpListener() {
            @Override
            public void onSucceed( Object response ) {
                BaseResp<Void> baseResp = (BaseResp) response;
                handleResponse( baseResp );
            }

            private void handleResponse( BaseResp<Void> baseResp ) {
                // Because this runs only on success, a failed update leaves AppConfig.nickName
                // empty and handleSend shows the nickname popup again.
                AppConfig.nickName = nickName;
            }
        } );
    }

    /**
     * The first call builds the comment popup and keeps it in commentPopup; every later call only
     * shows or hides it.
     */
    private void toggleCommentPopup() {
        LayoutInflater factory = LayoutInflater.from( this );
        View parentView = factory.inflate( R.layout.activity_news_comment, null );

        if ( commentPopup == null ) {
            commentPopup = new PopupWindow( ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT );
            commentPopup.setTouchable( true );
            commentPopup.setFocusable( true );
            commentPopup.setOutsideTouchable( true );
            commentPopup.setBackgroundDrawable( new BitmapDrawable() );

            View popupView = getLayoutInflater().inflate( R.layout.layout_pw_comment, null );
            commentEdit = (EditText) popupView.findViewById( R.id.comment_search );
            TextView sendText = (TextView) popupView.findViewById( R.id.news_send );
            commentPopup.setContentView( popupView );
            // The popup asks for the soft keyboard and resizes for it, which keeps the input box
            // above the keyboard.
            commentPopup.setInputMethodMode( PopupWindow.INPUT_METHOD_NEEDED );
            commentPopup.setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
            commentPopup.setOnDismissListener( new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha( 1.0f );
                }
            } );
            sendText.setOnClickListener( this );
        }

        // Hiding the popup sets the alpha directly as well as through the dismiss listener; both
        // set it to 1.0.
        if ( commentPopup.isShowing() ) {
            commentPopup.dismiss();
            setWindowAlpha( 1.0f );
        } else {
            commentPopup.showAtLocation( parentView, Gravity.BOTTOM, 0, 0 );
            setWindowAlpha( 0.5f );
            // Toggles the soft keyboard as the popup opens so the comment field can take typing.
            inputMethodManager.toggleSoftInput( 0,
                    InputMethodManager.HIDE_NOT_ALWAYS );
        }
    }

    /**
     * Sets the activity window's alpha and adds FLAG_DIM_BEHIND; the flag is added on every call
     * and is not cleared here.
     */
    public void setWindowAlpha( float alpha ) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes( params );
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
    }

    /**
     * 提交评论
     */
    private void submitComment() {
        // The comment is not trimmed, so only a fully empty field is refused.
        String text = commentEdit.getText().toString();
        if ( TextUtils.isEmpty( text ) ) {
            showToast( "请填写评论" );
            return;
        }
        SysNewsComment requestBean = new SysNewsComment();
        SysNews tempNews = new SysNews();
        tempNews.setId( newsId );
        requestBean.setSysNews( tempNews );
        requestBean.setText( text );

        BeanRequest<Void> beanRequest = new BeanRequest<>(
                "/a/u/sysNewsLogin/submitComment", RequestMethod.POST, Void.class );
        beanRequest.setRequestBody( requestBean );
        sendRequest( beanRequest, new HttpListener() {
            @Override
            public void onSucceed( Object response ) {
                BaseResp<Void> baseResp = (BaseResp) response;
                handleResponse( baseResp );
            }

            private void handleResponse( BaseResp<Void> baseResp ) {
                // After a successful post the list restarts from page 1. With neither flag set,
                // showComments replaces the list, and loadNews refreshes the counts.
                page = 1;
                loadComments();
                loadNews();
                commentEdit.setText( "" );
                commentPopup.dismiss();
            }
        } );
    }

    @Override
    public void onRefresh() {
        // The reload is posted to run 2000 ms after the pull gesture.
        new Handler().postDelayed( () -> refreshComments() , 2000 );
    }

    private void refreshComments() {
        refreshing = true;
        page = 1;
        loadComments();
        loadNews();
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed( () -> loadMoreComments(), 2000 );
    }

    /**
     * The page number moves forward before the request is sent; if the request fails, onFailed
     * moves it back.
     */
    private void loadMoreComments() {
        loadingMore = true;
        page++;
        loadComments();
        loadNews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both popups are dismissed and their references dropped when the activity is destroyed.
        if ( commentPopup != null ) {
            commentPopup.dismiss();
            commentPopup = null;
        }
        if ( nickPopup != null ) {
            nickPopup.dismiss();
            nickPopup = null;
        }
    }
}
