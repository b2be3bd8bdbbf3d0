/*
 * Lets the user pick at most two second-level goods categories from a two-pane picker and returns
 * their ids and names. The category tree is loaded once from the server. The first-level list then
 * drives which children the three-column grid shows, and the grid toggles ids in selectedIds. Both
 * adapters receive that same selectedIds list, so after each toggle both are refreshed to redraw
 * the selection. Confirming maps each selected id to its name and finishes with result code 1.
 */
package com.talviren.ixnetix.publish.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.talviren.ixnetix.publish.R;
import com.talviren.ixnetix.publish.adapters.SelectSortAdapter;
import com.talviren.ixnetix.publish.adapters.SelectSortitemAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.GoodsCategoryDto;
import com.talviren.ixnetix.rpc.response.SortListResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.widget.common.TitleBar;
import com.zhouyou.recyclerview.XRecyclerView;
import com.zhouyou.recyclerview.adapter.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectSortActivity extends BaseActivity {
    private TitleBar titleBar; //标题栏
    private XRecyclerView sortListView; //一级分类列表
    private XRecyclerView sortItemListView; //二级分类列表
    private TextView countView; //数值
    private TextView ensureView; //确定按钮

    private SelectSortAdapter sortAdapter;
    private SelectSortitemAdapter sortItemAdapter;

    private List<GoodsCategoryDto> categories = new ArrayList<>(); // 分类数据
    private List<GoodsCategoryDto> childCategories = new ArrayList<>(); // 二级分类数据
    /**
     * At most two category ids, kept in the order they were tapped. It is the same list object the
     * adapters were given, so any change here is what they read on their next redraw.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>(); //存储选中的子分类id
    /**
     * Filled only when the user confirms, just before the activity finishes.
     */
    private ArrayList<String> selectedNames = new ArrayList<>(); //存储选中的子分类名字
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sort);

        initViews();
        // The load returns later through a callback, but the confirm listener can run before that:
        // with nothing selected it only shows the toast.
        loadCategories();
        initListeners();
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        sortListView = (XRecyclerView) findViewById(R.id.activity_mall_sort_sortlist_recyler);
        sortItemListView = (XRecyclerView) findViewById(R.id.activity_mall_sort_sortitemlist_recyler);
        sortListView.setLoadingMoreEnabled(false);
        sortListView.setPullRefreshEnabled(false);
        sortItemListView.setPullRefreshEnabled(false);
        sortItemListView.setLoadingMoreEnabled(false);
        countView = (TextView) findViewById(R.id.activity_mall_sort_tv_count);
        ensureView = (TextView) findViewById(R.id.activity_mall_sort_tv_ensure);
    }

    private void initListeners() {
        ensureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming with no selection shows a toast and keeps the screen open.
                if(selectedIds.size() == 0){
                    ToastUtil.show(getApplicationContext(),"请选择至少一种分类");
                    return;
                }
                // Names are collected in the order of selectedIds, the order the items were
                // tapped, so each name stands at the index of its id.
                for (int id: selectedIds
                     ) {
                    // Searches the children of every first-level category, because the selected
                    // ids can come from different first-level categories.
                    for (int i = 0; i < categories.size(); i++) {
                        for (int i1 = 0; i1 < categories.get(i).getChildList().size(); i1++) {
                            if(categories.get(i).getChildList().get(i1).getCategoryId() == id){
                                selectedNames.add(categories.get(i).getChildList().get(i1).getName());
                            }
                        }
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("SORTIDS",selectedIds);
                intent.putExtra("NAMES",selectedNames);
                // The result goes back under code 1, with the ids under "SORTIDS" and the names
                // under "NAMES".
                setResult(1,intent);
                finish();
            }
        });
    }

    private void loadCategories() {
        UserHttpHelper.getInstance(this).getCategoryList(new BaseHttpCallBack<SortListResponse>(SortListResponse.class, this) {
            @Override
            public void onResultSuccess(Object rawResponse, SortListResponse response) {
                categories = response.getData();
                // With an empty tree the grid starts empty; otherwise it starts with the children
                // of the first category.
                childCategories = categories.isEmpty() ? new ArrayList<GoodsCategoryDto>() : categories.get(0).getChildList();

                // 设置分类列表
                setupLists();
            }
        });
    }

    /**
     * The first-level list is set up before the grid, so a tap in the grid can already refresh
     * sortAdapter. A tap in the first-level list uses sortItemAdapter, which exists by the time
     * any tap can happen.
     */
    private void setupLists() {
        setupSortList();
        setupSortItemList();
    }

    private void setupSortList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        sortListView.setLayoutManager(layoutManager);
        sortAdapter = new SelectSortAdapter(this,0,selectedIds);
        sortListView.setAdapter(sortAdapter);

        sortAdapter.setListAll(categories);
        sortAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, Object resultInfo, int position) {
                // Marks the tapped first-level row and hands the adapter the current selection
                // before redrawing it.
                sortAdapter.setSelectedIndex(position);
                sortAdapter.setSelectedCategoryIds(selectedIds);
                sortAdapter.notifyDataSetChanged();

                // 更新二级分类
                childCategories = categories.get(position).getChildList();
                sortItemAdapter.setListAll(childCategories);
                sortItemAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setupSortItemList() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        sortItemListView.setLayoutManager(layoutManager);
        sortItemAdapter = new SelectSortitemAdapter(this,selectedIds);
        sortItemListView.setAdapter(sortItemAdapter);

        sortItemAdapter.setListAll(childCategories);
        sortItemAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, Object resultInfo, int position) {
                // The position refers to the grid's current contents, which are always
                // childCategories.
                Integer id = childCategories.get(position).getCategoryId();
                if(selectedIds.contains(id)){
                    // The cast to Integer calls remove(Object), which removes the id by value; an
                    // int argument would call remove(int) and remove by index.
                    selectedIds.remove((Integer)id);
                    sortItemAdapter.notifyDataSetChanged();
                    // Both adapters read selectedIds, so both are redrawn after it changes.
                    sortAdapter.notifyDataSetChanged();
                }else{
                    // Selection is capped at two. With two ids already selected, tapping a third
                    // unselected child changes nothing and the count stays at 2.
                    if(selectedIds.size() < 2){
                        selectedIds.add(id);
                        sortItemAdapter.notifyDataSetChanged();
                        sortAdapter.notifyDataSetChanged();
                    }
                }
                // The count is refreshed after every tap, including a tap that was ignored because
                // the cap was reached.
                countView.setText(String.valueOf(selectedIds.size()));
            }
        });
    }
}
