/*
 * Shows a paged, searchable list of appraisal items, fetched through UserHttpHelper with the token
 * of the user that AccountAppUtil.forceGetLoginUser returns. When collectionType is "5" the list
 * comes from getAppraisalCollectList; otherwise it comes from getAppraisalList filtered by type.
 * The first refresh is held back by firstLoadPending until the page is both created and visible. A
 * refresh reads the keyword from a search box in the host activity, and a SEARCH_DATA local
 * broadcast triggers a refresh. Type-specific broadcasts change the collect flag of one row in
 * place. In type 2, a long press enters edit mode, onDelete gathers the selected ids, and the
 * delete button sends them and then reloads.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.ixnetix.me.DeleteListener;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.adapters.MeAllpeopleIdentifyAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ColumnAppraisalDetailDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.AppraisalListResponse;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.basic.BaseFragment;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.widget.common.TitleBar;
import com.zhouyou.recyclerview.XRecyclerView;
import com.zhouyou.recyclerview.adapter.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class MeAllpeopleIdentifyFragment extends BaseFragment implements DeleteListener {

    /**
     * Read from the TYPE argument, which defaults to 0; a value of 0 sends a null type filter to
     * getAppraisalList, and only 1 and 2 register a data-change receiver.
     */
    private int type; // 1：我参与的 2：我发起的
    /**
     * Read from the COLLECTIONTYPE argument, which defaults to empty; the value "5" switches
     * loading to the collection list and takes the search text from a different EditText.
     */
    private String collectionType;
    private XRecyclerView recyclerView;
    private ImageView noDataImage, errorImage;
    /**
     * Backs the adapter: a refresh replaces it with the response's own list object, a load-more
     * appends to it, and onDelete and the cancel handler scan it for selection flags.
     */
    private List<ColumnAppraisalDetailDto> items = new ArrayList<>();
    private MeAllpeopleIdentifyAdapter adapter;
    /**
     * Zero-based page index. Load-more increments it before the request and decrements it again on
     * error, failure or an empty result. So if pages 0 and 1 loaded and the request for page 2
     * fails, page goes back to 1.
     */
    private int page = 0, pageSize = 10;
    /**
     * Starts false, so a setUserVisibleHint call before onCreateView loads nothing; set true once
     * views exist and cleared by whichever path first sees the page visible, so the initial
     * refresh runs once.
     */
    private boolean firstLoadPending = false;
    private EditText searchEdit;
    /**
     * Captured only on refresh, so every load-more page uses the same keyword as page 0 even if
     * the search box has changed since.
     */
    private String query = "";
    private ImageView searchCancelImage;
    private RelativeLayout searchLayout;
    private TitleBar titleBar;
    private MyBroadcastReceiver searchReceiver;
    private LocalBroadcastManager broadcastManager;
    private TextView deleteText;
    private LinearLayout deleteLayout;
    private TextView cancelDeleteText;
    /**
     * Rebuilt by onDelete from the items' selected flags; the delete button sends its contents,
     * and a successful delete empties it.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>();
    private WocanyudeDataChangeBrocastReciever wocanyudeReceiver;
    private WofaqideDataChangeBrocastReciever wofaqideReceiver;

    /**
     * Removes the local receivers registered in onCreateView so broadcasts stop reaching a
     * fragment whose views are gone.
     */
    @Override
    public void onDestroyView() {
        if (searchReceiver != null && broadcastManager != null) {
            broadcastManager.unregisterReceiver(wocanyudeReceiver);
            broadcastManager.unregisterReceiver(wofaqideReceiver);
            broadcastManager.unregisterReceiver(searchReceiver);
        }
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.me_fragment_allpeople_idemtify,container,false);
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        // getArguments() must not be null here, so the fragment has to be created with an
        // arguments bundle.
        type = getArguments().getInt("TYPE", 0);
        collectionType = getArguments().getString("COLLECTIONTYPE", "");
        registerSearchReceiver();//注册搜索接收器
        registerDataChangeReceiver();//注册数据变化接收器
        // Order matters: initRecyclerView needs recyclerView from initViews, and setListeners
        // needs the adapter that initRecyclerView creates.
        initViews(rootView);
        initRecyclerView();
        firstLoadPending = true;
        // If the page is already visible, it loads now; otherwise setUserVisibleHint starts the
        // load when the page becomes visible.
        if (getUserVisibleHint() && firstLoadPending) {
            loadData(true);
            firstLoadPending = false;
        }
        setListeners();
        return rootView;
    }

    /*
    * 注册数据变化接收器
    * */
    private void registerDataChangeReceiver() {
        // For any type other than 1 or 2, neither data-change receiver is created, so both fields
        // stay null.
        if (type == 1) {
            registerWocanyudeReceiver();//注册我参与的---数据接收器
        } else if (type == 2) {
            registerWofaqideReceiver();//注册我发起的---数据接收器
        }
    }

    private void initViews(ViewGroup rootView) {
        recyclerView = rootView.findViewById(R.id.home_activity_allpeople_identify_recyler);
        noDataImage = rootView.findViewById(R.id.fragment_allpeopleidentify_nodata_img);
        errorImage = rootView.findViewById(R.id.fragment_allpeopleidentify_iv_errorview);
        // These views belong to the host activity, not this fragment, so the activity's layout
        // must contain them. A refresh reads the search text from there, and a load-more reuses
        // it.
        searchCancelImage = getActivity().findViewById(R.id.me_activity_allpeopleidentify_search_cancel_iv);
        searchLayout = getActivity().findViewById(R.id.me_activity_allpeopleidentify_search_rl);
        titleBar = getActivity().findViewById(R.id.me_activity_allpeopleidentify_titlebar);
        // In collection mode the search box sits under a different id in the host layout.
        searchEdit = collectionType.equals("5") ? getActivity().findViewById(R.id.activity_me_collection_search_et)
                : getActivity().findViewById(R.id.me_activity_allpeopleidentify_search_et);
        deleteText = rootView.findViewById(R.id.fragment_allpeopleidentify_tv_delete);
        deleteLayout = rootView.findViewById(R.id.fragment_allpeopleidentify_ll_delete);
        cancelDeleteText = rootView.findViewById(R.id.fragment_allpeopleidentifytv_canceldelete);
    }

    /*
    * 加载数据
    * @param refresh:是否加载最新页
    * */
    private void loadData(boolean refresh) {
        // Single entry point for the first load, retry taps, search broadcasts and the reload
        // after a delete; the recycler's own listener makes the same choice directly.
        if (collectionType.equals("5")) {
            loadCollectionData(refresh);
        } else {
            loadAppraisalData(refresh);
        }
    }

    /*
    * 删除鉴定
    * */
    private void deleteAppraisals(Integer[] appraisalIds) {
        // Gets the logged-in user first because the delete request needs its token; if the user is
        // null, nothing is sent.
        AccountAppUtil.forceGetLoginUser(getContext(), new OnAppResultCallback() {
            public void handleUser(UserDto userDto) {
                if (userDto != null) {
                    UserHttpHelper.getInstance(MeAllpeopleIdentifyFragment.this.getContext()).deleteAppraisals(userDto.getToken(), appraisalIds,
                            new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, MeAllpeopleIdentifyFragment.this.getContext()) {
                                @Override
                                public void onResultSuccess(Object rawResponse, GeneralResponse responseObj) {
                                    super.onResultSuccess(rawResponse, responseObj);
                                    // The response can arrive after the fragment has left its
                                    // activity, and the calls below need getActivity() and
                                    // getContext().
                                    if (MeAllpeopleIdentifyFragment.this.getActivity() == null)
                                        return;
                                    ToastUtil.show(MeAllpeopleIdentifyFragment.this.getContext().getApplicationContext(), "删除成功");
                                    // Puts the delete button back in its grey, nothing-selected
                                    // style. selectedIds is cleared after the reload starts, so a
                                    // second tap only shows the "nothing selected" toast.
                                    deleteText.setBackground(null);
                                    deleteText.setTextColor(MeAllpeopleIdentifyFragment.this.getActivity().getResources().getColor(R.color.main_grey));
                                    loadData(true);
                                    selectedIds.clear();
                                }
                            });
                }
            }

            @Override
            public void onAppResult(Object obj) {
                handleUser((UserDto) obj);
            }
        });
    }

    /*
    * 加载数据,包括刷新
    * @param refresh:是否加载最新页
    * */
    private void loadCollectionData(boolean refresh) {
        // Same flow as loadAppraisalData, but calls getAppraisalCollectList, passes
        // collectionType, and sends the page before the keyword.
        AccountAppUtil.forceGetLoginUser(getContext(), new OnAppResultCallback() {
            public void handleUser(UserDto userDto) {
                if (userDto != null) {
                    // Only a refresh reads the search box; a load-more keeps the stored query.
                    if (refresh) {
                        query = searchEdit.getText().toString().trim();
                    }
                    String keyword = query;
                    // A blank keyword is sent as null rather than as an empty string.
                    if (TextUtils.isEmpty(keyword))
                        keyword = null;
                    // A refresh always asks for page 0; a load-more pre-increments, so with page
                    // at 2 it asks for page 3.
                    UserHttpHelper.getInstance(MeAllpeopleIdentifyFragment.this.getContext()).getAppraisalCollectList(userDto.getToken(),
                            refresh ? 0 : ++page, pageSize, collectionType, keyword,
                            new BaseHttpCallBack<AppraisalListResponse>(AppraisalListResponse.class, MeAllpeopleIdentifyFragment.this.getContext()) {
                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    super.onError(ex, isOnCallback);
                                    // A failed refresh swaps the list for the error image, which
                                    // retries when tapped; a failed load-more only rolls page back
                                    // so the next scroll asks for the same page again.
                                    if (refresh) {
                                        errorImage.setVisibility(View.VISIBLE);
                                        noDataImage.setVisibility(View.INVISIBLE);
                                        recyclerView.setVisibility(View.INVISIBLE);
                                    } else
                                        page--;
                                }

                                @Override
                                public void onHttpFinish() {
                                    super.onHttpFinish();
                                    // Runs after both success and failure, and stops whichever
                                    // indicator the recycler started.
                                    if (refresh)
                                        recyclerView.refreshComplete();
                                    else
                                        recyclerView.loadMoreComplete();
                                }

                                @Override
                                public void onResultFail(Object rawResponse, AppraisalListResponse responseObj) {
                                    super.onResultFail(rawResponse, responseObj);
                                    if (refresh) {
                                        errorImage.setVisibility(View.VISIBLE);
                                        noDataImage.setVisibility(View.INVISIBLE);
                                        recyclerView.setVisibility(View.INVISIBLE);
                                    } else
                                        page--;
                                }

                                @Override
                                public void onResultSuccess(Object rawResponse, AppraisalListResponse responseObj) {
                                    super.onResultSuccess(rawResponse, responseObj);
                                    List<ColumnAppraisalDetailDto> itemsResult = responseObj.getData();
                                    //设置是否可以加载更多
                                    if (itemsResult.size() < pageSize)
                                        recyclerView.setLoadingMoreEnabled(false);
                                    else
                                        recyclerView.setLoadingMoreEnabled(true);

                                    if (refresh) {
                                        // Resets page to 0 and makes items the response list
                                        // itself, so later load-more pages are appended into that
                                        // list.
                                        page = 0;
                                        items = itemsResult;
                                        adapter.setListAll(items);
                                        // An empty refresh shows the no-data image, which
                                        // refreshes when tapped; any results show the list and
                                        // hide both images.
                                        if (itemsResult.size() == 0) {
                                            recyclerView.setVisibility(View.INVISIBLE);
                                            errorImage.setVisibility(View.INVISIBLE);
                                            noDataImage.setVisibility(View.VISIBLE);
                                        } else {
                                            recyclerView.setVisibility(View.VISIBLE);
                                            noDataImage.setVisibility(View.INVISIBLE);
                                            errorImage.setVisibility(View.INVISIBLE);
                                        }
                                    } else {
                                        // An empty extra page undoes the increment, so page keeps
                                        // pointing at the last page that had data.
                                        if (itemsResult.size() == 0)
                                            page--;
                                        // Tells the recycler to show its end-of-list state when
                                        // the page comes back short.
                                        if (itemsResult.size() < pageSize)
                                            recyclerView.setNoMore(true);
                                        items.addAll(itemsResult);
                                        adapter.setListAll(items);
                                    }
                                }

                                @Override
                                public void onStarted() {
                                    // The progress flag is set before the base class's onStarted
                                    // runs.
                                    setShowProgress(true);
                                    super.onStarted();
                                }
                            });
                }
            }

            @Override
            public void onAppResult(Object obj) {
                handleUser((UserDto) obj);
            }
        });
    }

    /**
     * Both placeholder images retry with a refresh; the long-press, cancel and delete handlers
     * make up the edit-mode flow.
     */
    private void setListeners() {
        //无数据点击上的点击处理
        noDataImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(true);
            }
        });
        //错误视图的点击处理
        errorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(true);
            }
        });
        //我发起的，长按选中，显示删除布局
        adapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, Object obj, int pos) {
                // Only the type 2 list enters edit mode; long presses in other lists do nothing.
                if (type == 2) {
                    deleteLayout.setVisibility(View.VISIBLE);
                    adapter.setEditMode(true);
                    adapter.notifyDataSetChanged();
                }

            }
        });
        //取消删除
        cancelDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every selection flag before calling onDelete, so selectedIds ends up
                // empty and the delete button turns grey again.
                deleteLayout.setVisibility(View.GONE);
                adapter.setEditMode(false);
                for (ColumnAppraisalDetailDto item : items) {
                    item.setSelected(false);
                }
                onDelete();
                adapter.notifyDataSetChanged();
            }
        });

        //删除选中的鉴定项
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the ids into an Integer[] because deleteAppraisals takes an array; with
                // nothing selected it only shows a toast.
                if (selectedIds.size() > 0) {
                    Integer[] arr = new Integer[selectedIds.size()];
                    selectedIds.toArray(arr);
                    deleteAppraisals(arr);
                } else {
                    ToastUtil.show(getActivity().getApplicationContext(), "请选择要删除的鉴定");
                }
            }
        });
    }

    /*
    * 加载鉴定数据
    * */
    private void loadAppraisalData(boolean refresh) {
        // Mirrors loadCollectionData, but calls getAppraisalList with the keyword before the page
        // and sends type as a filter.
        AccountAppUtil.forceGetLoginUser(getContext(), new OnAppResultCallback() {
            public void handleUser(UserDto userDto) {
                if (userDto != null) {
                    if (refresh) {
                        query = searchEdit.getText().toString().trim();
                    }
                    String keyword = query;
                    if (TextUtils.isEmpty(keyword))
                        keyword = null;
                    // The type filter is boxed when non-zero and null when type is 0; page follows
                    // the same refresh/load-more rule as in loadCollectionData.
                    UserHttpHelper.getInstance(MeAllpeopleIdentifyFragment.this.getContext()).getAppraisalList(userDto.getToken(), keyword,
                            refresh ? 0 : ++page, pageSize, type != 0 ? Integer.valueOf(type) : null,
                            new BaseHttpCallBack<AppraisalListResponse>(AppraisalListResponse.class, MeAllpeopleIdentifyFragment.this.getContext()) {
                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    super.onError(ex, isOnCallback);
                                    // On refresh, shows the error view; on load-more, restores the
                                    // page index, exactly as in loadCollectionData.
                                    if (refresh) {
                                        errorImage.setVisibility(View.VISIBLE);
                                        noDataImage.setVisibility(View.INVISIBLE);
                                        recyclerView.setVisibility(View.INVISIBLE);
                                    } else
                                        page--;
                                }

                                @Override
                                public void onHttpFinish() {
                                    super.onHttpFinish();
                                    if (refresh)
                                        recyclerView.refreshComplete();
                                    else
                                        recyclerView.loadMoreComplete();
                                }

                                @Override
                                public void onResultFail(Object rawResponse, AppraisalListResponse responseObj) {
                                    super.onResultFail(rawResponse, responseObj);
                                    if (refresh) {
                                        errorImage.setVisibility(View.VISIBLE);
                                        noDataImage.setVisibility(View.INVISIBLE);
                                        recyclerView.setVisibility(View.INVISIBLE);
                                    } else
                                        page--;
                                }

                                @Override
                                public void onResultSuccess(Object rawResponse, AppraisalListResponse responseObj) {
                                    super.onResultSuccess(rawResponse, responseObj);
                                    List<ColumnAppraisalDetailDto> itemsResult = responseObj.getData();
                                    //设置是否可以加载更多
                                    if (itemsResult.size() < pageSize)
                                        recyclerView.setLoadingMoreEnabled(false);
                                    else
                                        recyclerView.setLoadingMoreEnabled(true);

                                    if (refresh) {
                                        page = 0;
                                        items = itemsResult;
                                        adapter.setListAll(items);
                                        // Chooses between the no-data view and the list by whether
                                        // the refreshed page came back empty.
                                        if (itemsResult.size() == 0) {
                                            recyclerView.setVisibility(View.INVISIBLE);
                                            errorImage.setVisibility(View.INVISIBLE);
                                            noDataImage.setVisibility(View.VISIBLE);
                                        } else {
                                            recyclerView.setVisibility(View.VISIBLE);
                                            noDataImage.setVisibility(View.INVISIBLE);
                                            errorImage.setVisibility(View.INVISIBLE);
                                        }
                                    } else {
                                        // Reverts the pre-increment for an empty page and marks no
                                        // more data for a short one before appending.
                                        if (itemsResult.size() == 0)
                                            page--;
                                        if (itemsResult.size() < pageSize)
                                            recyclerView.setNoMore(true);
                                        items.addAll(itemsResult);
                                        adapter.setListAll(items);
                                    }
                                }

                                @Override
                                public void onStarted() {
                                    setShowProgress(true);
                                    super.onStarted();
                                }
                            });
                }

            }

            @Override
            public void onAppResult(Object obj) {
                handleUser((UserDto) obj);
            }
        });
    }

    /**
     * Pull-to-refresh and scroll-to-end call the two loaders with refresh true or false, choosing
     * between them by collectionType just as loadData does.
     */
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                if (collectionType.equals("5")) {
                    loadCollectionData(true);
                } else {
                    loadAppraisalData(true);
                }
            }

            @Override
            public void onLoadMore() {
                if (collectionType.equals("5")) {
                    loadCollectionData(false);
                } else {
                    loadAppraisalData(false);
                }
            }
        });
        // The fragment passes itself to the adapter's constructor; the adapter has to exist before
        // setListeners attaches its long-click listener.
        adapter = new MeAllpeopleIdentifyAdapter(getContext(), this, false);
        recyclerView.setAdapter(adapter);
    }

    /**
     * A pager can call this before onCreateView; firstLoadPending is still false then, so no load
     * runs until the views exist.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (firstLoadPending && isVisibleToUser) {
            loadData(true);
            firstLoadPending = false;
        }
    }

    /**
     * On each SEARCH_DATA broadcast, this fragment instance reloads page 0 and re-reads the host's
     * search box.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SEARCH_DATA".equals(intent.getAction())) {
                loadData(true);
            }
        }
    }

    /**
     * Changes only the collect flag of the row at POSITION to match the serialized ITEM_INFO,
     * without reloading, and applies it to whatever item the adapter holds at that index.
     */
    private class WocanyudeDataChangeBrocastReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("WOCANYUDE_DATA_CHANGE".equals(intent.getAction()) && type == 1) {
                int position = intent.getIntExtra("POSITION", -1);
                ColumnAppraisalDetailDto item = (ColumnAppraisalDetailDto) intent.getSerializableExtra("ITEM_INFO");
                // POSITION defaults to -1 when the extra is absent, so a broadcast without a
                // position or an item is ignored.
                if (position != -1 && item != null) {
                    ColumnAppraisalDetailDto columnAppraisalDetailDto = (ColumnAppraisalDetailDto) adapter.getData(position);
                    columnAppraisalDetailDto.setIsCollect(item.getIsCollect());
                    adapter.alterObj(position, columnAppraisalDetailDto);
                }
            }
        }
    }

    private void registerWocanyudeReceiver() {
        wocanyudeReceiver = new WocanyudeDataChangeBrocastReciever();
        IntentFilter filter = new IntentFilter("WOCANYUDE_DATA_CHANGE");
        broadcastManager.registerReceiver(wocanyudeReceiver, filter);
    }

    /**
     * Applies the collect flag only when the row at POSITION has the same appraisal id as
     * ITEM_INFO, so a position made stale by a refresh leaves the list unchanged.
     */
    private class WofaqideDataChangeBrocastReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("WOFAQIDE_DATA_CHANGE".equals(intent.getAction()) && type == 2) {
                int position = intent.getIntExtra("POSITION", -1);
                ColumnAppraisalDetailDto item = (ColumnAppraisalDetailDto) intent.getSerializableExtra("ITEM_INFO");
                if (position != -1 && item != null) {
                    ColumnAppraisalDetailDto columnAppraisalDetailDto = (ColumnAppraisalDetailDto) adapter.getData(position);
                    // Both ids are checked for null before intValue() and the comparison unbox
                    // them.
                    if (columnAppraisalDetailDto != null && item.getAppraisalId() != null && columnAppraisalDetailDto.getAppraisalId() != null && item.getAppraisalId().intValue() == columnAppraisalDetailDto.getAppraisalId()) {
                        columnAppraisalDetailDto.setIsCollect(item.getIsCollect());
                        adapter.alterObj(position, columnAppraisalDetailDto);
                    }
                }
            }
        }
    }

    private void registerWofaqideReceiver() {
        wofaqideReceiver = new WofaqideDataChangeBrocastReciever();
        IntentFilter filter = new IntentFilter("WOFAQIDE_DATA_CHANGE");
        broadcastManager.registerReceiver(wofaqideReceiver, filter);
    }

    /**
     * Called through DeleteListener and by the cancel handler. It rebuilds the whole selection
     * from the items' flags, then shows the delete button red with white text if anything is
     * selected and grey otherwise.
     */
    @Override
    public void onDelete() {
        selectedIds.clear();
        for (ColumnAppraisalDetailDto item : items) {
            if (item.getSelected()) {
                selectedIds.add(item.getAppraisalId());
            }
        }
        if (selectedIds.size() > 0) {
            deleteText.setBackground(getActivity().getResources().getDrawable(R.drawable.bac_sqqurecorner_allred));
            deleteText.setTextColor(getActivity().getResources().getColor(R.color.white));
        } else {
            deleteText.setBackground(null);
            deleteText.setTextColor(getActivity().getResources().getColor(R.color.main_grey));
        }
    }

    /**
     * Created on every onCreateView, before any load, so a search broadcast refreshes this page
     * once its views exist.
     */
    private void registerSearchReceiver() {
        searchReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter("SEARCH_DATA");
        broadcastManager.registerReceiver(searchReceiver, filter);
    }
}
