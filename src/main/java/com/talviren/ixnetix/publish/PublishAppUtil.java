package com.talviren.ixnetix.publish;

import android.content.Context;

import com.billy.cc.core.component.CC;
import com.talviren.ixnetix.rpc.model.UserDto;

import java.util.Map;

public class PublishAppUtil {
    public static void openBindPhone(Context context) {
        CC.a("MeApp")
                .a(context)
                .a("band_phone")
                .a(0L)
                .d()
                .q();
    }

    public static void updateUserInfo(Context context, UserDto userDto) {
        CC.a("AccountApp")
                .a(context)
                .a("update_userdto")
                .a(0L)
                .a("update_userdto", userDto)
                .d()
                .q();
    }

    /**
     * 支付订单
     */
    public static void payOrder(Context context, Map<String, Object> extraData) {
        CC.a("MallApp")
                .a(context)
                .a("order_pay")
                .a(0L)
                .b(extraData)
                .d()
                .q();
    }
    /**
     * 打开用户协议页面
     */
    public static void openUserAgreement(Context context) {
        CC.a("AccountApp")
                .a(context)
                .a("go_useragreement")
                .a(0L)
                .d()
                .q();
    }
}
