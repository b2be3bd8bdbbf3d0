/*
 * Lists the UserFansDto entries that getFansOrFollows returns for the logged-in account, with
 * pull-to-refresh and load-more requesting ten at a time. onCreateView reads the TYPE argument,
 * wires the list and requests the first page at once. Each request first fetches the login user,
 * then sends that user's token together with the TYPE value and the page counter. The response
 * callbacks keep start in step and switch between the list, an empty image and an error image.
 */
package com.hyphenate.chatuidemo.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.model.UserFansDto;
import com.talviren.ixnetix.rpc.response.MyFanandconcernResponse;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.hyphenate.chatuidemo.R;
import com.hyphenate.chatuidemo.adapter.MessageUserAdapter;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MessageUserFragment extends Fragment {

    private XRecyclerView recyclerView;
    private ImageView noDataView;
    private ImageView errorView;

    private MessageUserAdapter mAdapter;
    private int start = 0;
    private int limit = 10;
    private List<UserFansDto> list = new ArrayList<UserFansDto>();
    /**
     * Taken from the fragment arguments' TYPE, or -1 when absent, and passed unchanged as the
     * request's type.
     */
    private int type;

    private void doRequestData(final boolean isRefresh) {
        // The page request runs inside this callback because it needs the user's token. When no
        // user is returned, nothing is sent and start is not advanced.
        AccountAppUtil.forceGetLoginUser(getContext(),new OnAppResultCallback<UserDto>() {
            @Override
            public   void   onAppResult(UserDto appObj) {
                if(appObj!=null)
                    UserHttpHelper.getInstance(getContext()).getFansOrFollows(appObj.getToken(),type,(isRefresh?0: ++start),limit,null
                            , new BaseHttpCallBack<MyFanandconcernResponse>(MyFanandconcernResponse.class,getContext()) {
                                @Override
                                public void onStarted() {
                                    setShowProgress(true);
                                    super.onStarted();
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    super.onError(ex, isOnCallback);
                                    // A failed refresh shows the error image over the list. A
                                    // failed load-more steps start back so the same page is
                                    // requested next time.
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
                                    // Ends whichever indicator, refresh or load-more, started this
                                    // request.
                                    if(isRefresh)
                                        recyclerView.refreshComplete();
                                    else
                                        recyclerView.loadMoreComplete();
                                }

                                @Override
                                public void onResultFail(Object rawResponse,MyFanandconcernResponse response) {
                                    super.onResultFail(rawResponse, response);
                                    if(isRefresh) {
                                        errorView.setVisibility(View.VISIBLE);
                                        noDataView.setVisibility(View.INVISIBLE);
                                        recyclerView.setVisibility(View.INVISIBLE);

                                    } else
                                        start--;
                                }

                                @Override
                                public void onResultSuccess(Object rawResponse, MyFanandconcernResponse responseObject) {
                                    super.onResultSuccess(rawResponse, responseObject);
                                    // The users sit one level down in the response data, unlike
                                    // the flat list on the search screen.
                                    List<UserFansDto> newList=responseObject.getData().getUserFansDtos();
                                    // Fewer than ten results, for example four, disables
                                    // load-more; a full page of ten enables it again.
                                    if (newList.size() < limit)
                                        recyclerView.setLoadingMoreEnabled(false);
                                    else
                                        recyclerView.setLoadingMoreEnabled(true);
                                    if(isRefresh) {
                                        start = 0;
                                        // Replaces the field with the returned list; later pages
                                        // are appended to this same list.
                                        MessageUserFragment.this.list = newList;
                                        mAdapter.setListAll(MessageUserFragment.this.list);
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

                                        // An empty page reverts the increment, so the counter
                                        // stays on the last page that returned data.
                                        if(newList.size() == 0)
                                            start--;
                                        if(newList.size() < limit)
                                            recyclerView.setNoMore(true);
                                        MessageUserFragment.this.list.addAll(newList);
                                        mAdapter.setListAll(MessageUserFragment.this.list);
                                    }
                                }
                            });

            }
        });
    }

    private void initIds(View view){
        recyclerView=(XRecyclerView)view.findViewById(R.id.fragment_message_user_recyler);
        noDataView=(ImageView)view.findViewById(R.id.fragment_message_user_nodata_img);
        errorView =(ImageView)view.findViewById(R.id.fragment_message_user_iv_errorview);
    }

    private void initRecyler(){
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        mAdapter = new MessageUserAdapter(getContext());
        recyclerView.setAdapter(mAdapter);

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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_message_user,container,false);
        // getArguments() is used directly, so this fragment must be created with an argument
        // Bundle, as MessageFriendFragment does.
        type=getArguments().getInt("TYPE",-1);

        initIds(view);
        initRecyler();
        // The first page is requested as a refresh as soon as the view exists.
        doRequestData(true);
        return view;
    }
}
