/*
 * Feeds raw JSON bodies straight to BaseHttpCallBack.onSuccess and checks which hook runs, using
 * the seen list, and what toast appears. Each test builds a new callback typed to LoginResponse.
 * seen records either success with the parsed nickname or fail with the code. The re-login case
 * registers its own AccountApp component to record the actions the callback asks of it.
 */
package com.ixnetix.lib.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.talviren.ixnetix.rpc.response.LoginResponse;

import org.junit.Test;
import com.talviren.ixnetix.AppTest;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** How a response body is turned into success, failure, re-login or error. */

public class BaseHttpCallBackTest extends AppTest {

    private final List<String> seen = new ArrayList<>();

    /**
     * onResultFail also calls super, so whatever the base class does on failure, such as the toast
     * checked below, still runs.
     */
    private BaseHttpCallBack<LoginResponse> callBack() {
        return new BaseHttpCallBack<LoginResponse>(LoginResponse.class, RuntimeEnvironment.getApplication()) {
            @Override
            public void onResultSuccess(Object response, LoginResponse result) {
                seen.add("success " + result.getData().getNickName());
            }

            @Override
            public void onResultFail(Object response, LoginResponse result) {
                seen.add("fail " + result.getCode());
                super.onResultFail(response, result);
            }
        };
    }

    /**
     * Polls up to 100 times, 10 ms apart (about one second), idling the main looper each time,
     * since the toast may appear after onSuccess returns. It returns null if no toast appeared.
     */
    public static String toast() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.getTextOfLatestToast() != null) {
                return ShadowToast.getTextOfLatestToast();
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void codeZeroIsSuccessWithTypedData() throws Exception {
        callBack().onSuccess("{\"code\":0,\"report\":\"ok\",\"data\":{\"nickName\":\"Wang\",\"userId\":2}}");
        assertEquals("[success Wang]", seen.toString());
        // A success shows no toast, so toast() waits its full second and returns null.
        assertNull(toast());
    }

    @Test
    public void otherCodeFailsAndShowsTheReport() throws Exception {
        callBack().onSuccess("{\"code\":1,\"report\":\"密码错误\"}");
        assertEquals("[fail 1]", seen.toString());
        assertEquals("密码错误", toast());
    }

    @Test
    public void codeTenLogsOutAndAsksForLoginWhenLoggedIn() throws Exception {
        final List<String> actions = new ArrayList<>();
        CC.registerComponent(new IComponent() {
            @Override
            public String getName() {
                return "AccountApp";
            }

            @Override
            public boolean onCall(CC cc) {
                actions.add(cc.getActionName());
                // Every call is answered with isLogin true, so the callback takes its logged-in
                // branch.
                CC.sendCCResult(cc.getCallId(), CCResult.success("isLogin", true));
                return false;
            }
        });
        callBack().onSuccess("{\"code\":10,\"report\":\"请重新登录\"}");
        // The login state is checked first, then logout and forceGetLoginUser are called in that
        // order, and the fail hook still runs.
        assertEquals("[isLogin, logout, forceGetLoginUser]", actions.toString());
        assertEquals("[fail 10]", seen.toString());
    }

    @Test
    public void brokenBodyIsADataError() throws Exception {
        // A body that is not JSON reaches neither hook; the base class shows 数据异常 instead.
        callBack().onSuccess("<html>502</html>");
        assertTrue(seen.isEmpty());
        assertEquals("数据异常", toast());
    }
}
