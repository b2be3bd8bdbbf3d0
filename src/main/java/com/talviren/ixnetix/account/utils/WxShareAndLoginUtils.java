/*
 * Sends WeChat requests for image, web page and mini-program sharing, payment and login through
 * one lazily created IWXAPI. Every public sender first calls checkWxInstalled, which creates and
 * registers the shared API through getApi and shows a toast and stops if WeChat is missing. Web
 * page and mini-program shares fetch or decode a cover image on a new thread, shrink it into
 * thumbnail PNG bytes through ImageUtil and send the request from that thread. If the image can't
 * be had, the request is silently never sent.
 */
package com.talviren.ixnetix.account.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.talviren.ixnetix.account.R;
import com.talviren.ixnetix.rpc.model.WechatPayDto;
import com.ixnetix.lib.util.UpLoadImgUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

//这个工具类主要用于微信的分享，登录，支付
public class WxShareAndLoginUtils {
    public static int defaultShareType = 0;

    public static int defaultShareMode = 1;

    /**
     * Created once by getApi and reused by every sender; each sender reaches it only after
     * checkWxInstalled has run getApi, so it is set before sendReq.
     */
    private static IWXAPI wxApi;

    /**
     * Blocking download, run only on background threads here, since Android forbids network access
     * on the main thread. Returns null when the URL is malformed, the connection or read fails, or
     * decodeStream can't decode the data.
     */
    public static Bitmap downloadBitmap(String url) {
        URL remote_url;
        try {
            remote_url = new URL(url);
            URLConnection connection = remote_url.openConnection();
            connection.connect();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The first context given creates the API and registers the app ID once; later contexts are
     * ignored.
     */
    public static IWXAPI getApi(Context context) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        return wxApi;
    }

    /**
     * Calls getApi first so wxApi is set even when this is the first WeChat call.
     */
    private static boolean checkWxInstalled(Context context) {
        getApi(context);
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(context.getApplicationContext(), "请先安装微信应用", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    //weixinShareType为微信分享场景
    public static void shareImageToWx(Context context, Bitmap image, int weixinShareType) {
        if (!checkWxInstalled(context)) {
            return;
        }
        // The full image goes into the message; the caller keeps ownership of it, as it is never
        // recycled here.
        WXImageObject imgObj = new WXImageObject(image);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // 50x50 thumbnail copy, encoded to PNG and recycled by toPngBytes(..., true).
        Bitmap thumbBmp = Bitmap.createScaledBitmap(image, 50, 50, true);
        msg.thumbData = ImageUtil.toPngBytes(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds as text tags the request, so two sends in the same
        // millisecond share a tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // The scene comes straight from the caller's weixinShareType.
        req.scene = weixinShareType;
        wxApi.sendReq(req);
    }

    public static void payWithWx(Context context, WechatPayDto wechatPayDto) {
        if (!checkWxInstalled(context)) {
            return;
        }

        // Every payment field except appId comes from the DTO returned by the server.
        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = wechatPayDto.getPartnerId();
        request.prepayId = wechatPayDto.getPrepayId();
        request.packageValue = wechatPayDto.getPackageValue();
        request.nonceStr = wechatPayDto.getNonceStr();
        // Concatenation turns the numeric timestamp into a string, e.g. 12345 becomes "12345".
        request.timeStamp = "" + wechatPayDto.getTimeStamp();
        request.sign = wechatPayDto.getSign();
        wxApi.sendReq(request);
    }

    //分享网页给微信
    public static void shareWebpageToWx(Context context, final String url, final String title, final String description, final String imageUrl, final int weixinShareType) {
        if (!checkWxInstalled(context)) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        // A null description is sent as an empty string rather than null.
        if (description == null) {
            msg.description = "";
        } else {
            msg.description = description;
        }

        // The thumbnail is downloaded off the calling thread; msg is final so this thread can fill
        // thumbData and send it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp;
                if (imageUrl != null) {
                    bmp = downloadBitmap(imageUrl);
                } else {
                    // Without an imageUrl the fixed app logo is downloaded instead.
                    bmp = downloadBitmap("https://cdn.example/app_logo%2Fapp_logo.png");
                }
                if (bmp == null) {
                    return;
                }
                // The downloaded bitmap is recycled right after scaling, and the 50x50 copy is
                // recycled inside toPngBytes.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 50, 50, true);
                bmp.recycle();
                msg.thumbData = ImageUtil.toPngBytes(thumbBmp, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = weixinShareType;
                wxApi.sendReq(req);
            }
        }).start();
    }

    //分享小程序给微信
    public static void shareMiniProgramToWx(Context context, String title, String description, String imageUrl, String path, String webpageUrl, int shareModel) {
        if (!checkWxInstalled(context)) {
            return;
        }

        Log.e("aaaaaaaaaaaaaaaaaa", "分享小程序链接！");
        // Casts context to Activity, so a non-Activity context fails here before any thread
        // starts.
        new UpLoadImgUtil((Activity) context);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // One-element arrays hold the bitmaps inside the anonymous Runnable.
                Bitmap[] bmp = new Bitmap[1];
                Bitmap[] thumbBmp = new Bitmap[1];
                // Cover choice: imageUrl set and shareModel 4 uses store_default_img; imageUrl set
                // otherwise downloads imageUrl; imageUrl null and path null downloads the logo;
                // imageUrl null with a path uses store_default_img for shareModel 4, else
                // share_default.
                if (imageUrl != null) {
                    if (shareModel == 4) {
                        bmp[0] = BitmapFactory.decodeResource(context.getResources(), R.mipmap.store_default_img);
                    } else {
                        bmp[0] = downloadBitmap(imageUrl);
                    }
                } else {
                    if (path == null) {
                        bmp[0] = downloadBitmap("https://cdn.example/app_logo%2Fapp_logo.png");
                    } else {
                        if (shareModel == 4) {
                            bmp[0] = BitmapFactory.decodeResource(context.getResources(), R.mipmap.store_default_img);
                        } else {
                            bmp[0] = BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_default);
                        }
                    }
                }
                if (bmp[0] == null) {
                    return;
                }
                if (bmp.length <= 0) {
                    return;
                }

                // Draws the chosen image into the cover layout at 200x160; makeQrCoverBitmap also
                // casts context to Activity.
                Bitmap bitmap = makeQrCoverBitmap(context, bmp[0]);
                if (bitmap == null) {
                    return;
                }

                // Scales the rendered cover to 200x160 again; toPngBytes encodes that copy and
                // recycles it.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 200, 160, true);
                if (scaledBitmap == null) {
                    return;
                }

                thumbBmp[0] = scaledBitmap;
                byte[] data = ImageUtil.toPngBytes(thumbBmp[0], true);
                if (data == null) {
                    return;
                }

                //回收位图
                bmp[0].recycle();
                bitmap.recycle();

                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                miniProgramObj.webpageUrl = webpageUrl;
                // The type is fixed to the release build, whatever shareModel is.
                miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
                miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";     // 小程序原始id
                miniProgramObj.path = path;            //小程序页面路径；

                WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                msg.title = title;                     // 小程序消息title
                msg.description = description;               // 小程序消息desc
                msg.thumbData = data;                      // 小程序消息封面图片


                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // Mini-program shares always go to the chat-session scene; no scene parameter is
                // taken.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                wxApi.sendReq(req);
            }
        }).start();

    }

    /**
     * Inflates the cover layout without a parent, puts the image in it and renders it to a bitmap,
     * using the view's drawing cache.
     */
    private static Bitmap makeQrCoverBitmap(Context context, Bitmap coveredBitmap) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_share_qrcoverimg, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.layout_share_qrcoverimg);

        // The view is detached, so the image is set on the calling thread before the drawing
        // cache is built.
        imageView.setImageBitmap(coveredBitmap);

        // The drawing cache must be enabled before buildDrawingCache, or getDrawingCache returns
        // no bitmap.
        view.setDrawingCacheEnabled(true);
        int measuredWidth = 200;
        int measuredHeight = 160;
        // EXACTLY specs force a 200x160 size whatever the layout's own dimensions say.
        view.measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, measuredWidth, measuredHeight);
        view.buildDrawingCache();
        // Returns the view's cached bitmap; the view is never attached or kept.
        return view.getDrawingCache();
    }

    //用微信登录
    public static void loginWithWx(Context context) {
        if (!checkWxInstalled(context)) {
            return;
        }

        //发起微信授权
        final SendAuth.Req req = new SendAuth.Req();
        // Requests authorization with access to the user's profile.
        req.scope = "snsapi_userinfo";
        // A fixed state string, which WeChat returns unchanged with the login response.
        req.state = "test_login";
        wxApi.sendReq(req);
    }
}
