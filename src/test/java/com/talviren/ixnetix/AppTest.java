package com.talviren.ixnetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.billy.cc.core.component.CC;
import com.talviren.ixnetix.server.BackendServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A test runs the app from its manifest's Application, as a fresh process would. Robolectric keeps
 * static singletons between tests, so what the last app left in them is dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void endProcess() throws Exception {
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Field components = CC.class.getDeclaredField("COMPONENTS");
        components.setAccessible(true);
        ((Map<?, ?>) components.get(null)).clear();
    }

    /** Starts the backend replacement and points the app's setting at it, as the start command does. */
    public static BackendServer startBackend() {
        BackendServer server = BackendServer.start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("debug_setting", Context.MODE_PRIVATE).edit()
                .putString("key_environment_rpc", server.getBaseUrl()).commit();
        return server;
    }

    /**
     * The device's part at start: storage is mounted, and the app is installed signed with its
     * release certificate. Robolectric cannot parse an archive file, so the device's parser answer
     * for the update download is given here: the backend's update package is this app, signed alike.
     */
    public static void prepareDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.signatures = new Signature[]{new Signature("30820122300d06092a864886f70d01010105000382010f00")};
        PackageInfo update = new PackageInfo();
        update.packageName = installed.packageName;
        update.signatures = installed.signatures;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/littleCoinDownload/update.apk", update);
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
}
