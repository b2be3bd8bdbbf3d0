/*
 * Shows a paged, searchable list of appraisal items loaded from the server, optionally filtered by
 * the TYPE argument. The search bar, title bar and their buttons are looked up in the host
 * activity rather than in this fragment's layout, and bindListeners switches between them and
 * starts reloads. loadList shares pageIndex, query and dataList with its callback. A refresh
 * captures the current search text and resets paging, while load-more reuses the captured text and
 * rolls pageIndex back on failure or an empty page. A local DATA_CHANGE broadcast updates the
 * collect state of one row in place.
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.home.adapters.AllpeopleIdentifyAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ColumnAppraisalDetailDto;
import com.talviren.ixnetix.rpc.response.AppraisalListResponse;
import com.ixnetix.lib.basic.BaseFragment;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FragmentAllpeopleIdentify extends BaseFragment {

    //TYPE 为0时不传
    private int type;
    private XRecyclerView recyclerView;
    /**
     * Rows shown. A refresh replaces this with the response's list object, and load-more appends
     * to it.
     */
    private List<ColumnAppraisalDetailDto> dataList = new ArrayList<>();
    private int pageIndex = 0;
    private int pageSize = 10;
    private AllpeopleIdentifyAdapter adapter;
    private ImageView noDataImage;
    private ImageView errorImage;
    private RelativeLayout searchLayout;
    private RelativeLayout titleLayout;
    private ImageView searchButton;
    private ImageView cancelButton;
    private EditText searchEdit;
    /**
     * Keyword captured from the edit text at each refresh. Load-more requests reuse it, so text
     * typed after the last refresh has no effect on later pages until the next refresh.
     */
    private String query = "";
    private LocalBroadcastManager broadcastManager;
    private DataChangeBrocastReciever dataChangeReceiver;

    /**
     * Must run after initViews, since every listener here is set on a view that initViews looks
     * up.
     */
    private void bindListeners() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the title bar for the search bar; no request is sent until a search is
                // submitted.
                searchLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the search hides the keyboard and clears the text before reloading. The
                // refresh then captures an empty query, sends a null keyword and brings back the
                // unfiltered list.
                searchLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                InputMethodManager inputMethodManager = (InputMethodManager) (getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
                inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                searchEdit.setText("");
                loadList(true);
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled here; returning false for other
                // actions leaves them to the default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    // Blank or whitespace-only input shows a toast and consumes the action without
                    // loading anything.
                    if (TextUtils.isEmpty(searchEdit.getText().toString().trim())){
                        ToastUtil.show(getActivity().getApplicationContext(), "");
                        return true;
                    }
                    InputMethodManager inputMethodManager = (InputMethodManager) (getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
                    inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    loadList(true);
                    return true;
                }
                return false;
            }
        });

        // Tapping either the no-data image or the error image retries from the first page.
        noDataImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
        errorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });

    }

    private void initViews(ViewGroup rootView){
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.home_activity_allpeople_identify_recyler);
        noDataImage = (ImageView) rootView.findViewById(R.id.fragment_allpeopleidentify_nodata_img);
        errorImage = (ImageView) rootView.findViewById(R.id.fragment_allpeopleidentify_iv_errorview);
        // These five views are looked up in the host activity's layout, so that layout must
        // already contain them when onCreateView runs.
        searchLayout = (RelativeLayout) getActivity().findViewById(R.id.home_activity_allpeople_identify_rl_search);
        titleLayout = (RelativeLayout) getActivity().findViewById(R.id.home_activity_allpeople_identify_rl_title);
        searchButton = (ImageView) getActivity().findViewById(R.id.home_activity_allpeople_identify_iv_search);
        cancelButton = (ImageView) getActivity().findViewById(R.id.home_activity_allpeople_identify_iv_cancel);
        searchEdit = (EditText) getActivity().findViewById(R.id.home_activity_allpeople_identify_et_search);
    }


    /**
     * Sends the token only for a logged-in user. Asks for page 0 on refresh or for the page after
     * pageIndex on load-more, and sends a type of 0 as null.
     */
    private void loadList(final boolean refresh) {
        String token = null;
        if (AccountAppUtil.isLogin()) {
            token = AccountAppUtil.getToken().getToken();
        }
        if (refresh)
            query = searchEdit.getText().toString().trim();
        String keyWord = query;
        // An empty keyword is sent as null.
        if (TextUtils.isEmpty(keyWord)){
            keyWord = null;
        }
        UserHttpHelper.getInstance(getContext()).getAppraisalList(token,//用户token
                keyWord,//查询关键字
                refresh?0:++pageIndex,//一级的页码
                pageSize,//一级的页容量
                type == 0 ? null : type,
                new BaseHttpCallBack<AppraisalListResponse>(AppraisalListResponse.class,getContext()) {
                    @Override
                    public void onStarted() {
                        // Set before super.onStarted so the base callback's start handling sees
                        // progress display turned off.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // A failed refresh shows the error image and hides the list and no-data
                        // image with INVISIBLE, which keeps their layout space. A failed load-more
                        // only undoes the page increment; for example, a failed request for page 2
                        // leaves pageIndex at 1.
                        if (refresh) {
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
                        // Closes the refresh or load-more indicator that matches this request,
                        // whether it succeeded or failed.
                        if (refresh)
                            recyclerView.refreshComplete();
                        else
                            recyclerView.loadMoreComplete();
                    }

                    @Override
                    public void onResultFail(Object rawResponse, AppraisalListResponse resp) {
                        super.onResultFail(rawResponse, resp);
                        if (refresh) {
                            errorImage.setVisibility(View.VISIBLE);
                            noDataImage.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                        } else {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onResultSuccess(Object rawResponse, AppraisalListResponse resp) {
                        super.onResultSuccess(rawResponse, resp);
                        List<ColumnAppraisalDetailDto> list = resp.getData();
                        // A reply shorter than pageSize, say 4 of 10, is taken as the last page
                        // and turns load-more off.
                        if (list.size() < pageSize) {
                            recyclerView.setLoadingMoreEnabled(false);
                        } else {
                            recyclerView.setLoadingMoreEnabled(true);
                        }
                        if (refresh) {
                            pageIndex = 0;
                            dataList = list;
                            // The adapter gets the new list before visibility changes, so the list
                            // already holds the rows when it is made visible.
                            adapter.setListAll(dataList);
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
                            // An empty next page is not counted: pageIndex drops back so a later
                            // load-more asks for that same page again.
                            if (list.size() == 0) {
                                pageIndex--;
                            }
                            if (list.size() < pageSize) {
                                recyclerView.setNoMore(true);
                            }
                            dataList.addAll(list);
                            adapter.setListAll(dataList);
                        }
                    }
                });
    }

    /**
     * Pull-to-refresh reloads the first page and load-more requests the next one. The adapter is
     * created here, so this must run before the first response arrives.
     */
    private void initRecycler(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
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
        adapter = new AllpeopleIdentifyAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    private void refreshData() {
        loadList(true);
    }

    private void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        dataChangeReceiver = new DataChangeBrocastReciever();
        IntentFilter filter = new IntentFilter("DATA_CHANGE");
        broadcastManager.registerReceiver(dataChangeReceiver, filter);
    }

    private class DataChangeBrocastReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("DATA_CHANGE".equals(action)) {
                int position = intent.getIntExtra("POSITION", -1);
                ColumnAppraisalDetailDto data = (ColumnAppraisalDetailDto) intent.getSerializableExtra("ITEM_INFO");
                // Acts only when both a position and an item were sent. Only the collect flag is
                // copied from the sent item onto the adapter's object at that position, which is
                // then passed back through alterObj.
                if (position != -1 && data != null) {
                    ColumnAppraisalDetailDto oldData = (ColumnAppraisalDetailDto) adapter.getData(position);
                    oldData.setIsCollect(data.getIsCollect());
                    adapter.alterObj(position, oldData);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup fragmentRootView = (ViewGroup) inflater.inflate(R.layout.fragment_allpeople_idemtify,container,false);
        // Order matters: refreshData reads searchEdit and the callback uses the adapter, so
        // initViews and initRecycler must run first. bindListeners runs last.
        registerReceiver();
        type = getArguments().getInt("TYPE");
        initViews(fragmentRootView);
        initRecycler();
        refreshData();
        bindListeners();
        return fragmentRootView;
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreateView so DATA_CHANGE broadcasts stop reaching
        // this receiver after destruction.
        broadcastManager.unregisterReceiver(dataChangeReceiver);
        super.onDestroy();
    }
}
