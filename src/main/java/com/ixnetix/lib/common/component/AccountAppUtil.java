/*
 * Wraps CC component calls to the AccountApp and MeApp components and unpacks named data items
 * from each CCResult. The two async methods return the call id from callAsync and hand the cast
 * item to the caller's callback. The sync methods block until the component answers. Each call
 * passes a timeout of 0 through BaseAppUtil.
 */
package com.ixnetix.lib.common.component;

import android.content.Context;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.talviren.ixnetix.rpc.model.UserAddressDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.ixnetix.lib.basic.BaseApplication;

import java.util.Map;

public class AccountAppUtil {

    public static String forceGetLoginUser(Context context, final OnAppResultCallback<UserDto> callback) {
        return BaseAppUtil.callAsync(context, "AccountApp", "forceGetLoginUser", 0, new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                // A null callback or a null result skips delivery, so the callback is not invoked
                // at all; a missing userInfo item delivers null.
                if (callback != null) {
                    if (result != null) {
                        UserDto userDto = (UserDto) result.getDataItem("userInfo");
                        callback.onAppResult(userDto);
                    }
                }
            }
        });
    }

    public static String getUserAddress(final Context context, Map<String, Object> params, final OnAppResultCallback<UserAddressDto> callback) {
        return BaseAppUtil.callAsync(context, "MeApp", "getUserAddress", 0, params, new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                if (callback != null) {
                    if (result != null) {
                        UserAddressDto address = (UserAddressDto) result.getDataItem("address");
                        callback.onAppResult(address);
                    }
                }
            }
        });
    }

    public static boolean isLogin() {
        CCResult result = BaseAppUtil.callSync(BaseApplication.getInstance().getApplicationContext(),
                "AccountApp", "isLogin", 0);
        // Gives false when the component returns no result; otherwise the isLogin item is unboxed
        // as a Boolean.
        return result != null && (Boolean) result.getDataItem("isLogin");
    }

    public static UserDto getToken() {
        Context context = BaseApplication.getInstance().getApplicationContext();
        CCResult result = BaseAppUtil.callSync(context, "AccountApp", "get_token", 0);
        if (result != null)
            return (UserDto) result.getDataItem("get_token");
        return null;
    }

    public static boolean logout() {
        CCResult result = BaseAppUtil.callSync(BaseApplication.getInstance().getApplicationContext(),
                "AccountApp", "logout", 0);
        // Returns true only when a result exists and reports success.
        return result != null && result.isSuccess();
    }
}
