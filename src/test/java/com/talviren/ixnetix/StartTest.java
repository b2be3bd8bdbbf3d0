/*
 * Drives the app's start-up sequence end to end under Robolectric against a local backend that
 * each test starts and stops. The launcher asks for the storage permission, checks the backend's
 * version record, then opens either the guide or the tabs. Each test can change that version
 * record before launch to get an optional or a forced update. The helpers read Robolectric's queue
 * of started activities and its latest dialog, so every test takes one started intent at a time in
 * the order the app issued them.
 */
package com.talviren.ixnetix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;

import com.ixnetix.lib.http.BaseHttpCallBackTest;
import com.talviren.ixnetix.server.BackendServer;
import com.talviren.ixnetix.tablauncher.TabLauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The start: permission, update check, the first-run guide, then the tabs. */
public class StartTest extends AppTest {

    /**
     * A fresh backend per test, so the changes a test makes to the version record do not leak into
     * the next test.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = startBackend();
        prepareDevice();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Launches the launcher, agrees to the storage rationale and grants the permission. */
    private Activity launchAndGrant() {
        // The storage rationale dialog is showing once setup returns, and its positive button
        // leads to the permission request.
        Activity agent = Robolectric.buildActivity(AgentActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks posted by the click, so the permission request is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(agent).getLastRequestedPermission().requestedPermissions[0]);
        // Drops one pending started intent, so nextStarted() later returns only activities started
        // after the grant.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivers the permission result straight to the activity; 0 in the results array is
        // PackageManager.PERMISSION_GRANTED.
        agent.onRequestPermissionsResult(0x141, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        return agent;
    }

    private Intent nextStarted() throws Exception {
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the first non-null intent, so the queue is
        // popped exactly once per call.
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private AlertDialog awaitDialog() throws Exception {
        // Checks for an AlertDialog that is showing, so an older dialog that has been dismissed is
        // not taken for the update prompt.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void S1_firstRunGuideHasFourPagesAndATapOpensTheTabsOnce() throws Exception {
        Activity agent = launchAndGrant();
        Intent guideIntent = nextStarted();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        assertTrue(agent.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        // The guide's pages live in the ViewPager inside the banner widget, so page count and
        // paging are checked on that pager.
        ViewPager pager = ((com.bigkoo.convenientbanner.ConvenientBanner<?>) guide.findViewById(R.id.activity_guide_adbanner)).getViewPager();
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the four pages; idling lets the pager finish the page change
        // before the tap.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        pager.getChildAt(pager.getChildCount() - 1).performClick();

        assertEquals(TabLauncherActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // The guide clears the first-run flag, and the next launch checks it.
        assertFalse(guide.getSharedPreferences("IS_FIRST", 0).getBoolean("IS_FIRST", true));

        // A second launch with the flag cleared goes straight to the tabs, which shows the guide
        // appears only once.
        Robolectric.buildActivity(AgentActivity.class).setup();
        assertEquals(TabLauncherActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void S2_optionalUpdateCanBePutOff() throws Exception {
        // versionNo 2 with type 1 makes the backend offer an optional update.
        server.state().appVersion.addProperty("versionNo", 2);
        server.state().appVersion.addProperty("type", 1);
        launchAndGrant();
        AlertDialog dialog = awaitDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void S2_forcedUpdateDownloadsChecksAndHandsThePackageToTheInstaller() throws Exception {
        server.state().appVersion.addProperty("versionNo", 2);
        // Type 2 makes the update forced, so the dialog must not be cancelable.
        server.state().appVersion.addProperty("type", 2);
        launchAndGrant();
        AlertDialog dialog = awaitDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.talviren.ixnetix.provider", install.getData().getAuthority());
        File apk = new File(Environment.getExternalStorageDirectory(), "littleCoinDownload/update.apk");
        // Fetches the same file from the backend again and compares it byte for byte with the
        // saved package.
        assertArrayEquals(served(server.getBaseUrl() + "/files/" + server.state().apk()), Files.readAllBytes(apk.toPath()));
        assertEquals("下载完成", BaseHttpCallBackTest.toast());
    }

    @Test
    public void S2_aPackageThatDoesNotMatchTheAppIsNotInstalled() throws Exception {
        // Makes the package manager return no archive info for the downloaded file, so the package
        // check fails.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/littleCoinDownload/update.apk", null);
        server.state().appVersion.addProperty("versionNo", 2);
        server.state().appVersion.addProperty("type", 2);
        launchAndGrant();
        AlertDialog update = awaitDialog();
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "安装包校验失败".equals(BaseHttpCallBackTest.toast()));
        // No installer intent was started for the rejected package.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertSame(update, awaitDialog()); // offered again, so the launch screen is not left blank
    }

    private static byte[] served(String url) throws Exception {
        // Reads the whole response into memory; try-with-resources closes the stream even when
        // reading fails.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
