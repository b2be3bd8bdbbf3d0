/*
 * Shows the refund details of one order passed in the intent extra "DATA": the refund type, the
 * reason text, further reason entries in a list, and the time left on the return window. onCreate
 * reads the order, fills the type label from the order status, sets up a static list and requests
 * the refund record. When the record arrives, bindRefund parses its JSON reason into entries and
 * computes the remaining time. Tapping any list entry re-parses the same reason and opens every
 * image entry in an image viewer.
 */
package com.talviren.ixnetix.me.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.ixnetix.me.MeAppUtil;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.adapters.ReturnContentAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ColumnContentDto;
import com.talviren.ixnetix.rpc.model.OrderDto;
import com.talviren.ixnetix.rpc.model.OrderRefundDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.ReturnDetailResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zhouyou.recyclerview.XRecyclerView;
import com.zhouyou.recyclerview.adapter.BaseRecyclerViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReturnDetailActivity extends BaseActivity {
    private TextView styleView;
    private LinearLayout returnTimeLayout;
    private TextView reasonView;
    private OrderDto order;
    /**
     * Null until the detail request succeeds; the item click handler returns early while it is
     * null.
     */
    private OrderRefundDto refund;


    private XRecyclerView contentRecycler;
    private ReturnContentAdapter contentAdapter;

    private TextView restTimeView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_detail);
        // The order must be read before findViews, because findViews calls order.getStatus() to
        // choose the type label.
        order = (OrderDto) getIntent().getSerializableExtra("DATA");
        findViews();
        initRecycler();
        loadRefund();
        contentAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object data, int position) {
                if (refund == null) {
                    return;
                }
                // All entries of type 2 are gathered as image URLs and shown together, whichever
                // row was tapped. If parsing fails or no entry is an image, nothing opens.
                ArrayList<ColumnContentDto> images = parseColumnContents(refund.getReason());
                if (images != null && images.size() > 0) {
                    ArrayList<String> imgs = new ArrayList<>();
                    for (ColumnContentDto c : images) {
                        if (c.getType() == 2) {
                            imgs.add(c.getImgUrl());
                        }
                    }
                    if (imgs.size() > 0) {
                        String[] res = new String[imgs.size()];
                        for (int i = 0; i < imgs.size(); i++) {
                            res[i] = imgs.get(i);
                        }
                        MeAppUtil.openShowImages(ReturnDetailActivity.this, res);
                    }
                }
            }
        });
    }

    /**
     * 计算剩余时间
     *
     * @param order 订单
     * @param day   期限天数
     * @return 剩余秒数
     */
    private long getRestSeconds(OrderDto order, int day) {
        // Remaining seconds equal the window of day days minus the time since returnTime. With day
        // 2 and 30 hours elapsed, 48h minus 30h leaves 18h, which gives 64800. The result goes
        // negative once the window has passed, and a parse failure yields 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = order.getReturnTime();
        try {
            Date d = sdf.parse(time);
            Long start = d.getTime();
            Date e = new Date(System.currentTimeMillis());
            Long end = e.getTime();
            long mm = 24L * 60L * 60L * 1000L * day;
            long distance = mm - (new Long(end) - new Long(start));
            return distance / 1000L;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0L;
    }

    /**
     * Parses a JSON array of objects into ColumnContentDto entries. An empty array gives an empty
     * list, while any parse failure, including input that is not an array, returns null, so
     * callers must check for null.
     */
    public static ArrayList<ColumnContentDto> parseColumnContents(String json) {
        ArrayList<ColumnContentDto> contents = new ArrayList<>();
        try {
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(json);
            JsonArray array = element.getAsJsonArray();
            for (JsonElement ele : array) {
                ColumnContentDto content = gson.fromJson(ele, ColumnContentDto.class);
                contents.add(content);
            }
            return contents;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void initRecycler() {
        LinearLayoutManager m = new LinearLayoutManager(this);
        contentRecycler.setLayoutManager(m);
        contentAdapter = new ReturnContentAdapter(this);
        contentRecycler.setAdapter(contentAdapter);
        // Both paging and pull-to-refresh are turned off because the refund entries arrive in a
        // single response.
        contentRecycler.setLoadingMoreEnabled(false);
        contentRecycler.setPullRefreshEnabled(false);
    }


    /**
     * Only the success path is handled; on failure, refund stays null and the screen keeps its
     * initial content.
     */
    private void loadRefund() {
        AccountAppUtil.forceGetLoginUser(this, new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto userDto) {
                if (userDto != null) {
                    UserHttpHelper
                            .getInstance(ReturnDetailActivity.this)
                            .getReturnDetail(
                                    userDto.getToken(),
                                    order.getOrderId(),
                                    new BaseHttpCallBack<ReturnDetailResponse>(ReturnDetailResponse.class, ReturnDetailActivity.this) {

                                        @Override
                                        public void onResultSuccess(Object rawResponse, ReturnDetailResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            refund = response.getData();
                                            bindRefund();
                                        }
                                    }
                            );
                }
            }
        });

    }

    private void bindRefund() {
        long restSeconds;
        // The first entry is treated as the headline: its text fills reasonView only if it is type
        // 0, but it is removed either way and the remaining entries go to the list.
        ArrayList<ColumnContentDto> contents = parseColumnContents(refund.getReason());
        if (contents != null && !contents.isEmpty()) {
            ColumnContentDto l = contents.get(0);
            if (l.getType() == 0) {
                reasonView.setText(l.getContent());
            }
            contents.remove(l);
            contentRecycler.setVisibility(View.VISIBLE);
            contentAdapter.setListAll(contents);
        }
        // The countdown is shown only when returnStatus is 1. Order status 2 uses a 2-day window
        // and any other status 3 days. For example, 64800 seconds is 1080 minutes, shown as 18
        // hours 0 minutes.
        if (order.getReturnStatus() == 1) {
            if (order.getStatus() == 2) {
                restSeconds = getRestSeconds(order, 2);
                // A passed deadline shows zero and skips the formatting. A parse failure returns
                // 0, which is not negative, so it is formatted as 0 hours 0 minutes.
                if (restSeconds < 0) {
                    restTimeView.setText("0时0分");
                    return;
                }
                long restMinutes = restSeconds / 60L;
                long hour = restMinutes / 60L;
                long minute = restMinutes % 60L;
                restTimeView.setText(hour + "小时" + minute + "分");
            } else {
                restSeconds = getRestSeconds(order, 3);
                if (restSeconds < 0) {
                    restTimeView.setText("0时0分");
                    return;
                }
                long restMinutes = restSeconds / 60L;
                long hour = restMinutes / 60L;
                long minute = restMinutes % 60L;
                restTimeView.setText(hour + "小时" + minute + "分");
            }
        } else {
            // For any returnStatus other than 1, the whole remaining-time row is hidden.
            returnTimeLayout.setVisibility(View.GONE);
        }
    }

    private void findViews() {
        styleView = (TextView) findViewById(R.id.activity_return_detail_tv_style);
        reasonView = (TextView) findViewById(R.id.activity_return_detail_tv_reason);
        contentRecycler = (XRecyclerView) findViewById(R.id.activity_return_detail_recyler);
        restTimeView = (TextView) findViewById(R.id.activity_return_detail_tv_resttime);
        // Status 2 labels the request as refund only, and any other status as return and refund;
        // bindRefund uses the same status test to pick the countdown length.
        if (order.getStatus() == 2) {
            styleView.setText("仅退款");
        } else {
            styleView.setText("退货并退款");
        }

        returnTimeLayout = (LinearLayout) findViewById(R.id.activity_return_detail_ll_return_time);
    }


}
