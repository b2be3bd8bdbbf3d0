/*
 * Shows the paged comment list for one product and lets a signed-in user post a new comment.
 * onCreate binds the views, registers a local refresh receiver, sets up the adapter, reads the
 * product ID from the intent and loads page 0, then attaches the refresh, load-more and
 * add-comment listeners. loadComments is the single loader: pull-to-refresh, a successful post and
 * the REFRESH_GOODSINFO broadcast all reload page 0, while load-more advances the shared
 * pageIndex. Each load flattens top-level comments and their replies into one adapter list and a
 * count. On destroy it broadcasts REFRESH_GOODSINFO to listening screens and unregisters its own
 * receiver.
 */
package com.talviren.ixnetix.mall.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.mall.adapters.GoodsinfoCommentAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.GoodsCommentDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.AllCommentResponse;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.widget.common.TitleBar;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部评论界面
 */
public class AllCommentActivity extends BaseActivity {

    private XRecyclerView recyclerView;
    private GoodsinfoCommentAdapter commentAdapter;
    private TextView addCommentButton;
    private TitleBar titleBar;
    private TextView countText;
    /**
     * Product whose comments are shown and posted; it is -1 when the intent has no GOODSID extra.
     */
    private int goodsId;
    /**
     * Page size sent to the server and also the threshold for the last page: a response shorter
     * than this turns load-more off.
     */
    private int pageSize = 10;
    /**
     * Index of the last page loaded. A refresh resets it to 0, and load-more increments it before
     * the request and undoes that on failure or on an empty page.
     */
    private int pageIndex = 0;
    /**
     * Top-level comments loaded so far, in server order. Replies are not stored here; they are
     * expanded each time the adapter list is rebuilt.
     */
    private List<GoodsCommentDto> comments;
    /**
     * Kept in a field so the submit success callback and onDestroy can dismiss the popup that was
     * opened last.
     */
    private PopupWindow popupWindow;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Registered in onCreate and unregistered in onDestroy through localBroadcastManager.
     */
    private MyRefreshBroadcastReceiver refreshReceiver;
    private ImageView emptyImage;
    private LinearLayout commentContainer;

