/*
 * Exercises the Me tab's order lists and order pages for both sides of a sale. Helper methods
 * create orders straight through the backend's order calls, each building on the previous step:
 * order() saves one, paid() saves and pays it, shipped() ships a paid one. orders() opens the
 * buyer's or seller's list as the right user, and the tests tap through rows, dialogs and
 * follow-up screens. After each action the test reads the order back with o(id) and compares its
 * status, return status or a user's balance with the amounts the backend should have moved. The
 * final test calls the backend directly to check which actions it refuses for the wrong user or
 * status.
 */
package com.talviren.ixnetix.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.talviren.ixnetix.mall.activitys.ChoosePayStyleActivity;
import com.talviren.ixnetix.me.activitys.ApplyReturnActivity;
import com.talviren.ixnetix.me.activitys.KuaidiniaoActivity;
import com.talviren.ixnetix.me.activitys.MeMyOrderActivity;
import com.talviren.ixnetix.me.activitys.MeMyOrderInfoActivity;
import com.talviren.ixnetix.me.activitys.OperateReturnActivity;
import com.talviren.ixnetix.me.activitys.ReturnDetailActivity;
import com.talviren.ixnetix.server.MallState;

import org.junit.Test;

import java.math.BigDecimal;

/**
 * My purchases and sales, from the Me tab. 藏友老王 (user 2) buys from 官方旗舰店 (user 1) the way the
 * mall's order and pay screens do; the backend's state is read to see what an action did.
 */
public class MyOrderTest extends MeBase {

    /** An unpaid order of 老王's for a goods of the shop's. */
    int order(int goodsId) throws Exception {
        // Saves the order as user 2 with type 1 and address 1 and returns the new id from the
        // response's data object; nothing is paid, so the order stays in status 1, the status E10
        // asserts for it.
        return call("/order/order/saveOrder", "token", token("13800000002"), "goodsId", goodsId, "type", 1, "addressId", 1)
                .getAsJsonObject("data").get("orderId").getAsInt();
    }

    /** 老王's order for a goods, paid by WeChat. */
    int paid(int goodsId) throws Exception {
        int id = order(goodsId);
        // payType 1 asks for a WeChat payment; the response's data carries the prepay id that the
        // backend's confirmPayment takes.
        JsonObject pay = call("/order/order/getOrderPay", "token", token("13800000002"), "orderId", id, "payType", 1).getAsJsonObject("data");
        // Marks the payment done on the backend without any WeChat screen; the assert fails the
        // test at once if the prepay id is not accepted.
        assertTrue(server.state().mall().confirmPayment(pay.get("prepayId").getAsString()));
        return id;
    }

    /** The shop ships an order with 顺丰速运. */
    void shipped(int orderId) throws Exception {
        // Ships as user 1, the shop, with company 1 and a fixed waybill; E16 expects the tracking
        // URL to end with this waybill, and the last test expects status 3 after this call. The
        // response is not checked.
        call("/order/order/sendGoods", "token", token("13800000001"), "orderId", orderId, "companyId", 1, "number", "SF1234567890");
    }

    MallState.Order o(int id) {
        // Looks the order up in the backend's state on every call, which is why the tests call
        // o(id) again after each action instead of keeping one result.
        return server.state().mall().order(id);
    }

    /** Me › 我的订单 (TYPE 1) or 我卖出的 (2) of a user: the list of the 全部 tab. */
    View orders(String phone, int type) throws Exception {
        // If another user is logged in, logs out first so that me(phone) signs in the requested
        // user; if the same user is already logged in, the Me tab is used as it is.
        if (AccountAppUtil.isLogin() && !phone.equals(AccountAppUtil.getToken().getPhone())) {
            AccountAppUtil.logout();
        }
        // Type 1 taps the buyer row; any other value taps the seller row.
        tap(AccountAppUtil.isLogin() ? meTab() : me(phone), type == 1 ? R.id.fragment_me_rl_my_buyer : R.id.fragment_me_rl_my_seller);
        // Each call opens a new order screen, so a list taken before a backend-side change such as
        // shipped() does not show it; E10 calls again after shipping for that reason.
        return open(MeMyOrderActivity.class).findViewById(R.id.fragment_my_order_recyler);
    }

