/*
 * Walks the Mall tab's flows under Robolectric against a local backend, checking the screens and
 * the server state after each step. The static helpers, which CartTest also uses, wrap look-ups in
 * await so that asynchronous loads and layouts settle. see waits for a text to show; next and open
 * take the next started screen off Robolectric's queue, so calls must follow the order in which
 * screens start. tabBar builds a fresh launcher on a mall page, and goods and store chain these
 * steps into a loaded goods or store page. TimerManger is reset after each test.
 */
package com.talviren.ixnetix.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.ixnetix.lib.http.BaseHttpCallBackTest;
import com.ixnetix.widget.common.TitleBar;
import com.talviren.ixnetix.AppTest;
import com.talviren.ixnetix.account.AccountTest;
import com.talviren.ixnetix.account.activitys.LoginActivity;
import com.talviren.ixnetix.home.activitys.ChooseColumnActivity;
import com.talviren.ixnetix.home.activitys.ErweimaActivity;
import com.talviren.ixnetix.mall.activitys.AllCommentActivity;
import com.talviren.ixnetix.mall.activitys.HisShopActivity;
import com.talviren.ixnetix.mall.activitys.MallGoodsInfoActivity;
import com.talviren.ixnetix.mall.activitys.MallSearchActivity;
import com.talviren.ixnetix.mall.activitys.MallSearchResultActivity;
import com.talviren.ixnetix.mall.activitys.MallSortActivity;
import com.talviren.ixnetix.mall.activitys.ShowImgsActiivty;
import com.talviren.ixnetix.mall.adapters.timer.TimerManger;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.server.BackendServer;
import com.talviren.ixnetix.tablauncher.TabLauncherActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.zhouyou.recyclerview.XRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * The Mall tab's jobs from the tab bar the app starts on. Seed: 官方旗舰店 (user 1) sells 清乾隆青花缠枝莲纹碗
 * 12800, 山水立轴 5200 and the rush 青花山水笔筒; 藏友老王 (user 2) sells 和田玉籽料平安扣 3600, 民国粉彩花鸟瓶 880
 * and the rush 铜鎏金小香炉 and 粉彩小杯 (ended).
 */
public class MallTest extends AppTest {

    /**
     * Resource ids of a goods card's price and time-left views, shared by the mall and rush lists.
     */
    static final int PRICE = R.id.mall_mall_goods_item_tv_prize, LEFT = R.id.mall_mall_goods_item_tv_resttime;
    BackendServer server;
    /**
     * The launcher last opened by mall. Tests that tap its quick sort button reuse it through this
     * field.
     */
    TabLauncherActivity tabs;

    @Before
    public void setUp() {
        server = startBackend();
        prepareDevice();
    }

    @After
    public void tearDown() {
        TimerManger.getInstance().reset(); // the rush list's ticker is a singleton
        server.stop();
    }

    /** The shown text under root that reads text (a list root is scrolled through as a finger would), else null. */
    public static TextView find(View root, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame: pending layouts are done
        return AppTest.find(root, text);
    }

    /**
     * Waits until find returns a view showing text and returns that view; the one-slot array
     * carries it out of the lambda.
     */
    public static TextView see(View root, String text) throws Exception {
        TextView[] hit = new TextView[1];
        await(() -> (hit[0] = find(root, text)) != null);
        return hit[0];
    }

    /**
     * Searches from the window's decor view, so title bars and other views outside the content
     * view are covered too.
     */
    public static TextView see(Activity a, String text) throws Exception {
        return see(a.getWindow().getDecorView(), text);
    }

    /**
     * The opposite of see: it waits until no view shows text, as after a filter has refreshed a
     * list.
     */
    static void gone(View root, String text) throws Exception {
        await(() -> find(root, text) == null);
    }

