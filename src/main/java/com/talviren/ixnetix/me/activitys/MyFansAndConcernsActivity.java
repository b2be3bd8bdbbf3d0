/*
 * Shows a paged, searchable list of either the users the signed-in user follows or that user's
 * fans, chosen by the TYPE extra, with a total count above it. Every load goes through loadData,
 * which first obtains the logged-in user and then asks UserHttpHelper for one page.
 * Pull-to-refresh, the search key, cancelling search and tapping the empty or error image each
 * reload from page 0, while reaching the list end fetches the next page. The page counter, the
 * current query and fansList are shared between these requests, and the callbacks switch between
 * the list, the no-data image and the error image.
 */
package com.talviren.ixnetix.me.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.adapters.MyFanandconcernAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.model.UserFansDto;
import com.talviren.ixnetix.rpc.response.MyFanandconcernResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.widget.base.FYTextView;
import com.ixnetix.widget.common.TitleBar;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyFansAndConcernsActivity extends BaseActivity {

    private TitleBar titleBar;
    private FYTextView titleTextView;

    private XRecyclerView recyclerView;
    private TextView countView;
    private MyFanandconcernAdapter adapter;
    /**
     * Zero-based index of the last page loaded. A refresh requests page 0, and a load-more
     * increments this before sending; the increment is undone when that load-more fails or returns
     * nothing.
     */
    private int page = 0;
    /**
     * Items asked for per request. A reply shorter than this is taken to mean the last page was
     * reached.
     */
    private int pageSize = 10;

    private String token;
    /**
     * Stays -1 when the extra is absent; then no title text is set and -1 is still sent with each
     * request.
     */
    private int type;//1:我的关注 2:我的粉丝
    private EditText searchEditText;
    /**
     * Search key used by every page of the current listing. It is captured only on refresh, so
     * later load-more pages keep the first page's key even if the box is edited meanwhile.
     */
    private String query = "";
    private ImageView searchCancelView;
    private RelativeLayout searchLayout;
    private ImageView noDataView;
    private ImageView errorView;
    /**
     * Items shown so far. A refresh replaces it with the response list, and a load-more extends it
     * in place.
     */
    private List<UserFansDto> fansList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_myfansandconcerns);
        Intent intent = getIntent();
        token = intent.getStringExtra("TOKEN");
        type = intent.getIntExtra("TYPE", -1);
        // findViews must run first because every later step reads the view fields.
        // initRecyclerView must precede initTitle, which fires the first loadData(true) and needs
        // the adapter and loading listener in place.
        findViews();
        initRecyclerView();
        initTitle();
        bindListeners();
    }

    private void bindListeners() {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // 3 is the value of EditorInfo.IME_ACTION_SEARCH, the keyboard's search key. Other
                // actions return false so their default handling applies.
                if (actionId == 3) {
                    String key = searchEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(key)) {
                        ToastUtil.show(getApplicationContext(), "请输入搜索内容");
                        // An empty or all-space key only shows a toast and consumes the action, so
                        // no request is sent.
                        return true;
                    }
                    InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Toggling closes the keyboard, which is open while the user types. The key
                    // itself is not passed on, because loadData(true) reads it again from the box.
                    m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    loadData(true);
                    return true;
                } else {
                    return false;
                }
            }

        });

        titleBar.setRightImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search bar takes the title bar's place until the cancel icon is tapped.
                searchLayout.setVisibility(View.VISIBLE);
                titleBar.setVisibility(View.GONE);
            }
        });

        searchCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleBar.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                // Clearing the text before loadData(true) matters: the refresh reads the now-empty
                // box, so the query resets and the unfiltered list reloads.
                searchEditText.setText("");
                InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                m.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                loadData(true);
            }
        });

        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(true);
            }
        });

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(true);
            }
        });

    }

    /**
     * With refresh true, loading starts over from page 0 using the key now in the search box; with
     * false, it asks for the next page with the stored key. Example: after a refresh page is 0 and
     * the first load-more asks for page 1. If that request fails, page drops back to 0, so the
     * next attempt again asks for page 1.
     */
    private void loadData(final boolean refresh) {
        AccountAppUtil.forceGetLoginUser(this, new OnAppResultCallback() {
            @Override
            public void onAppResult(Object object) {
                handleUser((UserDto) object);
            }

            private void handleUser(UserDto object) {
                // When the login callback yields no user, nothing is requested.
                if (object == null) {
                    return;
                }
                if (refresh) {
                    query = searchEditText.getText().toString().trim();
                }
                String key = query;
                // An empty key is passed as null rather than as an empty string.
                if (TextUtils.isEmpty(key)) {
                    key = null;
                }
                // The page index is chosen here. A refresh sends 0 without touching page, which is
                // reset only on success; a load-more increments page before sending.
                UserHttpHelper.getInstance(MyFansAndConcernsActivity.this).getFansOrFollows(object.getToken(), type, refresh ? 0 : ++page,
                        pageSize, key, new BaseHttpCallBack<MyFanandconcernResponse>(MyFanandconcernResponse.class, MyFansAndConcernsActivity.this) {
                            @Override
                            public void onError(Throwable throwable, boolean isOnCallback) {
                                super.onError(throwable, isOnCallback);
                                // A failed refresh hides the list and shows the error image, which
                                // can be tapped to retry. A failed load-more only undoes the page
                                // increment, so the same page is asked for next time.
                                if (refresh) {
                                    errorView.setVisibility(View.VISIBLE);
                                    noDataView.setVisibility(View.INVISIBLE);
                                    recyclerView.setVisibility(View.INVISIBLE);
                                } else {
                                    page--;
                                }
                            }

                            @Override
                            public void onHttpFinish() {
                                super.onHttpFinish();
                                // Ends whichever XRecyclerView indicator this request was started
                                // from: pull-to-refresh or load-more.
                                if (refresh) {
                                    recyclerView.refreshComplete();
                                } else {
                                    recyclerView.loadMoreComplete();
                                }
                            }

                            @Override
                            public void onResultFail(Object result, MyFanandconcernResponse obj) {
                                super.onResultFail(result, obj);
                                if (refresh) {
                                    errorView.setVisibility(View.VISIBLE);
                                    noDataView.setVisibility(View.INVISIBLE);
                                    recyclerView.setVisibility(View.INVISIBLE);
                                } else {
                                    page--;
                                }
                            }

                            @Override
                            public void onResultSuccess(Object result, MyFanandconcernResponse obj) {
                                super.onResultSuccess(result, obj);
                                List<UserFansDto> userList = obj.getData().getUserFansDtos();
                                Integer countattent = obj.getData().getCount();
                                // The total from the response goes to the count view. A null count
                                // leaves the previous text in place.
                                if (countattent != null) {
                                    countView.setText(String.valueOf(countattent.intValue()));
                                }
                                // Load-more stays enabled only while full pages arrive. With
                                // pageSize 10, a reply of 7 items disables it and a reply of 10
                                // keeps it on.
                                if (userList.size() < pageSize)
                                    recyclerView.setLoadingMoreEnabled(false);
                                else
                                    recyclerView.setLoadingMoreEnabled(true);
                                if (refresh) {
                                    page = 0;
                                    // The response list itself becomes fansList, so later
                                    // load-more pages are appended to that same list.
                                    fansList = userList;
                                    adapter.setListAll(fansList);
                                    // An empty first page shows the no-data image, which also
                                    // reloads when tapped.
                                    if (userList.size() == 0) {
                                        recyclerView.setVisibility(View.INVISIBLE);
                                        errorView.setVisibility(View.INVISIBLE);
                                        noDataView.setVisibility(View.VISIBLE);
                                    } else {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noDataView.setVisibility(View.INVISIBLE);
                                        errorView.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    if (userList.size() == 0) {
                                        // An empty extra page undoes the increment, so page stays
                                        // on the last page that had items. A short page also sets
                                        // the footer to its no-more state.
                                        page--;
                                    }
                                    if (userList.size() < pageSize) {
                                        recyclerView.setNoMore(true);
                                    }
                                    fansList.addAll(userList);
                                    adapter.setListAll(fansList);
                                }
                            }
                        });
            }
        });
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MyFanandconcernAdapter(this);
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh and reaching the end both route into loadData and differ only in the
        // refresh flag.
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
    }

    private void initTitle() {
        if (type == 1) {
            titleTextView.setText("我的关注");
        } else if (type == 2) {
            titleTextView.setText("我的粉丝");
        }
        // First load: page 0 with the search box still empty, so the full list is requested.
        loadData(true);
    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.activity_my_fansandconcerns_titlebar);
        titleTextView = titleBar.getTitleTextView();
        recyclerView = (XRecyclerView) findViewById(R.id.activity_my_fansandconcerns_recyler);
        countView = (TextView) findViewById(R.id.activity_my_fansandconcerns_tv_count);
        searchEditText = (EditText) findViewById(R.id.me_activity_fansandconcerns_search_et);
        searchCancelView = (ImageView) findViewById(R.id.me_activity_fansandconcerns_search_cancel_iv);
        searchLayout = (RelativeLayout) findViewById(R.id.me_activity_fansandconcerns_search_rl);
        noDataView = (ImageView) findViewById(R.id.activity_my_fansandconcerns_nodata_img);
        errorView = (ImageView) findViewById(R.id.activity_my_fansandconcerns_iv_errorview);
    }

}
