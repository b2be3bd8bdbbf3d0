/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): the JSON
 * shapes of the mall the app reads (GoodsDto, GoodsCommentDto, BargainDto, CartShopDto /
 * CartDetailDto, UserAddressDto, ShopDto, OrderDto in com.talviren.ixnetix.rpc.model), built from
 * MallState. Keys are the DTO field names; a null value is left out of the JSON.
 */
package com.talviren.ixnetix.server;

import com.talviren.ixnetix.server.MallState.Address;
import com.talviren.ixnetix.server.MallState.Bargain;
import com.talviren.ixnetix.server.MallState.CartItem;
import com.talviren.ixnetix.server.MallState.Goods;
import com.talviren.ixnetix.server.MallState.GoodsComment;
import com.talviren.ixnetix.server.MallState.Order;
import com.talviren.ixnetix.server.MallState.OrderLine;
import com.talviren.ixnetix.server.State.User;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.talviren.ixnetix.server.Views.obj;
import static com.talviren.ixnetix.server.Views.url;

final class MallViews {
    private MallViews() {
    }

    /** How many comments a goods page shows before "all comments". */
    static final int GOODS_PAGE_COMMENTS = 3;

    /** An amount with two decimals, or null. */
    static BigDecimal money(BigDecimal x) {
        return x == null ? null : x.setScale(2, java.math.RoundingMode.HALF_UP);
    }

    /** 1 when the seller is a certified store, else 2 (as ShopDto.authtype; GoodsDto.authType reads 1 only). */
    static int certified(User u) {
        return Integer.valueOf(2).equals(u.authType) ? 1 : 2;
    }

    /**
     * GoodsDto (settled first). The list shape leaves out the comments and bargains; the full one
     * (goodsInfo) has them, viewer-relative: isCollect packs follow (关注) and collect (收藏) as 1
     * none, 2 followed, 3 collected, 4 both; bargainDtos are all of them for the seller and the
     * viewer's own otherwise, newest first; orderId / orderStatus are the order holding it when the
     * viewer is its buyer or seller.
     */
    static Map<String, Object> goods(State st, String base, Goods g, User viewer, boolean full) {
        MallState m = st.mall;
        m.settle(g);
        User seller = st.users.get(g.userId);
        boolean followed = st.collected(viewer, MallState.GOODS_FOLLOW, g.goodsId);
        boolean collected = st.collected(viewer, MallState.GOODS, g.goodsId);
        List<Object> imgs = new ArrayList<>();
        for (int i = 0; i < g.imgUrls.size(); i++) {
            imgs.add(obj("goodsImgId", g.goodsId * 100 + i + 1, "goodsId", g.goodsId,
                    "imgUrl", url(base, g.imgUrls.get(i)), "sort", i + 1, "type", 1));
        }
        List<Object> categories = new ArrayList<>();
        for (int id : g.categoryIds) {
            categories.add(obj("goodsCategoryId", id, "goodsCategoryName", m.categoryName(id)));
        }
        Long last = m.lastIntervalAt(g);
        Map<String, Object> out = obj(
                "goodsId", g.goodsId, "userId", g.userId, "type", g.type, "status", g.status,
                "name", g.name, "description", g.description,
                "price", m.price(g), "postage", MallState.postage(g),
                "floorPrice", g.type == 2 ? money(g.floorPrice) : null, "markdown", g.type == 2 ? money(g.markdown) : null,
                "intervalTime", g.intervalTime, "lastIntervalTime", last == null ? null : State.time(last),
                "addTime", State.time(g.addedAt),
                "mainUrl", g.imgUrls.isEmpty() ? null : url(base, g.imgUrls.get(0)),
                "videoImg", url(base, g.videoImg),
                "goodsImgDtos", imgs, "goodsCorrelations", categories, "historyDtos", m.history(g),
                "isCollect", followed ? (collected ? 4 : 2) : (collected ? 3 : 1),
                "isAppraisal", g.appraised ? 1 : 2, "authType", certified(seller),
                "commentCount", commentCount(m, g), "collectCount", m.collectCount(g), "fansCount", st.fansCount(seller),
                "nickName", seller.nickName, "headImgUrl", url(base, seller.headImgUrl), "userAddress", seller.userAddress,
                "creditLevel", seller.creditLevel, "level", seller.level, "vipLevel", st.isVip(seller) ? seller.vipLevel : null);
        if (full) {
            Order o = m.openOrder(g);
            if (o != null && viewer != null && (o.userId == viewer.userId || g.userId == viewer.userId)) {
                out.put("orderId", o.orderId);
                out.put("orderStatus", o.status);
            }
            List<Object> bargains = new ArrayList<>();
            if (viewer != null) {
                for (Bargain b : bargainsOf(m, g)) {
                    if (g.userId == viewer.userId || b.userId == viewer.userId) {
                        bargains.add(bargain(st, base, b));
                    }
                }
            }
            out.put("bargainDtos", bargains);
            List<Object> comments = new ArrayList<>();
            for (GoodsComment c : topComments(m, g)) {
                if (comments.size() == GOODS_PAGE_COMMENTS) {
                    break;
                }
                comments.add(comment(st, base, c, true));
            }
            out.put("goodsCommentDtos", comments);
        }
        return out;
    }

