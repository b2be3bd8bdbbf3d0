/*
 * Shows one of two kinds of the user's own comments as a paged, pull-to-refresh list chosen by the
 * COMMENT_TYPE argument: "1" or "2" use GoodsCommentAdapter and getMyComments, while "3" or "4"
 * use ColumnAndVideoCommentAdapter and getMyForumComments. Data loads lazily, once per created
 * view, only after both the view exists and the page is visible to the user, coordinated by
 * onCreateView and setUserVisibleHint through needLoad. A local "SHOW_DELETE" broadcast puts the
 * goods list into selection mode. The adapter then reports each selection change back through
 * onDelete, which rebuilds selectedIds. The delete button sends those ids to the server and
 * refreshes the list afterwards.
 */
package com.talviren.ixnetix.me.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.ixnetix.me.DeleteListener;
import com.talviren.ixnetix.me.MeAppUtil;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.adapters.ColumnAndVideoCommentAdapter;
import com.talviren.ixnetix.me.adapters.GoodsCommentAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.GoodsCommentDto;
import com.talviren.ixnetix.rpc.model.MyForumCommentDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.talviren.ixnetix.rpc.response.MyColumnAndVideoCommentListResponse;
import com.talviren.ixnetix.rpc.response.MyCommentResponse;
import com.ixnetix.lib.basic.BaseFragment;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.widget.common.TitleBar;
import com.zhouyou.recyclerview.XRecyclerView;
import com.zhouyou.recyclerview.adapter.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment whose behaviour branches on commentType throughout; pageIndex, the comment lists and
 * selectedIds are shared between the load callbacks, the delete flow and the click listeners.
 */
public class MyCommentFragment extends BaseFragment implements DeleteListener {

    private String token;
    /**
     * Expected to be "1", "2", "3" or "4"; any other value builds no adapter and loads nothing.
     */
    private String commentType;

    private XRecyclerView recyclerView;
    private ImageView noDataView;
    private ImageView errorView;
    private GoodsCommentAdapter goodsAdapter;
    private ColumnAndVideoCommentAdapter columnAdapter;
    /**
     * Last page index the list holds; a refresh asks for page 0, and a load-more asks for
     * pageIndex + 1.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Stays null until the first successful refresh replaces it with the response list; later
     * pages are appended to it.
     */
    private List<GoodsCommentDto> goodsComments;
    private List<MyForumCommentDto> forumComments;

    private TitleBar titleBar;
    private TextView deleteView;
    private LinearLayout deleteLayout;
    private TextView cancelDeleteView;

