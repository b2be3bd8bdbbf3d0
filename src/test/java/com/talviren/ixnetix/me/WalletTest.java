/*
 * Drives the Me tab's goods, wallet, top-up, withdrawal, bills, points store and membership
 * screens, and checks the backend's users, goods and orders after each action. wallet() opens the
 * wallet and waits until it shows the backend's balance, password() types on the pay-password
 * popup, tickListing() puts a listing into delete mode, and paidOrderByBalance() makes a balance
 * payment through the order calls so the bills screen has a movement to list. WeChat payments go
 * through helpers shared with the mall and publish tests: the test takes the prepay id, confirms
 * it on the backend, then feeds WeChat's answer to the app.
 */
package com.talviren.ixnetix.me;

import static com.talviren.ixnetix.mall.OrderTest.askWechatPay;
import static com.talviren.ixnetix.mall.OrderTest.wechatAnswers;
import static com.talviren.ixnetix.publish.PublishTest.payScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixnetix.lib.util.Md5Utils;
import com.talviren.ixnetix.me.activitys.CashActivity;
import com.talviren.ixnetix.me.activitys.CoupunStoreActivity;
import com.talviren.ixnetix.me.activitys.MeMyMallActivity;
import com.talviren.ixnetix.me.activitys.MyWalletActivity;
import com.talviren.ixnetix.me.activitys.OpenVipMemberActivity;
import com.talviren.ixnetix.me.activitys.PointStoreActivity;
import com.talviren.ixnetix.me.activitys.PrivilegeActivity;
import com.talviren.ixnetix.me.activitys.RechargeActivity;
import com.talviren.ixnetix.me.activitys.RestMoneyAccountActivity;
import com.talviren.ixnetix.server.State;
import com.talviren.ixnetix.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** My goods, the wallet and its money, points and membership, from the Me tab. */
public class WalletTest extends MeBase {

    State.User user(int id) {
        return server.state().user(id);
    }

    /** Me › 我的钱包 of user 1 or 2, once the wallet has loaded. */
    MyWalletActivity wallet(String phone) throws Exception {
        tap(me(phone), R.id.fragment_me_rl_my_wallet);
        MyWalletActivity w = open(MyWalletActivity.class);
        // Phones ending in 1 map to user 1 and all others to user 2. toPlainString gives the
        // balance as, for example, 20000.00 with no exponent, the same text the wallet shows, and
        // the wait ends when the two strings match.
        String balance = user(phone.endsWith("1") ? 1 : 2).balance.toPlainString();
        await(() -> balance.equals(text(w, R.id.activity_my_wallet_tv_money_canuse)));
        return w;
    }

