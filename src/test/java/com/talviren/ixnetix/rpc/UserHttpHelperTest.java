/*
 * Drives the app's account requests through UserHttpHelper against a BackendServer that is started
 * before each test and stopped after it. Every request reports to an Answer callback, and the test
 * waits on that callback before it asserts. verifiedPhone reads the SMS code from the server's
 * state and checks that a wrong code is refused and the right one accepted. The register-and-login
 * test depends on that step. The other test answers the AccountApp isLogin query with false, then
 * checks how an unknown token fails.
 */
package com.talviren.ixnetix.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.http.BaseResponse;
import com.ixnetix.lib.util.Md5Utils;
import com.talviren.ixnetix.AppTest;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.talviren.ixnetix.rpc.response.LoginResponse;
import com.talviren.ixnetix.rpc.response.RegisterResponse;
import com.talviren.ixnetix.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The account calls as the app sends them, against the backend replacement. */

public class UserHttpHelperTest extends AppTest {

    private BackendServer server;
    private UserHttpHelper http;

    @Before
    public void setUp() {
        server = startBackend();
        http = UserHttpHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Records how the app's callback ended. */
    static class Answer<T extends BaseResponse> extends BaseHttpCallBack<T> {
        T result;
        boolean failed;

        Answer(Class<T> cls, Context context) {
            super(cls, context);
        }

        @Override
        public void onResultSuccess(Object response, T baseResult) {
            result = baseResult;
        }

        @Override
        public void onResultFail(Object response, T baseResult) {
            failed = true;
            result = baseResult;
            // Records the failure first, then still runs the base class's failure handling.
            super.onResultFail(response, baseResult);
        }

        T result() throws Exception {
            // Blocks on AppTest's await until either callback has stored a response.
            await(() -> result != null);
            return result;
        }
    }

    private <T extends BaseResponse> Answer<T> answer(Class<T> cls) {
        return new Answer<>(cls, RuntimeEnvironment.getApplication());
    }

    private void verifiedPhone(String phone) throws Exception {
        http.sendVerificationCode(phone, 0, answer(GeneralResponse.class));
        // Sending the code is asynchronous, so the code is read from the server state only once
        // one is recorded for this phone.
        await(() -> server.state().lastSmsCode(phone) != null);
        Answer<GeneralResponse> wrong = answer(GeneralResponse.class);
        // Chooses a code that cannot match: "111111" when the server sent "000000", otherwise
        // "000000".
        http.verifyPhoneCode(phone, "000000".equals(server.state().lastSmsCode(phone)) ? "111111" : "000000", wrong);
        // A refusal must both carry a non-zero code and travel through onResultFail.
        assertEquals(true, wrong.result().getCode() != 0 && wrong.failed);
        Answer<GeneralResponse> right = answer(GeneralResponse.class);
        http.verifyPhoneCode(phone, server.state().lastSmsCode(phone), right);
        assertEquals(0, right.result().getCode());
    }

    @Test
    public void registerWithAnSmsCodeThenLogInAndAWrongPasswordIsRefused() throws Exception {
        verifiedPhone("13912345678");
        Answer<RegisterResponse> registered = answer(RegisterResponse.class);
        // The password is hashed with Md5Utils here, and login below hashes the same way, so
        // "secret1" must match and "secret2" must not.
        http.register("13912345678", Md5Utils.md5("secret1"), "Lin", null, null, "1", 1, null, registered);
        assertEquals(0, registered.result().getCode());

        Answer<LoginResponse> refused = answer(LoginResponse.class);
        http.login("13912345678", Md5Utils.md5("secret2"), refused);
        assertEquals(true, refused.result().getCode() != 0 && refused.failed);

        Answer<LoginResponse> login = answer(LoginResponse.class);
        http.login("13912345678", Md5Utils.md5("secret1"), login);
        assertEquals("Lin", login.result().getData().getNickName());
        // The field can be read directly because result() above has already waited for it.
        assertNotNull(login.result.getData().getToken());
    }

    @Test
    public void anUnknownTokenIsCodeTenAndReachesTheFailureWhenLoggedOut() throws Exception {
        // The component sends its answer before returning false, so CC settles the call with
        // isLogin false and drops its own not-invoked error, since only the first answer counts.
        CC.registerComponent(new IComponent() {
            @Override
            public String getName() {
                return "AccountApp";
            }

            @Override
            public boolean onCall(CC cc) {
                CC.sendCCResult(cc.getCallId(), CCResult.success("isLogin", false));
                return false;
            }
        });
        Answer<GeneralResponse> modify = answer(GeneralResponse.class);
        http.modifyUserInfo("no-such-token", null, null, null, "Nick", null, null, null, null, null, null, null, null, null, null, modify);
        assertEquals(10, modify.result().getCode());
        assertEquals(true, modify.failed);
    }
}
