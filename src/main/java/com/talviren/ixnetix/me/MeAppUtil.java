/*
 * Static helpers that let this module open screens and run actions owned by other components
 * without a compile-time dependency. Each one builds a CC call with a component name such as
 * PublishApp, AccountApp, MallApp or HomeApp, an action name and optional params. It sets the
 * timeout to 0L and then calls call(). The CCResult that call() returns is dropped, so callers
 * cannot tell whether the target component handled the action.
 */
package com.talviren.ixnetix.me;

import android.content.Context;

import com.billy.cc.core.component.CC;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.model.WechatPayDto;

import java.util.Map;

public class MeAppUtil {

    /**
     * Sends no params, so the target gets only the context and the action name.
     */
    public static void openIwantIdentify(Context context){
        CC.obtainBuilder("PublishApp")
                .setContext(context)
                .setActionName("enter_iwant_identify")
                .setTimeout(0L)
                .build()
                .call();
    }

    /**
     * The param key is the same text as the action name, "update_userdto", and the receiver must
     * read it under that key.
     */
    public static void updateUserDto(Context context, UserDto dto){
        CC.obtainBuilder("AccountApp")
                .setContext(context)
                .setActionName("update_userdto")
                .setTimeout(0L)
                .addParam("update_userdto", dto)
                .build()
                .call();
    }

    /**
     * The payment object travels under the key "DTO"; the action name is the only thing that tells
     * this call apart from payAli.
     */
    public static void payWechat(Context context, WechatPayDto dto){
        CC.obtainBuilder("AccountApp")
                .setContext(context)
                .setActionName("pay_wechat")
                .addParam("DTO", dto)
                .setTimeout(0L)
                .build()
                .call();
    }

    /**
     * The order string is passed unchanged under "ORDERINFO" and is not checked here.
     */
    public static void payAli(Context context, String orderInfo){
        CC.obtainBuilder("AccountApp")
                .setContext(context)
                .setActionName("pay_ali")
                .addParam("ORDERINFO", orderInfo)
                .setTimeout(0L)
                .build()
                .call();
    }

    /**
     * addParams copies every entry of the map, so the caller chooses all key names and the
     * receiving action must use the same ones.
     */
    public static void openGoodsInfo(Context context, Map<String,Object> map){
        CC.obtainBuilder("MallApp")
                .setContext(context)
                .setActionName("enter_goods_info")
                .setTimeout(0L)
                .addParams(map)
                .build()
                .call();
    }

    /**
     * The array is passed as one param under "IMGS" rather than as separate entries.
     */
    public static void openShowImages(Context context, String[] array){
        CC.obtainBuilder("MallApp")
                .setContext(context)
                .setActionName("enter_show_imgs")
                .addParam("IMGS", array)
                .setTimeout(0L)
                .build()
                .call();
    }

    /**
     * Like the other map-based helpers, this forwards the whole map as params and differs only in
     * component and action name.
     */
    public static void openColumnInfo(Context context, Map<String,Object> dto){
        CC.obtainBuilder("HomeApp")
                .setContext(context)
                .setActionName("enter_column_info")
                .setTimeout(0L)
                .addParams(dto)
                .build()
                .call();
    }

    public static void openApprisalInfo(Context context, Map<String,Object> dto){
        CC.obtainBuilder("HomeApp")
                .setContext(context)
                .setActionName("enter_apprisal_info")
                .setTimeout(0L)
                .addParams(dto)
                .build()
                .call();
    }

    /**
     * The map is forwarded to MallApp's enter_his_store in full; this helper adds no keys of its
     * own.
     */
    public static void openHisStore(Context context, Map<String,Object> dto){
        CC.obtainBuilder("MallApp")
                .setContext(context)
                .setActionName("enter_his_store")
                .setTimeout(0L)
                .addParams(dto)
                .build()
                .call();
    }
    /**
     * The map is forwarded as is, so the caller supplies every order or payment field the
     * order_pay action reads.
     */
    public static void orderPay(Context context, Map<String,Object> dto){
        CC.obtainBuilder("MallApp")
                .setContext(context)
                .setActionName("order_pay")
                .setTimeout(0L)
                .addParams(dto)
                .build()
                .call();
    }

    public static void openShare(Context context, Map<String, Object> dto){
        CC.obtainBuilder("HomeApp")
                .setContext(context)
                .setActionName("enter_share")
                .setTimeout(0L)
                .addParams(dto)
                .build()
                .call();

    }
    /**
     * Uses the same HomeApp component as openShare, with the action "share_erweima" and the whole
     * map as params.
     */
    public static void openShareQrCode(Context context, Map<String, Object> dto){
        CC.obtainBuilder("HomeApp")
                .setContext(context)
                .setActionName("share_erweima")
                .setTimeout(0L)
                .addParams(dto)
                .build()
                .call();

    }
}
