/*
 * A plain stand-in for WeChat's sign-in service (outside, not rebuilt), served beside the backend
 * stand-in under /sns/ with WeChat's own answers (plain JSON, errcode on failure): the app's
 * WXEntryActivity trades the code that WeChat handed it for an access token, then the token for the
 * user's profile. Codes come from authorize(), which the host calls when it answers as the WeChat app.
 */
package com.talviren.ixnetix.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public final class WechatSignIn {
    /** WeChat users by nickname: the profile the service hands out (openid, unionid, nickname, sex, headimgurl). */
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, JsonObject> codes = new HashMap<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private int next = 1;

    /** The WeChat user `nickname` agrees to sign in to the app: a one-time code for the app. */
    public synchronized String authorize(String nickname, int sex) {
        JsonObject user = users.computeIfAbsent(nickname, k -> {
            JsonObject u = new JsonObject();
            u.addProperty("openid", "wx-open-" + next);
            u.addProperty("unionid", "wx-union-" + next++);
            u.addProperty("nickname", nickname);
            u.addProperty("sex", sex);
            u.addProperty("headimgurl", "");
            return u;
        });
        String code = "wx-code-" + Long.toHexString(Double.doubleToLongBits(Math.random()));
        codes.put(code, user);
        return code;
    }

    synchronized JsonObject serve(Req r) {
        if (r.path.equals("/sns/oauth2/access_token")) {
            JsonObject user = r.str("code") == null ? null : codes.remove(r.str("code"));
            if (user == null) {
                return error(40029, "invalid code");
            }
            String token = "wx-token-" + Long.toHexString(Double.doubleToLongBits(Math.random()));
            tokens.put(token, user);
            JsonObject t = new JsonObject();
            t.addProperty("access_token", token);
            t.addProperty("expires_in", 7200);
            t.addProperty("openid", user.get("openid").getAsString());
            t.addProperty("scope", "snsapi_userinfo");
            t.addProperty("unionid", user.get("unionid").getAsString());
            return t;
        }
        if (r.path.equals("/sns/userinfo")) {
            JsonObject user = r.str("access_token") == null ? null : tokens.get(r.str("access_token"));
            if (user == null || !user.get("openid").getAsString().equals(r.str("openid"))) {
                return error(40001, "invalid credential, access_token is invalid");
            }
            return user.deepCopy();
        }
        return error(40066, "invalid url");
    }

    private static JsonObject error(int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("errcode", code);
        e.addProperty("errmsg", message);
        return e;
    }
}
