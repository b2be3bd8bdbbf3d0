/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): the JSON
 * shapes the app reads (its DTOs in com.talviren.ixnetix.rpc.model, or as notes/backend.md infers
 * them), built from State. Keys are the DTO field names; a null value is left out of the JSON.
 */
package com.talviren.ixnetix.server;

import java.util.LinkedHashMap;
import java.util.Map;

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
    static Map<String, Object> user(State st, State.User u, State.User viewer, String token) {
        boolean self = viewer != null && viewer.userId == u.userId;
        boolean vip = st.isVip(u);
        Map<String, Object> m = obj(
                "id", u.userId, "userId", u.userId, "token", token,
                "nickName", u.nickName, "headImgUrl", u.headImgUrl, "bgImgUrl", u.bgImgUrl,
                "gender", u.gender, "signature", u.signature, "contact", u.contact,
                "userAddress", u.userAddress, "level", u.level, "creditLevel", u.creditLevel,
                "vipStatus", vip ? 1 : 2, "vipLevel", vip ? u.vipLevel : null, "vipLevelDesc", vip ? vipDesc(u.vipLevel) : null,
                "authType", u.authType, "extStatus", u.extStatus,
                "isFollow", st.follows(viewer, u) ? 1 : 2, "isHasColumn", u.hasColumn ? 1 : 2,
                "fansCount", st.fansCount(u), "collectCount", st.followed(u).size(), "appraisalCount", 0);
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
    static Map<String, Object> shop(State st, State.User u) {
        return obj("userId", u.userId, "nickName", u.nickName, "headImgUrl", u.headImgUrl,
                "signature", u.signature, "authtype", Integer.valueOf(2).equals(u.authType) ? 1 : 2,
                "creditLevel", u.creditLevel, "level", u.level, "vipLevel", st.isVip(u) ? u.vipLevel : null);
    }
}
