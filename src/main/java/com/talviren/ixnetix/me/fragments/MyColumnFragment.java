/*
 * Shows a paged, searchable list of forum items for the logged-in user in an XRecyclerView, with
 * an optional multi-select delete mode. The list is either the user's own items or, when the
 * collectionType argument is "4", a collection list. loadData picks the loader, which fetches the
 * login user, sends one page request through UserHttpHelper and then updates the shared forums
 * list, the adapter, and which of the list, empty image and error image is visible. pageIndex,
 * query, forums and selectedIds are shared between the loaders, the click listeners, two local
 * broadcast receivers and the onDelete callback. The first load runs once the view exists and the
 * fragment is visible, and the receivers registered in onCreateView are unregistered in onDestroy.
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
import com.talviren.ixnetix.me.adapters.MyColumnAdapter;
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

public class MyColumnFragment extends BaseFragment implements DeleteListener {

    private int columnId;

    /**
     * Page number of the last page merged into the list. A refresh always asks for page 0 and sets
     * this back to 0, a load-more pre-increments it, and a failed or empty load-more steps it back
     * by one.
     */
    private int pageIndex = 0;

    /**
     * Used both as the requested page size and as the end-of-data test: a response shorter than
     * this turns load-more off.
     */
    private int pageSize = 10;

    /**
     * Read from the LISTTYPE argument, with -1 when absent; only the value 1 lets a long click
     * open delete mode.
     */
    private int listType;

    private LocalBroadcastManager localBroadcastManager;

    private MyColumnAdapter adapter;

    private EditText searchEditText;

    /**
     * Search text the current list was built with. It is captured from the search box only on
     * refresh, so later load-more pages keep the same filter even if the box has since been
     * edited.
     */
    private String query = "";

    private TextView deleteTextView;

    /**
     * The value "4" selects the collection loader and the collection screen's search box. Any
     * other value, including the empty default, selects the user's own list.
     */
    private String collectionType;

    /**
     * Backing list for the adapter, shared by the loaders, the change receiver, the cancel button
     * and onDelete. A refresh replaces it with the response list and a load-more appends to it, so
     * its positions match adapter positions.
     */
    List<ForumInfoDto> forums = new ArrayList<>();

    private LinearLayout deleteLayout;

    private TextView cancelDeleteTextView;

    /**
     * Set once the views exist and cleared by the first load. Whichever of onCreateView and
     * setUserVisibleHint first sees the fragment visible starts that load, and the other does not
     * repeat it.
     */
    private boolean needsInitialLoad = false;

    private ImageView noDataImage;

    private ImageView errorImage;

    /**
     * Forum ids of the items currently marked selected; onDelete rebuilds it from scratch and the
     * delete button sends it.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>();

    private TieziChangeBrocastReciever tieziChangeReceiver;
    private MySearchBroadcastReceiver searchReceiver;

    private XRecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.me_faragment_column_choosen, container, false);
        // The two receivers registered here are paired with the unregister calls in onDestroy.
        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        registerSearchReceiver();
        registerTieziChangeReceiver();
        // The arguments bundle must be present. collectionType has to be read before bindViews,
        // which uses it to choose the search box.
        Bundle bundle = getArguments();
        columnId = bundle.getInt("COLUMNID", -1);
        listType = bundle.getInt("LISTTYPE", -1);
        collectionType = bundle.getString("COLLECTIONTYPE", "");

        bindViews(contentView);

        initRecyclerView();

        // If the fragment is already visible, load now. This also covers a
        // setUserVisibleHint(true) that arrived before the view existed and returned early while
        // the flag was still false. Otherwise a later setUserVisibleHint(true) starts the load.
        needsInitialLoad = true;
        if (getUserVisibleHint() && needsInitialLoad) {
            loadData(true);
            needsInitialLoad = false;
        }
        bindListeners();
        return contentView;
    }

    private void bindViews(ViewGroup contentView) {
        recyclerView = (XRecyclerView) contentView.findViewById(R.id.fragment_column_choosen_recyler);

        noDataImage = (ImageView) contentView.findViewById(R.id.fragment_column_choosen_nodata_img);
        errorImage = (ImageView) contentView.findViewById(R.id.fragment_column_choosen_iv_errorview);

        // The search box belongs to the host activity's layout, not this fragment's, so the
        // activity must contain a view with the chosen id; its text is read on each refresh.
        if (collectionType.equals("4")) {
            searchEditText = (EditText) getActivity().findViewById(R.id.activity_me_collection_search_et);
        } else {
            searchEditText = (EditText) getActivity().findViewById(R.id.activity_me_myforum_search_et);
        }

        deleteTextView = (TextView) contentView.findViewById(R.id.fragment_home_column_tv_delete);
        deleteLayout = (LinearLayout) contentView.findViewById(R.id.fragment_home_column_ll_delete);
        cancelDeleteTextView = (TextView) contentView.findViewById(R.id.fragment_home_columntv_canceldelete);
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // This fragment, which implements DeleteListener, is handed to the adapter together with
        // the context.
        adapter = new MyColumnAdapter(getContext(), this, false);
        recyclerView.setAdapter(adapter);

        // Pull-to-refresh restarts from page 0 with the current search text, while reaching the
        // end of the list asks for the next page with the stored query.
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

    private void bindListeners() {
        // Tapping either the empty image or the error image retries a full refresh.
        noDataImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(true);
            }
        });

        errorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(true);
            }
        });

        // A long click enters edit mode only for listType 1. The full redraw lets every row switch
        // to its editable look.
        adapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, Object o, int position) {
                if (listType == 1) {
                    deleteLayout.setVisibility(View.VISIBLE);
                    adapter.setEditMode(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        cancelDeleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving delete mode clears every item's selected flag first. onDelete then
                // rebuilds selectedIds, now empty, and greys the delete button, and the redraw
                // removes the selection marks.
                deleteLayout.setVisibility(View.GONE);
                adapter.setEditMode(false);
                for (ForumInfoDto forumInfoDto : forums) {
                    forumInfoDto.setSelected(false);
                }
                onDelete();
                adapter.notifyDataSetChanged();
            }
        });

        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ids are copied to an array at click time. selectedIds is cleared only after
                // a successful delete, so a failed request leaves the selection in place.
                if (selectedIds.size() > 0) {
                    Integer[] ids = new Integer[selectedIds.size()];
                    selectedIds.toArray(ids);
                    deleteForums(ids);
                } else {
                    ToastUtil.show(getActivity().getApplicationContext(), "请选择要删除的帖子");
                }
            }
        });

    }

    /**
     * Both loaders share pageIndex, query and forums and apply the same paging and display rules.
     */
    private void loadData(final boolean needRefresh) {
        if (collectionType.equals("4")) { // 收藏页面
            loadCollection(needRefresh);
        } else { // 我的页面
            loadForums(needRefresh);
        }
    }


    /**
     * Requests one page of the user's own list once the login user is known, and sends nothing
     * when no user comes back. With isRefresh it rereads the search box and asks for page 0;
     * otherwise it pre-increments pageIndex and reuses the stored query.
     */
    private void loadForums(final boolean isRefresh) {
        AccountAppUtil.forceGetLoginUser(getContext(), new OnAppResultCallback() {
            @Override
            public void onAppResult(Object o) {
                onUserLoaded((UserDto) o);
            }

            public void onUserLoaded(UserDto user) {
                if (null != user) {

                    if (isRefresh) {
                        query = searchEditText.getText().toString().trim();
                    }
                    String searchTxt = query;
                    // An empty search is sent as null rather than as an empty string.
                    if (TextUtils.isEmpty(searchTxt)) {
                        searchTxt = null;
                    }

                    UserHttpHelper userHttpHelper = UserHttpHelper.getInstance(getContext());
                    // Example: after two successful load-mores pageIndex is 2, so the next
                    // load-more sends page 3 and leaves pageIndex at 3 unless a failure or an
                    // empty page steps it back.
                    userHttpHelper.getForumList(2, isRefresh ? 0 : ++pageIndex, pageSize, null, user.getToken(),
                            searchTxt, null, 1, user.getUserId(), new BaseHttpCallBack<VideoandcolumnListResponse>(VideoandcolumnListResponse.class, getContext()) {
                                @Override
                                public void onStarted() {
                                    // The progress flag is set before the base start handling
                                    // runs.
                                    super.setShowProgress(true);
                                    super.onStarted();
                                }

                                @Override
                                public void onError(Throwable error, boolean isOnCallback) {
                                    super.onError(error, isOnCallback);
                                    // A failed refresh swaps the list for the error image. A
                                    // failed load-more keeps the list and undoes the page
                                    // increment, so the same page is asked for next time.
                                    if (isRefresh) {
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
                                    // Ends whichever XRecyclerView indicator this request started,
                                    // refresh or load-more.
                                    if (isRefresh) {
                                        recyclerView.refreshComplete();

                                    } else {
                                        recyclerView.loadMoreComplete();
                                    }
                                }

                                @Override
                                public void onResultSuccess(Object rawResponse, VideoandcolumnListResponse response) {
                                    super.onResultSuccess(rawResponse, response);

                                    List<ForumInfoDto> list = response.getData();
                                    // A short page means no more data: with pageSize 10, a page of
                                    // 7 items disables load-more, while a full page of 10 keeps it
                                    // on.
                                    if (list.size() < pageSize) {
                                        recyclerView.setLoadingMoreEnabled(false);
                                    } else {
                                        recyclerView.setLoadingMoreEnabled(true);
                                    }
                                    if (isRefresh) {
                                        pageIndex = 0;
                                        // The response list itself becomes the backing list, so
                                        // later load-more pages are appended into it.
                                        forums = list;
                                        adapter.setListAll(forums);
                                        // An empty refresh shows the no-data image, which can be
                                        // tapped to retry.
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
                                        // An empty load-more undoes the page increment, so
                                        // pageIndex still names the last page that held data.
                                        if (list.size() == 0) {
                                            pageIndex--;
                                        }
                                        if (list.size() < pageSize) {
                                            recyclerView.setNoMore(true);
                                        }
                                        // forums already holds the earlier pages, and the whole
                                        // list is handed to the adapter again.
                                        forums.addAll(list);
                                        adapter.setListAll(forums);
                                    }

                                }

                                @Override
                                public void onResultFail(Object rawResponse, VideoandcolumnListResponse response) {
                                    super.onResultFail(rawResponse, response);
                                    // Same handling as onError: a refresh shows the error image,
                                    // and a load-more rolls back pageIndex.
                                    if (isRefresh) {
                                        errorImage.setVisibility(View.VISIBLE);
                                        noDataImage.setVisibility(View.INVISIBLE);
                                        recyclerView.setVisibility(View.INVISIBLE);
                                    } else {
                                        pageIndex--;
                                    }
                                }

                            });
                }
            }
        });
    }

    /**
     * Deletes the given forum ids for the login user and sends nothing when no user comes back. On
     * success it shows a toast, resets the delete button to its grey idle look, reloads from page
     * 0 so the deleted items disappear, and empties selectedIds.
     */
    private void deleteForums(Integer[] ids) {
        AccountAppUtil.forceGetLoginUser(getContext(), new OnAppResultCallback() {
            @Override
            public void onAppResult(Object o) {
                onUserLoaded((UserDto) o);
            }

            public void onUserLoaded(UserDto user) {
                if (null != user) {
                    UserHttpHelper userHttpHelper = UserHttpHelper.getInstance(getContext());
                    userHttpHelper.deleteForums(user.getToken(), ids, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, getContext()) {

                        @Override
                        public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                            super.onResultSuccess(rawResponse, response);
                            ToastUtil.show(MyColumnFragment.this.getContext().getApplicationContext(), "删除成功");
                            deleteTextView.setBackground(null);
                            deleteTextView.setTextColor(MyColumnFragment.this.getActivity().getResources().getColor(R.color.main_grey));
                            loadData(true);
                            selectedIds.clear();

                        }

                    });
                }
            }
        });
    }

    /**
     * Follows the same paging, search and display rules as loadForums, but pages come from
     * getForumCollectList, with collectionType passed through unchanged.
     */
    private void loadCollection(final boolean isRefresh) {
        AccountAppUtil.forceGetLoginUser(getContext(), new OnAppResultCallback() {
            @Override
            public void onAppResult(Object o) {
                onUserLoaded((UserDto) o);
            }

            public void onUserLoaded(UserDto user) {
                if (null != user) {
                    // As in loadForums, only a refresh rereads the search box, and an empty search
                    // is sent as null.
                    if (isRefresh) {
                        query = searchEditText.getText().toString().trim();
                    }
                    String searchWord = query;
                    if (TextUtils.isEmpty(searchWord)) {
                        searchWord = null;
                    }
                    String token = user.getToken();
                    UserHttpHelper.getInstance(getContext())
                            .getForumCollectList(token,
                                    isRefresh ? 0 : ++pageIndex,
                                    pageSize, collectionType, searchWord,
                                    new BaseHttpCallBack<VideoandcolumnListResponse>(VideoandcolumnListResponse.class, getContext()) {
                                        @Override
                                        public void onStarted() {
                                            super.setShowProgress(true);
                                            super.onStarted();
                                        }

                                        @Override
                                        public void onError(Throwable error, boolean isOnCallback) {
                                            super.onError(error, isOnCallback);
                                            // A failed refresh shows the error image, and a failed
                                            // load-more rolls back pageIndex.
                                            if (isRefresh) {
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
                                            if (isRefresh) {
                                                recyclerView.refreshComplete();

                                            } else {
                                                recyclerView.loadMoreComplete();
                                            }
                                        }

                                        @Override
                                        public void onResultSuccess(Object rawResponse, VideoandcolumnListResponse response) {
                                            super.onResultSuccess(rawResponse, response);

                                            List<ForumInfoDto> list = response.getData();
                                            // Same end-of-data rule as loadForums: fewer than
                                            // pageSize items turns load-more off.
                                            if (list.size() < pageSize) {
                                                recyclerView.setLoadingMoreEnabled(false);
                                            } else {
                                                recyclerView.setLoadingMoreEnabled(true);
                                            }
                                            if (isRefresh) {
                                                pageIndex = 0;
                                                forums = list;
                                                adapter.setListAll(forums);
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
                                                // An empty load-more steps pageIndex back, and a
                                                // short page marks the list as having no more data.
                                                if (list.size() == 0) {
                                                    pageIndex--;
                                                }
                                                if (list.size() < pageSize) {
                                                    recyclerView.setNoMore(true);
                                                }
                                                forums.addAll(list);
                                                adapter.setListAll(forums);
                                            }

                                        }

                                        @Override
                                        public void onResultFail(Object rawResponse, VideoandcolumnListResponse response) {
                                            super.onResultFail(rawResponse, response);
                                            if (isRefresh) {
                                                errorImage.setVisibility(View.VISIBLE);
                                                noDataImage.setVisibility(View.INVISIBLE);
                                                recyclerView.setVisibility(View.INVISIBLE);
                                            } else {
                                                pageIndex--;
                                            }
                                        }
                                    });
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removes the two receivers registered in onCreateView, so no local broadcast reaches this
        // fragment after it is destroyed.
        localBroadcastManager.unregisterReceiver(tieziChangeReceiver);
        localBroadcastManager.unregisterReceiver(searchReceiver);
        super.onDestroy();
    }

    private void registerSearchReceiver() {
        searchReceiver = new MySearchBroadcastReceiver();
        // Any local broadcast with this action triggers a refresh, which rereads the search box.
        IntentFilter filter = new IntentFilter("SEARCH_DATA");
        localBroadcastManager.registerReceiver(searchReceiver, filter);
    }

    private void registerTieziChangeReceiver() {
        tieziChangeReceiver = new TieziChangeBrocastReciever();
        // Local broadcasts with this action carry updated like and view data for one list
        // position.
        IntentFilter filter = new IntentFilter("TIEZI_CHANGE");
        localBroadcastManager.registerReceiver(tieziChangeReceiver, filter);
    }

    private class MySearchBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is checked again even though the filter already limits the receiver to
            // it.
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
                // Missing extras fall back to 2 for the like state, 0 for both counts and -1 for
                // the position. The key POSITON is read exactly as spelled, so senders must use
                // the same key.
                int isLikes = intent.getIntExtra("ISLIKE", 2);
                int likesCount = intent.getIntExtra("LIKES_COUNT", 0);
                int viewCount = intent.getIntExtra("VIEW_COUNT", 0);
                int position = intent.getIntExtra("POSITON", -1);
                if (forums == null) {
                    return;
                }
                // The position indexes forums directly and must fall inside it: with 5 items,
                // position 4 is updated while 5 and -1 are ignored.
                if (position != -1 && forums.size() >= position + 1) {
                    ForumInfoDto forumInfoDto = forums.get(position);
                    forumInfoDto.setIsLikes(isLikes);
                    forumInfoDto.setLikesCount(likesCount);
                    forumInfoDto.setViewCount(viewCount);
                    // The same object is updated in place and then handed back to the adapter at
                    // that position.
                    adapter.alterObj(position, forumInfoDto);
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Does nothing before the view exists or once the initial load has run, so swiping back to
        // this page does not reload it.
        if (!needsInitialLoad) {
            return;
        }
        if (isVisibleToUser) {
            loadData(true);
            needsInitialLoad = false;
        }
    }

    @Override
    public void onDelete() {
        selectedIds.clear();
        // Rebuilds the selection from every item's selected flag rather than tracking changes one
        // by one, so calling it twice gives the same result.
        for (ForumInfoDto forumInfoDto : forums) {
            if (forumInfoDto.getSelected())
                selectedIds.add(forumInfoDto.getForumId());
        }
        // The delete button turns red with white text when at least one item is selected, and
        // returns to grey text with no background when none is.
        if (selectedIds.size() > 0) {
            deleteTextView.setBackground(getActivity().getResources().getDrawable(R.drawable.bac_sqqurecorner_allred));
            deleteTextView.setTextColor(getActivity().getResources().getColor(R.color.white));
        } else {
            deleteTextView.setBackground(null);
            deleteTextView.setTextColor(getActivity().getResources().getColor(R.color.main_grey));
        }
    }
}
