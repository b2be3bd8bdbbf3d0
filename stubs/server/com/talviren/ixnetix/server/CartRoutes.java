/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): buying
 * short of an order. The cart (per user, grouped by seller), offers on goods (议价: paid up front,
 * then accepted or refused by the seller, cancelled by the buyer, or lapsed after a day).
 */
package com.talviren.ixnetix.server;

import com.talviren.ixnetix.server.MallState.Address;
import com.talviren.ixnetix.server.MallState.Bargain;
import com.talviren.ixnetix.server.MallState.CartItem;
import com.talviren.ixnetix.server.MallState.Goods;
import com.talviren.ixnetix.server.MallState.Order;
import com.talviren.ixnetix.server.State.User;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.talviren.ixnetix.server.Api.fail;
import static com.talviren.ixnetix.server.Api.ok;

final class CartRoutes {
    private CartRoutes() {
    }

    static void install(BackendServer s) {
        s.route("POST", "/goods/cart/addGoodsToCart", CartRoutes::add);
        s.route("POST", "/goods/cart/getCart", CartRoutes::cart);
        s.route("POST", "/goods/cart/cartRemove", CartRoutes::remove);
        s.route("POST", "/goods/cart/choice", CartRoutes::choice);
        s.route("POST", "/goods/bargain/addBargain", CartRoutes::addBargain);
        s.route("POST", "/goods/bargain/updateBargain", CartRoutes::updateBargain);
        s.route("POST", "/goods/bargain/bargainList", CartRoutes::bargainList);
        s.route("POST", "/goods/bargain/deleteBargain", CartRoutes::deleteBargains);
    }

    // ---- cart ------------------------------------------------------------------------------------

    /** Puts a normal goods on sale (not one's own, not a rush goods) into the caller's cart, once. */
    private static Api.Reply add(Req r) {
        State st = r.state;
        User u = r.user();
        Goods g = GoodsRoutes.goods(r, "goodsId");
        if (g.type != 1) {
            throw fail("抢购商品不能加入购物车", "goods " + g.goodsId + " is a rush goods");
        }
        if (g.userId == u.userId) {
            throw fail("不能购买自己的商品", "own goods " + g.goodsId);
        }
        if (!st.mall.buyable(g)) {
            throw fail("商品已售出或已下架", "goods " + g.goodsId + " not for sale");
        }
        for (CartItem c : st.mall.cart) {
            if (c.userId == u.userId && c.goodsId == g.goodsId) {
                throw fail("商品已在购物车中", "goods " + g.goodsId + " already in the cart");
            }
        }
        st.mall.addToCart(u, g);
        return ok(null, "已加入购物车");
    }

    private static Api.Reply cart(Req r) {
        return ok(MallViews.cart(r.state, r.base, r.user()), "获取成功");
    }

    /** Removes the caller's cart rows (cartDetailIds); all or none. */
    private static Api.Reply remove(Req r) {
        State st = r.state;
        User u = r.user();
        List<CartItem> gone = new ArrayList<>();
        for (int id : GoodsRoutes.ids(r, "cartDetailIds")) {
            CartItem found = null;
            for (CartItem c : st.mall.cart) {
                if (c.cartDetailId == id && c.userId == u.userId) {
                    found = c;
                }
            }
            if (found == null) {
                throw fail("购物车中没有该商品", "no cart row " + id + " of user " + u.userId);
            }
            gone.add(found);
        }
        if (gone.isEmpty()) {
            throw fail("请选择商品", "no cartDetailIds");
        }
        st.mall.cart.removeAll(gone);
        return ok(null, "删除成功");
    }

