/*
 * Runs each publishing flow from the tab launcher through to what lands in the BackendServer's
 * state: goods, rush goods, edits, column and video posts, appraisals, real-name and store
 * certification, column applications and mentions. setUp starts a fresh backend for every test and
 * tearDown stops it. The test plays the device's part by answering the intents the app starts
 * (gallery, crop, camera, chooser) through shadowOf(...).receiveResult and by tapping dialog
 * items. The helpers chain: started polls for a started intent, next and asked narrow it by class
 * or action, open builds that screen, and forResult keeps the intent in the asked field so back
 * can return that screen's result to its caller. Assertions read server.state() once the app has
 * toasted success.
 */
package com.talviren.ixnetix.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.ixnetix.widget.common.TitleBar;
import com.talviren.ixnetix.AppTest;
import com.talviren.ixnetix.account.AccountTest;
import com.talviren.ixnetix.account.activitys.*;
import com.talviren.ixnetix.mall.activitys.*;
import com.talviren.ixnetix.me.activitys.*;
import com.talviren.ixnetix.publish.activitys.*;
import com.talviren.ixnetix.server.BackendServer;
import com.talviren.ixnetix.server.MallState;
import com.talviren.ixnetix.server.PublishState;
import com.talviren.ixnetix.server.State.Appraisal;
import com.talviren.ixnetix.server.State.Forum;
import com.talviren.ixnetix.tablauncher.TabLauncherActivity;
import com.talviren.ixnetix.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * The Publish tab's jobs (P1-P11) and their rules, from the tab bar the app starts on, against the
 * backend stand-in. The test answers as the device: gallery, camera, crop, video picker, dialogs.
 */
public class PublishTest extends AppTest {

    /**
     * Created anew by setUp for each test; its state() is what the assertions inspect and adjust,
     * for example by confirming payments or advancing the clock.
     */
    BackendServer server;
    /**
     * Set by publishTab, or directly in a test; tab and press(tabs, ...) read it, so it must be
     * built before either is used.
     */
    TabLauncherActivity tabs;

