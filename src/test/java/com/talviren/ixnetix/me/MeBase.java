package com.talviren.ixnetix.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnetix.lib.util.Md5Utils;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.global.Temporary;
import com.talviren.ixnetix.AgentActivity;
import com.talviren.ixnetix.AppTest;
import com.talviren.ixnetix.account.AccountTest;
import com.talviren.ixnetix.account.activitys.LoginActivity;
import com.talviren.ixnetix.me.activitys.SettingActivity;
import com.talviren.ixnetix.server.BackendServer;
import com.talviren.ixnetix.tablauncher.TabLauncherActivity;
import com.talviren.ixnetix.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

/** What the Me tests share: the backend, the Me tab and Settings, and a user's screen helpers. */
public abstract class MeBase extends AppTest {

    BackendServer server;
    protected TabLauncherActivity tabs;

    @Before
    public void setUp() {
        server = startBackend();
        prepareDevice();
    }

    @After
    public void tearDown() {
        Temporary.isInvite = 2;
        server.stop();
    }

    protected static void type(Activity a, int id, String text) {
        TextView field = a.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }


    protected static void toast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Intent next() throws Exception {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The intent of the screen the app started last, which must be cls. */
    protected static Intent next(Class<?> cls) throws Exception {
        Intent next = next();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    protected static <T extends Activity> T open(Class<T> cls) throws Exception {
        return Robolectric.buildActivity(cls, next(cls)).setup().get();
    }

    /** A screen opened with the intent the app starts it with (extras as name, value pairs). */
    static <T extends Activity> T screen(Class<T> cls, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A screen that `from` started for a result. */
    static IntentForResult forResult(Activity from, Class<?> cls) throws Exception {
        next(cls);
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /** Hands back to `from` what the screen it started for a result finished with. */
    static void back(Activity from, IntentForResult asked, Activity done) {
        shadowOf(from).receiveResult(asked.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    /** Picks names, one a dialog, in the region picker's dialogs. */
    static void region(String... names) {
        for (String name : names) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ListAdapter items = dialog.getListView().getAdapter();
            int i = 0;
            while (!name.equals(String.valueOf(items.getItem(i)))) {
                i++;
            }
            shadowOf(dialog).clickOnItem(i);
            idle();
        }
    }

    /** The code the last tap had sent to phone, as its owner reads it. */
    String sms(String phone, String before) throws Exception {
        await(() -> server.state().lastSmsCode(phone) != null && !Objects.equals(before, server.state().lastSmsCode(phone)));
        return server.state().lastSmsCode(phone);
    }

    /** Taps the view that sends a code to phone and returns the code sent, once the app has its answer. */
    String code(View send, String phone) throws Exception {
        String before = server.state().lastSmsCode(phone);
        ShadowToast.reset();
        tap(send);
        toast("验证码已发送");
        return sms(phone, before);
    }

    /**
     * The app's start from its launcher, the guide seen before: storage allowed, the update check
     * (which stores what the server says, such as isInvite), then the tabs.
     */
    TabLauncherActivity start() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("IS_FIRST", 0).edit().putBoolean("IS_FIRST", false).commit();
        Activity agent = Robolectric.buildActivity(AgentActivity.class).setup().get();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        agent.onRequestPermissionsResult(0x141, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        return meTab(next(TabLauncherActivity.class));
    }

    /** The Me tab of a fresh start of the tabs. */
    TabLauncherActivity meTab() {
        return meTab(null);
    }

    TabLauncherActivity meTab(Intent intent) {
        return tab(intent, com.talviren.ixnetix.tablauncher.R.id.navigation_me);
    }

    /** The tabs started with intent, on the tab bar's item. */
    protected TabLauncherActivity tab(Intent intent, int item) {
        tabs = Robolectric.buildActivity(TabLauncherActivity.class, intent).setup().get();
        ((BottomNavigationView) tabs.findViewById(com.talviren.ixnetix.tablauncher.R.id.navigation)).setSelectedItemId(item);
        idle();
        return tabs;
    }

    /** Logs in with the seed password and opens the Me tab. */
    protected TabLauncherActivity me(String phone) throws Exception {
        AccountTest.logIn(phone, "123456");
        return meTab();
    }

    /** Me tab › the gear. */
    SettingActivity settings(String phone) throws Exception {
        AccountTest.logIn(phone, "123456");
        return settings();
    }

    SettingActivity settings() throws Exception {
        tap(meTab(), R.id.fragment_me_iv_setting);
        return open(SettingActivity.class);
    }

    /** Logs in through WeChat as a new user of it (no phone): the login screen, WeChat's answer. */
    void wechat(String nickname) throws Exception {
        AccountAppUtil.forceGetLoginUser(RuntimeEnvironment.getApplication(), null);
        LoginActivity login = open(LoginActivity.class);
        tap(login, com.talviren.ixnetix.account.R.id.activity_login_iv_wechat_login);
        assertEquals(WECHAT, next().getComponent().getPackageName());
        Robolectric.buildActivity(WXEntryActivity.class, wechatSignInAnswer(server, nickname)).setup();
        await(login::isFinishing);
    }

    static int drawn(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** A request to the backend as another phone's app would send it (form parameters); the answer's envelope. */
    JsonObject call(String path, Object... kv) throws Exception {
        StringBuilder q = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            q.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(q.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A seeded user's token, as the app logs in. */
    String token(String phone) throws Exception {
        return call("/user/user/login", "phone", phone, "loginPwd", Md5Utils.md5("123456")).getAsJsonObject("data").get("token").getAsString();
    }

    static int myId() {
        return AccountAppUtil.getToken().getUserId();
    }

    static void assertShown(boolean shown, View v) {
        assertEquals(shown, v.getVisibility() == View.VISIBLE);
    }
}
