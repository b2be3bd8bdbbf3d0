/*
 * Drives the Me tab's own-content screens end to end under Robolectric: the screen tests open the
 * Me tab as a user given by phone, tap a Me row, take the opened activity with open(...), wait for
 * its rows and act on them, then check the backend's state through server.state(). The static
 * delete and page helpers hold the long-press, tick and delete sequence that the post and comment
 * tests share, and WalletTest reuses page for its own delete bar. The last test calls the backend
 * directly to check which deletes it refuses.
 */
package com.talviren.ixnetix.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.talviren.ixnetix.mall.activitys.ChoosePayStyleActivity;
import com.talviren.ixnetix.me.activitys.IamColumnerActivity;
import com.talviren.ixnetix.me.activitys.IdnetifyResultActivity;
import com.talviren.ixnetix.me.activitys.MeAllpeopleIdentifyActivity;
import com.talviren.ixnetix.me.activitys.MyCollectionActivity;
import com.talviren.ixnetix.me.activitys.MyCommentActiivcty;
import com.talviren.ixnetix.me.activitys.MyForumActivity;
import com.talviren.ixnetix.me.activitys.MyIdentifyActivity;
import com.talviren.ixnetix.me.activitys.MyIdentifyListActivity;
import com.talviren.ixnetix.me.activitys.SellerGoodsIdentifyActivity;

import org.junit.Test;

/** What I made, joined or collected, from the Me tab: appraisals, posts, collections, comments, my column. */
public class MyContentTest extends MeBase {

    /** Long-presses a row into delete mode, ticks it and presses the page's delete. */
    static void delete(View row, int box, int button) {
        // Delete mode starts on a long press, and idle() drains pending main-looper work before
        // the tick box is tapped, so the tap lands on the row in its delete-mode state.
        row.performLongClick();
        idle();
        tap(row.findViewById(box));
        // The delete button sits outside the row, on the page around the list, so it is found by
        // climbing from the row with page() instead of searching inside the row.
        tap(page(row, button).findViewById(button));
    }

    /** The nearest view around a row that holds the button, such as the page's delete bar. */
    static View page(View row, int button) {
        // Starts at the row itself and climbs one parent at a time; findViewById searches a view
        // and all its descendants, so the first ancestor that finds the button is the smallest
        // view holding it. Callers must pass a button that some ancestor holds, since finding it
        // is the loop's only exit.
        View page = row;
        while (page.findViewById(button) == null) {
            page = (View) page.getParent();
        }
        return page;
    }

    @Test
    public void E26_myOfficialAppraisalsShowTheFreeQuotaAndTheVerdict() throws Exception {
        server.state().publish().grantFreeAppraisals(2, 2); // the back office
        tap(me("13800000002"), R.id.fragment_me_rl_my_identify);
        MyIdentifyActivity mine = open(MyIdentifyActivity.class);
        // await re-checks the condition, so the remaining free count is read only once the
        // backend's grant has reached the header and the text contains 2.
        await(() -> text(mine, R.id.activity_my_identify_tv_rest_freecount).contains("2"));
        await(() -> mine.findViewById(R.id.activity_my_identify_tv_iwant_identify).isShown()); // the list's header, over the seeded paid appraisals
        tap(mine, R.id.activity_my_identify_tv_quary_identify);
        MyIdentifyListActivity list = open(MyIdentifyListActivity.class);
        // Opens the appraisal whose list item shows the verdict 真品; row(...) turns the matched
        // text view into its list item so the tap lands on the whole item.
        tap(row(see(list.findViewById(R.id.activity_my_identify_recyler), "真品")));
        IdnetifyResultActivity result = open(IdnetifyResultActivity.class);
        await(() -> text(result, R.id.activity_idnetify_result_tv_opinion).contains("画心完整，老裱无误"));
    }

    @Test
    public void E27_sendMyOwnListedGoodsForAppraisal() throws Exception {
        tap(me("13800000002"), R.id.fragment_me_rl_my_identify);
        tap(open(MyIdentifyActivity.class), R.id.activity_my_identify_tv_sellergoods_identify);
        SellerGoodsIdentifyActivity goods = open(SellerGoodsIdentifyActivity.class);
        // Ticks the box on the listed goods' row; the submit below then sends that ticked goods
        // for appraisal.
        tap(row(see(goods.findViewById(R.id.activity_sellergoods_idnetify_recyler), "和田玉籽料平安扣")).findViewById(R.id.item_my_goods_cb_delete));
        tap(goods, R.id.activity_sellergoods_idnetify_tv_idnetify);
        // Submitting does not pay: it starts the pay screen, and the test reads the ORDER_TYPE
        // extra of that screen's intent.
        assertEquals("4", next(ChoosePayStyleActivity.class).getStringExtra("ORDER_TYPE"));
        assertEquals(Integer.valueOf(2), server.state().publish().appraisalOrder(3).items.get(0).goodsId); // after the two seeded ones
    }