    @Before
    public void setUp() throws Exception {
        // Cleared through reflection so FileProvider rebuilds its roots for this test's storage;
        // getDeclaredField throws if the private field name does not match.
        Field roots = FileProvider.class.getDeclaredField("sCache"); // static: the roots of an earlier test's storage
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The backend is started before the device is prepared and the permissions are granted,
        // and before any screen is opened.
        server = startBackend();
        prepareDevice();
        app().grantPermissions("android.permission.CAMERA", // granted when first asked
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @After
    public void tearDown() {
        // Stopping the backend frees it for the next test's startBackend.
        server.stop();
    }

    /**
     * The application's shadow, used here for started intents, granted permissions and the latest
     * popup window.
     */
    static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Sets the text directly, which fires any text watchers but sends no key events.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }


    /**
     * Passes k as both the position and the row id, and uses getChildAt(k), a visible child index;
     * the grids here are small enough that this matches the adapter position.
     */
    static void tapCell(Activity a, int grid, int k) {
        AdapterView<?> g = a.findViewById(grid);
        g.performItemClick(g.getChildAt(k), k, k);
        idle();
    }

    /**
     * Counts adapter items, including the trailing add cell: with two photos picked, the goods
     * grid reports 3.
     */
    static int count(Activity a, int grid) {
        return ((AdapterView<?>) a.findViewById(grid)).getCount();
    }

    static void choose(String item) throws Exception {
        // Taps a labelled item such as 相册, 拍照, 选择 or 拍摄 inside the most recent dialog.
        tap(see(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item));
    }

    static void toast(String text) throws Exception {
        // Polls because the toast appears only after the asynchronous server reply.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until an image view shows another picture than it did (an upload came back). */
    static void awaitImage(Activity a, int id) throws Exception {
        ImageView v = a.findViewById(id);
        // The old drawable is captured when the helper is called, so it must be called while the
        // old picture is still shown; any new Drawable object ends the wait.
        Drawable before = v.getDrawable();
        await(() -> v.getDrawable() != before);
    }

    /** The latest screen the app started, once it is one that matches. */
    static Intent started(Predicate<Intent> which) throws Exception {
        // Only the intent that peek returns is tested; a non-matching one stays queued and the
        // wait goes on. The matching one is then taken off the queue so later calls see the
        // following intent.
        await(() -> app().peekNextStartedActivity() != null && which.test(app().peekNextStartedActivity()));
        return app().getNextStartedActivity();
    }

    static Intent next(Class<?> cls) throws Exception {
        // Matches by component class name, so implicit intents with no component never match here.
        return started(i -> i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()));
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs the creation and resume steps with the app's own intent, so the new screen
        // sees the extras the caller put in it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> cls) throws Exception {
        // Waits for the app to start cls, then builds it from that very intent.
        return open(cls, next(cls));
    }

    /** The device's own screen (picker, camera, crop) the app asked for. */
    static Intent asked(String action) throws Exception {
        // Matches the action alone, used for implicit intents aimed at device screens such as the
        // picker, camera, chooser and crop.
        return started(i -> action.equals(i.getAction()));
    }

    /**
     * The intent of the screen opened for a result; back passes it to receiveResult so the caller
     * gets the result for the request it made. P5's recording test sets it by hand.
     */
    Intent asked;

    /** Taps a button that opens a screen of the app for a result, which back(from, screen) hands back. */
    <T extends Activity> T forResult(Activity from, int button, Class<T> cls) throws Exception {
        tap(from, button);
        return open(cls, asked = next(cls));
    }

    void back(Activity from, Activity screen) {
        // The result code and data are read from the screen's shadow after it has set its result;
        // idle lets the caller handle them.
        shadowOf(from).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** A small real picture in the phone's storage. */
    static File picture(String name) throws Exception {
        // The picture is 64×48, all-black PNG pixels, under DCIM in external storage; mkdirs
        // creates the folder when the storage is new.
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name + ".png");
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** A small 5 s video in the phone's storage. */
    static File video(String name) throws Exception {
        // Builds the path under DCIM and leaves writing the file to the inherited video(File)
        // overload.
        return video(new File(Environment.getExternalStorageDirectory(), "DCIM/" + name + ".mp4"));
    }

    /** 相册: the gallery (ACTION_GET_CONTENT) hands back the pictures. */
    static void gallery(Activity a, File... pictures) throws Exception {
        choose("相册");
        // The first picture goes in both the data URI and the clip's first item, and the rest
        // follow as clip items. An app that reads only getData sees one picture; one that reads
        // getClipData sees all of them, so two pictures give a two-item clip.
        Intent data = new Intent().setData(Uri.fromFile(pictures[0]));
        data.setClipData(ClipData.newRawUri("", Uri.fromFile(pictures[0])));
        for (int i = 1; i < pictures.length; i++) {
            data.getClipData().addItem(new ClipData.Item(Uri.fromFile(pictures[i])));
        }
        shadowOf(a).receiveResult(asked(Intent.ACTION_GET_CONTENT), Activity.RESULT_OK, data);
    }

    /** 相册 through the app's own picker (ACTION_PICK), then the device's crop screen. */
    static void pickAndCrop(Activity a, File picture) throws Exception {
        choose("相册");
        // The pick returns one URI; the app is then expected to start the crop action, which
        // answer completes.
        shadowOf(a).receiveResult(asked(Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        answer(a, asked("com.android.camera.action.CROP"));
    }

    /** The camera or the crop screen writes its picture where asked (a file, or the app's FileProvider root "external"). */
    static void answer(Activity a, Intent asked) throws Exception {
        // Writes an 80×60 JPEG to the location taken from the asked intent, then returns RESULT_OK
        // with no data, so the app must read the file it asked for rather than the result data.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", output(asked));
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, null);
    }

    /** 选择: a video picked through the chooser the app opened. */
    static void pickVideo(Activity a, File video) throws Exception {
        choose("选择");
        // The result goes to the chooser intent, because that is what the app started; the inner
        // intent only has its MIME type checked.
        Intent chooser = asked(Intent.ACTION_CHOOSER);
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
    }

    static void pickTime(int hour, int minute) {
        // For example pickTime(1, 30) makes the form show 01时30分 and later stores 5400 seconds
        // (1×3600 + 30×60).
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's listener write the chosen time into the form.
        idle();
    }

    /** The SMS code the phone got, once one newer than `before` came. */
    String sms(String phone, String before) throws Exception {
        // Comparing with before keeps a code from an earlier request from being reused; pass null
        // when no code has been sent to the phone yet.
        await(() -> server.state().lastSmsCode(phone) != null && !server.state().lastSmsCode(phone).equals(before));
        return server.state().lastSmsCode(phone);
    }

    TabLauncherActivity tab(int item) {
        ((BottomNavigationView) tabs.findViewById(R.id.navigation)).setSelectedItemId(item);
        idle();
        return tabs;
    }

    /** The tab bar the app starts on, at the Publish tab. */
    TabLauncherActivity publishTab() {
        // Builds a new tab launcher on each call and replaces tabs, so views taken from an earlier
        // one go stale.
        tabs = Robolectric.buildActivity(TabLauncherActivity.class).setup().get();
        return tab(R.id.navigation_publish);
    }

    void publish(String phone, int button) throws Exception {
        AccountTest.logIn(phone, "123456");
        tap(publishTab(), button);
    }

    /**
     * These ids belong to the goods form layout and are used for both PublishGoodsActivity and
     * EditGoodsActivity.
     */
    static final int GRID = R.id.activity_publish_goods_grideview, PRICE = R.id.activity_publish_goods_et_price,
            TITLE = R.id.activity_publish_goods_et_title, PUBLISH = R.id.activity_publish_goods_tv_publish;

    /** Picks categories in SelectSortActivity, each a parent (left) then a child (right). */
    void sort(Activity form, String... parentsAndChildren) throws Exception {
        // Arguments come in pairs: ("瓷器","青花","书画","山水") taps 瓷器 then 青花, then 书画 then 山水, and the
        // form then shows 青花、山水.
        SelectSortActivity sort = forResult(form, R.id.activity_publish_goods_rl_sort, SelectSortActivity.class);
        for (int i = 0; i < parentsAndChildren.length; i += 2) {
            tap(see(sort.findViewById(R.id.activity_mall_sort_sortlist_recyler), parentsAndChildren[i]));
            tap(see(sort.findViewById(R.id.activity_mall_sort_sortitemlist_recyler), parentsAndChildren[i + 1]));
        }
        // Confirming closes the sort screen, and back delivers its result to the form.
        tap(sort, R.id.activity_mall_sort_tv_ensure);
        back(form, sort);
    }

    static void goods(Activity form, String title, String description, String price) {
        type(form, TITLE, title);
        type(form, R.id.activity_publish_goods_et_des, description);
        type(form, PRICE, price);
    }

    public static ChoosePayStyleActivity payScreen(String type) throws Exception {
        // Each flow passes the order-type string it expects in the pay screen's ORDER_TYPE extra.
        ChoosePayStyleActivity pay = open(ChoosePayStyleActivity.class);
        assertEquals(type, pay.getIntent().getStringExtra("ORDER_TYPE"));
        return pay;
    }

    static void press(Activity a, int button, String toast) throws Exception {
        tap(a, button);
        toast(toast);
    }

    /** 支付宝: the Alipay app (stand-in) leaves it unpaid; the payment's out_trade_no. */
    public static String payByAlipayUnpaid(Activity pay) throws Exception {
        tap(pay, R.id.activity_pay_syle_tv_zhifubao);
        String order = open(AliPayActivity.class).getIntent().getStringExtra("ORDERINFO");
        toast("支付失败");
        // After the failed payment the app opens PayResultActivity, and its RESULT extra must be
        // 2.
        assertEquals(2, next(PayResultActivity.class).getIntExtra("RESULT", 0));
        // Keeps only the out_trade_no value, up to the next &: "a=1&out_trade_no=X9&b=2" gives
        // "X9". A string with no out_trade_no is returned whole.
        return order.replaceAll(".*out_trade_no=([^&]*).*", "$1");
    }

    /** 余额 with no pay password: the prompt leads to Me's screens that set one. */
    void setPayPassword(Activity pay, String phone, String password) throws Exception {
        tap(pay, R.id.activity_pay_syle_tv_yue);
        tap(dialog("尚未设置支付密码，是否前往设置？").findViewById(R.id.dialog_point_buy_tv_yes));
        MeVerifyPhoneActivity verify = open(MeVerifyPhoneActivity.class);
        // The last code is read before requesting a new one, so sms waits for the newer code and
        // not an older one.
        String before = server.state().lastSmsCode(phone);
        tap(verify, R.id.activity_me_verifyphone_tv_getcode);
        type(verify, R.id.activity_me_verifyphone_et_code, sms(phone, before));
        tap(verify, R.id.activity_me_verifyphone_tv_next);
        SetPaypsdActivity set = open(SetPaypsdActivity.class);
        type(set, R.id.activity_set_paypsd_et_psd, password);
        type(set, R.id.activity_set_paypsd_et_repsd, password);
        // Returns once the password is set; the pay screen is still open for the caller to pay by
        // balance.
        press(set, R.id.activity_set_paypsd_tv_ensure, "设置支付密码成功");
    }

    /** 余额: the password typed on the popup's number pad. */
    public static void payByBalance(Activity pay, String password) {
        tap(pay, R.id.activity_pay_syle_tv_yue);
        // The password is typed into the number pad of the popup the balance button opens.
        pressDigits(app().getLatestPopupWindow().getContentView().findViewById(R.id.password_input), password);
        idle();
    }

    static void agree(Activity first, int box, int next) {
        // The next button must be disabled until the agreement box is ticked.
        assertFalse(first.findViewById(next).isEnabled());
        ((CheckBox) first.findViewById(box)).setChecked(true);
        tap(first, next);
    }

    public static EditText firstBlock(Activity form) {
        // The content container's first child holds the editable blocks, and its first child is
        // the opening text block.
        return (EditText) ((ViewGroup) ((ViewGroup) form.findViewById(R.id.activity_publish_column_ret_content)).getChildAt(0)).getChildAt(0);
    }

    /**
     * Publishes goods as user 2 with two photos, a video, two categories, price, postage and a
     * mention of user 1, then checks the stored goods, user 1's notice and the Mall tab.
     */
    @Test
    public void P1_publishGoodsWithPhotosAVideoCategoriesPricePostageAndMentions() throws Exception {
        publish("13800000002", R.id.fragment_publish_tv_publish_goods);
        PublishGoodsActivity form = open(PublishGoodsActivity.class);
        tapCell(form, GRID, 0);
        gallery(form, picture("front"), picture("side"));
        // Two photos plus the add cell make 3 items.
        await(() -> count(form, GRID) == 3);
        tap(form, R.id.activity_publish_goods_iv_video);
        pickVideo(form, video("plate"));
        awaitImage(form, R.id.activity_publish_goods_iv_video); // its cover, a frame of the video, uploaded
        sort(form, "瓷器", "青花", "书画", "山水");
        assertEquals("青花、山水", text(form, R.id.activity_publish_goods_tv_sort));
        goods(form, "青花盘", "完好", "1280");
        type(form, R.id.activity_publish_goods_et_postage, "15");
        InviteActivity invite = forResult(form, R.id.activity_publish_goods_ll_aite, InviteActivity.class);
        tap(row(see(invite, "官方旗舰店")).findViewById(R.id.item_user_tv_unselected)); // 我的关注
        tap(invite, R.id.activity_invite_tv_commit);
        back(form, invite);
        press(form, PUBLISH, "发布成功");
        // The form closes itself after a successful publish.
        await(form::isFinishing);

        MallState.Goods g = server.state().mall().goods(8);
        // The new goods is id 8; the price and postage come back with two decimals, 1280.00 and
        // 15.00, and the two categories in the order they were picked.
        assertEquals("青花盘 2 1 1280.00 15.00 [11, 31]", g.name + " " + g.userId + " " + g.type + " " + g.price + " " + g.postage + " " + g.categoryIds);
        assertTrue(g.imgUrls.size() == 2 && g.videoUrl.endsWith(".mp4") && g.videoImg.endsWith(".png"));
        // User 1, mentioned through the invite screen, gets one notice naming user 2 and goods 8.
        assertEquals("[2 goodsMention 8]", server.state().notices(1).toString());
        see(tab(R.id.navigation_mall), "青花盘");
    }

    /**
     * Publishes rush goods whose price falls by a markdown after each interval, down to a floor
     * price.
     */
    @Test
    public void P2_publishRushGoodsWithAFloorPriceAMarkdownIntervalAndAmount() throws Exception {
        publish("13800000002", R.id.fragment_publish_tv_publish_rushtobuy);
        PublishGoodsActivity form = open(PublishGoodsActivity.class);
        tapCell(form, GRID, 0);
        gallery(form, picture("cup"));
        // One photo plus the add cell make 2 items.
        await(() -> count(form, GRID) == 2);
        sort(form, "瓷器", "粉彩");
        goods(form, "粉彩杯", "一对", "1000");
        type(form, R.id.activity_publish_goods_et_minprice, "600");
        type(form, R.id.activity_publish_goods_et_narkdown, "50");
        tap(form, R.id.activity_publish_goods_et_intervalTime);
        pickTime(1, 30);
        assertEquals("01时30分", text(form, R.id.activity_publish_goods_et_intervalTime));
        press(form, PUBLISH, "发布成功");

        MallState.Goods g = server.state().mall().goods(8);
        assertEquals("2 1000.00 600.00 50.00 5400", g.type + " " + g.price + " " + g.floorPrice + " " + g.markdown + " " + g.intervalTime);
        // Advancing 5,400,000 ms passes exactly one 5400-second interval, so the price falls by
        // 50, from 1000.00 to 950.00, still above the 600 floor.
        server.state().advanceClock(5_400_000);
        assertEquals("950.00", server.state().mall().currentPrice(8).toString());
    }

    /**
     * User 2 edits goods 3 from its page: the form starts filled in, one picture is added, then
     * the title and price are changed.
     */
    @Test
    public void P3_editOwnGoodsFromItsPage() throws Exception {
        AccountTest.logIn("13800000002", "123456");
        publishTab();
        tap(see(tab(R.id.navigation_mall), "民国粉彩花鸟瓶"));
        MallGoodsInfoActivity info = open(MallGoodsInfoActivity.class);
        await(() -> "民国粉彩花鸟瓶".equals(text(info, R.id.mall_activity_goods_info_tv_title2)));
        tap(info, R.id.mall_activity_goods_info_tv_edit);
        EditGoodsActivity edit = open(EditGoodsActivity.class);
        assertEquals("880.0 20.0 粉彩", text(edit, PRICE) + " " + text(edit, R.id.activity_publish_goods_et_postage) + " " + text(edit, R.id.activity_publish_goods_tv_sort));
        // Cell 1 follows the one existing photo; adding there grows the grid to 3 while the server
        // keeps the original first image, 2 images in all.
        tapCell(edit, GRID, 1);
        pickAndCrop(edit, picture("base"));
        await(() -> count(edit, GRID) == 3);
        type(edit, TITLE, "花鸟瓶一对");
        type(edit, PRICE, "990");
        press(edit, PUBLISH, "修改成功");

        MallState.Goods g = server.state().mall().goods(3);
        assertEquals("花鸟瓶一对 990.00 /files/seed/goods-3-a.png 2", g.name + " " + g.price + " " + g.imgUrls.get(0) + " " + g.imgUrls.size());
        // The still-open goods page must show the new title.
        await(() -> "花鸟瓶一对".equals(text(info, R.id.mall_activity_goods_info_tv_title2))); // the page reloads
    }

    /**
     * Publishes a column post whose content is text, a gallery picture, then text added through a
     * dialog, stored in that order.
     */
    @Test
    public void P4_publishAColumnPostWithTextAndPictures() throws Exception {
        publish("13800000002", R.id.fragment_publish_tv_publish_column);
        PublishColumnActivity form = open(PublishColumnActivity.class);
        ChooseColumnActivity columns = forResult(form, R.id.activity_publish_column_rl_sort, ChooseColumnActivity.class);
        RecyclerView covers = row(see(columns, "书画")).findViewById(R.id.activity_home_allcolumn_recyler);
        // Tapping the first cover in the 书画 row picks that column, whose name the form then shows.
        tap(covers.getChildAt(0).findViewById(R.id.item_column_sort_iv_img));
        back(form, columns);
        assertEquals("老王说书画", text(form, R.id.activity_pcolumn_goods_tv_sort));
        type(form, R.id.activity_publish_column_et_title, "说皴法");
        firstBlock(form).setText("皴法是骨架");
        tap(form, R.id.activity_publish_column_tv_addpic);
        gallery(form, picture("cun"));
        ViewGroup blocks = (ViewGroup) firstBlock(form).getParent();
        // The picked picture becomes a second block after the opening text.
        await(() -> blocks.getChildCount() == 2);
        tap(form, R.id.activity_publish_column_tv_addtext);
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.dialog_addtext_et_text)).setText("下期讲披麻皴");
        tap(add.getButton(DialogInterface.BUTTON_POSITIVE));
        press(form, R.id.activity_publish_column_tv_commit, "发布成功");

        Forum f = server.state().forum(5);
        assertEquals("1 2 2 说皴法", f.type + " " + f.columnId + " " + f.userId + " " + f.title);
        // Text blocks are stored as content with type 1 and pictures as imgUrl with type 2, in the
        // order they appear on the form.
        assertTrue(f.content, f.content.matches("\\[\\{\"content\":\"皴法是骨架\",\"type\":1},\\{\"imgUrl\":\"/files/img/\\d+\\.\\w+\",\"type\":2},"
                + "\\{\"content\":\"下期讲披麻皴\",\"type\":1}]"));
    }

    /**
     * A camera photo is added to the post as its own block, just like a gallery picture.
     */
    @Test
    public void P4_aPhotoTakenWithTheCameraJoinsThePost() throws Exception {
        publish("13800000002", R.id.fragment_publish_tv_publish_column);
        PublishColumnActivity form = open(PublishColumnActivity.class);
        tap(form, R.id.activity_publish_column_tv_addpic);
        choose("拍照");
        answer(form, asked(MediaStore.ACTION_IMAGE_CAPTURE));
        ViewGroup blocks = (ViewGroup) firstBlock(form).getParent();
        await(() -> blocks.getChildCount() == 2);
    }

    /**
     * Publishes a video post: the picked video and a cover taken from it are uploaded, then the
     * post is stored.
     */
    @Test
    public void P5_publishAVideoPostWithAPickedVideo() throws Exception {
        publish("13800000002", R.id.fragment_publish_tv_publish_video);
        PublishVideoActivity form = open(PublishVideoActivity.class);
        tap(form, R.id.activity_publish_video_rl_video);
        pickVideo(form, video("market"));
        awaitImage(form, R.id.activity_publish_video_iv_video); // the cover taken from the video, uploaded
        type(form, R.id.activity_publish_vidoe_et_title, "早市");
        type(form, R.id.activity_publish_vidoe_et_des, "收了小碗");
        press(form, R.id.activity_publish_video_tv_commit, "发布成功");

        Forum f = server.state().forum(5);
        // A video post has type 2, no column, and its description stored as a single text block.
        assertEquals("2 null 早市 [{\"content\":\"收了小碗\",\"type\":1}]", f.type + " " + f.columnId + " " + f.title + " " + f.content);
        assertTrue(f.videoUrl + " " + f.videoImg, f.videoUrl.matches("/files/video/\\d+\\.mp4") && f.videoImg.matches("/files/img/\\d+\\.png"));
    }

    /**
     * Publishes a video post from a recording made in the app's own recorder screen.
     */
    @Test
    public void P5_publishAVideoPostWithARecordedVideo() throws Exception {
        app().grantPermissions("android.permission.RECORD_AUDIO");
        publish("13800000002", R.id.fragment_publish_tv_publish_video);
        PublishVideoActivity form = open(PublishVideoActivity.class);
        tap(form, R.id.activity_publish_video_rl_video);
        choose("拍摄");
        // The recorder is reached through a dialog choice, not forResult, so asked is set here for
        // back to use.
        RecordVideoActivity camera = open(RecordVideoActivity.class, asked = next(RecordVideoActivity.class));
        // The recorder's view tree goes through the inherited giveSurfaces helper with an empty
        // set before recording starts.
        giveSurfaces(camera.getWindow().getDecorView(), new HashSet<>());
        // The first tap starts recording and the second stops it.
        tap(camera, R.id.btnStartStop);
        tap(camera, R.id.btnStartStop);
        tap(camera, R.id.record_save); // uploads the recording, then the cover taken from it
        await(camera::isFinishing);
        back(form, camera);
        type(form, R.id.activity_publish_vidoe_et_title, "录一段");
        type(form, R.id.activity_publish_vidoe_et_des, "看釉色");
        press(form, R.id.activity_publish_video_tv_commit, "发布成功");

        Forum f = server.state().forum(5);
        assertTrue(f.videoUrl + " " + f.videoImg, f.videoUrl.matches("/files/video/\\d+\\.mp4") && f.videoImg.matches("/files/img/\\d+\\.png"));
    }

    /**
     * User 3 starts a crowd appraisal with a gallery photo, a camera photo and a 30 bounty, paid
     * from the balance after setting a pay password on the way.
     */
    @Test
    public void P6_startACrowdAppraisalWithABountyPaidFromTheBalance() throws Exception {
        publish("13800000003", R.id.fragment_publish_tv_publish_identify);
        PublishIdentifyActivity form = open(PublishIdentifyActivity.class);
        int grid = R.id.activity_publish_identify_grideview;
        tapCell(form, grid, 0);
        gallery(form, picture("jar"));
        await(() -> count(form, grid) == 2);
        tapCell(form, grid, 1);
        choose("拍照");
        answer(form, asked(MediaStore.ACTION_IMAGE_CAPTURE));
        // A gallery photo, a camera photo and the add cell make 3 items.
        await(() -> count(form, grid) == 3);
        type(form, R.id.activity_publish_identify_et_prize, "30");
        type(form, R.id.activity_publish_identify_et_title, "罐子年代");
        type(form, R.id.activity_publish_identify_et_des, "高三十厘米");
        tap(form, R.id.activity_publish_identify_tv_commit);
        ChoosePayStyleActivity pay = payScreen("13");
        setPayPassword(pay, "13800000003", "246810");
        payByBalance(pay, "246810");
        toast("支付成功");
        await(form::isFinishing); // the pay screen tells it the appraisal is out

        Appraisal a = server.state().appraisal(3);
        // The appraisal is stored under user 3 with a bounty of 30.0 and both photos.
        assertEquals("3 罐子年代 30.0 2", a.userId + " " + a.title + " " + a.bonus + " " + a.imgUrls.size());
    }

    /**
     * User 2 asks for an official appraisal from Me, with one cropped photo and a video, and pays
     * by Alipay; the payment is confirmed on the server afterwards.
     */
    @Test
    public void P7_requestAnOfficialAppraisalWithPhotosAndAVideo() throws Exception {
        AccountTest.logIn("13800000002", "123456");
        publishTab();
        tap(tab(R.id.navigation_me), R.id.fragment_me_rl_my_identify);
        tap(open(MyIdentifyActivity.class), R.id.activity_my_identify_tv_iwant_identify);
        IWannaIdentifyActivity form = open(IWannaIdentifyActivity.class);
        // Pressing next with no photo is refused with a toast.
        press(form, R.id.activity_iwanna_identify_tv_next, "请选择藏品图片");
        tapCell(form, R.id.activity_iwanna_identify_img_grideview, 0);
        pickAndCrop(form, picture("seal"));
        await(() -> count(form, R.id.activity_iwanna_identify_img_grideview) == 2); // the photo, the add cell
        tap(form, R.id.activity_iwanna_identify_iv_video);
        pickVideo(form, video("seal"));
        awaitImage(form, R.id.activity_iwanna_identify_iv_video);
        type(form, R.id.activity_iwanna_identify_et_des, "田黄印章");
        tap(form, R.id.activity_iwanna_identify_tv_next);
        assertTrue(server.state().mall().confirmPayment(payByAlipayUnpaid(payScreen("4")))); // Alipay's notice once paid

        PublishState.AppraisalOrder o = server.state().publish().appraisalOrder(3); // after the two seeded ones
        // After the payment is confirmed, the order belongs to user 2 with status 2, amount 30.00
        // and the typed description.
        assertEquals("2 2 30.00 田黄印章", o.userId + " " + o.status + " " + o.amount + " " + o.items.get(0).description);
        PublishState.OfficialAppraisal item = o.items.get(0);
        assertTrue(item.videoUrl + " " + item.videoImg, item.imgUrls.size() == 1 && item.videoUrl.endsWith(".mp4") && item.videoImg.endsWith(".png"));
    }

    /**
     * User 4 has no real-name verification, so publishing goods first offers to start it; then
     * both ID photos are cropped, uploaded and submitted.
     */
    @Test
    public void P8_aUserAskedForTheRealNameVerifiesItWithIdPhotos() throws Exception {
        publish("13800000004", R.id.fragment_publish_tv_publish_goods);
        tap(dialog("尚未实名认证，是否前往实名认证？").findViewById(R.id.dialog_tv_go));
        PublishCertificationActivity form = open(PublishCertificationActivity.class);
        type(form, R.id.activty_certification_name_et, "周明");
        type(form, R.id.activty_certification_idnumber_et, "11010519491231002X");
        press(form, R.id.activty_certification_tv_commit, "请选择身份证正面照片");
        // Each side is tapped, picked, cropped and awaited in turn, so the second upload starts
        // only after the first shows.
        for (int side : new int[]{R.id.activty_certification_iv_faceimg, R.id.activty_certification_iv_backimg}) {
            tap(form, side);
            pickAndCrop(form, picture("id" + side));
            awaitImage(form, side);
        }
        press(form, R.id.activty_certification_tv_commit, "申请成功");
        await(form::isFinishing);

        PublishState.Certification c = server.state().publish().certification(4);
        assertEquals("周明 11010519491231002X 1", c.name + " " + c.identity + " " + c.status);
        assertTrue(c.identityImgCoverUrl.startsWith("/files/img/") && c.identityImgBackUrl.startsWith("/files/img/"));
        // While the request is pending, the tab's certification button only toasts that it is in
        // progress.
        press(tabs, R.id.fragment_publish_tv_publish_certification, "实名认证正在申请中，请耐心等待");
        assertTrue(server.state().publish().review(4, true)); // the back office
        // After the review is approved, user 4's extStatus reads 2.
        assertEquals("2", "" + server.state().user(4).extStatus);
    }

    /**
     * User 2 applies for store certification: the phone is confirmed by SMS, a pay password is
     * set, and the Alipay payment is confirmed later.
     */
    @Test
    public void P9_applyForOfficialStoreCertificationSetAPayPasswordOnTheWayAndPayByAlipay() throws Exception {
        publish("13800000002", R.id.fragment_publish_tv_publish_apply_official_certification);
        agree(open(ApplyOfficialCertificationOneActivity.class), R.id.activity_official_certification_one_cb_isread, R.id.activity_official_certification_tv_next);
        ApplyOfficialCertificationTwoActivity two = open(ApplyOfficialCertificationTwoActivity.class);
        assertEquals("13800000002", text(two, R.id.activity_app_officialcertification_number_et));
        tap(two, R.id.activity_app_officialcertification_tv_getcode);
        type(two, R.id.activity_app_officialcertification_et_code, sms("13800000002", null));
        tap(two, R.id.activity_app_officialcertification_tv_submit);
        ChoosePayStyleActivity pay = payScreen("14");
        setPayPassword(pay, "13800000002", "135790"); // its own phone check leaves the certification's
        String payment = payByAlipayUnpaid(pay);
        // authType stays null until the payment is confirmed, moves to 1 after confirmation and to
        // 2 once certify approves.
        assertEquals(null, server.state().user(2).authType);
        assertTrue(server.state().mall().confirmPayment(payment)); // Alipay's notice once the user did pay
        assertEquals("1", "" + server.state().user(2).authType);
        assertTrue(server.state().publish().certify(2, true)); // the back office
        assertEquals("2", "" + server.state().user(2).authType);
    }

    /**
     * User 3 applies to open a column, pays by Alipay, and the application exists only after the
     * payment is confirmed.
     */
    @Test
    public void P10_applyToOpenAColumnAndPayByAlipay() throws Exception {
        publish("13800000003", R.id.fragment_publish_tv_publish_apply_column);
        agree(open(ApplyColumnOneActivity.class), R.id.activity_allplyone_cb_isread, R.id.activity_apply_column_one_tv_next);
        ApplyColumnTwoTwoActivity two = open(ApplyColumnTwoTwoActivity.class);
        tap(two, R.id.activity_appcolumn_rl_sort);
        tap(see(two.findViewById(R.id.activity_appcolumn_recyler), "杂项"));
        assertEquals("杂项", text(two, R.id.activity_appcolumn_tv_sort));
        type(two, R.id.activity_appcolumn_tv_columnname, "小李杂谈");
        tap(two, R.id.activity_appcolumn_tv_getCode);
        type(two, R.id.activity_appcolumn_et_code, sms("13800000003", null));
        tap(two, R.id.activity_appcolumn_tv_submit);
        String payment = payByAlipayUnpaid(payScreen("15"));
        assertEquals(null, server.state().publish().columnApplication(3));
        assertTrue(server.state().mall().confirmPayment(payment));
        PublishState.ColumnApplication a = server.state().publish().columnApplication(3);
        assertEquals("3 小李杂谈 1", a.typeId + " " + a.name + " " + a.status);
        // Approving returns 3 and gives user 3 a column.
        assertEquals(Integer.valueOf(3), server.state().publish().openColumn(3, true));
        assertTrue(server.state().user(3).hasColumn);
    }

    /**
     * User 1 publishes into a chosen column from the home page's column screen, mentioning a fan
     * and a user found by search; the post stores both and the searched user gets a notice.
     */
    @Test
    public void P11_mentionAFanAndAFoundUserInAPostFromAColumnsScreen() throws Exception {
        AccountTest.logIn("13800000001", "123456");
        tabs = Robolectric.buildActivity(TabLauncherActivity.class).setup().get();
        tap(see(tabs.findViewById(R.id.home_tabs), "专栏"));
        RecyclerView chosen = tabs.findViewById(R.id.recyler_selected_home_column);
        // Waits for the home page's chosen-columns list to load its two entries.
        await(() -> chosen.getChildCount() == 2);
        tap(chosen.getChildAt(0).findViewById(R.id.item_horizen_rectyler_iv_img));
        tap(open(com.talviren.ixnetix.home.activitys.ChooseColumnActivity.class), R.id.activity_choose_column_ll_publish);
        PublishColumnActivity form = open(PublishColumnActivity.class); // through PublishApp enter_publish_column
        assertEquals("官方瓷器课堂", text(form, R.id.activity_pcolumn_goods_tv_sort));
        type(form, R.id.activity_publish_column_et_title, "开窗");
        firstBlock(form).setText("框格作画");
        tap(form, R.id.activity_publish_column_ll_aite);
        InviteActivity invite = open(InviteActivity.class);
        // User 1 follows no one, so the first list is empty and the fans list is used instead.
        await(() -> invite.findViewById(R.id.fragment_inviteuser_nodataview).isShown()); // 官方旗舰店 follows no one
        tap(see(invite, "我的粉丝"));
        tap(row(see(invite, "藏友老王")).findViewById(R.id.item_user_tv_unselected));
        tap(((TitleBar) invite.findViewById(R.id.activity_invite_titlebar)).getRightImageView());
        SearchUserActivity search = open(SearchUserActivity.class);
        type(search, R.id.activity_search_user_et, "小李");
        tap(search, R.id.activity_search_user_iv_search);
        tap(row(see(search, "藏友小李")).findViewById(R.id.item_user_tv_unselected));
        // Committing the search screen adds the found user to the invite screen's picks, which are
        // then committed to the form.
        tap(search, R.id.activity_search_tv_commit);
        tap(invite, R.id.activity_invite_tv_commit);
        press(form, R.id.activity_publish_column_tv_commit, "发布成功");

        Forum f = server.state().forum(5);
        // The post lands in column 1 and mentions users 2 and 3, in that order.
        assertEquals("1 [2, 3]", f.columnId + " " + f.mentions);
        assertEquals("[1 forumMention 5]", server.state().notices(3).toString());
    }

    // the rules the jobs rest on

    @Test
    public void theTabAsksALoggedOutUserToLogInAndOneWithoutAPhoneToBindOne() throws Exception {
        tap(publishTab(), R.id.fragment_publish_tv_publish_goods);
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.activity_login_iv_wechat_login);
        // The WeChat screen gets the sign-in answer that wechatSignInAnswer builds from the
        // server.
        Robolectric.buildActivity(WXEntryActivity.class, wechatSignInAnswer(server, "微信小张")).setup();
        await(login::isFinishing);
        tap(dialog("尚未绑定手机号，是否前往绑定？").findViewById(R.id.dialog_tv_go)); // the tap went on once logged in
        // The bind screen is started with TYPE 1.
        assertEquals(1, next(ChangOrBandPhoneActivity.class).getIntExtra("TYPE", 0));
    }

