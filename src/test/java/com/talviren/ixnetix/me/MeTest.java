/*
 * Drives the Me tab's screens under Robolectric and checks both what the views show and what
 * server.state() holds afterwards. Tests sign in seeded users or a wechat session through
 * base-class helpers, then tap through activities, type into fields and wait for asynchronous
 * results with await. Screens that return a result are built from the intent captured by forResult
 * and handed back through back, while plainly started screens are fetched with open. Some tests
 * first shape server state directly, through order endpoint calls or by setting user fields,
 * before any screen opens. The rules tests open single screens with extras through screen and
 * check that refused input leaves server state unchanged.
 */
package com.talviren.ixnetix.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.billy.cc.core.component.CC;
import com.google.gson.JsonObject;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.global.Temporary;
import com.ixnetix.lib.util.Md5Utils;
import com.talviren.ixnetix.account.AccountTest;
import com.talviren.ixnetix.account.activitys.LoginActivity;
import com.talviren.ixnetix.home.activitys.ErweimaActivity;
import com.talviren.ixnetix.mall.activitys.HisShopActivity;
import com.talviren.ixnetix.me.activitys.AboutUsActivity;
import com.talviren.ixnetix.me.activitys.AccountMergeActivity;
import com.talviren.ixnetix.me.activitys.AddAddressActivity;
import com.talviren.ixnetix.me.activitys.ChangOrBandPhoneActivity;
import com.talviren.ixnetix.me.activitys.ChangePsdActivity;
import com.talviren.ixnetix.me.activitys.CommitOpinionActivity;
import com.talviren.ixnetix.me.activitys.EditAddressActivity;
import com.talviren.ixnetix.me.activitys.EditNickNameActivity;
import com.talviren.ixnetix.me.activitys.EditSingtureActivity;
import com.talviren.ixnetix.me.activitys.InviteSpreadActivity;
import com.talviren.ixnetix.me.activitys.MeVerifyPhoneActivity;
import com.talviren.ixnetix.me.activitys.MyAddressActivity;
import com.talviren.ixnetix.me.activitys.MyFansAndConcernsActivity;
import com.talviren.ixnetix.me.activitys.SetContactPhoneActivity;
import com.talviren.ixnetix.me.activitys.SetPaypsdActivity;
import com.talviren.ixnetix.me.activitys.SettingActivity;
import com.talviren.ixnetix.me.activitys.UserSettingActivity;
import com.talviren.ixnetix.rpc.model.UserAddressDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.server.State;
import com.talviren.ixnetix.tablauncher.TabLauncherActivity;
import com.ixnetix.widget.common.TitleBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The Me tab's profile, address, account, feedback, follow and invite jobs, from the app's tabs, against the backend stand-in. */
public class MeTest extends MeBase {

    /** The bind or change phone screen's fields and buttons. */
    static final int PHONE = R.id.activity_changeorband_phone_bandphone_et_phone, CODE = R.id.activity_changeorband_phone_bandphone_et_code,
            SEND = R.id.activity_changeorband_phone_bandphone_tv_getCode, PSD = R.id.activity_changeorband_phone_bandphone_et_psd,
            PSD2 = R.id.activity_changeorband_phone_bandphone_et_ensure_psd, OK = R.id.activity_changeorband_phone_bandphone_tv_ensure,
            OLD = R.id.activity_changeorband_phone_bandphone_tv_oldphone;

