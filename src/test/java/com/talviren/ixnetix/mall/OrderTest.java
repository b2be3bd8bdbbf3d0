/*
 * Robolectric tests that drive the mall's buying screens against a backend started inside the
 * test, then read that backend's state to check what it stored. Each test gets a fresh backend and
 * device in setUp and logs in as a seeded user. It walks the screens with the shared MallTest and
 * PublishTest helpers, then asserts on orders, offers, goods, balances and appraisal orders
 * through mall() and balance(). WeChat Pay is played by hand: askWechatPay catches the intent the
 * app sends out, confirmPayment marks the payment done on the backend, and wechatAnswers feeds the
 * answer back. tearDown clears the timer singleton and stops the backend so nothing carries into
 * the next test.
 */
package com.talviren.ixnetix.mall;

import static com.talviren.ixnetix.mall.MallTest.goods;
import static com.talviren.ixnetix.mall.MallTest.next;
import static com.talviren.ixnetix.mall.MallTest.open;
import static com.talviren.ixnetix.mall.MallTest.see;
import static com.talviren.ixnetix.mall.MallTest.tabBar;
import static com.talviren.ixnetix.mall.MallTest.tap;
import static com.talviren.ixnetix.mall.MallTest.toast;
import static com.talviren.ixnetix.mall.MallTest.type;
import static com.talviren.ixnetix.publish.PublishTest.payByAlipayUnpaid;
import static com.talviren.ixnetix.publish.PublishTest.payByBalance;
import static com.talviren.ixnetix.publish.PublishTest.payScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talviren.ixnetix.AppTest;
import com.talviren.ixnetix.account.AccountTest;
import com.talviren.ixnetix.mall.activitys.AccountActivity;
import com.talviren.ixnetix.mall.activitys.BargainActivity;
import com.talviren.ixnetix.mall.activitys.ChoosePayStyleActivity;
import com.talviren.ixnetix.mall.activitys.IdentifyDetailActivity;
import com.talviren.ixnetix.mall.activitys.MallGoodsInfoActivity;
import com.talviren.ixnetix.mall.activitys.PayResultActivity;
import com.talviren.ixnetix.mall.activitys.ShoppingTrolleyActivity;
import com.talviren.ixnetix.mall.adapters.timer.TimerManger;
import com.talviren.ixnetix.me.activitys.MyAddressActivity;
import com.talviren.ixnetix.me.activitys.PrivilegeActivity;
import com.talviren.ixnetix.publish.activitys.EditGoodsActivity;
import com.talviren.ixnetix.server.BackendServer;
import com.talviren.ixnetix.server.MallState;
import com.talviren.ixnetix.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;

/**
 * Buying: orders, the three ways to pay, rush buys, counter-offers, appraisal requests, and the
 * seller's own goods. 官方旗舰店 (user 1, a supreme member, pay password 888888, balance 50000) and
 * 藏友老王 (user 2, balance 20000, a 50 off 500 voucher, an offer of 11000 on 清乾隆青花缠枝莲纹碗).
 */
public class OrderTest extends AppTest {

    /**
     * Replaced in every setUp, so each test starts from the same seeded state.
     */
    BackendServer server;

    @Before
    public void setUp() {
        server = startBackend();
        prepareDevice();
    }

    @After
    public void tearDown() {
        // TimerManger is a process-wide singleton, so timers a test started would otherwise still
        // be registered in the next test.
        TimerManger.getInstance().reset();
        server.stop();
    }

    /**
     * Reads the backend's mall state directly, bypassing the app, so assertions see what was
     * stored rather than what a screen shows.
     */
    MallState mall() {
        return server.state().mall();
    }

    /**
     * Balances come back as BigDecimal with two decimals, so expected values are written as
     * "49100.00", not "49100".
     */
    BigDecimal balance(int userId) {
        return server.state().user(userId).balance;
    }

    /** The goods' page › 立即购买: the order screen with the default address. */
    static AccountActivity checkout(MallGoodsInfoActivity info) throws Exception {
        tap(info, R.id.mall_activity_goods_info_tv_buy);
        AccountActivity order = open(AccountActivity.class);
        // The receiver field shows the placeholder until the default address arrives from the
        // backend, so waiting for it to change keeps later taps from racing that load.
        await(() -> !"收货人".equals(MallTest.text(order, R.id.activity_account_tv_reciever)));
        return order;
    }

    /** 微信支付: WeChat is asked to pay; the prepayId it was handed. */
    static String askWechatPay(Activity pay) throws Exception {
        return askWechatPay(pay, R.id.activity_pay_syle_tv_weixin);
    }

