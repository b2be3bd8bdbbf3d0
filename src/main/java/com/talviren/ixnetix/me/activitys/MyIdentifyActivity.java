/*
 * Shows the user's appraisal records in a paged list. Above the list is a header offering a new
 * appraisal request, seller-goods appraisal, a help dialog and the number of free appraisals left.
 * That number is read from the logged-in account's token when the views are set up, and again
 * whenever a local ORDER_PAY_SUCCESS broadcast arrives; the receiver is registered first in
 * onCreate and unregistered in onDestroy. List pages come from UserHttpHelper.getAllAppraisal
 * through loadData, which shares the page counter and appraisalList with the XRecyclerView's
 * refresh and load-more callbacks and switches between the list, the no-data image and the error
 * image.
 */
package com.talviren.ixnetix.me.activitys;

import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.ixnetix.me.MeAppUtil;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.adapters.MyIdentifyAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.OfficialAppraisalDetailDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.MyIdentifyListResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.common.message.MessageAppUtil;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.List;

public class MyIdentifyActivity extends BaseActivity {

    private ImageView backView;
    private TextView queryIdentifyView;
    private XRecyclerView recyclerView;
    private ImageView noDataView;
    private ImageView errorView;

    private MyIdentifyAdapter adapter;
    private View headerView;
    private TextView wantIdentifyView;
    private TextView howToGetView;
    private TextView freeCountView;
    private TextView sellerGoodsView;
    /**
     * Zero-based index of the last page loaded. A load-more increments it before the request and
     * reverts it on failure or an empty page.
     */
    private int page = 0;
    private int pageSize = 10;
    /**
     * Null until the first successful refresh assigns the response list to it. Load-more pages are
     * then appended to that list.
     */
    private List<OfficialAppraisalDetailDto> appraisalList;
    private LocalBroadcastManager broadcastManager;
    /**
     * Registered with broadcastManager in onCreate and removed in onDestroy. Both fields are kept
     * for that unregister call.
     */
    private MyoRDERpAYBroadcastReceiver orderPayReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_identify);
        registerOrderPayReceiver();
        // findViews must come before initRecyclerView: it attaches the header to the recycler and
        // fills the header fields that bindListeners later uses. loadFirstPage starts the request
        // before the listeners are bound.
        findViews();
        initRecyclerView();
        loadFirstPage();
        bindListeners();
    }

    private void bindListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        wantIdentifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MeAppUtil.openIwantIdentify(MyIdentifyActivity.this);
            }
        });

        queryIdentifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 查询鉴定信息
                startActivity(new Intent(MyIdentifyActivity.this, MyIdentifyListActivity.class));
            }
        });

        howToGetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpDialog();
            }
        });

        sellerGoodsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Seller-goods appraisal needs a logged-in user. A null result from the login
                // callback opens nothing.
                AccountAppUtil.forceGetLoginUser(MyIdentifyActivity.this, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object object) {
                        handleResult((UserDto) object);
                    }

                    private void handleResult(UserDto object) {
                        if (object == null) {
                            return;
                        }
                        startActivity(new Intent(MyIdentifyActivity.this, SellerGoodsIdentifyActivity.class));
                    }
                });
            }
        });
    }

    /**
     * Unlike the fans list, this request is sent without first resolving the login user and takes
     * no search key. A refresh sends page 0; otherwise ++page goes, for example, from 0 to 1, and
     * an error or failed result brings it back to 0.
     */
    private void loadData(final boolean refresh) {
        UserHttpHelper.getInstance(this).getAllAppraisal(refresh ? 0 : ++page, pageSize, new BaseHttpCallBack<MyIdentifyListResponse>(MyIdentifyListResponse.class, this) {
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                super.onError(throwable, isOnCallback);
                // Refresh failures show the error image and hide the no-data image, but leave the
                // recycler's visibility unchanged.
                if (refresh) {
                    errorView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.INVISIBLE);
                } else {
                    page--;
                }
            }

            @Override
            public void onStarted() {
                // Turns off the callback's progress display for this request. It is set before
                // super.onStarted() so the base start handling sees it.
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
            public void onResultFail(Object result, MyIdentifyListResponse obj) {
                super.onResultFail(result, obj);
                if (refresh) {
                    errorView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.INVISIBLE);
                } else {
                    page--;
                }
            }

            @Override
            public void onResultSuccess(Object result, MyIdentifyListResponse obj) {
                super.onResultSuccess(result, obj);
                List<OfficialAppraisalDetailDto> tempList = obj.getData();
                // With pageSize 10, a page of 10 keeps load-more on, while 9 or fewer turns it
                // off.
                if (tempList.size() < pageSize)
                    recyclerView.setLoadingMoreEnabled(false);
                else
                    recyclerView.setLoadingMoreEnabled(true);
                if (refresh) {
                    page = 0;
                    // The response list becomes appraisalList, so load-more pages are added to
                    // that same list.
                    appraisalList = tempList;
                    adapter.setListAll(appraisalList);
                    // An empty first page hides the list and shows the no-data image.
                    if (tempList.size() == 0) {
                        recyclerView.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.INVISIBLE);
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (tempList.size() == 0) {
                        // An empty extra page reverts the increment, so page again points at the
                        // last page that had records. Fewer than pageSize items also puts the
                        // footer into its no-more state.
                        page--;
                    }
                    if (tempList.size() < pageSize) {
                        recyclerView.setNoMore(true);
                    }
                    appraisalList.addAll(tempList);
                    adapter.setListAll(appraisalList);
                }
            }
        });
    }

    private void showHelpDialog() {
        // The help dialog's buttons are looked up on this inflated view itself, so it does not
        // matter that the lookup happens after show().
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_help_howtogetfreeidnetify, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        // Being cancelable, the dialog can be closed with back as well as with the close icon.
        dialog.setCancelable(true);
        dialog.show();
        ImageView cancelView = (ImageView) view.findViewById(R.id.dialog_help_howtoget_freeidnetify_iv_cancel);
        LinearLayout contactServiceView = (LinearLayout) view.findViewById(R.id.dialog_help_howtoget_freeidnetify_ll_contactservice);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        contactServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Customer-service chat opens only for a logged-in user. The dialog is dismissed
                // after the chat is entered and stays open when the login callback returns null.
                AccountAppUtil.forceGetLoginUser(MyIdentifyActivity.this, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object object) {
                        handleUser((UserDto) object);
                    }

                    private void handleUser(UserDto object) {
                        if (object == null) {
                            return;
                        }
                        MessageAppUtil.enterKefuChat(MyIdentifyActivity.this);
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    private void findViews() {
        backView = (ImageView) findViewById(R.id.activity_my_identify_iv_back);
        queryIdentifyView = (TextView) findViewById(R.id.activity_my_identify_tv_quary_identify);

        recyclerView = (XRecyclerView) findViewById(R.id.activity_my_identify_recyler);
        noDataView = (ImageView) findViewById(R.id.activity_my_identify_nodata_view);
        errorView = (ImageView) findViewById(R.id.activity_my_identify_error_view);

        // The header is inflated without a parent and added to the recycler before
        // initRecyclerView sets the adapter. Its four text views are then looked up on the header,
        // not on the activity.
        headerView = getLayoutInflater().inflate(R.layout.layout_myidentify_header, null);
        recyclerView.addHeaderView(headerView);
        wantIdentifyView = (TextView) headerView.findViewById(R.id.activity_my_identify_tv_iwant_identify);
        howToGetView = (TextView) headerView.findViewById(R.id.activity_my_identify_tv_howtoget);
        freeCountView = (TextView) headerView.findViewById(R.id.activity_my_identify_tv_rest_freecount);
        sellerGoodsView = (TextView) headerView.findViewById(R.id.activity_my_identify_tv_sellergoods_identify);

        // Without a login the activity finishes. Otherwise the free count comes from the account
        // token and is shown as 0 when the token has no count.
        if (!AccountAppUtil.isLogin()) {
            finish();
        } else {
            Integer restCount = AccountAppUtil.getToken().getAppraisalCount();
            if (restCount == null) {
                freeCountView.setText("0");
            } else {
                freeCountView.setText(String.valueOf(restCount.intValue()));
            }
        }
    }

    private void loadFirstPage() {
        loadData(true);
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(0);
        // The footer shows the first text while more records load and the second once
        // setNoMore(true) has been called.
        recyclerView.setFootViewText("拼命加载中", "已经全部");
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
        adapter = new MyIdentifyAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 注册购买成功广播
     */
    private void registerOrderPayReceiver() {
        // Uses the local broadcast manager, so only ORDER_PAY_SUCCESS intents sent inside this app
        // reach the receiver.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        orderPayReceiver = new MyoRDERpAYBroadcastReceiver();
        IntentFilter actionFilter = new IntentFilter("ORDER_PAY_SUCCESS");
        broadcastManager.registerReceiver(orderPayReceiver, actionFilter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the manager from holding this activity's
        // receiver once the activity is gone.
        broadcastManager.unregisterReceiver(orderPayReceiver);
        super.onDestroy();
    }

    private class MyoRDERpAYBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action check repeats the filter. The count is re-read from the current account
            // token, so after a purchase the header shows the updated free total, or 0 when none
            // is set. When no user is logged in, the text is left unchanged.
            if ("ORDER_PAY_SUCCESS".equals(intent.getAction())) {
                if (!AccountAppUtil.isLogin()) {
                    return;
                }
                Integer restCount = AccountAppUtil.getToken().getAppraisalCount();
                if (restCount == null) {
                    freeCountView.setText("0");
                } else {
                    freeCountView.setText(String.valueOf(restCount.intValue()));
                }
            }
        }
    }
}