    /**
     * Primes the server before the tab opens: user 1 gets vip level 2 valid until now plus
     * 86_400_000 ms (one day), and user 2 places two orders, paying for the first one only. User 1
     * then sees a level, credit and vip badge and a count of 1 on two of its counters. User 2 sees
     * a count of 1 on the buyer counter, from the unpaid order, with no seller count and no vip
     * badge.
     */
    @Test
    public void E1_myHeaderShowsLevelAndVipBadgesAndPendingCounts() throws Exception {
        State.User shop = server.state().user(1);
        shop.vipLevel = 2; // a supreme member
        // The expiry has to lie in the future for the vip badge to count; one day ahead is enough
        // to outlast the test.
        shop.vipUntil = server.state().now() + 86_400_000L;
        String wang = call("/user/user/login", "phone", "13800000002", "loginPwd", Md5Utils.md5("123456")).getAsJsonObject("data").get("token").getAsString();
        JsonObject order = call("/order/order/saveOrder", "token", wang, "goodsId", 1, "type", 1, "addressId", 1).getAsJsonObject("data");
        JsonObject pay = call("/order/order/getOrderPay", "token", wang, "orderId", order.get("orderId").getAsInt(), "payType", 1).getAsJsonObject("data");
        // confirmPayment takes the prepayId returned by getOrderPay and marks the first order
        // paid; the assert also catches a prepayId that the mall did not recognise.
        assertTrue(server.state().mall().confirmPayment(pay.get("prepayId").getAsString())); // paid: the shop is to ship it
        call("/order/order/saveOrder", "token", wang, "goodsId", 4, "type", 1, "addressId", 1); // 老王 is to pay this one

        TabLauncherActivity me = me("13800000001");
        await(() -> "官方旗舰店".equals(text(me, R.id.faragment_me_tv_nickname)));
        assertEquals("官方认证店铺", text(me, R.id.faragment_me_tv_singture));
        assertEquals(R.mipmap.me_userlevel5, drawn(me.findViewById(R.id.faragment_me_iv_userlevel)));
        assertEquals(R.mipmap.me_xinyu_you, drawn(me.findViewById(R.id.faragment_me_iv_credit)));
        assertEquals(R.mipmap.me_huiyuan_zhizun, drawn(me.findViewById(R.id.faragment_me_iv_viplevel)));
        await(() -> "1".equals(text(me, R.id.me_fragment_tv_waitprocess_myseller)));
        assertShown(true, me.findViewById(R.id.me_fragment_tv_waitprocess_myseller));
        assertEquals("1", text(me, R.id.me_fragment_tv_waitprocess_mymall));
        assertShown(false, me.findViewById(R.id.me_fragment_tv_waitprocess_mybuyer));

        // Logging out first lets me() sign in the second user, so the same tab is checked from the
        // buyer's side.
        AccountAppUtil.logout();
        TabLauncherActivity his = me("13800000002");
        await(() -> "1".equals(text(his, R.id.me_fragment_tv_waitprocess_mybuyer)));
        assertShown(false, his.findViewById(R.id.me_fragment_tv_waitprocess_myseller));
        assertShown(false, his.findViewById(R.id.faragment_me_iv_viplevel));
        assertEquals(R.mipmap.me_userlevel2, drawn(his.findViewById(R.id.faragment_me_iv_userlevel)));
    }

    /**
     * The editor's counter should reflect the signature passed in when the screen opens, not an
     * empty field. The seeded signature is six characters long, so the counter reads 6 out of a 60
     * limit.
     */
    @Test
    public void E2_theSignatureEditorCountsTheSignatureItOpensWith() throws Exception {
        tap(me("13800000001"), R.id.faragment_me_civ_headerimg);
        UserSettingActivity set = open(UserSettingActivity.class);
        // Waiting until the settings row shows the signature ensures it has loaded before the
        // editor is opened, so the editor receives it.
        await(() -> "官方认证店铺".equals(text(set, R.id.activity_userset_tv_signature)));
        tap(set, R.id.activity_userset_rl_signature);
        assertEquals("6/60", text(open(EditSingtureActivity.class), R.id.activity_edit_singture_tv_textnumber));
    }

