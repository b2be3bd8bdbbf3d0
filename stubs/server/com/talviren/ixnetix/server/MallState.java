/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): what the
 * server knows about the mall, kept beside State (State.mall) and seeded from seed.json's "goods",
 * "goodsComments", "goodsCollects", "bargains" and "addresses". Like State it runs under the state
 * lock: every handler holds it, and the public accessors for tests take it.
 *
 * Rush goods (type 2) fall in price as the app shows it (GrideGoodsAdapter, MallGoodsInfoActivity):
 * every intervalTime seconds after they were put on sale the price drops by markdown, never below
 * floorPrice; at the first drop time after the price has reached the floor they end (status 3,
 * "降价或下架"). The current price is computed from the start price with the server clock
 * (State.now()), so moving the clock moves the price. A sold or reserved rush goods keeps the price
 * of the moment it was ordered.
 *
 * Money: each user has a balance (User.balance, seeded). A balance payment (payType 3) checks the
 * pay password and the balance and settles at once; WeChat (1) and Alipay (2) payments stay pending
 * until confirmPayment is called, as the payment provider's notification would. Every movement of
 * money writes a bill; an offer's deposit goes back to the buyer's balance when the offer ends unsold.
 * A top-up (WeChat or Alipay) raises the balance once confirmed, with one income bill; a withdrawal
 * takes the amount and its fee from the balance and is recorded for the payout (an outside service).
 */