    @Test
    public void E28_crowdAppraisalsIStartedOrJoined() throws Exception {
        tap(me("13800000002"), R.id.fragment_me_rl_allpeople_identify);
        MeAllpeopleIdentifyActivity mine = open(MeAllpeopleIdentifyActivity.class);
        // The crowd appraisals this user started are on the 我发起的 tab, which must be selected
        // before the seeded appraisal's title can be seen.
        tap(see(mine.findViewById(R.id.fragment_me_allpeopleidentify_containor_tablayout), "我发起的"));
        see(mine, server.state().appraisal(1).title);
    }

    @Test
    public void E29_myPostsAndDeletingOne() throws Exception {
        tap(me("13800000002"), R.id.fragment_me_rl_my_column);
        MyForumActivity forums = open(MyForumActivity.class);
        String title = server.state().forum(2).title;
        View post = row(see(forums.findViewById(R.id.fragment_column_choosen_recyler), title));
        // The post's row is found by the seeded forum 2 title read from the backend, so the test
        // does not depend on the title's wording.
        delete(post, R.id.item_column_cb_delete, R.id.fragment_home_column_tv_delete);
        toast("删除成功");
        // After the delete, the backend no longer holds forum 2, so the delete reached the server
        // and did not only remove the row.
        assertNull(server.state().forum(2));
    }

    @Test
    public void E30_myCollectionsOfGoods() throws Exception {
        tap(me("13800000002"), R.id.fragment_me_rl_my_collection);
        see(open(MyCollectionActivity.class).findViewById(R.id.fragment_my_collection_goods_recyler), "清乾隆青花缠枝莲纹碗");
    }

    @Test
    public void E31_myGoodsCommentsAndDeletingOne() throws Exception {
        tap(me("13800000002"), R.id.fragment_me_rl_my_comment);
        MyCommentActiivcty comments = open(MyCommentActiivcty.class);
        View comment = row(see(comments.findViewById(R.id.fragment_mycomment_recyler), "包浆自然，请问有证书吗？"));
        delete(comment, R.id.item_my_comment_goods_cb_delete, R.id.fragment_my_comment_tv_delete);
        toast("删除成功");
        // Goods 1 held two comments before the delete (the last test asserts that count), and none
        // are left afterwards.
        assertEquals(0, server.state().mall().comments(1).size()); // with the shop's reply to it
    }

    @Test
    public void E33_myColumnAsItsColumnist() throws Exception {
        tap(me("13800000001"), R.id.fragment_me_rl_iam_column);
        see(open(IamColumnerActivity.class).findViewById(R.id.activity_iamcolumner_recyler), server.state().forum(1).title);
    }

    @Test
    public void onlyOwnPostsCommentsAndEndedCrowdAppraisalsAreDeleted() throws Exception {
        String wang = token("13800000002");
        // Each delete here is expected to answer code 1, which this test takes as a refusal; the
        // first one targets a post that user 2 did not write.
        assertEquals(1, call("/forum/forum/deleteForum", "token", wang, "ids", 1).get("code").getAsInt()); // the shop's post
        assertEquals(1, call("/forum/appraisal/deleteAppraisal", "token", wang, "ids", 1).get("code").getAsInt()); // still open
        assertEquals(1, call("/forum/appraisal/deleteAppraisal", "token", wang, "ids", 2).get("code").getAsInt()); // the shop's
        assertEquals(2, server.state().mall().comments(1).size());
        // A third user tries to delete the first of the two comments in mall().comments(1); the
        // count staying at two shows the call was refused.
        assertEquals(1, call("/goods/comment/deleteComment", "token", token("13800000003"), "commentIds", server.state().mall().comments(1).get(0).commentId).get("code").getAsInt());
        assertEquals(2, server.state().mall().comments(1).size());
        // Joining the three titles with spaces checks in one assert that the post and both
        // appraisals are still in the backend after the refused deletes.
        assertEquals("如何辨别青花瓷的年代 这只玉镯是真是假？ 清代粉彩盘求鉴定", server.state().forum(1).title + " "
                + server.state().appraisal(1).title + " " + server.state().appraisal(2).title);
    }
}
