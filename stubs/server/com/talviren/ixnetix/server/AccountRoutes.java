/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): accounts.
 * SMS codes, register, login (password and third party), reset password, profile, user search.
 * Passwords arrive as the MD5 hex the app sends and are checked against the stored hash of it.
 */
package com.talviren.ixnetix.server;

import com.talviren.ixnetix.server.Api.Fail;
import com.talviren.ixnetix.server.State.User;

import java.util.ArrayList;
import java.util.List;

import static com.talviren.ixnetix.server.Api.fail;
import static com.talviren.ixnetix.server.Api.ok;

final class AccountRoutes {
    private AccountRoutes() {
    }

    static void install(BackendServer s) {
        s.route("POST", "/user/user/sendCode", AccountRoutes::sendCode);
        s.route("POST", "/user/user/verifyCode", AccountRoutes::verifyCode);
        s.route("GET", "/user/user/verifyInviteCode", AccountRoutes::verifyInviteCode);
        s.route("POST", "/user/user/regist", AccountRoutes::register);
        s.route("POST", "/user/user/login", AccountRoutes::login);
        s.route("POST", "/user/user/thirdLogin", AccountRoutes::thirdLogin);
        s.route("POST", "/user/user/resetPwd", AccountRoutes::resetPwd);
        s.route("POST", "/user/user/userInfo", AccountRoutes::userInfo);
        s.route("POST", "/user/user/modify", AccountRoutes::modify);
        s.route("GET", "/user/user/getUserByName", AccountRoutes::getUserByName);
    }

    private static String phone(Req r) {
        String phone = r.need("phone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) {
            throw fail("手机号格式不正确", "bad phone: " + phone);
        }
        return phone;
    }

    /**
     * Types the app sends: 0 register, 1 forgot password, 2 pay password, 3 old phone, 4 new or
     * bound phone, 5 login password / certification, 6 column. Register needs a new number; every
     * other type but 4 needs a registered one.
     */
    private static Api.Reply sendCode(Req r) {
        String phone = phone(r);
        int type = r.integer("type", -1);
        if (type < 0 || type > 6) {
            throw fail("验证码类型错误", "bad type: " + type);
        }
        boolean registered = r.state.userByPhone(phone) != null;
        if (type == 0 && registered) {
            throw fail("该手机号已注册，请直接登录", "phone registered");
        }
        if (type != 0 && type != 4 && !registered) {
            throw fail("该手机号未注册", "phone not registered");
        }
        r.state.sendSms(phone, type);
        return ok(null, "验证码已发送");
    }

    /** Accepts a live code of any type for the phone, once, and opens the verified window of that type. */
    private static Api.Reply verifyCode(Req r) {
        String phone = phone(r);
        String code = r.need("code", "请输入验证码");
        State st = r.state;
        String key = null;
        boolean stale = false;
        for (var e : st.sms.entrySet()) {
            if (e.getKey().startsWith(phone + "#") && e.getValue().code().equals(code) && (key == null || stale)) {
                key = e.getKey();
                stale = e.getValue().expiresAt() <= st.now();
            }
        }
        if (key == null) {
            throw fail("验证码错误", "code mismatch");
        }
        st.sms.remove(key);
        if (stale) {
            throw fail("验证码已过期，请重新获取", "code expired");
        }
        st.verifiedUntil.put(key, st.now() + State.VERIFIED_TTL);
        return ok(null, "验证成功");
    }

    private static Api.Reply verifyInviteCode(Req r) {
        String code = r.need("inviteCode", "请输入邀请码");
        if (r.state.userByInviteCode(code) == null) {
            throw fail("邀请码不存在", "unknown invite code");
        }
        return ok(null, "邀请码有效");
    }

    /** Consumes the verified window of a phone for an SMS type, or refuses. */
    static void useVerification(State st, String phone, int type) {
        requireVerified(st, phone, type);
        st.forgetVerified(phone, type);
    }