    /** The pay password typed on the number pad of the popup shown last. */
    static void password(String digits) {
        // The pad is found in the most recent popup window Robolectric recorded for the
        // application, so this must follow the tap that opens the popup; idle() then lets the
        // typed password be handled.
        pressDigits(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.password_input), digits);
        idle();
    }

    /** Me › 我的商品 › 我发布的: the listing 和田玉籽料平安扣, long-pressed into delete mode and ticked. */
    static View tickListing(MeMyMallActivity mall) throws Exception {
        // The listing is on the 我发布的 tab, so that tab is selected before the listing is searched
        // for.
        tap(see(mall.findViewById(R.id.fragment_me_my_goods_containor_tablayout), "我发布的"));
        View card = row(see(mall, "和田玉籽料平安扣"));
        // A long press turns on delete mode, and idle() settles the screen before the card's tick
        // box is tapped.
        card.performLongClick();
        idle();
        tap(card.findViewById(R.id.item_my_goods_cb_delete));
        return card;
    }

    @Test
    public void E17_myCounterOffersAndListingsAndDeletingAListing() throws Exception {
        tap(me("13800000002"), R.id.fragment_me_rl_my_mall);
        MeMyMallActivity mall = open(MeMyMallActivity.class);
        see(mall, "清乾隆青花缠枝莲纹碗"); // 我的议价
        // The delete bar is outside the card, so MyContentTest.page climbs from the card to the
        // view that holds it.
        View page = MyContentTest.page(tickListing(mall), R.id.fragment_my_goods_tv_delete);
        tap(page.findViewById(R.id.fragment_my_goods_tv_delete));
        toast("删除成功");
        // Goods 2, the listing ticked above, has status 5 after the delete.
        assertEquals(5, server.state().mall().goods(2).status);
        tap(page.findViewById(R.id.fragment_my_goods_tv_delete)); // nothing is ticked any more
        toast("请选择要删除的条目");

        // The rush-to-buy row opens the same activity class with other tabs, and the followed
        // goods are on 我关注的.
        tap(meTab(), R.id.fragment_me_rl_my_rushtobuy);
        MeMyMallActivity rush = open(MeMyMallActivity.class);
        tap(see(rush.findViewById(R.id.fragment_me_my_goods_containor_tablayout), "我关注的"));
        see(rush, "青花山水笔筒");
    }

    @Test
    public void E17_cancellingTheDeleteModeForgetsTheTickedListings() throws Exception {
        tap(me("13800000002"), R.id.fragment_me_rl_my_mall);
        MeMyMallActivity mall = open(MeMyMallActivity.class);
        View card = tickListing(mall);
        // Cancelling delete mode must drop the tick: the long press that follows opens delete mode
        // again with nothing ticked, so delete only asks for a choice and goods 2 keeps its
        // status.
        View page = MyContentTest.page(card, R.id.fragment_my_goods_tv_canceldelete);
        tap(page.findViewById(R.id.fragment_my_goods_tv_canceldelete));
        card.performLongClick();
        idle();
        tap(page.findViewById(R.id.fragment_my_goods_tv_delete));
        toast("请选择要删除的条目");
        assertTrue(server.state().mall().goods(2).status != 5);
    }

    @Test
    public void E18_theWalletShowsTheBalanceVouchersAndPoints() throws Exception {
        MyWalletActivity w = wallet("13800000002");
        // wallet() has already waited for this text, so the assert reads user 2's settled balance.
        assertEquals("20000.00", text(w, R.id.activity_my_wallet_tv_money_canuse));
        await(() -> "1".equals(text(w, R.id.fragment_daijinquan_tv3))); // one 50 off voucher
    }

    @Test
    public void E18_theWalletsTabsComeBackWhenTheScreenIsRebuilt() throws Exception {
        tap(me("13800000002"), R.id.fragment_me_rl_my_wallet);
        // The wallet is built through a Robolectric controller from the intent the tap started,
        // because the controller is what can recreate the activity as a configuration change
        // would.
        ActivityController<MyWalletActivity> screen = Robolectric.buildActivity(MyWalletActivity.class, next(MyWalletActivity.class)).setup();
        // The voucher count lives in a tab's view that may not be attached yet, so the view is
        // checked for null before its text is read; screen.get() is called inside the check so it
        // reads the new activity after recreate().
        Callable<Boolean> oneVoucher = () -> screen.get().findViewById(R.id.fragment_daijinquan_tv3) != null
                && "1".equals(text(screen.get(), R.id.fragment_daijinquan_tv3));
        await(oneVoucher);
        screen.recreate();
        await(oneVoucher);
    }

    @Test
    public void E19_topUpByWechatRaisesTheBalanceOnceWechatPayConfirms() throws Exception {
        tap(wallet("13800000002"), R.id.activity_my_wallet_tv_recharge);
        RechargeActivity top = open(RechargeActivity.class);
        type(top, R.id.activity_rechargt_et_money, "100");
        tap(top, R.id.activity_rechargt_tv_style_wechat);
        // askWechatPay taps next and returns the prepay id of the WeChat payment the app asked
        // for.
        String prepayId = askWechatPay(top, R.id.activity_rechargt_tv_next);
        // Asking to pay changes nothing: the balance stays at 20000 until the payment is
        // confirmed.
        assertEquals(new BigDecimal("20000.00"), user(2).balance);
        assertTrue(server.state().mall().confirmPayment(prepayId));
        // Starts WeChat's pay-result screen with a success answer for this prepay id; the top-up
        // screen finishes, and the balance reads 20000 + 100 = 20100.
        Robolectric.buildActivity(WXPayEntryActivity.class, wechatPayAnswer(prepayId, true)).setup();
        assertTrue(top.isFinishing());
        assertEquals(new BigDecimal("20100.00"), user(2).balance);
    }

    @Test
    public void E20_withdrawTakesTheAmountAndItsFeeFromTheBalance() throws Exception {
        MyWalletActivity w = wallet("13800000001");
        tap(w, R.id.activity_my_wallet_tv_cash);
        CashActivity cash = open(CashActivity.class);
        type(cash, R.id.activity_cash_et_count, "fang@example.com");
        type(cash, R.id.activity_cash_et_name, "方经理");
        type(cash, R.id.activity_cash_et_money, "1000");
        tap(cash, R.id.activity_cash_tv_next);
        // The password goes into the popup that the next tap opened.
        password("888888");
        toast("申请提现成功,请耐心等待");
        // User 1 starts at 50000, the balance the refusal test finds unchanged; 1000 plus a 0.6%
        // fee of 6 is 1006, leaving 48994.
        assertEquals(new BigDecimal("48994.00"), user(1).balance); // a supreme member's fee: 0.6%
    }

    @Test
    public void E21_billsListEachMovementAndFilterByType() throws Exception {
        // Makes a movement on user 1's balance before the bills screen loads, so the list has an
        // order entry to show.
        paidOrderByBalance();
        tap(wallet("13800000001"), R.id.activity_my_wallet_tv_restmoney_account);
        RestMoneyAccountActivity bills = open(RestMoneyAccountActivity.class);
        View list = bills.findViewById(R.id.activity_restmoney_account_recyler);
        see(list, "订单" + server.state().mall().order(1).orderNo);
        // Opens the filter and picks income; the balance payment is money out, so its entry leaves
        // the list.
        tap(bills, R.id.activity_restmoney_account_iv_select);
        tap(bills, R.id.activity_restmoney_account_tv_in);
        await(() -> find(list, "订单" + server.state().mall().order(1).orderNo) == null);
    }

    /** 官方旗舰店 buys 民国粉彩花鸟瓶 (880 and 20 postage) from the balance, as the mall's pay screen does. */
    void paidOrderByBalance() throws Exception {
        String shop = token("13800000001");
        // Saves an order for goods 3 as user 1, sent to address 2, and reads its id from the
        // response.
        int id = call("/order/order/saveOrder", "token", shop, "goodsId", 3, "type", 1, "addressId", 2).getAsJsonObject("data").get("orderId").getAsInt();
        // payType 3 pays from the balance and sends the MD5 of the pay password; the response is
        // not checked here, the order's status below is.
        call("/order/order/getOrderPay", "token", shop, "orderId", id, "payType", 3, "payPwd", Md5Utils.md5("888888"));
        // The order counts as paid once its status reads 2.
        assertEquals(2, server.state().mall().order(id).status);
    }

    @Test
    public void E22_findTheStoresThatTakeVouchers() throws Exception {
        tap(wallet("13800000002"), R.id.activity_my_wallet_tv_coupun_store);
        see(open(CoupunStoreActivity.class).findViewById(R.id.activity_coupon_recyler), "官方旗舰店");
    }

    @Test
    public void E23_redeemPointsForAVoucher() throws Exception {
        MyWalletActivity w = wallet("13800000002");
        tap(w, R.id.activity_my_wallet_tv_point_store);
        PointStoreActivity store = open(PointStoreActivity.class);
        View list = store.findViewById(R.id.activity_pointstore_recyler);
        // Points are read before redeeming, so the check holds whatever the seeded count is.
        int before = user(2).point;
        tap(row(see(list, "50元代金券")));
        // The confirm dialog names the price of 500 points, which is the amount expected to be
        // taken off below.
        tap(dialog("是否确认用500积分兑换50元代金券").findViewById(R.id.dialog_point_buy_tv_yes));
        toast("兑换成功");
        assertEquals(before - 500, user(2).point);
    }

    @Test
    public void tooFewPointsAWithdrawalAboveTheBalanceOrAWrongPayPasswordAreRefused() throws Exception {
        // User 3 has 100 points, too few for score goods 3, and the refused purchase leaves them
        // at 100.
        assertEquals(1, call("/wallet/score/goods/buy", "token", token("13800000003"), "goodsId", 3).get("code").getAsInt());
        assertEquals(100, user(3).point);
        String shop = token("13800000001");
        // A 0.6% fee on 49999 is about 300, so the withdrawal would need about 50299 against a
        // balance of 50000.
        assertEquals(1, call("/wallet/wallet/withdrawDeposit", "token", shop, "amount", 49999, "account", "a", "realName", "方",
                "type", 2, "payPwd", Md5Utils.md5("888888")).get("code").getAsInt()); // with the fee it is more than the balance
        // A payable amount with a wrong pay password is refused too.
        assertEquals(1, call("/wallet/wallet/withdrawDeposit", "token", shop, "amount", 100, "account", "a", "realName", "方",
                "type", 2, "payPwd", Md5Utils.md5("123456")).get("code").getAsInt());
        // Neither refused withdrawal touched the balance.
        assertEquals(new BigDecimal("50000.00"), user(1).balance);
    }

    @Test
    public void E24_myPrivilegesShowTheEndDateAndCertifiedStores() throws Exception {
        tap(me("13800000001"), R.id.fragment_me_rl_all_privilege);
        PrivilegeActivity p = open(PrivilegeActivity.class);
        await(() -> !text(p, R.id.activity_privilege_tv_enddate).isEmpty());
        // The first ten characters of the shown end date must equal vipUntil formatted as
        // yyyy-MM-dd in the JVM's default time zone.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(user(1).vipUntil)),
                text(p, R.id.activity_privilege_tv_enddate).substring(0, 10));
        see(p.findViewById(R.id.activity_privilege_recyler_identifyedstore), "官方旗舰店");
    }

    @Test
    public void E25_openAPlatinumMembershipPaidByWechat() throws Exception {
        tap(me("13800000002"), R.id.fragment_me_rl_all_privilege);
        PrivilegeActivity p = open(PrivilegeActivity.class);
        see(p, "我的积分：  1200"); // the wallet has loaded: the page takes the tap only then
        tap(p, R.id.activity_privilege_tv_kaitong);
        OpenVipMemberActivity open = open(OpenVipMemberActivity.class);
        // Picks the first platinum option; payScreen("12") yields the pay screen the app opened
        // for this purchase, where WeChat is chosen.
        tap(open, R.id.activity_vipmember_tv_baijin1);
        String prepayId = askWechatPay(payScreen("12"), R.id.activity_pay_syle_tv_weixin);
        assertTrue(server.state().mall().confirmPayment(prepayId));
        // wechatAnswers delivers WeChat's success answer to the app once the backend has confirmed
        // the payment.
        wechatAnswers(prepayId, true);
        assertEquals(Integer.valueOf(1), user(2).vipLevel);
        // 27 days are 27 * 86,400,000 ms = 2,332,800,000, above int's maximum, so the L literal
        // keeps the product in long; the membership must end at least that far beyond the
        // backend's now.
        assertTrue(user(2).vipUntil > server.state().now() + 27 * 86_400_000L);
    }
}
