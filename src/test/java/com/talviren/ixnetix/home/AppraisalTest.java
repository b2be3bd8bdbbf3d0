/*
 * Drives the crowd-appraisal screens end to end under Robolectric, each test against its own
 * backend from setUp, which tearDown stops. The list helper logs in and opens the appraisal list
 * from the home tab. The detail helper then opens one row from that list and waits for the detail
 * to fill in, so tests call them in that order. Each test acts only through views, then checks
 * both the screen and server.state(): collections, likers, reports, opinions and invitations. The
 * type, toast, next, start and open helpers come statically from HomeTest.
 */
package com.talviren.ixnetix.home;

import static com.talviren.ixnetix.home.HomeTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.ixnetix.widget.common.TitleBar;
import com.talviren.ixnetix.AppTest;
import com.talviren.ixnetix.account.AccountTest;
import com.talviren.ixnetix.home.activitys.AllpeopleIdentifyActivity;
import com.talviren.ixnetix.home.activitys.AllpeopleIdentifyInfoActivity;
import com.talviren.ixnetix.home.activitys.CommitIdentifyActivity;
import com.talviren.ixnetix.home.activitys.ErweimaActivity;
import com.talviren.ixnetix.home.activitys.ShareActivity;
import com.talviren.ixnetix.publish.activitys.InviteActivity;
import com.talviren.ixnetix.rpc.model.ColumnAppraisalDetailDto;
import com.talviren.ixnetix.server.BackendServer;
import com.talviren.ixnetix.server.State;
import com.talviren.ixnetix.tablauncher.TabLauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Crowd appraisals (全民鉴定) from Home › 主页 › 全民鉴定. */
public class AppraisalTest extends AppTest {

    /**
     * Titles of the two seeded appraisals and the text of the one seeded opinion. Rows are found
     * by these exact strings, so they must match what the backend serves.
     */
    private static final String JADE = "这只玉镯是真是假？", PLATE = "清代粉彩盘求鉴定", OPINION = "油性不错，结构细腻，看着是真的。";
    /**
     * Each test gets a new server from setUp; tests read server.state() to check what the app
     * actually sent.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = startBackend();
        prepareDevice();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in with the phone, then Home › 全民鉴定: the list once loaded. */
    private static AllpeopleIdentifyActivity list(String phone) throws Exception {
        // Logging in happens before the launcher activity is built, so the home tab starts with
        // the session already set.
        AccountTest.logIn(phone, "123456");
        TabLauncherActivity tabs = Robolectric.buildActivity(TabLauncherActivity.class).setup().get();
        tap(tabs.findViewById(R.id.home_home_ll_allpeopleidentify));
        // open(cls) takes the next started intent, asserts it targets cls and builds that
        // activity. If the app started a different screen, the test fails here.
        AllpeopleIdentifyActivity list = open(AllpeopleIdentifyActivity.class);
        // Seeing the jade title shows the list has finished loading, so callers can look up rows
        // without waiting again.
        see(list, JADE);
        return list;
    }

    /** Opens an appraisal from the list and waits for its detail. */
    private static ActivityController<AllpeopleIdentifyInfoActivity> detail(Activity list, String title) throws Exception {
        // The tap goes to the item container view inside the row that holds the title, not to the
        // title text itself.
        tap(row(see(list, title)).findViewById(R.id.ll_allpeople_identify_item_containor));
        // start returns the controller rather than the activity, so a caller can later pause, stop
        // and destroy the detail to get back to the list.
        ActivityController<AllpeopleIdentifyInfoActivity> c = start(AllpeopleIdentifyInfoActivity.class, next(AllpeopleIdentifyInfoActivity.class));
        // The description field shows the placeholder 鉴定描述 until the detail arrives, so a change
        // in that text means the data has been bound.
        await(() -> !"鉴定描述".equals(text(c.get(), R.id.activity_allpeople_indetify_info_tv_des)));
        return c;
    }

    @Test
    public void H12_browseCrowdAppraisalsSearchAndCollectOne() throws Exception {
        AllpeopleIdentifyActivity list = list("13800000002");
        View jade = row(see(list, JADE));
        assertTrue(text(jade, R.id.item_allpeopleidentify_tv_resttime).startsWith("距结束剩2天"));
        assertEquals("悬赏金¥20.0", text(jade, R.id.item_allpeopleidentify_tv_xuanshangjin));
        View plate = row(see(list, PLATE));
        assertEquals("已结束", text(plate, R.id.item_allpeopleidentify_tv_resttime));
        // An ended appraisal hides its reward block entirely instead of showing an amount.
        assertEquals(View.GONE, plate.findViewById(R.id.item_allpeopleidentify_rl_xuanshangjin).getVisibility());

        ImageView collect = jade.findViewById(R.id.item_allpeopleidentify_tv_collect);
        tap(collect);
        // The ImageView does not expose which resource it shows, so the check reads the resource
        // id the drawable was created from through its shadow.
        await(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.mipmap.home_collected);
        // The server keys collections by user id and holds entries as "kind:id" strings; user 2 is
        // the one logged in here.
        assertTrue(server.state().collection(2).contains("appraisal:1"));

        tap(list.findViewById(R.id.home_activity_allpeople_identify_iv_search));
        // The search runs on the IME search action sent to the field, not on a button or key
        // event.
        type(list, R.id.home_activity_allpeople_identify_et_search, "粉彩").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waiting for the jade row to disappear shows the filtered result has replaced the old
        // list before the plate is looked for.
        await(() -> find(list.getWindow().getDecorView(), JADE) == null);
        see(list, PLATE);
    }