    /** Refuses unless the phone's code of that SMS type was verified lately; the window stays open. */
    static void requireVerified(State st, String phone, int type) {
        if (phone == null || !st.isVerified(phone, type)) {
            throw fail("请先验证手机号", "phone not verified: " + phone);
        }
    }

    private static Api.Reply register(Req r) {
        State st = r.state;
        String phone = phone(r);
        String pwd = r.need("loginPwd", "请输入密码");
        if (st.userByPhone(phone) != null) {
            throw fail("该手机号已注册，请直接登录", "phone registered");
        }
        String invite = r.str("inviteCode");
        User inviter = invite == null ? null : st.userByInviteCode(invite);
        if (invite != null && inviter == null) {
            throw fail("邀请码不存在", "unknown invite code");
        }
        useVerification(st, phone, 0);
        User u = new User();
        u.phone = phone;
        u.loginPwdHash = State.hash(pwd);
        u.nickName = r.str("nickName") != null ? r.str("nickName") : phone;
        u.headImgUrl = r.str("headImg");
        u.bgImgUrl = r.str("bgImg");
        u.gender = r.integer("gender", 0);
        u.invitedBy = inviter == null ? null : inviter.userId;
        st.addUser(u);
        return ok(Views.user(st, r.base, u, u, st.newToken(u)), "注册成功");
    }

    private static Api.Reply login(Req r) {
        State st = r.state;
        String phone = r.need("phone", "请输入手机号");
        String pwd = r.need("loginPwd", "请输入密码");
        User u = st.userByPhone(phone);
        if (u == null) {
            throw fail("该手机号未注册", "no such user");
        }
        if (u.loginPwdHash == null) {
            throw fail("该账号未设置登录密码，请使用第三方登录", "no password set");
        }
        if (!u.loginPwdHash.equals(State.hash(pwd))) {
            throw fail("密码错误", "wrong password");
        }
        return ok(Views.user(st, r.base, u, u, st.newToken(u)), "登录成功");
    }

    /** Finds or creates the account of a WeChat (type 1) or QQ (type 2) identity; no phone, no password. */
    private static Api.Reply thirdLogin(Req r) {
        State st = r.state;
        String unionId = r.need("unionId", "第三方登录失败");
        int type = r.integer("type", 0);
        if (type != 1 && type != 2) {
            throw fail("第三方登录类型错误", "bad type: " + type);
        }
        Integer id = st.thirdIds.get(type + ":" + unionId);
        User u = id == null ? null : st.users.get(id);
        if (u == null) {
            u = new User();
            u.nickName = r.str("thirdNickName");
            u.headImgUrl = r.str("thirdHeadImgUrl");
            int g = r.integer("gender", 0);
            u.gender = g >= 0 && g <= 2 ? g : 0;
            st.addUser(u);
            if (u.nickName == null) {
                u.nickName = "用户" + u.userId;
            }
            st.thirdIds.put(type + ":" + unionId, u.userId);
        }
        return ok(Views.user(st, r.base, u, u, st.newToken(u)), "登录成功");
    }

    private static Api.Reply resetPwd(Req r) {
        State st = r.state;
        String phone = phone(r);
        String pwd = r.need("newPwd", "请输入新密码");
        User u = st.userByPhone(phone);
        if (u == null) {
            throw fail("该手机号未注册", "no such user");
        }
        useVerification(st, phone, 1);
        u.loginPwdHash = State.hash(pwd);
        st.dropTokens(u);
        return ok(null, "密码重置成功，请重新登录");
    }

    /** Anyone's public profile; isFollow is relative to the caller when a known token comes along. */
    private static Api.Reply userInfo(Req r) {
        State st = r.state;
        int userId = r.integer("userId", 0);
        User u = st.users.get(userId);
        if (u == null) {
            throw fail("用户不存在", "no such user: " + userId);
        }
        return ok(Views.user(st, r.base, u, r.viewer(), null), "获取成功");
    }

