/*
 * Tests the Home tab's flows under Robolectric, and holds the static helpers that AppraisalTest
 * imports as well. The instance helpers build on one another. home() builds the launcher and waits
 * for the feed, page() switches Home tabs from it, strip() opens the column page and waits for its
 * chosen-column strip, and post(title) logs in as user 2 and opens a feed post. The tabs field is
 * set only by home() and read by the later helpers, so home() has to run before them. Each test
 * has its own backend from setUp, and checks go both to views and to server.state().
 */
package com.talviren.ixnetix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.talviren.ixnetix.AppTest;
import com.talviren.ixnetix.account.AccountTest;
import com.talviren.ixnetix.account.activitys.LoginActivity;
import com.talviren.ixnetix.home.activitys.AllColumnActivity;
import com.talviren.ixnetix.home.activitys.AllpeopleIdentifyInfoActivity;
import com.talviren.ixnetix.home.activitys.ChooseColumnActivity;
import com.talviren.ixnetix.home.activitys.ColumnInfoActivity;
import com.talviren.ixnetix.home.activitys.HomeRushtobuyActivity;
import com.talviren.ixnetix.home.activitys.ColumnReplyActiviy;
import com.talviren.ixnetix.publish.PublishTest;
import com.talviren.ixnetix.publish.activitys.PublishColumnActivity;
import com.talviren.ixnetix.server.BackendServer;
import com.talviren.ixnetix.tablauncher.TabLauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The Home tab's jobs: the feed, videos, columns and posts, from the tab the app starts on. */
public class HomeTest extends AppTest {

    /**
     * Titles of seeded posts, used to find rows by their text. Seeing CHINA in the feed also
     * serves as the sign that the feed has loaded.
     */
    static final String CHINA = "如何辨别青花瓷的年代", SCROLL = "收了一幅山水画，求各位掌眼", BRONZE = "三分钟看懂铜器包浆";
    BackendServer server;
    /**
     * Set by home() and read by page(), strip(), search() and cancelSearch(), so it stays null
     * until home() runs.
     */
    TabLauncherActivity tabs;

