/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): buying.
 * An order for one goods or for goods from the cart (several sellers in one order, only the highest
 * postage per seller), paying it (status 1 → 2, the goods sold), the VIP check before buying a rush
 * goods, and the checkout's coupon list. An unpaid order lapses after 30 minutes (MallState.settle).
 * A coupon (seeded) takes its amount off one goods of at least its condition amount, once.
 * Then "my orders", as buyer or as seller (a seller of any of its goods): the list and the page,
 * cancelling, deleting from one's list, reminding the seller, shipping (2 → 3, with a seeded
 * courier), confirming receipt (3 → 4, the sellers paid) and evaluating. An order with several
 * sellers moves as one: any of its sellers ships it. Returns are in RefundRoutes.
 */
package com.talviren.ixnetix.server;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talviren.ixnetix.server.MallState.Address;
import com.talviren.ixnetix.server.MallState.Goods;
import com.talviren.ixnetix.server.MallState.Order;
import com.talviren.ixnetix.server.State.User;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.talviren.ixnetix.server.Api.fail;
import static com.talviren.ixnetix.server.Api.ok;

final class OrderRoutes {
    private OrderRoutes() {
    }

    static void install(BackendServer s) {
        s.route("POST", "/order/order/saveOrder", OrderRoutes::saveOrder);
        s.route("POST", "/order/order/saveOrderByCart", OrderRoutes::saveOrderByCart);
        s.route("POST", "/order/order/getOrderPay", OrderRoutes::pay);
        s.route("POST", "/order/order/verifyFreeAuction", OrderRoutes::verifyFreeAuction);
        s.route("POST", "/wallet/wallet/getUserCouponList", OrderRoutes::coupons);
        s.route("POST", "/order/order/myOrderList", OrderRoutes::list);
        s.route("POST", "/order/order/orderDetail", OrderRoutes::detail);
        s.route("POST", "/order/order/cancelOrder", OrderRoutes::cancel);
        s.route("POST", "/order/order/deleteOrder", OrderRoutes::delete);
        s.route("POST", "/order/order/reminder", OrderRoutes::remind);
        s.route("POST", "/order/order/sendGoods", OrderRoutes::send);
        s.route("POST", "/order/order/getGoods", OrderRoutes::receive);
        s.route("POST", "/order/order/evaluationOrder", OrderRoutes::evaluate);
        s.route("POST", "/order/order/companyList", OrderRoutes::companies);
    }

    /** The request shape of sellerList (AddOrderDto / AddOrderDetailDto). */
    private static final class AddOrder {
        Integer sellerId;
        List<AddOrderDetail> addOrderDetailDtos;
    }

    private static final class AddOrderDetail {
        Integer goodsId;
        Integer couponId;
    }

    private static Address address(Req r, User u) {
        int id = r.integer("addressId", 0);
        Address a = r.state.mall.addresses.get(id);
        if (a == null || a.userId != u.userId) {
            throw fail("请选择收货地址", "no address " + id + " of user " + u.userId);
        }
        return a;
    }

    /** A goods the caller may order now. */
    private static Goods orderable(Req r, User u, int goodsId) {
        MallState m = r.state.mall;
        Goods g = m.goods.get(goodsId);
        if (g == null || g.status == 5) {
            throw fail("商品不存在或已删除", "no such goods: " + goodsId);
        }
        if (g.userId == u.userId) {
            throw fail("不能购买自己的商品", "own goods " + goodsId);
        }
        if (!m.buyable(g)) {
            throw fail(g.status == 1 ? "商品已被他人拍下" : "商品已售出或已下架", "goods " + goodsId + " not for sale");
        }
        return g;
    }

    /** The caller's unused coupon, if one is given, whose condition the goods amount meets. */
    private static MallState.Coupon coupon(Req r, User u, Integer couponId, BigDecimal amount) {
        if (couponId == null) {
            return null;
        }
        MallState.Coupon c = r.state.mall.coupons.get(couponId);
        if (c == null || c.userId != u.userId || c.used) {
            throw fail("代金券不可用", "no unused coupon " + couponId + " of user " + u.userId);
        }
        if (amount.compareTo(c.conditionAmount) < 0) {
            throw fail("未满足代金券使用条件", "goods amount " + amount + " below " + c.conditionAmount);
        }
        return c;
    }

    /** Spends a coupon (or none) on a line: its amount comes off the goods amount. */
    private static MallState.OrderLine spend(MallState.Coupon c, MallState.OrderLine l) {
        if (c != null) {
            c.used = true;
            l.amount = l.amount.subtract(c.couponAmount).max(BigDecimal.ZERO);
        }
        return l;
    }

