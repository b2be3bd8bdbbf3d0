/*
 * Shows one user's goods, or goods without a user filter when USERID is absent, in a two-column
 * staggered grid loaded ten at a time through UserHttpHelper.getGoodsList. The BUNDLE argument
 * picks the list kind, MALL or RUSH_TO_BUY, which is sent with every request and given to the grid
 * adapter. The first load runs once the view exists and the page is visible, whichever comes last.
 * After that, pull to refresh, load more, taps on the error or empty images and a local
 * SEARCH_DATA broadcast start loads: refresh replaces the goods list and switches between list,
 * empty image and error image, while load more appends.
 */
package com.talviren.ixnetix.mall.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.mall.SpaceItemDecoration;
import com.talviren.ixnetix.mall.adapters.GrideGoodsAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.GoodsDto;
import com.talviren.ixnetix.rpc.response.GoodsListResponse;
import com.ixnetix.lib.basic.BaseFragment;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HisStoreGoodsFragment extends BaseFragment {

    /**
     * Stays 0 when BUNDLE is neither value, and 0 is then sent as the list kind.
     */
    private int bundleType = 0;//1:商城 2:抢购
    private XRecyclerView recyclerView;
    private GrideGoodsAdapter adapter;
    private int page = 0;
    private int pageSize = 10;
    private List<GoodsDto> goods = new ArrayList<>();

    private EditText searchText;
    private ImageView searchIcon;
    /**
     * Null until the first refresh, and always null when userId is -1.
     */
    private String query;

    private int userId;

    private ImageView noDataImage;
    private ImageView errorImage;
    private LocalBroadcastManager broadcastManager;
    private MySearchBroadcastReceiver searchReceiver;

    private boolean loaded = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_fragment_his_store_goods, container, false);
        // Also sets broadcastManager, which onDestroyView needs to unregister the receiver.
        registerSearchReceiver();

        String bundle = getArguments().getString("BUNDLE");
        // BUNDLE must be present, because equals is called on the value directly.
        if (bundle.equals("MALL")) {
            bundleType = 1;
        } else if (bundle.equals("RUSH_TO_BUY")) {
            bundleType = 2;
        }
        // -1 marks that no user was given. loadData then sends null for the user, 1 for the next
        // parameter, and skips the search text.
        userId = getArguments().getInt("USERID", -1);

        findViews(root);
        setupList();
        loaded = true;
        if (getUserVisibleHint() && loaded) {
            loadData(true);
            loaded = false;
        }
        bindClicks();
        return root;
    }


    @Override
    public void onDestroyView() {
        // The receiver is removed with the view, and a recreated view registers a new one in
        // onCreateView.
        if (searchReceiver != null && broadcastManager != null) {
            broadcastManager.unregisterReceiver(searchReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // ViewPager can call this before the views exist. loaded is false then, so the first load
        // waits for onCreateView.
        if (loaded && isVisibleToUser) {
            loadData(true);
            loaded = false;
        }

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
        recyclerView = (XRecyclerView) root.findViewById(R.id.fragment_his_store_goodsrecyler);
        noDataImage = root.findViewById(R.id.fragment_his_store_nodata_img);
        errorImage = root.findViewById(R.id.fragment_his_store_iv_errorview);
        // These views come from the host activity's layout, so this fragment needs that activity.
        searchText = getActivity().findViewById(R.id.activity_hisshop_et_search_text);
        searchIcon = getActivity().findViewById(R.id.activity_hisshop_iv_search);
    }

    private void loadData(boolean refresh) {

        if (refresh)
            query = userId==-1?null:searchText.getText().toString().trim();
        // The user value is boxed, so userId 42 sends 42 and null, while userId -1 sends null and
        // 1. The page is 0 on refresh, otherwise the counter incremented first.
        UserHttpHelper.getInstance(getContext()).getGoodsList(bundleType, null, userId==-1?null:userId, userId==-1 ? 1 : null, refresh ? 0 : ++page,
                pageSize, query, null, null, null, null, null,
                new BaseHttpCallBack<GoodsListResponse>(GoodsListResponse.class, getContext()) {

                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultFail(Object rawResponse, GoodsListResponse resultDesc) {
                        super.onResultFail(rawResponse, resultDesc);
                        // A failed refresh shows only the error image. A failed load more steps
                        // page back so the same page is asked for next time.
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
                    public void onResultSuccess(Object rawResponse, GoodsListResponse resultDesc) {
                        super.onResultSuccess(rawResponse, resultDesc);
                        List<GoodsDto> fullSerializeLst = resultDesc.getData();
                        // A page with fewer than pageSize items turns load more off, and 10 items
                        // keep it on.
                        if (fullSerializeLst.size() < pageSize) {
                            recyclerView.setLoadingMoreEnabled(false);
                        } else
                            recyclerView.setLoadingMoreEnabled(true);
                        if (refresh) {
                            page = 0;
                            // The response list itself becomes goods, so the next load more
                            // appends to it.
                            goods = fullSerializeLst;
                            adapter.setListAll(goods);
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
                            // back. From 3 it returns to 2, and the next load more asks for 3
                            // again.
                            if (fullSerializeLst.size() == 0)
                                page--;
                            if (fullSerializeLst.size() < pageSize)
                                recyclerView.setNoMore(true);
                            goods.addAll(fullSerializeLst);
                            adapter.setListAll(goods);
                        }

                    }


                    @Override
                    public void onHttpFinish() {
                        super.onHttpFinish();
                        // Ends the refresh or load-more indicator that matches this request.
                        if (refresh) {
                            recyclerView.refreshComplete();
                        } else {
                            recyclerView.loadMoreComplete();
                        }
                    }

                });

    }

    private void setupList() {
        recyclerView.setFootViewText("", "");
        // Pull refresh is on here, and its onRefresh reloads from page 0.
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setNestedScrollingEnabled(true);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData(true);
                Log.e("aaa", "");

            }
            @Override
            public void onLoadMore() {
                loadData(false);
                Log.e("aaa", "");
            }
        });

        // setupList runs after bundleType is parsed, so the adapter receives the list kind.
        adapter = new GrideGoodsAdapter(getContext(), bundleType);
        recyclerView.setAdapter(adapter);
        // Lays goods out in two vertical columns, spaced by the gride_margin dimension.
        StaggeredGridLayoutManager layoutManger = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManger);
        int space = getResources().getDimensionPixelSize(R.dimen.gride_margin);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space));
    }

    private void registerSearchReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        searchReceiver = new MySearchBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SEARCH_DATA");
        broadcastManager.registerReceiver(searchReceiver, intentFilter);

    }

    private class MySearchBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("SEARCH_DATA".equals(action)) {
                // A search broadcast reloads from page 0 with the current search text.
                loadData(true);
            }
        }
    }
}
