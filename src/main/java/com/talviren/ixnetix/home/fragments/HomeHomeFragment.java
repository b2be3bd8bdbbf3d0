/*
 * Shows a home screen made of a paged post list whose header view carries an auto-turning banner,
 * a grid of hot categories and three shortcut entries. onCreateView finds the views, registers a
 * local broadcast receiver, builds both recyclers and binds the listeners. loadAllData then fires
 * three separate requests for the banner, the categories and the first page of posts, and each
 * callback fills only its own part. Loading waits until the view exists and the fragment is
 * visible, and then runs once per view creation. The post list is shared by the paging callbacks
 * and by the receiver, which patches the like and view counts of one item in place.
 */
package com.talviren.ixnetix.home.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.talviren.ixnetix.home.HomeAppUtil;
import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.home.activitys.AllpeopleIdentifyActivity;
import com.talviren.ixnetix.home.activitys.AllpeopleIdentifyInfoActivity;
import com.talviren.ixnetix.home.activitys.ChooseColumnActivity;
import com.talviren.ixnetix.home.activitys.ColumnInfoActivity;
import com.talviren.ixnetix.home.activitys.HomeRushtobuyActivity;
import com.talviren.ixnetix.home.adapters.HomeHotmallAdapter;
import com.talviren.ixnetix.home.adapters.HomeQuanziAdapter;
import com.talviren.ixnetix.home.views.NetworkImageHolderView;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.BannerIndexDto;
import com.talviren.ixnetix.rpc.model.ForumInfoDto;
import com.talviren.ixnetix.rpc.model.GoodsCategoryDto;
import com.talviren.ixnetix.rpc.response.HomeBannerResponse;
import com.talviren.ixnetix.rpc.response.HotMallResponse;
import com.talviren.ixnetix.rpc.response.VideoandcolumnListResponse;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.zhouyou.recyclerview.XRecyclerView;
import com.zhouyou.recyclerview.adapter.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeHomeFragment extends Fragment {

    private LocalBroadcastManager localBroadcastManager;
    private LutanChangeBrocastReciever changeReceiver;
    /**
     * Categories last shown in the hot grid. Item clicks index into it by adapter position, so it
     * has to stay the same list the adapter holds; it stays null until a non-empty category
     * response arrives.
     */
    private List<GoodsCategoryDto> categoryList;
    private XRecyclerView hotMallRecycler;
    private HomeHotmallAdapter hotMallAdapter;
    private LinearLayout publishGoodsLayout;
    private ImageView noDataImage;
    private ImageView errorImage;
    private LinearLayout allPeopleIdentifyLayout;
    private LinearLayout rushToBuyLayout;
    private ConvenientBanner bannerView;
    /**
     * Inflated from its own layout with containerLayout used only for layout params (attach is
     * false). initListRecycler then adds it as the post list's header, so the banner, grid and
     * shortcut views live inside the list and scroll with it.
     */
    private View headerView;
    private LinearLayout containerLayout;
    private HomeQuanziAdapter quanziAdapter;
    private XRecyclerView recyclerView;

    /**
     * Posts currently shown: a refresh replaces it with the response list, a load-more appends to
     * it, and the broadcast receiver updates entries in it by position.
     */
    private List<ForumInfoDto> forumList = new ArrayList<>();
    /**
     * pageIndex is the last page kept. A refresh sends 0, while a load-more sends ++pageIndex and
     * steps back on an empty page, a result failure or an error. So after pages 0 and 1, an empty
     * page 2 leaves it at 1 and the next load-more asks for page 2 again.
     */
    private int pageIndex = 0, pageSize = 10;
    private List<BannerIndexDto> bannerList;

    /**
     * Set in onCreateView and cleared after the first load. setUserVisibleHint can run before the
     * views exist, and while this is false it does nothing, so no request callback reaches views
     * that have not been found yet.
     */
    private boolean needsInitialLoad = false;

    /**
     * Called for banner type 6, passing the banner's business id under COLUMNID.
     */
    private void startChooseColumnActivity(int columnId){
        Intent intent = new Intent(getContext(), ChooseColumnActivity.class);
        intent.putExtra("COLUMNID",columnId);
        getContext().startActivity(intent);
    }

    /**
     * The type goes in as a string ("1" or "2") while forumId stays an int, so the receiving
     * screen must read each with the matching getter. Banner type 3 passes 1 and type 5 passes 2.
     */
    private void startColumnInfoActivity(int forumId ,int type){
        Intent intent=new Intent(getContext(), ColumnInfoActivity.class);
        intent.putExtra("type",type+"");
        intent.putExtra("forumId",forumId);
        getContext().startActivity(intent);

    }
    private void startAllPeopleIdentifyInfoActivity(int appraisalId){
        Intent intent = new Intent(getContext(), AllpeopleIdentifyInfoActivity.class);
        intent.putExtra("APPRAISALID",appraisalId);
        getContext().startActivity(intent);
    }
    private void initViews(View view) {
        findViews(view);
    }

    /**
     * Has to run after initHotMallRecycler, because hotMallAdapter is created there and would
     * still be null before it.
     */
    private void bindClickListeners() {
        rushToBuyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), HomeRushtobuyActivity.class));
            }
        });
        allPeopleIdentifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), AllpeopleIdentifyActivity.class));
            }
        });
        // Both the empty-state image and the error image retry by reloading all three sections,
        // not just the post list.
        noDataImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              loadAllData() ;
            }
        });
        errorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAllData() ;
            }
        });
        publishGoodsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeAppUtil.openPublishGoods(getContext());
            }
        });
        // position is the adapter position and is used directly as an index into categoryList.
        // This holds because loadHotMall gives the adapter that same list; the category id is
        // unboxed with intValue.
        hotMallAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object obj, int position) {
                Map<String, Object> bundle = new HashMap<>();
                bundle.put("SORT_ID", categoryList.get(position).getCategoryId().intValue());
                bundle.put("SORT_NAME", categoryList.get(position).getName());
                HomeAppUtil.openSortResult(getContext(), bundle);
            }
        });
    }

    /**
     * An empty list does nothing, leaving the banner's visibility as the layout set it. Otherwise
     * it binds one NetworkImageHolderView per item, sets the normal and selected dot drawables,
     * routes clicks and turns pages every 5000 ms. list is final so the click listener can read
     * the clicked item.
     */
    private void showBanner(final List<BannerIndexDto> list) {
        if (list.size() > 0) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setPages(new CBViewHolderCreator() {
                @Override
                public Object createHolder() {
                    return new NetworkImageHolderView();
                }
            }, list).setPageIndicator(new int[]{R.drawable.point_shape_nor, R.drawable.point_shape_select}).setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    BannerIndexDto bannerIndexDto = list.get(position);
                    Integer type = bannerIndexDto.getBusinessType();
                    Integer businessId = bannerIndexDto.getBusinessId();
                    // Items without a type or a target id are not clickable. Checking here also
                    // keeps the switch from unboxing a null Integer.
                    if (type == null || businessId == null) {
                        return;
                    }
                    // Types 1 and 2 open goods detail with that same value as the trade type.
                    // Types 3 and 5 open column info with type 1 and 2, type 4 opens the identify
                    // detail and type 6 opens the column chooser; any other value is ignored.
                    switch (bannerIndexDto.getBusinessType()) {
                        case 1://商品详情
                            openGoodsDetail(businessId, 1);
                            break;
                        case 2:
                            openGoodsDetail(businessId, 2);
                            break;
                        case 3:
                            startColumnInfoActivity(businessId, 1);
                            break;
                        case 4://全民鉴赏
                            startAllPeopleIdentifyInfoActivity(businessId);
                            break;
                        case 5://论坛详情
                            startColumnInfoActivity(businessId, 2);
                            break;
                        case 6://论坛分类
                            startChooseColumnActivity(businessId);
                            break;
                    }
                }
            }).startTurning(5000L);
        }
    }

    /**
     * Both ids reach HomeAppUtil.openGoodsInfo as strings in the map, not as ints.
     */
    private void openGoodsDetail(int goodsId, int tradeType) {
        Map<String, Object> bundle = new HashMap<>();
        bundle.put("GOODS_ID", String.valueOf(goodsId));
        bundle.put("TYPE", String.valueOf(tradeType));
        HomeAppUtil.openGoodsInfo(getContext(), bundle);
    }

    /**
     * Requests one page of posts. A refresh asks for page 0, while a load-more pre-increments
     * pageIndex before the call, so the field already names the new page while the request is in
     * flight. The token is sent only for a logged-in account and is null otherwise.
     */
    private void loadVideoList(final boolean isRefresh) {
        String token = null;
        if (AccountAppUtil.isLogin()) {
            token = AccountAppUtil.getToken().getToken();
        }
        UserHttpHelper.getInstance(getContext()).getForumList(
                1,
                isRefresh ? 0 : ++pageIndex,
                pageSize,
                null,
                token,
                null,
                1,
                null,
                null,
                new BaseHttpCallBack<VideoandcolumnListResponse>(VideoandcolumnListResponse.class, getContext()) {

                    @Override
                    public void onStarted() {
                        // Turned off before super.onStarted, so the base callback starts without
                        // its progress display; the list's own refresh and load-more indicators
                        // cover these requests.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object rawResponse, VideoandcolumnListResponse response) {
                        super.onResultSuccess(rawResponse, response);
                        final List<ForumInfoDto> list = response.getData();
                        // A page shorter than pageSize means there are no further pages. With
                        // pageSize 10, a page of 7 disables load-more, and a full page of 10
                        // enables it again.
                        if (list.size() < pageSize) {
                            recyclerView.setLoadingMoreEnabled(false);
                        } else {
                            recyclerView.setLoadingMoreEnabled(true);
                        }
                        // A refresh resets the index, replaces the list and picks between the
                        // empty image (zero items) and the list. A load-more instead rolls
                        // pageIndex back on an empty page, marks the end on a short one and
                        // appends.
                        if (isRefresh) {
                            pageIndex = 0;
                            forumList = list;
                            if (list.size() == 0) {
                                errorImage.setVisibility(View.GONE);
                                noDataImage.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                noDataImage.setVisibility(View.GONE);
                                errorImage.setVisibility(View.GONE);
                            }
                        } else {
                            if (list.size() == 0) {
                                pageIndex--;
                            }
                            if (list.size() < pageSize) {
                                recyclerView.setNoMore(true);
                            }
                            forumList.addAll(list);
                        }
                        // The whole list is handed to the adapter in both branches, not just the
                        // new page.
                        quanziAdapter.setListAll(forumList);
                    }

                         @Override
                         public void onHttpFinish() {
                             super.onHttpFinish();
                             if (isRefresh) {
                                 recyclerView.refreshComplete();
                             } else {
                                 recyclerView.loadMoreComplete();
                             }
                         }

                         @Override
                         public void onError(Throwable ex, boolean isOnCallback) {
                             super.onError(ex, isOnCallback);
                             if (isRefresh) {
                                 errorImage.setVisibility(View.VISIBLE);
                                 noDataImage.setVisibility(View.GONE);
                             } else {
                                 pageIndex--;
                             }
                         }

                         @Override
                         public void onResultFail(Object rawResponse, VideoandcolumnListResponse response) {
                             super.onResultFail(rawResponse, response);
                             if (isRefresh) {
                                 errorImage.setVisibility(View.VISIBLE);
                                 noDataImage.setVisibility(View.GONE);
                             } else {
                                 pageIndex--;
                             }
                         }
                     }

        );
    }

    /**
     * The banner, shortcut entries and hot grid are looked up in headerView because they belong to
     * the inflated header. The post list and the empty and error images come from the fragment
     * layout.
     */
    private void findViews(View view) {
        recyclerView = (XRecyclerView) view.findViewById(R.id.recycler_home_home);
        containerLayout=(LinearLayout) view.findViewById(R.id.fragment_home_home_ll_containor);
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.headerview_fragment_home_home, containerLayout,false);
        bannerView = (ConvenientBanner) (headerView.findViewById(R.id.home_home_adbanner));
        rushToBuyLayout = (LinearLayout) (headerView.findViewById(R.id.home_home_ll_rushtobuy));
        allPeopleIdentifyLayout = (LinearLayout)(headerView.findViewById(R.id.home_home_ll_allpeopleidentify));
        publishGoodsLayout = (LinearLayout) (headerView.findViewById(R.id.home_home_ll_publishgoods));
        noDataImage = (ImageView) view.findViewById(R.id.footer_fragment_home_column_nodata_img);
        errorImage = (ImageView)view.findViewById(R.id.footer_fragment_home_column_iv_errorview);
        hotMallRecycler = (XRecyclerView) headerView.findViewById(R.id.home_home_hotmall_recyler);
    }


    private void loadHotMall() {
        UserHttpHelper.getInstance(getContext()).getHotCategories(new BaseHttpCallBack<HotMallResponse>(HotMallResponse.class, getContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object rawResponse, HotMallResponse response) {
                super.onResultSuccess(rawResponse, response);
                // categoryList and the adapter are only replaced together when the response has at
                // least one category.
                List<GoodsCategoryDto> data = response.getData();
                if (data != null && data.size() > 0) {
                    categoryList = data;
                    hotMallAdapter.setListAll(categoryList);
                }
            }

            @Override
            public void onResultFail(Object rawResponse, HotMallResponse response) {
                // failures are ignored without calling the base handler
            }
        });
    }

    private void refreshVideoList() {
        loadVideoList(true);
    }

    /**
     * The response list is kept in bannerList and passed to showBanner. Only success is handled
     * here.
     */
    private void loadBanner() {
        UserHttpHelper.getInstance(getContext()).getHomeBanner(1, new BaseHttpCallBack<HomeBannerResponse>(HomeBannerResponse.class, getContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object rawResponse, HomeBannerResponse response) {
                super.onResultSuccess(rawResponse, response);
                bannerList = response.getData();
                showBanner(bannerList);
            }
        });
    }

    /**
     * The three requests are independent and may finish in any order, since each callback updates
     * only its own section.
     */
    private void loadAllData() {
        loadBanner();
        loadHotMall();
        refreshVideoList();
    }

    /**
     * Lays the hot categories out in four vertical columns and creates hotMallAdapter, which
     * loadHotMall and bindClickListeners both use.
     */
    private void initHotMallRecycler() {
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        hotMallRecycler.setLayoutManager(manager);
        hotMallAdapter = new HomeHotmallAdapter(getContext());
        hotMallRecycler.setAdapter(hotMallAdapter);
    }

    /**
     * Adds the header, a vertical layout with nested scrolling off, and a loading listener that
     * maps pull-to-refresh and load-more onto loadVideoList(true) and loadVideoList(false).
     */
    private void initListRecycler() {
        recyclerView.addHeaderView(headerView);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadVideoList(true);
            }

            @Override
            public void onLoadMore() {
                loadVideoList(false);
            }
        });
        quanziAdapter = new HomeQuanziAdapter(getContext());
        recyclerView.setAdapter(quanziAdapter);
    }

    /**
     * Listens for LUNTAN_CHANGE on the app-local broadcast bus; onDestroy unregisters the same
     * receiver.
     */
    private void registerChangeReceiver(){
        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        changeReceiver = new LutanChangeBrocastReciever();
        IntentFilter filter=new IntentFilter("LUNTAN_CHANGE");
        localBroadcastManager.registerReceiver(changeReceiver,filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment_main_home, container, false);
        initViews(view);
        registerChangeReceiver();
        initListRecycler();
        initHotMallRecycler();
        // The flag is raised only now that the views and adapters exist. If the fragment is
        // already visible the data loads at once; otherwise setUserVisibleHint loads it later.
        needsInitialLoad = true;
        if (getUserVisibleHint() && needsInitialLoad) {
            loadAllData() ;
            needsInitialLoad = false;
        }
        bindClickListeners();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (needsInitialLoad && isVisibleToUser) {
            loadAllData() ;
            needsInitialLoad = false;
        }
    }

    @Override
    public void onDestroy() {
        localBroadcastManager.unregisterReceiver(changeReceiver);
        super.onDestroy();
    }

    /**
     * Applies like and view counts sent by another screen to the post at the given list position.
     */
    private class LutanChangeBrocastReciever extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if("LUNTAN_CHANGE".equals(action)){
                // Missing extras default to ISLIKE 2, counts of 0 and position -1, and -1 makes
                // the broadcast a no-op.
                int islike=intent.getIntExtra("ISLIKE",2);
                int likesCount=intent.getIntExtra("LIKES_COUNT",0);
                int viewCount=intent.getIntExtra("VIEW_COUNT",0);
                int position=intent.getIntExtra("POSITON",-1);
                if(forumList!=null&&position!=-1){
                    // Bounds check: with 10 posts, position 9 passes and 10 is dropped. The item
                    // is changed in place and alterObj redraws that slot.
                    if(forumList.size()>=position+1){
                        ForumInfoDto forumInfoDto=forumList.get(position);
                        forumInfoDto.setIsLikes(islike);
                        forumInfoDto.setLikesCount(likesCount);
                        forumInfoDto.setViewCount(viewCount);
                        quanziAdapter.alterObj(position,forumInfoDto);
                    }
                }
            }
        }
    }
}
