// Plain stand-in for the QQ Open SDK's Tencent class (the SDK is not served, and QQ's sign-in service
// is outside). A login or share is handed to the QQ app on the device (package com.tencent.mobileqq)
// as an activity request; the QQ app's answer comes back through the activity result, which
// onActivityResultData / handleResultData turn into the listener's callback. The login answer
// ("key_response", JSON) holds openid, access_token and expires_in, and the profile that UserInfo
// answers for that token (nickname, gender, figureurl).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.open.LOGIN";
    public static final String ACTION_SHARE = "com.tencent.open.SHARE";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final String KEY_RESPONSE = "key_response";

    /** The profile QQ handed over at login, by access token: what the user-info request answers. */
    private static final Map<String, JSONObject> PROFILES = new HashMap<>();

    private final Context context;
    private final QQToken token;

    private Tencent(String appId, Context context) {
        this.context = context;
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    private boolean qqInstalled() {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private int ask(Activity activity, Intent request, int requestCode, IUiListener listener) {
        if (!qqInstalled()) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return -1;
        }
        activity.startActivityForResult(request.setPackage(QQ_PACKAGE).putExtra("appid", token.getAppId()), requestCode);
        return 0;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        return ask(activity, new Intent(ACTION_LOGIN).putExtra("scope", scope), REQUEST_LOGIN, listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        ask(activity, new Intent(ACTION_SHARE).putExtras(params), REQUEST_QQ_SHARE, listener);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public QQToken getQQToken() {
        return token;
    }

    public static JSONObject profileOf(String accessToken) {
        return PROFILES.get(accessToken);
    }

    /** Hands QQ's answer to a login or share request to the listener; false for other requests. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            handleResultData(data, listener);
        } else {
            listener.onCancel();
        }
        return true;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        String answer = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        if (answer == null) {
            listener.onError(new UiError(-4, "no answer from QQ", null));
            return;
        }
        try {
            JSONObject json = new JSONObject(answer);
            if (json.has("access_token")) {
                PROFILES.put(json.getString("access_token"), json);
            }
            listener.onComplete(json);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad answer from QQ", answer));
        }
    }
}