    /** All comments and replies of a goods. */
    static int commentCount(MallState m, Goods g) {
        int n = 0;
        for (GoodsComment c : m.comments.values()) {
            n += c.goodsId == g.goodsId ? 1 : 0;
        }
        return n;
    }

    /** The top-level comments of a goods, newest first. */
    static List<GoodsComment> topComments(MallState m, Goods g) {
        List<GoodsComment> top = new ArrayList<>();
        for (GoodsComment c : m.comments.values()) {
            if (c.goodsId == g.goodsId && c.parentId == null) {
                top.add(c);
            }
        }
        top.sort(Comparator.comparingLong((GoodsComment c) -> c.addedAt).reversed().thenComparing(c -> -c.commentId));
        return top;
    }

    /** The replies to a top-level comment, oldest first. */
    static List<GoodsComment> replies(MallState m, GoodsComment parent) {
        List<GoodsComment> out = new ArrayList<>();
        for (GoodsComment c : m.comments.values()) {
            if (c.parentId != null && c.parentId == parent.commentId) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingLong((GoodsComment c) -> c.addedAt).thenComparingInt(c -> c.commentId));
        return out;
    }

    /** The bargains on a goods, newest first. */
    static List<Bargain> bargainsOf(MallState m, Goods g) {
        List<Bargain> out = new ArrayList<>();
        for (Bargain b : m.bargains.values()) {
            if (b.goodsId == g.goodsId) {
                m.settle(b);
                out.add(b);
            }
        }
        out.sort(Comparator.comparingLong((Bargain b) -> b.addedAt).reversed().thenComparing(b -> -b.bargainId));
        return out;
    }

    /**
     * GoodsCommentDto: the comment text with its goods' name, picture and description (the app's
     * "my comments" rows read those); replys are the replies to a top-level comment.
     */
    static Map<String, Object> comment(State st, String base, GoodsComment c, boolean withReplies) {
        Goods g = st.mall.goods.get(c.goodsId);
        List<Object> replies = new ArrayList<>();
        if (withReplies) {
            for (GoodsComment r : replies(st.mall, c)) {
                replies.add(comment(st, base, r, false));
            }
        }
        return obj("id", c.commentId, "goodsId", c.goodsId, "content", c.content,
                "goodsName", g.name, "descprition", g.description,
                "mainUrl", g.imgUrls.isEmpty() ? null : url(base, g.imgUrls.get(0)), "replys", replies);
    }

    /** BargainDto: leftTime is the time a pending offer has left, as the app prints it ("23小时59分"). */
    static Map<String, Object> bargain(State st, String base, Bargain b) {
        st.mall.settle(b);
        User u = st.users.get(b.userId);
        String left = null;
        if (b.status == 1) {
            long ms = Math.max(0, b.addedAt + MallState.BARGAIN_TTL - st.now());
            long minutes = ms / 60_000L;
            left = minutes < 1 ? "1分钟内" : (minutes / 60) + "小时" + (minutes % 60) + "分";
        }
        return obj("bargainId", b.bargainId, "goodsId", b.goodsId, "userId", b.userId,
                "nickName", u.nickName, "headImgUrl", url(base, u.headImgUrl),
                "price", money(b.price), "reason", b.reason, "status", b.status, "leftTime", left,
                "updateTime", State.time(b.updatedAt));
    }

    /**
     * The cart as CartShopDto per seller (in the order first added), each with its CartDetailDto
     * rows: status 1 when the goods can still be bought, else its status (2 also when an order
     * holds it); bargainId is the caller's pending offer on it.
     */
    static List<Object> cart(State st, String base, User u) {
        MallState m = st.mall;
        Map<Integer, List<Object>> bySeller = new LinkedHashMap<>();
        for (CartItem c : m.cart) {
            if (c.userId != u.userId) {
                continue;
            }
            Goods g = m.goods.get(c.goodsId);
            int status = m.buyable(g) ? 1 : g.status == 1 ? 2 : g.status;
            Integer bargainId = null;
            for (Bargain b : bargainsOf(m, g)) {
                if (b.userId == u.userId && b.status == 1) {
                    bargainId = b.bargainId;
                }
            }
            User seller = st.users.get(g.userId);
            bySeller.computeIfAbsent(g.userId, k -> new ArrayList<>()).add(obj(
                    "cartDetailId", c.cartDetailId, "cartId", u.userId, "goodsId", g.goodsId,
                    "name", g.name, "description", g.description,
                    "mainUrl", g.imgUrls.isEmpty() ? null : url(base, g.imgUrls.get(0)),
                    "price", m.price(g), "postage", MallState.postage(g), "status", status,
                    "authType", certified(seller), "userId", g.userId, "bargainId", bargainId));
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, List<Object>> e : bySeller.entrySet()) {
            User seller = st.users.get(e.getKey());
            out.add(obj("userId", seller.userId, "nickName", seller.nickName,
                    "headImgUrl", url(base, seller.headImgUrl), "cartDetail", e.getValue()));
        }
        return out;
    }

