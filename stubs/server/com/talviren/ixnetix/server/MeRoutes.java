/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): the Me
 * tab's own account endpoints. The pending counts of the Me header, changing the login password,
 * the pay password and the bound phone (each after an SMS code verified with verifyCode, as the
 * screens do it: the later calls carry no code), merging two accounts when the phone to bind is
 * taken (AccountMerge), feedback, and the invite page (code, count, rewards, rules).
 *
 * Passwords arrive as the MD5 hex the app sends and are stored as State.hash of it, like the login
 * password (MallState.charge checks the pay password the same way).
 */
package com.talviren.ixnetix.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talviren.ixnetix.server.Api.Fail;
import com.talviren.ixnetix.server.MallState.Order;
import com.talviren.ixnetix.server.MallState.OrderLine;
import com.talviren.ixnetix.server.State.User;

import java.util.ArrayList;
import java.util.List;

import static com.talviren.ixnetix.server.Api.fail;
import static com.talviren.ixnetix.server.Api.ok;

final class MeRoutes {
    private MeRoutes() {
    }

    static void install(BackendServer s) {
        s.route("POST", "/user/user/myWaitProcess", MeRoutes::waitProcess);
        s.route("POST", "/user/user/updatePwd", MeRoutes::updatePwd);
        s.route("POST", "/wallet/wallet/updatePayPwd", MeRoutes::updatePayPwd);
        s.route("POST", "/user/user/updatePhone", MeRoutes::updatePhone);
        s.route("POST", "/user/user/getMergeUser", MeRoutes::mergePreview);
        s.route("POST", "/user/user/accountMerge", MeRoutes::merge);
        s.route("POST", "/user/system/feedback", MeRoutes::feedback);
        s.route("POST", "/user/user/getUserInviteInfo", MeRoutes::inviteInfo);
        s.route("GET", "/user/user/getInviteRule", MeRoutes::inviteRule);
    }

    private static String phone(Req r) {
        String phone = r.need("phone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) {
            throw fail("手机号格式不正确", "bad phone: " + phone);
        }
        return phone;
    }

    /** An MD5 hex as the app sends every password. */
    private static String md5Param(Req r, String name, String report) {
        String v = r.need(name, report);
        if (!v.matches("(?i)[0-9a-f]{32}")) {
            throw fail("密码格式错误", "not an md5 hex: " + name);
        }
        return v;
    }

    // ---- the Me header's pending counts -------------------------------------------------------

    /**
     * WaitProcessDto for the Me header's badges (orders settled first, so a lapsed unpaid order
     * no longer counts): buy = the caller's purchases waiting for the caller (status 1 to pay,
     * 3 shipped to confirm); sell = the orders holding the caller's goods that wait to be shipped
     * (status 2, paid); goods = the caller's goods in those orders (待发货的货品数量). Pending
     * offers on the caller's goods are not counted (they are answered on the goods page).
     */
    private static Api.Reply waitProcess(Req r) {
        State st = r.state;
        MallState m = st.mall;
        User u = r.user();
        int buy = 0;
        int sell = 0;
        int goods = 0;
        for (Order o : new ArrayList<>(m.orders.values())) {
            m.settle(o);
            if (o.userId == u.userId && (o.status == 1 || o.status == 3)) {
                buy++;
            }
            if (o.status == 2) {
                int mine = 0;
                for (OrderLine l : o.lines) {
                    mine += l.sellerId == u.userId ? 1 : 0;
                }
                sell += mine > 0 ? 1 : 0;
                goods += mine;
            }
        }
        return ok(Views.obj("buy", buy, "sell", sell, "goods", goods), "获取成功");
    }

    // ---- passwords by SMS code -------------------------------------------------------------

    /** The caller's bound phone, which must have been verified lately (the window is consumed later). */
    private static String verifiedOwnPhone(State st, User u, int type) {
        if (u.phone == null) {
            throw fail("请先绑定手机号", "no phone bound");
        }
        AccountRoutes.requireVerified(st, u.phone, type);
        return u.phone;
    }

