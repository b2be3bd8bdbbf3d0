/*
 * Shows a two-column grid of goods items from a fixed local list of ten default GoodsBean objects,
 * with no server request. onCreateView finds the recycler, builds the list in initData, then
 * initRecycler configures the grid and hands the list to the adapter.
 */
package com.talviren.ixnetix.home.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.home.adapters.GrideGoodsAdapter;
import com.talviren.ixnetix.home.beans.GoodsBean;
import com.ixnetix.lib.basic.BaseFragment;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class GoodsFragmnet extends BaseFragment {

    private XRecyclerView recyclerView;

    /**
     * Fills goodsList with ten default-constructed GoodsBean instances, which the two-column grid
     * lays out as five rows.
     */
    private void initData() {
        goodsList = new ArrayList<>();
        goodsList.add(new GoodsBean());
        goodsList.add(new GoodsBean());
        goodsList.add(new GoodsBean());
        goodsList.add(new GoodsBean());
        goodsList.add(new GoodsBean());
        goodsList.add(new GoodsBean());
        goodsList.add(new GoodsBean());
        goodsList.add(new GoodsBean());
        goodsList.add(new GoodsBean());
        goodsList.add(new GoodsBean());

    }

    private void initViews(ViewGroup rootView) {
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.fragment_goods_recyler);
    }

    private List<GoodsBean> goodsList;

    private void initRecycler() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setFootViewText("", "");
        // Both loading callbacks are empty, so pull-to-refresh and load-more leave the list
        // unchanged.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {

            }
        });
        GrideGoodsAdapter adapter = new GrideGoodsAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // goodsList must already be built by initData, which onCreateView calls first; otherwise
        // the adapter would receive null.
        adapter.setListAll(goodsList);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup fragmentRootView = (ViewGroup) inflater.inflate(R.layout.fragment_goods, container, false);
        initViews(fragmentRootView);
        initData();
        initRecycler();
        return fragmentRootView;
    }
}
