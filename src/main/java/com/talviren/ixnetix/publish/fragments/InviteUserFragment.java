/*
 * Lists users page by page for the TYPE given in the fragment arguments. onCreateView reads the
 * type, finds the views, sets up the adapter and starts a refresh. loadFans gets the logged-in
 * user, then asks for one page of pageSize users with that user's token. A refresh (z true) asks
 * for page 0 and replaces the list, while a load-more (z false) asks for the next page and
 * appends. The page counter, the fans list and the list, empty and error views are shared between
 * these calls and the response callbacks.
 */
package com.talviren.ixnetix.publish.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talviren.ixnetix.publish.R;
import com.talviren.ixnetix.publish.adapters.PublishUserAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.model.UserFansDto;
import com.talviren.ixnetix.rpc.response.MyFanandconcernResponse;
import com.ixnetix.lib.basic.BaseFragment;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class InviteUserFragment extends BaseFragment {
    private PublishUserAdapter adapter;
    private XRecyclerView recyclerView;
    private ImageView errorView;
    private ImageView noDataView;
    /**
     * Index of the last page requested; refresh resets it to 0 after success, and load-more raises
     * it before the request and lowers it again on failure.
     */
    private int page = 0;
    /**
     * A page shorter than this means no more pages exist.
     */
    private int pageSize = 10;
    /**
     * After a refresh this is the list object from the response itself, and load-more appends into
     * it.
     */
    private List<UserFansDto> fans = new ArrayList();
    private int type;
    private void refresh(){
        loadFans(true);
    }
    private void initViews(ViewGroup view) {
        this.recyclerView = (XRecyclerView) view.findViewById(R.id.fragment_inviteuser_recyler);
        this.noDataView = (ImageView) view.findViewById(R.id.fragment_inviteuser_nodataview);
        this.errorView = (ImageView) view.findViewById(R.id.fragment_inviteuser_errorview);
    }

    private void loadFans(final boolean z) {
        AccountAppUtil.forceGetLoginUser(getContext(), new OnAppResultCallback() {

            public void requestFans(UserDto user){
                // With no user returned, no request is made and the list and views stay as they
                // were.
                if (user != null) {
                    // Pre-incrementing page makes a load-more ask for the next page: from page 0
                    // it requests page 1, and page now holds 1.
                    UserHttpHelper.getInstance(InviteUserFragment.this.getContext()).getFansOrFollows(user.getToken(), Integer.valueOf(InviteUserFragment.this.type), Integer.valueOf(z ? 0 : ++InviteUserFragment.this.page), Integer.valueOf(InviteUserFragment.this.pageSize), null, new BaseHttpCallBack<MyFanandconcernResponse>(MyFanandconcernResponse.class, InviteUserFragment.this.getContext()) {
                        public void onStarted() {
                            super.onStarted();
                            setShowProgress(false);
                        }

                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);
                            // A failed refresh swaps the list for the error image. A failed
                            // load-more only steps page back, so the next load-more asks for the
                            // same page again (page 1 fails, page returns to 0, the retry asks for
                            // page 1).
                            if (z) {
                                InviteUserFragment.this.errorView.setVisibility(View.VISIBLE);
                                InviteUserFragment.this.noDataView.setVisibility(View.INVISIBLE);
                                InviteUserFragment.this.recyclerView.setVisibility(View.INVISIBLE);
                            } else {
                                InviteUserFragment.this.page = InviteUserFragment.this.page - 1;
                            }
                        }

                        public void onResultSuccess(Object rawResponse, MyFanandconcernResponse myFanandconcernResponse) {
                            super.onResultSuccess(rawResponse, myFanandconcernResponse);
                            List<UserFansDto> userFansDtos = myFanandconcernResponse.getData().getUserFansDtos();
                            // Example with pageSize 10: 7 users disable load-more, while 10 users
                            // keep it on, since a full page may have more after it.
                            if (userFansDtos.size() < InviteUserFragment.this.pageSize) {
                                InviteUserFragment.this.recyclerView.setLoadingMoreEnabled(false);
                            } else {
                                InviteUserFragment.this.recyclerView.setLoadingMoreEnabled(true);
                            }
                            // A refresh resets page to 0 and replaces the whole list, then shows
                            // the empty image for zero users or the list otherwise.
                            if (z) {
                                InviteUserFragment.this.page = 0;
                                InviteUserFragment.this.fans = userFansDtos;
                                InviteUserFragment.this.adapter.setListAll(InviteUserFragment.this.fans);
                                if (userFansDtos.size() == 0) {
                                    InviteUserFragment.this.recyclerView.setVisibility(View.INVISIBLE);
                                    InviteUserFragment.this.errorView.setVisibility(View.INVISIBLE);
                                    InviteUserFragment.this.noDataView.setVisibility(View.VISIBLE);
                                    return;
                                }
                                InviteUserFragment.this.recyclerView.setVisibility(View.VISIBLE);
                                InviteUserFragment.this.noDataView.setVisibility(View.INVISIBLE);
                                InviteUserFragment.this.errorView.setVisibility(View.INVISIBLE);
                                return;
                            }
                            // A short page on load-more also marks the end of the list; the new
                            // users are then appended and the adapter gets the full list again.
                            if (userFansDtos.size() < InviteUserFragment.this.pageSize) {
                                InviteUserFragment.this.recyclerView.setNoMore(true);
                            }
                            InviteUserFragment.this.fans.addAll(userFansDtos);
                            InviteUserFragment.this.adapter.setListAll(InviteUserFragment.this.fans);
                        }

                        public void onResultFail(Object rawResponse, MyFanandconcernResponse myFanandconcernResponse) {
                            super.onResultFail(rawResponse, myFanandconcernResponse);
                            // Handled the same as onError: the error image on refresh, and page
                            // stepped back on load-more.
                            if (z) {
                                InviteUserFragment.this.errorView.setVisibility(View.VISIBLE);
                                InviteUserFragment.this.noDataView.setVisibility(View.INVISIBLE);
                                InviteUserFragment.this.recyclerView.setVisibility(View.INVISIBLE);
                                return;
                            }
                            InviteUserFragment.this.page = InviteUserFragment.this.page - 1;
                        }

                        public void onHttpFinish() {
                            super.onHttpFinish();
                            // Ends whichever indicator this call started, the pull-to-refresh or
                            // the load-more footer.
                            if (z) {
                                InviteUserFragment.this.recyclerView.refreshComplete();
                            } else {
                                InviteUserFragment.this.recyclerView.loadMoreComplete();
                            }
                        }
                    });
                }
            }

            @Override
            public void onAppResult(@Nullable Object t) {
                requestFans((UserDto) t);
            }
        });
    }

    private void initRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.adapter = new PublishUserAdapter(getContext());
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            public void onRefresh() {
            }

            public void onLoadMore() {
            }
        });
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_invite_user, container, false);
        // Read before refresh, since loadFans sends this type with each request; the fragment must
        // be created with arguments.
        type = getArguments().getInt("TYPE");
        initViews(view);
        // initRecycler must run before refresh so the adapter exists when a response arrives.
        initRecycler();
        refresh();
        return view;
    }
}
