/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): returns of
 * an order (退货). The buyer of a paid order asks for one (status 2 "仅退款", refund only; status 3
 * "退货并退款", return and refund) with a reason; a seller of it agrees (the buyer refunded, the
 * order closed) or refuses (the order goes on, and the buyer may ask again). While a return waits,
 * the order is neither shipped nor received (OrderRoutes). A return covers the whole order.
 */
package com.talviren.ixnetix.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.talviren.ixnetix.server.MallState.Order;
import com.talviren.ixnetix.server.State.User;

import java.math.BigDecimal;

import static com.talviren.ixnetix.server.Api.fail;
import static com.talviren.ixnetix.server.Api.ok;

final class RefundRoutes {
    private RefundRoutes() {
    }

    static void install(BackendServer s) {
        s.route("POST", "/order/refund/orderReturnToSeller", RefundRoutes::request);
        s.route("POST", "/order/refund/handleReturns", RefundRoutes::handle);
        s.route("POST", "/order/refund/orderReturnDetail", RefundRoutes::detail);
    }

    /**
     * The buyer asks for a return of a paid (2) or shipped (3) order, none pending: reason is the
     * JSON list of ColumnContentDto the app sends (the chosen reason first, then text and
     * pictures). returnStatus 1, and returnTime starts the seller's window the app counts down.
     */
    private static Api.Reply request(Req r) {
        State st = r.state;
        Order o = OrderRoutes.bought(r, r.user());
        if (o.status != 2 && o.status != 3) {
            throw fail("当前订单状态不能申请退货", "order " + o.orderId + " status " + o.status);
        }
        if (o.returnStatus != null && o.returnStatus == 1) {
            throw fail("已申请退货，请等待卖家处理", "order " + o.orderId + " has a pending return");
        }
        String reason = r.need("reason", "请选择退货理由");
        try {
            JsonElement list = JsonParser.parseString(reason);
            if (!list.isJsonArray() || list.getAsJsonArray().size() == 0) {
                throw fail("请选择退货理由", "reason is not a non-empty JSON list: " + reason);
            }
        } catch (JsonParseException e) {
            throw fail("参数错误", "reason is not JSON: " + e.getMessage());
        }
        o.returnStatus = 1;
        o.returnReason = reason;
        o.sellerReason = null;
        o.returnedAt = st.now();
        return ok(null, "申请退货成功，等待卖家处理");
    }

    /**
     * A seller answers a pending return: status 2 agrees (returnStatus 2: the buyer gets back the
     * order's payAmount on their balance with a refund bill, and the order closes as status 5, so
     * it leaves the to-ship / to-receive tabs, shows as 退货成功 and can be deleted; its goods stay
     * sold), 3 refuses (returnStatus 3; the order goes on in its status). reason, the seller's
     * optional note, is kept.
     */
    private static Api.Reply handle(Req r) {
        State st = r.state;
        Order o = OrderRoutes.sold(r, r.user());
        if (o.returnStatus == null || o.returnStatus != 1) {
            throw fail("没有待处理的退货申请", "order " + o.orderId + " returnStatus " + o.returnStatus);
        }
        int status = r.integer("status", 0);
        if (status != 2 && status != 3) {
            throw fail("参数错误", "bad status: " + r.str("status"));
        }
        o.returnStatus = status;
        o.sellerReason = r.str("reason");
        if (status == 3) {
            return ok(null, "已拒绝退货");
        }
        BigDecimal[] sums = MallState.amounts(o);
        st.mall.credit(st.users.get(o.userId), sums[0].add(sums[1]), 3, "订单" + o.orderNo + "退款");
        o.status = 5;
        return ok(null, "已同意退货，货款已退回买家");
    }

    /** OrderRefundDto of the order's return, for its buyer or a seller: reason as sent, sellerReturnStatus (1 while the seller may answer). */
    private static Api.Reply detail(Req r) {
        Order o = OrderRoutes.party(r, r.user());
        if (o.returnStatus == null) {
            throw fail("该订单没有退货申请", "order " + o.orderId + " has no return");
        }
        return ok(Views.obj("reason", Views.content(r.base, o.returnReason), "sellerReturnStatus", o.returnStatus), "获取成功");
    }
}
