/*
 * Shows a paged, searchable list of forum videos for the logged-in user. The "COLLECTIONTYPE"
 * argument decides whether the list holds the user's collected videos or the user's own posts.
 * loadData is the single entry point: each request first fetches the login user, then calls the
 * server with a page number from pageIndex and a keyword from the host activity's search field. A
 * refresh replaces videoList with the response and a load-more appends to it, and the same
 * callbacks switch between the list, the empty image and the error image. Local broadcasts trigger
 * a refresh on search and patch one item's like and view counts, while for listType 2 a long press
 * opens a delete mode whose selection is kept in selectedIds and sent in one delete request.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.ixnetix.me.DeleteListener;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.adapters.MyVideoAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ForumInfoDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.talviren.ixnetix.rpc.response.VideoandcolumnListResponse;
import com.ixnetix.lib.basic.BaseFragment;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.zhouyou.recyclerview.XRecyclerView;
import com.zhouyou.recyclerview.adapter.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DeleteListener so it can be handed to MyVideoAdapter in initRecyclerView; onDelete is
 * also called here when the delete panel is cancelled.
 */
public class MyVideoFragment extends BaseFragment implements DeleteListener {

    private XRecyclerView recyclerView;
    private ImageView noDataImage;
    private ImageView errorImage;
    private MyVideoAdapter adapter;
    /**
     * Backing list for the adapter, for the selection in onDelete and for broadcast patches. A
     * refresh replaces it with the response's own list object, and a load-more appends to it.
     */
    private List<ForumInfoDto> videoList = new ArrayList<>();
    /**
     * Read from the "LISTTYPE" argument; it is sent as the first parameter of getForumList, and
     * the value 2 enables the long-press delete mode.
     */
    private int listType;
    /**
     * Index of the last page appended. A load-more pre-increments it before the request and
     * decrements it back if the request fails or returns nothing, and a successful refresh resets
     * it to 0. Example: after a refresh, a load-more sends page 1; if that errors, pageIndex
     * returns to 0 and the next load-more asks for page 1 again.
     */
    private int pageIndex = 0;
    /**
     * A page shorter than this means there is nothing further, which turns load-more off.
     */
    private int pageSize = 10;
    /**
     * Set once the views exist and cleared by the first refresh. Because it starts false, a
     * setUserVisibleHint call before onCreateView cannot load into views that are not there yet.
     */
    private boolean loadPending = false;
    private LocalBroadcastManager broadcastManager;
    private MySearchBroadcastReceiver searchReceiver;
    private DataChangeBrocastReciever dataChangeReceiver;
    private EditText searchEdit;
    /**
     * Keyword of the last refresh. Load-more reuses it instead of rereading the field, so later
     * pages match the first even if the user has typed since.
     */
    private String query = "";
    /**
     * "3" selects the collected-video request and the collection search field; any other value,
     * including the empty default, selects the user's own posts.
     */
    private String collectionType;

    //删除操作面板
    private TextView deleteText;
    private LinearLayout deleteLayout;
    private TextView cancelDeleteText;

    /**
     * collectionType must already be set here, since it picks the search field; that field is
     * looked up in the host activity, not in this fragment's layout.
     */
    private void initViews(View view) {
        recyclerView = (XRecyclerView) view.findViewById(R.id.recycler_home_video);
        noDataImage = (ImageView) view.findViewById(R.id.fragment_home_video_nodata_img);
        errorImage = (ImageView) view.findViewById(R.id.fragment_home_video_iv_errorview);
        searchEdit = getActivity().findViewById(collectionType.equals("3") ? R.id.activity_me_collection_search_et : R.id.activity_me_myforum_search_et);
        deleteText = (TextView) view.findViewById(R.id.fragment_home_video_tv_delete);
        deleteLayout = (LinearLayout) view.findViewById(R.id.fragment_home_video_ll_delete);
        cancelDeleteText =  (TextView) view.findViewById(R.id.fragment_home_videotv_canceldelete);
    }

    private void loadData(boolean refresh) {
        if (collectionType.equals("3")) {
            loadVideos(refresh);
        } else {
            loadMyForums(refresh);
        }
    }

