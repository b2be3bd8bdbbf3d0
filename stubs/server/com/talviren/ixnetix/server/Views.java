/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): the JSON
 * shapes the app reads (its DTOs in com.talviren.ixnetix.rpc.model, or as notes/backend.md infers
 * them), built from State. Keys are the DTO field names; a null value is left out of the JSON.
 */
package com.talviren.ixnetix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Views {
    private Views() {
    }

    /** A JSON object from key/value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String vipDesc(Integer vipLevel) {
        return vipLevel == null ? null : vipLevel == 1 ? "铂金会员" : "至尊会员";
    }

    /**
     * UserDto. `viewer` decides isFollow; the private fields (phone, email, invite code, password
     * flags) go only to the user themself; `token` only in a login answer.
     */
    static Map<String, Object> user(State st, String base, State.User u, State.User viewer, String token) {
        boolean self = viewer != null && viewer.userId == u.userId;
        boolean vip = st.isVip(u);
        Map<String, Object> m = obj(
                "id", u.userId, "userId", u.userId, "token", token,
                "nickName", u.nickName, "headImgUrl", url(base, u.headImgUrl), "bgImgUrl", u.bgImgUrl,
                "gender", u.gender, "signature", u.signature, "contact", u.contact,
                "userAddress", u.userAddress, "level", u.level, "creditLevel", u.creditLevel,
                "vipStatus", vip ? 1 : 2, "vipLevel", vip ? u.vipLevel : null, "vipLevelDesc", vip ? vipDesc(u.vipLevel) : null,
                "authType", u.authType, "extStatus", u.extStatus,
                "isFollow", st.follows(viewer, u) ? 1 : 2, "isHasColumn", u.hasColumn ? 1 : st.publish.columnPending(u) ? 3 : 2,
                "fansCount", st.fansCount(u), "collectCount", st.followed(u).size(), "appraisalCount", u.freeAppraisals);
        if (self) {
            m.put("phone", u.phone);
            m.put("email", u.email);
            m.put("inviteCode", u.inviteCode);
            m.put("isLoginPwd", u.loginPwdHash != null ? 1 : 2);
            m.put("isPayPwd", u.payPwdHash != null ? 1 : 2);
        }
        return m;
    }

    /** ShopDto (user lists): authtype 1 certified store, 2 not; imgUrl1..3 are the latest goods images. */
    static Map<String, Object> shop(State st, String base, State.User u) {
        return obj("userId", u.userId, "nickName", u.nickName, "headImgUrl", url(base, u.headImgUrl),
                "signature", u.signature, "authtype", Integer.valueOf(2).equals(u.authType) ? 1 : 2,
                "creditLevel", u.creditLevel, "level", u.level, "vipLevel", st.isVip(u) ? u.vipLevel : null);
    }

    /**
     * WalletDto of a user: balance, point (score is the same points, shown as 我的积分), level with
     * levelDesc, credit (the creditLevel itself: no finer credit score is kept), status 1 member /
     * 2 not, and for a member vipLevel and endTime (when the membership ends, yyyy-MM-dd HH:mm:ss).
     */
    static Map<String, Object> wallet(State st, State.User u) {
        boolean vip = st.isVip(u);
        return obj("balance", u.balance.setScale(2, java.math.RoundingMode.HALF_UP), "point", (long) u.point,
                "score", u.point, "level", u.level, "levelDesc", "距LV" + (u.level + 1) + "还需努力",
                "credit", u.creditLevel, "creditLevel", u.creditLevel, "status", vip ? 1 : 2,
                "vipLevel", vip ? u.vipLevel : null, "endTime", vip ? State.time(u.vipUntil) : null);
    }

    /** UserBalanceDto of a bill: addTime and receivedTime (read for income) are both when it was written. */
    static Map<String, Object> bill(MallState.Bill b) {
        String at = State.time(b.at);
        return obj("addTime", at, "receivedTime", at, "amount", b.amount, "payType", b.payType,
                "title", b.title, "type", b.type);
    }

    /** PointGoodsDto of a point-store item. */
    static Map<String, Object> pointGoods(String base, MallState.PointGoods g) {
        return obj("goodsId", g.goodsId, "name", g.name, "description", g.description,
                "coverImgUrl", url(base, g.coverImgUrl), "point", g.point);
    }

    /** UserFansDto (fans and follows lists): ShopDto without the goods pictures. */
    static Map<String, Object> fan(State st, String base, State.User u) {
        return shop(st, base, u);
    }

    // ---- home -----------------------------------------------------------------------------------

    /** A URL as the app loads it: the seed's server paths ("/files/...") become absolute on `base`. */
    static String url(String base, String s) {
        return s == null ? null : s.startsWith("/") ? base + s : s;
    }

    /** A ColumnContentDto JSON list with its image paths made absolute; text that does not parse is left as is. */
    static String content(String base, String json) {
        if (json == null || !json.contains("\"/")) {
            return json;
        }
        try {
            JsonArray items = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement e : items) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("imgUrl") && o.get("imgUrl").isJsonPrimitive()) {
                    o.addProperty("imgUrl", url(base, o.get("imgUrl").getAsString()));
                }
            }
            return items.toString();
        } catch (RuntimeException e) {
            return json;
        }
    }

    /** BannerIndexDto from a seed banner. */
    static Map<String, Object> banner(String base, JsonObject b) {
        return obj("imgUrl", url(base, str(b, "imgUrl")), "title", str(b, "title"),
                "businessType", b.has("businessType") ? b.get("businessType").getAsInt() : null,
                "businessId", b.has("businessId") ? b.get("businessId").getAsInt() : null);
    }

    /** GoodsCategoryDto from a seed category, with its children (imgUrl never null). */
    static Map<String, Object> category(String base, JsonObject c, boolean withChildren) {
        List<Object> children = new ArrayList<>();
        if (withChildren && c.has("childList")) {
            for (JsonElement e : c.getAsJsonArray("childList")) {
                children.add(category(base, e.getAsJsonObject(), true));
            }
        }
        String img = url(base, str(c, "imgUrl"));
        return obj("categoryId", c.get("categoryId").getAsInt(), "name", str(c, "name"), "imgUrl", img == null ? "" : img,
                "sort", c.has("sort") ? c.get("sort").getAsInt() : 0, "childList", children);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** ForumColumnDto. */
    static Map<String, Object> column(String base, State.Column c) {
        return obj("columnId", c.columnId, "typeId", c.typeId, "name", c.name, "coverImgUrl", url(base, c.coverImgUrl));
    }

    /** ForumInfoDto: isLikes, isCollect and isFans (following the author) are 1/2 relative to `viewer`. */
    static Map<String, Object> forum(State st, String base, State.Forum f, State.User viewer) {
        State.User a = st.users.get(f.userId);
        return obj("forumId", f.forumId, "userId", f.userId, "columnId", f.columnId,
                "nickName", a.nickName, "headImgUrl", url(base, a.headImgUrl),
                "title", f.title, "content", content(base, f.content), "type", f.type,
                "videoUrl", url(base, f.videoUrl), "videoImg", url(base, f.videoImg), "videoLength", f.videoLength,
                "addTime", State.time(f.addedAt), "viewCount", f.viewCount,
                "likesCount", st.likeCount(State.FORUM, f.forumId), "commentCount", st.commentCount(f),
                "isLikes", st.liked(State.FORUM, f.forumId, viewer) ? 1 : 2,
                "isCollect", st.collected(viewer, State.FORUM, f.forumId) ? 1 : 2,
                "isFans", st.follows(viewer, a) ? 1 : 2);
    }

    /** ForumCommentDto: commentCount is the number of replies (0 for a reply). */
    static Map<String, Object> forumComment(State st, String base, State.ForumComment c, State.User viewer) {
        State.User a = st.users.get(c.userId);
        return obj("commentId", c.commentId, "forumId", c.forumId, "userId", c.userId,
                "nickName", a.nickName, "headImgUrl", url(base, a.headImgUrl), "content", c.content,
                "addTime", State.time(c.addedAt), "likesCount", st.likeCount(State.FORUM_COMMENT, c.commentId),
                "isLikes", st.liked(State.FORUM_COMMENT, c.commentId, viewer) ? 1 : 2,
                "commentCount", c.parentId == null ? st.replies(c).size() : 0);
    }

    /**
     * ColumnAppraisalDetailDto (settled first when its time is up): truthCount / untruthCount
     * count the opinions of each viewpoint; headImgUrls are the participants' heads, newest first.
     */
    static Map<String, Object> appraisal(State st, String base, State.Appraisal a, State.User viewer) {
        st.settle(a);
        State.User author = st.users.get(a.userId);
        List<State.AppraisalComment> opinions = st.opinions(a);
        int truth = 0;
        int untruth = 0;
        Set<Integer> participants = new LinkedHashSet<>();
        for (int i = opinions.size() - 1; i >= 0; i--) {
            State.AppraisalComment c = opinions.get(i);
            truth += c.viewpoint == 1 ? 1 : 0;
            untruth += c.viewpoint == 2 ? 1 : 0;
            participants.add(c.userId);
        }
        List<String> heads = new ArrayList<>();
        for (int id : participants) {
            String head = st.users.get(id).headImgUrl;
            heads.add(url(base, head != null ? head : State.DEFAULT_AVATAR));
        }
        List<Object> imgs = new ArrayList<>();
        for (String img : a.imgUrls) {
            imgs.add(obj("appraisalId", a.appraisalId, "imgUrl", url(base, img), "addTime", State.time(a.addedAt)));
        }
        return obj("appraisalId", a.appraisalId, "userId", a.userId,
                "nickName", author.nickName, "headImgUrl", url(base, author.headImgUrl),
                "title", a.title, "content", a.content, "bonus", a.bonus, "status", a.status,
                "addTime", State.time(a.addedAt), "endTime", State.time(a.endsAt),
                "imgDtos", imgs, "headImgUrls", heads,
                "isCollect", st.collected(viewer, State.APPRAISAL, a.appraisalId) ? 1 : 2,
                "isLikes", st.liked(State.APPRAISAL, a.appraisalId, viewer) ? 1 : 2,
                "likesCount", st.likeCount(State.APPRAISAL, a.appraisalId), "commentCount", opinions.size(),
                "viewCount", a.viewCount, "truthCount", truth, "untruthCount", untruth);
    }

    /** AppraisalCommentDto: isWinner 1/0, isLikes 1/2 relative to `viewer`. */
    static Map<String, Object> appraisalComment(State st, String base, State.AppraisalComment c, State.User viewer) {
        State.User a = st.users.get(c.userId);
        return obj("commentId", c.commentId, "appraisalId", c.appraisalId, "userId", c.userId,
                "nickName", a.nickName, "headImgUrl", url(base, a.headImgUrl), "content", c.content,
                "viewpoint", c.viewpoint, "addTime", State.time(c.addedAt),
                "likesCount", st.likeCount(State.APPRAISAL_COMMENT, c.commentId),
                "isLikes", st.liked(State.APPRAISAL_COMMENT, c.commentId, viewer) ? 1 : 2,
                "isWinner", c.winner ? 1 : 0);
    }
}
