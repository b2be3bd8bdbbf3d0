/*
 * Tests the account flows through the real screens against a local backend: log in by phone,
 * WeChat or QQ, register, reset a password, read the agreement, and log out. Each test reaches the
 * login screen the way a user would, through a login-gated entry point such as the Message tab. It
 * then types into fields, taps buttons and follows each started intent into the next activity.
 * Results are checked through toasts, the current user, the remembered-account store, the chat
 * client and local broadcasts. Backend state such as sent SMS codes is read back from the server
 * so tests can enter the right code.
 */
package com.talviren.ixnetix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.http.BaseHttpCallBackTest;
import com.talviren.ixnetix.AppTest;
import com.talviren.ixnetix.account.activitys.ForgetPsdActivity;
import com.talviren.ixnetix.account.activitys.LoginActivity;
import com.talviren.ixnetix.account.activitys.NewPsdActivity;
import com.talviren.ixnetix.account.activitys.RegisterActivity;
import com.talviren.ixnetix.account.activitys.RegisterSetpsdActivity;
import com.talviren.ixnetix.account.activitys.UserAgreeActivity;
import com.talviren.ixnetix.account.model.UserManager;
import com.talviren.ixnetix.rpc.model.AccountDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.server.BackendServer;
import com.talviren.ixnetix.me.activitys.SettingActivity;
import com.talviren.ixnetix.tablauncher.TabLauncherActivity;
import com.talviren.ixnetix.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

/** Log in, register, reset the password and log out, from the Message tab that asks a logged-out user to log in. */
public class AccountTest extends AppTest {

    /**
     * Started and stopped around each test, so registrations and password changes begin from the
     * same backend data.
     */
    private BackendServer server;
    /**
     * Local broadcast actions in the order they arrived; it starts empty because JUnit uses a new
     * instance for each test.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        server = startBackend();
        prepareDevice();
        BroadcastReceiver recorder = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        };
        // Listens for the "LOGOUT" action and both the login and logout actions, so A1 and A7 can
        // check that these were sent.
        IntentFilter filter = new IntentFilter("LOGOUT");
        filter.addAction("com.ixnetix.broadcast.ACTION_LOGIN");
        filter.addAction("com.ixnetix.broadcast.ACTION_LOGOUT");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(recorder, filter);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent nextStarted() throws Exception {
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the first non-null intent, so each call takes
        // exactly one started activity from the queue.
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Checks which screen the intent targets before building it, so a wrong screen fails here
        // with both class names.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** From the tabs, a logged-out user taps the Message tab and gets the login screen. */
    private LoginActivity loginFromMessageTab() throws Exception {
        // A logged-out user who selects the Message tab gets the login screen rather than the
        // message list.
        TabLauncherActivity tabs = Robolectric.buildActivity(TabLauncherActivity.class).setup().get();
        ((BottomNavigationView) tabs.findViewById(com.talviren.ixnetix.tablauncher.R.id.navigation))
                .setSelectedItemId(com.talviren.ixnetix.tablauncher.R.id.navigation_message);
        return open(LoginActivity.class, nextStarted());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Fills in phone and password before the tap, because the login button reads both fields when
     * it is clicked.
     */
    private static void login(LoginActivity login, String phone, String password) {
        type(login, R.id.activity_login_et_phonenumber, phone);
        type(login, R.id.activity_login_et_psd, password);
        tap(login, R.id.login_button);
    }

    /** Logs in as a user would: a login-gated call while logged out opens the login screen. */
    public static void logIn(String phone, String password) throws Exception {
        // Passing null here while logged out opens the login screen, which is then taken from the
        // started-activity queue.
        AccountAppUtil.forceGetLoginUser(RuntimeEnvironment.getApplication(), null);
        LoginActivity login = open(LoginActivity.class, nextStarted());
        login(login, phone, password);
        // Waits for the screen to close before waiting for the success toast, so the next toast
        // check starts after this login.
        await(login::isFinishing);
        await(() -> "登录成功".equals(BaseHttpCallBackTest.toast())); // toasts come from threads: this one is out of the way
    }

    private static UserDto user() {
        // The user that UserManager holds after a login, so tests can check the profile the
        // backend returned.
        return UserManager.getInstance(RuntimeEnvironment.getApplication()).getCurrentUser();
    }

    @Test
    public void A1_logInWithPhoneAndPasswordAndTheNumberIsRemembered() throws Exception {
        LoginActivity login = loginFromMessageTab();
        // A wrong password must leave the login screen open; only the second, correct attempt
        // closes it.
        login(login, "13800000002", "wrong-one");
        await(() -> "密码错误".equals(BaseHttpCallBackTest.toast()));
        assertFalse(login.isFinishing());

        login(login, "13800000002", "123456");
        await(login::isFinishing);
        assertEquals("藏友老王", user().getNickName());
        assertTrue(AccountAppUtil.isLogin());
        // A login also signs the chat client in, here as user "2".
        assertEquals("2", EMClient.getInstance().getCurrentUser());
        assertTrue(heard.contains("com.ixnetix.broadcast.ACTION_LOGIN"));
        // A successful login stores the phone number, which is the first entry the account store
        // returns.
        List<AccountDto> remembered = new AccountDao(login).findAllAccounts();
        assertEquals("13800000002", remembered.get(0).getAccountNumber());

        // A new login screen prefills the last remembered number.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000002", ((TextView) again.findViewById(R.id.activity_login_et_phonenumber)).getText().toString());
        // Clears the field first, so the later check shows that choosing from the list, not the
        // prefill, put the number back.
        type(again, R.id.activity_login_et_phonenumber, "");
        tap(again, R.id.acticity_login_rl_arrow);
        RecyclerView numbers = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.window_account_recyler);
        // A RecyclerView creates its rows only when laid out, and the popup has not laid it out,
        // so measure and layout are forced at 600 pixels wide.
        numbers.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        numbers.layout(0, 0, 600, numbers.getMeasuredHeight());
        // Takes the first row that has a number view; the click then goes to that view, or to its
        // parent row when the view sits inside one.
        TextView first = null;
        for (int i = 0; i < numbers.getChildCount() && first == null; i++) {
            first = numbers.getChildAt(i).findViewById(R.id.item_account_tv_number);
        }
        ((View) first.getParent() == numbers ? first : (View) first.getParent()).performClick();
        assertEquals("13800000002", ((TextView) again.findViewById(R.id.activity_login_et_phonenumber)).getText().toString());
    }