    /**
     * A new login password (newPwd, MD5) after the caller's phone was verified (MeVerifyPhone,
     * SMS type 5); or, when the old one is sent (loginPwd, which the app never does), against it.
     * The caller's other sessions end; this one stays.
     */
    private static Api.Reply updatePwd(Req r) {
        State st = r.state;
        User u = r.user();
        String newPwd = md5Param(r, "newPwd", "请输入新密码");
        String old = r.str("loginPwd");
        String phone = null;
        if (old != null) {
            if (u.loginPwdHash == null || !u.loginPwdHash.equals(State.hash(old))) {
                throw fail("原密码错误", "old login password mismatch");
            }
        } else {
            phone = verifiedOwnPhone(st, u, 5);
        }
        if (phone != null) {
            st.forgetVerified(phone, 5);
        }
        u.loginPwdHash = State.hash(newPwd);
        String token = r.str("token");
        st.tokens.entrySet().removeIf(e -> e.getValue() == u.userId && !e.getKey().equals(token));
        return ok(null, "密码修改成功");
    }

    /**
     * Sets or changes the pay password (newPwd, MD5), only after the caller's phone was verified
     * (MeVerifyPhone, SMS type 2); when the old one is sent too (payPwd, which the app never does)
     * it must match as well. The first setting may also go through modify's payPwd, with the same
     * rule.
     */
    private static Api.Reply updatePayPwd(Req r) {
        State st = r.state;
        User u = r.user();
        String newPwd = md5Param(r, "newPwd", "请输入新支付密码");
        String phone = verifiedOwnPhone(st, u, 2);
        String old = r.str("payPwd");
        if (old != null && u.payPwdHash != null && !u.payPwdHash.equals(State.hash(old))) {
            throw fail("原支付密码错误", "old pay password mismatch");
        }
        st.forgetVerified(phone, 2);
        boolean first = u.payPwdHash == null;
        u.payPwdHash = State.hash(newPwd);
        return ok(null, first ? "支付密码设置成功" : "支付密码修改成功");
    }

    // ---- the bound phone and merging accounts ------------------------------------------------

    /**
     * Moves the caller to a new phone: the new one verified (SMS type 4) and, when the caller has
     * a phone, the old one too (SMS type 3), both in the last few minutes. Code 2 when another
     * account holds the new number (the verification stays open, as for modify).
     */
    private static Api.Reply updatePhone(Req r) {
        State st = r.state;
        User u = r.user();
        String phone = phone(r);
        if (phone.equals(u.phone)) {
            throw fail("新手机号与原手机号相同", "same phone");
        }
        if (u.phone != null && !st.isVerified(u.phone, 3)) {
            throw fail("请先验证原手机号", "old phone not verified: " + u.phone);
        }
        AccountRoutes.requireVerified(st, phone, 4);
        User holder = st.userByPhone(phone);
        if (holder != null) {
            throw new Fail(2, "该手机号已绑定其他账号", "phone held by user " + holder.userId);
        }
        if (u.phone != null) {
            st.forgetVerified(u.phone, 3);
        }
        st.forgetVerified(phone, 4);
        u.phone = phone;
        return ok(null, "换绑成功");
    }

    /** The account holding `phone`, other than the caller; the phone verified lately, or `password` (MD5) its login password. */
    private static User mergeTarget(Req r, User u, String password) {
        State st = r.state;
        String phone = phone(r);
        User to = st.userByPhone(phone);
        if (to == null) {
            throw fail("该手机号未注册，无需合并", "no account holds " + phone);
        }
        if (to.userId == u.userId) {
            throw fail("该手机号已绑定当前账号", "phone already the caller's");
        }
        boolean byPassword = password != null && to.loginPwdHash != null && to.loginPwdHash.equals(State.hash(password));
        if (!byPassword && !st.isVerified(phone, 4)) {
            throw fail("请先验证手机号", "phone not verified: " + phone);
        }
        return to;
    }

    /**
     * MergeDto: the caller's account (from, 当前账号) and the one holding the phone (to, 目标账号),
     * which keeps both after accountMerge. Only after the phone was verified.
     */
    private static Api.Reply mergePreview(Req r) {
        User from = r.user();
        User to = mergeTarget(r, from, null);
        return ok(Views.obj("fromUserNickName", from.nickName, "fromUserHeadImgUrl", Views.url(r.base, from.headImgUrl),
                "toUserNickName", to.nickName, "toUserHeadImgUrl", Views.url(r.base, to.headImgUrl)), "获取成功");
    }

