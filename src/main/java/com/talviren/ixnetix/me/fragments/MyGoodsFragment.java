/*
 * Shows the signed-in user's goods in a two-column grid with pull-to-refresh, paged load-more,
 * search and multi-select delete. The "TYPE" argument chooses which server list is fetched and
 * which delete request is sent. The first load waits until the view exists and the fragment is
 * visible to the user. Later reloads come from local "SEARCH_DATA" broadcasts, taps on the empty
 * or error image, and each successful delete. The request callbacks share the page counter,
 * goodsList and the visibility of three views. Selection lives on each GoodsDto, and onDelete
 * copies the selected ids into selectedIds for the delete button to send.
 */
package com.talviren.ixnetix.me.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.ixnetix.me.DeleteListener;
import com.talviren.ixnetix.me.MeAppUtil;
import com.talviren.ixnetix.me.MeSpaceItemDecoration;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.adapters.MeGrideGoodsAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.GoodsDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.talviren.ixnetix.rpc.response.GoodsListResponse;
import com.ixnetix.lib.basic.BaseFragment;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.widget.common.TitleBar;
import com.zhouyou.recyclerview.XRecyclerView;
import com.zhouyou.recyclerview.adapter.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The adapter receives this fragment as its DeleteListener when it is built in initRecyclerView.
 * The cancel button also calls onDelete directly.
 */
public class MyGoodsFragment extends BaseFragment implements DeleteListener {
    private XRecyclerView recyclerView;
    private MeGrideGoodsAdapter adapter;

    private ImageView noDataView;
    private ImageView errorView;
    private EditText searchEdit;
    /**
     * Search text used by the last refresh. Load-more reuses it so appended pages match the rows
     * already shown. It starts empty, which is sent as a null title.
     */
    private String query = "";

