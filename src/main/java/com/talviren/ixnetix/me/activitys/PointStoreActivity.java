/*
 * Shows the points store: the user's point balance, passed in by the caller, and a two-column
 * staggered grid of goods fetched page by page. loadGoods serves both pull-to-refresh, which
 * always asks for page 0 and replaces the list, and load-more, which advances currentPage and
 * appends, rolling the counter back if the request fails. Empty and error images replace the grid
 * when a refresh returns nothing or fails, and tapping either one retries. A help dialog explains
 * the point rules and can open customer-service chat for a logged-in user.
 */
package com.talviren.ixnetix.me.activitys;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.ixnetix.me.MeSpaceItemDecoration;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.adapters.PointGoodsAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.PointGoodsDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.PointstoreListResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.common.message.MessageAppUtil;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.List;

public class PointStoreActivity extends BaseActivity {

    private XRecyclerView recyclerView;
    private PointGoodsAdapter goodsAdapter;
    private ImageView ivNoData;
    private ImageView ivError;
    private TextView tvPoint;
    private TextView tvHowToGetPoint;

    /**
     * Balance from the "POINT" extra; -1, the default when the extra is absent, means no balance
     * text is set.
     */
    private long point;
    private int pageSize = 10;
    /**
     * Index of the last page loaded; it is reset to 0 after every successful refresh.
     */
    private int currentPage = 0;
    /**
     * Backing list handed to the adapter; it is replaced on refresh and appended to on load-more.
     */
    private List<PointGoodsDto> goodsList;