    /**
     * Goods to add (精选), paged: normal goods on sale, not the caller's and not in their cart;
     * those sharing a top category with the cart first, then topped and newest.
     */
    private static Api.Reply choice(Req r) {
        State st = r.state;
        MallState m = st.mall;
        User u = r.user();
        Set<Integer> inCart = new LinkedHashSet<>();
        Set<Integer> tops = new LinkedHashSet<>();
        for (CartItem c : m.cart) {
            if (c.userId == u.userId) {
                inCart.add(c.goodsId);
                for (int cat : m.goods.get(c.goodsId).categoryIds) {
                    Integer top = m.topCategory(cat);
                    if (top != null) {
                        tops.add(top);
                    }
                }
            }
        }
        Set<Integer> family = m.withDescendants(new ArrayList<>(tops));
        List<Goods> found = new ArrayList<>();
        for (Goods g : m.goods.values()) {
            if (g.type == 1 && g.userId != u.userId && !inCart.contains(g.goodsId) && m.buyable(g)) {
                found.add(g);
            }
        }
        long since = st.now() - MallState.TOP_TTL;
        found.sort(Comparator.comparing((Goods g) -> g.categoryIds.stream().noneMatch(family::contains))
                .thenComparing((Goods g) -> g.toppedAt < since)
                .thenComparing(Comparator.comparingLong((Goods g) -> g.addedAt).reversed()));
        List<Object> out = new ArrayList<>();
        for (Goods g : r.page(found)) {
            out.add(MallViews.goods(st, r.base, g, u, false));
        }
        return ok(out, "获取成功");
    }

    // ---- bargains --------------------------------------------------------------------------------

    private static Address ownAddress(Req r, User u, String name) {
        int id = r.integer(name, 0);
        Address a = r.state.mall.addresses.get(id);
        if (a == null || a.userId != u.userId) {
            throw fail("请选择收货地址", "no address " + id + " of user " + u.userId);
        }
        return a;
    }

    /**
     * An offer on a normal goods on sale that is not the caller's, below its price, one pending per
     * buyer and goods. It is paid up front (payType 3 balance with payPwd at once; 1 WeChat / 2
     * Alipay once confirmed, the answer then carrying what the app hands to their SDK); the offer
     * exists from then on.
     */
    private static Api.Reply addBargain(Req r) {
        State st = r.state;
        MallState m = st.mall;
        User u = r.user();
        Goods g = GoodsRoutes.goods(r, "goodsId");
        if (g.type != 1) {
            throw fail("抢购商品不能议价", "goods " + g.goodsId + " is a rush goods");
        }
        if (g.userId == u.userId) {
            throw fail("不能对自己的商品议价", "own goods " + g.goodsId);
        }
        if (!m.buyable(g)) {
            throw fail("商品已售出或已下架", "goods " + g.goodsId + " not for sale");
        }
        BigDecimal price;
        try {
            price = new BigDecimal(r.need("price", "请输入价格")).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            throw fail("价格不规范", "bad price: " + r.str("price"));
        }
        if (price.signum() <= 0) {
            throw fail("议价不能为0", "price " + price);
        }
        if (price.compareTo(m.price(g)) >= 0) {
            throw fail("议价必须小于原价", "price " + price + " not below " + m.price(g));
        }
        for (Bargain b : MallViews.bargainsOf(m, g)) {
            if (b.userId == u.userId && b.status == 1) {
                throw fail("您已出价，请等待卖家处理", "pending bargain " + b.bargainId);
            }
        }
        Address a = ownAddress(r, u, "addressId");
        String reason = r.str("reason");
        int payType = r.integer("payType", 0);
        Object pay = m.charge(u, payType, r.str("payPwd"), price, "议价", () -> {
            Bargain b = new Bargain();
            b.goodsId = g.goodsId;
            b.userId = u.userId;
            b.price = price;
            b.reason = reason;
            b.addressId = a.addressId;
            b.payType = payType;
            b.addedAt = st.now();
            b.updatedAt = b.addedAt;
            m.addBargain(b);
            if (!m.buyable(g)) {
                m.end(b, 3, b.addedAt); // gone while the payment was pending: refused
            }
        });
        return ok(pay, pay == null ? "出价成功，等待卖家确认" : "请完成支付");
    }