    @Test
    public void A2_logInWithWechat() throws Exception {
        LoginActivity login = loginFromMessageTab();
        tap(login, R.id.activity_login_iv_wechat_login);
        Intent toWechat = nextStarted();
        // Login goes out as an intent to the WeChat package, whose extras hold the auth request
        // that is read back here.
        assertEquals(WECHAT, toWechat.getComponent().getPackageName());
        SendAuth.Req asked = new SendAuth.Req(toWechat.getExtras());
        assertEquals("snsapi_userinfo", asked.scope);

        // Opens the WeChat callback activity with a signed-in answer for "微信小张", as WeChat would
        // on return.
        Robolectric.buildActivity(WXEntryActivity.class, wechatSignInAnswer(server, "微信小张")).setup();
        await(login::isFinishing);
        assertEquals("微信小张", user().getNickName());
        // The WeChat profile's gender comes through as 1 on the stored user.
        assertEquals(Integer.valueOf(1), user().getGender());
    }

    @Test
    public void A3_logInWithQq() throws Exception {
        LoginActivity login = loginFromMessageTab();
        tap(login, R.id.activity_login_iv_qq_login);
        // QQ login starts an activity for result, so the request is read from the for-result queue
        // and not from the plain started queue.
        IntentForResult toQq = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(Tencent.QQ_PACKAGE, toQq.intent.getPackage());

        // Feeds QQ's answer back as RESULT_OK, which finishes the login; this QQ profile arrives
        // with gender 2.
        shadowOf(login).receiveResult(toQq.intent, Activity.RESULT_OK, qqSignInAnswer("QQ小李"));
        await(login::isFinishing);
        assertEquals("QQ小李", user().getNickName());
        assertEquals(Integer.valueOf(2), user().getGender());
    }

    @Test
    public void A4_registerWithAnSmsCodeAndAnInviteCodeThenLogIn() throws Exception {
        LoginActivity login = loginFromMessageTab();
        tap(login, R.id.activity_login_tv_register);
        RegisterActivity register = open(RegisterActivity.class, nextStarted());

        type(register, R.id.activity_register_et_phonenumber, "13800000002");
        // A number that is already registered is refused before any SMS code is sent.
        tap(register, R.id.activity_register_tv_verify);
        await(() -> "该手机号已注册，请直接登录".equals(BaseHttpCallBackTest.toast()));

        type(register, R.id.activity_register_et_phonenumber, "13900000009");
        tap(register, R.id.activity_register_tv_verify);
        await(() -> "验证码已发送".equals(BaseHttpCallBackTest.toast())); // toasts come from threads: one at a time
        String code = server.state().lastSmsCode("13900000009");
        // Picks a code that is sure to be wrong: if the real code is "000000" it enters "111111",
        // else it enters "000000".
        type(register, R.id.activity_register_et_verify_code, code.equals("000000") ? "111111" : "000000");
        tap(register, R.id.activity_register_tv_next);
        await(() -> "验证码错误".equals(BaseHttpCallBackTest.toast()));

        type(register, R.id.activity_register_et_verify_code, code);
        type(register, R.id.activity_register_et_invite_code, "WANG02");
        tap(register, R.id.activity_register_tv_next);
        // A correct code and invite code lead to the password screen, which shows the number being
        // registered.
        RegisterSetpsdActivity setPassword = open(RegisterSetpsdActivity.class, nextStarted());
        assertEquals("13900000009", ((TextView) setPassword.findViewById(R.id.activity_register_setpsd_tv_account)).getText().toString());

        type(setPassword, R.id.activity_register_setpsd_et_psd, "abcdef");
        // The two passwords differ in the last character, so submitting must fail with the
        // mismatch toast.
        type(setPassword, R.id.activity_register_setpsd_et_psdconfig, "abcdeg");
        tap(setPassword, R.id.activity_register_setpsd_tv_submit);
        await(() -> "密码不一致".equals(BaseHttpCallBackTest.toast()));
        type(setPassword, R.id.activity_register_setpsd_et_psdconfig, "abcdef");
        tap(setPassword, R.id.activity_register_setpsd_tv_submit);
        await(setPassword::isFinishing);

        // The original login screen is still open and is reused; a newly registered account's
        // nickname is its phone number.
        login(login, "13900000009", "abcdef");
        await(login::isFinishing);
        assertEquals("13900000009", user().getNickName());
    }