    /**
     * Walks the user settings screen field by field: avatar, nickname, gender, signature, region
     * and contact phone. Each change is checked first on the settings screen and then all together
     * in the server's user record. Finally it checks that the Me tab picks up the new name and
     * signature.
     */
    @Test
    public void E2_editMyAvatarNicknameGenderSignatureRegionAndContactPhone() throws Exception {
        tap(me("13800000002"), R.id.faragment_me_civ_headerimg);
        // Built through an ActivityController instead of open so that activity results can be
        // delivered to it with receiveResult, and so that it can be taken down through pause, stop
        // and destroy at the end.
        ActivityController<UserSettingActivity> screen = Robolectric.buildActivity(UserSettingActivity.class, next(UserSettingActivity.class)).setup();
        UserSettingActivity set = screen.get();
        // Camera and storage permissions are granted before the avatar row is tapped, so the
        // picker goes ahead without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(set, R.id.activity_userset_ll_headerimg);
        // The avatar row opens a popup window; its gallery entry is what starts the pick intent
        // captured on the next line.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gallery_container));
        IntentForResult gallery = shadowOf(set).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, next().getAction());
        File picked = new File(set.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            // A 960 by 960 PNG is written to the cache directory to serve as the picked photo; the
            // size matters for the 480-pixel width checked after upload.
            Bitmap.createBitmap(960, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the file URI back as a successful result for the pick request, just as a gallery
        // app would.
        shadowOf(set).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        await(() -> server.state().user(2).headImgUrl != null);
        // The first wait shows the upload reached the server; this one shows the app then stored
        // the same URL in its local token, which the following download reads.
        await(() -> server.state().user(2).headImgUrl.equals(AccountAppUtil.getToken().getHeadImgUrl()));
        BitmapFactory.Options uploaded = new BitmapFactory.Options();
        // inJustDecodeBounds makes BitmapFactory read only the image dimensions into outWidth and
        // outHeight, without decoding the pixels.
        uploaded.inJustDecodeBounds = true;
        try (InputStream in = new URL(AccountAppUtil.getToken().getHeadImgUrl()).openStream()) {
            BitmapFactory.decodeStream(in, null, uploaded);
        }
        assertEquals(480, uploaded.outWidth); // a square photo is scaled down before upload

        tap(set, R.id.activity_userset_rl_nickname);
        EditNickNameActivity nick = open(EditNickNameActivity.class);
        type(nick, R.id.activity_edit_nickname_et_nickname, "老王收藏");
        tap(nick, R.id.activity_edit_nickname_tv_submit);
        await(() -> "老王收藏".equals(text(set, R.id.activity_userset_tv_nickname)));

        tap(set, R.id.activity_userset_rl_gender);
        // The gender row opens a dialog; choosing its woman option is what the server later stores
        // as gender 2.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.woman_container));
        await(() -> "女".equals(text(set, R.id.activity_userset_tv_gender)));

        tap(set, R.id.activity_userset_rl_signature);
        EditSingtureActivity sign = open(EditSingtureActivity.class);
        type(sign, R.id.activity_edit_singture_et_singture, "只收老物件");
        tap(sign, R.id.activity_edit_singture_tv_submit);
        await(() -> "只收老物件".equals(text(set, R.id.activity_userset_tv_signature)));

        tap(set, R.id.activity_userset_rl_loc);
        region("广东省", "广州市");
        await(() -> "广东省广州市".equals(text(set, R.id.activity_userset_tv_loc)));

        tap(set, R.id.activity_userset_rl_contact_phone);
        SetContactPhoneActivity contact = open(SetContactPhoneActivity.class);
        type(contact, R.id.activity_set_contact_et_phone, "13911112222");
        tap(contact, R.id.activity_set_contact_tv_commit);
        await(() -> "13911112222".equals(text(set, R.id.activity_userset_tv_contact_phone)));

        State.User wang = server.state().user(2);
        // Joining the five fields into one string lets a single assert show every field that
        // differs.
        assertEquals("老王收藏 2 只收老物件 广东省广州市 13911112222", wang.nickName + " " + wang.gender + " " + wang.signature + " " + wang.userAddress + " " + wang.contact);
        screen.pause().stop().destroy(); // back to the Me tab, which shows the new name and signature
        await(() -> "老王收藏".equals(text(tabs, R.id.faragment_me_tv_nickname)));
        assertEquals("只收老物件", text(tabs, R.id.faragment_me_tv_singture));
    }

    /**
     * Covers the address book: add an address through the region picker, edit its detail, make it
     * the default, delete the other one, and then use the list as a chooser for another component.
     * Both the row icons and the server's address list are checked after each change.
     */
    @Test
    public void E3_addEditSetDefaultDeleteAndPickShippingAddresses() throws Exception {
        tap(me("13800000002"), R.id.faragment_me_civ_headerimg);
        tap(open(UserSettingActivity.class), R.id.activity_userset_rl_trade_address);
        MyAddressActivity list = open(MyAddressActivity.class);
        RecyclerView rows = list.findViewById(R.id.activity_myaddress_recyler);
        see(rows, "王建国");
        tap(see(rows, "+ 添加新地址"));
        // Adding an address goes through startActivityForResult, so the add screen is built from
        // the captured intent and its result is later returned to the list with back.
        IntentForResult asked = forResult(list, AddAddressActivity.class);
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, asked.intent).setup().get();
        type(add, R.id.activity_addaddress_et_name, "王小明");
        type(add, R.id.activity_addaddress_et_phone, "13911112222");
        tap(add, R.id.activity_addaddress_tv_address);
        region("上海市", "上海市", "浦东新区");
        type(add, R.id.activity_addaddress_et_address_detail, "世纪大道1号");
        tap(add, R.id.activity_addaddress_tv_save);
        // The add screen finishes itself once the save succeeds; returning its result earlier
        // would hand the list nothing.
        await(add::isFinishing);
        back(list, asked, add);
        View added = row(see(rows, "上海市上海市浦东新区世纪大道1号"));

        tap(added.findViewById(R.id.address_item_tv_edit));
        asked = forResult(list, EditAddressActivity.class);
        EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, asked.intent).setup().get();
        // The edit screen shows the region with its three parts joined by double dashes, while the
        // list row joins them with nothing in between.
        assertEquals("上海市--上海市--浦东新区", text(edit, R.id.activity_editaddress_tv_address));
        type(edit, R.id.activity_editaddress_et_address_detail, "世纪大道100号");
        tap(edit, R.id.activity_editaddress_tv_save);
        await(edit::isFinishing);
        back(list, asked, edit);

