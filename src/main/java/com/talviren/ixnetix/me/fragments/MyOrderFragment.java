/*
 * Shows the logged-in user's orders for one order type and status, read from the fragment
 * arguments, one page at a time, and lets the user open an order or multi-select orders and delete
 * them. Each load first gets the login user from AccountAppUtil, then calls UserHttpHelper with
 * that user's token. A refresh asks for page 0 and replaces the list, while a load-more asks for
 * the next page and appends it. Three local broadcasts (search, payment success, order change) and
 * taps on the retry images all trigger a refresh. The first load waits until the view exists and
 * the fragment is visible, and the three receivers live from onCreateView to onDestroyView.
 */
package com.talviren.ixnetix.me.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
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
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.activitys.MeMyOrderInfoActivity;
import com.talviren.ixnetix.me.adapters.MyOrderAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.OrderDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.talviren.ixnetix.rpc.response.OrderListResponse;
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
 * This fragment is handed to MyOrderAdapter in initRecyclerView, and onDelete is the
 * DeleteListener callback that rebuilds the selection from the orders' selected flags.
 */
public class MyOrderFragment extends BaseFragment implements DeleteListener {
    private XRecyclerView recyclerView;
    private ImageView noDataView;
    private ImageView errorView;

    private MyOrderAdapter adapter;
    /**
     * Backing list for the adapter: each successful refresh replaces it and each load-more appends
     * to it. The click, cancel and onDelete handlers read it, and it stays null until the first
     * refresh succeeds.
     */
    private List<OrderDto> orders;

    private EditText searchEditText;
    /**
     * Search text captured at the last refresh. Load-more reuses it instead of rereading the
     * search box, so later pages use the same filter as page 0.
     */
    private String query = "";

    /**
     * Zero-based index of the last page merged into orders. A refresh resets it to 0, and it is
     * rolled back when a next-page request fails or returns nothing.
     */
    private int pageIndex = 0;
    /**
     * Sent as the page size and also used as the end-of-data test: any page shorter than this is
     * treated as the last one.
     */
    private int pageSize = 10;
    //订单类型
    private int orderType;

    /**
     * Status filter taken from the STATUS argument and sent with every list request, alongside
     * orderType.
     */
    private int orderStatus;

    private boolean hasData = false;

    /*删除菜单*/
    private TextView deleteTextView;
    /**
     * Bottom bar that a long press shows and the cancel button hides; it holds both the delete and
     * cancel buttons.
     */
    private LinearLayout deleteLayout;
    private TextView cancelDeleteTextView;

    /**
     * Ids of the orders currently marked selected, rebuilt by onDelete. Whether it is empty
     * decides the delete button's style and whether a delete request is sent at all.
     */
    private ArrayList<Integer> selectedOrderIds = new ArrayList<>();

    //搜索广播接收器
    private LocalBroadcastManager searchBroadcastManager;
    private MySearchBroadcastReceiver searchReceiver;

    //支付成功广播接收器
    private LocalBroadcastManager payBroadcastManager;
    private MyoRDERpAYBroadcastReceiver payReceiver;

    //订单改变广播接收器
    private LocalBroadcastManager orderChangeBroadcastManager;
    private OrderChangeBrocastReciever orderChangeReceiver;

    //是否等待首次加载
    private boolean initialLoadPending = false;

    //系统加载框
    private ProgressDialog progressDialog;

    /**
     * 初始化各个组件
     */
    private void initViews(ViewGroup viewGroup) {
        // The list, placeholder images and delete bar come from this fragment's layout, but the
        // search box is looked up in the hosting activity, so the activity's layout must contain
        // activity_me_myorder_search_et.
        recyclerView = (XRecyclerView) viewGroup.findViewById(R.id.fragment_my_order_recyler);
        noDataView = (ImageView) viewGroup.findViewById(R.id.fragment_my_order_nodata_view);
        errorView = (ImageView) viewGroup.findViewById(R.id.fragment_my_order_error_view);

        //从所在Activity中获取搜索框
        searchEditText = (EditText) getActivity().findViewById(R.id.activity_me_myorder_search_et);

        deleteTextView = (TextView) viewGroup.findViewById(R.id.fragment_my_order_tv_delete);
        deleteLayout = (LinearLayout) viewGroup.findViewById(R.id.fragment_my_order_ll_delete);
        cancelDeleteTextView = (TextView) viewGroup.findViewById(R.id.fragment_my_order_tv_canceldelete);
    }

