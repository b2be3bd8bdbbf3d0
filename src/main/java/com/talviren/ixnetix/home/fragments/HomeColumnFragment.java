/*
 * Shows a searchable, paged list of forum entries below a horizontal header strip of chosen
 * columns. onCreateView finds the views (some from the host activity), registers a local broadcast
 * receiver and sets up both recyclers, but delays the first load until the fragment is visible.
 * refresh() fetches the header strip and page 0 of the list, and load-more requests later pages
 * and appends them to forumList. That list is shared by two adapters that the exchange icon
 * switches between. "TIEZI_CHANGE" broadcasts patch the like and view counts of one loaded entry
 * in place.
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
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.home.activitys.AllColumnActivity;
import com.talviren.ixnetix.home.adapters.ColumnAdapter;
import com.talviren.ixnetix.home.adapters.HorizentalImgAdapter;
import com.talviren.ixnetix.home.adapters.SimpleColumnListAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ForumColumnDto;
import com.talviren.ixnetix.rpc.model.ForumInfoDto;
import com.talviren.ixnetix.rpc.response.SelectedColumnResponse;
import com.talviren.ixnetix.rpc.response.VideoandcolumnListResponse;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HomeColumnFragment extends Fragment {
    private XRecyclerView columnRecycler;
    private View headerView;
    private RecyclerView headerRecycler;
    private ImageView noDataImage;
    private ImageView errorImage;
    private ImageView exchangeIcon;
    private ImageView sortIcon;
    private EditText searchEdit;
    /**
     * Search text saved on the last refresh; load-more requests reuse it, so paging keeps the same
     * filter even if the edit text has changed since.
     */
    private String query = "";
    private ImageView searchCancelIcon;

    private LocalBroadcastManager broadcastManager;
    private TieziChangeBrocastReciever changeReceiver;

    /**
     * Loaded entries, shared by both adapters and by the broadcast receiver; a refresh replaces
     * the reference with the response list, and load-more appends to it.
     */
    private List<ForumInfoDto> forumList = new ArrayList<>();
    private ColumnAdapter columnAdapter;
    private SimpleColumnListAdapter simpleListAdapter;

    /**
     * Index of the last page requested. Refresh asks for page 0, load-more pre-increments it, and
     * an empty or failed page rolls it back. For example, after a refresh it is 0, the first
     * load-more asks for page 1, and if that fails it returns to 0, so the next scroll asks for
     * page 1 again.
     */
    private int pageIndex = 0;
    /**
     * Sent as the page length and compared with each result's size to decide whether more pages
     * exist.
     */
    private int pageSize = 10;
    private int loadOffset = 0;
    private int defaultPageSize = 10;

    private List<ForumColumnDto> columnList = new ArrayList<>();
    /**
     * True while columnAdapter is attached and false while simpleListAdapter is; loadColumns
     * updates only the adapter this names.
     */
    private boolean useColumnAdapter = true;
    /**
     * Set only in onCreateView, so the first refresh can never run before the views exist; it is
     * cleared once that refresh has run.
     */
    private boolean pendingInitialLoad = false;
    private HorizentalImgAdapter horizontalImgAdapter;

    /**
     * Several target views belong to the activity layout, so this must run after findViews, as
     * onCreateView does.
     */
    private void setListeners() {
        exchangeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAdapter();
            }
        });
        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), AllColumnActivity.class));
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to the release of Enter, so one key press sends one search. Blank
                // text returns false, which leaves the key unconsumed and sends no request.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    String searchContent = HomeColumnFragment.this.searchEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(searchContent)) {
                        return false;
                    }
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // With isRefresh true, loadColumns reads the edit text into query and requests
                    // page 0.
                    loadColumns(true);
                    return true;
                }
                return false;
            }
        });
        searchCancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The text is cleared before the reload, so query becomes empty, the search key is
                // sent as null and the unfiltered list comes back.
                searchEdit.setText("");
                loadColumns(true);
            }
        });
        // Both placeholder images act as retry buttons that reload the header strip and the first
        // page.
        noDataImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        errorImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    private void loadSelectedColumns(final boolean isRefresh) {
        // Each success builds a new header adapter from the response data, replacing whatever the
        // strip showed before.
        UserHttpHelper.getInstance(getContext()).getChosenColumns(0, 20, new BaseHttpCallBack<SelectedColumnResponse>(SelectedColumnResponse.class, getContext()) {
            @Override
            public void onStarted() {
                // The flag is set before super.onStarted() so it is already in effect when the
                // base callback starts.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object rawResponse, SelectedColumnResponse response) {
                super.onResultSuccess(rawResponse, response);
                List<ForumColumnDto> columnList = response.getData();
                horizontalImgAdapter = new HorizentalImgAdapter(columnList, getContext());
                headerRecycler.setAdapter(horizontalImgAdapter);
                horizontalImgAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initViews(View view) {
        findViews(view);

    }

    /**
     * Does nothing until entries are loaded. Otherwise it attaches the other adapter and hands it
     * the current forumList, because loads only update the adapter that was attached at the time,
     * so the other one may hold an older list.
     */
    private void switchAdapter() {
        if (forumList == null) {
            return;
        }
        if (forumList.size() == 0) {
            return;
        }
        if (useColumnAdapter) {
            useColumnAdapter = !useColumnAdapter;
            columnRecycler.setAdapter(simpleListAdapter);
            simpleListAdapter.setListAll(forumList);
            return;
        }
        useColumnAdapter = !useColumnAdapter;
        columnRecycler.setAdapter(columnAdapter);
        columnAdapter.setListAll(forumList);
    }

    /**
     * The header is inflated with containor only for layout params and is not attached, because
     * initMainRecycler adds it to the list as a header. The exchange, sort and search views are
     * looked up in the activity, so its layout must contain them when onCreateView runs.
     */
    private void findViews(View view) {
        columnRecycler = (XRecyclerView) view.findViewById(R.id.recycler_home_column);
        LinearLayout containor = (LinearLayout) view.findViewById(R.id.fragment_home_column_containor);
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.headerview_home_column, containor, false);
        headerRecycler = (RecyclerView) headerView.findViewById(R.id.recyler_selected_home_column);
        noDataImage = (ImageView) view.findViewById(R.id.fragment_home_column_nodata_img);
        errorImage = (ImageView) view.findViewById(R.id.fragment_home_column_iv_errorview);
        exchangeIcon = (ImageView) getActivity().findViewById(R.id.home_iv_exchange);
        sortIcon = (ImageView) getActivity().findViewById(R.id.home_iv_sort);
        searchEdit = (EditText) getActivity().findViewById(R.id.fragment_home_video_title_et_searchcolumn);
        searchCancelIcon = (ImageView) getActivity().findViewById(R.id.fragment_home_video_title_cancel_searchcolumn);
    }

    private void loadColumns(final boolean isRefresh) {
        // The token is sent only for a logged-in user; otherwise null is sent.
        String token = AccountAppUtil.isLogin() ? AccountAppUtil.getToken().getToken() : null;
        if (isRefresh)
            query = searchEdit.getText().toString().trim();
        String searchKey = query;
        // A refresh asks for page 0 and leaves pageIndex alone until success, while load-more
        // increments it first; an empty search key is sent as null.
        UserHttpHelper.getInstance(getContext()).getForumList(1, isRefresh ? 0 : ++pageIndex, pageSize, null, token, TextUtils.isEmpty(searchKey) ? null : searchKey, 2, 1, null, new BaseHttpCallBack<VideoandcolumnListResponse>(VideoandcolumnListResponse.class, getContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object rawResponse, VideoandcolumnListResponse response) {
                super.onResultSuccess(rawResponse, response);
                List<ForumInfoDto> subList = response.getData();
                // A short page means no more data. With pageSize 10, a result of 7 turns load-more
                // off and a result of 10 keeps it on.
                if (subList.size() < pageSize) {
                    columnRecycler.setLoadingMoreEnabled(false);
                } else {
                    columnRecycler.setLoadingMoreEnabled(true);
                }
                // On refresh the response list becomes forumList itself, it goes to whichever
                // adapter is attached, and pageIndex resets to 0.
                if (isRefresh) {
                    pageIndex = 0;
                    forumList = subList;
                    if (useColumnAdapter) {
                        columnAdapter.setListAll(forumList);
                    } else {
                        simpleListAdapter.setListAll(forumList);
                    }
                    //判断数据量是否为0
                    if (subList.size() == 0) {
                        errorImage.setVisibility(View.INVISIBLE);
                        noDataImage.setVisibility(View.VISIBLE);
                    } else {
                        // The list is made visible again after a non-empty refresh and both
                        // placeholders are hidden.
                        columnRecycler.setVisibility(View.VISIBLE);
                        noDataImage.setVisibility(View.INVISIBLE);
                        errorImage.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // An empty page undoes the pre-increment, so the same page is asked for again.
                    // For example, pageIndex 2 requests page 3, gets nothing and goes back to 2.
                    if (subList.size() == 0) {
                        pageIndex--;
                    }
                    if (subList.size() < pageSize) {
                        columnRecycler.setNoMore(true);
                    }
                    // Appends to the shared list, then passes it again to the attached adapter so
                    // it redraws with the new rows.
                    forumList.addAll(subList);
                    if (useColumnAdapter) {
                        columnAdapter.setListAll(forumList);
                        return;
                    }
                    simpleListAdapter.setListAll(forumList);
                }
            }

            @Override
            public void onResultFail(Object rawResponse, VideoandcolumnListResponse response) {
                super.onResultFail(rawResponse, response);
                // A failed refresh shows the error image and keeps the previously shown list; a
                // failed load-more undoes the pre-increment.
                if (isRefresh) {
                    errorImage.setVisibility(View.VISIBLE);
                    noDataImage.setVisibility(View.INVISIBLE);
                } else {
                    //错误时偏移量减一
                    pageIndex--;
                }

            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                super.onError(e, isOnCallback);
                // Handles a request error exactly as a failed result is handled above.
                if (isRefresh) {
                    errorImage.setVisibility(View.VISIBLE);
                    noDataImage.setVisibility(View.INVISIBLE);
                } else {
                    pageIndex--;
                }
            }

            @Override
            public void onHttpFinish() {
                super.onHttpFinish();
                // Ends whichever XRecyclerView indicator belongs to this request type,
                // pull-to-refresh or load-more.
                if (isRefresh) {
                    columnRecycler.refreshComplete();
                } else {
                    columnRecycler.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Two independent requests: the header strip and the first page of the list.
     */
    private void refresh() {
        loadSelectedColumns(true);
        loadColumns(true);
    }

    private void initRecyclers() {
        initHeaderRecycler();
        initMainRecycler();
    }


    private void initHeaderRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        headerRecycler.setLayoutManager(layoutManager);
    }


    private void initMainRecycler() {
        // The header is added before the layout manager and adapter, so it scrolls as the first
        // row of the list.
        columnRecycler.addHeaderView(headerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        columnRecycler.setLayoutManager(layoutManager);
        // A pull reloads both the header and the list from page 0, and reaching the end requests
        // the next page.
        columnRecycler.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                loadColumns(false);
            }
        });
        // Both adapters are created once and reused when switching. columnAdapter is attached
        // first, matching the initial true value of useColumnAdapter.
        columnAdapter = new ColumnAdapter(getContext());
        simpleListAdapter = new SimpleColumnListAdapter(getContext());
        columnRecycler.setAdapter(columnAdapter);
    }

    /**
     * Registered through LocalBroadcastManager, so only in-process broadcasts with the action
     * "TIEZI_CHANGE" sent through the same manager arrive; onDestroy unregisters it.
     */
    private void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        changeReceiver = new TieziChangeBrocastReciever();
        IntentFilter filter = new IntentFilter("TIEZI_CHANGE");
        broadcastManager.registerReceiver(changeReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment_column, container, false);
        initViews(view);
        registerReceiver();
        initRecyclers();
        // If the fragment is already visible it loads now; otherwise setUserVisibleHint loads it
        // later, when the user first sees the fragment.
        pendingInitialLoad = true;
        if (getUserVisibleHint() && pendingInitialLoad) {
            refresh();
            pendingInitialLoad = false;
        }
        // Listeners are attached only after findViews has filled in every view they use.
        setListeners();
        return view;
    }


    @Override
    public void onDestroy() {
        broadcastManager.unregisterReceiver(changeReceiver);
        super.onDestroy();
    }

    // Loads the first page once the fragment becomes visible
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreateView the flag is still false, so a visibility change that comes early
        // does nothing; afterwards the first visible call loads once and clears the flag.
        if (pendingInitialLoad && isVisibleToUser) {
            refresh();
            pendingInitialLoad = false;
        }
    }

    //接收点赞和浏览量变更的广播
    private class TieziChangeBrocastReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("TIEZI_CHANGE".equals(intent.getAction())) {
                //获取点赞状态
                int isLike = intent.getIntExtra("ISLIKE", 2);
                //获取浏览量
                int viewCount = intent.getIntExtra("VIEW_COUNT", 0);
                //获取点赞数量
                int likesCount = intent.getIntExtra("LIKES_COUNT", 0);
                //获取列表中item位置
                int position = intent.getIntExtra("POSITON", -1);
                // Missing extras default to 2 for like state, 0 for counts and -1 for position.
                if (forumList == null) {
                    return;
                }
                // Ignores position -1 and any index past the end. With 5 entries, position 5 is
                // rejected (5 < 6) and position 4 is accepted.
                if (position == -1 || forumList.size() < position + 1) {
                    return;
                }
                // The shared entry is changed in place, and columnAdapter is then told to update
                // that row.
                ForumInfoDto dto = forumList.get(position);
                dto.setIsLikes(isLike);
                dto.setLikesCount(likesCount);
                dto.setViewCount(viewCount);
                columnAdapter.alterObj(position, dto);
                return;
            }
        }
    }
}