    /**
     * in may be an Activity or a View, such as a popup's content. The id is looked up in it and
     * must be an EditText.
     */
    static void type(Object in, int id, String text) {
        ((EditText) (in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id))).setText(text);
    }


    /**
     * Waits until the toast text that BaseHttpCallBackTest reports equals text.
     */
    static void toast(String text) throws Exception {
        await(() -> text.equals(BaseHttpCallBackTest.toast()));
    }

    /** The intent of the next screen the app started: cls, or (null) one in WeChat. */
    static Intent next(Class<?> cls) throws Exception {
        // Each getNextStartedActivity call removes the intent it returns, so screens must be taken
        // in the order they were started.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // With a class, it checks the target class name; with null, it checks only that the target
        // package is WeChat's.
        assertEquals(cls == null ? WECHAT : cls.getName(), cls == null ? next[0].getComponent().getPackageName() : next[0].getComponent().getClassName());
        return next[0];
    }

    static <T extends Activity> T open(Class<T> cls) throws Exception {
        // Launches the checked intent as a real activity, so the new screen gets the extras the
        // app sent.
        return Robolectric.buildActivity(cls, next(cls)).setup().get();
    }

    /** The content of the popup window shown last. */
    static View popup() {
        // Robolectric records the latest popup window shown in the app, so this is the popup
        // opened by the last tap.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The tab bar on the Mall tab's page 商城, 抢购 or 个人店铺. */
    static TabLauncherActivity tabBar(String page) throws Exception {
        // Each call builds a new launcher and selects the mall item on its bottom navigation. It
        // then idles so the mall fragment lays out, and taps the page title in the mall's tab
        // strip.
        TabLauncherActivity tabs = Robolectric.buildActivity(TabLauncherActivity.class).setup().get();
        ((BottomNavigationView) tabs.findViewById(com.talviren.ixnetix.tablauncher.R.id.navigation))
                .setSelectedItemId(com.talviren.ixnetix.tablauncher.R.id.navigation_mall);
        idle();
        tap(see(tabs.findViewById(R.id.mall_tabs), page));
        return tabs;
    }

    TabLauncherActivity mall(String page) throws Exception {
        return tabs = tabBar(page);
    }

    /** The goods list (mall or rush) that shows a goods' card. */
    static XRecyclerView list(View root, String name) throws Exception {
        // The parent of the card's row is the list holding it, whichever page that list is on.
        return (XRecyclerView) row(see(root, name)).getParent();
    }

    /** A list's row p (after the pull-to-refresh row, the first is 1). */
    static View at(RecyclerView list, int p) {
        // Scrolling first gives row p a view holder, since findViewHolderForLayoutPosition finds
        // only rows that are laid out.
        list.scrollToPosition(p);
        idle();
        return list.findViewHolderForLayoutPosition(p).itemView;
    }

    /** Mall › page › a goods' card: its page, loaded. */
    static MallGoodsInfoActivity goods(String page, String name) throws Exception {
        // Opens the goods from a fresh tab bar, then waits for the page's second title to show
        // name, which signals that its detail has loaded.
        tap(see(tabBar(page), name));
        MallGoodsInfoActivity info = open(MallGoodsInfoActivity.class);
        await(() -> name.equals(text(info, R.id.mall_activity_goods_info_tv_title2)));
        return info;
    }

    /** Swipes a banner to page k: the page on screen. */
    static View page(ConvenientBanner<?> banner, int k) {
        // setCurrentItem without smooth scrolling jumps at once. After idling, the page on screen
        // is the child whose left edge equals the pager's scroll offset; if no child matches, null
        // is returned.
        ViewPager pager = banner.getViewPager();
        pager.setCurrentItem(k, false);
        idle();
        View shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown = pager.getChildAt(i).getLeft() == pager.getScrollX() ? pager.getChildAt(i) : shown;
        }
        return shown;
    }

    /**
     * Types text and sends the search action the field listens for, then idles so the search can
     * start.
     */
    static void search(Activity a, int field, String text) {
        type(a, field, text);
        ((EditText) a.findViewById(field)).onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the keyboard's search key
        idle();
    }

    MallSearchActivity searchScreen(String page) throws Exception {
        // Opens the search screen from the search bar of the given mall page. The page decides the
        // search kind, and so which history is used.
        tap(mall(page), R.id.fragment_mall_rl_search);
        return open(MallSearchActivity.class);
    }

    static MallSearchResultActivity results(MallSearchActivity from, String text) throws Exception {
        search(from, R.id.activity_mall_search_et, text);
        return open(MallSearchResultActivity.class);
    }

    static String title(Activity a) {
        // Reads the result screen's title bar, which shows the keyword in quotes, as in “厘米”, or a
        // category name such as 山水.
        return ((TitleBar) a.findViewById(R.id.activity_search_result_titlebar)).getTitleTextView().getText().toString();
    }

    /** Fills in the login screen the app opened, as 藏友老王. */
    static void logInAt(LoginActivity login) throws Exception {
        type(login, R.id.activity_login_et_phonenumber, "13800000002");
        type(login, R.id.activity_login_et_psd, "123456");
        tap(login, R.id.login_button);
        // Waits for the login screen to finish, so the caller carries on from the screen that
        // opened it.
        await(login::isFinishing);
    }

    @Test
    public void M1_browseMallGoodsWithTheQuickSortCategoryAndPriceFilters() throws Exception {
        // The list holding 民国粉彩花鸟瓶 is the mall goods list, and the rush goods 青花山水笔筒 is absent
        // from it.
        XRecyclerView goods = list(mall("商城").getWindow().getDecorView(), "民国粉彩花鸟瓶");
        see(goods, "山水立轴");
        assertNull(find(goods, "青花山水笔筒")); // a rush goods
        // The quick sort applies descending price plus the 瓷器 and 书画 categories. Afterwards 和田玉
        // drops out, and the bowl at 12800 shows as 1.28万 (12800 ÷ 10000).
        tap(tabs, R.id.fragment_mall_mall_iv_change);
        for (String option : new String[]{"价格降序", "瓷器", "书画"}) {
            tap(see(popup(), option));
        }
        tap(popup().findViewById(R.id.quick_search_ensure));
        gone(goods, "和田玉籽料平安扣");
        assertEquals("1.28万", text(at(goods, 1), PRICE)); // the dearest first
        tap(tabs, R.id.fragment_mall_mall_iv_change);
        // A second quick sort with the 500.0~2000.0 price band keeps 民国粉彩花鸟瓶 at 880 and drops 山水立轴
        // at 5200.
        tap(see(popup(), "500.0~2000.0"));
        tap(popup().findViewById(R.id.quick_search_ensure));
        gone(goods, "山水立轴");
        see(goods, "民国粉彩花鸟瓶");
    }

    @Test
    public void M2_browseRushGoodsWhosePriceFallsWithTheirCountdowns() throws Exception {
        XRecyclerView rush = list(mall("抢购").getWindow().getDecorView(), "青花山水笔筒"); // 2000.00, 100.00 less each hour, 2.5 hours on sale
        View card = row(see(rush, "青花山水笔筒"));
        // Two hourly drops have passed, so 2000.00 − 2 × 100.00 = 1800.00. The next drop is half
        // an hour away, and 29 or 30 minutes allows for the seconds already elapsed.
        assertEquals("1800.00", text(card, PRICE));
        assertTrue(text(card, LEFT).matches("0小时(29|30)分后降价或下架"));
        see(rush, "铜鎏金小香炉");
        assertNull(find(rush, "粉彩小杯")); // ended
        assertNull(find(rush, "山水立轴")); // no rush goods
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the countdown ticks on
        assertTrue(text(row(see(rush, "青花山水笔筒")), LEFT).matches("0小时(29|30)分后降价或下架"));
        // Moving the server clock one hour brings the third drop: 1800.00 − 100.00 = 1700.00. The
        // list shows it only after a refresh.
        server.state().advanceClock(3_600_000);
        assertEquals("1700.00", server.state().mall().currentPrice(5).toString());
        rush.refresh(); // pulled down
        await(() -> "1700.00".equals(text(row(see(rush, "青花山水笔筒")), PRICE)));
    }

    @Test
    public void M3_browsePersonalStores() throws Exception {
        View stores = mall("个人店铺").findViewById(R.id.recycler_mall_personalstore);
        // The official store shows a signature text and a coupon icon; user 2's store has no
        // coupon icon but shows a third goods image.
        View official = row(see(stores, "官方旗舰店")), wang = row(see(stores, "藏友老王"));
        assertEquals("官方认证店铺", text(official, R.id.item_personalstore_tv_singture));
        assertEquals(View.VISIBLE, official.findViewById(R.id.item_personalstore_item_iv_coupun).getVisibility());
        assertEquals(View.GONE, wang.findViewById(R.id.item_personalstore_item_iv_coupun).getVisibility());
        assertEquals(View.VISIBLE, wang.findViewById(R.id.item_personalstore_item_iv_img3).getVisibility()); // its latest goods
        tap(wang);
        // Tapping a store row starts its shop screen with the owner's id as USER_ID.
        assertEquals(2, next(HisShopActivity.class).getIntExtra("USER_ID", 0));
    }

    @Test
    public void M4_searchGoodsWithHistoryHotWordsAndFilters() throws Exception {
        MallSearchActivity search = searchScreen("商城");
        // Hot words load into their own view before any search is made.
        see(search.findViewById(R.id.activity_mall_search_hot), "和田玉");
        MallSearchResultActivity found = results(search, "厘米");
        assertEquals("“厘米”", title(found));
        see(found, "清乾隆青花缠枝莲纹碗");
        tap(see(found, "价格"));
        // The 1000–6000 price range drops the bowl at 12800 and keeps 和田玉 at 3600.
        type(found, R.id.pricce_view_et_minprice, "1000");
        type(found, R.id.pricce_view_et_maxprice, "6000");
        tap(found, R.id.pricce_view_confirm);
        gone(found.getWindow().getDecorView(), "清乾隆青花缠枝莲纹碗");
        see(found, "和田玉籽料平安扣");
        // The keyword is stored through MallSearchDao and shows in the history of the next mall
        // search screen.
        assertEquals("厘米", new MallSearchDao(found).getAll().get(0).getSearchText());
        see(searchScreen("商城").findViewById(R.id.activity_mall_search_history), "厘米");
    }

    @Test
    public void M5_browseGoodsByCategory() throws Exception {
        tap(mall("商城"), R.id.fragment_mall_img_sort);
        MallSortActivity sort = open(MallSortActivity.class);
        View tops = sort.findViewById(R.id.activity_mall_sort_sortlist_recyler), subs = sort.findViewById(R.id.activity_mall_sort_sortitemlist_recyler);
        see(subs, "粉彩"); // 瓷器's
        // Picking the top category 书画 swaps the sub-list. Tapping its 山水 sub-category opens
        // results titled with that name, which hold 山水立轴 but not 民国粉彩花鸟瓶.
        tap(see(tops, "书画"));
        tap(see(subs, "山水"));
        MallSearchResultActivity result = open(MallSearchResultActivity.class);
        assertEquals("山水", title(result));
        see(result, "山水立轴");
        assertNull(find(result.getWindow().getDecorView(), "民国粉彩花鸟瓶"));
    }

    @Test
    public void M6_viewAGoodsWithItsImagesPriceSimilarGoodsColumnsAndComments() throws Exception {
        MallGoodsInfoActivity info = goods("商城", "清乾隆青花缠枝莲纹碗");
        // Price, seller and comment count are joined into one string so the page header is checked
        // in one assertion.
        assertEquals("12800.00 官方旗舰店 2条评论：", text(info, R.id.mall_activity_goods_info_tv_price) + " "
                + text(info, R.id.mall_activity_goods_info_tv_username) + " " + text(info, R.id.activity_goodsinfo_comment_count));
        see(info, "包浆自然，请问有证书吗？");
        see(info, "有官方鉴定证书，随货寄出。"); // the reply
        RecyclerView similar = info.findViewById(R.id.activity_mall_goods_info_similar_recyler);
        see(similar, "民国粉彩花鸟瓶"); // 瓷器 too
        assertNull(find(similar, "山水立轴"));
        RecyclerView columns = info.findViewById(R.id.acivity_mallgoodsinfo_recyler_selected_column);
        // The columns load separately, so the test waits for both rows before tapping the first,
        // which carries COLUMNID 1.
        await(() -> columns.getChildCount() == 2);
        tap(columns.getChildAt(0).findViewById(R.id.item_horizen_rectyler_iv_img));
        assertEquals(1, next(ChooseColumnActivity.class).getIntExtra("COLUMNID", 0));

        // Tapping banner page 1 opens the image viewer, whose own banner is then moved to page 1
        // as well.
        page(info.findViewById(R.id.mall_activity_goods_info_adbanner), 1).performClick();
        ShowImgsActiivty pictures = open(ShowImgsActiivty.class);
        View photo = page(pictures.findViewById(R.id.activity_showimgs_adbanner), 1).findViewById(R.id.usable_photo);
        // Two tap pairs 100 ms apart, each up event 50 ms after its down, form a double tap, after
        // which the photo's scale reads 2.
        long t = SystemClock.uptimeMillis();
        for (long at : new long[]{t, t + 100}) { // a double tap zooms in
            photo.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
            photo.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        assertEquals(2f, photo.getScaleX(), 0f);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, the title bar's right button saves the picture into
        // DCIM/littlecoin.
        tap(pictures, R.id.titleBar_tv_right);
        toast("保存成功");
        assertEquals(1, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "littlecoin").listFiles().length);
    }

    @Test
    public void M7_commentOnAGoodsAndReadAllComments() throws Exception {
        AccountTest.logIn("13800000002", "123456");
        MallGoodsInfoActivity info = goods("商城", "山水立轴");
        assertEquals("暂无评论", text(info, R.id.activity_goodsinfo_comment_count));
        tap(info, R.id.activity_mall_goods_info_tv_add_comment);
        // The comment box is a popup, so its editor and submit button are reached through popup().
        type(popup(), R.id.window_add_comment_et_content, "是老裱吗？");
        tap(popup().findViewById(R.id.window_add_comment_tv_submit));
        toast("评论成功");
        await(() -> "1条评论：".equals(text(info, R.id.activity_goodsinfo_comment_count)));
        see(info, "是老裱吗？");
        tap(info, R.id.activity_mall_goods_info_tv_show_allcomment);
        AllCommentActivity all = open(AllCommentActivity.class);
        see(all, "是老裱吗？");
        tap(all, R.id.activity_allcomment_tv_add_comment);
        type(popup(), R.id.window_add_comment_et_content, "求细节图");
        tap(popup().findViewById(R.id.window_add_comment_tv_submit));
        // A second comment from the all-comments screen brings the count to 2, both there and on
        // the server for goods 4.
        see(all, "求细节图");
        assertEquals("2条评论：", text(all, R.id.activity_allcomment_tv_count));
        assertEquals(2, server.state().mall().comments(4).size());
    }

    @Test
    public void M8_followARushGoodsAndCollectAGoods() throws Exception {
        AccountTest.logIn("13800000002", "123456");
        MallGoodsInfoActivity info = goods("抢购", "铜鎏金小香炉");
        // Following a rush goods shows the cancel-follow view and records goodsFollow:6 for user
        // 2.
        tap(info, R.id.mall_activity_goods_info_tv_guanzhu);
        await(() -> info.findViewById(R.id.mall_activity_goods_info_tv_cancel_concern).getVisibility() == View.VISIBLE);
        assertTrue(server.state().collection(2).contains("goodsFollow:6"));
        // The right title icon opens the share sheet popup. Its collect entry turns its label to
        // 取消收藏 and records goods:6.
        tap(info, R.id.titleBar_iv_right);
        View sheet = popup();
        assertEquals("收藏", text(sheet, R.id.window_share_tv_collect));
        tap(sheet.findViewById(R.id.window_share_ll_collect));
        await(() -> "取消收藏".equals(text(sheet, R.id.window_share_tv_collect)));
        assertTrue(server.state().collection(2).contains("goods:6"));
    }

    /** Mall › 个人店铺 › 官方旗舰店, as 藏友老王 (who follows it). */
    HisShopActivity store() throws Exception {
        AccountTest.logIn("13800000002", "123456");
        tap(see(mall("个人店铺").findViewById(R.id.recycler_mall_personalstore), "官方旗舰店"));
        HisShopActivity shop = open(HisShopActivity.class);
        // Waits for the owner's name so the store detail has loaded before any check runs.
        await(() -> "官方旗舰店".equals(text(shop, R.id.activity_hisshop_tv_username)));
        return shop;
    }

    @Test
    public void M17_visitAStoreItsGoodsRushGoodsPostsAndSearchIt() throws Exception {
        HisShopActivity shop = store();
        assertEquals("官方认证店铺 取消关注", text(shop, R.id.activity_hisshop_tv_singnature) + " " + text(shop, R.id.activity_hisshop_tv_concern));
        // pages holds the content of the selected tab, and tabs is the tab strip.
        View pages = shop.findViewById(R.id.id_stickynavlayout_viewpager), tabs = shop.findViewById(R.id.activity_hisshop_tablayout);
        see(pages, "清乾隆青花缠枝莲纹碗");
        tap(see(tabs, "抢购"));
        see(pages, "青花山水笔筒");
        tap(see(tabs, "专栏"));
        see(pages, "如何辨别青花瓷的年代");
        tap(shop, R.id.activity_hisshop_ll_search_in_store);
        // Searching the store for 山水 filters the tabs: the column post disappears, and the goods
        // tab drops the bowl but keeps 山水立轴.
        search(shop, R.id.activity_hisshop_et_search_text, "山水");
        gone(pages, "如何辨别青花瓷的年代");
        tap(see(tabs, "商品"));
        gone(pages, "清乾隆青花缠枝莲纹碗");
        see(pages, "山水立轴");
    }

    @Test
    public void M17_followShareAndMakeAPosterOfAStore() throws Exception {
        HisShopActivity shop = store();
        // User 2 already follows the store, so this tap unfollows it: the label turns to 关注, and
        // user 1 leaves the server's follow list.
        tap(shop, R.id.activity_hisshop_ll_concern);
        await(() -> "关注".equals(text(shop, R.id.activity_hisshop_tv_concern)));
        assertFalse(server.state().follows(2).contains(1));
        tap(shop, R.id.titleBar_iv_right);
        tap(popup().findViewById(R.id.window_share_ll_shareto_weixin));
        // next(null) takes the WeChat start, whose request carries the store name, a thumbnail and
        // the store page URL for userId 1.
        SendMessageToWX.Req req = new SendMessageToWX.Req(next(null).getExtras());
        assertEquals("官方旗舰店", req.message.title);
        assertNotNull(req.message.thumbData); // the owner's avatar
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("/Share_stores.html?userId=1"));
        // The same popup's poster entry starts the QR screen with ERWEIMA_TYPE 4 and the store
        // owner's UserDto.
        tap(popup().findViewById(R.id.window_share_ll_erweima));
        Intent poster = next(ErweimaActivity.class);
        assertEquals(4, poster.getIntExtra("ERWEIMA_TYPE", 0));
        assertEquals(Integer.valueOf(1), ((UserDto) poster.getSerializableExtra("USERINFO")).getUserId());
    }

    @Test
    public void aRushPriceFallsByItsMarkdownEachIntervalDownToItsFloorThenTheGoodsEnds() throws Exception {
        XRecyclerView rush = list(mall("抢购").getWindow().getDecorView(), "铜鎏金小香炉"); // 980.00, 50.00 less each half hour, floor 700.00
        // Each round moves the clock and then refreshes. 30 min gives 980.00 − 50.00 = 930.00, and
        // 90 min gives three drops to 780.00. Two more half hours give 730.00, then 700.00, where
        // the floor stops the fall.
        for (String price : new String[]{"930.00", "780.00", "730.00", "700.00"}) { // not 680.00
            server.state().advanceClock(price.equals("780.00") ? 5_400_000 : 1_800_000);
            rush.refresh();
            await(() -> price.equals(text(row(see(rush, "铜鎏金小香炉")), PRICE)));
        }
        server.state().advanceClock(1_800_000); // the next drop time at the floor: it ends
        rush.refresh();
        // Once ended, the goods leaves the rush list on refresh.
        gone(rush, "铜鎏金小香炉");
        assertEquals(3, server.state().mall().goods(6).status);
    }

    @Test
    public void aRushGoodsPageShowsItsLastPricesAndCountsDownToTheNextDrop() throws Exception {
        MallGoodsInfoActivity info = goods("抢购", "青花山水笔筒");
        // The three views read the current price 1800.00, the price one drop earlier, 1900.00, and
        // the starting price, 2000.00.
        assertEquals("1800.00 1900.00 2000.00", text(info, R.id.mall_activity_goods_info_tv_price) + " "
                + text(info, R.id.mall_activity_goods_info_tv_price3) + " " + text(info, R.id.mall_activity_goods_info_tv_price2));
        await(() -> text(info, R.id.mall_activity_goods_info_tv_time_rest).matches("0小时(29|30)分")); // ticks from the page's timer
        assertEquals(View.VISIBLE, info.findViewById(R.id.mall_activity_goods_info_tv_guanzhu).getVisibility()); // 关注, not 议价
    }

    @Test
    public void followedRushGoodsNeedALoginAndShowOnlyThoseFollowed() throws Exception {
        XRecyclerView rush = list(mall("抢购").getWindow().getDecorView(), "铜鎏金小香炉");
        // The quick sort button is looked up in the rush list's parent, so the rush page's own
        // button is tapped.
        tap(((View) rush.getParent()).findViewById(R.id.fragment_mall_mall_iv_change)); // the rush page's quick sort
        View sheet = popup();
        // Picking 我的关注 while logged out opens login. After logging in, the option is picked again
        // and applied, which keeps 青花山水笔筒 and drops 铜鎏金小香炉.
        tap(see(sheet, "我的关注"));
        logInAt(open(LoginActivity.class));
        tap(see(sheet, "我的关注"));
        tap(sheet.findViewById(R.id.quick_search_ensure));
        gone(rush, "铜鎏金小香炉");
        see(rush, "青花山水笔筒");
    }

    @Test
    public void searchSortQualityAndPriceFiltersOrderAndNarrowTheResults() throws Exception {
        MallSearchResultActivity found = results(searchScreen("商城"), "厘米"); // the 4 normal goods
        tap(see(found, "综合"));
        ((ListView) row(see(found, "价格升序")).getParent()).performItemClick(null, 2, 2);
        tap(found, R.id.selector_sum_confirm);
        XRecyclerView goods = list(found.getWindow().getDecorView(), "和田玉籽料平安扣");
        await(() -> "880.00".equals(text(at(goods, 1), PRICE))); // the cheapest first
        tap(see(found, "品质"));
        // The identified-store quality filter keeps the appraised bowl and drops 民国粉彩花鸟瓶.
        tap(found, R.id.layout_qulity_tv_identify_store);
        tap(found, R.id.layout_qulity_tv_confirm);
        gone(goods, "民国粉彩花鸟瓶");
        see(goods, "清乾隆青花缠枝莲纹碗"); // appraised
        tap(see(found, "价格"));
        // A 0–10000 range on top of the quality filter leaves no goods shown, so the empty-data
        // image appears.
        type(found, R.id.pricce_view_et_minprice, "0");
        type(found, R.id.pricce_view_et_maxprice, "10000");
        tap(found, R.id.pricce_view_confirm);
        await(() -> found.findViewById(R.id.activity_mall_search_result_nodata_img).getVisibility() == View.VISIBLE);
    }

    @Test
    public void eachSearchKindKeepsItsOwnHistoryUntilCleared() throws Exception {
        MallSearchActivity rush = searchScreen("抢购");
        type(rush, R.id.activity_mall_search_et, "山水");
        // The search icon also runs the search. A rush search finds 青花山水笔筒 but not 山水立轴.
        tap(rush, R.id.activity_mall_search_iv_search);
        MallSearchResultActivity found = open(MallSearchResultActivity.class);
        see(found, "青花山水笔筒");
        assertNull(find(found.getWindow().getDecorView(), "山水立轴"));
        MallSearchActivity again = searchScreen("抢购");
        see(again.findViewById(R.id.activity_mall_search_history), "山水");
        // History is kept per search kind: the mall kind's history is empty while the rush kind's
        // holds 山水, and the delete button clears the rush history.
        assertEquals(0, ((ViewGroup) searchScreen("商城").findViewById(R.id.activity_mall_search_history)).getChildCount());
        tap(again, R.id.activity_mall_ll_delete_history);
        assertEquals(0, ((ViewGroup) searchScreen("抢购").findViewById(R.id.activity_mall_search_history)).getChildCount());

        // Store search is a kind of its own. It finds user 2's store by 老王 and stores the word
        // through StoreSearchDao.
        MallSearchResultActivity stores = results(searchScreen("个人店铺"), "老王");
        see(stores, "藏友老王");
        assertNull(find(stores.getWindow().getDecorView(), "官方旗舰店"));
        assertEquals("老王", new StoreSearchDao(stores).getAll().get(0).getSearchText());
    }
}
