/*
 * Static helpers that open screens or run actions in other components through CC, naming only the
 * target component and its action. Each builds a call with the given context and a timeout of 0,
 * then runs it with call(). None of them returns the call's result to the caller.
 */
package com.talviren.ixnetix.publish;

import android.content.Context;

import com.billy.cc.core.component.CC;
import com.talviren.ixnetix.rpc.model.UserDto;

import java.util.Map;

public class PublishAppUtil {
    public static void openBindPhone(Context context) {
        // The action name "band_phone" must match the one MeApp handles exactly.
        CC.obtainBuilder("MeApp")
                .setContext(context)
                .setActionName("band_phone")
                .setTimeout(0L)
                .build()
                .call();
    }

    public static void updateUserInfo(Context context, UserDto userDto) {
        CC.obtainBuilder("AccountApp")
                .setContext(context)
                .setActionName("update_userdto")
                .setTimeout(0L)
                .addParam("update_userdto", userDto)
                .build()
                .call();
    }

    /**
     * 支付订单
     */
    public static void payOrder(Context context, Map<String, Object> extraData) {
        CC.obtainBuilder("MallApp")
                .setContext(context)
                .setActionName("order_pay")
                .setTimeout(0L)
                .addParams(extraData)
                .build()
                .call();
    }
    /**
     * 打开用户协议页面
     */
    public static void openUserAgreement(Context context) {
        CC.obtainBuilder("AccountApp")
                .setContext(context)
                .setActionName("go_useragreement")
                .setTimeout(0L)
                .build()
                .call();
    }
}