    @Before
    public void setUp() {
        server = startBackend();
        prepareDevice();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Types into a field the user tapped (Robolectric asks the test which view has the focus). */
    static TextView type(Activity a, int id, String text) {
        // The field is returned, so callers can chain an editor action or key event on it or watch
        // its length.
        TextView field = a.findViewById(id);
        field.requestFocus();
        shadowOf(a).setCurrentFocus(field);
        field.setText(text);
        return field;
    }

    /**
     * Passes as soon as the latest toast has this text, so an earlier toast with the same text
     * that is still the latest also satisfies it.
     */
    static void toast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Intent next() throws Exception {
        // A one-element array lets the lambda keep the intent it polled, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // Robolectric's getNextStartedActivity removes the intent it returns, so successive calls
        // walk the started screens in the order the app started them.
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The intent of the next screen the app started, which must be cls. */
    static Intent next(Class<?> cls) throws Exception {
        Intent intent = next();
        // Only the component's class name is compared; the extras are left to the caller.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        // Robolectric's setup() takes the activity through create, start and resume and makes it
        // visible before returning the controller.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return start(cls, intent).get();
    }

    static <T extends Activity> T open(Class<T> cls) throws Exception {
        // This chains next(cls), so it fails if the next started screen is of a different class.
        return open(cls, next(cls));
    }

    TabLauncherActivity home() throws Exception {
        tabs = Robolectric.buildActivity(TabLauncherActivity.class).setup().get();
        // The feed counts as loaded once CHINA appears in the home recycler; tabs keeps the
        // launcher for the other helpers.
        see(tabs.findViewById(R.id.recycler_home_home), CHINA);
        return tabs;
    }

    /** Home › 视频 or 专栏: the page's list. */
    RecyclerView page(String tab, int list) throws Exception {
        // The tab is found by its label text inside the Home tab strip. The list is then read from
        // tabs, which home() has just set.
        tap(see(home().findViewById(R.id.home_tabs), tab));
        return tabs.findViewById(list);
    }

    /** Home › 专栏: the chosen-column strip, its columns shown. */
    RecyclerView strip() throws Exception {
        page("专栏", R.id.recycler_home_column);
        RecyclerView strip = tabs.findViewById(R.id.recyler_selected_home_column);
        // The seed has two chosen columns, so two children show that the strip has been filled.
        await(() -> strip.getChildCount() == 2);
        return strip;
    }

    void search(int id, String text) {
        // The search fires on an Enter key-up event sent to the field after its text is set.
        type(tabs, id, text).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Taps a search box's × and waits for the list it reloads. */
    void cancelSearch(int cancel, RecyclerView list) throws Exception {
        boolean[] reloaded = {false};
        // The observer is registered before the tap, so a reload that happens during the tap
        // cannot be missed. Only onChanged sets the flag, so ranged notifications would not count
        // as a reload.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        tap(tabs.findViewById(cancel));
        await(() -> reloaded[0]);
    }

    /** Opens a post the app asked for and waits for it to load. */
    static ActivityController<ColumnInfoActivity> post(Intent intent) throws Exception {
        ActivityController<ColumnInfoActivity> post = start(ColumnInfoActivity.class, intent);
        await(() -> !"作者".equals(text(post.get(), R.id.ctivity_columninfo_tv_username)));
        return post;
    }

    /** Logs in as 藏友老王 (user 2) and opens a post from the Home feed. */
    ActivityController<ColumnInfoActivity> post(String title) throws Exception {
        AccountTest.logIn("13800000002", "123456");
        tap(see(home().findViewById(R.id.recycler_home_home), title));
        return post(next(ColumnInfoActivity.class));
    }

    /** The "更多" sheet of a post: share, poster, collect, report. */
    static View sheet(ColumnInfoActivity post) {
        tap(post.findViewById(R.id.ctivity_columninfo_tv_share));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Swipes the banner to page k and taps the page on screen. */
    static void tapBanner(ConvenientBanner<?> banner, int k) {
        ViewPager pager = banner.getViewPager();
        // The page is jumped to without smooth scrolling, and idle() lets the layout settle before
        // the children are read.
        pager.setCurrentItem(k, false);
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager can hold neighbouring pages as children too. The one on screen is the
            // child whose left edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void H1_browseTheHomeFeedAndOpenBannersAndPosts() throws Exception {
        home();
        ConvenientBanner<?> banner = tabs.findViewById(R.id.home_home_adbanner);
        for (String category : new String[]{"瓷器", "玉器", "书画", "铜器"}) {
            see(tabs, category);
        }
        tapBanner(banner, 0);
        Intent post = next(ColumnInfoActivity.class);
        // The type string and the forumId number are joined so both are checked in one assertion:
        // type "1" with forum 1.
        assertEquals("1 1", post.getStringExtra("type") + " " + post.getIntExtra("forumId", 0));
        tapBanner(banner, 1);
        assertEquals(1, next(AllpeopleIdentifyInfoActivity.class).getIntExtra("APPRAISALID", 0));
        tapBanner(banner, 2);
        Intent video = next(ColumnInfoActivity.class);
        assertEquals("2 3", video.getStringExtra("type") + " " + video.getIntExtra("forumId", 0));
        tapBanner(banner, 3);
        assertEquals(1, next(ChooseColumnActivity.class).getIntExtra("COLUMNID", 0));

        tap(see(tabs.findViewById(R.id.recycler_home_home), SCROLL));
        ColumnInfoActivity info = open(ColumnInfoActivity.class);
        // SCROLL sits fourth in the feed, at position 3, because chosen posts come before the
        // newest ones.
        assertEquals(3, info.getIntent().getIntExtra("position", -1)); // chosen posts first, then the newest
        see(info, "上周在古玩市场收的，纸本设色，款识看不太清，请大家帮忙看看。");
        // Opening the post is counted on the server's view count for forum 2.
        assertEquals(46, server.state().forum(2).viewCount);
    }

    @Test
    public void H2_browseAndSearchVideoPosts() throws Exception {
        RecyclerView videos = page("视频", R.id.recycler_home_video);
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.rl_bar_home_video).getVisibility());
        see(videos, BRONZE);
        see(videos, "周末逛地摊，看看都淘到了什么。");
        cancelSearch(R.id.fragment_home_video_title_cancel_searchvideo, videos); // before typing: no view has the focus
        search(R.id.fragment_home_video_title_et_searchvideo, "地摊");
        await(() -> find(videos, BRONZE) == null);
        tap(see(videos, "老王的周末地摊之旅"));
        Intent video = next(ColumnInfoActivity.class);
        assertEquals("2 4", video.getStringExtra("type") + " " + video.getIntExtra("forumId", 0));
        tap(tabs.findViewById(R.id.fragment_home_video_title_cancel_searchvideo));
        see(videos, BRONZE);
    }

    @Test
    public void H3_browseAndSearchColumnPostsWithTheChosenColumnStrip() throws Exception {
        RecyclerView strip = strip(), posts = tabs.findViewById(R.id.recycler_home_column);
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.ll_bar_home_column).getVisibility());
        see(posts, CHINA);
        assertNull(find(posts, BRONZE));
        tap(tabs.findViewById(R.id.home_iv_exchange)); // the plain list: title, views, author
        // Here the plain list shows CHINA's view count, 120. Opening it in H6 shows 121, because
        // that open is counted.
        tap(see(posts, "120"));
        assertEquals(1, next(ColumnInfoActivity.class).getIntExtra("forumId", 0));
        cancelSearch(R.id.fragment_home_video_title_cancel_searchcolumn, posts); // before typing: no view has the focus
        search(R.id.fragment_home_video_title_et_searchcolumn, "山水");
        await(() -> find(posts, CHINA) == null);
        see(posts, SCROLL);
        tap(strip.getChildAt(1).findViewById(R.id.item_horizen_rectyler_iv_img));
        Intent column = next(ChooseColumnActivity.class);
        // The second strip item leads to column 2, and its name is passed along as an extra.
        assertEquals("2 老王说书画", column.getIntExtra("COLUMNID", 0) + " " + column.getStringExtra("NAME"));
    }