    /**
     * 加载订单，refresh为true时重新加载第一页，否则加载下一页
     */
    private void loadOrders(final boolean refresh) {

        // No request is sent until forceGetLoginUser delivers a user through onAppResult. A null
        // user sends nothing and leaves the list unchanged.
        AccountAppUtil.forceGetLoginUser(getContext(), new OnAppResultCallback() {
            public void onUserLoaded(final UserDto loginUser) {
                if (loginUser != null) {
                    if (refresh) {
                        // Only a refresh rereads the search box, so text typed since the last
                        // refresh has no effect on load-more.
                        query = searchEditText.getText().toString().trim();
                    }
                    String searchKey = query;
                    // A blank search is sent as null: input of only spaces trims to empty and no
                    // search key goes to the server.
                    if (TextUtils.isEmpty(searchKey)) {
                        searchKey = null;
                    }

                    // The page is 0 for a refresh. For a load-more, pageIndex is incremented
                    // before the call, e.g. from 0 to 1, and the failure handlers decrement it
                    // again so the next attempt asks for the same page.
                    UserHttpHelper.getInstance(getContext()).getMyOrderList(loginUser.getToken(),
                            refresh ? 0 : ++pageIndex, pageSize, orderType, orderStatus, searchKey,
                            new BaseHttpCallBack<OrderListResponse>(OrderListResponse.class, getContext()) {
                                @Override
                                public void onError(Throwable throwable, boolean isOnCallback) {
                                    super.onError(throwable, isOnCallback);
                                    // A failed refresh shows only the error image, which itself
                                    // triggers a refresh when tapped. A failed load-more keeps the
                                    // current list and only undoes the page increment.
                                    if (refresh) {
                                        errorView.setVisibility(View.VISIBLE);
                                        noDataView.setVisibility(View.INVISIBLE);
                                        recyclerView.setVisibility(View.INVISIBLE);
                                    } else {
                                        pageIndex--;
                                    }
                                }

                                @Override
                                public void onHttpFinish() {
                                    // Dismisses the fragment's loading dialog and stops whichever
                                    // XRecyclerView indicator matches the kind of request, refresh
                                    // or load-more.
                                    super.onHttpFinish();
                                    hideProgress();
                                    if (refresh) {
                                        recyclerView.refreshComplete();
                                    } else {
                                        recyclerView.loadMoreComplete();
                                    }
                                }

                                @Override
                                public void onResultFail(Object rawResponse, OrderListResponse orderListResponse) {
                                    // Handled the same way as onError: the error image for a
                                    // refresh, a page rollback for a load-more.
                                    super.onResultFail(rawResponse, orderListResponse);
                                    if (refresh) {
                                        errorView.setVisibility(View.VISIBLE);
                                        noDataView.setVisibility(View.INVISIBLE);
                                        recyclerView.setVisibility(View.INVISIBLE);
                                    } else {
                                        pageIndex--;
                                    }
                                }

                                @Override
                                public void onResultSuccess(Object rawResponse, OrderListResponse orderListResponse) {
                                    super.onResultSuccess(rawResponse, orderListResponse);
                                    List<OrderDto> datas = orderListResponse.getData();

                                    // Returning 7 of 10 items disables load-more. Returning
                                    // exactly 10 leaves it enabled, so one more request is needed
                                    // to find an empty page.
                                    if (datas.size() < pageSize) {
                                        recyclerView.setLoadingMoreEnabled(false);
                                    } else {
                                        recyclerView.setLoadingMoreEnabled(true);
                                    }

                                    if (refresh) {
                                        // A refresh stores the returned page as orders and shows
                                        // exactly one of the list, the no-data image or the error
                                        // image, choosing the no-data image when the page is
                                        // empty.
                                        pageIndex = 0;
                                        orders = datas;
                                        adapter.setListAll(orders);
                                        if (datas.size() == 0) {
                                            recyclerView.setVisibility(View.INVISIBLE);
                                            errorView.setVisibility(View.INVISIBLE);
                                            noDataView.setVisibility(View.VISIBLE);
                                        } else {
                                            recyclerView.setVisibility(View.VISIBLE);
                                            noDataView.setVisibility(View.INVISIBLE);
                                            errorView.setVisibility(View.INVISIBLE);
                                        }
                                    } else {

                                        // An empty next page undoes the increment. For example,
                                        // pageIndex goes from 2 to 3 for the request and back to
                                        // 2, staying on the last page that had data.
                                        if (datas.size() == 0) {
                                            pageIndex--;
                                        }
                                        // A short page is also flagged with setNoMore(true), in
                                        // addition to disabling load-more above.
                                        if (datas.size() < pageSize) {
                                            recyclerView.setNoMore(true);
                                        }

                                        // The new page is appended to the same list object the
                                        // last refresh stored, and the whole list is passed back
                                        // to the adapter.
                                        orders.addAll(datas);
                                        adapter.setListAll(orders);
                                    }
                                }

                                @Override
                                public void onStarted() {
                                    // The fragment shows its own dialog through showProgress and
                                    // dismisses it with hideProgress. setShowProgress(false) is
                                    // set here before super.onStarted() runs.
                                    setShowProgress(false);
                                    super.onStarted();
                                }
                            });
                }
            }

            @Override
            public void onAppResult(Object data) {
                // Casts the result to UserDto and routes it to onUserLoaded; a non-UserDto result
                // would throw ClassCastException.
                onUserLoaded((UserDto) data);
            }
        });
    }

