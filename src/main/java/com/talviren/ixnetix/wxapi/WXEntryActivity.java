/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent both pass the intent to the shared API,
 * which calls back onReq or onResp. For a successful sign-in answer, a worker thread trades the
 * code for a token and then a profile in two HTTP GETs to the address getApiUrl picks. Only a
 * profile that has a unionid is broadcast. Every path ends in finish(); on the network path it
 * runs on the UI thread after the requests end or fail.
 */
package com.talviren.ixnetix.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixnetix.lib.common.broadcast.LocalBroadcastUtil;
import com.ixnetix.lib.common.debug.EnvironmentUtil;
import com.ixnetix.lib.util.DebugUtil;
import com.talviren.ixnetix.account.utils.WxShareAndLoginUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * WeChat answers the app's requests here. A sign-in answer carries a code: it is exchanged at
 * WeChat's sign-in service for an access token and then the user's profile, which goes to
 * LoginActivity in the WECHAT_INFO broadcast (extra INFO, the profile's JSON).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxShareAndLoginUtils.getApi(this).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery, so a later read does not see
        // the intent the activity was first started with.
        setIntent(intent);
        WxShareAndLoginUtils.getApi(this).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a sign-in answer with ERR_OK goes on. A cancel, a denial or any other response type
        // closes the screen at once.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            final String code = ((SendAuth.Resp) resp).code;
            // The two HTTP calls block, and Android throws NetworkOnMainThreadException for
            // network access on the main thread, so they run on a new thread while the activity
            // stays open.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchUserInfo(code);
                }
            }).start();
        } else {
            finish();
        }
    }

    private void fetchUserInfo(String code) {
        try {
            String api = getApiUrl();
            // The code goes into a query string, so it is URL-encoded. An answer that is not JSON
            // throws here and ends in the catch below.
            JSONObject token = new JSONObject(get(api + "/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID"
                    + "&secret=YOUR_WECHAT_APP_SECRET&code=" + URLEncoder.encode(code, "UTF-8")
                    + "&grant_type=authorization_code"));
            // An error answer has no access_token, so nothing is broadcast and the screen just
            // closes.
            if (token.has("access_token")) {
                // LoginActivity reads the nickname back from ISO-8859-1 into UTF-8, so the
                // profile is passed on as get() decoded it.
                String userInfo = get(api + "/sns/userinfo?access_token=" + URLEncoder.encode(token.getString("access_token"), "UTF-8")
                        + "&openid=" + URLEncoder.encode(token.getString("openid"), "UTF-8"));
                // Without a unionid the sign-in ends silently, and LoginActivity gets no
                // broadcast.
                if (new JSONObject(userInfo).has("unionid")) {
                    LocalBroadcastUtil.sendBroadcast(new Intent("WECHAT_INFO").putExtra("INFO", userInfo));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "WeChat sign-in failed", e);
        }
        // This runs whatever happened above, so the activity always closes. finish is posted to
        // the UI thread because this code runs on the worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /** WeChat's sign-in service; a debuggable build may point elsewhere with key_environment_wechat_api. */
    private static String getApiUrl() {
        String url = "https://api.weixin.qq.com";
        // Only a debuggable build consults the environment setting; a release build always uses
        // the fixed address.
        if (DebugUtil.isDebuggable()) {
            url = EnvironmentUtil.getEnvironmentValue("key_environment_wechat_api", url);
        }
        return url;
    }

    /** The answer's bytes as ISO-8859-1 text. */
    private static String get(String url) throws IOException {
        // An HTTP error status (400 and up) makes getInputStream throw an IOException, which
        // reaches fetchUserInfo's catch.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // try-with-resources closes the stream and the finally disconnects, even when reading
        // throws.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the body in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // ISO-8859-1 maps each byte to exactly one char, so the UTF-8 bytes survive and can be
            // decoded again later. For example, é (bytes C3 A9) arrives as the two chars Ã and ©.
            // JSON parsing still works because its syntax is ASCII.
            return out.toString("ISO-8859-1");
        } finally {
            connection.disconnect();
        }
    }
}