    @Test
    public void H4_browseAllColumnsByCategory() throws Exception {
        page("专栏", R.id.recycler_home_column);
        tap(tabs.findViewById(R.id.home_iv_sort));
        AllColumnActivity all = open(AllColumnActivity.class);
        see(all, "瓷器");
        see(all, "杂项");
        RecyclerView calligraphy = row(see(all, "书画")).findViewById(R.id.activity_home_allcolumn_recyler);
        // Under the 书画 category there is exactly one column; its image opens column 2.
        assertEquals(1, calligraphy.getAdapter().getItemCount());
        tap(calligraphy.getChildAt(0).findViewById(R.id.item_column_sort_iv_img));
        Intent column = next(ChooseColumnActivity.class);
        assertEquals("2 老王说书画", column.getIntExtra("COLUMNID", 0) + " " + column.getStringExtra("NAME"));
    }

    @Test
    public void H5_browseOneColumnsPostsPublishingAsksALoggedOutUserToLogInThenPublishIntoIt() throws Exception {
        tap(strip().getChildAt(0).findViewById(R.id.item_horizen_rectyler_iv_img));
        ChooseColumnActivity column = open(ChooseColumnActivity.class);
        assertEquals("官方瓷器课堂", text(column, R.id.activity_choose_column_tv_title));
        RecyclerView posts = column.findViewById(R.id.fragment_column_choosen_recyler);
        see(posts, CHINA);
        assertNull(find(posts, SCROLL));
        tap(column.findViewById(R.id.activity_choose_column_ll_publish));
        // While logged out, publishing starts the login screen instead. The intent is consumed
        // here without the screen being built.
        next(LoginActivity.class);

        AccountTest.logIn("13800000001", "123456");
        tap(column.findViewById(R.id.activity_choose_column_ll_publish));
        // The controller is kept so the form can be destroyed once it finishes, which brings the
        // column list back and makes it reload.
        ActivityController<PublishColumnActivity> form = start(PublishColumnActivity.class, next(PublishColumnActivity.class));
        type(form.get(), R.id.activity_publish_column_et_title, "看底足");
        PublishTest.firstBlock(form.get()).setText("老器修胎自然");
        tap(form.get(), R.id.activity_publish_column_tv_commit);
        await(form.get()::isFinishing);
        form.pause().stop().destroy();
        see(posts, "看底足"); // the column's list, reloaded
    }

