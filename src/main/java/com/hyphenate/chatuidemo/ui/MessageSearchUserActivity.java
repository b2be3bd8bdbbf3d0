/*
 * Sends the text of a search field to searchUserByName and lists the returned ShopDto items in a
 * pull-to-refresh, load-more list that requests ten at a time. A search icon tap, the keyboard
 * search action or a pull-down runs a refresh, which reads the query and replaces the list.
 * Scrolling to the end runs a load-more, which requests the next page with the stored query and
 * appends it. The response callbacks reset or step back the start counter and switch between three
 * views: the list, an empty image and an error image.
 */
package com.hyphenate.chatuidemo.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ShopDto;
import com.talviren.ixnetix.rpc.response.ShopListResponse;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.hyphenate.chatuidemo.R;
import com.hyphenate.chatuidemo.adapter.MessageSearchUserAdapter;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MessageSearchUserActivity extends AppCompatActivity {

    private XRecyclerView recyclerView;
    private TextView cancelTv;
    private EditText searchEt;
    private ImageView searchIv;
    private ImageView noDataView;
    private ImageView errorView;

    private MessageSearchUserAdapter mAdapter;
    /**
     * Page counter sent as the start argument. It is 0 after a successful refresh and goes up by
     * one with each load-more.
     */
    private int start = 0;
    private int limit = 10;
    /**
     * Holds the query of the last refresh, so later pages match the list on screen even if the
     * field has since been edited.
     */
    private String query = "";
    private List<ShopDto> list = new ArrayList<ShopDto>();

    private void doRequestData(final boolean isRefresh) {
        // start is incremented before the request goes out, so the failure and empty-result paths
        // below step it back. A refresh re-reads the query from the field, and a load-more reuses
        // that query.
        if(isRefresh)
            query = searchEt.getText().toString().trim();
        // A refresh always sends 0 and leaves start unchanged here. A load-more pre-increments, so
        // with start 0 it sends 1 and leaves start at 1.
        UserHttpHelper.getInstance(this).searchUserByName(query,(isRefresh?0: ++start),limit

                , new BaseHttpCallBack<ShopListResponse>(ShopListResponse.class,this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(true);
                        super.onStarted();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // A failed refresh shows only the error image. A failed load-more keeps
                        // the list and undoes the increment, so the next attempt asks for the same
                        // page.
                        if(isRefresh) {
                            errorView.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                        } else
                            start--;
                    }

                    @Override
                    public void onHttpFinish() {
                        super.onHttpFinish();
                        // Ends the matching indicator so XRecyclerView will accept another pull or
                        // load-more.
                        if(isRefresh)
                            recyclerView.refreshComplete();
                        else
                            recyclerView.loadMoreComplete();
                    }

                    @Override
                    public void onResultFail(Object rawResponse,ShopListResponse response) {
                        super.onResultFail(rawResponse, response);
                        // Uses the same view and counter handling as onError, here for the
                        // result-fail callback.
                        if(isRefresh) {
                            errorView.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);

                        } else
                            start--;
                    }

                    @Override
                    public void onResultSuccess(Object rawResponse, ShopListResponse responseObject) {
                        super.onResultSuccess(rawResponse, responseObject);
                        List<ShopDto> newList=responseObject.getData();
                        // A short page turns load-more off and a full page turns it back on. For
                        // example, 7 items disables it, and a later refresh that returns 10
                        // enables it again.
                        if (newList.size() < limit)
                            recyclerView.setLoadingMoreEnabled(false);
                        else
                            recyclerView.setLoadingMoreEnabled(true);
                        if(isRefresh) {
                            start = 0;
                            // The field now refers to the returned list itself, and later pages
                            // are appended to that list.
                            MessageSearchUserActivity.this.list = newList;
                            mAdapter.setListAll(MessageSearchUserActivity.this.list);
                            // An empty refresh shows the no-data image, not the error image.
                            if (newList.size() == 0) {
                                //控制显示暂无数据或网络错误
                                recyclerView.setVisibility(View.INVISIBLE);
                                errorView.setVisibility(View.INVISIBLE);
                                noDataView.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                noDataView.setVisibility(View.INVISIBLE);
                                errorView.setVisibility(View.INVISIBLE);
                            }
                        } else {

                            // An empty page undoes the increment. For example, start 2 is sent,
                            // nothing comes back, and start returns to 1, so a retry asks for page
                            // 2 again.
                            if(newList.size() == 0)
                                start--;
                            // Also marks the end of the list on the list view, alongside the
                            // load-more disable above.
                            if(newList.size() < limit)
                                recyclerView.setNoMore(true);
                            MessageSearchUserActivity.this.list.addAll(newList);
                            mAdapter.setListAll(MessageSearchUserActivity.this.list);
                        }
                    }
                });
    }

    private void initIds(){
        searchEt=(EditText)findViewById(R.id.activity_message_search_user_et);

        searchIv=(ImageView)findViewById(R.id.activity_message_search_user_iv_search);
        cancelTv=(TextView)findViewById(R.id.activity_message_search_user_tv_cancel);

        recyclerView=(XRecyclerView)findViewById(R.id.activity_message_search_user__recyler);
        noDataView=(ImageView)findViewById(R.id.activity_message_search_user_nodata_img);
        errorView =(ImageView)findViewById(R.id.activity_message_search_user_iv_errorview);

    }

    private void initListener(){
        searchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only input is ignored silently here, while the keyboard path
                // shows a toast instead.
                if(TextUtils.isEmpty(searchEt.getText().toString().trim()))
                    return;

                //搜索数据
                doRequestData(true);
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The search action is always consumed by returning true, even when the input is
                // blank. Other actions return false and fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(TextUtils.isEmpty(searchEt.getText().toString().trim())) {
                        ToastUtil.show(getApplicationContext(),"请输入搜索内容");
                        return true;
                    }

                    doRequestData(true);
                    return true;
                }
                return false;
            }
        });
    }

    private void initRecyler(){
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        mAdapter = new MessageSearchUserAdapter(this);
        recyclerView.setAdapter(mAdapter);

        // A pull-down reruns the search with whatever the field holds, even an empty string,
        // because only the icon and keyboard paths check for blank input.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                doRequestData(true);
            }

            @Override
            public void onLoadMore() {
                doRequestData(false);
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_search_user);

        // Views are looked up before initRecyler and initListener, which both use them. No request
        // is sent here.
        initIds();
        initRecyler();
        initListener();
    }


}
