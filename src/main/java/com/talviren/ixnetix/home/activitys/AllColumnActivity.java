/*
 * Screen that lists all forum column types with paging. onCreate wires the views and the
 * XRecyclerView, then loadColumns(true) fetches the first page, and the load-more listener calls
 * loadColumns(false) to append the next one. The columns list and the page counter are shared
 * between requests: a refresh replaces the list and resets page, and a successful load-more
 * appends and advances it. If the first page fails or comes back empty, the list is swapped for an
 * error or no-data image, and tapping either image fetches the first page again.
 */
package com.talviren.ixnetix.home.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.home.adapters.AllColumnAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ForumColumnTypeDto;
import com.talviren.ixnetix.rpc.response.AllColumnResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.widget.common.TitleBar;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AllColumnActivity extends BaseActivity {

    // 栏目列表数据
    List<ForumColumnTypeDto> columns = new ArrayList<>();
    private TitleBar titleBar;
    private XRecyclerView recyclerView;
    private AllColumnAdapter adapter;
    private ImageView nodataImage;
    private ImageView errorImage;
    /**
     * Index of the last page appended. A successful refresh resets it to 0 and only a successful
     * load-more advances it, so a failed load-more requests the same page again.
     */
    private int page = 0;
    /**
     * Threshold for deciding whether more pages exist; it is not the size sent in the request.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allcolumn);
        // Views must be looked up before initRecyclerView configures recyclerView and before the
        // first request's callbacks touch the images.
        initViews();
        initRecyclerView();
        loadInitialData();
        bindListeners();
    }

    // 绑定监听
    private void bindListeners() {
        nodataImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadColumns(true);
            }
        });
        errorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadColumns(true);
            }
        });
    }

    // 加载初始数据
    private void loadInitialData() {
        loadColumns(true);
    }

    // 加载栏目列表数据
    private void loadColumns(final boolean clearData) {
        // A refresh always requests page 0, and a load-more requests the page after the counter. The
        // request asks for up to 200 items, while the more/no-more checks below compare against
        // pageSize (10).
        UserHttpHelper.getInstance(this).getAllColumns(clearData ? 0 : page + 1, 200, new BaseHttpCallBack<AllColumnResponse>(AllColumnResponse.class, this) {
            @Override
            public void onStarted() {
                // Turns the progress flag off before the base start handling runs.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onHttpFinish() {
                super.onHttpFinish();
                // Ends the indicator that matches this request: refresh for the first page,
                // load-more otherwise.
                if (clearData) {
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onResultFail(Object rawResponse, AllColumnResponse baseResponse) {
                super.onResultFail(rawResponse, baseResponse);
                // A failed load-more leaves the current list on screen; only a first-page failure
                // hides it behind the error image.
                if (clearData) {
                    errorImage.setVisibility(View.VISIBLE);
                    nodataImage.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                if (clearData) {
                    errorImage.setVisibility(View.VISIBLE);
                    nodataImage.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onResultSuccess(Object rawResponse, AllColumnResponse baseResponse) {
                super.onResultSuccess(rawResponse, baseResponse);
                List<ForumColumnTypeDto> data = baseResponse.getData();
                // Fewer items than pageSize marks the last page, so 7 items turn load-more off and
                // 10 or more keep it on.
                if (data.size() < pageSize) {
                    recyclerView.setLoadingMoreEnabled(false);
                } else {
                    recyclerView.setLoadingMoreEnabled(true);
                }

                if (clearData) {
                    page = 0;
                    // The response list itself becomes the backing list, so later load-mores
                    // append into it.
                    columns = data;
                    adapter.setListAll(columns);
                    if (data.size() != 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        nodataImage.setVisibility(View.INVISIBLE);
                        errorImage.setVisibility(View.INVISIBLE);
                    } else {
                        recyclerView.setVisibility(View.INVISIBLE);
                        errorImage.setVisibility(View.INVISIBLE);
                        nodataImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (data.size() < pageSize) {
                        recyclerView.setNoMore(true);
                    }

                    // Trace: after a refresh page is 0, the next load-more asks for page 1 and on
                    // success sets page to 1, and the one after that asks for page 2.
                    page++;
                    columns.addAll(data);
                    adapter.setListAll(columns);
                }
            }
        });
    }

    // 初始化列表
    private void initRecyclerView() {
        LinearLayoutManager layoutmanager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutmanager);
        adapter = new AllColumnAdapter(this);
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh stays off and load-more starts off; the first successful response turns
        // load-more on when it returns a full page.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadColumns(true);
            }

            @Override
            public void onLoadMore() {
                loadColumns(false);
            }
        });
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.activity_allcolumn_titlebar);
        recyclerView = (XRecyclerView) findViewById(R.id.activity_allcolumn_recyler);
        nodataImage = (ImageView) findViewById(R.id.activity_allcolumn_nodata_img);
        errorImage = (ImageView) findViewById(R.id.activity_allcolumn_iv_errorview);
    }
}
