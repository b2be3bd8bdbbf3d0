/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): what the
 * server knows about the Publish part beyond goods (MallState), posts and crowd appraisals (State),
 * kept beside State (State.publish). Official appraisal orders (官方鉴定: addGoodsAppraisal) with
 * their items, real-name verifications (实名认证), official store certification applications
 * (官方认证, User.authType) and column applications (专栏申请). Like State it runs under the state
 * lock: every handler holds it, and the public methods for tests take it.
 *
 * The app has no endpoint for the reviews that follow an application or an appraisal, so a test
 * acting as the back office calls review(...), certify(...), verdict(...) and openColumn(...) here.
 * Settings come from seed.json's "publish" section: appraisalFee (the fee per item of an official
 * appraisal) and crowdAppraisalHours (how long a crowd appraisal is open); the paid official
 * appraisals that users had asked for before, from "officialAppraisals".
 */
package com.talviren.ixnetix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talviren.ixnetix.server.State.Column;
import com.talviren.ixnetix.server.State.User;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PublishState {

    /** The price of an official store certification (the app shows 360.00). */
    static final BigDecimal AUTH_PRICE = new BigDecimal("360.00");
    /** The price of a column application (the app shows 200.00). */
    static final BigDecimal COLUMN_PRICE = new BigDecimal("200.00");
    /** Defaults when seed.json has no "publish" section. */
    static final BigDecimal DEFAULT_APPRAISAL_FEE = new BigDecimal("30.00");
    static final double DEFAULT_CROWD_HOURS = 72;

    /**
     * An official appraisal order: one or more items to appraise, for amount (fee × count).
     * status 1 awaiting payment, 2 paid (the items wait for their verdict), 5 cancelled; an unpaid
     * one lapses after MallState.PAY_WINDOW. appraisalId (AppraisalOrderInfoDto) is the orderId.
     */
    public static final class AppraisalOrder {
        public int orderId;
        public String orderNo;
        public int userId;
        public int status = 1;
        public BigDecimal amount;
        public Integer payType;
        public long addedAt;
        public long updatedAt;
        /** How many of the user's free appraisals this order uses (its items then cost nothing); given back if it is cancelled. */
        public int free;
        public final List<OfficialAppraisal> items = new ArrayList<>();
    }

    /**
     * One item of an appraisal order (OfficialAppraisalDetailDto): a listed goods (goodsId set) or
     * the caller's own pictures and video. status 0 waiting, 1 genuine (真品), 2 fake (赝品),
     * 3 doubtful (存疑); opinion null until the verdict.
     */
    public static final class OfficialAppraisal {
        public int appraisalDetailId;
        public int orderId;
        public int userId;
        public Integer goodsId;
        public String name;
        public String description;
        /** Pictures (AppraisalUrlDto type 1), in order. */
        public final List<String> imgUrls = new ArrayList<>();
        /** AppraisalUrlDto type 2. */
        public String videoUrl;
        /** AppraisalUrlDto type 3. */
        public String videoImg;
        public int status;
        public String opinion;
    }

    /** A real-name verification as submitted: status 1 pending, 2 verified, 3 rejected (User.extStatus). */
    public static final class Certification {
        public int userId;
        public String name;
        public String identity;
        public String identityImgCoverUrl;
        public String identityImgBackUrl;
        public int status = 1;
        public long at;
    }

    /** A paid column application: status 1 pending (isHasColumn 3), 2 opened (columnId), 3 refused. */
    public static final class ColumnApplication {
        public int applicationId;
        public int userId;
        public int typeId;
        public String name;
        public int status = 1;
        public Integer columnId;
        public long at;
    }

    final State st;
    final Map<Integer, AppraisalOrder> appraisalOrders = new LinkedHashMap<>();
    final Map<Integer, OfficialAppraisal> officialAppraisals = new LinkedHashMap<>();
    /** The latest real-name submission of each user. */
    final Map<Integer, Certification> certifications = new LinkedHashMap<>();
    final Map<Integer, ColumnApplication> columnApplications = new LinkedHashMap<>();
    private int nextAppraisalOrderId = 1;
    private int nextAppraisalDetailId = 1;
    private int nextApplicationId = 1;

    PublishState(State st) {
        this.st = st;
    }

    // ---- settings (seed "publish") ------------------------------------------------------------

    private JsonObject settings() {
        JsonElement e = st.seed("publish");
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The fee of one item of an official appraisal. */
    BigDecimal appraisalFee() {
        JsonObject s = settings();
        BigDecimal fee = s.has("appraisalFee") ? s.get("appraisalFee").getAsBigDecimal() : DEFAULT_APPRAISAL_FEE;
        return fee.setScale(2, RoundingMode.HALF_UP);
    }

    /** How long a new crowd appraisal stays open, in ms. */
    long crowdAppraisalTtl() {
        JsonObject s = settings();
        double h = s.has("crowdAppraisalHours") ? s.get("crowdAppraisalHours").getAsDouble() : DEFAULT_CROWD_HOURS;
        return (long) (h * 3_600_000L);
    }

    // ---- public reads and back-office actions, for a test acting as the world outside the app ---

    /** The appraisal order with this id (settled first), or null. */
    public AppraisalOrder appraisalOrder(int orderId) {
        synchronized (st) {
            AppraisalOrder o = appraisalOrders.get(orderId);
            if (o != null) {
                settle(o);
            }
            return o;
        }
    }

    /** A user's real-name submission, or null. */
    public Certification certification(int userId) {
        synchronized (st) {
            return certifications.get(userId);
        }
    }

    /** A user's latest column application, or null. */
    public ColumnApplication columnApplication(int userId) {
        synchronized (st) {
            return latestApplication(userId);
        }
    }

    /** Approves (extStatus 2) or rejects (3) a pending real-name verification; false if none is pending. */
    public boolean review(int userId, boolean approve) {
        synchronized (st) {
            Certification c = certifications.get(userId);
            User u = st.users.get(userId);
            if (c == null || c.status != 1 || u == null) {
                return false;
            }
            c.status = approve ? 2 : 3;
            u.extStatus = c.status;
            return true;
        }
    }

    /** Grants (authType 2) or refuses (back to none) a paid official certification; false if none is pending. */
    public boolean certify(int userId, boolean approve) {
        synchronized (st) {
            User u = st.users.get(userId);
            if (u == null || !Integer.valueOf(1).equals(u.authType)) {
                return false;
            }
            u.authType = approve ? 2 : null;
            return true;
        }
    }

    /**
     * Opens (a new column of the applied type and name, owned by the applicant: isHasColumn 1) or
     * refuses a pending column application of a user; the new column's id, or null if none was
     * pending or it was refused.
     */
    public Integer openColumn(int userId, boolean approve) {
        synchronized (st) {
            ColumnApplication a = latestApplication(userId);
            if (a == null || a.status != 1) {
                return null;
            }
            if (!approve) {
                a.status = 3;
                return null;
            }
            User u = st.users.get(userId);
            Column c = new Column();
            c.typeId = a.typeId;
            c.userId = userId;
            c.name = a.name;
            c.coverImgUrl = u.headImgUrl;
            st.addColumn(c);
            a.status = 2;
            a.columnId = c.columnId;
            return c.columnId;
        }
    }

    /**
     * The verdict on an item of a paid appraisal order: status 1 genuine, 2 fake, 3 doubtful, with
     * the appraiser's opinion. A genuine listed goods becomes officially appraised (isAppraisal 1).
     * False when there is no such item waiting for a verdict.
     */
    public boolean verdict(int appraisalDetailId, int status, String opinion) {
        synchronized (st) {
            OfficialAppraisal a = officialAppraisals.get(appraisalDetailId);
            if (a == null || a.status != 0 || status < 1 || status > 3) {
                return false;
            }
            AppraisalOrder o = appraisalOrders.get(a.orderId);
            if (o == null || o.status != 2) {
                return false;
            }
            a.status = status;
            a.opinion = opinion;
            MallState.Goods g = a.goodsId == null ? null : st.mall.goods.get(a.goodsId);
            if (g != null && status == 1) {
                g.appraised = true;
            }
            return true;
        }
    }

    /** Grants a user n more free official appraisals (UserDto.appraisalCount); false if no such user. */
    public boolean grantFreeAppraisals(int userId, int n) {
        synchronized (st) {
            User u = st.users.get(userId);
            if (u == null || n < 0) {
                return false;
            }
            u.freeAppraisals += n;
            return true;
        }
    }

    /** The official appraisal items of paid orders, of one user (or of all when userId is null), the newest first. */
    List<OfficialAppraisal> paidItems(Integer userId) {
        List<OfficialAppraisal> out = new ArrayList<>();
        for (AppraisalOrder o : appraisalOrders.values()) {
            settle(o);
            if (o.status == 2 && (userId == null || o.userId == userId)) {
                out.addAll(o.items);
            }
        }
        out.sort((a, b) -> Integer.compare(b.appraisalDetailId, a.appraisalDetailId));
        return out;
    }

    // ---- official appraisal orders -------------------------------------------------------------

    /** A new unpaid appraisal order of u, numbered; its items are added with addItem. */
    AppraisalOrder newAppraisalOrder(User u) {
        AppraisalOrder o = new AppraisalOrder();
        o.orderId = nextAppraisalOrderId++;
        o.userId = u.userId;
        o.addedAt = st.now();
        o.updatedAt = o.addedAt;
        o.orderNo = String.format("JD%tY%<tm%<td%<tH%<tM%<tS%04d", new Date(o.addedAt), o.orderId);
        o.amount = BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
        appraisalOrders.put(o.orderId, o);
        return o;
    }

    /** The fee to appraise a listed goods, as the goods' appraisal page shows it: 0.5% above 2000, else 10. */
    static BigDecimal listedFee(BigDecimal price) {
        return price.compareTo(new BigDecimal("2000")) > 0
                ? price.multiply(new BigDecimal("0.005")).setScale(2, RoundingMode.HALF_UP) : new BigDecimal("10.00");
    }

    /** Adds an item to an order and charges its fee. */
    OfficialAppraisal addItem(AppraisalOrder o, OfficialAppraisal a, BigDecimal fee) {
        a.appraisalDetailId = nextAppraisalDetailId++;
        a.orderId = o.orderId;
        a.userId = o.userId;
        o.items.add(a);
        o.amount = o.amount.add(fee).setScale(2, RoundingMode.HALF_UP);
        officialAppraisals.put(a.appraisalDetailId, a);
        return a;
    }

    /** An unpaid appraisal order past its pay window is cancelled. */
    void settle(AppraisalOrder o) {
        if (o.status == 1 && st.now() >= o.addedAt + MallState.PAY_WINDOW) {
            cancel(o);
        }
    }

    /** Marks an unpaid order paid: its items now wait for their verdict (status 0). */
    void paid(AppraisalOrder o, int payType) {
        if (o.status != 1) {
            return;
        }
        o.status = 2;
        o.payType = payType;
        o.updatedAt = st.now();
    }

    /** Cancels an unpaid order. */
    void cancel(AppraisalOrder o) {
        if (o.status == 1) {
            o.status = 5;
            o.updatedAt = st.now();
            User u = st.users.get(o.userId);
            if (u != null) {
                u.freeAppraisals += o.free;
            }
            o.free = 0;
        }
    }

    /**
     * Official appraisal requests that users have paid, from seed "officialAppraisals" (userId,
     * name, description, imgUrls), each with the back office's verdict where it gives one
     * (status, opinion).
     */
    void loadPaid(JsonElement seeded) {
        for (JsonElement e : seeded == null ? new JsonArray() : seeded.getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject();
            AppraisalOrder o = newAppraisalOrder(st.seedUser(s.get("userId").getAsInt(), "an official appraisal"));
            OfficialAppraisal a = new OfficialAppraisal();
            a.name = s.get("name").getAsString();
            a.description = s.get("description").getAsString();
            s.getAsJsonArray("imgUrls").forEach(img -> a.imgUrls.add(img.getAsString()));
            addItem(o, a, appraisalFee());
            paid(o, 3);
            if (s.has("status")) {
                verdict(a.appraisalDetailId, s.get("status").getAsInt(), s.get("opinion").getAsString());
            }
        }
    }

    // ---- applications ----------------------------------------------------------------------------

    ColumnApplication latestApplication(int userId) {
        ColumnApplication found = null;
        for (ColumnApplication a : columnApplications.values()) {
            if (a.userId == userId) {
                found = a;
            }
        }
        return found;
    }

    /** Whether u has a paid column application waiting (UserDto.isHasColumn 3). */
    boolean columnPending(User u) {
        ColumnApplication a = u == null ? null : latestApplication(u.userId);
        return a != null && a.status == 1;
    }

    ColumnApplication addApplication(User u, int typeId, String name) {
        ColumnApplication a = new ColumnApplication();
        a.applicationId = nextApplicationId++;
        a.userId = u.userId;
        a.typeId = typeId;
        a.name = name;
        a.at = st.now();
        columnApplications.put(a.applicationId, a);
        return a;
    }
}