    @Test
    public void H13_viewACrowdAppraisalLikeCollectReportShareAndDeleteOwnOpinion() throws Exception {
        // User 1 is the author of the seeded opinion, so the agreement counts are visible to them.
        AllpeopleIdentifyActivity list = list("13800000001");
        ActivityController<AllpeopleIdentifyInfoActivity> c = detail(list, JADE);
        AllpeopleIdentifyInfoActivity info = c.get();
        assertEquals("1", text(info, R.id.activity_allpeople_indetify_info_tv_realcount));
        assertEquals("20.0", text(info, R.id.activity_allpeopleidentify_tv_price));
        View mine = row(see(info, OPINION));
        assertEquals("1", text(mine, R.id.item_appraial_comment_tv_yongyi)); // its author sees the agreements

        // The like toggles, so tapping an existing like takes the count from 1 to 0 and leaves no
        // likers on the server.
        tap(info.findViewById(R.id.activity_allpeople_indetify_info_ll_zan)); // liked before: undone
        await(() -> "0".equals(text(info, R.id.activity_allpeople_indetify_info_tv_zancount)));
        assertEquals("[]", server.state().likers("appraisal:1").toString());

        tap(((TitleBar) info.findViewById(R.id.activity_allpeopleidentify_info_titlebar)).getRightImageView());
        // The title bar's right image opens a popup. Robolectric's application shadow returns the
        // latest popup window, whose content view is the sheet.
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(sheet.findViewById(R.id.home_window_share_ll_collect));
        await(() -> "取消收藏".equals(text(sheet, R.id.home_window_share_tv_collect)));
        assertTrue(server.state().collection(1).contains("appraisal:1"));
        tap(sheet.findViewById(R.id.window_share_ll_report));
        tap(sheet.findViewById(R.id.window_ll_report2));
        await(() -> sheet.findViewById(R.id.window_share_ll_repot_success).getVisibility() == View.VISIBLE);
        // Exactly one report is recorded, and its fields are checked as printed by the reports
        // list.
        assertEquals("[1 4 1 滥用原创/侵权]", server.state().reports().toString());
        tap(sheet.findViewById(R.id.home_window_share_ll_erweima));
        Intent poster = next(ErweimaActivity.class);
        // The poster screen receives type 3 and the full detail object as a serializable extra,
        // not just an id.
        assertEquals(3, poster.getIntExtra("ERWEIMA_TYPE", 0));
        assertEquals(JADE, ((ColumnAppraisalDetailDto) poster.getSerializableExtra("ALLPEOPLEIDENTIFY_INFO")).getTitle());
        ImageView shown = open(ErweimaActivity.class, poster).findViewById(R.id.activity_erweima_showIv);
        // The poster counts as drawn only once its image holds a BitmapDrawable.
        await(() -> shown.getDrawable() instanceof BitmapDrawable);
        tap(info.findViewById(R.id.activity_allpeople_indetify_info_ll_share));
        assertEquals(3, next(ShareActivity.class).getIntExtra("type", 0));

        // Deleting the user's own opinion must show the empty-comment image, zero the real count
        // and empty the server's opinion list for appraisal 1.
        tap(mine.findViewById(R.id.item_appraial_comment_ll_delete));
        await(() -> info.findViewById(R.id.activity_allpeople_indetify_info_iv_nocomment).getVisibility() == View.VISIBLE);
        assertEquals("0", text(info, R.id.activity_allpeople_indetify_info_tv_realcount));
        assertTrue(server.state().opinions(1).isEmpty());

        // Destroying the detail returns to the list. The list's row must then show the collected
        // icon set from the sheet, which is why this is awaited rather than checked at once.
        c.pause().stop().destroy(); // back to the list, whose row follows the collect
        await(() -> shadowOf(((ImageView) row(find(list.getWindow().getDecorView(), JADE))
                .findViewById(R.id.item_allpeopleidentify_tv_collect)).getDrawable()).getCreatedFromResId() == R.mipmap.home_collected);
    }

    @Test
    public void H15_inviteAFollowedUserToGiveAnOpinion() throws Exception {
        // User 2 is logged in here and follows the store, which appears as user 1 in the
        // invitation list.
        AllpeopleIdentifyInfoActivity info = detail(list("13800000002"), JADE).get();
        tap(info.findViewById(R.id.activity_allpeople_identify_info_tv_invite_friend));
        InviteActivity invite = open(InviteActivity.class); // through PublishApp enter_invite_identify
        tap(invite.findViewById(com.talviren.ixnetix.publish.R.id.activity_invite_tv_commit));
        // Committing with nobody selected only shows a toast and sends nothing.
        toast("请选择好友");

        View followed = row(see(invite, "官方旗舰店")); // user 2 follows the store
        tap(followed.findViewById(com.talviren.ixnetix.publish.R.id.item_user_tv_unselected));
        tap(invite.findViewById(com.talviren.ixnetix.publish.R.id.activity_invite_tv_commit));
        await(invite::isFinishing);
        // The invited list on the server holds just user 1, the store chosen above.
        assertEquals("[1]", server.state().appraisal(1).invited.toString());
    }