    private LocalBroadcastManager localBroadcastManager;
    private MyDeleteBroadcastReceiver deleteReceiver;
    /**
     * Ids of the goods comments currently marked as selected, rebuilt from scratch on every
     * onDelete call.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>();

    /**
     * Becomes true only once the view exists, so an early setUserVisibleHint(true) cannot load
     * before the views and commentType are set.
     */
    private boolean needLoad = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments are read after bindViews and before initRecyclerView, because the adapter
        // choice depends on commentType.
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_mycomment, container, false);
        bindViews(viewGroup);
        registerDeleteReceiver();
        token = getArguments().getString("TOKEN");
        commentType = getArguments().getString("COMMENT_TYPE");
        initRecyclerView();
        // If the page is already visible, it loads now and needLoad drops back to false; otherwise
        // the load waits for setUserVisibleHint(true).
        needLoad = true;
        if (getUserVisibleHint() && needLoad) {
            loadData();
            needLoad = !needLoad;
        }
        setListeners();
        return viewGroup;
    }

    @Override
    public void onDestroy() {
        // Balances the registration made in onCreateView.
        localBroadcastManager.unregisterReceiver(deleteReceiver);
        super.onDestroy();
    }

    private void bindViews(ViewGroup viewGroup) {
        recyclerView = (XRecyclerView) viewGroup.findViewById(R.id.fragment_mycomment_recyler);
        noDataView = (ImageView) viewGroup.findViewById(R.id.fragment_mycomment_iv_nodataview);
        errorView = (ImageView) viewGroup.findViewById(R.id.fragment_mycomment_iv_errorview);
        // The title bar is looked up in the hosting activity's layout, not in this fragment's
        // view.
        titleBar = (TitleBar) getActivity().findViewById(R.id.activity_my_comment_titlebar);
        deleteView = (TextView) viewGroup.findViewById(R.id.fragment_my_comment_tv_delete);
        deleteLayout = (LinearLayout) viewGroup.findViewById(R.id.fragment_my_comment_ll_delete);
        cancelDeleteView = (TextView) viewGroup.findViewById(R.id.fragment_my_comment_tv_canceldelete);
    }

    /**
     * Always a refresh (page 0), chosen by the same type split that initRecyclerView used.
     */
    private void loadData() {
        if (commentType.equals("1") || commentType.equals("2")) {
            loadGoodsComments(true);
        } else if (commentType.equals("3") || commentType.equals("4")) {
            loadForumComments(true);
        }
    }

    /**
     * Creates only the adapter for the current type, so the other adapter field stays null for
     * this fragment's whole life.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        if (commentType.equals("1") || commentType.equals("2")) {
            // Passes this fragment as the DeleteListener, so selection changes in the adapter call
            // back into onDelete.
            goodsAdapter = new GoodsCommentAdapter(getContext(), commentType, this, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(goodsAdapter);
            recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    if (commentType.equals("1") || commentType.equals("2")) {
                        loadGoodsComments(true);
                    }
                }

                @Override
                public void onLoadMore() {
                    if (commentType.equals("1") || commentType.equals("2")) {
                        loadGoodsComments(false);
                    }
                }
            });
            goodsAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, Object o, int position) {
                    Map<String, Object> data = new HashMap<>();
                    // The adapter position indexes goodsComments directly, which relies on the
                    // adapter holding that same list.
                    data.put("GOODS_ID", String.valueOf(goodsComments.get(position).getGoodsId()));
                    data.put("TYPE", commentType);
                    MeAppUtil.openGoodsInfo(getContext(), data);
                }
            });
        } else if (commentType.equals("3") || commentType.equals("4")) {
            columnAdapter = new ColumnAndVideoCommentAdapter(getContext(), commentType);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(columnAdapter);
            recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    if (commentType.equals("3") || commentType.equals("4")) {
                        loadForumComments(true);
                    }
                }

                @Override
                public void onLoadMore() {
                    if (commentType.equals("3") || commentType.equals("4")) {
                        loadForumComments(false);
                    }
                }
            });
            columnAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, Object o, int position) {
                    Map<String, Object> params = new HashMap<>();
                    // Remaps the fragment's own type to the value the opened screen expects: "3"
                    // becomes "1" and "4" becomes "2".
                    params.put("type", commentType.equals("3")?"1":"2");
                    params.put("forumId", forumComments.get(position).getForumId());
                    params.put("POSITON", -1);
                    MeAppUtil.openColumnInfo(getContext(), params);
                }
            });
        }
    }

    /**
     * Fetches one page of goods comments; refresh sends page 0, while load-more pre-increments
     * pageIndex, so after a refresh the first load-more requests page 1.
     */
    private void loadGoodsComments(final boolean refresh) {
        // The API type is 1 for commentType "1" and 2 otherwise, which here can only be "2".
        UserHttpHelper.getInstance(getContext()).getMyComments(token, (commentType.equals("1")?1:2), (refresh?0:(++pageIndex)), pageSize, new BaseHttpCallBack<MyCommentResponse>(MyCommentResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object rawResponse, MyCommentResponse response) {
                super.onResultSuccess(rawResponse, response);
                List<GoodsCommentDto> comments = response.getData();
                // A short page means the server has nothing further; with pageSize 10, a reply of
                // 7 items turns load-more off and a reply of 10 keeps it on.
                if (comments.size() < pageSize) {
                    recyclerView.setLoadingMoreEnabled(false);
                } else {
                    recyclerView.setLoadingMoreEnabled(true);
                }
                if (refresh) {
                    // Only a successful refresh resets the counter; a failed refresh leaves
                    // pageIndex as it was.
                    pageIndex = 0;
                    goodsComments = comments;
                    goodsAdapter.setListAll(goodsComments);
                    // An empty first page shows the no-data image instead of the list; any
                    // non-empty page shows the list and hides both images.
                    if (comments.size() == 0) {
                        recyclerView.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.INVISIBLE);
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (comments.size() == 0) {
                        // Undoes the pre-increment so the counter again names the last page
                        // actually filled; for example, at pageIndex 2 the request asked for page
                        // 3, and an empty reply brings the counter back to 2.
                        pageIndex --;
                    }
                    if (comments.size() < pageSize) {
                        recyclerView.setNoMore(true);
                    }
                    // Appends to the existing list and hands the whole list back to the adapter.
                    goodsComments.addAll(comments);
                    goodsAdapter.setListAll(goodsComments);
                }
            }

            @Override
            public void onResultFail(Object rawResponse, MyCommentResponse response) {
                super.onResultFail(rawResponse, response);
                if (refresh) {
                    errorView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                } else {
                    // A failed load-more rolls the pre-increment back, so the next attempt asks
                    // for the same page again.
                    pageIndex --;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                if (refresh) {
                    errorView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                } else {
                    pageIndex --;
                }
            }

            @Override
            public void onHttpFinish() {
                super.onHttpFinish();
                // Stops whichever indicator this request started: the pull-to-refresh header or
                // the load-more footer.
                if (refresh) {
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Same paging, view switching and rollback rules as loadGoodsComments, but for forum comments;
     * here the page arguments come before the type argument, and the type is 1 for "3" and 2 for
     * "4".
     */
    private void loadForumComments(final boolean refresh) {
        UserHttpHelper.getInstance(getContext()).getMyForumComments(token, (refresh?0:(++pageIndex)), pageSize, (commentType.equals("3")?1:2), new BaseHttpCallBack<MyColumnAndVideoCommentListResponse>(MyColumnAndVideoCommentListResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object rawResponse, MyColumnAndVideoCommentListResponse response) {
                super.onResultSuccess(rawResponse, response);
                List<MyForumCommentDto> comments = response.getData();
                // Also toggles load-more by the page length, with the same pageSize threshold.
                if (comments.size() < pageSize) {
                    recyclerView.setLoadingMoreEnabled(false);
                } else {
                    recyclerView.setLoadingMoreEnabled(true);
                }
                if (refresh) {
                    // Replaces the shown list on refresh, toggling the empty and error images as
                    // in the goods flow.
                    pageIndex = 0;
                    forumComments = comments;
                    columnAdapter.setListAll(forumComments);
                    if (comments.size() == 0) {
                        recyclerView.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.INVISIBLE);
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (comments.size() == 0) {
                        // Steps the counter back when an appended page comes back empty.
                        pageIndex --;
                    }
                    if (comments.size() < pageSize) {
                        recyclerView.setNoMore(true);
                    }
                    forumComments.addAll(comments);
                    columnAdapter.setListAll(forumComments);
                }
            }

            @Override
            public void onResultFail(Object rawResponse, MyColumnAndVideoCommentListResponse response) {
                super.onResultFail(rawResponse, response);
                if (refresh) {
                    errorView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                } else {
                    // A failed load-more keeps the counter on the last page that loaded, so the
                    // next attempt retries the same page.
                    pageIndex --;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                if (refresh) {
                    errorView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                } else {
                    pageIndex --;
                }
            }

            @Override
            public void onHttpFinish() {
                super.onHttpFinish();
                if (refresh) {
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    @Override
    public void onDelete() {
        selectedIds.clear();
        if (commentType.equals("1") || commentType.equals("2")) {
            for (GoodsCommentDto comment : goodsComments) {
                if (comment.getSelect()) {
                    selectedIds.add(comment.getId());
                }
            }
        } else if (commentType.equals("3")) {

        } else if (commentType.equals("4")) {

        }
        // The button shows red with white text while at least one comment is selected, and grey
        // with no background when none is.
        if (selectedIds.size() > 0) {
            deleteView.setBackground(getActivity().getResources().getDrawable(R.drawable.bac_sqqurecorner_allred));
            deleteView.setTextColor(getActivity().getResources().getColor(R.color.white));
        } else {
            deleteView.setBackground(null);
            deleteView.setTextColor(getActivity().getResources().getColor(R.color.main_grey));
        }
    }

    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent within this app process reach
     * the receiver.
     */
    private void registerDeleteReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        deleteReceiver = new MyDeleteBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("SHOW_DELETE");
        localBroadcastManager.registerReceiver(deleteReceiver, intentFilter);
    }

    private void setListeners() {
        // Leaves selection mode: it hides the delete bar, clears every select flag and the
        // collected ids, and redraws the list.
        cancelDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLayout.setVisibility(View.GONE);
                goodsAdapter.setDeletable(false);
                for (GoodsCommentDto comment : goodsComments) {
                    comment.setSelect(false);
                }
                selectedIds.clear();
                goodsAdapter.notifyDataSetChanged();
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is copied into an Integer array because deleteComments sends the ids as
                // an array.
                if (selectedIds.size() > 0) {
                    Integer[] ids = new Integer[selectedIds.size()];
                    selectedIds.toArray(ids);
                    deleteComments(ids);
                } else {
                    ToastUtil.show(getActivity().getApplicationContext(), "请选择要删除的评论");
                }
            }
        });
        // Tapping the no-data or error image retries a full refresh for the current type.
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentType.equals("1") || commentType.equals("2")) {
                    loadGoodsComments(true);
                } else if (commentType.equals("3") || commentType.equals("4")) {
                    loadForumComments(true);
                }
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentType.equals("1") || commentType.equals("2")) {
                    loadGoodsComments(true);
                } else if (commentType.equals("3") || commentType.equals("4")) {
                    loadForumComments(true);
                }
            }
        });
    }

    /**
     * It first ensures a logged-in user exists, then sends the fragment's token together with the
     * ids; on success it resets the delete button, clears the selection and reloads page 0 of the
     * goods list.
     */
    private void deleteComments(final Integer[] ids) {
        AccountAppUtil.forceGetLoginUser(getContext(), new OnAppResultCallback() {
            // Reached from onAppResult; it does nothing when no user comes back, so no delete
            // request is sent.
            public void onUser(UserDto user) {
                if (user != null) {
                    UserHttpHelper.getInstance(MyCommentFragment.this.getContext()).deleteComments(token, ids, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, MyCommentFragment.this.getContext()) {
                        @Override
                        public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                            super.onResultSuccess(rawResponse, response);
                            ToastUtil.show(MyCommentFragment.this.getContext().getApplicationContext(), "删除成功");
                            deleteView.setBackground(null);
                            deleteView.setTextColor(MyCommentFragment.this.getActivity().getResources().getColor(R.color.main_grey));
                            selectedIds.clear();
                            loadGoodsComments(true);
                        }
                    });
                }
            }

            @Override
            public void onAppResult(Object newData) {
                // The callback result is cast to UserDto before being checked for null in onUser.
                onUser((UserDto) newData);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (needLoad && isVisibleToUser) {
            loadData();
            needLoad = !needLoad;
        }
    }

    /**
     * Responds to "SHOW_DELETE" by entering selection mode for the goods list; the adapter's
     * deletable flag controls how the items are drawn.
     */
    private class MyDeleteBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SHOW_DELETE".equals(intent.getAction())) {
                if (commentType.equals("1") || commentType.equals("2")) {
                    deleteLayout.setVisibility(View.VISIBLE);
                    goodsAdapter.setDeletable(true);
                    goodsAdapter.notifyDataSetChanged();
                } else if (commentType.equals("3")) {

                } else if (commentType.equals("4")) {

                }
            }
        }
    }
}
