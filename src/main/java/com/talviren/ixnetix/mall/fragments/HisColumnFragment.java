/*
 * Shows a paged list of forum columns for one user, loaded through UserHttpHelper.getForumList ten
 * items at a time. The first load runs once, when the fragment has its views and is visible,
 * whichever of onCreateView and setUserVisibleHint comes second. Later loads come from load more,
 * from taps on the error or empty images, or from a local SEARCH_DATA broadcast, and each refresh
 * re-reads the search box in the host activity. A TIEZI_CHANGE broadcast updates the like state
 * and counts of one loaded item in place.
 */
package com.talviren.ixnetix.mall.fragments;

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
import android.widget.EditText;
import android.widget.ImageView;

import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.mall.adapters.MallColumnAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ForumInfoDto;
import com.talviren.ixnetix.rpc.response.VideoandcolumnListResponse;
import com.ixnetix.lib.basic.BaseFragment;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HisColumnFragment extends BaseFragment {
    private int type;
    private MallColumnAdapter adapter;
    private ImageView errorImage;
    private ImageView noDataImage;
    private XRecyclerView recyclerView;
    /**
     * Zero-based index of the last page loaded. loadData(false) increments it before sending, and
     * the failure paths step it back.
     */
    private int page = 0;
    private final int pageSize = 10;
    private MySearchBroadcastReceiver searchReceiver;
    private TieziChangeBrocastReciever tieziReceiver;
    private LocalBroadcastManager broadcastManager;
    private int columnId;
    private EditText searchText;
    private String query = "";
    /**
     * Replaced by the response list on refresh and appended to on load more. TIEZI_CHANGE
     * positions index into this list.
     */
    List<ForumInfoDto> items = new ArrayList<>();

    private int userId;

    /**
     * True once the views exist and the first load has not run yet. Whichever of onCreateView and
     * setUserVisibleHint sees it together with visibility starts the load and clears it.
     */
    private boolean loaded = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_his_colum, container, false);
        // Both receivers are registered with this manager here, and onDestroy unregisters them
        // through the same manager.
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        registerSearchReceiver();
        registerTieziReceiver();
        type = getArguments().getInt("TYPE");
        columnId = getArguments().getInt("COLUMNID");
        // Becomes -1 when the arguments carry no USERID, and the value is passed to the request as
        // is.
        userId = getArguments().getInt("USERID", -1);
        findViews(root);
        setupList();
        loaded = true;
        // loaded was just set, so only visibility decides. If the page is not visible yet,
        // setUserVisibleHint starts the first load later.
        if (getUserVisibleHint() && loaded) {
            refresh();
            loaded = false;
        }
        bindClicks();
        return root;
    }

    @Override
    public void onDestroy() {
        broadcastManager.unregisterReceiver(searchReceiver);
        broadcastManager.unregisterReceiver(tieziReceiver);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // ViewPager can call this before onCreateView, while loaded is still false, so no load
        // runs until the views exist.
        if (loaded && isVisibleToUser) {
            refresh();
            loaded = false;
        }

    }

    private void refresh() {
        loadData(true);
    }

    private void bindClicks() {
        errorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(true);
            }
        });
        noDataImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(true);
            }
        });
    }

    private void findViews(ViewGroup root) {
        recyclerView = (XRecyclerView) root.findViewById(R.id.fragment_his_column_recyler);
        noDataImage = root.findViewById(R.id.fragment_his_column_nodata_img);
        errorImage = root.findViewById(R.id.fragment_his_column_iv_errorview);
        // The search box belongs to the host activity, so that activity's layout must contain this
        // id. Every refresh reads it.
        searchText = getActivity().findViewById(R.id.activity_hisshop_et_search_text);
    }

    private void loadData(boolean refresh) {
        // No token is sent when the user is not logged in.
        String token = AccountAppUtil.isLogin() ? AccountAppUtil.getToken().getToken() : null;
        // Only a refresh re-reads the search text. Load more keeps the last refreshed query, so
        // appended pages match the list already shown.
        if (refresh)
            query = searchText.getText().toString().trim();
        // The page argument is 0 on refresh. Otherwise page is incremented first, so after a
        // refresh the first load more asks for page 1 and the next for page 2.
        UserHttpHelper.getInstance(getContext()).getForumList(1, refresh ? 0 : ++page, pageSize, null,
                token, query, null, 1, userId,
                new BaseHttpCallBack<VideoandcolumnListResponse>(VideoandcolumnListResponse.class, getContext()) {

                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultFail(Object rawResponse, VideoandcolumnListResponse resultDesc) {
                        super.onResultFail(rawResponse, resultDesc);
                        // A failed refresh hides the list and shows only the error image. A failed
                        // load more keeps the list and undoes the increment, so the next try asks
                        // for the same page.
                        if (refresh) {
                            errorImage.setVisibility(View.VISIBLE);
                            noDataImage.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                        } else {
                            page--;
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        super.onError(throwable, isOnCallback);
                        if (refresh) {
                            errorImage.setVisibility(View.VISIBLE);
                            noDataImage.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                        } else {
                            page--;
                        }
                    }

                    @Override
                    public void onResultSuccess(Object rawResponse, VideoandcolumnListResponse resultDesc) {
                        super.onResultSuccess(rawResponse, resultDesc);

                        List<ForumInfoDto> fullSerializeLst = resultDesc.getData();

                        // A page shorter than pageSize is taken as the last one and turns load
                        // more off. A full page of 10 keeps it on.
                        if (fullSerializeLst.size() < pageSize) {
                            recyclerView.setLoadingMoreEnabled(false);
                        } else
                            recyclerView.setLoadingMoreEnabled(true);
                        if (refresh) {
                            // Resets the counter so the next load more asks for page 1.
                            page = 0;
                            // The response list itself becomes items, so later appends and
                            // TIEZI_CHANGE edits work on it.
                            items = fullSerializeLst;
                            adapter.setListAll(items);
                            // An empty refresh shows only the empty image, and tapping it
                            // refreshes again.
                            if (fullSerializeLst.size() == 0) {
                                recyclerView.setVisibility(View.INVISIBLE);
                                errorImage.setVisibility(View.INVISIBLE);
                                noDataImage.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                noDataImage.setVisibility(View.INVISIBLE);
                                errorImage.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // page was incremented before the request, so an empty reply steps it
                            // back. From 2 it returns to 1, and the next load more asks for page 2
                            // again.
                            if (fullSerializeLst.size() == 0)
                                page--;
                            if (fullSerializeLst.size() < pageSize)
                                recyclerView.setNoMore(true);
                            items.addAll(fullSerializeLst);
                            adapter.setListAll(items);
                        }
                    }

                    @Override
                    public void onHttpFinish() {
                        super.onHttpFinish();
                        if (refresh)
                            recyclerView.refreshComplete();
                        else
                            recyclerView.loadMoreComplete();
                    }
                });

    }

    private void setupList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setFootViewText("", "");
        adapter = new MallColumnAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // With pull refresh off, refreshes come from the image taps and search broadcasts, while
        // onLoadMore drives paging.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });

    }

    private void registerSearchReceiver() {
        searchReceiver = new MySearchBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SEARCH_DATA");
        broadcastManager.registerReceiver(searchReceiver, intentFilter);
    }

    private void registerTieziReceiver() {
        tieziReceiver = new TieziChangeBrocastReciever();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("TIEZI_CHANGE");
        broadcastManager.registerReceiver(tieziReceiver, intentFilter);
    }

    private class MySearchBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("SEARCH_DATA".equals(action)) {
                loadData(true);
            }
        }
    }

    private class TieziChangeBrocastReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("TIEZI_CHANGE".equals(action)) {
                // When the sender omits an extra, the defaults are ISLIKE 2, counts 0 and position
                // -1. The key is spelled POSITON, and the sender must use that same spelling.
                int changedIsLike = intent.getIntExtra("ISLIKE", 2);
                int likes_count = intent.getIntExtra("LIKES_COUNT", 0);
                int viewCount = intent.getIntExtra("VIEW_COUNT", 0);
                int mPosition = intent.getIntExtra("POSITON", -1);
                // Applies the change only to a position inside the loaded list. With 10 items,
                // positions 0 to 9 pass, and -1 or 10 are ignored.
                if ((items != null) && (mPosition != -1) && (items.size() >= (mPosition + 1))) {

                    ForumInfoDto forumInfoDto = items.get(mPosition);

                    forumInfoDto.setIsLikes(changedIsLike);
                    forumInfoDto.setLikesCount(likes_count);
                    forumInfoDto.setViewCount(viewCount);
                    // The DTO is changed in place and then passed to the adapter with its
                    // position.
                    adapter.alterObj(mPosition, forumInfoDto);
                }
            }
        }
    }
}
