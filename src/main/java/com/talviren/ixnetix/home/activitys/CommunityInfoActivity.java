/*
 * Shows a vertical list of community comments below a header view, with a back image that closes
 * the screen. onCreate runs initViews, loadComments and setupRecycler in that order. First the
 * header and the recycler are set up, then the comment list is built, and finally an adapter is
 * created and given that list. The Activity is its own click listener and reacts only to the back
 * image.
 */
package com.talviren.ixnetix.home.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.home.adapters.CommunityInfoCommentAdapter;
import com.talviren.ixnetix.home.beans.HomeHomeCommunityInfoCommentBean;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.ArrayList;

public class CommunityInfoActivity extends Activity implements View.OnClickListener{
    private View headerView;
    private XRecyclerView recyclerView;

    private ArrayList<HomeHomeCommunityInfoCommentBean> comments;
    private void initViews(){
        ImageView backIv = findViewById(R.id.home_activity_community_info_back);
        backIv.setOnClickListener(this);
        recyclerView = findViewById(R.id.home_activity_community_info_recycler);
        LinearLayout containor = findViewById(R.id.activity_communityinfo_ll_containor);
        // The header is inflated with the container as parent for its layout params but is not
        // attached to it. XRecyclerView then adds it as a list header itself.
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_community_info_header,containor,false);
        recyclerView.addHeaderView(headerView);
    }

    private void loadComments(){
        // Builds thirteen beans with the no-argument constructor. setupRecycler hands this list to
        // the adapter, so loadComments must run before it.
        comments = new ArrayList<>();
        comments.add(new HomeHomeCommunityInfoCommentBean());
        comments.add(new HomeHomeCommunityInfoCommentBean());
        comments.add(new HomeHomeCommunityInfoCommentBean());
        comments.add(new HomeHomeCommunityInfoCommentBean());
        comments.add(new HomeHomeCommunityInfoCommentBean());
        comments.add(new HomeHomeCommunityInfoCommentBean());
        comments.add(new HomeHomeCommunityInfoCommentBean());
        comments.add(new HomeHomeCommunityInfoCommentBean());
        comments.add(new HomeHomeCommunityInfoCommentBean());
        comments.add(new HomeHomeCommunityInfoCommentBean());
        comments.add(new HomeHomeCommunityInfoCommentBean());
        comments.add(new HomeHomeCommunityInfoCommentBean());
        comments.add(new HomeHomeCommunityInfoCommentBean());
    }

    private void setupRecycler(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The refresh indicator style and arrow image configure pull-to-refresh, while the empty
        // footer texts leave the load-more footer without text.
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setArrowImageView(R.mipmap.yuanbao);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setFootViewText("","");
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {

            }
        });
        CommunityInfoCommentAdapter adapter = new CommunityInfoCommentAdapter(this);
        recyclerView.setAdapter(adapter);
        // The adapter is attached to the recycler first and then receives the list built in
        // loadComments.
        adapter.setListAll(comments);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_community_info);
        initViews();
        loadComments();
        setupRecycler();
    }

    @Override
    public void onClick(View v) {
        // Only the back image registers this listener in initViews, so taps with any other id do
        // nothing.
        if(v.getId() == R.id.home_activity_community_info_back){
            this.finish();
        }
    }
}
