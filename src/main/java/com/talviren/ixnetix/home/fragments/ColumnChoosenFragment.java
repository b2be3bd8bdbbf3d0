/*
 * Shows a paged list of forum posts fetched from the server, using the list type and column id
 * passed in the fragment arguments. onCreateView reads the arguments, finds the views, registers a
 * local broadcast receiver, sets up the recycler and starts a first refresh. After that,
 * pull-to-refresh calls loadList with true and load-more calls it with false. loadList shares
 * pageIndex and forumList with its callback, which rolls pageIndex back when a next-page request
 * fails or comes back empty. Broadcasts either patch the like and view counts of one row or
 * trigger a full reload.
 */
package com.talviren.ixnetix.home.fragments;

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

import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.home.adapters.ColumnAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ForumInfoDto;
import com.talviren.ixnetix.rpc.response.VideoandcolumnListResponse;
import com.ixnetix.lib.basic.BaseFragment;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据LISTTYPE、COLUMNID传参加载列表
 * COLUMNID 为专栏id，为-1时不传
 */
public class ColumnChoosenFragment extends BaseFragment{

    /**
     * Read from the COLUMNID argument, which defaults to -1; in that case no column id is sent.
     */
    private int columnId;
    private int listType;
    private XRecyclerView recyclerView;
    /**
     * Last page loaded: reset to 0 on each successful refresh and raised by one before each
     * load-more request.
     */
    private int pageIndex = 0;
    /**
     * Sent with every request and also used as the last-page test: a reply with fewer items than
     * this turns load-more off.
     */
    private int pageSize = 10;
    /**
     * Rows currently shown. A refresh replaces this with the response's own list object, and later
     * pages are appended to that same list.
     */
    List<ForumInfoDto> forumList = new ArrayList<>();
    private ColumnAdapter adapter;
    private ImageView noDataImage;
    private ImageView errorImage;
    private LocalBroadcastManager broadcastManager;
    private ChoosenListChangeBrocastReciever listChangeReceiver;

    private void refreshData(){
        loadList(true);
    }