    /**
     * Merges the caller's account into the one holding `phone` (see AccountMerge): that account
     * keeps both accounts' data, and the caller's can no longer log in (its sessions end; its
     * WeChat or QQ sign-in now opens the kept account). The phone must have been verified (its
     * window is consumed), unless loginPwd is the kept account's password. With a verified phone,
     * loginPwd (the password chosen on the bind-phone screen, MD5) becomes the kept account's
     * login password, so the user logs in with the phone and it.
     */
    private static Api.Reply merge(Req r) {
        State st = r.state;
        User from = r.user();
        String pwd = r.str("loginPwd");
        if (pwd != null && !pwd.matches("(?i)[0-9a-f]{32}")) {
            throw fail("密码格式错误", "not an md5 hex: loginPwd");
        }
        User to = mergeTarget(r, from, pwd);
        if (st.isVerified(to.phone, 4)) {
            st.forgetVerified(to.phone, 4);
            if (pwd != null && !State.hash(pwd).equals(to.loginPwdHash)) {
                to.loginPwdHash = State.hash(pwd);
                st.dropTokens(to); // a new password ends its sessions, as resetPwd does
            }
        }
        AccountMerge.merge(st, from, to);
        return ok(null, "合并账号成功，请重新登录");
    }

    // ---- feedback ------------------------------------------------------------------------------

    /** Keeps the caller's feedback (content up to 500 characters; type and version as sent). */
    private static Api.Reply feedback(Req r) {
        State st = r.state;
        User u = r.user();
        String content = r.need("content", "内容不能为空");
        if (content.length() > 500) {
            throw fail("反馈内容最多500字", "content too long: " + content.length());
        }
        st.feedbacks.add(new State.Feedback(st.feedbacks.size() + 1, u.userId, content, r.integer("type"), r.str("version"), st.now()));
        return ok(null, "感谢您的反馈");
    }

    // ---- invite friends ------------------------------------------------------------------------

    /** The reward tiers of seed "inviteRewards": [{count, award}], by count. */
    private static List<JsonObject> tiers(State st) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement all = st.seed("inviteRewards");
        if (all != null) {
            for (JsonElement e : all.getAsJsonArray()) {
                out.add(e.getAsJsonObject());
            }
        }
        out.sort((a, b) -> Integer.compare(a.get("count").getAsInt(), b.get("count").getAsInt()));
        return out;
    }

    /**
     * UserInviteDto: the caller's invite code; inviteCount = the users whose invitedBy is the
     * caller; nextCondition = how many more the next reward tier needs (0 when every tier is
     * reached); inviteAward = the awards of the tiers reached, '#' between them (absent when none).
     */
    private static Api.Reply inviteInfo(Req r) {
        State st = r.state;
        User u = r.user();
        int count = 0;
        for (User x : st.users.values()) {
            count += x.invitedBy != null && x.invitedBy == u.userId ? 1 : 0;
        }
        Integer next = 0;
        StringBuilder awards = new StringBuilder();
        for (JsonObject t : tiers(st)) {
            int need = t.get("count").getAsInt();
            if (count >= need) {
                awards.append(awards.length() == 0 ? "" : "#").append(t.get("award").getAsString());
            } else if (next == 0) {
                next = need - count;
            }
        }
        return ok(Views.obj("inviteCode", u.inviteCode, "inviteCount", count, "nextCondition", next,
                "inviteAward", awards.length() == 0 ? null : awards.toString()), "获取成功");
    }

    /** SysPropertyDto of seed "inviteRule": value holds the invite rules, "###", the reward rules ('#' a line break). */
    private static Api.Reply inviteRule(Req r) {
        JsonElement rule = r.state.seed("inviteRule");
        if (rule == null) {
            throw fail("暂无邀请规则", "no seed inviteRule");
        }
        JsonObject o = rule.getAsJsonObject();
        return ok(Views.obj("id", o.has("id") ? o.get("id").getAsInt() : 1, "keyWord", "inviteRule",
                "value", o.get("value").getAsString(), "addTime", State.time(r.state.now()),
                "updateTime", State.time(r.state.now())), "获取成功");
    }
}