    /** UserAddressDto: addressType 1 for the default address, 2 otherwise. */
    static Map<String, Object> address(Address a) {
        return obj("userAddresId", a.addressId, "receiverName", a.receiverName, "receiverPhone", a.receiverPhone,
                "province", a.province, "city", a.city, "area", a.area, "address", a.address,
                "addressType", a.isDefault ? 1 : 2);
    }

    /** ShopDto: Views.shop with imgUrl1..3, the pictures of the shop's latest goods (not deleted). */
    static Map<String, Object> shop(State st, String base, User u) {
        Map<String, Object> m = Views.shop(st, base, u);
        List<Goods> latest = new ArrayList<>();
        for (Goods g : st.mall.goods.values()) {
            if (g.userId == u.userId && g.status != 5 && !g.imgUrls.isEmpty()) {
                latest.add(g);
            }
        }
        latest.sort(Comparator.comparingLong((Goods g) -> g.addedAt).reversed());
        for (int i = 0; i < 3 && i < latest.size(); i++) {
            m.put("imgUrl" + (i + 1), url(base, latest.get(i).imgUrls.get(0)));
        }
        return m;
    }

    /**
     * OrderDto (settled first): the order with its pay summary (payAmount = goods amount +
     * postage, only the highest postage per seller), its shipping, its lines and its sellers;
     * nickName and headImgUrl are the buyer's (the order page shows them as the buyer, and
     * "contact the buyer" opens a chat with userId under them). isEvaluation is 1 once the buyer
     * evaluated it, else 2; a return shows as returnStatus with sellerReturnStatus the same number
     * as a string (the app compares it with "2" and "3").
     */
    static Map<String, Object> order(State st, String base, Order o) {
        st.mall.settle(o);
        BigDecimal[] sums = MallState.amounts(o);
        BigDecimal pay = sums[0].add(sums[1]);
        List<Object> lines = new ArrayList<>();
        Map<Integer, Object> sellers = new LinkedHashMap<>();
        for (OrderLine l : o.lines) {
            lines.add(obj("orderId", o.orderId, "goodsId", l.goodsId, "goodsName", l.goodsName, "goodsType", l.goodsType,
                    "iconImg", url(base, l.iconImg), "description", l.description, "amount", l.amount,
                    "freight", l.freight, "payAmount", l.amount.add(l.freight), "status", o.status,
                    "userId", l.sellerId, "allowReturn", 0));
            User s = st.users.get(l.sellerId);
            sellers.putIfAbsent(l.sellerId, obj("sellerId", s.userId, "sellerName", s.nickName,
                    "sellerHeadImgUrl", url(base, s.headImgUrl)));
        }
        User buyer = st.users.get(o.userId);
        String sellerReturnStatus = o.returnStatus == null ? null : String.valueOf(o.returnStatus);
        Map<String, Object> pd = obj("orderId", o.orderId, "orderNo", o.orderNo, "payAmount", pay, "count", o.lines.size(),
                "amount", sums[0], "freight", sums[1], "status", o.status,
                "payTime", o.paidAt == null ? null : State.time(o.paidAt),
                "receiverName", o.receiverName, "receiverPhone", o.receiverPhone, "province", o.province,
                "city", o.city, "area", o.area, "address", o.address,
                "logisticCompany", o.logisticCompany, "logisticCompanyNo", o.logisticCompanyNo,
                "logisticCode", o.logisticCode, "sendTime", o.sentAt == null ? null : State.time(o.sentAt),
                "returnStatus", o.returnStatus, "sellerReturnStatus", sellerReturnStatus);
        return obj("orderId", o.orderId, "orderNo", o.orderNo, "userId", o.userId,
                "nickName", buyer.nickName, "headImgUrl", url(base, buyer.headImgUrl),
                "status", o.status, "addTime", State.time(o.addedAt), "totalAmount", pay,
                "isEvaluation", o.goodsQuality != null ? 1 : 2,
                "receiveTime", o.receivedAt == null ? null : State.time(o.receivedAt),
                "returnStatus", o.returnStatus, "sellerReturnStatus", sellerReturnStatus,
                "returnTime", o.returnedAt == null ? null : State.time(o.returnedAt),
                "orderPayDto", pd, "orderDetailDtos", lines, "sellerDtos", new ArrayList<>(sellers.values()));
    }
}