    private void initViews(ViewGroup rootView){
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.fragment_column_choosen_recyler);
        noDataImage = (ImageView) rootView.findViewById(R.id.fragment_column_choosen_nodata_img);
        errorImage = (ImageView) rootView.findViewById(R.id.fragment_column_choosen_iv_errorview);
    }

    private void loadList(final boolean refresh) {
        String token = null;
        if (AccountAppUtil.isLogin())
            token = AccountAppUtil.getToken().getToken();
        // The page index is raised before the call. After a refresh, the first load-more asks for
        // page 1; if that fails, pageIndex goes back to 0 and the next load-more asks for page 1
        // again.
        UserHttpHelper.getInstance(getContext()).getForumList(listType,
                refresh ? 0 : ++pageIndex,//一级的页码
                pageSize,//一级的页容量
                columnId == -1 ? null : columnId,
                token,
                null,
                null,
                1,
                null,
                new BaseHttpCallBack<VideoandcolumnListResponse>(VideoandcolumnListResponse.class, getContext()) {
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // On a failed refresh the error image replaces the no-data image. On a
                        // failed load-more only the page increment is undone, and the rows already
                        // shown stay as they are.
                        if (refresh) {
                            errorImage.setVisibility(View.VISIBLE);
                            noDataImage.setVisibility(View.GONE);
                        }
                        else
                            pageIndex--;

                    }

                    @Override
                    public void onHttpFinish() {
                        super.onHttpFinish();
                        // Runs when the request ends, whatever the outcome, and closes the
                        // indicator that matches this kind of request.
                        if (refresh)
                            recyclerView.refreshComplete();
                        else
                            recyclerView.loadMoreComplete();
                    }

                    @Override
                    public void onResultFail(Object rawResponse, VideoandcolumnListResponse resp) {
                        super.onResultFail(rawResponse, resp);
                        if (refresh) {
                            errorImage.setVisibility(View.VISIBLE);
                            noDataImage.setVisibility(View.GONE);
                        }
                        else
                            pageIndex--;
                    }

                    @Override
                    public void onResultSuccess(Object rawResponse, VideoandcolumnListResponse resp) {
                        super.onResultSuccess(rawResponse, resp);
                        List<ForumInfoDto> list = resp.getData();
                        // With pageSize 10, a reply of 7 items turns load-more off and a reply of
                        // 10 keeps it on.
                        if (list.size() < pageSize) {
                            recyclerView.setLoadingMoreEnabled(false);
                        } else {
                            recyclerView.setLoadingMoreEnabled(true);
                        }
                        if (refresh) {
                            pageIndex = 0;
                            forumList = list;
                            if (list.size() == 0){
                                errorImage.setVisibility(View.GONE);
                                noDataImage.setVisibility(View.VISIBLE);
                            }
                            else{
                                recyclerView.setVisibility(View.VISIBLE);
                                noDataImage.setVisibility(View.GONE);
                                errorImage.setVisibility(View.GONE);
                            }
                        } else {
                            // An empty next page is not counted, so pageIndex drops back to the
                            // last page that held data.
                            if (list.size() == 0){
                                pageIndex--;
                            }
                            if (list.size() < pageSize)
                                recyclerView.setNoMore(true);
                            forumList.addAll(list);
                        }
                        adapter.setListAll(forumList);
                    }

                    @Override
                    public void onStarted() {
                        // Set before super.onStarted so the base callback's start handling already
                        // sees progress display turned off.
                        setShowProgress(false);
                        super.onStarted();
                    }
                });
    }



    private void initRecycler(){
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        adapter = new ColumnAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadList(true);
            }

            @Override
            public void onLoadMore() {
                loadList(false);
            }
        });

    }

    /**
     * Listens on the app-local broadcast manager for two actions: TIEZI_CHANGE updates one row and
     * LIST_CHANGE reloads the whole list.
     */
    private void registerReceiver(){
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        listChangeReceiver = new ChoosenListChangeBrocastReciever();
        IntentFilter filter = new IntentFilter("LIST_CHANGE");
        filter.addAction("TIEZI_CHANGE");
        broadcastManager.registerReceiver(listChangeReceiver,filter);
    }

    private class ChoosenListChangeBrocastReciever extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("TIEZI_CHANGE".equals(action)){
                int isLike = intent.getIntExtra("ISLIKE",2);
                int likeCount = intent.getIntExtra("LIKES_COUNT",0);
                int viewCount = intent.getIntExtra("VIEW_COUNT",0);
                int position = intent.getIntExtra("POSITON",-1);
                // Patches a row only when a position was sent and lies inside forumList; for
                // example, position 4 needs at least 5 rows. Otherwise the broadcast is ignored.
                if (forumList != null && position != -1 && forumList.size() >= position+1){
                    ForumInfoDto forumInfo = forumList.get(position);
                    forumInfo.setIsLikes(isLike);
                    forumInfo.setLikesCount(likeCount);
                    forumInfo.setViewCount(viewCount);
                    adapter.alterObj(position,forumInfo);
                }
            } else if ("LIST_CHANGE".equals(action)) {
                refreshData();
            }
        }
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup fragmentRootView = (ViewGroup) inflater.inflate(R.layout.faragment_column_choosen,container,false);
        // Arguments are read before the first load because loadList sends columnId and listType.
        columnId = getArguments().getInt("COLUMNID",-1);
        listType = getArguments().getInt("LISTTYPE");
        initViews(fragmentRootView);
        registerReceiver();
        // initRecycler needs the recycler view that initViews found, and the adapter it creates
        // must exist before any response reaches onResultSuccess.
        initRecycler();
        refreshData();
        return fragmentRootView;
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreateView so broadcasts stop reaching this receiver
        // once the fragment is destroyed.
        broadcastManager.unregisterReceiver(listChangeReceiver);
        super.onDestroy();
    }
}