    /**
     * Answers an offer: the seller accepts (status 2: the buyer gets a paid order at the offered
     * price, its deposit, the goods is sold and the other offers are refused) or refuses (3); the
     * buyer cancels (4). Only a pending offer, and an offer of this goods.
     */
    private static Api.Reply updateBargain(Req r) {
        State st = r.state;
        MallState m = st.mall;
        User u = r.user();
        int id = r.integer("bargainId", 0);
        Bargain b = m.bargains.get(id);
        Integer goodsId = r.integer("goodsId");
        if (b == null || (goodsId != null && goodsId != b.goodsId)) {
            throw fail("议价不存在", "no bargain " + id + " on goods " + goodsId);
        }
        Goods g = m.goods.get(b.goodsId);
        m.settle(g);
        int status = r.integer("status", 0);
        if (status != 2 && status != 3 && status != 4) {
            throw fail("参数错误", "bad status: " + r.str("status"));
        }
        if (status == 4 ? b.userId != u.userId : g.userId != u.userId) {
            throw fail(status == 4 ? "只能撤销自己的议价" : "只有卖家可以处理议价", "user " + u.userId + " may not set bargain " + id + " to " + status);
        }
        if (b.status != 1) {
            throw fail(b.status == 2 ? "议价已成交" : "议价已结束", "bargain " + id + " status " + b.status);
        }
        if (status == 2) {
            if (!m.buyable(g)) {
                throw fail("商品已售出或已下架", "goods " + g.goodsId + " not for sale");
            }
            Address a = m.addresses.get(b.addressId);
            if (a == null) {
                a = new Address();
            }
            Order o = m.newOrder(st.users.get(b.userId), 5, a);
            MallState.OrderLine l = m.line(g);
            l.amount = b.price;
            l.freight = BigDecimal.ZERO; // the deposit is what the buyer paid
            o.lines.add(l);
            b.status = 2;
            b.updatedAt = st.now();
            b.orderId = o.orderId;
            m.paid(o, b.payType);
            m.cart.removeIf(c -> c.userId == b.userId && c.goodsId == g.goodsId);
            return ok(null, "已同意议价，订单已生成");
        }
        m.end(b, status, st.now());
        return ok(null, status == 3 ? "已拒绝议价" : "已撤销议价");
    }

    /**
     * "我的议价": the goods the caller made offers on (not hidden), the latest offer first, each
     * with the caller's offers on it (newest first); search filters by goods name or description.
     */
    private static Api.Reply bargainList(Req r) {
        State st = r.state;
        MallState m = st.mall;
        User u = r.user();
        String search = r.str("search");
        Map<Integer, Long> latest = new LinkedHashMap<>();
        for (Bargain b : m.bargains.values()) {
            if (b.userId == u.userId && !b.hidden) {
                latest.merge(b.goodsId, b.addedAt, Math::max);
            }
        }
        List<Goods> found = new ArrayList<>();
        for (int goodsId : latest.keySet()) {
            Goods g = m.goods.get(goodsId);
            if (search == null || (g.name != null && g.name.contains(search)) || (g.description != null && g.description.contains(search))) {
                found.add(g);
            }
        }
        found.sort(Comparator.comparingLong((Goods g) -> latest.get(g.goodsId)).reversed());
        List<Object> out = new ArrayList<>();
        for (Goods g : r.page(found)) {
            Map<String, Object> dto = MallViews.goods(st, r.base, g, u, false);
            List<Object> mine = new ArrayList<>();
            for (Bargain b : MallViews.bargainsOf(m, g)) {
                if (b.userId == u.userId && !b.hidden) {
                    mine.add(MallViews.bargain(st, r.base, b));
                }
            }
            dto.put("bargainDtos", mine);
            out.add(dto);
        }
        return ok(out, "获取成功");
    }

    /** Hides the caller's offers on these goods (goodsIds) from their list; pending ones stay. */
    private static Api.Reply deleteBargains(Req r) {
        State st = r.state;
        User u = r.user();
        List<Integer> ids = GoodsRoutes.ids(r, "goodsIds");
        if (ids.isEmpty()) {
            throw fail("请选择要删除的议价", "no goodsIds");
        }
        for (Bargain b : st.mall.bargains.values()) {
            st.mall.settle(b);
            if (b.userId == u.userId && ids.contains(b.goodsId) && b.status == 1) {
                throw fail("议价进行中，不能删除", "bargain " + b.bargainId + " pending");
            }
        }
        for (Bargain b : st.mall.bargains.values()) {
            if (b.userId == u.userId && ids.contains(b.goodsId)) {
                b.hidden = true;
            }
        }
        return ok(null, "删除成功");
    }
}