    /** A tap that has WeChat asked to pay; the prepayId it was handed. */
    public static String askWechatPay(Activity a, int button) throws Exception {
        tap(a, button);
        // The started intent targets WeChat's own activity, not a screen of the app, so no class
        // is passed here and the class name is checked on the next line instead.
        Intent asked = next(null);
        assertEquals(WECHAT_PAY, asked.getComponent().getClassName());
        return asked.getStringExtra("_wxapi_payreq_prepayid");
    }

    /** WeChat Pay answers; the result screen's RESULT. */
    public static int wechatAnswers(String prepayId, boolean paid) throws Exception {
        // Starts WXPayEntryActivity with the answer WeChat would send; that screen then opens
        // PayResultActivity, whose RESULT is 1 when paid and 2 when not, as the tests below show.
        Robolectric.buildActivity(WXPayEntryActivity.class, wechatPayAnswer(prepayId, paid)).setup();
        return next(PayResultActivity.class).getIntExtra("RESULT", 0);
    }

    @Test
    public void M11_orderAGoodsWithAnAddressFromMyAddressesAndAVoucherWhichIsThenUsedUp() throws Exception {
        AccountTest.logIn("13800000002", "123456");
        AccountActivity order = checkout(goods("商城", "山水立轴"));
        tap(order, R.id.activity_account_ll_address);
        MyAddressActivity addresses = open(MyAddressActivity.class);
        tap(see(addresses.findViewById(R.id.activity_myaddress_recyler), "王建国"));
        assertTrue(addresses.isFinishing());
        see(order, "北京市北京市东城区琉璃厂东街18号");
        // The voucher picker lists user 2's seeded 50-off-500 voucher; choosing it lowers the
        // total shown before the order is placed.
        tap(order, R.id.activity_account_goods_info_tv_single_daijinquan);
        tap(see(dialog("选择代金券").findViewById(R.id.dialog_choose_daijinquan_recyler), "满500.0元减50.0元"));
        assertEquals("5150.0", MallTest.text(order, R.id.activity_account_tv_price));
        tap(order, R.id.activity_account_tv_pay);
        toast("下单成功");
        payScreen("1");
        MallState.Order o = mall().order(1);
        // User 2, status 1 (placed but not yet paid, since the test stops at the pay screen),
        // goods 4, and the amount after the voucher.
        assertEquals("2 1 4 5150.00", o.userId + " " + o.status + " " + o.lines.get(0).goodsId + " " + o.lines.get(0).amount);

        // The voucher was spent on the first order, so a second order of another goods finds none
        // to offer.
        AccountActivity again = checkout(goods("商城", "清乾隆青花缠枝莲纹碗"));
        tap(again, R.id.activity_account_goods_info_tv_single_daijinquan);
        toast("暂无代金券");
    }

    @Test
    public void M11_orderTheGoodsChosenInTheCart() throws Exception {
        AccountTest.logIn("13800000002", "123456");
        for (String name : new String[]{"山水立轴", "清乾隆青花缠枝莲纹碗"}) {
            tap(goods("商城", name), CartTest.ADD);
            toast("已加入购物车");
        }
        tap(tabBar("商城"), R.id.mall_fragment_shopping_trolley);
        ShoppingTrolleyActivity cart = open(ShoppingTrolleyActivity.class);
        see(cart.findViewById(R.id.activity_shopping_trolley_listview), "山水立轴");
        // The select-all box picks both goods added above, so the order below carries two lines.
        tap(cart, R.id.activity_shopping_trolley_cb_allcheck);
        tap(cart, R.id.activity_shopping_trolley_tv_account);
        AccountActivity order = open(AccountActivity.class);
        see(order.findViewById(R.id.activity_account_ll_address), "王建国");
        tap(order, R.id.activity_account_tv_pay);
        toast("下单成功");
        payScreen("3");
        MallState.Order o = mall().order(1);
        // Type 3 marks an order made from the cart; ordering also empties user 2's cart.
        assertEquals("3 2 []", o.type + " " + o.lines.size() + " " + mall().cartGoodsIds(2));
    }

    @Test
    public void M12_payByBalanceWithThePayPasswordAndTheGoodsIsSold() throws Exception {
        AccountTest.logIn("13800000001", "123456");
        tap(checkout(goods("商城", "民国粉彩花鸟瓶")), R.id.activity_account_tv_pay);
        payByBalance(payScreen("1"), "888888");
        toast("支付成功");
        assertEquals(1, next(PayResultActivity.class).getIntExtra("RESULT", 0));
        // Status 2 means paid, against 1 for an order still waiting for payment.
        assertEquals(2, mall().order(1).status);
        assertEquals(2, mall().goods(3).status); // sold: the seller's page shows it
        assertEquals(new BigDecimal("49100.00"), balance(1)); // 880 and 20 postage
    }