    //删除视频请求
    private void deleteVideos(final Integer[] ids){
        // Sends all selected ids in one request once the login user is known, and does nothing if
        // no user comes back. On success the delete button returns to its grey idle look, the list
        // is refreshed from page 0 and selectedIds is emptied.
        AccountAppUtil.forceGetLoginUser(getContext(), new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto loginUser) {
                onUserLoaded(loginUser);
            }

            private void onUserLoaded(UserDto loginUser){
                if(loginUser != null){
                    UserHttpHelper.getInstance(getContext()).deleteForums(loginUser.getToken(), ids, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, getContext()) {
                        @Override
                        public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                            super.onResultSuccess(rawResponse, response);
                            ToastUtil.show(MyVideoFragment.this.getContext().getApplicationContext(), "删除成功");
                            deleteText.setBackground(null);
                            deleteText.setTextColor(MyVideoFragment.this.getActivity().getResources().getColor(R.color.main_grey));
                            loadData(true);
                            selectedIds.clear();
                        }
                    });
                }
            }
        });
    }

    /**
     * Forum ids of the selected items. onDelete rebuilds it from scratch from the selected flags
     * in videoList, the delete button reads it, and a successful delete clears it.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>();

    /**
     * Must run after initRecyclerView, because it sets a listener on the adapter created there.
     */
    private void bindListeners() {
        // Tapping either the empty image or the error image retries with a fresh refresh.
        noDataImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true);
            }
        });
        errorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true);
            }
        });

        adapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, Object o, int position) {
                // Delete mode is offered only for listType 2; long presses on other lists do
                // nothing.
                if(listType == 2){
                    deleteLayout.setVisibility(View.VISIBLE);
                    adapter.setDeleteMode(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        //取消删除面板
        cancelDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLayout.setVisibility(View.GONE);
                adapter.setDeleteMode(false);
                // Clearing every selected flag before onDelete makes it rebuild an empty
                // selectedIds and reset the delete button to grey.
                for(ForumInfoDto dto: videoList){
                    dto.setSelected(false);
                }
                onDelete();
                adapter.notifyDataSetChanged();
            }
        });

        //删除
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected only a hint toast is shown; otherwise the ids are copied
                // into an array for the request.
                if(selectedIds.size() <= 0){
                    ToastUtil.show(getActivity().getApplicationContext(), "请选择要删除的视频");
                }else {
                    Integer[] deleteIds = new Integer[selectedIds.size()];
                    selectedIds.toArray(deleteIds);
                    deleteVideos(deleteIds);
                }
            }
        });
    }

    //加载收藏视频
    private void loadVideos(final boolean refresh) {
        // Loads the user's collected videos, sending collectionType as the collection kind; the
        // paging and view handling match loadMyForums.
        AccountAppUtil.forceGetLoginUser(getContext(), new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto loginUser) {
                onUserLoaded(loginUser);
            }

            private void onUserLoaded(UserDto loginUser) {
                if (loginUser != null) {
                    // A refresh reads the keyword from the field, and a load-more reuses it. Blank
                    // or whitespace-only text is sent as null, giving an unfiltered list.
                    if (refresh) {
                        query = searchEdit.getText().toString().trim();
                    }
                    String keyword = query;
                    // A refresh asks for page 0 and leaves pageIndex alone until it succeeds; a
                    // load-more stores pageIndex + 1 first and asks for that page.
                    UserHttpHelper.getInstance(getContext()).getForumCollectList(loginUser.getToken(), refresh ? 0 : ++pageIndex, pageSize, collectionType, TextUtils.isEmpty(keyword) ? null : keyword, new BaseHttpCallBack<VideoandcolumnListResponse>(VideoandcolumnListResponse.class, getContext()) {
                        @Override
                        public void onStarted() {
                            setShowProgress(true);
                            super.onStarted();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);

                            // A failed refresh replaces the list with the error image; a failed
                            // load-more keeps the list and rolls pageIndex back.
                            if(refresh){
                                errorImage.setVisibility(View.VISIBLE);
                                noDataImage.setVisibility(View.INVISIBLE);
                                recyclerView.setVisibility(View.INVISIBLE);
                            } else {
                                pageIndex--;
                            }
                        }

                        @Override
                        public void onResultFail(Object rawResponse, VideoandcolumnListResponse videoandcolumnListResponse) {
                            super.onResultFail(rawResponse, videoandcolumnListResponse);
                            if (refresh) {
                                errorImage.setVisibility(View.VISIBLE);
                                noDataImage.setVisibility(View.INVISIBLE);
                                recyclerView.setVisibility(View.INVISIBLE);
                            } else {
                                pageIndex--;
                            }
                        }

                        @Override
                        public void onResultSuccess(Object rawResponse, VideoandcolumnListResponse videoandcolumnListResponse) {
                            super.onResultSuccess(rawResponse, videoandcolumnListResponse);

                            List<ForumInfoDto> list = videoandcolumnListResponse.getData();
                            // A full page of 10 may have more behind it, so load-more stays on; a
                            // shorter page, including an empty one, turns it off.
                            if (list.size() < pageSize) {
                                //加载更多不可用
                                recyclerView.setLoadingMoreEnabled(false);
                            } else {
                                //加载更多可用
                                recyclerView.setLoadingMoreEnabled(true);
                            }

                            if (refresh) {
                                // A refresh resets paging and shows the empty image instead of the
                                // list when the first page has no items.
                                pageIndex = 0;
                                videoList = list;
                                adapter.setListAll(videoList);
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
                                // An empty extra page is rolled back, so pageIndex still names the
                                // last page that held items.
                                if (list.size() == 0) {
                                    pageIndex--;
                                }
                                if (list.size() < pageSize) {
                                    recyclerView.setNoMore(true);
                                }

                                videoList.addAll(list);
                                adapter.setListAll(videoList);
                            }
                        }

                        @Override
                        public void onHttpFinish() {
                            // Runs after both success and failure to stop whichever indicator the
                            // request started: pull-to-refresh or load-more.
                            super.onHttpFinish();
                            if(refresh){
                                recyclerView.refreshComplete();
                            }else {
                                recyclerView.loadMoreComplete();
                            }
                        }
                    });
                }
            }
        });
    }

    //初始化recyclerview
    private void initRecyclerView() {
        // Pull-to-refresh reloads from page 0 and reaching the end loads the next page, both
        // through loadData. The adapter is created here with this fragment as its DeleteListener.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);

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

        adapter = new MyVideoAdapter(getContext(), this, false);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Loads the user's own posts with the same keyword, paging and view handling as loadVideos.
     * listType, the token, the keyword and the user id go to getForumList; the remaining arguments
     * are fixed.
     */
    private void loadMyForums(final boolean refresh) {
        AccountAppUtil.forceGetLoginUser(getContext(), new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto loginUser) {
                onUserLoaded(loginUser);
            }

            private void onUserLoaded(UserDto loginUser) {
                if (loginUser != null) {
                    if (refresh) {
                        query = searchEdit.getText().toString().trim();
                    }
                    String keyword = query;
                    UserHttpHelper.getInstance(getContext()).getForumList(listType, refresh ? 0 : ++pageIndex, pageSize, null, loginUser.getToken(), TextUtils.isEmpty(keyword) ? null : keyword, null, 2, loginUser.getUserId(), new BaseHttpCallBack<VideoandcolumnListResponse>(VideoandcolumnListResponse.class, getContext()) {
                        @Override
                        public void onStarted() {
                            super.onStarted();
                            setShowProgress(false);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);

                            if(refresh){
                                errorImage.setVisibility(View.VISIBLE);
                                noDataImage.setVisibility(View.INVISIBLE);
                                recyclerView.setVisibility(View.INVISIBLE);
                            } else {
                                pageIndex--;
                            }
                        }

                        @Override
                        public void onHttpFinish() {
                            super.onHttpFinish();
                            if(refresh){
                                recyclerView.refreshComplete();
                            }else {
                                recyclerView.loadMoreComplete();
                            }
                        }

                        @Override
                        public void onResultFail(Object rawResponse, VideoandcolumnListResponse videoandcolumnListResponse) {
                            super.onResultFail(rawResponse, videoandcolumnListResponse);

                            if (refresh) {
                                errorImage.setVisibility(View.VISIBLE);
                                noDataImage.setVisibility(View.INVISIBLE);
                                recyclerView.setVisibility(View.INVISIBLE);
                            } else {
                                pageIndex--;
                            }
                        }

                        @Override
                        public void onResultSuccess(Object rawResponse, VideoandcolumnListResponse videoandcolumnListResponse) {
                            super.onResultSuccess(rawResponse, videoandcolumnListResponse);

                            List<ForumInfoDto> list = videoandcolumnListResponse.getData();
                            if (list.size() < pageSize) {
                                //加载更多不可用
                                recyclerView.setLoadingMoreEnabled(false);
                            } else {
                                //加载更多可用
                                recyclerView.setLoadingMoreEnabled(true);
                            }

                            if (refresh) {
                                pageIndex = 0;
                                videoList = list;
                                adapter.setListAll(videoList);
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
                                if (list.size() == 0) {
                                    pageIndex--;
                                }
                                if (list.size() < pageSize) {
                                    recyclerView.setNoMore(true);
                                }

                                videoList.addAll(list);
                                adapter.setListAll(videoList);
                            }
                        }
                    });
                }
            }
        });
    }

    //注册搜索接收器
    private void registerSearchReceiver() {
        // Any "SEARCH_DATA" broadcast triggers a refresh from page 0, which rereads the search
        // field.
        searchReceiver = new MySearchBroadcastReceiver();
        IntentFilter filter = new IntentFilter("SEARCH_DATA");
        broadcastManager.registerReceiver(searchReceiver, filter);
    }

    /**
     * Lets the like and view counts of one item be updated in place, without reloading the list.
     */
    private void registerDataChangeReceiver(){
        dataChangeReceiver = new DataChangeBrocastReciever();
        IntentFilter filter = new IntentFilter("VIDEO_CHANGE");
        broadcastManager.registerReceiver(dataChangeReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_video, container, false);

        // Both receivers are registered here and unregistered in onDestroy.
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        registerSearchReceiver();
        registerDataChangeReceiver();

        // Arguments are read before initViews, which needs collectionType; this relies on the
        // fragment being created with arguments.
        listType = getArguments().getInt("LISTTYPE");
        collectionType = getArguments().getString("COLLECTIONTYPE", "");
        initViews(view);
        initRecyclerView();

        // The first refresh runs now only if the fragment is already visible; otherwise
        // setUserVisibleHint runs it when the page is shown.
        loadPending = true;
        if (getUserVisibleHint()) {
            if (loadPending) {
                loadData(true);
                loadPending = false;
            }
        }
        // Listeners are bound last, once the adapter and every view exist.
        bindListeners();

        return view;
    }

    @Override
    public void onDestroy() {
        broadcastManager.unregisterReceiver(dataChangeReceiver);
        broadcastManager.unregisterReceiver(searchReceiver);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pending refresh runs once, on the first visible hint that arrives after
        // onCreateView.
        if (loadPending && isVisibleToUser) {
            loadData(true);
            loadPending = false;
        }
    }

    @Override
    public void onDelete() {
        selectedIds.clear();
        for(ForumInfoDto dto: videoList){
            if(dto.getSelected()){
                selectedIds.add(dto.getForumId());
            }
        }
        if(selectedIds.size() > 0){
            deleteText.setBackground(getActivity().getResources().getDrawable(R.drawable.bac_sqqurecorner_allred));
            deleteText.setTextColor(getActivity().getResources().getColor(R.color.white));
        }else {
            deleteText.setBackground(null);
            deleteText.setTextColor(getActivity().getResources().getColor(R.color.main_grey));
        }
    }

    private class MySearchBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SEARCH_DATA".equals(intent.getAction())) {
                loadData(true);
            }
        }
    }

    private class DataChangeBrocastReciever extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if("VIDEO_CHANGE".equals(intent.getAction())){
                // Missing extras fall back to a like state of 2 and counts of 0; a missing
                // "POSITON" gives -1, which skips the update.
                int isLike = intent.getIntExtra("ISLIKE", 2);
                int likesCount = intent.getIntExtra("LIKES_COUNT", 0);
                int viewCount = intent.getIntExtra("VIEW_COUNT", 0);
                int position = intent.getIntExtra("POSITON", -1);
                if(videoList != null && position != -1){
                    // The size check keeps position inside the list: position 4 needs at least
                    // five items. The item is patched in place and the adapter is told about that
                    // one position.
                    if(videoList.size() >= position + 1){
                        ForumInfoDto dto = videoList.get(position);
                        dto.setIsLikes(isLike);
                        dto.setLikesCount(likesCount);
                        dto.setViewCount(viewCount);
                        adapter.alterObj(position, dto);
                    }
                }
            }
        }
    }
}
