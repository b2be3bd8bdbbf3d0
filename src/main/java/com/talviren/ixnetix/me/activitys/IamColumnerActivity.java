/*
 * Shows the logged-in user's own column as a paged list of forum items, with a title and today's
 * activity count taken from each server reply. The refresh and load-more gestures and taps on
 * either empty-state image all go through loadColumns, which first forces a logged-in user and
 * then requests one page. pageIndex is shared state: a load-more increments it before the request,
 * the failure and empty-page paths roll it back, and a refresh always asks for page 0 and resets
 * it. Each reply decides which of three views is visible: the list, the no-data image or the error
 * image.
 */
package com.talviren.ixnetix.me.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.adapters.MyColumnAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ForumInfoDto;
import com.talviren.ixnetix.rpc.model.MyColumnDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.MyColumnResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.widget.base.FYTextView;
import com.ixnetix.widget.common.TitleBar;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class IamColumnerActivity extends BaseActivity {

    private TitleBar titleBar;
    private FYTextView rightTextView;
    private XRecyclerView recyclerView;
    private MyColumnAdapter adapter;
    private ImageView noDataImage, errorImage;

    /**
     * pageIndex is the zero-based index of the last page merged into forumList; pageSize is both
     * the requested page size and the threshold used to decide whether more pages may exist.
     */
    private int pageIndex = 0, pageSize = 10;

    /**
     * Holds every item shown so far. A refresh replaces the reference with the new page, a
     * load-more appends to it, and the adapter is always handed the whole list.
     */
    List<ForumInfoDto> forumList = new ArrayList<>();

    /**
     * Both empty-state images work as retry buttons, and each retry reloads from the first page.
     */
    private void bindRetryListeners() {
        noDataImage.setOnClickListener(new View.OnClickListener() {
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

    /**
     * When refresh is true, page 0 is requested and the list is replaced; when false, the next
     * page is requested and appended. If the forced login yields no user, no request is sent.
     */
    private void loadColumns(final boolean refresh) {
        AccountAppUtil.forceGetLoginUser(this, new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto user) {
                if (user != null) {
                    // The page argument is computed when the call is built, so a load-more moves
                    // pageIndex from 0 to 1 before the request goes out; the failure paths below
                    // must undo that step.
                    UserHttpHelper.getInstance(IamColumnerActivity.this).getMyColumns(
                            user.getToken(),
                            refresh ? 0 : ++pageIndex,
                            pageSize,
                            new BaseHttpCallBack<MyColumnResponse>(MyColumnResponse.class, IamColumnerActivity.this) {
                                @Override
                                public void onHttpFinish() {
                                    super.onHttpFinish();
                                    // Stops the spinner that matches the kind of load: the
                                    // pull-to-refresh header or the load-more footer.
                                    if (refresh) {
                                        recyclerView.refreshComplete();
                                    } else {
                                        recyclerView.loadMoreComplete();
                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    super.onError(ex, isOnCallback);
                                    // A failed refresh swaps the list for the error image. A
                                    // failed load-more keeps the shown items and only rolls back
                                    // pageIndex, so the next attempt asks for the same page.
                                    if (refresh) {
                                        errorImage.setVisibility(View.VISIBLE);
                                        noDataImage.setVisibility(View.INVISIBLE);
                                        recyclerView.setVisibility(View.INVISIBLE);
                                    } else {
                                        pageIndex--;
                                    }
                                }

                                @Override
                                public void onResultSuccess(Object rawResponse, MyColumnResponse response) {
                                    super.onResultSuccess(rawResponse, response);
                                    MyColumnDto dto = response.getData();
                                    titleBar.getTitleTextView().setText(dto.getName());
                                    titleBar.getRightTextView().setText("今日活跃量： " + dto.getTodayPvCount());
                                    List<ForumInfoDto> list = dto.getForumList();
                                    // A short page means nothing follows it. With pageSize 10, a
                                    // reply of 7 items turns load-more off. A reply of exactly 10
                                    // keeps it on, so the next load-more may return an empty page.
                                    if (list.size() < pageSize) {
                                        recyclerView.setLoadingMoreEnabled(false);
                                    } else {
                                        recyclerView.setLoadingMoreEnabled(true);
                                    }
                                    if (refresh) {
                                        pageIndex = 0;
                                        forumList = list;
                                        adapter.setListAll(forumList);
                                        // An empty first page shows the no-data image instead of
                                        // an empty list.
                                        if (list.size() == 0) {
                                            recyclerView.setVisibility(View.INVISIBLE);
                                            errorImage.setVisibility(View.INVISIBLE);
                                            noDataImage.setVisibility(View.VISIBLE);
                                        } else {
                                            recyclerView.setVisibility(View.VISIBLE);
                                            noDataImage.setVisibility(View.INVISIBLE);
                                            errorImage.setVisibility(View.INVISIBLE);
                                        }
                                    } else {
                                        // An empty load-more page undoes the increment made when
                                        // the request was built, so pageIndex again points at the
                                        // last page that had data.
                                        if (list.size() == 0) {
                                            pageIndex--;
                                        }
                                        // Marks the footer as finished so the list stops offering
                                        // more pages after a short page.
                                        if (list.size() < pageSize) {
                                            recyclerView.setNoMore(true);
                                        }
                                        forumList.addAll(list);
                                        adapter.setListAll(forumList);
                                    }
                                }

                                @Override
                                public void onResultFail(Object rawResponse, MyColumnResponse response) {
                                    super.onResultFail(rawResponse, response);
                                    if (refresh) {
                                        errorImage.setVisibility(View.VISIBLE);
                                        noDataImage.setVisibility(View.INVISIBLE);
                                        recyclerView.setVisibility(View.INVISIBLE);
                                    } else {
                                        pageIndex--;
                                    }
                                }
                            }
                    );
                }
            }
        });
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(IamColumnerActivity.this);
        recyclerView.setLayoutManager(manager);
        // Starts with no data; the first successful refresh fills it through setListAll.
        adapter = new MyColumnAdapter(IamColumnerActivity.this, null, false);
        recyclerView.setAdapter(adapter);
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

    private void loadFirstPage() {
        loadColumns(true);
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.activity_iamcolumner_titlebar);
        rightTextView = titleBar.getRightTextView();
        // The right-hand title text shows the activity count, so it is drawn smaller than the
        // title.
        rightTextView.setTextSize(10);
        titleBar.setRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击活跃量的监听

            }
        });

        recyclerView = (XRecyclerView) findViewById(R.id.activity_iamcolumner_recyler);
        noDataImage = (ImageView) findViewById(R.id.activity_iamcolumner_nodata_img);
        errorImage = (ImageView) findViewById(R.id.activity_iamcolumner_iv_errorview);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The views must be found before initRecyclerView uses recyclerView, and the adapter must
        // exist before any reply to loadFirstPage calls setListAll.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iamcolumner);
        initViews();
        initRecyclerView();
        loadFirstPage();
        bindRetryListeners();
    }
}
