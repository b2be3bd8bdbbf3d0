package com.talviren.ixnetix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.media.MediaRecorder;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.AdapterView;
import android.view.ViewGroup;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.support.v4.content.LocalBroadcastManager;

import com.billy.cc.core.component.CC;
import com.talviren.ixnetix.account.model.UserManager;
import com.talviren.ixnetix.account.share.ShareHelper;
import com.talviren.ixnetix.account.utils.WxShareAndLoginUtils;
import com.talviren.ixnetix.mall.NumericKeyboard;
import com.talviren.ixnetix.me.MeNumericKeyboard;
import com.talviren.ixnetix.server.BackendServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * A test runs the app from its manifest's Application, as a fresh process would. Robolectric keeps
 * static singletons between tests, so what the last app left in them is dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.Recorder.class)
public abstract class AppTest {

    /** The device's camera recorder: once it stops, its recording is a small video in the file the app gave it. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try {
                video(new File(getOutputPath()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** As a phone does when a screen shows: each shown SurfaceView not yet in `given` gets its surface, its holder's callbacks hear surfaceCreated and surfaceChanged. */
    public static void giveSurfaces(View v, Set<SurfaceHolder> given) {
        if (v instanceof SurfaceView && v.isShown() && given.add(((SurfaceView) v).getHolder())) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
            holder.emitSurfaceChanged(PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) giveSurfaces(((ViewGroup) v).getChildAt(i), given);
    }

    @After
    public void endProcess() throws Exception {
        // What the app still has running (answers, toasts from its threads) lands in the test that started it:
        // its requests still on the HTTP threads are waited for (a few seconds at most), and their answers handled.
        Field executor = HttpTask.class.getDeclaredField("HTTP_EXECUTOR");
        executor.setAccessible(true);
        ThreadPoolExecutor http = ((PriorityExecutor) executor.get(null)).getThreadPoolExecutor();
        BooleanSupplier requests = () -> http.getActiveCount() > 0 || !http.getQueue().isEmpty();
        for (int i = 0; i < 150; i++) {
            boolean before = requests.getAsBoolean();
            Thread.sleep(20);
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException afterTheTest) {
                break;
            }
            if (i >= 4 && !before && !requests.getAsBoolean()) break;
        }
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Field components = CC.class.getDeclaredField("COMPONENTS");
        components.setAccessible(true);
        ((Map<?, ?>) components.get(null)).clear();
        for (Class<?> c : new Class<?>[]{UserManager.class, ShareHelper.class, WxShareAndLoginUtils.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive() && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Starts the backend replacement and points the app's settings at it (and at its WeChat sign-in stand-in), as the start command does. */
    public static BackendServer startBackend() {
        BackendServer server = BackendServer.start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("debug_setting", Context.MODE_PRIVATE).edit()
                .putString("key_environment_rpc", server.getBaseUrl())
                .putString("key_environment_wechat_api", server.getBaseUrl()).commit();
        return server;
    }

    /**
     * The device's part at start: storage is mounted with its public folders (DCIM...) in it, and the
     * app is installed signed with its release certificate. Robolectric cannot parse an archive file,
     * so the device's parser answer for the update download is given here: the backend's update
     * package is this app, signed alike.
     */
    public static void prepareDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.signatures = new Signature[]{new Signature("30820122300d06092a864886f70d01010105000382010f00")};
        PackageInfo update = new PackageInfo();
        update.packageName = installed.packageName;
        update.signatures = installed.signatures;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/littleCoinDownload/update.apk", update);
        for (String other : new String[]{WECHAT, Tencent.QQ_PACKAGE}) {
            PackageInfo p = new PackageInfo();
            p.packageName = other;
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = other;
            p.applicationInfo.metaData = new Bundle();
            p.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WECHAT_PAY);
            shadowOf(app.getPackageManager()).installPackage(p);
        }
    }

