/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): buying.
 * An order for one goods or for goods from the cart (several sellers in one order, only the highest
 * postage per seller), paying it (status 1 → 2, the goods sold), the VIP check before buying a rush
 * goods, and the checkout's coupon list. An unpaid order lapses after 30 minutes (MallState.settle).
 * A coupon (seeded) takes its amount off one goods of at least its condition amount, once.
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
}
