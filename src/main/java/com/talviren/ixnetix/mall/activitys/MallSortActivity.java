/*
 * Two-pane category browser. Once the category list arrives from the server, a vertical list shows
 * the top-level categories and a three-column grid shows the children of the selected one,
 * starting with the first. Choosing a top-level entry replaces the grid contents and childList
 * together, so grid clicks index the list actually on screen. Tapping a child opens
 * MallSearchResultActivity with the incoming search type, a one-element category id array and the
 * child's name.
 */
package com.talviren.ixnetix.mall.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.mall.adapters.MallSortAdapter;
import com.talviren.ixnetix.mall.adapters.SortitemAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.GoodsCategoryDto;
import com.talviren.ixnetix.rpc.response.SortListResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.widget.common.TitleBar;
import com.zhouyou.recyclerview.XRecyclerView;
import com.zhouyou.recyclerview.adapter.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class MallSortActivity extends BaseActivity {

    private TitleBar titleBar;
    private XRecyclerView sortListView;
    private XRecyclerView sortItemListView;

    /**
     * Taken from the "SEARCH_TYPE" extra with a default of 0, and passed on unchanged to the
     * results screen.
     */
    private int searchType;

    private List<GoodsCategoryDto> sortList = new ArrayList<GoodsCategoryDto>();
    /**
     * Holds exactly what the grid shows. Grid clicks use its positions, so it must change whenever
     * the grid's items do.
     */
    private List<GoodsCategoryDto> childList = new ArrayList<GoodsCategoryDto>();

    private SortitemAdapter sortItemAdapter;

    /**
     * 查询分类信息
     */
    private void loadSortList() {
        UserHttpHelper.getInstance(this).getCategoryList(new BaseHttpCallBack<SortListResponse>(SortListResponse.class, this) {
            @Override
            public void onResultSuccess(Object rawResponse, SortListResponse sortListResponse) {
                // The views are built only here, after the response. An empty list gives an empty
                // grid; otherwise the first category's children are shown.
                sortList = sortListResponse.getData();
                childList = sortList.isEmpty() ? new ArrayList<GoodsCategoryDto>() : sortList.get(0).getChildList();
                setupViews();
            }
        });

    }

    /**
     * The left list's click handler uses sortItemAdapter, which setupSortItemList creates. Both
     * run before any click can arrive.
     */
    private void setupViews() {
        setupSortList();
        setupSortItemList();

    }

    private void setupSortList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        sortListView.setLayoutManager(layoutManager);
        final MallSortAdapter adapter = new MallSortAdapter(this);
        sortListView.setAdapter(adapter);
        adapter.setListAll(sortList);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object o, int position) {
                // Marks the tapped category as selected and redraws the list so its highlight
                // moves.
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();

                sortItemAdapter.setListAll(sortList.get(position).getChildList());
                sortItemAdapter.notifyDataSetChanged();

                // Keeps childList in step with the grid just refreshed, so the next grid click
                // reads the new category's children.
                childList = sortList.get(position).getChildList();
            }
        });
    }

    private void setupSortItemList() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        sortItemListView.setLayoutManager(layoutManager);
        sortItemAdapter = new SortitemAdapter(this);
        sortItemListView.setAdapter(sortItemAdapter);
        sortItemAdapter.setListAll(childList);
        sortItemAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object o, int position) {

                // The results screen takes an int array of category ids; here it carries only the
                // tapped child's id.
                int[] categoryIds = new int[1];
                categoryIds[0] = childList.get(position).getCategoryId();

                Intent intent = new Intent(MallSortActivity.this, MallSearchResultActivity.class);
                intent.putExtra("SEARCH_TYPE", searchType);
                intent.putExtra("CATEGORY_IDS", categoryIds);
                intent.putExtra("CATEGORY_NAME", childList.get(position).getName());
                startActivity(intent);
            }
        });
    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        sortListView = (XRecyclerView) findViewById(R.id.activity_mall_sort_sortlist_recyler);
        sortItemListView = (XRecyclerView) findViewById(R.id.activity_mall_sort_sortitemlist_recyler);
        // Both lists are fixed, with pull-to-refresh and load-more turned off.
        sortListView.setLoadingMoreEnabled(false);
        sortListView.setPullRefreshEnabled(false);
        sortItemListView.setPullRefreshEnabled(false);
        sortItemListView.setLoadingMoreEnabled(false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_sort);
        searchType = getIntent().getIntExtra("SEARCH_TYPE", 0);
        findViews();
        loadSortList();
    }
}
