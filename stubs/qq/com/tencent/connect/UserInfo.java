// Plain stand-in for the QQ Open SDK's UserInfo (QQ's user-info service is outside): answers with the
// profile that QQ handed over when this token signed in, or an error for a token it does not know.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        JSONObject login = token.isSessionValid() ? Tencent.profileOf(token.getAccessToken()) : null;
        if (login == null) {
            listener.onError(new UiError(100030, "the access token is not valid", null));
            return;
        }
        try {
            JSONObject profile = new JSONObject();
            profile.put("ret", 0);
            profile.put("nickname", login.optString("nickname"));
            profile.put("gender", login.optString("gender"));
            profile.put("figureurl", login.optString("figureurl"));
            listener.onComplete(profile);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), null));
        }
    }
}