    @Test
    public void M12_payByWechatOnceWechatPayConfirmsIt() throws Exception {
        AccountTest.logIn("13800000002", "123456");
        tap(checkout(goods("商城", "山水立轴")), R.id.activity_account_tv_pay);
        String prepayId = askWechatPay(payScreen("1"));
        assertTrue(mall().confirmPayment(prepayId)); // WeChat Pay's notice to the backend once the user paid
        assertEquals(1, wechatAnswers(prepayId, true));
        // The order only turns paid once the backend has the payment confirmed and WeChat has
        // answered.
        assertEquals(2, mall().order(1).status);
        assertEquals(new BigDecimal("20000.00"), balance(2)); // WeChat's money, not the balance
    }

    @Test
    public void aWrongPayPasswordTooLowABalanceOrAnUnpaidWechatPayLeaveTheOrderUnpaid() throws Exception {
        AccountTest.logIn("13800000001", "123456");
        tap(checkout(goods("商城", "民国粉彩花鸟瓶")), R.id.activity_account_tv_pay);
        ChoosePayStyleActivity pay = payScreen("1");
        payByBalance(pay, "123456");
        toast("支付密码错误");
        // The order costs 880 plus 20 postage, 900 in all, so 899.99 is one cent short and the
        // right password still fails with the balance untouched.
        server.state().user(1).balance = new BigDecimal("899.99");
        payByBalance(pay, "888888");
        toast("余额不足");
        assertEquals(new BigDecimal("899.99"), balance(1));
        // An unpaid answer from WeChat gives RESULT 2 and leaves the order at status 1.
        assertEquals(2, wechatAnswers(askWechatPay(pay), false));
        assertEquals(1, mall().order(1).status);
    }

    @Test
    public void M13_aRushBuyIsOfferedMembershipFirstAndAMemberGoesOnToTheOrder() throws Exception {
        AccountTest.logIn("13800000002", "123456");
        MallGoodsInfoActivity info = goods("抢购", "青花山水笔筒");
        tap(info, R.id.mall_activity_goods_info_tv_buy);
        // A rush buy by someone who is not a member first offers membership; accepting leads to
        // the privilege screen, not to an order.
        tap(dialog("开通会员").findViewById(R.id.dialog_need_openvip_tv_yes));
        next(PrivilegeActivity.class);
        server.state().user(2).vipLevel = 1; // 老王 became a member
        // 86_400_000 ms is one day, measured on the backend's clock so the membership is current
        // when the app asks.
        server.state().user(2).vipUntil = server.state().now() + 86_400_000L;
        tap(info, R.id.mall_activity_goods_info_tv_buy);
        // TYPE "2" is the extra a rush-buy order screen is opened with, unlike a plain mall order.
        assertEquals("2", open(AccountActivity.class).getIntent().getStringExtra("TYPE"));
    }

    @Test
    public void M14_makeACounterOfferWithItsDepositFromTheBalance() throws Exception {
        AccountTest.logIn("13800000001", "123456");
        tap(goods("商城", "和田玉籽料平安扣"), R.id.mall_activity_goods_info_tv_bargain);
        BargainActivity offer = open(BargainActivity.class);
        see(offer, "方经理");
        type(offer, R.id.activity_bargian_et_price, "3000");
        tap(offer, R.id.activity_bargain_tv_ensure);
        payByBalance(payScreen("5"), "888888");
        toast("出价成功，等待卖家确认");
        MallState.Bargain b = mall().bargain(2);
        // Goods 2, bidder user 1, status 1 (waiting for the seller), at the price typed.
        assertEquals("2 1 1 3000.00", b.goodsId + " " + b.userId + " " + b.status + " " + b.price);
        // The deposit is the whole offer: 50000 − 3000 = 47000.
        assertEquals(new BigDecimal("47000.00"), balance(1));
    }

    @Test
    public void M15_theSellerAcceptsAnOfferAndTheBuyerHasAPaidOrder() throws Exception {
        AccountTest.logIn("13800000001", "123456");
        MallGoodsInfoActivity info = goods("商城", "清乾隆青花缠枝莲纹碗");
        tap(see(info.findViewById(R.id.activity_mall_goods_info_bargain_recyler), "同意"));
        toast("已同意议价，订单已生成");
        assertEquals(2, mall().bargain(1).status);
        // Accepting the seeded offer creates an order, whose id is read back from the offer.
        MallState.Order o = mall().order(mall().bargain(1).orderId);
        // The order belongs to the bidder, user 2, and is already paid (status 2) at the offered
        // 11000, since the deposit covers it.
        assertEquals("2 2 11000", o.userId + " " + o.status + " " + o.lines.get(0).amount.intValue());
        // Goods 1 goes from listed (1) to sold (2) once the offer is accepted.
        assertEquals(2, mall().goods(1).status);
    }

