/*
 * Shows the signed-in user's appraisal reports as a paged list with pull-to-refresh and load-more.
 * onCreate finds the views, sets up the list and its loading listener, starts a first refresh,
 * then binds item clicks. loadData gets the login user and requests one page. A refresh asks for
 * page 0, and load-more asks for the page after pageIndex. The callbacks switch between the list,
 * the empty image and the error image, and roll pageIndex back when a load-more fails. Tapping a
 * report whose status is 1, 2 or 3 opens the result screen with that report.
 */
package com.talviren.ixnetix.me.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.adapters.MyIdentifyAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.OfficialAppraisalDetailDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.MyIdentifyListResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.zhouyou.recyclerview.XRecyclerView;
import com.zhouyou.recyclerview.adapter.BaseRecyclerViewAdapter;

import java.util.List;

/**
 * 我的鉴定报告Activity
 */
public class MyIdentifyListActivity extends BaseActivity {

  private XRecyclerView recyclerView;
  private MyIdentifyAdapter adapter;
  private ImageView nodataView;
  private ImageView errorView;

  /**
   * Index of the newest page in dataList. A refresh success resets it to 0, load-more
   * pre-increments it, and a failed or empty load-more decrements it again.
   */
  private int pageIndex = 0;
  private int pageSize = 10;
  /**
   * Every item loaded so far: replaced on a successful refresh and appended to on load-more; null
   * until the first refresh succeeds.
   */
  private List<OfficialAppraisalDetailDto> dataList;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_identify_list);

    findViews();
    initRecyclerView();
    loadData(true);
    bindItemClick();
  }

  private void bindItemClick() {
    adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
      @Override public void onItemClick(View itemView, Object data, int position) {
        // The report is read from dataList by position, not from the data argument, so dataList
        // must match what the adapter shows.
        OfficialAppraisalDetailDto dto = dataList.get(position);
        if (dto == null) {
          return;
        }

        // Only statuses 1, 2 and 3 open the result screen; taps on reports with any other status
        // are ignored.
        if (dto.getStatus() == 1 || dto.getStatus() == 2 || dto.getStatus() == 3) {
          Intent intent = new Intent(MyIdentifyListActivity.this, IdnetifyResultActivity.class);
          intent.putExtra("DATA", dto);
          startActivity(intent);
        }
      }
    });
  }

  /**
   * refresh=true always requests page 0 and leaves pageIndex alone until success. refresh=false
   * pre-increments, so with pageIndex 0 the request asks for page 1 and pageIndex is already 1
   * while it runs.
   */
  private void loadData(final boolean refresh) {

    AccountAppUtil.forceGetLoginUser(this, new OnAppResultCallback<UserDto>() {
      @Override public void onAppResult(UserDto result) {

        UserDto user = result;
        // Without a user nothing is requested and pageIndex is left unchanged.
        if (user == null) {
          return;
        }

        UserHttpHelper.getInstance(MyIdentifyListActivity.this)
            .getAppraisal(user.getToken(), refresh ? 0 : ++pageIndex, pageSize,
                new BaseHttpCallBack<MyIdentifyListResponse>(MyIdentifyListResponse.class,
                    MyIdentifyListActivity.this) {
                  @Override public void onStarted() {
                    // False is passed before super.onStarted so the base callback starts without
                    // its progress display; the list's own header or footer shows progress
                    // instead.
                    setShowProgress(false);
                    super.onStarted();
                  }

                  @Override public void onError(Throwable throwable, boolean isOnCallback) {
                    super.onError(throwable, isOnCallback);

                    // A failed refresh hides both the list and the empty image so only the error
                    // image shows; pageIndex needs no rollback because a refresh never incremented
                    // it.
                    if (refresh) {
                      errorView.setVisibility(View.VISIBLE);
                      nodataView.setVisibility(View.INVISIBLE);
                      recyclerView.setVisibility(View.INVISIBLE);
                      return;
                    }
                    // Undoes the pre-increment so the next load-more asks for the same page.
                    pageIndex--;
                  }

                  // Ends whichever indicator started this request, pull-down header for refresh or
                  // footer for load-more.
                  @Override public void onHttpFinish() {
                    super.onHttpFinish();

                    if (refresh) {
                      recyclerView.refreshComplete();
                      return;
                    }
                    recyclerView.loadMoreComplete();
                  }

                  @Override
                  public void onResultFail(Object rawResponse, MyIdentifyListResponse failResponse) {
                    super.onResultFail(rawResponse, failResponse);

                    if (refresh) {
                      errorView.setVisibility(View.VISIBLE);
                      nodataView.setVisibility(View.INVISIBLE);
                      recyclerView.setVisibility(View.INVISIBLE);
                      return;
                    }
                    // Same rollback as in onError, so a failed result message does not skip a
                    // page.
                    pageIndex--;
                  }

                  @Override
                  public void onResultSuccess(Object rawResponse, MyIdentifyListResponse successResponse) {
                    super.onResultSuccess(rawResponse, successResponse);
                    List<OfficialAppraisalDetailDto> data = successResponse.getData();
                    // A short page marks the end. For example, 7 items with pageSize 10 disables
                    // load-more. Exactly 10 keeps it enabled, and if that was the last page the
                    // next load-more gets 0 items.
                    if (data.size() < pageSize) {
                      recyclerView.setLoadingMoreEnabled(false);
                    } else {
                      recyclerView.setLoadingMoreEnabled(true);
                    }

                    // 刷新
                    if (refresh) {
                      // Reset so the next load-more asks for page 1.
                      pageIndex = 0;
                      // The response list itself becomes dataList, so later load-more pages are
                      // appended to it.
                      dataList = data;
                      adapter.setListAll(dataList);
                      if (dataList.size() == 0) {
                        recyclerView.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.INVISIBLE);
                        nodataView.setVisibility(View.VISIBLE);
                      } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        nodataView.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.INVISIBLE);
                      }
                    }
                    // 加载更多
                    else {

                      if (data.size() == 0) {
                        // An empty page undoes the pre-increment, so the next load-more asks for
                        // the same page index again.
                        pageIndex--;
                      }

                      if (data.size() < pageSize) {
                        // Switches the footer to its finished text, the second string given to
                        // setFootViewText.
                        recyclerView.setNoMore(true);
                      }

                      dataList.addAll(data);
                      adapter.setListAll(dataList);
                    }
                  }
                });
      }
    });
  }

  private void findViews() {

    recyclerView = (XRecyclerView) findViewById(R.id.activity_my_identify_recyler);
    nodataView = (ImageView) findViewById(R.id.activity_my_identify_nodata_view);
    errorView = (ImageView) findViewById(R.id.activity_my_identify_error_view);
  }

  private void initRecyclerView() {

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setSmoothScrollbarEnabled(true);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);

    recyclerView.setRefreshProgressStyle(22);
    recyclerView.setLoadingMoreProgressStyle(0);
    recyclerView.setFootViewText("拼命加载中", "已经全部");

    // Pulling down reloads page 0; reaching the bottom requests the next page.
    recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

      @Override public void onRefresh() {
        // 发起刷新网络请求
        loadData(true);
      }

      @Override public void onLoadMore() {
        // 发起上拉加载网络请求
        loadData(false);
      }
    });

    adapter = new MyIdentifyAdapter(this);
    recyclerView.setAdapter(adapter);
  }
}
