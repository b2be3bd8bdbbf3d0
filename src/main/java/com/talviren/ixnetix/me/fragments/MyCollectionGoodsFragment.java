/*
 * Lists one category of the user's collected goods in a two-column grid with pull-to-refresh,
 * paging and search. The int TYPE argument, 1 or 2, selects the category. loadGoods fetches the
 * logged-in user, requests a page through UserHttpHelper, then replaces or extends goodsList and
 * switches among the grid, an empty image and an error image. A refresh comes from a pull-down, a
 * tap on either image, a local SEARCH_DATA broadcast, or the first time the page is visible after
 * its view is made.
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
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.talviren.ixnetix.me.DeleteListener;
import com.talviren.ixnetix.me.MeAppUtil;
import com.talviren.ixnetix.me.MeSpaceItemDecoration;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.adapters.MeGrideGoodsAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.GoodsDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GoodsListResponse;
import com.ixnetix.lib.basic.BaseFragment;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.zhouyou.recyclerview.XRecyclerView;
import com.zhouyou.recyclerview.adapter.BaseRecyclerViewAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectionGoodsFragment extends BaseFragment implements DeleteListener {
    private XRecyclerView recyclerView;
    private MeGrideGoodsAdapter adapter;
    private List<GoodsDto> goodsList;
    /**
     * page is the index of the last page merged into goodsList. A refresh requests page 0 and
     * resets it to 0; a load-more requests page + 1 and increments only on success. With pageSize
     * 10, a refresh followed by two full load-mores requests pages 0, 1 and 2 and leaves page at
     * 2.
     */
    private int page = 0, pageSize = 10;
    /**
     * Only 1 and 2 trigger any load or item-click handling; for any other value the grid stays
     * empty.
     */
    private int type;//1商品 2抢购

    private ImageView noDataView, errorView;

    private MySearchBroadcastReceiver searchReceiver;
    private LocalBroadcastManager broadcastManager;
    private EditText searchInput;
    /**
     * Trimmed search text captured at the last refresh. Load-more sends it again, so later pages
     * use the same filter even if the field was edited since.
     */
    private String query = "";
    // Set once the view exists; the first load waits until the page is visible
    private boolean needsLoad = false;

    private void initViews(ViewGroup view) {
        recyclerView = (XRecyclerView) view.findViewById(R.id.fragment_my_collection_goods_recyler);
        noDataView = (ImageView) view.findViewById(R.id.fragment_my_collection_iv_nodataview);
        errorView = (ImageView) view.findViewById(R.id.fragment_my_collection_iv_errorview);
        // The search field is looked up in the host activity, not in this fragment's layout, so
        // the activity must contain it before any refresh reads it.
        searchInput = (EditText) getActivity().findViewById(R.id.activity_me_collection_search_et);
    }

    /**
     * refresh decides both the page and how the result is applied. true re-reads the search field,
     * asks for page 0 and replaces the list; false asks for page + 1 and appends. A request is
     * sent only when a non-null user is delivered; otherwise nothing is sent.
     */
    private void loadGoods(final boolean refresh) {
        AccountAppUtil.forceGetLoginUser(getContext(), new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto userDto) {
                if (userDto != null) {
                    if (refresh) {
                        query = searchInput.getText().toString().trim();
                    }
                    String search = query;
                    // An empty query is sent as null rather than as an empty string.
                    if (TextUtils.isEmpty(search)) {
                        search = null;
                    }
                    UserHttpHelper.getInstance(getContext()).getCollectList(userDto.getToken(), "2", type + "", refresh ? 0 : page + 1, pageSize, search, new BaseHttpCallBack<GoodsListResponse>(GoodsListResponse.class, getContext()) {

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);
                            // Only a refresh switches to the error image. A failed load-more keeps
                            // the loaded items and page, so the next load-more asks for the same
                            // page again.
                            if (refresh) {
                                errorView.setVisibility(View.VISIBLE);
                                noDataView.setVisibility(View.INVISIBLE);
                                recyclerView.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onHttpFinish() {
                            super.onHttpFinish();
                            // Stops whichever indicator started this request: refreshComplete for
                            // a refresh, loadMoreComplete otherwise.
                            if (refresh) {
                                recyclerView.refreshComplete();
                            } else {
                                recyclerView.loadMoreComplete();
                            }
                        }

                        @Override
                        public void onResultFail(Object rawResponse, GoodsListResponse listResponse) {
                            super.onResultFail(rawResponse, listResponse);
                            if (refresh) {
                                errorView.setVisibility(View.VISIBLE);
                                noDataView.setVisibility(View.INVISIBLE);
                                recyclerView.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onResultSuccess(Object rawResponse, GoodsListResponse listResponse) {
                            super.onResultSuccess(rawResponse, listResponse);
                            List<GoodsDto> list = listResponse.getData();
                            // A short page marks the end. With pageSize 10, 7 items disable
                            // load-more, while exactly 10 keep it enabled, so the end is only
                            // known when a later request returns fewer.
                            if (list.size() < pageSize) {
                                recyclerView.setLoadingMoreEnabled(false);
                            } else {
                                recyclerView.setLoadingMoreEnabled(true);
                            }

                            if (refresh) {
                                page = 0;
                                goodsList = list;
                                adapter.setListAll(goodsList);
                                // An empty refresh shows the no-data image instead of the grid,
                                // and tapping that image refreshes again.
                                if (list.size() == 0) {
                                    recyclerView.setVisibility(View.INVISIBLE);
                                    errorView.setVisibility(View.INVISIBLE);
                                    noDataView.setVisibility(View.VISIBLE);
                                } else {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noDataView.setVisibility(View.INVISIBLE);
                                    errorView.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                // Appending needs a goodsList set by an earlier successful
                                // refresh.
                                if (list.size() < pageSize) {
                                    recyclerView.setNoMore(true);
                                }
                                page++;
                                goodsList.addAll(list);
                                adapter.setListAll(goodsList);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Must run after initRecyclerView, because the item-click listener is set on the adapter built
     * there.
     */
    private void setListeners() {
        this.recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                if (type == 1 || type == 2) {
                    loadGoods(false);
                }
            }

            @Override
            public void onRefresh() {
                if (type == 1 || type == 2) {
                    loadGoods(true);
                }
            }
        });

        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1 || type == 2) {
                    loadGoods(true);
                }
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1 || type == 2) {
                    loadGoods(true);
                }
            }
        });
        if (type == 1 || type == 2) {
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(View v, Object object, int position) {
                    Map<String, Object> map = new HashMap<>();
                    // position indexes goodsList, which holds the items in the same order as the
                    // list last handed to the adapter.
                    map.put("GOODS_ID", goodsList.get(position).getGoodsId() + "");
                    map.put("TYPE", type + "");//1商品 2抢购
                    MeAppUtil.openGoodsInfo(getContext(), map);
                }
            });
        }

    }

    /**
     * Entry point for the one-time visible load. onCreateView calls it when the page is already
     * visible; setUserVisibleHint calls it when the page becomes visible later.
     */
    private void loadOnVisible() {
        if (type == 1 || type == 2) {
            loadGoods(true);
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MeGrideGoodsAdapter(getContext(), "0", type,this,false);
        // Two columns, with cell spacing from the gride_list_margin dimension applied by the
        // decoration below.
        GridLayoutManager gridlayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(gridlayoutManager);
        recyclerView.setAdapter(adapter);
        int gride_margin = getResources().getDimensionPixelSize(R.dimen.gride_list_margin);
        recyclerView.addItemDecoration(new MeSpaceItemDecoration(gride_margin));
    }

    @Override
    public void onDelete() {
    }

    /**
     * Any SEARCH_DATA broadcast starts a refresh that re-reads the search field. Every instance
     * with a live view is registered, so one search refreshes both goods tabs.
     */
    private class MySearchBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SEARCH_DATA".equals(intent.getAction())) {
                loadGoods(true);
            }
        }
    }

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so the receiver lives as long
     * as the view, and each new view registers a fresh one.
     */
    private void registerSearchReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        searchReceiver = new MySearchBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("SEARCH_DATA");
        broadcastManager.registerReceiver(searchReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_my_collection_goods, container, false);
        registerSearchReceiver();
        // TYPE must be read before initRecyclerView, since the adapter is built with it.
        Bundle bundle = getArguments();
        type = bundle.getInt("TYPE");
        initViews(view);
        initRecyclerView();
        // Arms the one-time load for this view. If the page is already visible it loads here;
        // otherwise setUserVisibleHint loads it when shown. Either path clears the flag, so
        // showing the page again does not reload until the view is recreated.
        needsLoad = true;
        if (getUserVisibleHint() && needsLoad) {
            loadOnVisible();
            needsLoad = false;
        }

        setListeners();
        return view;
    }

    @Override
    public void onDestroyView() {
        if (searchReceiver != null && broadcastManager != null) {
            broadcastManager.unregisterReceiver(searchReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visibility change before onCreateView finds needsLoad false and does nothing;
        // onCreateView then loads through getUserVisibleHint.
        if (needsLoad && isVisibleToUser) {
            loadOnVisible();
            needsLoad = false;
        }
    }

}