    /** The order row in a list that holds a goods. */
    static View row(View list, String goods) throws Exception {
        // Climbs from the text view showing the goods name until its parent is the list itself,
        // which makes the result the list's direct child, the whole order row, and that order's
        // buttons are then found inside it. The text must lie inside the list, or the climb never
        // meets it.
        View v = see(list, goods);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The positive button of the alert that shows text. */
    static void yes(String text) throws Exception {
        // The alert can be the support-library or the framework AlertDialog; the two classes share
        // no type that has getButton, so each is cast separately before its positive button is
        // pressed.
        Dialog d = dialog(text);
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        // Runs the work the click queued, so the caller's next toast or state check sees its
        // effect.
        idle();
    }

    static String loaded(Activity kuaidi) {
        // Returns the last URL the courier screen's WebView was asked to load, as recorded by
        // Robolectric's shadow; nothing is fetched, so the tests check only the URL.
        return shadowOf((WebView) kuaidi.findViewById(R.id.activity_kuaidibird_webview)).getLastLoadedUrl();
    }

    @Test
    public void E10_myPurchasesPayRemindConfirmEvaluateAndDelete() throws Exception {
        // Goods 1 is left unpaid and goods 4 is paid; below, the rows are told apart by the goods
        // names those ids show.
        int unpaid = order(1), bought = paid(4);
        View before = orders("13800000002", 1);
        tap(row(before, "山水立轴").findViewById(R.id.item_my_order_tv_remind_send));
        toast("已提醒卖家发货");
        // Going to pay from the list only opens the pay screen with ORDER_TYPE 11; no payment is
        // made, so the order still has status 1 afterwards.
        tap(row(before, "清乾隆青花缠枝莲纹碗").findViewById(R.id.item_my_order_tv_go_pay));
        assertEquals("11", next(ChoosePayStyleActivity.class).getStringExtra("ORDER_TYPE"));
        assertEquals(1, o(unpaid).status);

        // Shipping runs through the backend, so the list is opened again to show the shipped
        // order's confirm-receipt button.
        shipped(bought);
        View list = orders("13800000002", 1);
        tap(row(list, "山水立轴").findViewById(R.id.item_my_order_tv_ensure_recieve));
        await(() -> o(bought).status == 4);
        // The shop's balance of 50000 rises by the 5200 paid for goods 4 to 55200, and only when
        // the buyer confirms receipt.
        assertEquals(new BigDecimal("55200.00"), server.state().user(1).balance); // the shop is paid on receipt
        View done = row(list, "山水立轴");
        // The judge button is awaited because it appears only once the row shows the received
        // order.
        await(() -> done.findViewById(R.id.item_my_order_tv_judge).isShown());
        tap(done.findViewById(R.id.item_my_order_tv_judge));
        Dialog judge = dialog("评价卖家");
        // Five stars for goods quality and four for service; the ensure button then sends the
        // rating.
        tap(judge.findViewById(R.id.layout_judgeseller_iv_goodsquality_star5));
        tap(judge.findViewById(R.id.layout_judgeseller_iv_servequality_star4));
        tap(judge.findViewById(R.id.layout_judgeseller_tv_ensure));
        toast("评价成功");
        // The delete button appears once the rating is saved, so it is awaited before the tap.
        await(() -> row(list, "山水立轴").findViewById(R.id.item_my_order_tv_delete).isShown());
        tap(row(list, "山水立轴").findViewById(R.id.item_my_order_tv_delete));
        yes("确认删除此订单？");
        toast("删除成功");
        // find returns null once no row shows the goods name, so the wait ends when the deleted
        // order has left the list.
        await(() -> find(list, "山水立轴") == null);
    }

    @Test
    public void E11_mySalesShipWithACourierFromTheList() throws Exception {
        // The order is shipped from the seller's own list instead of through shipped(), choosing
        // the option to type the waybill number by hand.
        int sold = paid(4);
        View list = orders("13800000001", 2);
        tap(row(list, "山水立轴").findViewById(R.id.item_my_order_seller_tv_send));
        tap(dialog("自己填写运单号").findViewById(R.id.dialog_howtosend_tianxie));
        Dialog send = dialog("确认发货");
        tap(send.findViewById(R.id.layout_dialog_sendgoods_ll_company));
        tap(see(send.findViewById(R.id.layout_dialog_sendgoods_recyler), "顺丰速运"));
        ((EditText) send.findViewById(R.id.layout_dialog_sendgoods_et_number)).setText("SF0001");
        tap(send.findViewById(R.id.layout_dialog_sendgoods_tv_ensure));
        toast("发货成功");
        // Status and waybill joined into one string check both at once: status 3, which the last
        // test also expects after shipping, and the number typed above.
        assertEquals("3 SF0001", o(sold).status + " " + o(sold).logisticCode);
    }

    @Test
    public void E12_cancelAnUnpaidOrderOnItsPageThenDeleteIt() throws Exception {
        int unpaid = order(1);
        tap(row(orders("13800000002", 1), "清乾隆青花缠枝莲纹碗"));
        MeMyOrderInfoActivity info = open(MeMyOrderInfoActivity.class);
        await(() -> info.findViewById(R.id.activity_my_order_info_buyer_tv_cancel_order).isShown());
        tap(info, R.id.activity_my_order_info_buyer_tv_cancel_order);
        toast("取消订单成功");
        // Cancelling moves the order to status 5 and sets goods 1's status to 1 again.
        assertEquals(5, o(unpaid).status);
        assertEquals(1, server.state().mall().goods(1).status); // on sale again
        // The page's delete button is awaited because it shows only after the page has refreshed
        // for the cancelled order.
        await(() -> info.findViewById(R.id.activity_my_order_info_tv_delete).isShown());
        tap(info, R.id.activity_my_order_info_tv_delete);
        yes("确认删除此订单？");
        toast("删除成功");
    }

    @Test
    public void E13_E14_E15_aReturnAskedWithAReasonAndTextAgreedByTheShopRefundsTheBuyer() throws Exception {
        int bought = paid(4);
        tap(row(orders("13800000002", 1), "山水立轴"));
        MeMyOrderInfoActivity info = open(MeMyOrderInfoActivity.class);
        // The return is asked on the paid order before it is shipped, as the typed text also says.
        await(() -> info.findViewById(R.id.activity_my_order_info__buyer_tv_applyreturn).isShown());
        tap(info, R.id.activity_my_order_info__buyer_tv_applyreturn);
        ApplyReturnActivity apply = open(ApplyReturnActivity.class);
        tap(apply, R.id.activity_apply_return_rl_return_reason);
        // The reason picker is the dialog that shows 取消, and its first reason is picked.
        tap(dialog("取消").findViewById(R.id.layout_dialog_choosereason_reason1));
        tap(apply, R.id.activity_apply_return_tv_addtext);
        ((EditText) dialog("添加文字").findViewById(R.id.dialog_addtext_et_text)).setText("还没发货，不想要了");
        // Confirming the add-text dialog puts the typed text on the return request.
        yes("添加文字");
        tap(apply, R.id.activity_apply_return_tv_commit);
        toast("申请退货成功");
        // returnStatus 1 is what the backend holds for a return that has been asked and not yet
        // handled.
        assertEquals(Integer.valueOf(1), o(bought).returnStatus);

        tap(row(orders("13800000002", 1), "山水立轴").findViewById(R.id.item_my_order_tv_tuihuoxiangqing));
        ReturnDetailActivity detail = open(ReturnDetailActivity.class);
        see(detail, "还没发货，不想要了");

        // The shop opens the same return from its sales list; the operate screen shows the buyer's
        // text before the shop adds its own reply.
        tap(row(orders("13800000001", 2), "山水立轴").findViewById(R.id.item_my_order_seller_ll_tuihuo_operate));
        OperateReturnActivity operate = open(OperateReturnActivity.class);
        see(operate, "还没发货，不想要了");
        tap(operate, R.id.activity_operate_return_tv_addtext);
        ((EditText) dialog("添加文字").findViewById(R.id.dialog_addtext_et_text)).setText("同意，请寄回");
        yes("添加文字");
        tap(operate, R.id.activity_orperate_tv_agree);
        await(() -> Integer.valueOf(2).equals(o(bought).returnStatus));
        // The buyer's balance was 20000, and the refund of 5200 brings it to 25200.
        assertEquals(new BigDecimal("25200.00"), server.state().user(2).balance); // 20000 and the 5200 paid by WeChat
    }

    @Test
    public void E16_followTheParcelOrBookACourierPickup() throws Exception {
        int bought = paid(4);
        View sales = orders("13800000001", 2);
        tap(row(sales, "山水立轴").findViewById(R.id.item_my_order_seller_tv_send));
        tap(dialog("预约快递上门").findViewById(R.id.dialog_howtosend_yuyue));
        // Booking a pickup opens the courier site's online-order page in the WebView; only the
        // page name in the URL is checked.
        assertTrue(loaded(open(KuaidiniaoActivity.class)).contains("MOnlineOrder.aspx"));

        shipped(bought);
        tap(row(orders("13800000002", 1), "山水立轴").findViewById(R.id.item_my_order_tv_buyer_chaknawuliu));
        // After shipped(), the buyer's tracking URL ends with the courier code and the waybill
        // number that shipped() sent.
        assertTrue(loaded(open(KuaidiniaoActivity.class)).endsWith("expCode=SF&expNo=SF1234567890"));
    }

    @Test
    public void onlyTheOrdersBuyerOrSellerActsAndOnlyFromTheStatusTheActionStartsFrom() throws Exception {
        int id = paid(4);
        String shop = token("13800000001"), wang = token("13800000002");
        // Every call here is expected to answer code 1, which this test takes as a refusal; the
        // first is the buyer trying to ship.
        assertEquals(1, call("/order/order/sendGoods", "token", wang, "orderId", id, "companyId", 1, "number", "X").get("code").getAsInt());
        assertEquals(1, call("/order/order/getGoods", "token", wang, "orderId", id).get("code").getAsInt()); // not shipped yet
        assertEquals(1, call("/order/order/cancelOrder", "token", wang, "orderId", id).get("code").getAsInt()); // paid already
        assertEquals(1, call("/order/order/deleteOrder", "token", wang, "orderIds", id).get("code").getAsInt()); // not done
        // A user who is neither buyer nor seller may not read the order.
        assertEquals(1, call("/order/order/orderDetail", "token", token("13800000003"), "orderId", id).get("code").getAsInt());
        shipped(id);
        // Once shipped, the shop may not confirm receipt in the buyer's place.
        assertEquals(1, call("/order/order/getGoods", "token", shop, "orderId", id).get("code").getAsInt());
        assertEquals(1, call("/order/refund/handleReturns", "token", shop, "orderId", id, "status", 2).get("code").getAsInt()); // none asked
        // Status 3 at the end shows that no refused call changed the order; only shipped() did.
        assertEquals(3, o(id).status);
    }
}