    /**
     * An unpaid order for one goods (type 1 normal, 2 rush, as the goods is) at its current price
     * plus postage, to one of the caller's addresses; it holds the goods (a rush price stops
     * falling) until paid or lapsed, and leaves the caller's cart.
     */
    private static Api.Reply saveOrder(Req r) {
        State st = r.state;
        MallState m = st.mall;
        User u = r.user();
        Goods g = orderable(r, u, r.integer("goodsId", 0));
        int type = r.integer("type", 0);
        if (type != g.type) {
            throw fail("订单类型错误", "type " + type + " for goods of type " + g.type);
        }
        MallState.Coupon c = coupon(r, u, r.integer("couponId"), m.price(g));
        Order o = m.newOrder(u, type, address(r, u));
        o.lines.add(spend(c, m.line(g)));
        m.cart.removeIf(item -> item.userId == u.userId && item.goodsId == g.goodsId);
        return ok(MallViews.order(st, r.base, o), "下单成功");
    }

    /**
     * One unpaid order (type 3) for goods from the cart, from several sellers: sellerList is the
     * JSON list of {sellerId, addOrderDetailDtos: [{goodsId, couponId}]}; all or none. The goods
     * leave the caller's cart.
     */
    private static Api.Reply saveOrderByCart(Req r) {
        State st = r.state;
        MallState m = st.mall;
        User u = r.user();
        AddOrder[] sellers;
        try {
            sellers = new Gson().fromJson(r.need("sellerList", "请选择商品"), AddOrder[].class);
        } catch (JsonParseException e) {
            throw fail("参数错误", "sellerList is not a JSON list: " + e.getMessage());
        }
        List<Goods> goods = new ArrayList<>();
        List<MallState.Coupon> coupons = new ArrayList<>();
        for (AddOrder s : sellers == null ? new AddOrder[0] : sellers) {
            for (AddOrderDetail d : s.addOrderDetailDtos == null ? List.<AddOrderDetail>of() : s.addOrderDetailDtos) {
                Goods g = orderable(r, u, d.goodsId == null ? 0 : d.goodsId);
                if (g.type != 1) {
                    throw fail("抢购商品请单独下单", "goods " + g.goodsId + " is a rush goods");
                }
                if (s.sellerId != null && s.sellerId != g.userId) {
                    throw fail("商品信息有误，请刷新购物车", "goods " + g.goodsId + " is not of seller " + s.sellerId);
                }
                if (goods.contains(g)) {
                    throw fail("商品重复", "goods " + g.goodsId + " twice");
                }
                MallState.Coupon c = coupon(r, u, d.couponId, m.price(g));
                if (c != null && coupons.contains(c)) {
                    throw fail("代金券重复使用", "coupon " + c.id + " twice");
                }
                goods.add(g);
                coupons.add(c);
            }
        }
        if (goods.isEmpty()) {
            throw fail("请选择商品", "no goods in sellerList");
        }
        Order o = m.newOrder(u, 3, address(r, u));
        for (int i = 0; i < goods.size(); i++) {
            o.lines.add(spend(coupons.get(i), m.line(goods.get(i))));
        }
        for (Goods g : goods) {
            m.cart.removeIf(c -> c.userId == u.userId && c.goodsId == g.goodsId);
        }
        return ok(MallViews.order(st, r.base, o), "下单成功");
    }

    /**
     * Pays the caller's unpaid order: payType 3 (balance, payPwd) at once; 1 WeChat / 2 Alipay
     * answer what the app hands to their SDK and settle once confirmed (MallState.confirmPayment).
     * Paid: status 2 and its goods sold.
     */
    private static Api.Reply pay(Req r) {
        State st = r.state;
        MallState m = st.mall;
        User u = r.user();
        int id = r.integer("orderId", 0);
        Order o = m.orders.get(id);
        if (o == null || o.userId != u.userId) {
            throw fail("订单不存在", "no order " + id + " of user " + u.userId);
        }
        m.settle(o);
        if (o.status != 1) {
            throw fail(o.status == 5 ? "订单已取消" : "订单已支付", "order " + id + " status " + o.status);
        }
        BigDecimal[] sums = MallState.amounts(o);
        Integer payType = r.integer("payType");
        Object data = m.charge(u, payType, r.str("payPwd"), sums[0].add(sums[1]), "订单" + o.orderNo, () -> {
            m.settle(o);
            if (o.status == 1) {
                m.paid(o, payType);
            }
        });
        return ok(data, data == null ? "支付成功" : "请完成支付");
    }