    private void bindClicks() {
        ivNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGoods(true);
            }
        });

        ivError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGoods(true);
            }
        });

        tvHowToGetPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog(2);
            }
        });
    }

    /**
     * Builds a help dialog whose layout holds both help sections. Style 1 shows the voucher
     * section and style 2 the points section; any other value shows neither but keeps the close
     * and contact rows. In this activity it is only called with 2.
     */
    private void showHelpDialog(int style) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_help_voucher_and_point, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.setCancelable(true);
        dialog.show();
        // 标题
        TextView tvTitle = (TextView) view.findViewById(R.id.dialog_help_voucherandpoint_tv_title);
        // 关闭按钮
        ImageView ivCancel = (ImageView) view.findViewById(R.id.dialog_help_voucherandpoint_iv_cancel);
        // 如何获取积分
        LinearLayout llGetPoint = (LinearLayout) view.findViewById(R.id.dialog_help_voucherandpoint_ll_howto_getpoint);
        // 如何获取代金券
        LinearLayout llGetVoucher = (LinearLayout) view.findViewById(R.id.dialog_help_voucherandpoint_ll_howto_getvoucher);
        // 联系客服
        LinearLayout llContactService = (LinearLayout) view.findViewById(R.id.dialog_help_voucherandpoint_ll_contactservice);

        if (style == 1) {
            tvTitle.setText("如何获取代金券");
            llGetVoucher.setVisibility(View.VISIBLE);
        } else if (style == 2) {
            tvTitle.setText("积分规则");
            llGetPoint.setVisibility(View.VISIBLE);
        }

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        llContactService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat opens only for a logged-in user, and the dialog is dismissed only in that
                // case.
                AccountAppUtil.forceGetLoginUser(PointStoreActivity.this, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object result) {
                        UserDto userDto = (UserDto) result;
                        if (userDto != null) {
                            MessageAppUtil.enterKefuChat(PointStoreActivity.this);
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Picks the page to request: a refresh always asks for page 0, while load-more increments
     * currentPage first, so the counter already points at the page being requested.
     */
    private void loadGoods(final boolean isRefresh) {
        int page;
        if (isRefresh) {
            page = 0;
        } else {
            currentPage += 1;
            page = currentPage;
        }
        UserHttpHelper.getInstance(this)
                .getPointStoreGoods(page, pageSize, new BaseHttpCallBack<PointstoreListResponse>
                        (PointstoreListResponse.class, this) {
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        if (isRefresh) {
                            ivError.setVisibility(View.VISIBLE);
                            ivNoData.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                        } else {
                            // Undoes the increment so the next load-more asks for the same page
                            // again. Example: after a refresh currentPage is 0; load-more requests
                            // page 1 and sets it to 1; if that fails, it goes back to 0.
                            currentPage -= 1;
                        }
                    }

                    @Override
                    public void onHttpFinish() {
                        super.onHttpFinish();
                        // Stops whichever indicator matches this kind of request: the refresh
                        // spinner or the load-more footer.
                        if (isRefresh) {
                            recyclerView.refreshComplete();
                        } else {
                            recyclerView.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onResultFail(Object rawResponse, PointstoreListResponse response) {
                        super.onResultFail(rawResponse, response);
                        if (isRefresh) {
                            ivError.setVisibility(View.VISIBLE);
                            ivNoData.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                        } else {
                            currentPage -= 1;
                        }
                    }

                    @Override
                    public void onResultSuccess(Object rawResponse, PointstoreListResponse response) {
                        super.onResultSuccess(rawResponse, response);
                        List<PointGoodsDto> list = response.getData();
                        // A page shorter than pageSize is taken to be the last one, so load-more
                        // is switched off; a full page of 10 switches it back on.
                        if (list.size() < pageSize) {
                            recyclerView.setLoadingMoreEnabled(false);
                        } else {
                            recyclerView.setLoadingMoreEnabled(true);
                        }
                        if (isRefresh) {
                            // Resetting the counter makes the next load-more ask for page 1.
                            currentPage = 0;
                            goodsList = list;
                            goodsAdapter.setListAll(goodsList);
                            // An empty first page shows the no-data image in place of the grid;
                            // otherwise the grid is shown and both images are hidden.
                            if (list.size() == 0) {
                                recyclerView.setVisibility(View.INVISIBLE);
                                ivError.setVisibility(View.INVISIBLE);
                                ivNoData.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                ivError.setVisibility(View.INVISIBLE);
                                ivNoData.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // A short appended page also marks the end of the list in the footer.
                            if (list.size() < pageSize) {
                                recyclerView.setNoMore(true);
                            }
                            goodsList.addAll(list);
                            goodsAdapter.setListAll(goodsList);
                        }
                    }
                });
    }

    private void reloadGoods() {
        loadGoods(true);
    }

    private void initRecycler() {
        goodsAdapter = new PointGoodsAdapter(this);
        recyclerView.setAdapter(goodsAdapter);
        // Two spans; orientation constant 1 is StaggeredGridLayoutManager.VERTICAL, so the grid
        // has two columns and scrolls vertically.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, 1);
        recyclerView.setLayoutManager(layoutManager);
        int spaceMargin = getResources().getDimensionPixelSize(R.dimen.gride_list_margin);
        recyclerView.addItemDecoration(new MeSpaceItemDecoration(spaceMargin));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadGoods(true);
            }

            @Override
            public void onLoadMore() {
                loadGoods(false);
            }
        });
    }

    private void initViews() {
        recyclerView = (XRecyclerView) this.findViewById(R.id.activity_pointstore_recyler);
        ivNoData = (ImageView) this.findViewById(R.id.activity_pointstore_nodata_view);
        ivError = (ImageView) this.findViewById(R.id.factivity_pointstore_error_view);

        tvPoint = (TextView) findViewById(R.id.activity_pointstore_tv_point);
        tvHowToGetPoint = (TextView) findViewById(R.id.activity_pointstore_tv_howtogetpoint);
        if (point != -1) {
            tvPoint.setText("我的积分：" + String.valueOf(point));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The point extra is read before initViews uses it, and initRecycler creates the adapter
        // before reloadGoods can deliver results into it.
        point = getIntent().getLongExtra("POINT", -1);
        setContentView(R.layout.activity_pointstore);
        initViews();
        initRecycler();
        reloadGoods();
        bindClicks();

    }
}