    /**
     * 初始化recyclerview
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        commentAdapter = new GoodsinfoCommentAdapter(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(commentAdapter);
    }

    /**
     * 弹出添加评论窗口
     */
    private void showAddCommentWindow(View view) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_add_comment_window, null, false);
        // The fourth argument makes the popup focusable so the EditText can take keyboard input,
        // and MATCH_PARENT on both sides covers the whole window. A new popup is built on every
        // call and replaces the field.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0000000));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);

        final EditText commentEditText = (EditText) contentView.findViewById(R.id.window_add_comment_et_content);
        TextView submitButton = (TextView) contentView.findViewById(R.id.window_add_comment_tv_submit);
        TextView cancelButton = (TextView) contentView.findViewById(R.id.window_add_comment_tv_cancel);

        // The passed view only supplies the window to attach to; the position comes from the
        // gravity and the zero offsets.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);//显示在屏幕中央

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed first, so input made only of spaces counts as empty and is
                // rejected with a toast.
                final String commentText = commentEditText.getText().toString().trim();
                if (TextUtils.isEmpty(commentText)) {
                    ToastUtil.show(getApplicationContext(), "请输入评论");
                    return;
                }
                //检查用户是否登陆
                if (!AccountAppUtil.isLogin()) {
                    // In the signed-out case the popup is closed before the login screen is
                    // requested. The login result is not used here, so the typed text is not
                    // submitted from this path.
                    popupWindow.dismiss();
                    AccountAppUtil.forceGetLoginUser(AllCommentActivity.this, new OnAppResultCallback() {
                        @Override
                        public void onAppResult(Object object) {
                            handleUser((UserDto) object);
                        }

                        private void handleUser(UserDto userDto) {
                        }
                    });
                    return;
                }
                // In the signed-in case the user is fetched only to obtain the token; a null user
                // sends nothing.
                AccountAppUtil.forceGetLoginUser(AllCommentActivity.this, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object object) {
                        handleUser((UserDto) object);
                    }

                    private void handleUser(UserDto userDto) {
                        if (userDto != null) {
                            submitComment(userDto.getToken(), goodsId, commentText);
                        }
                    }
                });
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AllCommentActivity.this.popupWindow.dismiss();
            }
        });

    }

    /**
     * 提交评论
     *
     * @param token   TOKEN
     * @param goodsId 商品ID
     * @param content 评论内容
     */
    private void submitComment(final String token, final int goodsId, final String content) {
        // Only the token, product ID and text are supplied; the two null arguments are passed to
        // addComment as they are.
        UserHttpHelper.getInstance(this).addComment(token, goodsId, null, content, null, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, this) {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onResultFail(Object result, GeneralResponse model) {
                super.onResultFail(result, model);
            }

            @Override
            public void onResultSuccess(Object result, GeneralResponse model) {
                super.onResultSuccess(result, model);

                // After a successful post the list has at least one comment, so the count and list
                // are shown and the empty image is hidden before page 0 is reloaded.
                countText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);

                loadComments(true);
                // The toast text is the report message returned by the server.
                ToastUtil.show(getApplicationContext().getApplicationContext(), model.getReport());
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

            }

        });
    }

    /**
     * 加载评论列表
     *
     * @param isRefreshing 是否为刷新操作（true为下拉刷新操作）
     */
    private void loadComments(final boolean isRefreshing) {
        // Comments can be read while signed out; in that case the token stays null.
        String token = null;
        if (AccountAppUtil.isLogin()) {
            token = AccountAppUtil.getToken().getToken();
        }
        // A refresh asks for page 0 without touching pageIndex here. Load-more increments first,
        // so with pageIndex 2 it requests page 3.
        UserHttpHelper.getInstance(this).getComments(token, goodsId, isRefreshing ? 0 : ++pageIndex, pageSize, new BaseHttpCallBack<AllCommentResponse>(AllCommentResponse.class, this) {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A failed refresh leaves nothing to show, so the empty image replaces the list. A
                // failed load-more rolls pageIndex back so a retry asks for the same page again;
                // for example, 3 goes back to 2.
                if (isRefreshing) {
                    emptyImage.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                } else {
                    --pageIndex;
                }
            }

            @Override
            public void onHttpFinish() {
                super.onHttpFinish();
                // Stops whichever indicator started this request, on both the success path and the
                // failure path.
                if (isRefreshing) {
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onResultFail(Object result, AllCommentResponse model) {
                super.onResultFail(result, model);
                if (isRefreshing) {
                    emptyImage.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                } else {//加载更多失败后，下次请求的页码减少1
                    --pageIndex;
                }
            }

            @Override
            public void onResultSuccess(Object result, AllCommentResponse model) {
                super.onResultSuccess(result, model);
                List<GoodsCommentDto> list = model.getData();
                // A short page means there is no more data: 7 items with pageSize 10 turns
                // load-more off. A full page of 10 keeps it on, even if the next page turns out to
                // be empty.
                if (list.size() < pageSize) {
                    recyclerView.setLoadingMoreEnabled(false);//不能加载更多
                } else {
                    recyclerView.setLoadingMoreEnabled(true);//可以加载更多
                }

                if (isRefreshing) {
                    // A refresh replaces the stored list with page 0 instead of appending to it.
                    pageIndex = 0;//重置页码
                    comments = list;

                    // Each comment is followed by its replies, so 3 comments with 2 replies each
                    // give 9 rows and "9条评论：". The adapter and the count are replaced only when
                    // the page has entries.
                    if (comments != null && comments.size() > 0) {
                        List<GoodsCommentDto> all = new ArrayList<>();
                        for (GoodsCommentDto dto : comments) {
                            all.add(dto);
                            if (dto.getReplys() != null && dto.getReplys().size() > 0) {
                                for (GoodsCommentDto reply : dto.getReplys()) {
                                    all.add(reply);
                                }
                            }
                        }
                        countText.setText(String.valueOf(all.size()) + "条评论：");
                        commentAdapter.setListAll(all);
                    }

                    if (list.size() == 0) {//数据为空时隐藏列表
                        recyclerView.setVisibility(View.INVISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    // The empty image is hidden on every successful refresh, including an empty
                    // one, where the list is hidden as well.
                    emptyImage.setVisibility(View.INVISIBLE);

                    return;//下拉刷新直接返回
                }

                if (list.size() == 0) {//上拉加载更多时，没有拿到数据回退页码
                    --pageIndex;
                }

                // Besides turning load-more off above, setNoMore marks the list footer as finished
                // when the page is short.
                if (list.size() < pageSize) {
                    recyclerView.setNoMore(true);
                }
                // The new page is appended to the stored top-level list, and then the whole
                // flattened list is rebuilt from the start, not only the new rows.
                comments.addAll(list);

                if (comments != null && comments.size() > 0) {
                    List<GoodsCommentDto> all = new ArrayList<>();
                    for (GoodsCommentDto dto : comments) {
                        all.add(dto);
                        if (dto.getReplys() != null && dto.getReplys().size() > 0) {
                            for (GoodsCommentDto reply : dto.getReplys()) {
                                all.add(reply);
                            }
                        }
                    }
                    countText.setText(String.valueOf(all.size()) + "条评论：");
                    commentAdapter.setListAll(all);
                }
            }

            @Override
            public void onStarted() {
                //关掉请求框
                setShowProgress(false);
                // The flag is switched off before super.onStarted() so it is already off when the
                // base callback starts. The list's own indicators are stopped in onHttpFinish.
                super.onStarted();
            }
        });
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh always reloads from page 0 and replaces the list.
                loadComments(true);
            }

            @Override
            public void onLoadMore() {
                loadComments(false);
            }
        });

        //添加评论的点击监听器
        addCommentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Signed-out users get the login screen instead of the popup. The login result is
                // ignored, so the button has to be tapped again afterwards.
                if (AccountAppUtil.isLogin()) {
                    showAddCommentWindow(commentContainer);
                } else {
                    AccountAppUtil.forceGetLoginUser(AllCommentActivity.this, new OnAppResultCallback() {
                        @Override
                        public void onAppResult(Object object) {
                            handleUser((UserDto) object);
                        }

                        private void handleUser(UserDto userDto) {

                        }
                    });
                }
            }
        });
    }

    /**
     * 读取商品ID
     */
    private void readGoodsId() {
        Intent intent = getIntent();
        goodsId = intent.getIntExtra("GOODSID", -1);
        // finish() only schedules closing the screen, so the load below still runs.
        if (goodsId == -1) {
            finish();
        }

        //获取商品ID之后，加载数据
        loadComments(true);
    }

    private void initViews() {
        addCommentButton = (TextView) findViewById(R.id.activity_allcomment_tv_add_comment);
        recyclerView = (XRecyclerView) findViewById(R.id.activity_allcomment_listview);
        countText = (TextView) findViewById(R.id.activity_allcomment_tv_count);
        emptyImage = (ImageView) findViewById(R.id.activity_allcomment_iv_nocomment);
        commentContainer = (LinearLayout) findViewById(R.id.activity_all_comment_ll);
        titleBar = (TitleBar) findViewById(R.id.activity_all_comment_titlebar);
    }

    private class MyRefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This is the same action the screen sends in onDestroy; any other sender of it
            // triggers a reload of page 0.
            if ("REFRESH_GOODSINFO".equals(intent.getAction())) {
                loadComments(true);
            }
        }
    }

    private void registerRefreshReceiver() {
        //刷新广播
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        refreshReceiver = new MyRefreshBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("REFRESH_GOODSINFO");
        localBroadcastManager.registerReceiver(refreshReceiver, filter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_comment);

        // Views are bound first because every later step uses these fields. The adapter is set up
        // before readGoodsId starts the first load, so the first response always finds
        // commentAdapter set.
        initViews();
        registerRefreshReceiver();
        initRecyclerView();
        readGoodsId();
        setListeners();

    }

    @Override
    protected void onDestroy() {
        //发广播刷新商品详情界面
        Intent intent = new Intent("REFRESH_GOODSINFO");
        // Sent through the application context before the receiver is unregistered, so listening
        // screens can refresh their product data.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        localBroadcastManager.unregisterReceiver(refreshReceiver);

        // Dismissed here so the popup does not outlive the activity window.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        super.onDestroy();
    }
}
