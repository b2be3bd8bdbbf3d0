/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): the mall's
 * goods. The category tree, hot search words and quick price ranges (seed sections "categories",
 * "hotWords", "priceRanges"), the goods lists with their filters, one goods, similar goods, the
 * personal-store list, collecting and following goods, deleting and topping one's own goods.
 */
package com.talviren.ixnetix.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talviren.ixnetix.server.MallState.Goods;
import com.talviren.ixnetix.server.State.User;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static com.talviren.ixnetix.server.Api.fail;
import static com.talviren.ixnetix.server.Api.ok;

final class GoodsRoutes {
    private GoodsRoutes() {
    }

    static void install(BackendServer s) {
        s.route("GET", "/goods/goods/categoryList", GoodsRoutes::categories);
        s.route("GET", "/goods/goods/hotSearch", GoodsRoutes::hotSearch);
        s.route("GET", "/goods/goods/quickSearch", GoodsRoutes::quickSearch);
        s.route("POST", "/goods/goods/goodsList", GoodsRoutes::list);
        s.route("GET", "/goods/goods/similarGoods", GoodsRoutes::similar);
        s.route("GET", "/goods/goods/goodsInfo", GoodsRoutes::info);
        s.route("POST", "/goods/goods/deleteGoods", GoodsRoutes::delete);
        s.route("POST", "/goods/goods/setGoodsTop", GoodsRoutes::top);
        s.route("POST", "/wallet/userVip/getFreeTopCount", GoodsRoutes::freeTopCount);
        s.route("GET", "/user/user/shopList", GoodsRoutes::shops);
        s.route("POST", "/goods/collect/collect", GoodsRoutes::collect);
        s.route("POST", "/goods/collect/collectList", GoodsRoutes::collectList);
    }

    /** The goods with the id in parameter `name`, settled; deleted goods are gone. */
    static Goods goods(Req r, String name) {
        int id = r.integer(name, 0);
        Goods g = r.state.mall.goods.get(id);
        if (g == null || g.status == 5) {
            throw fail("商品不存在或已删除", "no such goods: " + id);
        }
        r.state.mall.settle(g);
        return g;
    }

    /** Ids of a repeated key (goodsIds=3&goodsIds=7), each once. */
    static List<Integer> ids(Req r, String name) {
        Set<Integer> out = new LinkedHashSet<>();
        for (String s : r.strs(name)) {
            out.add(ForumRoutes.parseId(s));
        }
        return new ArrayList<>(out);
    }