    @Test
    public void H6_readAPostAndWatchAVideoPost() throws Exception {
        RecyclerView feed = home().findViewById(R.id.recycler_home_home);
        tap(see(feed, CHINA));
        ColumnInfoActivity post = open(ColumnInfoActivity.class);
        see(post, "再看胎釉与底足：老器底足修胎自然，有火石红；新仿多规整，釉面贼光明显。");
        assertEquals(4, ((RecyclerView) post.findViewById(R.id.ctivity_columninfo_recyler_column)).getAdapter().getItemCount()); // 2 texts, 2 images
        assertEquals("官方旗舰店", text(post, R.id.ctivity_columninfo_tv_username));
        assertEquals("121", text(post, R.id.activity_columninfo_tv_fans)); // views, this one counted
        assertEquals("2", text(post, R.id.activity_columninfo_tv_commentcount));
        assertEquals("1", text(row(see(post, "学到了，谢谢分享！")), R.id.item_comment_tv_replycount));

        tap(see(feed, BRONZE));
        ColumnInfoActivity video = open(ColumnInfoActivity.class);
        see(video, "包浆是岁月留下的痕迹，本期教你分辨自然包浆与做旧。");
        assertEquals(View.VISIBLE, video.findViewById(R.id.ctivity_columninfo_ll_video_containor).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.ctivity_columninfo_ll_column_containor).getVisibility());
        assertEquals(BRONZE, text(video, R.id.ctivity_columninfo_tv_video_title));
    }

    @Test
    public void H7_eachCommentRaisesTheShownCount() throws Exception {
        ColumnInfoActivity post = post(CHINA).get();
        for (String comment : new String[]{"看完收获很大", "再看一遍"}) {
            type(post, R.id.activity_columninfo_comment_et, comment);
            tap(post.findViewById(R.id.activity_columninfo_comment_tv));
            see(post, comment);
        }
        // The two comments the post showed before, plus the two added in the loop, give 4.
        assertEquals("4", text(post, R.id.activity_columninfo_tv_commentcount));
    }

    @Test
    public void H7_commentReplyLikeAndDeleteComments() throws Exception {
        ColumnInfoActivity post = post(CHINA).get();
        type(post, R.id.activity_columninfo_comment_et, "看完收获很大");
        tap(post.findViewById(R.id.activity_columninfo_comment_tv));
        toast("评论成功");
        see(post, "看完收获很大");
        // The two earlier comments plus the new one give 3.
        assertEquals("3", text(post, R.id.activity_columninfo_tv_commentcount));
        View learnt = row(see(post, "学到了，谢谢分享！"));
        tap(learnt.findViewById(R.id.item_comment_ll_zan));
        await(() -> "2".equals(text(learnt, R.id.item_comment_tv_zancount)));
        // User 1 had already liked the comment; user 2's like is added after it.
        assertEquals("[1, 2]", server.state().likers("forumComment:1").toString());

        tap(learnt.findViewById(R.id.item_comment_tv_reply));
        ColumnReplyActiviy replies = open(ColumnReplyActiviy.class);
        View theirs = row(see(replies, "不客气，多上手多看实物。"));
        assertEquals(View.GONE, theirs.findViewById(R.id.item_comment_ll_delete_comment).getVisibility());
        type(replies, R.id.activity_reply_comment_et, "好的，多谢指点");
        tap(replies.findViewById(R.id.activity_reply_comment_tv));
        View reply = row(see(replies, "好的，多谢指点"));
        assertEquals(View.VISIBLE, reply.findViewById(R.id.item_comment_ll_delete_comment).getVisibility());
        // The reply count covers the seeded reply and the new one.
        assertEquals("2", text(replies, R.id.activity_reply_count));
        // The new reply is the fourth entry in forum 1's comment list, and its parentId is 1, the
        // liked comment.
        assertEquals(Integer.valueOf(1), server.state().forumComments(1).get(3).parentId);
        // The post's own row must catch up to the new reply count while the replies screen is
        // still open.
        await(() -> "2".equals(text(row(see(post, "学到了，谢谢分享！")), R.id.item_comment_tv_replycount)));

        tap(row(see(post, "看完收获很大")).findViewById(R.id.item_comment_ll_delete_comment));
        toast("删除成功");
        await(() -> find(post.getWindow().getDecorView(), "看完收获很大") == null);
        // Four entries before the delete and three after, so only the deleted comment is removed.
        assertEquals(3, server.state().forumComments(1).size());
    }

    @Test
    public void H8_likeAPostAndUndoTheLike() throws Exception {
        ActivityController<ColumnInfoActivity> controller = post(SCROLL);
        ColumnInfoActivity post = controller.get();
        // Each tap toggles the like. Liked states expect user 2 as the only liker on the server,
        // and the unliked state expects none.
        for (String count : new String[]{"1", "0", "1"}) {
            tap(post.findViewById(R.id.activity_columninfo_ll_zan));
            await(() -> count.equals(text(post, R.id.activity_columninfo_tv_zancount)));
            assertEquals(count.equals("1") ? "[2]" : "[]", server.state().likers("forum:2").toString());
        }
        controller.pause().stop().destroy(); // back to the feed, whose card shows the new count
        View feed = tabs.findViewById(R.id.recycler_home_home);
        await(() -> "1".equals(text(row(find(feed, SCROLL)), R.id.item_home_home_tv_zancount)));
        View first = row(see(feed, CHINA));
        tap(first.findViewById(R.id.item_home_home_ll_zan)); // liked before: the card undoes it
        await(() -> "0".equals(text(first, R.id.item_home_home_tv_zancount)));
        assertEquals("[]", server.state().likers("forum:1").toString());
    }

    @Test
    public void H9_collectAPost() throws Exception {
        ColumnInfoActivity post = post(CHINA).get();
        View sheet = sheet(post);
        tap(sheet.findViewById(R.id.home_window_share_ll_collect));
        await(() -> "取消收藏".equals(text(sheet, R.id.home_window_share_tv_collect)));
        assertTrue(server.state().collection(2).contains("forum:1"));
        // Opening the sheet again must keep the collected state, not reset it to 收藏.
        View again = sheet(post);
        assertEquals("取消收藏", text(again, R.id.home_window_share_tv_collect));
        tap(again.findViewById(R.id.home_window_share_ll_collect));
        await(() -> "收藏".equals(text(again, R.id.home_window_share_tv_collect)));
        assertFalse(server.state().collection(2).contains("forum:1"));
    }

    @Test
    public void H10_followAndUnfollowTheAuthor() throws Exception {
        ColumnInfoActivity post = post(CHINA).get();
        TextView follow = post.findViewById(R.id.ctivity_columninfo_tv_uconcern);
        assertEquals("取消关注", follow.getText().toString()); // 藏友老王 follows 官方旗舰店
        tap(follow);
        await(() -> "关注".equals(follow.getText().toString()));
        assertFalse(server.state().follows(2).contains(1));
        tap(follow);
        await(() -> "取消关注".equals(follow.getText().toString()));
        assertTrue(server.state().follows(2).contains(1));
    }

    @Test
    public void H11_reportAPost() throws Exception {
        ColumnInfoActivity post = post(CHINA).get();
        View sheet = sheet(post);
        tap(sheet.findViewById(R.id.window_share_ll_report));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.window_ll_report).getVisibility());
        tap(sheet.findViewById(R.id.window_ll_report1));
        await(() -> sheet.findViewById(R.id.window_share_ll_repot_success).getVisibility() == View.VISIBLE);
        // One report is recorded, with its fields as printed by the reports list.
        assertEquals("[2 3 1 违法犯罪]", server.state().reports().toString());
        // Advancing the main looper by three seconds lets the sheet's delayed dismissal run, so
        // the popup is no longer showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        View again = sheet(post);
        tap(again.findViewById(R.id.window_ll_report3));
        // A second report on the same post is refused with a toast, and the server still holds
        // one.
        toast("您已举报过，我们会尽快处理");
        assertEquals(1, server.state().reports().size());
    }

    @Test
    public void H11_aReportWhoseLoginIsLeftIsNotSent() throws Exception {
        // No login here: the post is opened while logged out, so the report asks for a login
        // first.
        tap(see(home().findViewById(R.id.recycler_home_home), CHINA));
        View sheet = sheet(post(next(ColumnInfoActivity.class)).get());
        tap(sheet.findViewById(R.id.window_share_ll_report));
        tap(sheet.findViewById(R.id.window_ll_report2));
        // The login screen is destroyed without logging in. idle() then drains any pending work
        // before checking that nothing was sent.
        start(LoginActivity.class, next(LoginActivity.class)).pause().stop().destroy(); // back, without logging in
        idle();
        assertEquals(0, server.state().reports().size());
    }

    /**
     * Logs in as user 2 through the login screen's own fields and waits until that screen
     * finishes.
     */
    static void logInAt(LoginActivity login) throws Exception {
        type(login, com.talviren.ixnetix.account.R.id.activity_login_et_phonenumber, "13800000002");
        type(login, com.talviren.ixnetix.account.R.id.activity_login_et_psd, "123456");
        tap(login.findViewById(com.talviren.ixnetix.account.R.id.login_button));
        await(login::isFinishing);
    }

    @Test
    public void H16_browseRushGoodsFromHome() throws Exception {
        tap(home().findViewById(R.id.home_home_ll_rushtobuy));
        HomeRushtobuyActivity rush = open(HomeRushtobuyActivity.class); // the mall's rush list, through MallApp
        View censer = row(see(rush, "铜鎏金小香炉"));
        assertEquals("980.00", text(censer, com.talviren.ixnetix.mall.R.id.mall_mall_goods_item_tv_prize));
        // Only the end of the countdown text is checked.
        assertTrue(text(censer, com.talviren.ixnetix.mall.R.id.mall_mall_goods_item_tv_resttime).endsWith("后降价或下架"));
        assertNull(find(rush.getWindow().getDecorView(), "清乾隆青花缠枝莲纹碗")); // normal goods are not rush goods
    }

    @Test
    public void H16_aRebuiltRushScreenHoldsOneList() throws Exception {
        tap(home().findViewById(R.id.home_home_ll_rushtobuy));
        ActivityController<HomeRushtobuyActivity> rush = start(HomeRushtobuyActivity.class, next(HomeRushtobuyActivity.class));
        // After a rebuild, the container must hold exactly one child, so restoring the screen must
        // not leave a second list beside the first.
        rush.recreate();
        idle();
        assertEquals(1, ((ViewGroup) rush.get().findViewById(R.id.activity_home_ruhstobuy_fl_containor)).getChildCount());
    }

    @Test
    public void aLoggedOutUserWhoLikesOrCommentsLogsInFirstAndTheLikeOrCommentThenGoesThrough() throws Exception {
        View feed = home().findViewById(R.id.recycler_home_home);
        // While logged out, the like first opens the login screen. After logging in, the like goes
        // through and the card shows 1.
        tap(row(see(feed, SCROLL)).findViewById(R.id.item_home_home_ll_zan));
        logInAt(open(LoginActivity.class));
        await(() -> "1".equals(text(row(find(feed, SCROLL)), R.id.item_home_home_tv_zancount)));
        assertEquals("[2]", server.state().likers("forum:2").toString());

        // Logging out again lets the comment path be tested in the same logged-out state.
        AccountAppUtil.logout();
        tap(see(feed, SCROLL));
        ColumnInfoActivity post = post(next(ColumnInfoActivity.class)).get(); // the post loaded: its comment box takes text only then
        see(post, "笔墨还不错，建议拿原件来官方鉴定。");
        type(post, R.id.activity_columninfo_comment_et, "求原图");
        tap(post.findViewById(R.id.activity_columninfo_comment_tv));
        logInAt(open(LoginActivity.class));
        see(post, "求原图");
        // The comment sent before logging in is stored under user 2, the account that logged in
        // afterwards.
        assertEquals(2, server.state().forumComments(2).get(1).userId);
    }

    @Test
    public void aLikeGivenInAPostShowsInTheColumnListThePostWasOpenedFrom() throws Exception {
        AccountTest.logIn("13800000002", "123456");
        tap(strip().getChildAt(1).findViewById(R.id.item_horizen_rectyler_iv_img));
        View posts = open(ChooseColumnActivity.class).findViewById(R.id.fragment_column_choosen_recyler);
        tap(see(posts, SCROLL));
        ActivityController<ColumnInfoActivity> post = post(next(ColumnInfoActivity.class));
        tap(post.get().findViewById(R.id.activity_columninfo_ll_zan));
        await(() -> "1".equals(text(post.get(), R.id.activity_columninfo_tv_zancount)));
        post.pause().stop().destroy();
        await(() -> "1".equals(text(row(find(posts, SCROLL)), R.id.item_home_home_tv_zancount)));
    }

    @Test
    public void commentsComeTenAtATimeAndScrollingToTheEndBringsTheRest() throws Exception {
        ColumnInfoActivity post = post(CHINA).get();
        for (int i = 1; i <= 10; i++) {
            // Two entries are already on the server, so after comment i there are i + 2. Waiting
            // also for the box to clear sends the comments strictly one at a time.
            int all = i + 2;
            TextView field = type(post, R.id.activity_columninfo_comment_et, "第" + i + "条评论");
            tap(post.findViewById(R.id.activity_columninfo_comment_tv));
            await(() -> server.state().forumComments(1).size() == all && field.length() == 0);
        }
        RecyclerView comments = post.findViewById(R.id.activity_columninfo_comment_recyler);
        see(comments, "第10条评论");
        // At the end the server holds twelve entries, but the list ends with eleven rows. The
        // first page shows ten, so the oldest comment waits for the next page.
        assertNull(find(comments, "学到了，谢谢分享！")); // the oldest of 11, on the next page
        // Scrolling the nested scroll view far past its end brings in the next page of comments.
        post.findViewById(R.id.ctivity_columninfo_nestedscrollview).scrollTo(0, 1000000);
        see(comments, "学到了，谢谢分享！");
        assertEquals(11, comments.getAdapter().getItemCount());
    }
}