    /** Whether the caller may buy a rush goods: a VIP member may (a JSON bool; false makes the app offer VIP). */
    private static Api.Reply verifyFreeAuction(Req r) {
        User u = r.user();
        boolean vip = r.state.isVip(u);
        return ok(vip, vip ? "可以参与抢购" : "开通会员即可参与抢购");
    }

    /** The caller's unused coupons (UserCouponDto). */
    private static Api.Reply coupons(Req r) {
        User u = r.user();
        List<Object> out = new ArrayList<>();
        for (MallState.Coupon c : r.state.mall.coupons.values()) {
            if (c.userId == u.userId && !c.used) {
                out.add(Views.obj("id", c.id, "couponId", c.id, "userId", c.userId, "couponType", c.couponType,
                        "conditionAmount", c.conditionAmount, "couponAmount", c.couponAmount,
                        "startTime", c.startTime, "endTime", c.endTime, "status", 1, "used", false));
            }
        }
        return ok(out, out.isEmpty() ? "暂无可用优惠券" : "获取成功");
    }

    // ---- my orders ---------------------------------------------------------------------------------

    /** The order named by orderId (settled), when the caller is its buyer or one of its sellers. */
    static Order party(Req r, User u) {
        int id = r.integer("orderId", 0);
        Order o = r.state.mall.orders.get(id);
        if (o == null || (o.userId != u.userId && !MallState.sellers(o).contains(u.userId))) {
            throw fail("订单不存在", "no order " + id + " of buyer or seller " + u.userId);
        }
        r.state.mall.settle(o);
        return o;
    }

    /** The caller's order as its buyer. */
    static Order bought(Req r, User u) {
        Order o = party(r, u);
        if (o.userId != u.userId) {
            throw fail("只有买家可以操作", "user " + u.userId + " is not the buyer of order " + o.orderId);
        }
        return o;
    }

    /** The caller's order as one of its sellers. */
    static Order sold(Req r, User u) {
        Order o = party(r, u);
        if (!MallState.sellers(o).contains(u.userId)) {
            throw fail("只有卖家可以操作", "user " + u.userId + " sells nothing of order " + o.orderId);
        }
        return o;
    }

    /** Refuses unless the order is in `status`, with the report of where it is instead. */
    static void inStatus(Order o, int status) {
        if (o.status != status) {
            String[] names = {"", "订单待付款", "订单待发货", "订单待收货", "订单已完成", "订单已取消"};
            throw fail(names[o.status] + "，不能进行此操作", "order " + o.orderId + " status " + o.status + ", not " + status);
        }
    }

    /** Refuses while a return of the order waits for the seller. */
    static void noPendingReturn(Order o, String report) {
        if (o.returnStatus != null && o.returnStatus == 1) {
            throw fail(report, "order " + o.orderId + " has a pending return");
        }
    }

    /**
     * "我的订单", paged, newest first: type 1 the caller's purchases, 2 their sales (orders with
     * goods of theirs); status 0 all, 1–5 that order status, 7 those with a return; search matches
     * a goods name. Orders the caller deleted are left out; unpaid ones lapse first.
     */
    private static Api.Reply list(Req r) {
        State st = r.state;
        MallState m = st.mall;
        User u = r.user();
        int type = r.integer("type", 1);
        int status = r.integer("status", 0);
        if ((type != 1 && type != 2) || status < 0 || (status > 5 && status != 7)) {
            throw fail("参数错误", "bad type " + type + " or status " + status);
        }
        String search = r.str("search");
        List<Order> found = new ArrayList<>();
        for (Order o : m.orders.values()) {
            m.settle(o);
            boolean mine = type == 1 ? o.userId == u.userId : MallState.sellers(o).contains(u.userId);
            if (!mine || o.hiddenFor.contains(u.userId)) {
                continue;
            }
            if (status == 7 ? o.returnStatus == null : status != 0 && o.status != status) {
                continue;
            }
            if (search != null && o.lines.stream().noneMatch(l -> l.goodsName != null && l.goodsName.contains(search))) {
                continue;
            }
            found.add(o);
        }
        found.sort(Comparator.comparingLong((Order o) -> o.addedAt).reversed().thenComparing(o -> -o.orderId));
        List<Object> out = new ArrayList<>();
        for (Order o : r.page(found)) {
            out.add(MallViews.order(st, r.base, o));
        }
        return ok(out, "获取成功");
    }

