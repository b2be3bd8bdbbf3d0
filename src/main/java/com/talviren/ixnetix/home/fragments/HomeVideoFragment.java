/*
 * Shows a searchable, paged list of video posts whose list type comes from the fragment arguments.
 * The search box and its cancel button are looked up in the host activity. loadVideos serves
 * refresh, load-more, search and retry, with one callback that updates the list, the paging index
 * and the empty and error images. The first page loads once the view exists and the fragment is
 * visible, and a local broadcast receiver patches the like and view counts of one item.
 */
package com.talviren.ixnetix.home.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.home.adapters.HomeVideoAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ForumInfoDto;
import com.talviren.ixnetix.rpc.response.VideoandcolumnListResponse;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HomeVideoFragment extends Fragment {
    private LocalBroadcastManager localBroadcastManager;
    private DataChangeBrocastReciever changeReceiver;


    /**
     * Read from the LISTTYPE argument and sent as the first argument of every list request.
     */
    private int listType;
    private XRecyclerView videoRecycler;
    private HomeVideoAdapter videoAdapter;
    private ImageView noDataImage;
    private ImageView errorImage;
    private EditText searchEdit;
    /**
     * Search text in force for paging. It is set only on refresh, so a load-more keeps the query
     * of the last refresh even if the box has been edited since.
     */
    private String query = "";
    private ImageView cancelSearchImage;
    private List<ForumInfoDto> videoList = new ArrayList<>();
    /**
     * pageIndex is the last page appended. A load-more sends ++pageIndex and rolls it back on an
     * empty page, a result failure or a request error.
     */
    private int pageIndex = 0, pageSize = 10;
    /**
     * Raised in onCreateView and cleared after the first page loads, so a visible hint that
     * arrives before the views exist does nothing.
     */
    private boolean needsInitialLoad = false;

    private void bindListeners() {
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key release only, so one Enter press triggers one search. Blank text
                // returns false and leaves the event unconsumed; otherwise the keyboard is hidden
                // from the focused view and a refresh reads the new text.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                        return false;
                    } else {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        loadVideos(true);
                        return true;
                    }
                }
                return false;
            }
        });

        cancelSearchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击取消搜索按钮时，类似于点击软键盘的搜索按键
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Clearing first makes loadVideos read an empty query, which it sends as null, so
                // the unfiltered list comes back.
                searchEdit.setText("");
                loadVideos(true);
            }
        });

        // Both the empty image and the error image retry with a refresh that rereads the search
        // box.
        noDataImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVideos(true);
            }
        });
        errorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVideos(true);
            }
        });
    }

    /**
     * The search box and cancel button come from getActivity(), not from view. The host activity's
     * layout must contain them, and the activity must be attached when this runs.
     */
    private void findViews(View view) {
        videoRecycler = (XRecyclerView) view.findViewById(R.id.recycler_home_video);
        noDataImage = (ImageView) view.findViewById(R.id.fragment_home_video_nodata_img);

        errorImage = (ImageView)view.findViewById(R.id.fragment_home_video_iv_errorview);
        searchEdit = (EditText) (getActivity().findViewById(R.id.fragment_home_video_title_et_searchvideo));
        cancelSearchImage = (ImageView) (getActivity().findViewById(R.id.fragment_home_video_title_cancel_searchvideo));

    }

    /**
     * A refresh copies the trimmed search text into query, and both kinds of load send query, with
     * an empty one replaced by null. Example: typing " cat " and pressing Enter sends "cat" for
     * page 0, and scrolling then sends "cat" for page 1 even after the box is edited.
     */
    private void loadVideos(final boolean isRefresh) {
        String token = null;
        if (AccountAppUtil.isLogin()) {
            token = AccountAppUtil.getToken().getToken();
        }
        if (isRefresh) {
            query = searchEdit.getText().toString().trim();
        }
        String key = query;
        UserHttpHelper.getInstance(getContext()).getForumList(
                listType,
                isRefresh ? 0 : ++pageIndex,
                pageSize,
                null,
                token,
                TextUtils.isEmpty(key) ? null:key,
                null,
                2,
                null,
                new BaseHttpCallBack<VideoandcolumnListResponse>(VideoandcolumnListResponse.class, getContext()) {

                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object rawResponse, VideoandcolumnListResponse response) {
                        super.onResultSuccess(rawResponse, response);
                        final List<ForumInfoDto> list = response.getData();
                        // With pageSize 10, a page of 7 items disables load-more and a full page
                        // of 10 re-enables it.
                        if (list.size() < pageSize) {
                            videoRecycler.setLoadingMoreEnabled(false);
                        } else {
                            videoRecycler.setLoadingMoreEnabled(true);
                        }
                        if (isRefresh) {
                            pageIndex = 0;
                            videoList = list;
                            videoAdapter.setListAll(videoList);
                            // INVISIBLE rather than GONE keeps each view's space in the layout
                            // while the screen switches between the list, the empty image and the
                            // error image.
                            if (list.size() == 0) {
                                videoRecycler.setVisibility(View.INVISIBLE);
                                errorImage.setVisibility(View.INVISIBLE);
                                noDataImage.setVisibility(View.VISIBLE);
                            } else {
                                videoRecycler.setVisibility(View.VISIBLE);
                                noDataImage.setVisibility(View.INVISIBLE);
                                errorImage.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // An empty load-more page undoes the pre-increment, and a short page
                            // marks the end of the list before it is appended.
                            if (list.size() == 0) {
                                pageIndex--;
                            }
                            if (list.size() < pageSize) {
                                videoRecycler.setNoMore(true);
                            }
                            videoList.addAll(list);
                            videoAdapter.setListAll(videoList);
                        }
                    }

                    @Override
                    public void onHttpFinish() {
                        super.onHttpFinish();
                        // Ends the indicator that matches the request kind, so the list accepts
                        // the next refresh or load-more.
                        if (isRefresh) {
                            videoRecycler.refreshComplete();
                        } else {
                            videoRecycler.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // A failed refresh hides the list and shows the error image. A failed
                        // load-more steps pageIndex back so the same page is requested again.
                        if (isRefresh) {
                            errorImage.setVisibility(View.VISIBLE);
                            noDataImage.setVisibility(View.INVISIBLE);
                            videoRecycler.setVisibility(View.INVISIBLE);
                        } else {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onResultFail(Object rawResponse, VideoandcolumnListResponse response) {
                        super.onResultFail(rawResponse, response);
                        if (isRefresh) {
                            errorImage.setVisibility(View.VISIBLE);
                            noDataImage.setVisibility(View.INVISIBLE);
                            videoRecycler.setVisibility(View.INVISIBLE);
                        } else {
                            pageIndex--;
                        }
                    }
                }

        );
    }

    private void initRecycler() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        videoRecycler.setLayoutManager(manager);
        // Pull-to-refresh maps to loadVideos(true), which also rereads the search box, and
        // load-more maps to loadVideos(false).
        videoRecycler.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadVideos(true);
            }

            @Override
            public void onLoadMore() {
                loadVideos(false);
            }
        });
        videoAdapter = new HomeVideoAdapter(getContext());
        videoRecycler.setAdapter(videoAdapter);
    }

    private void loadFirstPage() {
        loadVideos(true);
    }

    private void registerChangeReceiver(){
        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        changeReceiver = new DataChangeBrocastReciever();
        IntentFilter filter=new IntentFilter("VIDEO_CHANGE");
        localBroadcastManager.registerReceiver(changeReceiver,filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment_main_video, container, false);
        // getArguments() has to be non-null here; getInt yields 0 when LISTTYPE is absent.
        listType = getArguments().getInt("LISTTYPE");
        registerChangeReceiver();
        findViews(view);
        initRecycler();
        // Loads at once if the fragment is already visible; otherwise setUserVisibleHint loads the
        // first page later.
        needsInitialLoad = true;
        if (getUserVisibleHint() && needsInitialLoad) {
            loadFirstPage();
            needsInitialLoad = false;
        }
        bindListeners();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Loads only on the first visible hint after the view is created.
        super.setUserVisibleHint(isVisibleToUser);
        if (needsInitialLoad && isVisibleToUser) {
            loadFirstPage();
            needsInitialLoad = false;
        }
    }
    @Override
    public void onDestroy() {
        localBroadcastManager.unregisterReceiver(changeReceiver);
        super.onDestroy();
    }
    /**
     * Applies like and view counts from VIDEO_CHANGE broadcasts to the video at the given
     * position.
     */
    private class DataChangeBrocastReciever extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if("VIDEO_CHANGE".equals(action)){
                int islike=intent.getIntExtra("ISLIKE",2);
                int likesCount=intent.getIntExtra("LIKES_COUNT",0);
                int viewCount=intent.getIntExtra("VIEW_COUNT",0);
                // Missing extras default to ISLIKE 2, counts of 0 and position -1, and -1 makes
                // the broadcast a no-op.
                int position=intent.getIntExtra("POSITON",-1);
                if(videoList!=null&&position!=-1){
                    // With 10 videos, position 9 passes and 10 is dropped. The item is changed in
                    // place and alterObj redraws that slot.
                    if(videoList.size()>=position+1){
                        ForumInfoDto forumInfoDto=videoList.get(position);
                        forumInfoDto.setIsLikes(islike);
                        forumInfoDto.setLikesCount(likesCount);
                        forumInfoDto.setViewCount(viewCount);
                        videoAdapter.alterObj(position,forumInfoDto);
                    }
                }
            }
        }
    }

}
