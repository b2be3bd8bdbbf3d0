/*
 * Exercises the mall cart through MallTest's UI helpers and checks each step against the backend's
 * record of user 2's cart. The tests cover adding from a goods page, and the cart screen's
 * selection, favourites and delete actions. They also cover refusals for duplicate, own and rush
 * goods, a login detour, and how the price sum and a reload interact with the selection. setUp
 * starts the backend and device; tearDown resets the TimerManger singleton and stops the server.
 */
package com.talviren.ixnetix.mall;

import static com.talviren.ixnetix.mall.MallTest.goods;
import static com.talviren.ixnetix.mall.MallTest.logInAt;
import static com.talviren.ixnetix.mall.MallTest.open;
import static com.talviren.ixnetix.mall.MallTest.row;
import static com.talviren.ixnetix.mall.MallTest.see;
import static com.talviren.ixnetix.mall.MallTest.tabBar;
import static com.talviren.ixnetix.mall.MallTest.tap;
import static com.talviren.ixnetix.mall.MallTest.text;
import static com.talviren.ixnetix.mall.MallTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talviren.ixnetix.AppTest;
import com.talviren.ixnetix.account.AccountTest;
import com.talviren.ixnetix.account.activitys.LoginActivity;
import com.talviren.ixnetix.mall.activitys.MallGoodsInfoActivity;
import com.talviren.ixnetix.mall.activitys.ShoppingTrolleyActivity;
import com.talviren.ixnetix.mall.adapters.timer.TimerManger;
import com.talviren.ixnetix.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Adding goods to the cart and managing it, as 藏友老王 (user 2) buying from 官方旗舰店 (user 1). */
public class CartTest extends AppTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        prepareDevice();
    }

    @After
    public void tearDown() {
        // TimerManger is one instance shared by every test, so its state is cleared after each
        // test.
        TimerManger.getInstance().reset();
        server.stop();
    }

    /**
     * The add-to-cart button on a goods page, used by every test here.
     */
    static final int ADD = R.id.mall_activity_goods_info_tv_addto_shopping_trolley;

    String cart() {
        // Returns the server's cart goods ids for user 2 as the list's string form. As M10 shows,
        // adding 山水立轴 and then the 青花 bowl gives "[4, 1]".
        return server.state().mall().cartGoodsIds(2).toString();
    }

    @Test
    public void M9_addAGoodsToTheCart() throws Exception {
        AccountTest.logIn("13800000002", "123456");
        tap(goods("商城", "山水立轴"), ADD);
        toast("已加入购物车");
        assertEquals("[4]", cart());
    }

    @Test
    public void M10_manageTheCartSelectMoveToFavouritesAndRemove() throws Exception {
        AccountTest.logIn("13800000002", "123456");
        tap(tabBar("商城"), R.id.mall_fragment_shopping_trolley);
        ShoppingTrolleyActivity cart = open(ShoppingTrolleyActivity.class);
        View picks = cart.findViewById(R.id.activity_shopping_trolley_choosen_recyler), list = cart.findViewById(R.id.activity_shopping_trolley_listview);
        // Each goods is opened from the cart screen's recommended list and added. It must then
        // show in the cart list itself before the next goods is opened.
        for (String name : new String[]{"山水立轴", "清乾隆青花缠枝莲纹碗"}) { // from 为你推荐
            tap(see(picks, name));
            MallGoodsInfoActivity info = open(MallGoodsInfoActivity.class);
            await(() -> name.equals(text(info, R.id.mall_activity_goods_info_tv_title2)));
            tap(info, ADD);
            toast("已加入购物车");
            see(list, name);
        }
        assertEquals("[4, 1]", cart());
        // Ticking only 山水立轴 makes the sum its price alone, 5200.
        tap(row(see(list, "山水立轴")).findViewById(R.id.item_trolley_child_box));
        assertEquals("5200.0元", text(cart, R.id.activity_shopping_trolley_tv_pricesum));
        // More reveals the collect and delete actions, which act on the ticked goods. Collect
        // records goods 4 as a favourite, and delete leaves only goods 1 in the server cart.
        tap(cart, R.id.activity_shopping_trolley_tv_more);
        tap(cart, R.id.activity_shopping_trolley_tv_collect);
        toast("收藏成功");
        assertTrue(server.state().collection(2).contains("goods:4"));
        tap(cart, R.id.activity_shopping_trolley_tv_delete);
        toast("删除成功");
        assertEquals("[1]", cart());
        see(list, "清乾隆青花缠枝莲纹碗");
    }

    @Test
    public void theCartRefusesASecondAddAndOffersNoCartForOwnOrRushGoods() throws Exception {
        AccountTest.logIn("13800000002", "123456");
        MallGoodsInfoActivity info = goods("商城", "山水立轴");
        tap(info, ADD);
        toast("已加入购物车");
        // A second add of the same goods is refused by a toast, and the server cart keeps a single
        // entry.
        tap(info, ADD);
        toast("商品已在购物车中");
        assertEquals("[4]", cart());
        // 和田玉籽料平安扣 belongs to user 2, the buyer, so its page hides add-to-cart (INVISIBLE, not
        // GONE) and shows move-to-top instead. A rush goods page hides add-to-cart as well.
        MallGoodsInfoActivity own = goods("商城", "和田玉籽料平安扣");
        assertEquals(View.INVISIBLE, own.findViewById(ADD).getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.mall_activity_goods_info_tv_movetotop).getVisibility());
        assertEquals(View.INVISIBLE, goods("抢购", "青花山水笔筒").findViewById(ADD).getVisibility());
    }

    @Test
    public void aLoggedOutUserAddingToTheCartLogsInFirstAndTheGoodsThenGoesIn() throws Exception {
        // When logged out, the add opens the login screen. After logging in there, the add
        // completes without another tap.
        tap(goods("商城", "山水立轴"), ADD);
        logInAt(open(LoginActivity.class));
        toast("已加入购物车");
        assertEquals("[4]", cart());
    }

    @Test
    public void selectAllTakesEveryGoodsAndTheSumFollowsTheChoice() throws Exception {
        AccountTest.logIn("13800000002", "123456");
        for (String name : new String[]{"山水立轴", "清乾隆青花缠枝莲纹碗"}) {
            tap(goods("商城", name), ADD);
            toast("已加入购物车");
        }
        tap(tabBar("商城"), R.id.mall_fragment_shopping_trolley);
        ShoppingTrolleyActivity cart = open(ShoppingTrolleyActivity.class);
        View list = cart.findViewById(R.id.activity_shopping_trolley_listview);
        see(list, "山水立轴");
        // Select all ticks both goods: 5200 + 12800 = 18000. Unticking the bowl then leaves 18000
        // − 12800 = 5200.
        tap(cart, R.id.activity_shopping_trolley_cb_allcheck);
        assertEquals("18000.0元", text(cart, R.id.activity_shopping_trolley_tv_pricesum));
        tap(row(see(list, "清乾隆青花缠枝莲纹碗")).findViewById(R.id.item_trolley_child_box));
        assertEquals("5200.0元", text(cart, R.id.activity_shopping_trolley_tv_pricesum));
    }

    @Test
    public void aCartReloadedByAnotherAdditionForgetsTheOldChoice() throws Exception {
        AccountTest.logIn("13800000002", "123456");
        tap(goods("商城", "山水立轴"), ADD);
        toast("已加入购物车");
        tap(tabBar("商城"), R.id.mall_fragment_shopping_trolley);
        ShoppingTrolleyActivity cart = open(ShoppingTrolleyActivity.class);
        View list = cart.findViewById(R.id.activity_shopping_trolley_listview);
        // A goods is ticked before the reload so the test can show that the tick is dropped.
        tap(row(see(list, "山水立轴")).findViewById(R.id.item_trolley_child_box));
        assertEquals("5200.0元", text(cart, R.id.activity_shopping_trolley_tv_pricesum));
        tap(goods("商城", "清乾隆青花缠枝莲纹碗"), ADD); // its TROLLEY_CHANGE reloads the cart
        toast("已加入购物车");
        see(list, "清乾隆青花缠枝莲纹碗");
        // Checkout finds nothing ticked, which shows the reload cleared the earlier selection.
        tap(cart, R.id.activity_shopping_trolley_tv_account);
        toast("无选中商品");
    }
}