    @Test
    public void aRefusedOfferGivesTheDepositBack() throws Exception {
        AccountTest.logIn("13800000001", "123456");
        MallGoodsInfoActivity info = goods("商城", "清乾隆青花缠枝莲纹碗");
        tap(see(info.findViewById(R.id.activity_mall_goods_info_bargain_recyler), "拒绝"));
        toast("已拒绝议价");
        // Status 3 marks a refused offer, against 2 for accepted.
        assertEquals(3, mall().bargain(1).status);
        // The 11000 deposit is returned on top of the seeded 20000: 20000 + 11000 = 31000.
        assertEquals(new BigDecimal("31000.00"), balance(2));
        // The goods stays listed, so it can still be bought or bid on.
        assertEquals(1, mall().goods(1).status);
    }

    @Test
    public void M16_requestAnOfficialAppraisalOfAListedGoodsOrCancelIt() throws Exception {
        AccountTest.logIn("13800000001", "123456");
        MallGoodsInfoActivity info = goods("商城", "和田玉籽料平安扣");
        tap(info, R.id.mall_activity_goods_info_tv_indentify_detail);
        IdentifyDetailActivity detail = open(IdentifyDetailActivity.class);
        assertEquals("18.0", MallTest.text(detail, R.id.mall_activity_identify_detail_tv_identify_price)); // 0.5% of 3600
        tap(detail, R.id.mall_activity_identify_detail_tv_go_to_identify);
        payByBalance(payScreen("4"), "888888");
        toast("支付成功");
        next(PayResultActivity.class);
        assertEquals("2 18.00 2", server.state().publish().appraisalOrder(3).status + " " // after the two seeded ones
                + server.state().publish().appraisalOrder(3).amount + " " + server.state().publish().appraisalOrder(3).items.get(0).goodsId);

        tap(detail, R.id.mall_activity_identify_detail_tv_go_to_identify);
        // The pay screen is built from the intent here, rather than through open(), so the test
        // keeps its controller and can drive the back press and teardown itself.
        ActivityController<ChoosePayStyleActivity> pay = Robolectric.buildActivity(ChoosePayStyleActivity.class, next(ChoosePayStyleActivity.class)).setup();
        pay.get().onBackPressed();
        pay.pause().stop().destroy(); // left unpaid: the goods' page withdraws the request
        toast("鉴定取消");
        // The second request becomes appraisal order 4, and status 5 marks it cancelled.
        assertEquals(5, server.state().publish().appraisalOrder(4).status);
    }

    @Test
    public void M18_theSellerEditsAndThenDeletesOwnGoods() throws Exception {
        AccountTest.logIn("13800000001", "123456");
        MallGoodsInfoActivity info = goods("商城", "山水立轴");
        tap(info, R.id.mall_activity_goods_info_tv_edit);
        EditGoodsActivity edit = open(EditGoodsActivity.class);
        type(edit, R.id.activity_publish_goods_et_price, "5000");
        tap(edit, R.id.activity_publish_goods_tv_publish);
        toast("修改成功");
        // Only the price changed; the backend stores it with two decimals.
        assertEquals(new BigDecimal("5000.00"), mall().goods(4).price);
        tap(info, R.id.mall_activity_goods_info_tv_delete);
        toast("删除成功");
        // Deleting marks the goods with status 5 rather than removing it, so it can still be read
        // back.
        assertEquals(5, mall().goods(4).status);
    }

    @Test
    public void M19_aMemberPinsOwnGoodsFromTheFreeTops() throws Exception {
        AccountTest.logIn("13800000001", "123456");
        tap(goods("商城", "山水立轴"), R.id.mall_activity_goods_info_tv_movetotop);
        // A supreme member gets free pins each day; the dialog names the three left and pins
        // without payment.
        tap(dialog("您今日剩余置顶次数还剩3次，是否确认置顶？").findViewById(R.id.dialog_havevipcount_tv_yes));
        toast("置顶成功");
        // toppedAt holds the time of the pin; 0 means never pinned.
        assertTrue(mall().goods(4).toppedAt > 0);
    }

    @Test
    public void M19_aSellerWhoIsNoMemberPaysForThePin() throws Exception {
        AccountTest.logIn("13800000002", "123456");
        tap(goods("商城", "和田玉籽料平安扣"), R.id.mall_activity_goods_info_tv_movetotop);
        tap(dialog("付费置顶").findViewById(R.id.dialog_nonviptop_tv_cancel));
        // Someone who is not a member pays for the pin; the pay screen is opened with "17" and
        // paid through WeChat.
        String prepayId = askWechatPay(payScreen("17"));
        // Until the backend has the payment confirmed, the goods stays unpinned.
        assertEquals(0, mall().goods(2).toppedAt);
        assertTrue(mall().confirmPayment(prepayId));
        assertEquals(1, wechatAnswers(prepayId, true));
        toast("置顶成功");
        assertTrue(mall().goods(2).toppedAt > 0);
    }
}