    /** One order, for its buyer or a seller of it. */
    private static Api.Reply detail(Req r) {
        return ok(MallViews.order(r.state, r.base, party(r, r.user())), "获取成功");
    }

    /** The buyer cancels an unpaid order (1 → 5); its goods go back on sale. */
    private static Api.Reply cancel(Req r) {
        Order o = bought(r, r.user());
        inStatus(o, 1);
        r.state.mall.cancel(o);
        return ok(null, "订单已取消");
    }

    /** Deletes done (4) or cancelled (5) orders (orderIds) from the caller's own list only; all or none. */
    private static Api.Reply delete(Req r) {
        State st = r.state;
        User u = r.user();
        List<Order> gone = new ArrayList<>();
        for (int id : GoodsRoutes.ids(r, "orderIds")) {
            Order o = st.mall.orders.get(id);
            if (o == null || (o.userId != u.userId && !MallState.sellers(o).contains(u.userId))) {
                throw fail("订单不存在", "no order " + id + " of buyer or seller " + u.userId);
            }
            st.mall.settle(o);
            if (o.status != 4 && o.status != 5) {
                throw fail("订单未完成，不可删除", "order " + id + " status " + o.status);
            }
            gone.add(o);
        }
        if (gone.isEmpty()) {
            throw fail("请选择要删除的订单", "no orderIds");
        }
        for (Order o : gone) {
            o.hiddenFor.add(u.userId);
        }
        return ok(null, "删除成功");
    }

    /** The buyer of a paid order (2) reminds its sellers to ship: each gets a notice (State.notices, "orderRemind"). */
    private static Api.Reply remind(Req r) {
        State st = r.state;
        User u = r.user();
        Order o = bought(r, u);
        inStatus(o, 2);
        for (int id : MallState.sellers(o)) {
            st.notify(id, u, "orderRemind", o.orderId);
        }
        return ok(null, "已提醒卖家发货");
    }

    /**
     * A seller ships a paid order (2 → 3) with a seeded courier (companyId) and its tracking
     * number (number); not while a return waits for an answer.
     */
    private static Api.Reply send(Req r) {
        State st = r.state;
        Order o = sold(r, r.user());
        inStatus(o, 2);
        noPendingReturn(o, "买家申请退货中，请先处理退货");
        int companyId = r.integer("companyId", 0);
        MallState.Company c = null;
        for (MallState.Company x : st.mall.companies()) {
            if (x.companyId == companyId) {
                c = x;
            }
        }
        if (c == null) {
            throw fail("请选择物流公司", "no express company " + companyId);
        }
        o.logisticCode = r.need("number", "请输入快递单号");
        o.logisticCompany = c.name;
        o.logisticCompanyNo = c.code;
        o.sentAt = st.now();
        o.status = 3;
        return ok(null, "发货成功");
    }

    /**
     * The buyer confirms receipt of a shipped order (3 → 4): each seller is paid their part into
     * their balance (MallState.received); not while a return waits for an answer.
     */
    private static Api.Reply receive(Req r) {
        Order o = bought(r, r.user());
        inStatus(o, 3);
        noPendingReturn(o, "退货处理中，暂不能确认收货");
        r.state.mall.received(o);
        return ok(null, "确认收货成功");
    }

    /**
     * The buyer evaluates a done order once: goodsQuality and serviceAttitude, 1..5 each. Each of
     * its sellers' creditLevel becomes the rounded mean of the evaluations of their orders.
     */
    private static Api.Reply evaluate(Req r) {
        State st = r.state;
        Order o = bought(r, r.user());
        inStatus(o, 4);
        if (o.goodsQuality != null) {
            throw fail("订单已评价", "order " + o.orderId + " evaluated already");
        }
        int quality = r.integer("goodsQuality", 0);
        int service = r.integer("serviceAttitude", 0);
        if (quality < 1 || quality > 5) {
            throw fail("请对商品质量做出评价", "bad goodsQuality " + quality);
        }
        if (service < 1 || service > 5) {
            throw fail("请对服务质量做出评价", "bad serviceAttitude " + service);
        }
        o.goodsQuality = quality;
        o.serviceAttitude = service;
        for (int id : MallState.sellers(o)) {
            st.mall.rate(st.users.get(id));
        }
        return ok(null, "评价成功");
    }

    /** The couriers a seller ships with (CompanyDto), from the seed. */
    private static Api.Reply companies(Req r) {
        List<Object> out = new ArrayList<>();
        for (MallState.Company c : r.state.mall.companies()) {
            out.add(Views.obj("companyId", c.companyId, "name", c.name));
        }
        return ok(out, "获取成功");
    }
}