    @Test
    public void A5_readTheUserAgreementFromRegistrationAndThroughAccountApp() throws Exception {
        RegisterSetpsdActivity setPassword = Robolectric.buildActivity(RegisterSetpsdActivity.class).setup().get();
        tap(setPassword, R.id.activity_register_setpsd_tv_useragreement);
        UserAgreeActivity agreement = open(UserAgreeActivity.class, nextStarted());
        assertTrue(((TextView) agreement.findViewById(R.id.activity_agreement_text)).getText().toString().contains("协议"));

        // The same agreement screen can be opened through the component call "AccountApp" with
        // action "go_useragreement", not only by a tap.
        com.billy.cc.core.component.CC.obtainBuilder("AccountApp").setContext(setPassword)
                .setActionName("go_useragreement").build().call();
        assertEquals(UserAgreeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void A6_resetAForgottenPasswordBySmsCode() throws Exception {
        LoginActivity login = loginFromMessageTab();
        tap(login, R.id.activity_login_tv_forgetpsd);
        ForgetPsdActivity forget = open(ForgetPsdActivity.class, nextStarted());
        type(forget, R.id.activity_forgetpsd_et_phonenumber, "13800000001");
        tap(forget, R.id.activity_forgetpsd_tv_verify);
        // The code exists only after the backend has recorded the SMS, so the test waits for it
        // before typing.
        await(() -> server.state().lastSmsCode("13800000001") != null);
        type(forget, R.id.activity_forgetpsd_et_verify_code, server.state().lastSmsCode("13800000001"));
        tap(forget, R.id.activity_forgetpsd_tv_next);
        NewPsdActivity newPassword = open(NewPsdActivity.class, nextStarted());
        type(newPassword, R.id.activity_newpsd_et_psd, "654321");
        type(newPassword, R.id.activity_newpsd_et_psdconfig, "654321");
        tap(newPassword, R.id.activity_newpsd_tv_submit);
        await(newPassword::isFinishing);
        await(() -> "密码重置成功，请重新登录".equals(BaseHttpCallBackTest.toast()));

        // After the reset the old password "123456" is refused and only "654321" logs in.
        login(login, "13800000001", "123456");
        await(() -> "密码错误".equals(BaseHttpCallBackTest.toast()));
        login(login, "13800000001", "654321");
        await(login::isFinishing);
        assertEquals("官方旗舰店", user().getNickName());
    }

    @Test
    public void A7_logOutFromSettings() throws Exception {
        // Logs in through the login-gated path first, so that a logout has a session to end.
        logIn("13800000002", "123456");
        TabLauncherActivity tabs = Robolectric.buildActivity(TabLauncherActivity.class).setup().get();
        ((BottomNavigationView) tabs.findViewById(com.talviren.ixnetix.tablauncher.R.id.navigation))
                .setSelectedItemId(com.talviren.ixnetix.tablauncher.R.id.navigation_me);
        // Runs the tab switch so the Me fragment and its settings button exist before the click.
        shadowOf(Looper.getMainLooper()).idle();
        tabs.findViewById(com.talviren.ixnetix.me.R.id.fragment_me_iv_setting).performClick();
        SettingActivity settings = open(SettingActivity.class, nextStarted());

        settings.findViewById(com.talviren.ixnetix.me.R.id.activity_setting_ll_logout).performClick();
        // Runs the tasks posted by the logout before checking login state and broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AccountAppUtil.isLogin());
        // A logout sends both the "LOGOUT" and the ACTION_LOGOUT broadcasts.
        assertTrue(heard.containsAll(java.util.Arrays.asList("LOGOUT", "com.ixnetix.broadcast.ACTION_LOGOUT")));
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        // After logout the tabs go back to the Home tab.
        await(() -> com.talviren.ixnetix.tablauncher.R.id.navigation_home == ((BottomNavigationView) tabs.findViewById(com.talviren.ixnetix.tablauncher.R.id.navigation)).getSelectedItemId());

        // With the session ended, a login-gated call opens the login screen again.
        AccountAppUtil.forceGetLoginUser(tabs, null);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