    private static Double money(Req r, String name) {
        String s = r.str(name);
        if (s == null) {
            return null;
        }
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw fail("价格格式有误", "not a number: " + name + "=" + s);
        }
    }

    // ---- catalogue -------------------------------------------------------------------------------

    /** The whole category tree, by sort at every level. */
    private static Api.Reply categories(Req r) {
        List<Object> out = new ArrayList<>();
        JsonElement all = r.state.seed("categories");
        if (all != null) {
            List<JsonObject> top = new ArrayList<>();
            for (JsonElement e : all.getAsJsonArray()) {
                top.add(e.getAsJsonObject());
            }
            top.sort(Comparator.comparingInt(c -> c.has("sort") ? c.get("sort").getAsInt() : 0));
            for (JsonObject c : top) {
                out.add(sorted(Views.category(r.base, c, true)));
            }
        }
        return ok(out, "获取成功");
    }

    @SuppressWarnings("unchecked")
    private static Object sorted(java.util.Map<String, Object> c) {
        List<Object> children = (List<Object>) c.get("childList");
        children.sort(Comparator.comparingInt(x -> (Integer) ((java.util.Map<String, Object>) x).get("sort")));
        for (Object child : children) {
            sorted((java.util.Map<String, Object>) child);
        }
        return c;
    }

    /** The hot search words (seed "hotWords"), as [{name}]. */
    private static Api.Reply hotSearch(Req r) {
        List<Object> out = new ArrayList<>();
        JsonElement words = r.state.seed("hotWords");
        if (words != null) {
            for (JsonElement e : words.getAsJsonArray()) {
                out.add(Views.obj("name", e.getAsString()));
            }
        }
        return ok(out, "获取成功");
    }

    /** The quick price ranges (seed "priceRanges"), as [{priceMin, priceMax}]. */
    private static Api.Reply quickSearch(Req r) {
        List<Object> out = new ArrayList<>();
        JsonElement ranges = r.state.seed("priceRanges");
        if (ranges != null) {
            for (JsonElement e : ranges.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                out.add(Views.obj("priceMin", o.get("priceMin").getAsDouble(), "priceMax", o.get("priceMax").getAsDouble()));
            }
        }
        return ok(out, "获取成功");
    }

    // ---- goods lists -----------------------------------------------------------------------------

    private static boolean matches(Goods g, String keyword) {
        String k = keyword.toLowerCase();
        return (g.name != null && g.name.toLowerCase().contains(k))
                || (g.description != null && g.description.toLowerCase().contains(k));
    }

    /** Topped goods (within a day) first, the latest top first; then the newest. */
    private static Comparator<Goods> defaultOrder(State st) {
        long since = st.now() - MallState.TOP_TTL;
        return Comparator.comparing((Goods g) -> g.toppedAt < since)
                .thenComparing(Comparator.comparingLong((Goods g) -> g.toppedAt).reversed())
                .thenComparing(Comparator.comparingLong((Goods g) -> g.addedAt).reversed())
                .thenComparing(Comparator.comparingInt((Goods g) -> g.goodsId).reversed());
    }

    /**
     * Goods, paged, as the callers ask for them (a parameter absent = no filter):
     * <ul>
     * <li>type (1 normal, 2 rush), status, userId (a shop's goods), search (in the name or the
     * description), priceMin / priceMax (the current price, either bound alone), goodsCategoryIds
     * (a parent category takes in its children).</li>
     * <li>A token without userId (and without quality 4) asks for the caller's own goods, of every
     * status but deleted (my published goods; goods to appraise).</li>
     * <li>The search screen sends synthesize (1 综合: topped, then newest; 2 信用: the seller's
     * credit; 3 / 4 price up / down; 5 / 6 time up / down) and quality as a store filter (1 鉴定:
     * officially appraised goods, 2 官方认证: certified seller, 3 高信用: seller credit 4 or 5).</li>
     * <li>The mall and rush tabs send no synthesize and no search, and their quality is the quick
     * sort (1 price up, 2 price down, 3 newest, 4 我的关注: the goods the caller follows, with the
     * token, 5 即将结束: the rush goods ending first).</li>
     * </ul>
     * Deleted goods never show. Without a sort: topped first, then the newest.
     */
    private static Api.Reply list(Req r) {
        State st = r.state;
        MallState m = st.mall;
        Integer type = r.integer("type");
        Integer status = r.integer("status");
        Integer userId = r.integer("userId");
        String search = r.str("search");
        Integer synthesize = r.integer("synthesize");
        Integer quality = r.integer("quality");
        Double min = money(r, "priceMin");
        Double max = money(r, "priceMax");
        List<Integer> categoryIds = ids(r, "goodsCategoryIds");
        boolean searchScreen = synthesize != null || search != null;
        Integer storeFilter = searchScreen ? quality : null;
        Integer quickSort = searchScreen ? null : quality;
        User viewer = r.str("token") != null ? r.user() : null;
        User mine = viewer != null && userId == null && !Integer.valueOf(4).equals(quickSort) ? viewer : null;
        if (Integer.valueOf(4).equals(quickSort) && viewer == null) {
            viewer = r.user(); // 我的关注 needs the caller (code 10 without a token)
        }
        Set<Integer> categories = categoryIds.isEmpty() ? null : m.withDescendants(categoryIds);
        List<Goods> found = new ArrayList<>();
        for (Goods g : m.goods.values()) {
            m.settle(g);
            User seller = st.users.get(g.userId);
            BigDecimal price = m.price(g);
            if (g.status == 5
                    || (type != null && g.type != type)
                    || (status != null && g.status != status)
                    || (userId != null && g.userId != userId)
                    || (mine != null && g.userId != mine.userId)
                    || (search != null && !matches(g, search))
                    || (min != null && price.doubleValue() < min)
                    || (max != null && max > 0 && price.doubleValue() > max)
                    || (categories != null && g.categoryIds.stream().noneMatch(categories::contains))
                    || (Integer.valueOf(1).equals(storeFilter) && !g.appraised)
                    || (Integer.valueOf(2).equals(storeFilter) && MallViews.certified(seller) != 1)
                    || (Integer.valueOf(3).equals(storeFilter) && seller.creditLevel < 4)
                    || (Integer.valueOf(4).equals(quickSort) && !st.collected(viewer, MallState.GOODS_FOLLOW, g.goodsId))
                    || (Integer.valueOf(5).equals(quickSort) && (g.type != 2 || m.endsAt(g) == null))) {
                continue;
            }
            found.add(g);
        }
        Comparator<Goods> order = defaultOrder(st);
        Comparator<Goods> byPrice = Comparator.comparing(m::price);
        Comparator<Goods> byTime = Comparator.comparingLong((Goods g) -> g.addedAt).thenComparingInt(g -> g.goodsId);
        int sort = synthesize != null ? synthesize
                : quickSort == null ? 1 : quickSort == 1 ? 3 : quickSort == 2 ? 4 : quickSort == 3 ? 6 : quickSort == 5 ? 7 : 1;
        switch (sort) {
            case 2: order = Comparator.comparingInt((Goods g) -> st.users.get(g.userId).creditLevel).reversed().thenComparing(order); break;
            case 3: order = byPrice.thenComparing(order); break;
            case 4: order = byPrice.reversed().thenComparing(order); break;
            case 5: order = byTime; break;
            case 6: order = byTime.reversed(); break;
            case 7: order = Comparator.comparing((Goods g) -> m.endsAt(g)).thenComparing(order); break;
            default: break;
        }
        found.sort(order);
        List<Object> out = new ArrayList<>();
        for (Goods g : r.page(found)) {
            out.add(MallViews.goods(st, r.base, g, viewer, false));
        }
        return ok(out, found.isEmpty() ? "暂无商品" : "获取成功");
    }

    /**
     * Goods like this one, paged: on sale, of its type, not itself, sharing a category (the same
     * category first, then one under the same top category), then the newest.
     */
    private static Api.Reply similar(Req r) {
        State st = r.state;
        MallState m = st.mall;
        Goods of = goods(r, "goodsId");
        Set<Integer> same = new LinkedHashSet<>(of.categoryIds);
        Set<Integer> tops = new LinkedHashSet<>();
        for (int c : of.categoryIds) {
            Integer top = m.topCategory(c);
            if (top != null) {
                tops.add(top);
            }
        }
        Set<Integer> family = m.withDescendants(new ArrayList<>(tops));
        List<Goods> found = new ArrayList<>();
        for (Goods g : m.goods.values()) {
            m.settle(g);
            if (g.goodsId != of.goodsId && g.status == 1 && g.type == of.type
                    && g.categoryIds.stream().anyMatch(family::contains)) {
                found.add(g);
            }
        }
        found.sort(Comparator.comparing((Goods g) -> g.categoryIds.stream().noneMatch(same::contains))
                .thenComparing(defaultOrder(st)));
        List<Object> out = new ArrayList<>();
        for (Goods g : r.page(found)) {
            out.add(MallViews.goods(st, r.base, g, r.viewer(), false));
        }
        return ok(out, "获取成功");
    }

    /** One goods, full, relative to the caller when a token comes. */
    private static Api.Reply info(Req r) {
        Goods g = goods(r, "goodsId");
        return ok(MallViews.goods(r.state, r.base, g, r.viewer(), true), "获取成功");
    }

    /** Deletes the caller's own goods (status 5); all or none, and none while an order holds it. */
    private static Api.Reply delete(Req r) {
        State st = r.state;
        User u = r.user();
        List<Goods> gone = new ArrayList<>();
        for (int id : ids(r, "goodsIds")) {
            Goods g = st.mall.goods.get(id);
            if (g == null || g.status == 5) {
                throw fail("商品不存在或已删除", "no such goods: " + id);
            }
            if (g.userId != u.userId) {
                throw fail("只能删除自己的商品", "goods " + id + " belongs to user " + g.userId);
            }
            st.mall.settle(g);
            MallState.Order o = st.mall.openOrder(g);
            if (o != null && o.status != 4) {
                throw fail("商品有未完成的订单，暂不能删除", "goods " + id + " is in order " + o.orderId);
            }
            gone.add(g);
        }
        if (gone.isEmpty()) {
            throw fail("请选择要删除的商品", "no goodsIds");
        }
        for (Goods g : gone) {
            if (g.frozenAt == null) {
                g.frozenAt = st.now();
            }
            g.status = 5;
            for (MallState.Bargain b : st.mall.bargains.values()) {
                if (b.goodsId == g.goodsId && b.status == 1) {
                    st.mall.end(b, 3, st.now());
                }
            }
        }
        return ok(null, "删除成功");
    }

    /**
     * Tops the caller's own goods on sale: without payType a free top (a VIP perk, see
     * getFreeTopCount); with one, a paid top of 2.00 (balance at once, WeChat or Alipay once
     * confirmed).
     */
    private static Api.Reply top(Req r) {
        State st = r.state;
        MallState m = st.mall;
        User u = r.user();
        Goods g = goods(r, "goodsId");
        if (g.userId != u.userId) {
            throw fail("只能置顶自己的商品", "goods " + g.goodsId + " belongs to user " + g.userId);
        }
        if (g.status != 1) {
            throw fail("商品不在售，不能置顶", "goods " + g.goodsId + " status " + g.status);
        }
        Integer payType = r.integer("payType");
        if (payType == null) {
            if (m.freeTopsLeft(u) <= 0) {
                throw fail("今日免费置顶次数已用完", "no free tops left");
            }
            m.freeTops.computeIfAbsent(u.userId, k -> new ArrayList<>()).add(st.now());
            g.toppedAt = st.now();
            return ok(null, "置顶成功");
        }
        Object pay = m.charge(u, payType, r.str("payPwd"), MallState.TOP_PRICE, "商品置顶", () -> g.toppedAt = st.now());
        return ok(pay, pay == null ? "置顶成功" : "请完成支付");
    }

    /** The free tops the caller has left today (1 a day for a platinum VIP, 3 for a supreme one). */
    private static Api.Reply freeTopCount(Req r) {
        return ok(r.state.mall.freeTopsLeft(r.user()), "获取成功");
    }

    /**
     * Personal stores (ShopDto), paged: nickName filters by nickname; authType 0 / absent all, 1
     * the stores the caller follows, 2 and 3 certified, 4 not certified. The helper's javadoc calls
     * 2 正常用户列表, but its only senders, the voucher store and the privilege page's 已认证店铺, list
     * certified stores with it. Stores with the latest goods first, then the others by user id.
     */
    private static Api.Reply shops(Req r) {
        State st = r.state;
        String nick = r.str("nickName");
        int authType = r.integer("authType", 0);
        User viewer = authType == 1 ? r.user() : r.viewer();
        List<User> found = new ArrayList<>();
        for (User u : st.users.values()) {
            boolean certified = MallViews.certified(u) == 1;
            if ((nick != null && (u.nickName == null || !u.nickName.toLowerCase().contains(nick.toLowerCase())))
                    || (authType == 1 && !st.follows(viewer, u))
                    || ((authType == 2 || authType == 3) && !certified)
                    || (authType == 4 && certified)) {
                continue;
            }
            found.add(u);
        }
        found.sort(Comparator.comparingLong((User u) -> -latestGoods(st, u)).thenComparingInt(u -> u.userId));
        List<Object> out = new ArrayList<>();
        for (User u : r.page(found)) {
            out.add(MallViews.shop(st, r.base, u));
        }
        return ok(out, found.isEmpty() ? "暂无店铺" : "获取成功");
    }

    private static long latestGoods(State st, User u) {
        long latest = 0;
        for (Goods g : st.mall.goods.values()) {
            if (g.userId == u.userId && g.status != 5) {
                latest = Math.max(latest, g.addedAt);
            }
        }
        return latest;
    }

    // ---- collect and follow ------------------------------------------------------------------------

    /**
     * Collects (type 2, 收藏) or follows (type 1, 关注 - a price watch) goods (collectIds), or undoes
     * it (status 1 add, 2 remove). collectType (the goods type) is not needed. Several at once (the
     * cart's "move to favourites"): the ones already so are skipped; it fails only when none changed.
     */
    private static Api.Reply collect(Req r) {
        State st = r.state;
        User u = r.user();
        Integer type = r.integer("type");
        if (type == null || (type != 1 && type != 2)) {
            throw fail("参数错误", "bad type: " + r.str("type"));
        }
        boolean on = ForumRoutes.onOff(r, "status");
        String kind = type == 1 ? MallState.GOODS_FOLLOW : MallState.GOODS;
        List<Integer> ids = ids(r, "collectIds");
        if (ids.isEmpty()) {
            throw fail("请选择商品", "no collectIds");
        }
        for (int id : ids) {
            Goods g = st.mall.goods.get(id);
            if (g == null || (on && g.status == 5)) {
                throw fail("商品不存在或已删除", "no such goods: " + id);
            }
        }
        int changed = 0;
        for (int id : ids) {
            changed += st.setCollect(u, kind, id, on) ? 1 : 0;
        }
        String what = type == 1 ? "关注" : "收藏";
        if (changed == 0) {
            throw on ? fail("已经" + what + "过了", "already " + kind) : fail("还没有" + what, "not " + kind);
        }
        return ok(null, on ? what + "成功" : "已取消" + what);
    }

    /**
     * The caller's followed (type 1) or collected (type 2) goods of one goods type (collectType),
     * the latest first, paged; search filters by name or description.
     */
    private static Api.Reply collectList(Req r) {
        State st = r.state;
        User u = r.user();
        int type = r.integer("type", 2);
        Integer collectType = r.integer("collectType");
        String search = r.str("search");
        String prefix = (type == 1 ? MallState.GOODS_FOLLOW : MallState.GOODS) + ":";
        List<Goods> found = new ArrayList<>();
        for (String key : st.collects.getOrDefault(u.userId, Set.of())) {
            if (key.startsWith(prefix)) {
                Goods g = st.mall.goods.get(Integer.parseInt(key.substring(prefix.length())));
                if (g != null && g.status != 5 && (collectType == null || g.type == collectType)
                        && (search == null || matches(g, search))) {
                    found.add(0, g);
                }
            }
        }
        List<Object> out = new ArrayList<>();
        for (Goods g : r.page(found)) {
            out.add(MallViews.goods(st, r.base, g, u, false));
        }
        return ok(out, "获取成功");
    }
}
