/*
 * Screen that lists the replies to one forum comment and lets the user post a new reply to it. The
 * comment and forum ids come from the intent, and loadComments fetches pages of replies into a
 * shared list that both the adapter and the count label read. After a successful post the input is
 * cleared, the first page is reloaded and a local COMMENT_CHANGED broadcast is sent. The receiver
 * registered in onCreate and removed in onDestroy reloads the first page whenever that broadcast
 * arrives.
 */
package com.talviren.ixnetix.home.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.ixnetix.home.KebordUtil;
import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.home.adapters.ColumnCommentorreplyAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ForumCommentDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.ColumnCommentorreplyListResponse;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ColumnReplyActiviy extends BaseActivity {
    private TextView countView;
    private XRecyclerView recyclerView;
    private ImageView nodataImage;
    private ImageView errorImage;
    private EditText commentInput;
    private TextView submitButton;
    /**
     * -1 when the intent has no FORUMID; it is sent with each new reply.
     */
    private int forumId;
    /**
     * Index of the last page appended. A successful first-page load resets it to 0 and only a
     * successful load-more advances it.
     */
    private int page = 0;
    /**
     * Used both as the requested page size and as the full-page threshold.
     */
    private int pageSize = 10;

    private List<ForumCommentDto> comments = new ArrayList<>();
    private ColumnCommentorreplyAdapter adapter;
    /**
     * Id of the comment whose replies are listed, also sent as the parent of a posted reply; -1
     * when the intent lacks COMMENTID.
     */
    private int commentId;

    private LocalBroadcastManager broadcastManager;
    private MyComnentBroadcastReceiver receiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_column_reply);
        commentId = getIntent().getIntExtra("COMMENTID", -1);
        forumId = getIntent().getIntExtra("FORUMID", -1);
        // This registration is paired with the unregister in onDestroy. initViews must run before
        // loadFirstPage because the request callbacks touch the views.
        registerReceiver();
        initViews();
        initRecycler();
        loadFirstPage();
        bindListeners();
    }

    // 注册广播接收器
    private void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new MyComnentBroadcastReceiver();
        IntentFilter filter = new IntentFilter("COMMENT_CHANGED");
        broadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps broadcasts from reaching a destroyed
        // activity's views.
        broadcastManager.unregisterReceiver(receiver);
        super.onDestroy();
    }

    // 广播接受者
    private class MyComnentBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any COMMENT_CHANGED on this process's LocalBroadcastManager reloads the first page,
            // including the one this screen sends after posting.
            if ("COMMENT_CHANGED".equals(action)) {
                loadFirstPage();
            }
        }
    }

    // 绑定监听器
    private void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input sends nothing; the text is trimmed again when it
                // is sent.
                if (TextUtils.isEmpty(commentInput.getText().toString().trim())) {
                    return;
                }

                AccountAppUtil.forceGetLoginUser(ColumnReplyActiviy.this, new OnAppResultCallback<UserDto>() {
                    @Override
                    public void onAppResult(UserDto result) {
                        handleUser(result);
                    }

                    private void handleUser(UserDto result) {
                        // A null result sends nothing and keeps the typed text.
                        if (result != null) {
                            UserHttpHelper.getInstance(ColumnReplyActiviy.this).addForumComment(result.getToken(), forumId, commentInput.getText().toString().trim(), commentId, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ColumnReplyActiviy.this) {

                                @Override
                                public void onResultSuccess(Object rawResponse, GeneralResponse baseResponse) {
                                    super.onResultSuccess(rawResponse, baseResponse);
                                    // On success the keyboard is hidden, the input cleared and the
                                    // first page reloaded here, and then other listeners are
                                    // notified. The broadcast uses the application context, which
                                    // reaches the same process-wide LocalBroadcastManager.
                                    KebordUtil.hideKeyboard(commentInput, ColumnReplyActiviy.this);
                                    commentInput.setText("");
                                    loadComments(true);
                                    Intent intent = new Intent("COMMENT_CHANGED");//创建意图对象
                                    LocalBroadcastManager.getInstance(ColumnReplyActiviy.this.getApplicationContext()).sendBroadcast(intent);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * @param clearData true-> 刷新加载初始，false->加载更多
     */
    private void loadComments(final boolean clearData) {
        // Logged-out users fetch replies with a null token instead of being sent to login.
        String token = !AccountAppUtil.isLogin() ? null : AccountAppUtil.getToken().getToken();
        UserHttpHelper.getInstance(this).getCommentReplies(token, commentId, clearData ? 0 : page + 1, pageSize, new BaseHttpCallBack<ColumnCommentorreplyListResponse>(ColumnCommentorreplyListResponse.class, this) {

            @Override
            public void onStarted() {
                // Unlike AllColumnActivity, the progress flag is turned off after the base start
                // handling.
                super.onStarted();
                setShowProgress(false);
            }

            @Override
            public void onHttpFinish() {
                super.onHttpFinish();
                if (clearData) {
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Only a first-page failure swaps the list for the error image; a failed load-more
                // keeps what is shown.
                if (clearData) {
                    errorImage.setVisibility(View.VISIBLE);
                    nodataImage.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onResultFail(Object rawResponse, ColumnCommentorreplyListResponse baseResponse) {
                super.onResultFail(rawResponse, baseResponse);
                if (clearData) {
                    errorImage.setVisibility(View.VISIBLE);
                    nodataImage.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onResultSuccess(Object rawResponse, ColumnCommentorreplyListResponse baseResponse) {
                super.onResultSuccess(rawResponse, baseResponse);
                List<ForumCommentDto> temp = baseResponse.getData();
                // Fewer than pageSize replies ends paging, so 4 replies turn load-more off and 10
                // keep it on.
                if (temp.size() < pageSize) {
                    recyclerView.setLoadingMoreEnabled(false);
                } else {
                    recyclerView.setLoadingMoreEnabled(true);
                }

                if (clearData) {
                    page = 0;
                    // The response list becomes the backing list, so later pages are appended into
                    // it.
                    comments = temp;
                    adapter.setListAll(comments);
                    if (temp.size() != 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        nodataImage.setVisibility(View.INVISIBLE);
                        errorImage.setVisibility(View.INVISIBLE);
                    } else {
                        recyclerView.setVisibility(View.INVISIBLE);
                        errorImage.setVisibility(View.INVISIBLE);
                        nodataImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (temp.size() < pageSize) {
                        recyclerView.setNoMore(true);
                    }
                    // Trace: a refresh leaves page at 0, a load-more then asks for page 1, and on
                    // success page moves to 1.
                    page++;
                    comments.addAll(temp);
                    adapter.setListAll(comments);
                }

                // The label counts loaded replies, not a server total, so a first page of 10 and a
                // second of 4 shows 14.
                if (comments != null && comments.size() > 0) {
                    countView.setText(String.valueOf(comments.size()));
                } else {
                    countView.setText(String.valueOf(0));
                }
            }
        });
    }

    // 加载第一页
    private void loadFirstPage() {
        loadComments(true);
    }

    // 初始化RecyclerView
    private void initRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ColumnCommentorreplyAdapter(this,"2");
        recyclerView.setAdapter(adapter);
        // Both gestures start off, and the first full page from the server turns load-more on.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadComments(true);
            }

            @Override
            public void onLoadMore() {
                loadComments(false);
            }
        });
    }

    private void initViews() {
        countView = (TextView) findViewById(R.id.activity_reply_count);
        recyclerView = (XRecyclerView) findViewById(R.id.activity_reply_recyler);
        nodataImage = (ImageView) findViewById(R.id.activity_reply_nodata_img);
        errorImage = (ImageView) findViewById(R.id.activity_reply_iv_errorview);
        commentInput = (EditText) findViewById(R.id.activity_reply_comment_et);
        submitButton = (TextView) findViewById(R.id.activity_reply_comment_tv);
    }
}