    /**
     * Picking 书画/山水 before 瓷器/青花 must show 山水 first, proving that pick order and not category
     * order decides.
     */
    @Test
    public void theCategoriesComeBackInTheOrderTheyWerePicked() throws Exception {
        publish("13800000002", R.id.fragment_publish_tv_publish_goods);
        PublishGoodsActivity form = open(PublishGoodsActivity.class);
        sort(form, "书画", "山水", "瓷器", "青花");
        assertEquals("山水、青花", text(form, R.id.activity_publish_goods_tv_sort));
    }

    /**
     * Each missing or bad field is refused with its own toast, checked in this order: category,
     * price, zero price, photo. Nothing may reach the server.
     */
    @Test
    public void goodsWithoutACategoryAPriceOrAPhotoAreRefused() throws Exception {
        publish("13800000002", R.id.fragment_publish_tv_publish_goods);
        PublishGoodsActivity form = open(PublishGoodsActivity.class);
        press(form, PUBLISH, "请选择商品分类");
        sort(form, "玉器", "和田玉");
        goods(form, "手镯", "圈口五十八", "");
        press(form, PUBLISH, "请输入商品价格");
        type(form, PRICE, "0");
        press(form, PUBLISH, "价格不能为0");
        type(form, PRICE, "3000");
        press(form, PUBLISH, "请选择商品图片");
        // No goods 8 exists because every attempt was refused.
        assertEquals(null, server.state().mall().goods(8));
    }
}
