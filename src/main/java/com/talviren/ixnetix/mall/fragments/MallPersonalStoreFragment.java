/*
 * Shows a paged list of shops in a pull-to-refresh list, and loads the first page only once the
 * fragment is both created and visible to the user. onCreateView and setUserVisibleHint share the
 * pendingLoad flag, so whichever runs last starts the first load. Later loads come from a refresh,
 * a load-more or a tap on the empty or error image. loadShops asks the HTTP helper for one page.
 * Its callback updates the page counter, the shops list and the adapter, and chooses which of the
 * list, the empty image and the error image is visible.
 */
package com.talviren.ixnetix.mall.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.mall.adapters.MallPersonalstoreAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ShopDto;
import com.talviren.ixnetix.rpc.response.ShopListResponse;
import com.ixnetix.lib.basic.BaseFragment;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MallPersonalStoreFragment extends BaseFragment {

    private XRecyclerView recyclerView;
    /**
     * True from view creation until the first page has been requested. setUserVisibleHint can run
     * before onCreateView while this is still false, so onCreateView also checks visibility
     * itself.
     */
    private boolean pendingLoad;
    //适配器
    private MallPersonalstoreAdapter adapter;
    //数据
    private List<ShopDto> shops = new ArrayList<>();
    //分页页数
    private int page = 0;
    //每页的最大数量
    private int pageSize = 10;
    /**
     * Shown instead of the list when a refresh returns no shops; tapping it reloads the first
     * page.
     */
    private ImageView noDataImage;
    /**
     * Shown instead of the list when a refresh fails or errors; tapping it also reloads the first
     * page.
     */
    private ImageView errorImage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_mall_personalstore,container,false);
        bindViews(view);
        //初始化组件
        initRecyclerView();
        // Set before the visibility check, so the first page is requested here if the fragment is
        // already visible, and otherwise on the next visible hint.
        pendingLoad = true;
        if(getUserVisibleHint()){
            loadFirstPage();
            pendingLoad=false;
        }
        bindListeners();
        return view;
    }

    private void bindListeners() {
        noDataImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadShops(true);
            }
        });
        errorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadShops(true);
            }
        });
    }

    /**
     * 绑定所有布局中的View
     * @param view
     */
    private void bindViews(View view) {
        recyclerView=(XRecyclerView)view.findViewById(R.id.recycler_mall_personalstore);
        noDataImage=(ImageView)view.findViewById(R.id.fragment_mall_store_nodata_img);
        errorImage=(ImageView)view.findViewById(R.id.fragment_mall_store_iv_errorview);
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setFootViewText("", "");
        // A pull-down starts again from page 0; reaching the bottom asks for the next page.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadShops(true);
            }

            @Override
            public void onLoadMore() {
                loadShops(false);
            }
        });

        // The adapter gets the current shops list now and again after every load.
        adapter=new MallPersonalstoreAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setListAll(shops);

    }

    private void loadFirstPage() {
        loadShops(true);
        Log.e("","");

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first switch to visible after view creation triggers a load; later hints do
        // nothing while pendingLoad is false.
        if(pendingLoad && isVisibleToUser){
            loadFirstPage();
            pendingLoad=false;
        }
    }


    /**
     * 加载店铺数据
     * @param refresh 是否为刷新(否则为加载更多)
     */
    private void loadShops(final boolean refresh) {
        // A refresh requests page 0, while a load-more increments page before the call, so after a
        // refresh the next load-more asks for page 1. The failure and empty-result branches
        // decrement page again, so the same page is asked for next time.
        UserHttpHelper.getInstance(getContext()).getShopList(
                null,
                (refresh ? 0 : ++page),
                pageSize,
                null,
                new BaseHttpCallBack<ShopListResponse>(ShopListResponse.class,getContext()) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object rawResponse, ShopListResponse response) {
                        super.onResultSuccess(rawResponse, response);
                        List<ShopDto> datas=response.getData();
                        // A short page means there is no more to load: with pageSize 10, 7 items
                        // turn load-more off and 10 items keep it on.
                        if(datas.size()<pageSize){
                            recyclerView.setLoadingMoreEnabled(false);
                        }else {
                            recyclerView.setLoadingMoreEnabled(true);
                        }
                        if(refresh){
                            page=0;
                            // shops now refers to the response's own list, so later load-more
                            // results are appended to that list.
                            shops=datas;
                            adapter.setListAll(shops);
                            if(datas.size()==0){
                                recyclerView.setVisibility(View.INVISIBLE);
                                errorImage.setVisibility(View.INVISIBLE);
                                noDataImage.setVisibility(View.VISIBLE);
                            }else {
                                recyclerView.setVisibility(View.VISIBLE);
                                noDataImage.setVisibility(View.INVISIBLE);
                                errorImage.setVisibility(View.INVISIBLE);
                            }
                        }else {
                            //当获取的数据大小为0，当前页数-1
                            if(datas.size()==0){
                                // An empty load-more page is rolled back, so the next load-more
                                // asks for the same page number again.
                                page--;
                            }
                            //如果获取的数据小于设定的每页最大的量，设置无更多数据
                            if(datas.size()<pageSize){
                                recyclerView.setNoMore(true);
                            }
                            //把获取到的数据添加到原来的集合中
                            shops.addAll(datas);
                            //原数据改变过后通知适配器，adapter中数据源为加载更多后的次数居集合
                            adapter.setListAll(shops);
                        }
                    }

                    @Override
                    public void onResultFail(Object rawResponse, ShopListResponse response) {
                        super.onResultFail(rawResponse, response);
                        // Only a failed refresh replaces the list with the error image; a failed
                        // load-more keeps the items already shown and only rolls back page.
                        if(refresh){
                            errorImage.setVisibility(View.VISIBLE);
                            noDataImage.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                        }else{
                            page--;
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        if(refresh){
                            errorImage.setVisibility(View.VISIBLE);
                            noDataImage.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                        }else{
                            page--;
                        }
                    }

                    @Override
                    public void onHttpFinish() {
                        super.onHttpFinish();
                        // Ends whichever indicator matches this request's kind, refresh or
                        // load-more.
                        if(refresh){
                            recyclerView.refreshComplete();
                        }else{
                            recyclerView.loadMoreComplete();
                        }
                    }
                }
        );
    }
}