    /** A small 5 s video at f; the device's media player knows its length and first frame. */
    public static File video(File f) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), "\0\0\0\20ftypisom\0\0\2\0\0\0\0\10mdat".getBytes(StandardCharsets.ISO_8859_1));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaMetadataRetriever.addFrame(f.getPath(), 1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        return f;
    }

    /** The file where the app asked the camera or crop screen to write (a file, or its FileProvider root "external"). */
    public static File output(Intent asked) {
        Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        return "file".equals(out.getScheme()) ? new File(out.getPath()) : new File(Environment.getExternalStorageDirectory(), out.getPath().substring(9));
    }

    public static final String WECHAT = "com.tencent.mm";
    /** Where the device's WeChat takes payment requests; the OpenSDK reads it from WeChat's meta-data. */
    public static final String WECHAT_PAY = WECHAT + ".pay.PayEntryActivity";

    /**
     * The WeChat app's answer once its user agrees to sign in to this app: WeChat's sign-in service
     * (the stand-in in the backend) issues a code, and WeChat hands it to the app's WXEntryActivity
     * through WeChat's SDK channel. Returns the intent that starts WXEntryActivity.
     */
    public static Intent wechatSignInAnswer(BackendServer server, String nickname) {
        Application app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = server.wechat().authorize(nickname, 1);
        return wechatAnswers(resp, app.getPackageName() + ".wxapi.WXEntryActivity");
    }

    /**
     * WeChat Pay's answer to the app's PayReq. It is a billing service that this host cannot reach,
     * so it answers unpaid; only a test that confirmed the payment at the backend passes paid.
     */
    public static Intent wechatPayAnswer(String prepayId, boolean paid) {
        PayResp resp = new PayResp();
        resp.errCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.prepayId = prepayId;
        return wechatAnswers(resp, RuntimeEnvironment.getApplication().getPackageName() + ".wxapi.WXPayEntryActivity");
    }

    /** WeChat hands its answer to the app's activity through its SDK channel; returns the intent that starts it. */
    private static Intent wechatAnswers(BaseResp resp, String activity) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = activity;
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return WECHAT;
            }
        }, args);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The QQ app's answer to a login request once its user agrees: the token and the user's profile. */
    public static Intent qqSignInAnswer(String nickname) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("openid", "qq-open-" + nickname.hashCode());
        answer.put("access_token", "qq-token-" + System.nanoTime());
        answer.put("expires_in", "7776000");
        answer.put("nickname", nickname);
        answer.put("gender", "女");
        answer.put("figureurl", "");
        return new Intent().putExtra(Tencent.KEY_RESPONSE, answer.toString());
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    // ---- what a user sees and where it stands, shared by the screen tests -------------------

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap lands on the view or the nearest ancestor that takes taps; a list's cell goes to the list. */
    public static void tap(View v) {
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.isClickable()) {
            assertTrue(v.isEnabled());
            v.performClick();
        } else {
            ((AdapterView<?>) v.getParent()).performItemClick(v, ((AdapterView<?>) v.getParent()).getPositionForView(v), 0);
        }
        idle();
    }

    public static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /** The dialog on screen that shows text (a request's progress dialog may have come after it). */
    public static Dialog dialog(String text) throws Exception {
        Dialog[] hit = new Dialog[1];
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                hit[0] = d.isShowing() && find(d.getWindow().getDecorView(), text) != null ? d : hit[0];
            }
            return hit[0] != null;
        });
        return hit[0];
    }

    /** Digits pressed on a pay password's number pad (the mall's or Me's), key by key as a finger would. */
    public static void pressDigits(View pad, String digits) {
        List<RectF> keys = pad instanceof NumericKeyboard ? ((NumericKeyboard) pad).getRectFList() : ((MeNumericKeyboard) pad).getRectFList();
        for (char c : digits.toCharArray()) {
            RectF key = keys.get(c == '0' ? 11 : c - '0');
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, key.centerX(), key.centerY(), 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, key.centerX(), key.centerY(), 0));
        }
    }

    protected static TextView shown(View v, String text) {
        TextView hit = v.isShown() && v instanceof TextView && !(v instanceof EditText) && text.equals(((TextView) v).getText().toString()) ? (TextView) v : null;
        for (int i = 0; hit == null && v.isShown() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            hit = shown(((ViewGroup) v).getChildAt(i), text);
        }
        return hit;
    }

    /** The shown text (not a field) under root that reads text (a list root is scrolled through as a finger would), else null. */
    public static TextView find(View root, String text) {
        TextView hit = shown(root, text);
        for (int p = 0; hit == null && root instanceof RecyclerView && ((RecyclerView) root).getAdapter() != null
                && p < ((RecyclerView) root).getAdapter().getItemCount(); p++) {
            ((RecyclerView) root).scrollToPosition(p);
            idle();
            hit = shown(root, text);
        }
        return hit;
    }

    public static TextView see(View root, String text) throws Exception {
        TextView[] hit = new TextView[1];
        await(() -> (hit[0] = find(root, text)) != null);
        return hit[0];
    }

    public static TextView see(Activity a, String text) throws Exception {
        return see(a.getWindow().getDecorView(), text);
    }

    /** The list row (of a RecyclerView or a ListView) that holds v. */
    public static View row(View v) {
        return v.getParent() instanceof RecyclerView || v.getParent() instanceof AdapterView ? v : row((View) v.getParent());
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }
}