    @Test
    public void H14_giveAnAppraisalOpinionOncePerAppraisalWhileItIsOpen() throws Exception {
        AllpeopleIdentifyActivity list = list("13800000002");
        AllpeopleIdentifyInfoActivity info = detail(list, JADE).get();
        View theirs = row(see(info, OPINION));
        // While the appraisal is open, other users see the label 同意 in place of a number.
        assertEquals("同意", text(theirs, R.id.item_appraial_comment_tv_yongyi)); // counts stay hidden while open
        // User 2 had agreed with opinion 4 before, so this tap removes the agreement.
        tap(theirs.findViewById(R.id.item_appraial_comment_ll_zan)); // agreed before: undone
        await(() -> server.state().likers("appraisalComment:4").isEmpty());
        tap(info.findViewById(R.id.activity_allpeople_identify_info_join_identify));
        // The intent is kept so it can be handed back to the detail as a result later.
        Intent asked = next(CommitIdentifyActivity.class);
        CommitIdentifyActivity commit = open(CommitIdentifyActivity.class, asked);
        // The form's title is the appraisal title without its final full-width question mark.
        assertEquals("这只玉镯是真是假", ((TitleBar) commit.findViewById(R.id.activity_join_identify_titlebar)).getTitleTextView().getText().toString());
        assertEquals(View.VISIBLE, commit.findViewById(R.id.activity_join_identify_img2).getVisibility());
        assertEquals(View.GONE, commit.findViewById(R.id.activity_join_identify_img3).getVisibility());
        // Choosing the 'false' side is stored as viewpoint 2 on the new opinion, which lands
        // second on the server after the seeded one.
        tap(commit.findViewById(R.id.activity_join_identify_tv_false));
        type(commit, R.id.activity_join_identify_et_content, "颜色发白，像是染过色的。");
        tap(commit.findViewById(R.id.activity_join_identify_tv_submit));
        toast("鉴定意见已提交");
        assertTrue(commit.isFinishing());
        List<State.AppraisalComment> opinions = server.state().opinions(1);
        assertEquals(2, opinions.size());
        assertEquals(2, opinions.get(1).viewpoint);

        // The result is delivered as RESULT_CANCELED, yet the detail still shows the new opinion
        // and a false count of 1. Its refresh therefore does not depend on RESULT_OK.
        shadowOf(info).receiveResult(asked, Activity.RESULT_CANCELED, null);
        see(info, "颜色发白，像是染过色的。");
        assertEquals("1", text(info, R.id.activity_allpeople_indetify_info_tv_falsecount));
        tap(info.findViewById(R.id.activity_allpeople_identify_info_join_identify));
        CommitIdentifyActivity again = open(CommitIdentifyActivity.class);
        type(again, R.id.activity_join_identify_et_content, "再说一次");
        tap(again.findViewById(R.id.activity_join_identify_tv_submit));
        // A second opinion from the same user is refused, and the form stays open.
        toast("您已发表过鉴定意见");
        assertFalse(again.isFinishing());

        // The plate, already ended, is opened from the same list, which is still alive. Joining it
        // only gives the ended toast.
        AllpeopleIdentifyInfoActivity ended = detail(list, PLATE).get();
        tap(ended.findViewById(R.id.activity_allpeople_identify_info_join_identify));
        toast("鉴定已结束");
    }

    @Test
    public void onceAnAppraisalEndsItsWinningOpinionShowsItsAgreementsAndItTakesNoMore() throws Exception {
        // Sixty-three hours in milliseconds (3,600,000 per hour), moved on the server clock before
        // the app loads anything.
        server.state().advanceClock(63 * 3_600_000L); // past the jade's end
        AllpeopleIdentifyActivity list = list("13800000002");
        assertEquals("已结束", text(row(see(list, JADE)), R.id.item_allpeopleidentify_tv_resttime));
        AllpeopleIdentifyInfoActivity info = detail(list, JADE).get();
        View winner = row(see(info, OPINION));
        assertEquals("1", text(winner, R.id.item_appraial_comment_tv_yongyi));
        // Once ended, the winning opinion shows its count of 1 and the marker view, and its agree
        // control is disabled.
        assertEquals(View.VISIBLE, winner.findViewById(R.id.item_appraial_comment_tv_yizantong).getVisibility()); // 藏友老王 agreed
        assertFalse(winner.findViewById(R.id.item_appraial_comment_ll_zan).isEnabled());
        // The server must also flag the seeded opinion as the winner, not just the screen.
        assertTrue(server.state().opinions(1).get(0).winner);
        tap(info.findViewById(R.id.activity_allpeople_identify_info_join_identify));
        toast("鉴定已结束");
    }
}