    private TitleBar titleBar;
    private String token;
    /**
     * Only "1" to "4" lead to a request in loadGoods. Other values, and "3" in deleteGoods, send
     * nothing.
     */
    private String type;
    /**
     * Passed to the adapter and sent as TYPE to the goods detail screen. It does not choose the
     * request.
     */
    private int goodsType;
    private MySearchBroadcastReceiver searchReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * Stays null until the first successful refresh. Each refresh replaces it with the response
     * list, and each load-more appends to that same list.
     */
    private ArrayList<GoodsDto> goodsList;
    /**
     * Zero-based index of the last page merged into goodsList. Load-more raises it before the
     * request, and an empty or failed result lowers it again.
     */
    private int page = 0;
    /**
     * A page shorter than this marks the end of the list and turns load-more off.
     */
    private int pageSize = 10;
    private TextView deleteButton;
    private LinearLayout deleteLayout;
    private TextView cancelDeleteButton;
    /**
     * Goods ids rebuilt by onDelete from the selection flags. A successful delete clears it.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>();

    /**
     * Makes the first refresh run once, whichever comes first: onCreateView while already visible,
     * or a later setUserVisibleHint(true). It is set only after the views and adapter exist,
     * because the load callbacks use them.
     */
    private boolean needsInitialLoad = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me_my_goods, container, false);
        // The receiver is registered once per created view and unregistered in onDestroyView, so
        // each view has exactly one registration.
        registerSearchReceiver();
        // The fragment must be built with an arguments bundle holding these keys. getArguments()
        // returns null otherwise and this line throws.
        token = getArguments().getString("TOKEN");
        type = getArguments().getString("TYPE");
        goodsType = getArguments().getInt("GOODSTYPE");
        initViews((ViewGroup) view);
        initRecyclerView();
        needsInitialLoad = true;
        // If the fragment is already visible, load at once. If not, setUserVisibleHint starts the
        // load when the fragment is shown, because needsInitialLoad stays true.
        if (getUserVisibleHint()) {
            if (needsInitialLoad) {
                loadGoods(true);
                needsInitialLoad = false;
            }
        }
        // Must run after initViews and initRecyclerView, since it attaches listeners to their
        // views and to the adapter.
        setListeners();
        return view;
    }

    private void initViews(ViewGroup view) {
        recyclerView = (XRecyclerView) view.findViewById(R.id.me_fragment_my_goods_recyler);
        noDataView = (ImageView) view.findViewById(R.id.me_fragment_my_goods_nodataview);
        errorView = (ImageView) view.findViewById(R.id.me_fragment_my_goods_errorview);
        // The search field and title bar come from the host activity, not this fragment's layout.
        // Any host must therefore contain these ids.
        searchEdit = (EditText) getActivity().findViewById(R.id.activity_me_mygoods_search_et);
        titleBar = (TitleBar) getActivity().findViewById(R.id.activity_my_mall_titlebar);

        deleteButton = (TextView) view.findViewById(R.id.fragment_my_goods_tv_delete);
        deleteLayout = (LinearLayout) view.findViewById(R.id.fragment_my_goods_ll_delete);
        cancelDeleteButton = (TextView) view.findViewById(R.id.fragment_my_goods_tv_canceldelete);
    }

    /**
     * With refresh true, requests page 0 and replaces the list. With false, requests page + 1 and
     * appends. Nothing is sent when forceGetLoginUser yields null. The request uses the token of
     * the user that call returns.
     */
    private void loadGoods(final boolean refresh) {
        AccountAppUtil.forceGetLoginUser(getContext(), new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto userDto) {
                if (userDto != null) {
                    // A refresh reads the search text from the host activity's field, and a
                    // load-more reuses that text. Blank or whitespace-only text is sent as null,
                    // not as an empty title.
                    if (refresh) {
                        query = searchEdit.getText().toString().trim();
                    }
                    String title = query;
                    if (TextUtils.isEmpty(title)) {
                        title = null;
                    }
                    // All four branches share the same callback bodies and differ only in the
                    // request. "1" asks for the bargain list, "2" and "4" call getGoodsList with 1
                    // or 2 as the first argument, and "3" asks for the collect list. A change to
                    // one callback must be copied to the other three.
                    if (type.equals("1")) {
                        // page is raised before the request is sent. Example: after a refresh page
                        // is 0, so the first load-more sends 1 and page becomes 1 even if that
                        // request then fails.
                        UserHttpHelper.getInstance(getContext()).getBargainList(userDto.getToken(), refresh ? 0 : ++page, pageSize, title, new BaseHttpCallBack<GoodsListResponse>(GoodsListResponse.class, getContext()) {
                            @Override
                            public void onStarted() {
                                // Only this branch turns off the callback's progress display, and
                                // it does so before the base onStarted runs.
                                setShowProgress(false);
                                super.onStarted();
                            }

                            @Override
                            public void onHttpFinish() {
                                super.onHttpFinish();
                                if (refresh) {
                                    recyclerView.refreshComplete();
                                } else {
                                    recyclerView.loadMoreComplete();
                                }
                            }

                            @Override
                            public void onResultSuccess(Object rawResponse, GoodsListResponse data) {
                                super.onResultSuccess(rawResponse, data);
                                // The response list is used without a null check, so the server
                                // must send a list even when it is empty.
                                ArrayList<GoodsDto> innerList = data.getData();
                                // Example with pageSize 10: 10 items keep load-more on, and 4
                                // items turn it off because the list has ended.
                                if (innerList.size() < pageSize) {
                                    recyclerView.setLoadingMoreEnabled(false);
                                } else {
                                    recyclerView.setLoadingMoreEnabled(true);
                                }
                                // A refresh resets page to 0 and makes the response list itself
                                // the new goodsList. Exactly one of the grid, the no-data image
                                // and the error image stays visible.
                                if (refresh) {
                                    page = 0;
                                    goodsList = innerList;
                                    adapter.setListAll(goodsList);
                                    if (innerList.size() == 0) {
                                        recyclerView.setVisibility(View.INVISIBLE);
                                        errorView.setVisibility(View.INVISIBLE);
                                        noDataView.setVisibility(View.VISIBLE);
                                    } else {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noDataView.setVisibility(View.INVISIBLE);
                                        errorView.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    // Example: page 2, load-more asks for page 3, and the server
                                    // returns nothing. page drops back to 2, so the next load-more
                                    // asks for page 3 again.
                                    if (innerList.size() == 0) {
                                        page--;
                                    }
                                    // A short page switches the footer to its all-loaded text.
                                    if (innerList.size() < pageSize) {
                                        recyclerView.setNoMore(true);
                                    }
                                    // Appending assumes a refresh has already succeeded, since
                                    // goodsList is null before that.
                                    goodsList.addAll(innerList);
                                    adapter.setListAll(goodsList);
                                }

                            }

                            @Override
                            public void onResultFail(Object rawResponse, GoodsListResponse data) {
                                super.onResultFail(rawResponse, data);
                                // On refresh the error image replaces the grid, and tapping it
                                // retries. On load-more the rows shown stay, and page is rolled
                                // back so the same page is asked next time.
                                if (refresh) {
                                    errorView.setVisibility(View.VISIBLE);
                                    noDataView.setVisibility(View.INVISIBLE);
                                    recyclerView.setVisibility(View.INVISIBLE);
                                } else {
                                    page--;
                                }
                            }

                            @Override
                            public void onError(Throwable throwable, boolean isOnCallback) {
                                // Transport errors take the same path as a failed result.
                                super.onError(throwable, isOnCallback);
                                if (refresh) {
                                    errorView.setVisibility(View.VISIBLE);
                                    noDataView.setVisibility(View.INVISIBLE);
                                    recyclerView.setVisibility(View.INVISIBLE);
                                } else {
                                    page--;
                                }
                            }
                        });
                    } else if (type.equals("2")) {
                        // Same callbacks as the bargain branch, without the onStarted override.
                        // The first argument 1 is what separates this list from type "4".
                        UserHttpHelper.getInstance(getContext()).getGoodsList(1, userDto.getToken(), null, null, refresh ? 0 : ++page, pageSize, title, null, null, null, null, null, new BaseHttpCallBack<GoodsListResponse>(GoodsListResponse.class, getContext()) {
                            @Override
                            public void onHttpFinish() {
                                super.onHttpFinish();
                                if (refresh) {
                                    recyclerView.refreshComplete();
                                } else {
                                    recyclerView.loadMoreComplete();
                                }
                            }

                            @Override
                            public void onResultSuccess(Object rawResponse, GoodsListResponse data) {
                                super.onResultSuccess(rawResponse, data);
                                ArrayList<GoodsDto> innerList = data.getData();
                                if (innerList.size() < pageSize) {
                                    recyclerView.setLoadingMoreEnabled(false);
                                } else {
                                    recyclerView.setLoadingMoreEnabled(true);
                                }
                                if (refresh) {
                                    page = 0;
                                    goodsList = innerList;
                                    adapter.setListAll(goodsList);
                                    if (innerList.size() == 0) {
                                        recyclerView.setVisibility(View.INVISIBLE);
                                        errorView.setVisibility(View.INVISIBLE);
                                        noDataView.setVisibility(View.VISIBLE);
                                    } else {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noDataView.setVisibility(View.INVISIBLE);
                                        errorView.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    if (innerList.size() == 0) {
                                        page--;
                                    }
                                    if (innerList.size() < pageSize) {
                                        recyclerView.setNoMore(true);
                                    }
                                    goodsList.addAll(innerList);
                                    adapter.setListAll(goodsList);
                                }

                            }

                            @Override
                            public void onResultFail(Object rawResponse, GoodsListResponse data) {
                                super.onResultFail(rawResponse, data);
                                if (refresh) {
                                    errorView.setVisibility(View.VISIBLE);
                                    noDataView.setVisibility(View.INVISIBLE);
                                    recyclerView.setVisibility(View.INVISIBLE);
                                } else {
                                    page--;
                                }
                            }

                            @Override
                            public void onError(Throwable throwable, boolean isOnCallback) {
                                super.onError(throwable, isOnCallback);
                                if (refresh) {
                                    errorView.setVisibility(View.VISIBLE);
                                    noDataView.setVisibility(View.INVISIBLE);
                                    recyclerView.setVisibility(View.INVISIBLE);
                                } else {
                                    page--;
                                }
                            }
                        });
                    } else if (type.equals("3")) {
                        // Collect list. Its callbacks match the other branches, but deleteGoods
                        // has no request for this type.
                        UserHttpHelper.getInstance(getContext()).getCollectList(userDto.getToken(), "1", "2", refresh ? 0 : ++page, pageSize, title, new BaseHttpCallBack<GoodsListResponse>(GoodsListResponse.class, getContext()) {
                            @Override
                            public void onHttpFinish() {
                                super.onHttpFinish();
                                if (refresh) {
                                    recyclerView.refreshComplete();
                                } else {
                                    recyclerView.loadMoreComplete();
                                }
                            }

                            @Override
                            public void onResultSuccess(Object rawResponse, GoodsListResponse data) {
                                super.onResultSuccess(rawResponse, data);
                                ArrayList<GoodsDto> innerList = data.getData();
                                if (innerList.size() < pageSize) {
                                    recyclerView.setLoadingMoreEnabled(false);
                                } else {
                                    recyclerView.setLoadingMoreEnabled(true);
                                }
                                if (refresh) {
                                    page = 0;
                                    goodsList = innerList;
                                    adapter.setListAll(goodsList);
                                    if (innerList.size() == 0) {
                                        recyclerView.setVisibility(View.INVISIBLE);
                                        errorView.setVisibility(View.INVISIBLE);
                                        noDataView.setVisibility(View.VISIBLE);
                                    } else {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noDataView.setVisibility(View.INVISIBLE);
                                        errorView.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    if (innerList.size() == 0) {
                                        page--;
                                    }
                                    if (innerList.size() < pageSize) {
                                        recyclerView.setNoMore(true);
                                    }
                                    goodsList.addAll(innerList);
                                    adapter.setListAll(goodsList);
                                }

                            }

                            @Override
                            public void onResultFail(Object rawResponse, GoodsListResponse data) {
                                super.onResultFail(rawResponse, data);
                                if (refresh) {
                                    errorView.setVisibility(View.VISIBLE);
                                    noDataView.setVisibility(View.INVISIBLE);
                                    recyclerView.setVisibility(View.INVISIBLE);
                                } else {
                                    page--;
                                }
                            }

                            @Override
                            public void onError(Throwable throwable, boolean isOnCallback) {
                                super.onError(throwable, isOnCallback);
                                if (refresh) {
                                    errorView.setVisibility(View.VISIBLE);
                                    noDataView.setVisibility(View.INVISIBLE);
                                    recyclerView.setVisibility(View.INVISIBLE);
                                } else {
                                    page--;
                                }
                            }
                        });
                    } else if (type.equals("4")) {
                        // Same call as type "2" except for the first argument, 2.
                        UserHttpHelper.getInstance(getContext()).getGoodsList(2, userDto.getToken(), null, null, refresh ? 0 : ++page, pageSize, title, null, null, null, null, null, new BaseHttpCallBack<GoodsListResponse>(GoodsListResponse.class, getContext()) {
                            @Override
                            public void onHttpFinish() {
                                super.onHttpFinish();
                                if (refresh) {
                                    recyclerView.refreshComplete();
                                } else {
                                    recyclerView.loadMoreComplete();
                                }
                            }

                            @Override
                            public void onResultSuccess(Object rawResponse, GoodsListResponse data) {
                                super.onResultSuccess(rawResponse, data);
                                ArrayList<GoodsDto> innerList = data.getData();
                                if (innerList.size() < pageSize) {
                                    recyclerView.setLoadingMoreEnabled(false);
                                } else {
                                    recyclerView.setLoadingMoreEnabled(true);
                                }
                                if (refresh) {
                                    page = 0;
                                    goodsList = innerList;
                                    adapter.setListAll(goodsList);
                                    if (innerList.size() == 0) {
                                        recyclerView.setVisibility(View.INVISIBLE);
                                        errorView.setVisibility(View.INVISIBLE);
                                        noDataView.setVisibility(View.VISIBLE);
                                    } else {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noDataView.setVisibility(View.INVISIBLE);
                                        errorView.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    if (innerList.size() == 0) {
                                        page--;
                                    }
                                    if (innerList.size() < pageSize) {
                                        recyclerView.setNoMore(true);
                                    }
                                    goodsList.addAll(innerList);
                                    adapter.setListAll(goodsList);
                                }

                            }

                            @Override
                            public void onResultFail(Object rawResponse, GoodsListResponse data) {
                                super.onResultFail(rawResponse, data);
                                if (refresh) {
                                    errorView.setVisibility(View.VISIBLE);
                                    noDataView.setVisibility(View.INVISIBLE);
                                    recyclerView.setVisibility(View.INVISIBLE);
                                } else {
                                    page--;
                                }
                            }

                            @Override
                            public void onError(Throwable throwable, boolean isOnCallback) {
                                super.onError(throwable, isOnCallback);
                                if (refresh) {
                                    errorView.setVisibility(View.VISIBLE);
                                    noDataView.setVisibility(View.INVISIBLE);
                                    recyclerView.setVisibility(View.INVISIBLE);
                                } else {
                                    page--;
                                }
                            }
                        });
                    }

                }
            }
        });
    }

    /**
     * The delete request depends on type. Type "1" uses deleteBargains, and types "2" and "4" use
     * deleteGoods. Any other type sends nothing.
     */
    private void deleteGoods(final Integer[] ids) {
        // ids is a copy of selectedIds taken when the delete button was tapped. Only success is
        // handled, so a failed delete keeps the selection, the button look and the list as they
        // were.
        AccountAppUtil.forceGetLoginUser(getContext(), new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto userDto) {
                if (userDto != null) {
                    if (type.equals("1")) {
                        UserHttpHelper.getInstance(getContext()).deleteBargains(userDto.getToken(), ids, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, getContext()) {
                            @Override
                            public void onResultSuccess(Object rawResponse, GeneralResponse data) {
                                super.onResultSuccess(rawResponse, data);
                                ToastUtil.show(getContext().getApplicationContext(), "删除成功");
                                // On success the button returns to its empty-selection look, as in
                                // onDelete. The list is then reloaded from page 0 and the selection dropped.
                                deleteButton.setBackground(null);
                                deleteButton.setTextColor(getActivity().getResources().getColor(R.color.main_grey));
                                // The reload starts from page 0, so the deleted goods disappear
                                // and paging starts over.
                                loadGoods(true);
                                selectedIds.clear();
                            }
                        });
                    } else if (type.equals("2") || type.equals("4")) {
                        UserHttpHelper.getInstance(getContext()).deleteGoods(userDto.getToken(), ids, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, getContext()) {
                            @Override
                            public void onResultSuccess(Object rawResponse, GeneralResponse data) {
                                super.onResultSuccess(rawResponse, data);
                                ToastUtil.show(getContext().getApplicationContext(), "删除成功");
                                deleteButton.setBackground(null);
                                deleteButton.setTextColor(getActivity().getResources().getColor(R.color.main_grey));
                                // Same steps as the bargain branch: toast, button reset, reload
                                // from page 0, selection dropped.
                                loadGoods(true);
                                selectedIds.clear();
                            }
                        });
                    }
                }
            }
        });
    }

    private void setListeners() {
        // Edit mode is offered only for the types that deleteGoods can send. The delete bar is
        // shown and every row is redrawn with edit mode on.
        adapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, Object item, int position) {
                if (type.equals("1") || type.equals("2") || type.equals("4")) {
                    deleteLayout.setVisibility(View.VISIBLE);
                    adapter.setEditMode(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // The empty and error images both work as retry buttons that refresh from page 0.
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGoods(true);
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGoods(true);
            }
        });
        cancelDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every item's flag before calling onDelete, so onDelete rebuilds an empty
                // selectedIds and turns the button grey again.
                deleteLayout.setVisibility(View.GONE);
                adapter.setEditMode(false);
                for (GoodsDto dto : goodsList) {
                    dto.setSelected(false);
                }
                onDelete();
                adapter.notifyDataSetChanged();

            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, a toast asks the user to pick items and no request is
                // sent.
                if (selectedIds.size() <= 0) {
                    ToastUtil.show(getActivity().getApplicationContext(), "请选择要删除的条目");
                } else {
                    // The delete requests take an Integer array, so the selection list is copied
                    // into one of exactly its size.
                    Integer[] ids = new Integer[selectedIds.size()];
                    selectedIds.toArray(ids);
                    deleteGoods(ids);

                }
            }
        });
    }

    private void initRecyclerView() {
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(0);
        // The first text shows while a page loads, the second once setNoMore(true) has marked the
        // end.
        recyclerView.setFootViewText("拼命加载中", "已经全部");
        // Pulling down refreshes from page 0, and reaching the bottom loads the next page. Both
        // read and change the shared page counter.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadGoods(true);
                Log.e("aaa", "刷新");
            }

            @Override
            public void onLoadMore() {
                loadGoods(false);
                Log.e("aaa", "加载更多");
            }
        });
        // The adapter gets type and goodsType, and this fragment as the listener whose onDelete
        // rebuilds the selection.
        adapter = new MeGrideGoodsAdapter(getContext(), type, goodsType,this,false);
        recyclerView.setAdapter(adapter);
        // Two columns. The decoration adds spacing from the gride_list_margin dimension.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.gride_list_margin);
        recyclerView.addItemDecoration(new MeSpaceItemDecoration(spacingInPixels));

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                // Uses position to index goodsList, the same list object last handed to
                // setListAll. It opens the detail screen with the goods id and goodsType, both as
                // strings.
                Map<String, Object> map = new HashMap<>();
                map.put("GOODS_ID", String.valueOf(goodsList.get(position).getGoodsId()));
                map.put("TYPE", String.valueOf(goodsType));
                MeAppUtil.openGoodsInfo(getContext(), map);
            }
        });
    }

    private void registerSearchReceiver() {
        // LocalBroadcastManager delivers only within this app's process, so only in-app senders of
        // "SEARCH_DATA" start a search.
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        searchReceiver = new MySearchBroadcastReceiver();
        IntentFilter button = new IntentFilter("SEARCH_DATA");
        broadcastManager.registerReceiver(searchReceiver, button);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager host may call this before onCreateView. needsInitialLoad is still false then, so
        // nothing loads until onCreateView checks visibility itself.
        if (needsInitialLoad && isVisibleToUser) {
            loadGoods(true);
            needsInitialLoad = false;
        }
    }

    @Override
    public void onDestroyView() {
        // The guard covers a view that is destroyed without registerSearchReceiver having run.
        if (searchReceiver != null && broadcastManager != null) {
            broadcastManager.unregisterReceiver(searchReceiver);
        }
        super.onDestroyView();
    }

    private class MySearchBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SEARCH_DATA".equals(intent.getAction())) {
                // A search broadcast carries no text. The refresh rereads the query from the
                // activity's search field.
                loadGoods(true);
            }
        }
    }

    @Override
    public void onDelete() {
        selectedIds.clear();
        for (GoodsDto dto : goodsList) {
            if (dto.getSelected()) {
                selectedIds.add(dto.getGoodsId());
            }
        }
        if (selectedIds.size() > 0) {
            deleteButton.setBackground(getActivity().getResources().getDrawable(R.drawable.bac_sqqurecorner_allred));
            deleteButton.setTextColor(getActivity().getResources().getColor(R.color.white));
        } else {
            deleteButton.setBackground(null);
            deleteButton.setTextColor(getActivity().getResources().getColor(R.color.main_grey));

        }
    }
}