    /**
     * 删除订单
     */
    private void deleteOrders(final Integer[] orderIds) {

        // Like loadOrders, this waits for the login user and sends nothing if that user is null.
        // Only success is handled here, so after a failure the selection and the button style stay
        // as they were.
        AccountAppUtil.forceGetLoginUser(getContext(), new OnAppResultCallback() {
            public void onUserLoaded(UserDto userDto) {
                if (userDto != null) {
                    UserHttpHelper.getInstance(getContext()).deleteOrders(userDto.getToken(), orderIds,
                            new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, getContext()) {
                                @Override
                                public void onResultSuccess(Object rawResponse, GeneralResponse generalResponse) {
                                    super.onResultSuccess(rawResponse, generalResponse);
                                    ToastUtil.show(getContext().getApplicationContext(), "删除成功");

                                    // On success, the button returns to its grey unselected style
                                    // and the ids are cleared before the refresh, because the
                                    // refreshed orders replace the objects whose selected flags
                                    // built that list.
                                    deleteTextView.setBackground(null);
                                    deleteTextView.setTextColor(getActivity().getResources().getColor(R.color.main_grey));
                                    selectedOrderIds.clear();
                                    //删除成功之后将重新加载数据
                                    loadOrders(true);
                                }
                            });
                }
            }

            @Override
            public void onAppResult(Object data) {
                onUserLoaded((UserDto) data);
            }
        });
    }

    /**
     * 绑定各个组件的点击事件
     */
    private void bindListeners() {
        //点击空白缺省和网络出错的时候重新加载
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击重新获取数据
                loadOrders(true);
            }
        });

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //出现错误的时候再次重新获取数据
                loadOrders(true);
            }
        });

        //滚动监听属性
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            // Set after initRecyclerView's listener, with the same mapping of refresh to page 0
            // and load-more to the next page, plus log output.
            @Override
            public void onRefresh() {
                loadOrders(true);

                Log.e("aaa", "刷新");
            }

            @Override
            public void onLoadMore() {
                loadOrders(false);

                Log.e("aaa", "加载更多");
            }
        });

        //适配器的点击监听
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object o, int position) {
                // position is used directly as an index into orders, so it must match the
                // adapter's data position. The order id and this fragment's orderType are passed
                // to the detail screen as ORDERID and TYPE.
                Intent intent = new Intent(getContext(), MeMyOrderInfoActivity.class);
                intent.putExtra("ORDERID", orders.get(position).getOrderId());
                intent.putExtra("TYPE", orderType);
                getActivity().startActivity(intent);
            }
        });
        //适配器长按监听
        adapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, Object o, int position) {
                // A long press on any item switches the whole list into delete mode; the pressed
                // item is not selected here.
                deleteLayout.setVisibility(View.VISIBLE);
                adapter.setDeleteMode(true);
                adapter.notifyDataSetChanged();
            }
        });

        //点击取消删除按钮事件
        cancelDeleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving delete mode clears every order's selected flag before onDelete runs, so
                // onDelete builds an empty selection and restores the grey button.
                deleteLayout.setVisibility(View.GONE);
                adapter.setDeleteMode(false);
                //将所有orders的状态全部设置成false，
                for (OrderDto orderDto : orders) {
                    orderDto.setSelected(false);
                }
                onDelete();
                //通知改变
                adapter.notifyDataSetChanged();
            }
        });

        //点击删除按钮事件
        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // selectedOrderIds is filled only by onDelete and emptied after a successful
                // delete, so it reflects the current selection.
                if (selectedOrderIds.size() > 0) {
                    // Copies the ids into an Integer array of exactly the right size; for example,
                    // ids [5, 9] become a two-element array for deleteOrders.
                    Integer[] orderIds = new Integer[selectedOrderIds.size()];
                    selectedOrderIds.toArray(orderIds);
                    deleteOrders(orderIds);
                } else {
                    ToastUtil.show(getActivity().getApplicationContext(), "请选择要删除的订单");
                }

            }
        });
    }

    /**
     * 刷新数据
     */
    private void refreshOrders() {
        // Used by both first-load paths; it is the same as loadOrders(true).
        loadOrders(true);
    }

    /**
     * 初始化列表和适配器
     */
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter receives orderType from the arguments, so the arguments must be read before
        // this runs, and it receives this fragment, whose onDelete handles selection changes.
        adapter = new MyOrderAdapter(getContext(), orderType, MyOrderFragment.this, false);
        recyclerView.setAdapter(adapter);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadOrders(true);
            }

            @Override
            public void onLoadMore() {
                loadOrders(false);
            }
        });

    }

    /**
     * 注册支付成功的广播接收器
     */
    private void registerPayReceiver() {
        // Listens on the app-local LocalBroadcastManager for ORDER_PAY_SUCCESS; onDestroyView
        // unregisters this receiver.
        payBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        payReceiver = new MyoRDERpAYBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("ORDER_PAY_SUCCESS");
        payBroadcastManager.registerReceiver(payReceiver, intentFilter);

    }

    /**
     * 注册订单改变的广播接收器
     */
    private void registerOrderChangeReceiver() {
        // An ORDER_CHANGE broadcast makes the list reload from page 0.
        orderChangeBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        orderChangeReceiver = new OrderChangeBrocastReciever();
        IntentFilter intentFilter = new IntentFilter("ORDER_CHANGE");
        orderChangeBroadcastManager.registerReceiver(orderChangeReceiver, intentFilter);
    }

    /**
     * 注册搜索广播接收器
     */
    private void registerSearchReceiver() {
        // A SEARCH_DATA broadcast triggers a refresh, which rereads the activity's search box into
        // query before requesting page 0.
        searchBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        searchReceiver = new MySearchBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("SEARCH_DATA");
        searchBroadcastManager.registerReceiver(searchReceiver, intentFilter);
    }

    /**
     * 接口，选中改变回调
     */
    @Override
    public void onDelete() {
        // Rebuilds the selection from scratch on every call, so ids never repeat. For example,
        // orders 3, 7 and 8 with 3 and 8 selected give [3, 8] and a red delete button, while no
        // selection gives the grey style with no background.
        selectedOrderIds.clear();
        for (OrderDto orderDto : orders) {
            if (orderDto.getSelected()) {
                selectedOrderIds.add(orderDto.getOrderId());
            }
        }

        if (selectedOrderIds.size() > 0) {
            deleteTextView.setBackground(getActivity().getResources().getDrawable(R.drawable.bac_sqqurecorner_allred));
            deleteTextView.setTextColor(getActivity().getResources().getColor(R.color.white));
        } else {
            deleteTextView.setBackground(null);
            deleteTextView.setTextColor(getActivity().getResources().getColor(R.color.main_grey));
        }
    }

    /**
     * 显示系统加载框
     */
    public void showProgress(String message) {
        // The first call creates the dialog with no title, indeterminate and not cancelable by the
        // user. Later calls reuse it, changing only the message and showing it again.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), null, message,
                    true, false);
        } else {
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    /**
     * 隐藏系统加载框
     */
    public void hideProgress() {
        // Dismisses the dialog only if it exists and is showing, so calling this before the first
        // showProgress does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 创建Fragment的视图
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The receivers are registered each time the view is created, paired with the
        // unregistration in onDestroyView.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_my_order, container, false);

        registerPayReceiver();
        registerOrderChangeReceiver();
        registerSearchReceiver();

        Bundle bundle = getArguments();
        // getArguments must not be null. A missing TYPE or STATUS key reads as 0.
        orderType = bundle.getInt("TYPE");
        orderStatus = bundle.getInt("STATUS");
        //初始化控件
        initViews(root);
        //适配器配置
        initRecyclerView();

        //标记需要首次加载
        initialLoadPending = true;
        //Fragment布局加载完成之后判断用户是否可见
        if (getUserVisibleHint() && initialLoadPending) {
            // If the fragment is already visible when its view is created, the first load starts
            // here. Otherwise initialLoadPending stays true and setUserVisibleHint starts the load
            // later.
            showProgress("正在加载");
            //刷新数据
            refreshOrders();
            //设置加载完毕
            initialLoadPending = false;
        }

        //设置监听属性
        bindListeners();
        return root;
    }

    /**
     * View销毁的时候注销广播
     */
    @Override
    public void onDestroyView() {
        // Each unregister runs only for a receiver and manager that were created, matching the
        // three registrations in onCreateView.
        if (searchReceiver != null && searchBroadcastManager != null) {
            searchBroadcastManager.unregisterReceiver(searchReceiver);
        }

        if (payReceiver != null && payBroadcastManager != null) {
            payBroadcastManager.unregisterReceiver(payReceiver);
        }

        if (orderChangeReceiver != null && orderChangeBroadcastManager != null) {
            orderChangeBroadcastManager.unregisterReceiver(orderChangeReceiver);
        }

        super.onDestroyView();
    }

    /**
     * 重写Fragment中的setUserVisibleHint方法，用户可见时进行首次加载
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can be called before onCreateView. initialLoadPending is still false then, so no
        // load runs without views, and onCreateView's own visibility check covers that case.
        super.setUserVisibleHint(isVisibleToUser);
        if (initialLoadPending && isVisibleToUser) {
            showProgress("正在加载");
            refreshOrders();
            initialLoadPending = false;
        }
    }

    /**
     * 搜索广播接收器
     */
    private class MySearchBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the receiver's filter already limits it to
            // SEARCH_DATA.
            if ("SEARCH_DATA".equals(intent.getAction())) {
                loadOrders(true);
            }
        }
    }

    /**
     * 订单改变广播接收器刷新数据
     */
    private class OrderChangeBrocastReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any order change reloads page 0 with the current search text, dropping any pages
            // loaded further down.
            if ("ORDER_CHANGE".equals(intent.getAction())) {
                loadOrders(true);
            }
        }
    }

    /**
     * 接受支付成功的广播事件
     */
    private class MyoRDERpAYBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A payment success reloads from page 0 so the list reflects the payment, using the
            // same refresh path as a pull-to-refresh.
            if ("ORDER_PAY_SUCCESS".equals(intent.getAction())) {
                loadOrders(true);
            }
        }
    }

}
