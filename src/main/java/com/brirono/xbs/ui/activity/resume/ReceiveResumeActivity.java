/*
 * Shows a paged list of the resumes received for the position in the POSITION_ID extra, with
 * pull-to-refresh and load-more. Every fetch goes through requestResumes, and the refreshing and
 * loadingMore flags tell its shared callback whether to replace the list, append to it, or do a
 * first fill. The handlers set those flags and the page number after a 2-second delay. showResumes
 * clears the flags again once a reply is applied.
 */
package com.brirono.xbs.ui.activity.resume;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.resume.RecruitPosition;
import com.brirono.xbs.bean.resume.RecruitResume;
import com.brirono.xbs.ui.adapter.ResumeAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * desc   : 收到的简历
 * </pre>
 */
public class ReceiveResumeActivity extends AppBaseActivity
    implements View.OnClickListener, XRecyclerView.IRecyclerViewListener {
  
  private XRecyclerView resumeListView;
  private List<RecruitResume> resumes;
  private ResumeAdapter resumeAdapter;
  
  /**
   * At most one of these flags is expected to be set at a time; when both are false, the callback
   * treats the reply as the initial load.
   */
  private boolean refreshing;
  private boolean loadingMore;
  /**
   * The page number is 1-based and is sent together with pageSize as path segments; it is rolled
   * back if a load-more request fails.
   */
  private int pageNumber = 1;
  private int pageSize = 10;
  
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_receive_resume);
    
    initViews();
    requestResumes();
  }
  
  private void initViews() {
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    
    findViewById(R.id.tv_left).setOnClickListener(this);
    TextView tvCenter = findViewById(R.id.tv_center);
    tvCenter.setText("我收到的简历");
    
    resumeListView = findViewById(R.id.xrv);
    resumeListView.setRefresh(true);
    resumeListView.setLoadMore(true);
    resumeListView.setXRecyclerViewListener(this);
    
    resumes = new ArrayList<>();
    resumeAdapter = new ResumeAdapter(this, resumes);
    resumeListView.setAdapter(resumeAdapter);
  }
  
  private void requestResumes() {
    String positionId = getIntent().getStringExtra("POSITION_ID");
    // The POST body is a resume that carries only a position holding the id, which is how the
    // endpoint is told which position to filter by.
    RecruitResume recruitResume = new RecruitResume();
    RecruitPosition position = new RecruitPosition();
    position.setId(positionId);
    recruitResume.setRecruitPosition(position);
    
    BeanListRequest<RecruitResume> request = new BeanListRequest<>(
        "/a/u/recruit/position/findResumesByPositionId/",
        RequestMethod.POST,
        RecruitResume.class);
    request.setRequestBody(recruitResume);
    // 分页参数：页码、每页条数
    request.path(pageNumber).path(pageSize);
    sendRequest(request, new HttpListener() {
      @Override public void onSucceed(Object o) {
        handleResponse((BaseResp) o);
      }
      
      public void handleResponse(
          BaseResp<List<RecruitResume>> baseResp) {
        List<RecruitResume> data = baseResp.getData();
        // A null reply is turned into an empty list, so showResumes always gets a non-null list
        // from this path.
        if (data == null || data.size() == 0) data = new ArrayList<>();
        showResumes(data);
      }
      
      @Override public void onFailed(String code, String message) {
        if (refreshing) {
          refreshing = false;
          resumeListView.refreshComplete(false);
          refreshing = false;
        } else if (loadingMore) {
          loadingMore = false;
          // Undoing the increment from loadNextPage means the next load-more asks for the same
          // page again.
          pageNumber--;
          resumeListView.loadMoreComplete();
        }
      }
    });
  }
  
  private void showResumes(List<RecruitResume> resumes) {
    if (refreshing) {
      resumeListView.refreshComplete(true);
    } else if (loadingMore) {
      resumeListView.loadMoreComplete();
    }
    // A page shorter than 10 items is taken as the last page and turns load-more off; the 10 here
    // matches the default pageSize.
    if (resumes == null || resumes.size() < 10) {
      resumeListView.setLoadMore(false);
    } else {
      resumeListView.setLoadMore(true);
    }
    if (refreshing) {
      refreshing = false;
      this.resumes.clear();
      if (resumes != null) {
        this.resumes.addAll(resumes);
        resumeAdapter.setData(this.resumes);
      }
    } else if (loadingMore) {
      loadingMore = false;
      if (resumes != null) {
        // New items go on the end, and the inserted range starts at the old size, for example 10
        // existing plus 10 new notifies positions 10 to 19.
        this.resumes.addAll(this.resumes.size(), resumes);
        resumeAdapter.notifyItemRangeInserted(
            this.resumes.size() - resumes.size(), resumes.size());
      }
    } else {
      // The initial load, with neither flag set, replaces whatever the list held.
      this.resumes.clear();
      resumeAdapter.notifyDataSetChanged();
      if (resumes != null) {
        this.resumes.addAll(resumes);
        resumeAdapter.setData(this.resumes);
      }
    }
  }
  
  @Override public void onRefresh() {
    // The reload is delayed by 2 seconds, and the flags and page number change only when the
    // delayed call runs.
    new Handler().postDelayed(this::reloadFirstPage, 2000);
  }
  
  private void reloadFirstPage() {
    refreshing = true;
    pageNumber = 1;
    requestResumes();
  }
  
  @Override public void onLoadMore() {
    new Handler().postDelayed(this::loadNextPage, 2000);
  }
  
  private void loadNextPage() {
    loadingMore = true;
    pageNumber++;
    requestResumes();
  }
  
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_left:
        finish();
        break;
    }
  }
}
