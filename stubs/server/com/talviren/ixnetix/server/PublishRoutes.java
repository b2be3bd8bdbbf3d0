/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): the
 * Publish part. Publishing and editing goods and rush goods (MallState's goods, so the mall lists
 * and the seller's store show them), posts and videos (State's forums, shown by ForumRoutes), crowd
 * appraisals with or without a bounty (State's appraisals; a bounty is paid first, order type 13),
 * official appraisal requests (PublishState's appraisal orders, paid as order type 4), real-name
 * verification, official store certification (order type 14) and column applications (type 15).
 *
 * Publishing needs what the app's Publish tab checks: a bound phone and a verified real name
 * (extStatus 2). @users (userIds) are told (State.notices). Uploaded file URLs of this server are
 * kept as server paths ("/files/..."), so they are served on whatever host the app reaches.
 */
package com.talviren.ixnetix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talviren.ixnetix.server.MallState.Goods;
import com.talviren.ixnetix.server.PublishState.AppraisalOrder;
import com.talviren.ixnetix.server.PublishState.ColumnApplication;
import com.talviren.ixnetix.server.PublishState.OfficialAppraisal;
import com.talviren.ixnetix.server.State.Appraisal;
import com.talviren.ixnetix.server.State.Column;
import com.talviren.ixnetix.server.State.Forum;
import com.talviren.ixnetix.server.State.User;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.talviren.ixnetix.server.Api.fail;
import static com.talviren.ixnetix.server.Api.ok;
import static com.talviren.ixnetix.server.Views.obj;

final class PublishRoutes {
    private PublishRoutes() {
    }

    /** At most this many pictures per goods, crowd appraisal or official appraisal (the app's grids hold 6). */
    static final int MAX_PICTURES = 6;
    /** At most this many categories per goods (SelectSortActivity lets 2 be picked). */
    static final int MAX_CATEGORIES = 2;
    static final BigDecimal MAX_PRICE = new BigDecimal("99999999");

    static void install(BackendServer s) {
        s.route("POST", "/goods/goods/addGoods", PublishRoutes::addGoods);
        s.route("POST", "/goods/goods/modifyGoods", PublishRoutes::modifyGoods);
        s.route("POST", "/forum/forum/addForum", PublishRoutes::addForum);
        s.route("POST", "/forum/appraisal/addAppraisal", PublishRoutes::addCrowdAppraisal);
        s.route("POST", "/goods/appraisal/addAppraisal", PublishRoutes::addOfficialAppraisal);
        s.route("POST", "/goods/appraisal/payAppraisal", PublishRoutes::payOfficialAppraisal);
        s.route("POST", "/goods/appraisal/cancelAppraisal", PublishRoutes::cancelOfficialAppraisal);
        s.route("POST", "/user/user/certification", PublishRoutes::certification);
        s.route("POST", "/user/user/authType", PublishRoutes::authType);
        s.route("POST", "/forum/column/addColumn", PublishRoutes::addColumn);
    }

    // ---- shared checks and parameters ------------------------------------------------------------

    /** The caller, who must have a bound phone and a verified real name to publish. */
    private static User publisher(Req r) {
        User u = r.user();
        if (u.phone == null) {
            throw fail("请先绑定手机号", "user " + u.userId + " has no phone");
        }
        verified(u);
        return u;
    }

    private static void verified(User u) {
        Integer ext = u.extStatus;
        if (ext == null || ext != 2) {
            throw fail(Integer.valueOf(1).equals(ext) ? "实名认证正在申请中，请耐心等待" : "请先进行实名认证",
                    "user " + u.userId + " extStatus " + ext);
        }
    }

    /** An uploaded URL of this server as its server path ("/files/img/3.png"); others as sent. */
    static String local(Req r, String url) {
        if (url == null) {
            return null;
        }
        String prefix = r.base + "/files/";
        return url.startsWith(prefix) ? url.substring(r.base.length()) : url;
    }

    /** The pictures of a repeated key, 1..MAX_PICTURES of them, as server paths. */
    private static List<String> pictures(Req r, String name, String none) {
        List<String> out = new ArrayList<>();
        for (String s : r.strs(name)) {
            if (s != null && !s.trim().isEmpty()) {
                out.add(local(r, s.trim()));
            }
        }
        if (out.isEmpty()) {
            throw fail(none, "no " + name);
        }
        if (out.size() > MAX_PICTURES) {
            throw fail("最多上传" + MAX_PICTURES + "张图片", name + ": " + out.size());
        }
        return out;
    }

    /** An amount (the app sends Doubles: "36.0"), or null when absent. */
    private static BigDecimal money(Req r, String name, String what) {
        String s = r.str(name);
        if (s == null) {
            return null;
        }
        BigDecimal v;
        try {
            v = new BigDecimal(s);
        } catch (NumberFormatException e) {
            throw fail(what + "格式有误", "not a number: " + name + "=" + s);
        }
        if (v.signum() < 0 || v.compareTo(MAX_PRICE) > 0) {
            throw fail(what + "格式有误", "out of range: " + name + "=" + s);
        }
        return v.setScale(2, RoundingMode.HALF_UP);
    }

    private static String text(Req r, String name, String none, int max, String what) {
        String s = r.need(name, none);
        if (s.length() > max) {
            throw fail(what + "最多" + max + "个字", name + " too long");
        }
        return s;
    }

    /** The users named by userIds (@ or invitees), each once, all existing; the caller is left out. */
    private static List<User> mentioned(Req r, User caller) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (String s : r.strs("userIds")) {
            if (s != null && !s.trim().isEmpty()) {
                ids.add(ForumRoutes.parseId(s));
            }
        }
        List<User> out = new ArrayList<>();
        for (int id : ids) {
            User u = r.state.users.get(id);
            if (u == null) {
                throw fail("用户不存在", "no such user: " + id);
            }
            if (u.userId != caller.userId) {
                out.add(u);
            }
        }
        return out;
    }

    // ---- goods ------------------------------------------------------------------------------------

    /** What addGoods and modifyGoods share: everything but type, seller and the @users. */
    private static final class GoodsForm {
        String name;
        String description;
        BigDecimal price;
        BigDecimal postage;
        BigDecimal floorPrice;
        BigDecimal markdown;
        int intervalTime;
        List<Integer> categoryIds;
        List<String> imgUrls;
        String videoUrl;
        String videoImg;
    }

    /**
     * The goods form as the publish and edit screens send it, checked as they check it: a name,
     * a description, a price above 0, 1..2 seeded categories, 1..6 pictures, postage optional
     * (absent = free shipping); a rush goods (type 2) also a floor price above 0 and a markdown
     * above 0, both below the price, and a markdown interval in seconds.
     */
    private static GoodsForm goodsForm(Req r, int type) {
        MallState m = r.state.mall;
        GoodsForm f = new GoodsForm();
        f.name = text(r, "goodsInfoName", "请输入商品标题", 50, "商品标题");
        f.description = text(r, "description", "请输入商品描述", 2000, "商品描述");
        f.price = money(r, "price", "价格");
        if (f.price == null) {
            throw fail("请输入商品价格", "missing parameter: price");
        }
        if (f.price.signum() <= 0) {
            throw fail("价格不能为0", "price " + f.price);
        }
        f.postage = money(r, "postage", "邮费");
        f.categoryIds = GoodsRoutes.ids(r, "goodsCategoryIds");
        if (f.categoryIds.isEmpty()) {
            throw fail("请选择商品分类", "no goodsCategoryIds");
        }
        if (f.categoryIds.size() > MAX_CATEGORIES) {
            throw fail("最多选择" + MAX_CATEGORIES + "个分类", "goodsCategoryIds: " + f.categoryIds);
        }
        for (int id : f.categoryIds) {
            if (m.categoryName(id) == null) {
                throw fail("商品分类不存在", "no such category: " + id);
            }
        }
        f.imgUrls = pictures(r, "imgUrls", "请选择商品图片");
        f.videoUrl = local(r, r.str("videoUrl"));
        f.videoImg = local(r, r.str("videoImg"));
        if (type == 2) {
            f.floorPrice = money(r, "floorPrice", "最低价");
            if (f.floorPrice == null) {
                throw fail("请输入最低价", "missing parameter: floorPrice");
            }
            if (f.floorPrice.signum() <= 0) {
                throw fail("最低价不能为0", "floorPrice " + f.floorPrice);
            }
            if (f.floorPrice.compareTo(f.price) >= 0) {
                throw fail("最低价需小于首次价格", "floorPrice " + f.floorPrice + " >= price " + f.price);
            }
            Integer interval = r.integer("intervalTime");
            if (interval == null || interval <= 0) {
                throw fail("请选择降价间隔", "intervalTime " + r.str("intervalTime"));
            }
            f.intervalTime = interval;
            f.markdown = money(r, "markdown", "降价幅度");
            if (f.markdown == null) {
                throw fail("请输入降价幅度", "missing parameter: markdown");
            }
            if (f.markdown.signum() <= 0) {
                throw fail("降价幅度不能为0", "markdown " + f.markdown);
            }
            if (f.markdown.compareTo(f.price) >= 0) {
                throw fail("降价幅度需小于首次价格", "markdown " + f.markdown + " >= price " + f.price);
            }
        }
        return f;
    }

    private static void apply(GoodsForm f, Goods g) {
        g.name = f.name;
        g.description = f.description;
        g.price = f.price;
        g.postage = f.postage;
        g.floorPrice = g.type == 2 ? f.floorPrice : null;
        g.markdown = g.type == 2 ? f.markdown : null;
        g.intervalTime = g.type == 2 ? f.intervalTime : 0;
        g.categoryIds.clear();
        g.categoryIds.addAll(f.categoryIds);
        g.imgUrls.clear();
        g.imgUrls.addAll(f.imgUrls);
    }

    /**
     * Puts the caller's goods on sale: type 1 normal at its price, type 2 rush from its price,
     * falling by markdown every intervalTime seconds from now down to floorPrice (MallState's rule).
     * userIds (@) are told. Shown at once in the mall lists and the seller's store.
     */
    private static Api.Reply addGoods(Req r) {
        State st = r.state;
        User u = publisher(r);
        Integer type = r.integer("type");
        if (type == null || (type != 1 && type != 2)) {
            throw fail("商品类型错误", "bad type: " + r.str("type"));
        }
        GoodsForm f = goodsForm(r, type);
        List<User> mentioned = mentioned(r, u);
        Goods g = new Goods();
        g.userId = u.userId;
        g.type = type;
        g.status = 1;
        apply(f, g);
        g.videoUrl = f.videoUrl;
        g.videoImg = f.videoImg;
        g.addedAt = st.now();
        st.mall.addGoods(g);
        for (User m : mentioned) {
            st.notify(m.userId, u, "goodsMention", g.goodsId);
        }
        return ok(Views.obj("goodsId", g.goodsId), type == 2 ? "抢购发布成功" : "发布成功");
    }

    /**
     * Changes the caller's own goods (the edit screen sends the whole form again, type unchanged):
     * not once sold or deleted, nor while an order holds it. An ended rush goods goes back on
     * sale; a rush goods' fall starts again from the new price now. The edit screen does not know
     * the goods' video URL (GoodsDto has none): with videoUrl absent and the same cover the video
     * is kept; a new video comes with both; neither removes it.
     */
    private static Api.Reply modifyGoods(Req r) {
        State st = r.state;
        MallState m = st.mall;
        User u = r.user();
        Goods g = GoodsRoutes.goods(r, "goodsId");
        if (g.userId != u.userId) {
            throw fail("只能编辑自己的商品", "goods " + g.goodsId + " belongs to user " + g.userId);
        }
        MallState.Order o = m.openOrder(g);
        if (o != null || g.status == 2) {
            throw fail(g.status == 2 ? "商品已售出，不能编辑" : "商品有未完成的订单，暂不能编辑",
                    "goods " + g.goodsId + " status " + g.status + (o == null ? "" : " in order " + o.orderId));
        }
        GoodsForm f = goodsForm(r, g.type);
        apply(f, g);
        if (f.videoUrl != null) {
            g.videoUrl = f.videoUrl;
            g.videoImg = f.videoImg;
        } else if (f.videoImg == null || !f.videoImg.equals(g.videoImg)) {
            g.videoUrl = null;
            g.videoImg = f.videoImg;
        }
        if (g.type == 2) {
            g.addedAt = st.now();
            g.frozenAt = null;
            g.status = 1;
        }
        m.settle(g);
        return ok(null, "修改成功");
    }

    // ---- posts and videos ------------------------------------------------------------------------

    /**
     * The rich text of a post as the app sends it, a JSON list of ColumnContentDto ({type 1 text,
     * content} / {type 2 image, imgUrl}), with this server's image URLs as server paths; refused
     * when it does not parse or holds neither text nor a picture.
     */
    private static String content(Req r, String json, String none) {
        JsonArray items;
        try {
            items = JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw fail("内容格式有误", "content is not a JSON list: " + e.getMessage());
        }
        boolean any = false;
        for (JsonElement e : items) {
            if (!e.isJsonObject()) {
                throw fail("内容格式有误", "content entry is not an object: " + e);
            }
            JsonObject o = e.getAsJsonObject();
            if (o.has("imgUrl") && o.get("imgUrl").isJsonPrimitive()) {
                String url = o.get("imgUrl").getAsString().trim();
                o.addProperty("imgUrl", local(r, url));
                any |= !url.isEmpty();
            }
            if (o.has("content") && o.get("content").isJsonPrimitive()) {
                any |= !o.get("content").getAsString().trim().isEmpty();
            }
        }
        if (!any) {
            throw fail(none, "empty content");
        }
        if (items.toString().length() > 50_000) {
            throw fail("内容过长", "content too long");
        }
        return items.toString();
    }

    /**
     * A post of the caller: type 1 an article in a column (columnId; content the rich text), type 2
     * a video (videoUrl, videoImg, videoLength; content [{type 1, description}]; a column is
     * optional). userIds (@) are told. The content comes in the body, the rest in the query.
     */
    private static Api.Reply addForum(Req r) {
        State st = r.state;
        User u = publisher(r);
        Integer type = r.integer("type");
        if (type == null || (type != 1 && type != 2)) {
            throw fail("发布类型错误", "bad type: " + r.str("type"));
        }
        Integer columnId = r.integer("columnId");
        if (type == 1 && columnId == null) {
            throw fail("请选择所属专栏", "no columnId");
        }
        if (columnId != null && !st.columns.containsKey(columnId)) {
            throw fail("专栏不存在", "no such column: " + columnId);
        }
        String title = text(r, "title", "请输入标题", 50, "标题");
        String videoUrl = local(r, r.str("videoUrl"));
        String videoImg = local(r, r.str("videoImg"));
        if (type == 2 && (videoUrl == null || videoImg == null)) {
            throw fail("请选择视频", "video post without videoUrl or videoImg");
        }
        String body = type == 1 ? content(r, r.need("content", "请输入帖子描述"), "请输入帖子描述")
                : r.str("content") == null ? "[]" : content(r, r.str("content"), "请输入视频描述");
        List<User> mentioned = mentioned(r, u);
        Forum f = new Forum();
        f.userId = u.userId;
        f.columnId = columnId;
        f.type = type;
        f.title = title;
        f.content = body;
        if (type == 2) {
            f.videoUrl = videoUrl;
            f.videoImg = videoImg;
            f.videoLength = r.integer("videoLength");
        }
        f.addedAt = st.now();
        st.addForum(f);
        for (User m : mentioned) {
            f.mentions.add(m.userId);
            st.notify(m.userId, u, "forumMention", f.forumId);
        }
        return ok(Views.obj("forumId", f.forumId), "发布成功");
    }

    // ---- crowd appraisal (全民鉴定) ----------------------------------------------------------------

    /**
     * Starts a crowd appraisal of the caller (title, content, 1..6 imgUrls; userIds are invited),
     * open for the seeded time. Without a bounty (bonus absent or 0, no payType) it is published at
     * once. With one (order type 13: the pay screen sends bonus and payType) it is published once
     * the bounty is paid: at once by balance (payType 3 + payPwd), else when WeChat (1) / Alipay (2)
     * confirm the payment whose data is answered.
     */
    private static Api.Reply addCrowdAppraisal(Req r) {
        State st = r.state;
        User u = publisher(r);
        String title = text(r, "title", "请输入标题", 50, "标题");
        String content = r.str("content");
        if (content != null && content.length() > 2000) {
            throw fail("描述最多2000个字", "content too long");
        }
        List<String> imgs = pictures(r, "imgUrls", "请选择照片");
        List<User> invited = mentioned(r, u);
        BigDecimal bonus = money(r, "bonus", "赏金");
        Integer payType = r.integer("payType");
        if (bonus != null && bonus.signum() == 0) {
            bonus = null;
        }
        if (bonus == null && payType != null) {
            throw fail("赏金需大于0", "payType " + payType + " without a bonus");
        }
        BigDecimal paid = bonus;
        Runnable publish = () -> {
            Appraisal a = new Appraisal();
            a.userId = u.userId;
            a.title = title;
            a.content = content;
            a.bonus = paid == null ? 0 : paid.doubleValue();
            a.imgUrls.addAll(imgs);
            a.addedAt = st.now();
            a.endsAt = a.addedAt + st.publish.crowdAppraisalTtl();
            st.addAppraisal(a);
            for (User to : invited) {
                if (a.invited.add(to.userId)) {
                    st.notify(to.userId, u, "appraisalInvite", a.appraisalId);
                }
            }
        };
        if (bonus == null) {
            publish.run();
            return ok(null, "发布成功");
        }
        Object pay = st.mall.charge(u, payType, r.str("payPwd"), bonus, "全民鉴定赏金", publish);
        return ok(pay, pay == null ? "支付成功，鉴定已发布" : "请完成支付");
    }

    // ---- official appraisal (官方鉴定) -------------------------------------------------------------

    /** AppraisalOrderInfoDto. */
    static Map<String, Object> appraisalOrder(State st, AppraisalOrder o) {
        List<String> names = new ArrayList<>();
        for (OfficialAppraisal a : o.items) {
            names.add(a.name);
        }
        return obj("appraisalId", o.orderId, "orderId", o.orderId, "orderNo", o.orderNo, "count", o.items.size(),
                "userId", o.userId, "addTime", State.time(o.addedAt), "updateTime", State.time(o.updatedAt),
                "goodsNames", names, "amount", o.amount);
    }

    /** OfficialAppraisalDetailDto: appraisalUrlDtos are the pictures (type 1), then the video (2) and its cover (3). */
    static Map<String, Object> officialAppraisal(State st, String base, OfficialAppraisal a) {
        List<Object> urls = new ArrayList<>();
        int n = 0;
        for (String img : a.imgUrls) {
            urls.add(obj("appraisalUrlId", a.appraisalDetailId * 100 + ++n, "appraisalId", a.orderId, "type", 1,
                    "url", Views.url(base, img)));
        }
        if (a.videoUrl != null) {
            urls.add(obj("appraisalUrlId", a.appraisalDetailId * 100 + ++n, "appraisalId", a.orderId, "type", 2,
                    "url", Views.url(base, a.videoUrl)));
        }
        if (a.videoImg != null) {
            urls.add(obj("appraisalUrlId", a.appraisalDetailId * 100 + ++n, "appraisalId", a.orderId, "type", 3,
                    "url", Views.url(base, a.videoImg)));
        }
        return obj("appraisalDetailId", a.appraisalDetailId, "status", a.status, "opinion", a.opinion,
                "userId", a.userId, "appraisalUrlDtos", urls);
    }

    /**
     * An unpaid official appraisal order of the caller (pay it as order type 4), for the seeded fee
     * per own piece and the goods page's fee per listed goods: listed goods (goodsIds: the cart, a goods page, the seller's own goods), one item
     * each; or the caller's own piece ("I want appraisal": 1..6 imgUrls, a description, a video and
     * its cover, all optional but the pictures). When the caller's free appraisals (UserDto.appraisalCount)
     * cover every item, the order costs 0.00 and uses them (given back if it is cancelled).
     * Answers AppraisalOrderInfoDto.
     */
    private static Api.Reply addOfficialAppraisal(Req r) {
        State st = r.state;
        User u = r.user();
        PublishState p = st.publish;
        List<Integer> goodsIds = GoodsRoutes.ids(r, "goodsIds");
        List<OfficialAppraisal> items = new ArrayList<>();
        if (!goodsIds.isEmpty()) {
            for (int id : goodsIds) {
                Goods g = st.mall.goods.get(id);
                if (g == null || g.status == 5) {
                    throw fail("商品不存在或已删除", "no such goods: " + id);
                }
                OfficialAppraisal a = new OfficialAppraisal();
                a.goodsId = g.goodsId;
                a.name = g.name;
                a.description = g.description;
                a.imgUrls.addAll(g.imgUrls);
                a.videoUrl = g.videoUrl;
                a.videoImg = g.videoImg;
                items.add(a);
            }
        } else {
            OfficialAppraisal a = new OfficialAppraisal();
            a.imgUrls.addAll(pictures(r, "imgUrls", "请选择藏品图片"));
            a.description = r.str("description");
            if (a.description != null && a.description.length() > 2000) {
                throw fail("描述最多2000个字", "description too long");
            }
            a.videoUrl = local(r, r.str("videoUrl"));
            a.videoImg = local(r, r.str("videoImg"));
            String d = a.description == null ? "" : a.description.replaceAll("\\s+", " ");
            a.name = d.isEmpty() ? "藏品鉴定" : d.length() > 20 ? d.substring(0, 20) + "…" : d;
            items.add(a);
        }
        AppraisalOrder o = p.newAppraisalOrder(u);
        if (u.freeAppraisals >= items.size()) { // the free quota covers the whole order: it costs nothing
            o.free = items.size();
            u.freeAppraisals -= o.free;
        }
        for (OfficialAppraisal a : items) {
            Goods g = a.goodsId == null ? null : st.mall.goods.get(a.goodsId);
            p.addItem(o, a, o.free > 0 ? BigDecimal.ZERO : g == null ? p.appraisalFee() : PublishState.listedFee(st.mall.price(g)));
        }
        return ok(appraisalOrder(st, o), "鉴定订单已生成，请支付");
    }

    /** The caller's official appraisal order, settled (an unpaid one past its window is cancelled). */
    private static AppraisalOrder ownAppraisalOrder(Req r, User u) {
        int id = r.integer("orderId", 0);
        AppraisalOrder o = r.state.publish.appraisalOrders.get(id);
        if (o == null || o.userId != u.userId) {
            throw fail("鉴定订单不存在", "no appraisal order " + id + " of user " + u.userId);
        }
        r.state.publish.settle(o);
        return o;
    }

    /** Pays an unpaid official appraisal order (order type 4): by balance at once, or by WeChat / Alipay once confirmed. */
    private static Api.Reply payOfficialAppraisal(Req r) {
        State st = r.state;
        User u = r.user();
        AppraisalOrder o = ownAppraisalOrder(r, u);
        if (o.status != 1) {
            throw fail(o.status == 5 ? "鉴定订单已取消" : "鉴定订单已支付", "appraisal order " + o.orderId + " status " + o.status);
        }
        Integer payType = r.integer("payType");
        Object pay = st.mall.charge(u, payType, r.str("payPwd"), o.amount, "官方鉴定" + o.orderNo, () -> {
            st.publish.settle(o);
            st.publish.paid(o, payType);
        });
        return ok(pay, pay == null ? "支付成功" : "请完成支付");
    }

    /** Withdraws an unpaid official appraisal order. */
    private static Api.Reply cancelOfficialAppraisal(Req r) {
        AppraisalOrder o = ownAppraisalOrder(r, r.user());
        if (o.status != 1) {
            throw fail(o.status == 5 ? "鉴定订单已取消" : "鉴定订单已支付，不能取消", "appraisal order " + o.orderId + " status " + o.status);
        }
        r.state.publish.cancel(o);
        return ok(null, "已取消鉴定");
    }

    // ---- real name, official certification, columns ----------------------------------------------

    /** 18 characters: 17 digits and a digit or X. */
    private static boolean identityNumber(String s) {
        return s.matches("\\d{17}[\\dXx]");
    }

    /**
     * The caller's real-name verification (name, identity, the two ID photos): extStatus 1
     * (pending) until the back office reviews it (PublishState.review). Not again while pending or
     * once verified; an ID number verified or pending for another account is refused.
     */
    private static Api.Reply certification(Req r) {
        State st = r.state;
        User u = r.user();
        if (Integer.valueOf(1).equals(u.extStatus)) {
            throw fail("实名认证正在申请中，请耐心等待", "extStatus 1");
        }
        if (Integer.valueOf(2).equals(u.extStatus)) {
            throw fail("您已实名认证，请勿重复操作", "extStatus 2");
        }
        String name = text(r, "name", "请输入姓名", 30, "姓名");
        String identity = r.need("identity", "请输入证件号");
        if (!identityNumber(identity)) {
            throw fail("请输入正确证件号", "bad identity: " + identity);
        }
        identity = identity.toUpperCase();
        String cover = local(r, r.need("identityImgCoverUrl", "请选择身份证正面照片"));
        String back = local(r, r.need("identityImgBackUrl", "请选择身份证背面照片"));
        for (User other : st.users.values()) {
            Integer ext = other.extStatus;
            if (other.userId != u.userId && identity.equals(other.identity) && ext != null && (ext == 1 || ext == 2)) {
                throw fail("该证件号已被其他账号认证", "identity used by user " + other.userId);
            }
        }
        PublishState.Certification c = new PublishState.Certification();
        c.userId = u.userId;
        c.name = name;
        c.identity = identity;
        c.identityImgCoverUrl = cover;
        c.identityImgBackUrl = back;
        c.at = st.now();
        st.publish.certifications.put(u.userId, c);
        u.name = name;
        u.identity = identity;
        u.extStatus = 1;
        return ok(null, "申请成功，请等待审核");
    }

    /**
     * The caller's official store certification (order type 14) for 360.00: authType 1 (applied,
     * "官方认证申请已提交") once paid, until the back office grants it (authType 2,
     * PublishState.certify). After the SMS check of the caller's phone (sendCode 5, verifyCode).
     */
    private static Api.Reply authType(Req r) {
        State st = r.state;
        User u = publisher(r);
        if (Integer.valueOf(1).equals(u.authType)) {
            throw fail("官方认证正在申请中，请耐心等待", "authType 1");
        }
        if (Integer.valueOf(2).equals(u.authType)) {
            throw fail("您的店铺已认证，请勿重复操作", "authType 2");
        }
        AccountRoutes.requireVerified(st, u.phone, 5);
        Object pay = st.mall.charge(u, r.integer("payType"), r.str("payPwd"), PublishState.AUTH_PRICE, "官方认证", () -> {
            if (u.authType == null) {
                u.authType = 1;
            }
            st.forgetVerified(u.phone, 5);
        });
        return ok(pay, pay == null ? "官方认证申请已提交，请耐心等待" : "请完成支付");
    }

    /**
     * The caller's column application (order type 15) for 200.00: a column type (typeId) and a
     * name not taken; once paid it waits for the back office (isHasColumn 3), which opens the
     * column (PublishState.openColumn). One column per user. After the SMS check of the caller's
     * phone (sendCode 6, verifyCode).
     */
    private static Api.Reply addColumn(Req r) {
        State st = r.state;
        PublishState p = st.publish;
        User u = publisher(r);
        if (u.hasColumn) {
            throw fail("每个用户只能拥有一个专栏", "user " + u.userId + " has a column");
        }
        if (p.columnPending(u)) {
            throw fail("您的专栏正在申请中，请耐心等待", "application pending");
        }
        AccountRoutes.requireVerified(st, u.phone, 6);
        Integer typeId = r.integer("typeId");
        if (typeId == null || !columnType(st, typeId)) {
            throw fail("请选择分类", "bad typeId: " + r.str("typeId"));
        }
        String name = text(r, "name", "请输入专栏名称", 20, "专栏名称");
        if (nameTaken(st, name)) {
            throw fail("专栏名称已被使用", "column name taken: " + name);
        }
        Object pay = st.mall.charge(u, r.integer("payType"), r.str("payPwd"), PublishState.COLUMN_PRICE, "专栏申请", () -> {
            if (!u.hasColumn && !p.columnPending(u)) {
                p.addApplication(u, typeId, name);
            }
            st.forgetVerified(u.phone, 6);
        });
        return ok(pay, pay == null ? "您的申请已提交，请耐心等待" : "请完成支付");
    }

    private static boolean columnType(State st, int typeId) {
        JsonElement types = st.seed("columnTypes");
        if (types != null) {
            for (JsonElement e : types.getAsJsonArray()) {
                if (e.getAsJsonObject().get("typeId").getAsInt() == typeId) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean nameTaken(State st, String name) {
        for (Column c : st.columns.values()) {
            if (name.equalsIgnoreCase(c.name)) {
                return true;
            }
        }
        for (ColumnApplication a : st.publish.columnApplications.values()) {
            if (a.status == 1 && name.equalsIgnoreCase(a.name)) {
                return true;
            }
        }
        return false;
    }
}
