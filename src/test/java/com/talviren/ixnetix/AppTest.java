package com.talviren.ixnetix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.billy.cc.core.component.CC;
import com.talviren.ixnetix.server.BackendServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
