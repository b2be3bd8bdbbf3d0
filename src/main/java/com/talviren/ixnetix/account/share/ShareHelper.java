/*
 * Starts QQ shares of a local image or a web page through the Tencent SDK, with the Context stored
 * by a lazily created singleton. Each share builds a new Tencent instance from the stored
 * context's application context, fills a Bundle of share keys and passes the caller's context,
 * cast to Activity, to shareToQQ. The results go to a listener whose callbacks are all empty.
 */
package com.talviren.ixnetix.account.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class ShareHelper {
    private Context context;
    /**
     * Holds the one shared instance; the Context kept inside it is whichever one the first
     * getInstance call passed.
     */
    private static ShareHelper sInstance;

    private ShareHelper(Context context){
        this.context=context;
    }

    /**
     * The first call creates and keeps the instance; later calls return it and ignore their
     * context argument.
     */
    public static ShareHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UserHttpHelper.class) {
                sInstance = new ShareHelper(context);
            }
        }

        return sInstance;
    }

    /**
     * The context argument is cast to Activity, so it must be an Activity or the cast throws
     * before anything is shared.
     */
    public void shareImageToQq(Context context, String localUrl) {
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.context.getApplicationContext());

        final Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", localUrl);

        mTencent.shareToQQ((Activity) context, params, new BaseUiListener());
    }

    //分享网页给qq
    public void shareWebpageToQq(Context context, String url, String title, String summary, String imageUrl) {
        // The fallback logo below is used only when imageUrl is null; an empty string is passed
        // through unchanged.
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.context.getApplicationContext());

        final Bundle params = new Bundle();
        params.putString("targetUrl", url);
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        if (imageUrl == null) {
            params.putString("imageUrl", "https://cdn.example/app_logo%2Fapp_logo.png");
        } else {
            params.putString("imageUrl", imageUrl);
        }
        params.putString("appName", "示例应用");

        mTencent.shareToQQ((Activity) context, params, new BaseUiListener());
    }

    /**
     * Empty callbacks, so completion, error and cancel are received but nothing reacts to them.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }

}
