/*
 * Drives the share sheet and the QR poster screen under Robolectric against a local backend. It
 * checks what would reach WeChat and QQ by reading the intents the app started. setUp starts the
 * backend, prepares the device and logs in as user 2. tearDown puts the static fields of Temporary
 * back and stops the server. sentToWechat waits for the next started activity, while sentToQq
 * takes the next activity started for a result from a given screen without waiting.
 */
package com.talviren.ixnetix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.global.Temporary;
import com.ixnetix.lib.http.BaseHttpCallBackTest;
import com.talviren.ixnetix.AppTest;
import com.talviren.ixnetix.account.AccountTest;
import com.talviren.ixnetix.home.activitys.ErweimaActivity;
import com.talviren.ixnetix.home.activitys.ShareActivity;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.server.BackendServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.Base64;

/** Sharing through the share sheet and the QR-code poster, to WeChat and QQ. */
public class ShareTest extends AppTest {

    /**
     * One backend per test, created in setUp and stopped in tearDown.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The backend comes up first and login last, so the login has a running server and a
        // prepared device.
        server = startBackend();
        prepareDevice();
        AccountTest.logIn("13800000002", "123456");
    }

    @After
    public void tearDown() {
        // Temporary's fields are static and outlive the test, so A9's switchQRCode of 1 and any
        // cached poster bitmap are reset here before the next test runs.
        Temporary.switchQRCode = 2;
        Temporary.cachedBitmap = null;
        server.stop();
    }

    /** What the app handed to WeChat: the request of the next activity started in WeChat. */
    private static SendMessageToWX.Req sentToWechat() throws Exception {
        // The one-slot array lets the await lambda keep the intent it polled. Each
        // getNextStartedActivity call removes that intent from Robolectric's queue, so a started
        // screen is seen only once.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(WECHAT, next[0].getComponent().getPackageName());
        // The request is rebuilt from the intent's extras so its scene and message fields can be
        // asserted.
        return new SendMessageToWX.Req(next[0].getExtras());
    }

    private static Intent sentToQq(Activity from) {
        // Takes the next activity started for a result from the given screen, with no waiting, and
        // checks that it targets the QQ package.
        IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(Tencent.QQ_PACKAGE, asked.intent.getPackage());
        return asked.intent;
    }

    @Test
    public void A8_shareAPostToWechatMomentsAndQqFromTheShareSheet() throws Exception {
        // A small PNG is stored on the backend, and its served URL becomes the post's img extra,
        // which QQ must get back unchanged.
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
        String img = server.getBaseUrl() + "/files/" + server.state().putPicture(png);
        // The id 7 given here is what both share URLs are checked against: each must end in
        // forumId=7.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("type", 2).putExtra("id", 7).putExtra("title", "一件老瓷器").putExtra("des", "看看这个").putExtra("img", img);
        ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        // A Moments share must use the timeline scene and carry the post as a webpage object with
        // a thumbnail.
        sheet.findViewById(R.id.activity_share_ll_share_to_pengyouqun).performClick();
        SendMessageToWX.Req req = sentToWechat();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("一件老瓷器", req.message.title);
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("/Share_videos_and_forum.html?forumId=7"));
        assertNotNull(req.message.thumbData);

        // The same sheet then shares to QQ, and the image URL it passes is the one uploaded above.
        sheet.findViewById(R.id.hactivity_share_share_ll_share_to_qq).performClick();
        Intent toQq = sentToQq(sheet);
        assertTrue(toQq.getStringExtra("targetUrl").endsWith("/Share_videos_and_forum.html?forumId=7"));
        assertEquals(img, toQq.getStringExtra("imageUrl"));
        await(() -> server.state().user(2).point == 1205); // 1200 seeded, 5 for the share
    }

    @Test
    public void A9_makeSaveAndShareTheStoreQrPoster() throws Exception {
        Temporary.switchQRCode = 1; // the server's switchQRCode, as AgentActivity stores it: use the mini-program code
        // Saving writes to public DCIM storage, so the write permission is granted before the
        // screen asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserDto me = AccountAppUtil.getToken();
        // ERWEIMA_TYPE 4 with the logged-in user's UserDto is the store poster. MallTest checks
        // that the store's share sheet starts this screen with the same extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErweimaActivity.class)
                .putExtra("ERWEIMA_TYPE", 4).putExtra("USERINFO", me);
        ErweimaActivity poster = Robolectric.buildActivity(ErweimaActivity.class, intent).setup().get();
        ImageView shown = poster.findViewById(R.id.activity_erweima_showIv);
        // Waiting for a BitmapDrawable means the poster image is in the view before any button is
        // tapped.
        await(() -> shown.getDrawable() instanceof BitmapDrawable);

        poster.findViewById(R.id.activity_share_ll_savepic).performClick();
        await(() -> "保存成功".equals(BaseHttpCallBackTest.toast()));
        // Exactly one file in DCIM/examplemall shows that the save wrote one image there.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "examplemall").listFiles();
        assertEquals(1, saved.length);

        poster.findViewById(R.id.activity_share_ll_shareto_weixin).performClick();
        SendMessageToWX.Req req = sentToWechat();
        // The poster goes to a WeChat chat (session scene) as an image object, not as a webpage
        // link.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.mediaObject instanceof WXImageObject);

        poster.findViewById(R.id.activity_share_ll_shareto_qq).performClick();
        // QQ is given a local path for the image, and that file must exist on disk.
        assertTrue(new File(sentToQq(poster).getStringExtra("imageLocalUrl")).isFile());
    }
}