    /**
     * Partial update of the caller: only the fields sent change. Checks everything first, then
     * applies. A new phone needs a verified code; when another account holds it the answer is
     * code 2 (the app then offers to merge, see MeRoutes) and the verification stays open for the
     * merge. A password (payPwd, loginPwd) needs a verified code too: of the phone bound in the
     * same request, else of the caller's bound phone (the pay-password screen verifies it first).
     */
    private static Api.Reply modify(Req r) {
        State st = r.state;
        User u = r.user();
        String phone = r.str("phone");
        boolean newPhone = phone != null && !phone.equals(u.phone);
        if (newPhone) {
            phone = phone(r);
            requireVerified(st, phone, 4);
            User holder = st.userByPhone(phone);
            if (holder != null) {
                throw new Fail(2, "该手机号已绑定其他账号", "phone held by user " + holder.userId);
            }
        }
        String loginPwd = r.str("loginPwd");
        String payPwd = r.str("payPwd");
        boolean ownPhone = !newPhone && (loginPwd != null || payPwd != null);
        int pwdType = payPwd != null ? 2 : 5; // the pay password's SMS type, else the login password's
        if (ownPhone) {
            if (u.phone == null) {
                throw fail("请先绑定手机号", "no phone bound to verify a password change");
            }
            requireVerified(st, u.phone, pwdType);
        }
        String invite = r.str("inviteCode");
        User inviter = invite == null ? null : st.userByInviteCode(invite);
        if (invite != null) {
            if (inviter == null) {
                throw fail("邀请码不存在", "unknown invite code");
            }
            if (inviter == u) {
                throw fail("不能填写自己的邀请码", "own invite code");
            }
            if (u.invitedBy != null && u.invitedBy != inviter.userId) {
                throw fail("已填写过邀请码", "invite code already set");
            }
        }
        Integer gender = r.integer("gender");
        if (gender != null && (gender < 0 || gender > 2)) {
            throw fail("性别参数错误", "bad gender: " + gender);
        }
        String nick = r.str("nickName");
        if (nick != null && nick.length() > 20) {
            throw fail("昵称最多20个字", "nickName too long");
        }
        if (newPhone) {
            st.forgetVerified(phone, 4);
            u.phone = phone;
        }
        if (ownPhone) st.forgetVerified(u.phone, pwdType);
        if (inviter != null) u.invitedBy = inviter.userId;
        if (gender != null) u.gender = gender;
        if (nick != null) u.nickName = nick;
        if (r.str("email") != null) u.email = r.str("email");
        if (r.str("userAddress") != null) u.userAddress = r.str("userAddress");
        if (r.str("headImgUrl") != null) u.headImgUrl = r.str("headImgUrl");
        if (r.str("bgImgUrl") != null) u.bgImgUrl = r.str("bgImgUrl");
        if (r.str("signature") != null) u.signature = r.str("signature");
        if (r.str("contact") != null) u.contact = r.str("contact");
        if (r.str("identity") != null) u.identity = r.str("identity");
        if (r.str("name") != null) u.name = r.str("name");
        if (loginPwd != null) u.loginPwdHash = State.hash(loginPwd);
        if (payPwd != null) u.payPwdHash = State.hash(payPwd);
        return ok(null, "修改成功");
    }

    /** Users whose nickname contains `search` (case-insensitive), paged, as ShopDto. */
    private static Api.Reply getUserByName(Req r) {
        State st = r.state;
        String search = r.str("search");
        List<Object> found = new ArrayList<>();
        for (User u : st.users.values()) {
            if (search == null || (u.nickName != null && u.nickName.toLowerCase().contains(search.toLowerCase()))) {
                found.add(Views.shop(st, r.base, u));
            }
        }
        return ok(r.page(found), found.isEmpty() ? "没有找到相关用户" : "获取成功");
    }
}