package com.talviren.ixnetix.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talviren.ixnetix.server.State.User;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MallState {

    /** Kinds in State.collects / State.likes: a goods collected (收藏), followed (关注, a price watch), a goods comment liked. */
    static final String GOODS = "goods", GOODS_FOLLOW = "goodsFollow", GOODS_COMMENT = "goodsComment";

    /** A pending bargain lapses (status 4) after this long without an answer. */
    static final long BARGAIN_TTL = 24 * 3_600_000L;
    /** An unpaid order is cancelled after this long (the app counts down 30 minutes from addTime). */
    static final long PAY_WINDOW = 30 * 60_000L;
    /** A top keeps a goods first in the default order this long. */
    static final long TOP_TTL = 24 * 3_600_000L;
    /** The price of a paid top. */
    static final BigDecimal TOP_PRICE = new BigDecimal("2.00");

    /** A goods for sale: type 1 normal (闲置), 2 rush (抢购); status 1 on sale, 2 sold, 3 ended, 5 deleted. */
    public static final class Goods {
        public int goodsId;
        public int userId;
        public int type = 1;
        public int status = 1;
        public String name;
        public String description;
        /** Type 1: the price. Type 2: the start price, from which the current one is computed. */
        public BigDecimal price;
        public BigDecimal postage;
        public BigDecimal floorPrice;
        public BigDecimal markdown;
        /** Seconds between two drops of a rush goods; 0 for normal goods. */
        public int intervalTime;
        public final List<String> imgUrls = new ArrayList<>();
        public String videoUrl;
        public String videoImg;
        public final List<Integer> categoryIds = new ArrayList<>();
        /** Officially appraised (isAppraisal 1). */
        public boolean appraised;
        public long addedAt;
        /** When set, the rush price is computed at this time instead of now (ordered, sold, ended). */
        public Long frozenAt;
        public long toppedAt;
    }

    /** A comment on a goods, or (parentId set) a reply to a top-level one. Ids share State's comment counter. */
    public static final class GoodsComment {
        public int commentId;
        public int goodsId;
        public int userId;
        public Integer parentId;
        public String content;
        public String imgUrl;
        public long addedAt;
    }

    /** An offer on a normal goods, paid up front: status 1 pending, 2 accepted, 3 refused, 4 cancelled or lapsed. */
    public static final class Bargain {
        public int bargainId;
        public int goodsId;
        public int userId;
        public BigDecimal price;
        public String reason;
        public int addressId;
        public int payType;
        public int status = 1;
        public long addedAt;
        public long updatedAt;
        /** The order made when the seller accepted. */
        public Integer orderId;
        /** Hidden from the buyer's own bargain list. */
        public boolean hidden;
    }

    /** One goods in a user's cart. */
    public static final class CartItem {
        public int cartDetailId;
        public int userId;
        public int goodsId;
        public long addedAt;
    }

    /** A delivery address; one per user is the default. */
    public static final class Address {
        public int addressId;
        public int userId;
        public String receiverName;
        public String receiverPhone;
        public String province;
        public String city;
        public String area;
        public String address;
        public boolean isDefault;
    }

    /** One goods of an order, at the price and postage of the moment it was ordered. */
    public static final class OrderLine {
        public int goodsId;
        public int sellerId;
        public int goodsType;
        public String goodsName;
        public String description;
        public String iconImg;
        public BigDecimal amount;
        public BigDecimal freight;
    }

    /**
     * An order: status 1 awaiting payment, 2 paid (to ship), 3 shipped, 4 done (received: the
     * sellers are paid), 5 cancelled, or closed by an agreed return. `type` as the caller sent it
     * (1 normal, 2 rush, 3 cart, 5 an accepted bargain). Creating it reserves its goods; paying
     * sells them; cancelling frees them. A return (from status 2 or 3) is returnStatus 1 pending,
     * 2 agreed (the buyer refunded, the order closed), 3 refused (the order goes on); the app reads
     * the seller's side of it (sellerReturnStatus) as the same number.
     */
    public static final class Order {
        public int orderId;
        public String orderNo;
        public int userId;
        public int type;
        public int status = 1;
        public long addedAt;
        public Long paidAt;
        public Integer payType;
        public String receiverName, receiverPhone, province, city, area, address;
        public final List<OrderLine> lines = new ArrayList<>();
        /** Shipping: the courier's name and kdniao code, the tracking number, when it was sent. */
        public String logisticCompany, logisticCompanyNo, logisticCode;
        public Long sentAt;
        public Long receivedAt;
        public Integer returnStatus;
        /** The buyer's reason, the JSON list of ColumnContentDto as the app sent it; the seller's answer. */
        public String returnReason, sellerReason;
        public Long returnedAt;
        /** The buyer's evaluation, 1..5 each; null until evaluated. */
        public Integer goodsQuality, serviceAttitude;
        /** The users (its buyer or a seller) who deleted it from their order list. */
        public final Set<Integer> hiddenFor = new LinkedHashSet<>();
    }

    /** A courier the seller can ship with (seed "expressCompanies"); code is its kdniao code. */
    static final class Company {
        int companyId;
        String name;
        String code;
    }

    /** A voucher (UserCouponDto) held by a user: couponAmount off goods of at least conditionAmount, once. */
    public static final class Coupon {
        public int id;
        public int userId;
        public int couponType = 1;
        public BigDecimal conditionAmount;
        public BigDecimal couponAmount;
        public String startTime;
        public String endTime;
        public boolean used;
    }

    /**
     * A withdrawal of a user's balance to their account (type 2 Alipay, as the app sends it):
     * `amount` is paid out, `fee` kept; both left the balance when it was asked for. The payout is
     * an outside service, so it stays here as asked.
     */
    public static final class Withdrawal {
        public int id;
        public int userId;
        public BigDecimal amount;
        public BigDecimal fee;
        public String account;
        public String realName;
        public int type;
        public long at;
    }

    /** A point-store item (seed "pointGoods", PointGoodsDto): a voucher of couponAmount off goods of at least conditionAmount, for `point` points. */
    static final class PointGoods {
        int goodsId;
        String name;
        String description;
        String coverImgUrl;
        long point;
        BigDecimal couponAmount;
        BigDecimal conditionAmount;
    }

    /** A membership price (seed "vipPrices"): tier vipLevel (1 platinum, 2 supreme), duration vipType (1/2/3), its days and price. */
    static final class VipPrice {
        int vipLevel;
        int vipType;
        String name;
        int days;
        BigDecimal price;
    }

    /** A movement of money (UserBalanceDto): type 1 income, 2 spent, 3 refund; payType 1 WeChat, 2 Alipay, 3 balance. */
    public static final class Bill {
        public int userId;
        public BigDecimal amount;
        public int type;
        public int payType;
        public String title;
        public long at;
    }

    /** A payment waiting for WeChat or Alipay (confirmPayment), and what it completes. */
    static final class Payment {
        int paymentId;
        int userId;
        BigDecimal amount;
        int payType;
        String purpose;
        /** The bill written when it is confirmed: 2 spent (a payment), 1 income (a top-up of the balance). */
        int billType = 2;
        Runnable onPaid;
        boolean paid;
        long at;
    }

    final State st;
    final Map<Integer, Goods> goods = new LinkedHashMap<>();
    final Map<Integer, GoodsComment> comments = new LinkedHashMap<>();
    final Map<Integer, Bargain> bargains = new LinkedHashMap<>();
    final List<CartItem> cart = new ArrayList<>();
    final Map<Integer, Address> addresses = new LinkedHashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final Map<Integer, Payment> payments = new LinkedHashMap<>();
    final List<Bill> bills = new ArrayList<>();
    final Map<Integer, Coupon> coupons = new LinkedHashMap<>();
    final List<Withdrawal> withdrawals = new ArrayList<>();
    /** The free tops each user used, by time. */
    final Map<Integer, List<Long>> freeTops = new LinkedHashMap<>();
    private int nextGoodsId = 1;
    private int nextBargainId = 1;
    private int nextCartDetailId = 1;
    private int nextAddressId = 1;
    private int nextOrderId = 1;
    private int nextPaymentId = 1;

    MallState(State st, JsonObject seed) {
        this.st = st;
        load(seed);
    }

    // ---- public reads, for a test acting as the world outside the app ----------------------------

    /** The goods with this id (settled first), or null. */
    public Goods goods(int goodsId) {
        synchronized (st) {
            Goods g = goods.get(goodsId);
            if (g != null) {
                settle(g);
            }
            return g;
        }
    }

    /** A goods' price now (a rush goods' current price). */
    public BigDecimal currentPrice(int goodsId) {
        synchronized (st) {
            Goods g = goods(goodsId);
            return g == null ? null : price(g);
        }
    }

    /** The ids of the goods in a user's cart, in the order added. */
    public List<Integer> cartGoodsIds(int userId) {
        synchronized (st) {
            List<Integer> ids = new ArrayList<>();
            for (CartItem c : cart) {
                if (c.userId == userId) {
                    ids.add(c.goodsId);
                }
            }
            return ids;
        }
    }

    /** A goods' comments and replies, in the order they were made. */
    public List<GoodsComment> comments(int goodsId) {
        synchronized (st) {
            List<GoodsComment> out = new ArrayList<>();
            for (GoodsComment c : comments.values()) {
                if (c.goodsId == goodsId) {
                    out.add(c);
                }
            }
            return out;
        }
    }

    /** The order with this id (settled first), or null. */
    public Order order(int orderId) {
        synchronized (st) {
            Order o = orders.get(orderId);
            if (o != null) {
                settle(o);
            }
            return o;
        }
    }

    /** The bargain with this id (settled first), or null. */
    public Bargain bargain(int bargainId) {
        synchronized (st) {
            Bargain b = bargains.get(bargainId);
            if (b != null) {
                settle(b);
            }
            return b;
        }
    }

    /** A user's withdrawals, in the order asked for, as the payout service would read them. */
    public List<Withdrawal> withdrawals(int userId) {
        synchronized (st) {
            List<Withdrawal> out = new ArrayList<>();
            for (Withdrawal w : withdrawals) {
                if (w.userId == userId) {
                    out.add(w);
                }
            }
            return out;
        }
    }

    /**
     * Confirms a WeChat or Alipay payment as the provider would notify it: `ref` is the prepayId of
     * the WechatPayDto or the out_trade_no of the Alipay order string ("P" + id). False when there
     * is no such pending payment (or it was paid already).
     */
    public boolean confirmPayment(String ref) {
        synchronized (st) {
            int id;
            try {
                id = Integer.parseInt(ref.startsWith("P") ? ref.substring(1) : ref);
            } catch (NumberFormatException e) {
                return false;
            }
            Payment p = payments.get(id);
            if (p == null || p.paid) {
                return false;
            }
            p.paid = true;
            bill(p.userId, p.amount, p.billType, p.payType, p.purpose);
            p.onPaid.run();
            return true;
        }
    }

    // ---- rush prices -------------------------------------------------------------------------------

    private static boolean falls(Goods g) {
        return g.type == 2 && g.intervalTime > 0 && g.markdown != null && g.markdown.signum() > 0
                && g.floorPrice != null && g.price != null;
    }

    /** How many drops take the start price down to the floor. */
    private static long dropsToFloor(Goods g) {
        BigDecimal gap = g.price.subtract(g.floorPrice);
        return gap.signum() <= 0 ? 0 : gap.divide(g.markdown, 0, RoundingMode.CEILING).longValue();
    }

    private long at(Goods g) {
        return g.frozenAt != null ? g.frozenAt : st.now();
    }

    /** The drops that have happened by time t (none before addedAt; none after the floor is reached). */
    long drops(Goods g, long t) {
        if (!falls(g) || t < g.addedAt) {
            return 0;
        }
        return Math.min(dropsToFloor(g), (t - g.addedAt) / (g.intervalTime * 1000L));
    }

    private static BigDecimal priceAfter(Goods g, long drops) {
        BigDecimal p = g.price.subtract(g.markdown.multiply(BigDecimal.valueOf(drops)));
        return (p.compareTo(g.floorPrice) < 0 ? g.floorPrice : p).setScale(2, RoundingMode.HALF_UP);
    }

    /** The price now (or when frozen): a normal goods' price; a rush goods' start price less its drops. */
    BigDecimal price(Goods g) {
        if (!falls(g)) {
            return g.price.setScale(2, RoundingMode.HALF_UP);
        }
        return priceAfter(g, drops(g, at(g)));
    }

    /** When the current price interval began: the last drop, or the time it went on sale. Null for normal goods. */
    Long lastIntervalAt(Goods g) {
        return g.type != 2 ? null : g.addedAt + drops(g, at(g)) * g.intervalTime * 1000L;
    }

    /** When a rush goods ends: the first drop time after its price reached the floor; null if it never does. */
    Long endsAt(Goods g) {
        return falls(g) ? g.addedAt + (dropsToFloor(g) + 1) * g.intervalTime * 1000L : null;
    }

    /** The drops so far, newest first, as GoodsIntervalHistoryDto values (previousPrice, markdown, addTime). */
    List<Object> history(Goods g) {
        List<Object> out = new ArrayList<>();
        if (!falls(g)) {
            return out;
        }
        for (long i = drops(g, at(g)); i >= 1; i--) {
            BigDecimal before = priceAfter(g, i - 1);
            BigDecimal after = priceAfter(g, i);
            String time = State.time(g.addedAt + i * g.intervalTime * 1000L);
            out.add(Views.obj("historyId", (int) i, "goodsId", g.goodsId, "previousPrice", before,
                    "markdown", before.subtract(after), "addTime", time, "updateTime", time));
        }
        return out;
    }

    // ---- settling: what time does on its own -------------------------------------------------------

    /** Lapses stale bargains and unpaid orders of a goods, then ends it if it is a rush goods past its end. */
    void settle(Goods g) {
        for (Order o : new ArrayList<>(orders.values())) {
            if (o.status == 1 && has(o, g.goodsId)) {
                settle(o);
            }
        }
        for (Bargain b : bargains.values()) {
            if (b.goodsId == g.goodsId) {
                settle(b);
            }
        }
        Long end = endsAt(g);
        if (g.status == 1 && openOrder(g) == null && end != null && st.now() >= end) {
            g.status = 3;
            g.frozenAt = end;
        }
    }

    /** An unpaid order past its pay window is cancelled. */
    void settle(Order o) {
        if (o.status == 1 && st.now() >= o.addedAt + PAY_WINDOW) {
            cancel(o);
        }
    }

    /** A pending bargain lapses (status 4) when the seller has not answered in time. */
    void settle(Bargain b) {
        if (b.status == 1 && st.now() >= b.addedAt + BARGAIN_TTL) {
            end(b, 4, b.addedAt + BARGAIN_TTL);
        }
    }

    /** Ends an offer unsold (3 refused, 4 withdrawn or lapsed): its deposit goes back to the buyer's balance. */
    void end(Bargain b, int status, long at) {
        b.status = status;
        b.updatedAt = at;
        credit(st.users.get(b.userId), b.price, 3, "议价退款");
    }

    /** Puts money on u's balance, with a bill of billType: 1 income, 3 refund. */
    void credit(User u, BigDecimal amount, int billType, String title) {
        u.balance = u.balance.add(amount);
        bill(u.userId, amount, billType, 3, title);
    }

    void bill(int userId, BigDecimal amount, int type, int payType, String title) {
        Bill b = new Bill();
        b.userId = userId;
        b.amount = amount.setScale(2, RoundingMode.HALF_UP);
        b.type = type;
        b.payType = payType;
        b.title = title;
        b.at = st.now();
        bills.add(b);
    }

    /** Cancels an unpaid order and puts its goods back on sale (ended then, if a rush goods's time is up). */
    void cancel(Order o) {
        o.status = 5;
        for (OrderLine l : o.lines) {
            Goods g = goods.get(l.goodsId);
            if (g != null && g.status == 1) {
                g.frozenAt = null;
                settle(g);
            }
        }
    }

    /** The sellers of an order's goods, in the order of its lines. */
    static Set<Integer> sellers(Order o) {
        Set<Integer> out = new LinkedHashSet<>();
        for (OrderLine l : o.lines) {
            out.add(l.sellerId);
        }
        return out;
    }

    /**
     * Confirms receipt: the order is done, and each seller is paid their lines' amounts plus their
     * postage (the highest of their lines, as charged) into their balance, with an income bill.
     */
    void received(Order o) {
        o.status = 4;
        o.receivedAt = st.now();
        Map<Integer, BigDecimal> due = new LinkedHashMap<>();
        Map<Integer, BigDecimal> freight = new LinkedHashMap<>();
        for (OrderLine l : o.lines) {
            due.merge(l.sellerId, l.amount, BigDecimal::add);
            freight.merge(l.sellerId, l.freight, BigDecimal::max);
        }
        for (Map.Entry<Integer, BigDecimal> e : due.entrySet()) {
            credit(st.users.get(e.getKey()), e.getValue().add(freight.get(e.getKey())), 1, "订单" + o.orderNo + "收入");
        }
    }

    /** A seller's creditLevel: the rounded mean of the scores (goods quality, service) of the evaluated orders of their goods. */
    void rate(User seller) {
        int sum = 0;
        int n = 0;
        for (Order o : orders.values()) {
            if (o.goodsQuality != null && sellers(o).contains(seller.userId)) {
                sum += o.goodsQuality + o.serviceAttitude;
                n += 2;
            }
        }
        if (n > 0) {
            seller.creditLevel = (int) Math.round((double) sum / n);
        }
    }

    /** The seeded couriers, in the seed's order. */
    List<Company> companies() {
        JsonElement all = st.seed("expressCompanies");
        return all == null ? List.of() : List.of(new Gson().fromJson(all, Company[].class));
    }

    static boolean has(Order o, int goodsId) {
        for (OrderLine l : o.lines) {
            if (l.goodsId == goodsId) {
                return true;
            }
        }
        return false;
    }

    /** The order (not cancelled) that holds a goods, or null. */
    Order openOrder(Goods g) {
        Order found = null;
        for (Order o : orders.values()) {
            if (o.status != 5 && has(o, g.goodsId)) {
                found = o;
            }
        }
        return found;
    }

    /** Whether someone other than `u` may still order the goods: on sale and not held by an order. */
    boolean buyable(Goods g) {
        settle(g);
        return g.status == 1 && openOrder(g) == null;
    }

    // ---- things made by the handlers ---------------------------------------------------------------

    Goods addGoods(Goods g) {
        if (g.goodsId == 0) {
            g.goodsId = nextGoodsId;
        }
        nextGoodsId = Math.max(nextGoodsId, g.goodsId + 1);
        goods.put(g.goodsId, g);
        return g;
    }

    GoodsComment addComment(GoodsComment c) {
        c.commentId = st.newCommentId();
        comments.put(c.commentId, c);
        return c;
    }

    Bargain addBargain(Bargain b) {
        if (b.bargainId == 0) {
            b.bargainId = nextBargainId;
        }
        nextBargainId = Math.max(nextBargainId, b.bargainId + 1);
        bargains.put(b.bargainId, b);
        return b;
    }

    CartItem addToCart(User u, Goods g) {
        CartItem c = new CartItem();
        c.cartDetailId = nextCartDetailId++;
        c.userId = u.userId;
        c.goodsId = g.goodsId;
        c.addedAt = st.now();
        cart.add(c);
        return c;
    }

    Address addAddress(Address a) {
        if (a.addressId == 0) {
            a.addressId = nextAddressId;
        }
        nextAddressId = Math.max(nextAddressId, a.addressId + 1);
        addresses.put(a.addressId, a);
        return a;
    }

    /** A new unpaid order of `u` to `a`, numbered; its lines are added by the caller. */
    Order newOrder(User u, int type, Address a) {
        Order o = new Order();
        o.orderId = nextOrderId++;
        o.userId = u.userId;
        o.type = type;
        o.addedAt = st.now();
        o.orderNo = String.format("%tY%<tm%<td%<tH%<tM%<tS%04d", new Date(o.addedAt), o.orderId);
        o.receiverName = a.receiverName;
        o.receiverPhone = a.receiverPhone;
        o.province = a.province;
        o.city = a.city;
        o.area = a.area;
        o.address = a.address;
        orders.put(o.orderId, o);
        return o;
    }

    /** A line for g at its current price, freezing a rush goods' price at this moment. */
    OrderLine line(Goods g) {
        g.frozenAt = st.now();
        OrderLine l = new OrderLine();
        l.goodsId = g.goodsId;
        l.sellerId = g.userId;
        l.goodsType = g.type;
        l.goodsName = g.name;
        l.description = g.description;
        l.iconImg = g.imgUrls.isEmpty() ? null : g.imgUrls.get(0);
        l.amount = price(g);
        l.freight = postage(g);
        return l;
    }

    /** Marks an order paid and its goods sold; they leave every cart as unavailable (status 2). */
    void paid(Order o, int payType) {
        o.status = 2;
        o.payType = payType;
        o.paidAt = st.now();
        for (OrderLine l : o.lines) {
            Goods g = goods.get(l.goodsId);
            if (g != null) {
                g.status = 2;
                if (g.frozenAt == null) {
                    g.frozenAt = st.now();
                }
                for (Bargain b : bargains.values()) {
                    if (b.goodsId == g.goodsId && b.status == 1) {
                        end(b, 3, st.now()); // the goods is gone: the offer is refused
                    }
                }
            }
        }
    }

    static BigDecimal postage(Goods g) {
        return (g.postage == null ? BigDecimal.ZERO : g.postage).setScale(2, RoundingMode.HALF_UP);
    }

    /** The goods amount and the postage of an order: per seller only the highest postage is charged. */
    static BigDecimal[] amounts(Order o) {
        BigDecimal amount = BigDecimal.ZERO;
        Map<Integer, BigDecimal> freight = new LinkedHashMap<>();
        for (OrderLine l : o.lines) {
            amount = amount.add(l.amount);
            freight.merge(l.sellerId, l.freight, BigDecimal::max);
        }
        BigDecimal f = BigDecimal.ZERO;
        for (BigDecimal x : freight.values()) {
            f = f.add(x);
        }
        return new BigDecimal[]{amount.setScale(2, RoundingMode.HALF_UP), f.setScale(2, RoundingMode.HALF_UP)};
    }

    /**
     * Takes a payment of `amount` from u by payType: 3 (balance) checks the pay password and runs
     * onPaid at once, returning null; 1 (WeChat) and 2 (Alipay) keep it pending and return what the
     * app hands to the provider's SDK (a WechatPayDto, or an Alipay order string).
     */
    Object charge(User u, Integer payType, String payPwd, BigDecimal amount, String purpose, Runnable onPaid) {
        if (payType == null || payType < 1 || payType > 3) {
            throw Api.fail("请选择支付方式", "bad payType: " + payType);
        }
        if (payType == 3) {
            checkPayPwd(u, payPwd);
            BigDecimal due = amount.setScale(2, RoundingMode.HALF_UP);
            if (u.balance.compareTo(due) < 0) {
                throw Api.fail("余额不足", "balance " + u.balance + " below " + due);
            }
            u.balance = u.balance.subtract(due);
            bill(u.userId, due, 2, 3, purpose);
            onPaid.run();
            return null;
        }
        return pending(u, payType, amount, purpose, 2, onPaid);
    }

    /** Refuses unless u has a pay password and payPwd (the MD5 hex the app sends) is it. */
    static void checkPayPwd(User u, String payPwd) {
        if (u.payPwdHash == null) {
            throw Api.fail("请先设置支付密码", "no pay password");
        }
        if (payPwd == null || !u.payPwdHash.equals(State.hash(payPwd))) {
            throw Api.fail("支付密码错误", "pay password mismatch");
        }
    }

    /**
     * Tops up u's balance by `amount` through WeChat (1) or Alipay (2): pending like any such
     * payment; once confirmed the balance rises, with one income bill (billType 1) and no spent one.
     */
    Object topUp(User u, int payType, BigDecimal amount, String purpose) {
        BigDecimal due = amount.setScale(2, RoundingMode.HALF_UP);
        return pending(u, payType, due, purpose, 1, () -> u.balance = u.balance.add(due));
    }

    /** A pending WeChat (1) or Alipay (2) payment, and what the app hands to the provider's SDK. */
    private Object pending(User u, int payType, BigDecimal amount, String purpose, int billType, Runnable onPaid) {
        Payment p = new Payment();
        p.paymentId = nextPaymentId++;
        p.userId = u.userId;
        p.amount = amount.setScale(2, RoundingMode.HALF_UP);
        p.payType = payType;
        p.purpose = purpose;
        p.billType = billType;
        p.onPaid = onPaid;
        p.at = st.now();
        payments.put(p.paymentId, p);
        String ref = "P" + p.paymentId;
        if (payType == 2) {
            return "app_id=stand-in&method=alipay.trade.app.pay&out_trade_no=" + ref + "&total_amount="
                    + p.amount.toPlainString() + "&subject=" + purpose;
        }
        String nonce = Long.toHexString(st.random.nextLong());
        String ts = String.valueOf(p.at / 1000);
        return Views.obj("partnerId", "stand-in", "prepayId", ref, "packageValue", "Sign=WXPay",
                "nonceStr", nonce, "timeStamp", ts,
                "sign", State.md5(ref + nonce + ts + p.amount.toPlainString()).toUpperCase());
    }

    /**
     * Takes a withdrawal from u's balance (the caller has checked it is there): the amount paid
     * out and the fee, each with a spent bill, and records it for the payout.
     */
    Withdrawal withdraw(User u, BigDecimal amount, BigDecimal fee, String account, String realName, int type) {
        Withdrawal w = new Withdrawal();
        w.id = withdrawals.size() + 1;
        w.userId = u.userId;
        w.amount = amount.setScale(2, RoundingMode.HALF_UP);
        w.fee = fee.setScale(2, RoundingMode.HALF_UP);
        w.account = account;
        w.realName = realName;
        w.type = type;
        w.at = st.now();
        u.balance = u.balance.subtract(w.amount).subtract(w.fee);
        bill(u.userId, w.amount, 2, 3, type == 1 ? "提现到微信" : "提现到支付宝");
        if (w.fee.signum() > 0) {
            bill(u.userId, w.fee, 2, 3, "提现手续费");
        }
        withdrawals.add(w);
        return w;
    }

    /** A new unused voucher for u: couponAmount off one goods of at least conditionAmount, valid from now. */
    Coupon grantCoupon(User u, BigDecimal conditionAmount, BigDecimal couponAmount) {
        Coupon c = new Coupon();
        for (int id : coupons.keySet()) {
            c.id = Math.max(c.id, id);
        }
        c.id++;
        c.userId = u.userId;
        c.conditionAmount = conditionAmount.setScale(2, RoundingMode.HALF_UP);
        c.couponAmount = couponAmount.setScale(2, RoundingMode.HALF_UP);
        c.startTime = State.time(st.now());
        coupons.put(c.id, c);
        return c;
    }

    /** The seeded point-store items, in the seed's order. */
    List<PointGoods> pointGoods() {
        JsonElement all = st.seed("pointGoods");
        return all == null ? List.of() : List.of(new Gson().fromJson(all, PointGoods[].class));
    }

    /** The seeded membership prices. */
    List<VipPrice> vipPrices() {
        JsonElement all = st.seed("vipPrices");
        return all == null ? List.of() : List.of(new Gson().fromJson(all, VipPrice[].class));
    }

    /** Free tops a day: 1 for a platinum VIP, 3 for a supreme one, none otherwise. */
    int freeTopsLeft(User u) {
        int perDay = !st.isVip(u) ? 0 : u.vipLevel == 2 ? 3 : 1;
        ZoneId zone = ZoneId.systemDefault();
        long midnight = Instant.ofEpochMilli(st.now()).atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli();
        int used = 0;
        for (long t : freeTops.getOrDefault(u.userId, List.of())) {
            used += t >= midnight ? 1 : 0;
        }
        return Math.max(0, perDay - used);
    }

    /** The users who collected (收藏) a goods. */
    int collectCount(Goods g) {
        int n = 0;
        for (Set<String> mine : st.collects.values()) {
            n += mine.contains(GOODS + ":" + g.goodsId) ? 1 : 0;
        }
        return n;
    }

    /** The category ids given and all their descendants, from the seeded tree. */
    Set<Integer> withDescendants(List<Integer> ids) {
        Set<Integer> out = new LinkedHashSet<>();
        JsonElement all = st.seed("categories");
        if (all != null) {
            collect(all, ids, false, out);
        }
        out.addAll(ids);
        return out;
    }

    private static void collect(JsonElement list, List<Integer> ids, boolean under, Set<Integer> out) {
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            int id = c.get("categoryId").getAsInt();
            boolean in = under || ids.contains(id);
            if (in) {
                out.add(id);
            }
            if (c.has("childList")) {
                collect(c.get("childList"), ids, in, out);
            }
        }
    }

    /** A category's name from the seeded tree, or null. */
    String categoryName(int id) {
        JsonElement all = st.seed("categories");
        return all == null ? null : findName(all, id);
    }

    private static String findName(JsonElement list, int id) {
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("categoryId").getAsInt() == id) {
                return c.has("name") ? c.get("name").getAsString() : null;
            }
            if (c.has("childList")) {
                String n = findName(c.get("childList"), id);
                if (n != null) {
                    return n;
                }
            }
        }
        return null;
    }

    /** The top-level category a category belongs to (itself when top-level), or null. */
    Integer topCategory(int id) {
        JsonElement all = st.seed("categories");
        if (all == null) {
            return null;
        }
        for (JsonElement e : all.getAsJsonArray()) {
            int top = e.getAsJsonObject().get("categoryId").getAsInt();
            if (withDescendants(List.of(top)).contains(id)) {
                return top;
            }
        }
        return null;
    }

    // ---- the seed ----------------------------------------------------------------------------------

    private static final class SeedGoods {
        int goodsId;
        int userId;
        int type = 1;
        int status = 1;
        String name;
        String description;
        BigDecimal price;
        BigDecimal postage;
        BigDecimal floorPrice;
        BigDecimal markdown;
        int intervalTime;
        List<String> imgUrls;
        String videoUrl;
        String videoImg;
        List<Integer> categoryIds;
        boolean appraised;
        double ageHours;
        List<Integer> collectedBy;
        List<Integer> followedBy;
        List<SeedComment> comments;
    }

    private static final class SeedComment {
        int userId;
        String content;
        double ageHours;
        List<SeedComment> replies;
    }

    private static final class SeedBargain {
        int bargainId;
        int goodsId;
        int userId;
        BigDecimal price;
        String reason;
        int addressId;
        double ageHours;
    }

    private static long hours(double h) {
        return (long) (h * 3_600_000L);
    }

    private User seedUser(int id, String where) {
        User u = st.users.get(id);
        if (u == null) {
            throw new IllegalStateException("seed.json: " + where + " names unknown user " + id);
        }
        return u;
    }

    private void load(JsonObject seed) {
        Gson gson = new Gson();
        long start = st.now();
        if (seed.has("coupons")) {
            for (Coupon c : gson.fromJson(seed.get("coupons"), Coupon[].class)) {
                seedUser(c.userId, "coupon " + c.id);
                coupons.put(c.id, c);
            }
        }
        if (seed.has("addresses")) {
            for (Address a : gson.fromJson(seed.get("addresses"), Address[].class)) {
                seedUser(a.userId, "address " + a.addressId);
                addAddress(a);
            }
        }
        if (seed.has("goods")) {
            for (SeedGoods s : gson.fromJson(seed.get("goods"), SeedGoods[].class)) {
                seedUser(s.userId, "goods " + s.goodsId);
                Goods g = new Goods();
                g.goodsId = s.goodsId;
                g.userId = s.userId;
                g.type = s.type;
                g.status = s.status;
                g.name = s.name;
                g.description = s.description;
                g.price = s.price;
                g.postage = s.postage;
                g.floorPrice = s.floorPrice;
                g.markdown = s.markdown;
                g.intervalTime = s.intervalTime;
                if (s.imgUrls != null) {
                    g.imgUrls.addAll(s.imgUrls);
                }
                g.videoUrl = s.videoUrl;
                g.videoImg = s.videoImg;
                if (s.categoryIds != null) {
                    g.categoryIds.addAll(s.categoryIds);
                }
                g.appraised = s.appraised;
                g.addedAt = start - hours(s.ageHours);
                if (g.status != 1) {
                    g.frozenAt = start;
                }
                addGoods(g);
                for (int id : s.collectedBy == null ? List.<Integer>of() : s.collectedBy) {
                    st.setCollect(seedUser(id, "a collect of goods " + g.goodsId), GOODS, g.goodsId, true);
                }
                for (int id : s.followedBy == null ? List.<Integer>of() : s.followedBy) {
                    st.setCollect(seedUser(id, "a follow of goods " + g.goodsId), GOODS_FOLLOW, g.goodsId, true);
                }
                for (SeedComment sc : s.comments == null ? List.<SeedComment>of() : s.comments) {
                    GoodsComment c = seedComment(g, null, sc, start);
                    for (SeedComment sr : sc.replies == null ? List.<SeedComment>of() : sc.replies) {
                        seedComment(g, c.commentId, sr, start);
                    }
                }
                settle(g);
            }
        }
        if (seed.has("bargains")) {
            for (SeedBargain s : gson.fromJson(seed.get("bargains"), SeedBargain[].class)) {
                seedUser(s.userId, "bargain " + s.bargainId);
                if (!goods.containsKey(s.goodsId) || !addresses.containsKey(s.addressId)) {
                    throw new IllegalStateException("seed.json: bargain " + s.bargainId + " names an unknown goods or address");
                }
                Bargain b = new Bargain();
                b.bargainId = s.bargainId;
                b.goodsId = s.goodsId;
                b.userId = s.userId;
                b.price = s.price;
                b.reason = s.reason;
                b.addressId = s.addressId;
                b.payType = 3;
                b.addedAt = start - hours(s.ageHours);
                b.updatedAt = b.addedAt;
                addBargain(b);
            }
        }
    }

    private GoodsComment seedComment(Goods g, Integer parentId, SeedComment s, long start) {
        GoodsComment c = new GoodsComment();
        c.goodsId = g.goodsId;
        c.parentId = parentId;
        c.userId = seedUser(s.userId, "a comment on goods " + g.goodsId).userId;
        c.content = s.content;
        c.addedAt = start - hours(s.ageHours);
        return addComment(c);
    }
}
