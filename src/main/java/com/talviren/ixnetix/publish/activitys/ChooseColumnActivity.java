/*
 * Shows the forum columns fetched from the server and, when opened with TYPE 2, hands the tapped
 * column's id and name back to the caller. onCreate finds the views and sets up the list, then
 * calls refresh, which requests page 0 and replaces the list. A load-more request asks for the
 * next page and appends it. The shared columns list feeds both the adapter and the click handler.
 * Which of the list, the empty image and the error image is visible depends on how the last
 * refresh ended.
 */
package com.talviren.ixnetix.publish.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.talviren.ixnetix.publish.R;
import com.talviren.ixnetix.publish.adapters.ChooseColumnAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ForumColumnTypeDto;
import com.talviren.ixnetix.rpc.response.AllColumnResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.widget.common.TitleBar;
import com.zhouyou.recyclerview.XRecyclerView;
import com.zhouyou.recyclerview.adapter.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseColumnActivity extends BaseActivity {
    private TitleBar titleBar;
    private XRecyclerView recyclerView;
    private ChooseColumnAdapter adapter;
    private ImageView noDataImage, errorImage;
    /**
     * Backing list for the adapter: a successful refresh replaces it with the response list and a
     * load-more appends to it. The click handler indexes it by adapter position, so it must stay
     * in step with what the adapter shows.
     */
    List<ForumColumnTypeDto> columns = new ArrayList<>();
    /**
     * Index of the last page loaded successfully; a successful refresh resets it to 0.
     */
    private int page = 0;//页
    /**
     * A response shorter than this is treated as the last page.
     */
    private int pageSize = 200;//个数
    /**
     * Stays -1 when the intent has no TYPE extra; only 2 makes a tap return a result.
     */
    private int type;//根据传递的类型（2：选择一个专栏）

    private void refresh() {
        loadColumns(true);
    }

    //获取专栏列表
    private void loadColumns(final boolean isRefresh) {
        // A refresh always asks for page 0. Otherwise the page after the current one is sent, and
        // the current page only advances after a successful load-more.
        UserHttpHelper.getInstance(this).getAllColumns(isRefresh ? 0 : page + 1,
                pageSize, new BaseHttpCallBack<AllColumnResponse>(AllColumnResponse.class, this) {

                    @Override
                    public void onStarted() {
                        // Clears the progress flag before the base start handling runs, so the
                        // base handler already sees it off.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onHttpFinish() {
                        // Ends the refresh or load-more state that this request started, whether
                        // it succeeded or failed.
                        super.onHttpFinish();
                        if (isRefresh) {
                            recyclerView.refreshComplete();
                        } else {
                            recyclerView.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        super.onError(throwable, isOnCallback);
                        // Only a failed refresh swaps in the error image; a failed load-more
                        // leaves the rows already shown in place.
                        if (isRefresh) {
                            errorImage.setVisibility(View.VISIBLE);
                            noDataImage.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                        }

                    }

                    @Override
                    public void onResultFail(Object rawResponse, AllColumnResponse response) {
                        super.onResultFail(rawResponse, response);
                        // Same handling as a transport error: the error image appears only when
                        // the failure came from a refresh.
                        if (isRefresh) {
                            errorImage.setVisibility(View.VISIBLE);
                            noDataImage.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                        }

                    }

                    @Override
                    public void onResultSuccess(Object rawResponse, final AllColumnResponse response) {
                        super.onResultSuccess(rawResponse, response);
                        List<ForumColumnTypeDto> list = response.getData();
                        // A full page means more may follow: 200 items enables load-more, while
                        // 150 items disables it.
                        if (list.size() < pageSize) {
                            recyclerView.setLoadingMoreEnabled(false);
                        } else {
                            recyclerView.setLoadingMoreEnabled(true);
                        }

                        if (isRefresh) {
                            page = 0;
                            // The response list itself becomes the backing list, so later
                            // load-more results are appended to it.
                            columns = list;
                            adapter.setListAll(columns);
                            // An empty first page hides the list and shows the no-data image
                            // instead of the error image.
                            if (list.size() == 0) {
                                recyclerView.setVisibility(View.INVISIBLE);
                                errorImage.setVisibility(View.INVISIBLE);
                                noDataImage.setVisibility(View.VISIBLE);
                                return;
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                noDataImage.setVisibility(View.INVISIBLE);
                                errorImage.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (list.size() < pageSize) {
                                // A short page also marks the footer as having no more items.
                                recyclerView.setNoMore(true);
                            }
                            // The page counter advances only after a successful load-more, so a
                            // failed one asks for the same page again next time.
                            page++;
                            columns.addAll(list);
                            adapter.setListAll(columns);
                        }
                    }
                });
    }

    //初始化recyclerView
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ChooseColumnAdapter(this);
        recyclerView.setAdapter(adapter);
        // Both gestures start disabled; load-more is turned on only once a full page arrives.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                loadColumns(false);
            }
        });
    }

    //FindViewById
    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.activity_allcolumn_titlebar);
        recyclerView = (XRecyclerView) findViewById(R.id.activity_allcolumn_recyler);
        noDataImage = (ImageView) findViewById(R.id.activity_allcolumn_nodata_img);
        errorImage = (ImageView) findViewById(R.id.activity_allcolumn_iv_errorview);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allcolumn_publish);
        //接收传递过来的的类型值
        type = this.getIntent().getIntExtra("TYPE", -1);
        findViews();//初始化View控件
        initRecyclerView();//初始化recyclerView
        refresh();

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object o, int position) {
                // The empty check keeps a tap from indexing into an empty list.
                if (columns.size() > 0 && type == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("ID", columns.get(position).getTypeId());
                    intent.putExtra("NAME",columns.get(position).getName());
                    // The result code is 1, not RESULT_OK, so the caller must test for 1 to read
                    // ID and NAME.
                    setResult(1, intent);
                    finish();
                }
            }
        });
    }
}