        tap(row(see(rows, "上海市上海市浦东新区世纪大道100号")).findViewById(R.id.address_item_tv_setdefault));
        await(() -> R.mipmap.is_default == drawn(row(find(rows, "王小明")).findViewById(R.id.item_my_address_iv_isdefault)));
        // The trailing star marks the default address; after the new one becomes default, the
        // earlier default shows no star.
        assertEquals("[王建国 13800000002 北京市 北京市 东城区 琉璃厂东街18号, 王小明 13911112222 上海市 上海市 浦东新区 世纪大道100号*]",
                server.state().addresses(2).toString()); // one default at a time
        assertEquals(R.mipmap.un_default, drawn(row(find(rows, "王建国")).findViewById(R.id.item_my_address_iv_isdefault)));
        tap(row(see(rows, "王建国")).findViewById(R.id.address_item_tv_delete));
        await(() -> find(rows, "王建国") == null);
        assertEquals("[王小明 13911112222 上海市 上海市 浦东新区 世纪大道100号*]", server.state().addresses(2).toString());

        // A one-element array gives the callback lambda a slot it can write into, since a lambda
        // may only capture effectively final locals.
        UserAddressDto[] picked = new UserAddressDto[1];
        Map<String, Object> params = new HashMap<>();
        params.put("TOKEN", AccountAppUtil.getToken().getToken());
        // Asking for an address with a callback opens the address list as a chooser. Tapping a row
        // passes that address to the callback and closes the list, as checked below.
        AccountAppUtil.getUserAddress(tabs, params, a -> picked[0] = a); // as the mall's checkout asks
        MyAddressActivity chooser = open(MyAddressActivity.class);
        tap(row(see(chooser.findViewById(R.id.activity_myaddress_recyler), "王小明")));
        await(() -> picked[0] != null);
        assertEquals("世纪大道100号", picked[0].getAddress());
        assertTrue(chooser.isFinishing());
    }

    /**
     * A wechat account starts with no phone, and the password row is refused until a phone is
     * bound. Binding a phone with an SMS code, a password typed twice and an invite code sets the
     * phone and login password on the server and records the inviter. The test then checks that a
     * CC call opens the same bind screen in TYPE 1.
     */
    @Test
    public void E4_aWechatUserBindsAPhoneAndSetsALoginPassword() throws Exception {
        wechat("微信小张");
        int me = myId();
        SettingActivity settings = settings();
        await(() -> "未绑定手机".equals(text(settings, R.id.activity_userset_tv_locked_phone)));
        assertEquals("设置登录密码", text(settings, R.id.activity_userset_tv_change_psd));
        tap(settings, R.id.activity_userset_rl_change_psd);
        // Tapping the password row while no phone is bound shows a toast and opens nothing.
        toast("请先绑定手机号");

        tap(settings, R.id.activity_userset_rl_locked_phone);
        IntentForResult asked = forResult(settings, ChangOrBandPhoneActivity.class);
        ChangOrBandPhoneActivity bind = Robolectric.buildActivity(ChangOrBandPhoneActivity.class, asked.intent).setup().get();
        type(bind, PHONE, "13900000001");
        // code requests an SMS code through the send button for that number, and its result is
        // what gets typed into the code field.
        type(bind, CODE, code(bind.findViewById(SEND), "13900000001"));
        type(bind, PSD, "abc123");
        type(bind, PSD2, "abc123");
        type(bind, R.id.activity_changeorband_phone_bandphone_et_invitecode, "WANG02");
        tap(bind, OK);
        await(bind::isFinishing);
        back(settings, asked, bind);
        await(() -> "13900000001".equals(text(settings, R.id.activity_userset_tv_locked_phone)));
        assertEquals("修改登录密码", text(settings, R.id.activity_userset_tv_change_psd));
        assertEquals("13900000001", server.state().user(me).phone);
        // The false flag selects the login password; the pay password tests below pass true.
        assertTrue(server.state().isPassword(me, false, "abc123"));
        // The invite code typed above belongs to user 2, so the new account records user 2 as its
        // inviter.
        assertEquals(Integer.valueOf(2), server.state().user(me).invitedBy);
        CC.obtainBuilder("MeApp").setContext(settings).setActionName("band_phone").build().call(); // as a pay screen asks
        // TYPE 1 is the bind mode with password fields; the rule tests open the same screen with
        // TYPE 1 to reach it directly.
        assertEquals(1, next(ChangOrBandPhoneActivity.class).getIntExtra("TYPE", 0));
    }

    /**
     * Changing a bound phone takes two rounds on one screen. First an SMS code for the old number
     * passes the first OK and changes its label. Then a code for the new number, sent through the
     * same button, completes the change.
     */
    @Test
    public void E5_changeTheBoundPhoneAfterVerifyingTheOldOne() throws Exception {
        SettingActivity settings = settings("13800000002");
        await(() -> "修改绑定手机".equals(text(settings, R.id.activity_userset_tv_bandphone)));
        tap(settings, R.id.activity_userset_rl_locked_phone);
        IntentForResult asked = forResult(settings, ChangOrBandPhoneActivity.class);
        ChangOrBandPhoneActivity change = Robolectric.buildActivity(ChangOrBandPhoneActivity.class, asked.intent).setup().get();
        View send = change.findViewById(SEND);
        assertEquals("13800000002", text(change, OLD));
        type(change, CODE, code(send, "13800000002"));
        tap(change, OK);
        // The OK button's label changing is the only sign that the old number passed verification;
        // typing the new number before then would go to the wrong step.
        await(() -> "确认更换".equals(text(change, OK)));
        type(change, PHONE, "13900000002");
        type(change, CODE, code(send, "13900000002"));
        tap(change, OK);
        await(change::isFinishing);
        back(settings, asked, change);
        await(() -> "13900000002".equals(text(settings, R.id.activity_userset_tv_locked_phone)));
        assertEquals("13900000002", server.state().user(2).phone);
    }

    /**
     * After a code is requested, the send button stays disabled until its countdown runs out.
     */
    @Test
    public void E5_theOldNumbersCodeCanBeAskedForAgainOnceItsCountdownEnds() throws Exception {
        SettingActivity settings = settings("13800000002");
        await(() -> "修改绑定手机".equals(text(settings, R.id.activity_userset_tv_bandphone)));
        tap(settings, R.id.activity_userset_rl_locked_phone);
        ChangOrBandPhoneActivity change = Robolectric.buildActivity(ChangOrBandPhoneActivity.class,
                forResult(settings, ChangOrBandPhoneActivity.class).intent).setup().get();
        View send = change.findViewById(SEND);
        code(send, "13800000002");
        assertFalse(send.isEnabled());
        // Advancing the main looper's clock by 61 seconds runs the pending countdown callbacks
        // without a real wait, which is enough for the button to be enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(send.isEnabled());
    }

    /**
     * Binding a wechat account to a number already held by user 3 makes the app offer a merge.
     * Accepting it shows both nicknames, then commits, logs out and lands on the login screen. On
     * the server the wechat user is gone and user 3 now has the typed login password.
     */
    @Test
    public void E5_bindingANumberAnotherAccountHoldsMergesIntoThatAccount() throws Exception {
        wechat("微信小张");
        int me = myId();
        SettingActivity settings = settings();
        await(() -> "绑定手机".equals(text(settings, R.id.activity_userset_tv_bandphone)));
        tap(settings, R.id.activity_userset_rl_locked_phone);
        ChangOrBandPhoneActivity bind = Robolectric.buildActivity(ChangOrBandPhoneActivity.class,
                forResult(settings, ChangOrBandPhoneActivity.class).intent).setup().get();
        type(bind, PHONE, "13800000003");
        type(bind, CODE, code(bind.findViewById(SEND), "13800000003"));
        type(bind, PSD, "abc123");
        type(bind, PSD2, "abc123");
        tap(bind, OK);
        View[] merge = new View[1]; // the number is taken: the app offers to merge
        // The dialog may appear only after the server replies, so the wait checks both that a
        // dialog exists and that it has the commit button. The button is saved as a side effect
        // into the array slot, because the lambda cannot assign a local variable.
        await(() -> ShadowDialog.getLatestDialog() != null && (merge[0] = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ensure_merge_commit)) != null);
        tap(merge[0]);

        AccountMergeActivity accounts = open(AccountMergeActivity.class);
        await(() -> "藏友小李".equals(text(accounts, R.id.activity_merge_nick2)));
        assertEquals("微信小张", text(accounts, R.id.activity_merge_nick1));
        tap(accounts, R.id.activity_merge_tv_commit);
        toast("合并账号成功，请重新登录");
        next(LoginActivity.class);
        assertFalse(AccountAppUtil.isLogin());
        assertNull(server.state().user(me));
        assertTrue(server.state().isPassword(3, false, "abc123"));
    }

    /** Settings › a password row, then the code sent to the bound phone: the screen that comes next. */
    Activity verified(SettingActivity settings, int row, Class<? extends Activity> then) throws Exception {
        tap(settings, row);
        MeVerifyPhoneActivity verify = open(MeVerifyPhoneActivity.class);
        String phone = text(verify, R.id.activity_me_verifyphone_et_phone);
        type(verify, R.id.activity_me_verifyphone_et_code, code(verify.findViewById(R.id.activity_me_verifyphone_tv_getcode), phone));
        tap(verify, R.id.activity_me_verifyphone_tv_next);
        return open(then);
    }

    /**
     * A login password changed after SMS verification is stored on the server and leaves the user
     * signed in.
     */
    @Test
    public void E6_changeTheLoginPasswordBySmsCode() throws Exception {
        SettingActivity settings = settings("13800000002");
        await(() -> "修改登录密码".equals(text(settings, R.id.activity_userset_tv_change_psd)));
        Activity change = verified(settings, R.id.activity_userset_rl_change_psd, ChangePsdActivity.class);
        type(change, R.id.activity_change_psd_et_newpsd, "654321");
        type(change, R.id.activity_change_psd_et_renewpsd, "654321");
        tap(change, R.id.activity_change_psd_tv_ensure);
        await(change::isFinishing);
        toast("修改密码成功");
        assertTrue(server.state().isPassword(2, false, "654321"));
        assertTrue(AccountAppUtil.isLogin());
    }

    /**
     * Setting and then changing the pay password both open SetPaypsdActivity, but the first time
     * it uses the psd and repsd fields and the second time newpsd and renewpsd. The settings label
     * switches from set to change in between. The last step checks that a CC call from a pay
     * screen starts verification with TYPE 2 and PURPUSE 1.
     */
    @Test
    public void E7_setAndThenChangeThePayPasswordBySmsCode() throws Exception {
        SettingActivity settings = settings("13800000002");
        await(() -> "设置支付密码".equals(text(settings, R.id.activity_userset_tv_change_paypsd)));
        Activity set = verified(settings, R.id.activity_userset_rl_change_paypsd, SetPaypsdActivity.class);
        type(set, R.id.activity_set_paypsd_et_psd, "112233");
        type(set, R.id.activity_set_paypsd_et_repsd, "112233");
        tap(set, R.id.activity_set_paypsd_tv_ensure);
        await(set::isFinishing);
        assertTrue(server.state().isPassword(2, true, "112233"));

        // Waiting for the changed label ensures settings has reloaded before the row is tapped
        // again, so the second pass takes the change path.
        await(() -> "修改支付密码".equals(text(settings, R.id.activity_userset_tv_change_paypsd)));
        Activity change = verified(settings, R.id.activity_userset_rl_change_paypsd, SetPaypsdActivity.class);
        type(change, R.id.activity_set_paypsd_et_newpsd, "445566");
        type(change, R.id.activity_set_paypsd_et_renewpsd, "445566");
        tap(change, R.id.activity_set_paypsd_tv_ensure);
        await(change::isFinishing);
        toast("修改支付密码成功");
        assertTrue(server.state().isPassword(2, true, "445566"));
        CC.obtainBuilder("MeApp").setContext(settings).setActionName("set_pay_psd").build().call(); // as a pay screen asks
        Intent asked = next(MeVerifyPhoneActivity.class);
        // Both extras are joined so one assert reports both values together.
        assertEquals("2 1", asked.getIntExtra("TYPE", 0) + " " + asked.getIntExtra("PURPUSE", 0));
    }

    /**
     * Sent feedback appears on the server as one record starting with user id 2 and including
     * version 1.0, the same version the about screen shows.
     */
    @Test
    public void E8_sendFeedback() throws Exception {
        tap(settings("13800000002"), R.id.activity_userset_rl_commit_opinion);
        CommitOpinionActivity opinion = open(CommitOpinionActivity.class);
        type(opinion, R.id.activity_commit_opinion_et, "希望增加夜间模式");
        tap(opinion, R.id.activity_commit_opinion_tv_commit);
        await(opinion::isFinishing);
        toast("反馈成功");
        assertEquals("[2 1 1.0 希望增加夜间模式]", server.state().feedbacks().toString());
    }

    @Test
    public void E9_seeTheAppVersion() throws Exception {
        tap(settings(), R.id.activity_userset_rl_aboutus);
        assertEquals("1.0", text(open(AboutUsActivity.class), R.id.activity_about_us_tv_versionname));
    }

    /**
     * The fans list of user 1 shows one fan. A nickname search with no match drops the count to 0
     * and shows the empty image, and cancelling the search brings the list back. Tapping a fan's
     * avatar opens that user's shop with USER_ID 2, while the follows list of user 1 is empty.
     */
    @Test
    public void E32_myFansAndFollowsAndAFansStore() throws Exception {
        tap(me("13800000001"), R.id.fragment_me_rl_my_fan);
        MyFansAndConcernsActivity fans = open(MyFansAndConcernsActivity.class);
        see(fans, "我的粉丝");
        View wang = row(see(fans.findViewById(R.id.activity_my_fansandconcerns_recyler), "藏友老王"));
        assertEquals("1", text(fans, R.id.activity_my_fansandconcerns_tv_count));
        tap(((TitleBar) fans.findViewById(R.id.activity_my_fansandconcerns_titlebar)).getRightImageView()); // search by nickname
        type(fans, R.id.me_activity_fansandconcerns_search_et, "小李");
        ((EditText) fans.findViewById(R.id.me_activity_fansandconcerns_search_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> "0".equals(text(fans, R.id.activity_my_fansandconcerns_tv_count)));
        assertShown(true, fans.findViewById(R.id.activity_my_fansandconcerns_nodata_img));
        tap(fans, R.id.me_activity_fansandconcerns_search_cancel_iv);
        // The row is looked up again because the list was reloaded after the search was cancelled,
        // so the earlier row view may no longer be on screen.
        wang = row(see(fans.findViewById(R.id.activity_my_fansandconcerns_recyler), "藏友老王"));
        tap(wang.findViewById(R.id.item_fans_civ_img));
        assertEquals(2, next(HisShopActivity.class).getIntExtra("USER_ID", 0));

        tap(tabs, R.id.fragment_me_rl_my_concern);
        MyFansAndConcernsActivity follows = open(MyFansAndConcernsActivity.class);
        see(follows, "我的关注");
        await(() -> follows.findViewById(R.id.activity_my_fansandconcerns_nodata_img).getVisibility() == View.VISIBLE);
        assertEquals("0", text(follows, R.id.activity_my_fansandconcerns_tv_count));
    }

    /**
     * The invite screen shows the user's code, nickname and reward figures, then two rule texts
     * that arrive later. The share button opens the QR poster with ERWEIMA_TYPE 4 and the user
     * record carrying the same invite code.
     */
    @Test
    public void E34_inviteFriendsWithMyCodeCountsRewardsRulesAndQrPoster() throws Exception {
        AccountTest.logIn("13800000001", "123456");
        tap(start(), R.id.fragment_me_ll_invite); // the row the start's update check turned on
        InviteSpreadActivity invite = open(InviteSpreadActivity.class);
        await(() -> "XFY001".equals(text(invite, R.id.activity_invite_spread_tv_invitecode)));
        assertEquals("官方旗舰店", text(invite, R.id.activity_invite_spread_tv_nickname));
        // Three counters are joined with spaces so one assert covers them all.
        assertEquals("1 4 100积分", text(invite, R.id.activity_invite_spread_tv_already_number) + " "
                + text(invite, R.id.activity_invite_spread_tv_all_number) + " " + text(invite, R.id.activity_invite_spread_tv_reward));
        // Only the start of one rule text and the end of the other are checked, which is enough to
        // show both loaded and were numbered line by line.
        await(() -> text(invite, R.id.activity_invite_spread_tv_houtoinvite_rule).startsWith("1. 在“邀请推广”页分享您的二维码或邀请码给好友\n2. "));
        assertTrue(text(invite, R.id.activity_invite_spread_tv_houtoreward_rule).endsWith("\n3. 邀请满10位好友：获得至尊会员体验7天"));

        tap(invite, R.id.activity_invite_spread_ll_share);
        Intent poster = next(ErweimaActivity.class);
        assertEquals(4, poster.getIntExtra("ERWEIMA_TYPE", 0));
        assertEquals("XFY001", ((UserDto) poster.getSerializableExtra("USERINFO")).getInviteCode());
    }

    /**
     * Each screen here refuses a missing or blank field with a toast and stays open. Afterwards
     * the server still has the old nickname, no contact phone, no feedback, the single seeded
     * address, and no SMS code for the number typed into the bind screen.
     */
    @Test
    public void rules_emptyFieldsAreRefusedOnTheScreenAndNothingIsSent() throws Exception {
        AccountTest.logIn("13800000002", "123456");
        String token = AccountAppUtil.getToken().getToken();
        Activity nick = screen(EditNickNameActivity.class, "TOKEN", token, "NICKNAME", "藏友老王");
        // Two spaces are refused as a nickname, so blank input counts as empty here.
        type(nick, R.id.activity_edit_nickname_et_nickname, "  ");
        tap(nick, R.id.activity_edit_nickname_tv_submit);
        toast("请输入昵称");
        Activity add = screen(AddAddressActivity.class, "TOKEN", token);
        type(add, R.id.activity_addaddress_et_name, "王小明");
        tap(add, R.id.activity_addaddress_tv_save);
        toast("手机号不能为空");
        Activity opinion = screen(CommitOpinionActivity.class);
        tap(opinion, R.id.activity_commit_opinion_tv_commit);
        toast("内容不能为空");
        Activity contact = screen(SetContactPhoneActivity.class);
        tap(contact, R.id.activity_set_contact_tv_commit);
        toast("请输入联系手机");
        Activity bind = screen(ChangOrBandPhoneActivity.class, "TYPE", 1);
        // Tapping send with an empty phone field is refused before any code is requested; the
        // final assert shows that no code was recorded for that number.
        tap(bind, SEND);
        toast("请输入手机号");
        type(bind, PHONE, "13900000001");
        type(bind, CODE, "123456");
        tap(bind, OK);
        toast("请输入密码并确认密码");
        // None of the screens may have finished, since a refused submit has to keep the user on
        // the form.
        for (Activity a : new Activity[]{nick, add, opinion, contact, bind}) {
            assertFalse(a.isFinishing());
        }
        assertEquals("藏友老王 null []", server.state().user(2).nickName + " " + server.state().user(2).contact + " " + server.state().feedbacks());
        assertEquals(1, server.state().addresses(2).size());
        assertNull(server.state().lastSmsCode("13900000001"));
    }

    /**
     * A wrong SMS code is refused on the verify screen, which then opens nothing, and on the
     * change phone screen, which stays on its first step and leaves the phone unchanged.
     */
    @Test
    public void rules_aWrongSmsCodeIsRefused() throws Exception {
        AccountTest.logIn("13800000002", "123456");
        Activity verify = screen(MeVerifyPhoneActivity.class, "TYPE", 5);
        String code = code(verify.findViewById(R.id.activity_me_verifyphone_tv_getcode), "13800000002");
        // The wrong code is picked to differ from the one issued: if the issued code is 000000 it
        // uses 111111, otherwise it uses 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        type(verify, R.id.activity_me_verifyphone_et_code, wrong);
        tap(verify, R.id.activity_me_verifyphone_tv_next);
        toast("验证码错误");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Clearing the recorded toasts makes the next check see only a toast from the change
        // screen, not the identical one the verify screen already showed.
        ShadowToast.reset();
        // TYPE 2 with a PHONE extra opens the screen in change mode for that number, the same mode
        // used in the change phone test.
        Activity change = screen(ChangOrBandPhoneActivity.class, "TYPE", 2, "PHONE", "13800000002");
        type(change, CODE, wrong);
        tap(change, OK);
        toast("验证码错误");
        assertEquals("下一步", text(change, OK));
        assertEquals("13800000002", server.state().user(2).phone);
    }

    /**
     * Pairs that differ in their last character are refused by the pay password, bind and login
     * password screens. No screen finishes, no pay password is stored and the login password
     * remains the seeded one.
     */
    @Test
    public void rules_twoPasswordsThatDifferAreRefused() throws Exception {
        AccountTest.logIn("13800000002", "123456");
        Activity set = screen(SetPaypsdActivity.class, "PURPUSE", 1);
        type(set, R.id.activity_set_paypsd_et_psd, "112233");
        type(set, R.id.activity_set_paypsd_et_repsd, "112234");
        tap(set, R.id.activity_set_paypsd_tv_ensure);
        toast("两次密码不一致");
        Activity bind = screen(ChangOrBandPhoneActivity.class, "TYPE", 1);
        type(bind, PHONE, "13900000001");
        type(bind, CODE, "123456");
        type(bind, PSD, "abc123");
        type(bind, PSD2, "abc124");
        tap(bind, OK);
        toast("密码不一致");
        // The login password screen shows the same message as the pay password screen; clearing
        // the toasts first means the match has to come from the new screen.
        ShadowToast.reset();
        Activity login = screen(ChangePsdActivity.class);
        type(login, R.id.activity_change_psd_et_newpsd, "654321");
        type(login, R.id.activity_change_psd_et_renewpsd, "654322");
        tap(login, R.id.activity_change_psd_tv_ensure);
        toast("两次密码不一致");
        assertFalse(set.isFinishing() || bind.isFinishing() || login.isFinishing());
        assertFalse(server.state().isPassword(2, true, "112233"));
        assertTrue(server.state().isPassword(2, false, "123456"));
    }

    /**
     * The invite row follows the server's isInvite value on each start, even when a static flag
     * from an earlier start says otherwise.
     */
    @Test
    public void rules_theInviteRowShowsOnlyWhileTheServerTurnsItOn() throws Exception {
        // Temporary.isInvite is static, so it survives between tests in one process; setting it
        // here makes the test fail if the row follows that flag instead of the server's value of
        // 2.
        Temporary.isInvite = 1; // an earlier start in this process turned it on
        server.state().appVersion.addProperty("isInvite", 2);
        assertShown(false, start().findViewById(R.id.fragment_me_ll_invite));
    }
}
