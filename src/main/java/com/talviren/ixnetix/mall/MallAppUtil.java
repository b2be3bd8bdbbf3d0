/*
 * Static shortcuts that call other CC components from the mall. Each method builds a call to a
 * named component (MeApp, PublishApp, AccountApp or HomeApp) with the caller's Context, a fixed
 * action name, timeout 0 and optional params. It then runs call() and ignores what it returns. The
 * methods share no state apart from the constant vipAction.
 */
package com.talviren.ixnetix.mall;

import android.content.Context;

import com.billy.cc.core.component.CC;
import com.talviren.ixnetix.rpc.model.GoodsDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.model.WechatPayDto;

import java.util.Map;

public class MallAppUtil {
    /**
     * The only action name kept in a field; enterVip is its only user.
     */
    private static String vipAction = "enter_vip";

    public static void bindPhone(Context context) {
        // Sends no params; only the action name tells MeApp what to do.
        CC.obtainBuilder("MeApp")
                .setContext(context)
                .setActionName("band_phone")
                .setTimeout(0L)
                .build()
                .call();
    }

    /**
     * The param key equals the action name, edit_goods, and the receiver must look the dto up by
     * that key.
     */
    public static void editGoods(Context context, GoodsDto dto) {
        CC.obtainBuilder("PublishApp")
                .setContext(context)
                .setActionName("edit_goods")
                .setTimeout(0L)
                .addParam("edit_goods", dto)
                .build()
                .call();
    }

    /**
     * The UserDto is passed under the key update_userdto, matching the action name.
     */
    public static void updateUserDto(Context context, UserDto userDto) {
        CC.obtainBuilder("AccountApp")
                .setContext(context)
                .setActionName("update_userdto")
                .setTimeout(0L)
                .addParam("update_userdto", userDto)
                .build()
                .call();
    }

    /**
     * Hands the WeChat payment dto to AccountApp under the key DTO; this method only dispatches
     * the call.
     */
    public static void payWechat(Context context, WechatPayDto dto) {
        CC.obtainBuilder("AccountApp")
                .setContext(context)
                .setActionName("pay_wechat")
                .addParam("DTO", dto)
                .setTimeout(0L)
                .build()
                .call();
    }

    /**
     * The order string goes under ORDERINFO unchanged.
     */
    public static void payAli(Context context, final String orderInfo) {
        CC.obtainBuilder("AccountApp")
                .setContext(context)
                .setActionName("pay_ali")
                .addParam("ORDERINFO", orderInfo)
                .setTimeout(0L)
                .build()
                .call();
    }

    /**
     * Every entry of paramsMap becomes a call param as is, so callers must use the keys HomeApp
     * expects for this action.
     */
    public static void enterColumnInfo(Context context, Map<String, Object> paramsMap) {
        CC.obtainBuilder("HomeApp")
                .setContext(context)
                .setActionName("enter_column_info")
                .setTimeout(0L)
                .addParams(paramsMap)
                .build()
                .call();
    }

    public static void setPayPassword(Context context) {
        CC.obtainBuilder("MeApp")
                .setContext(context)
                .setActionName("set_pay_psd")
                .setTimeout(0L)
                .build()
                .call();
    }

    /**
     * Same as editGoods, but with action and key edit_rushtobuy.
     */
    public static void editRushtobuy(Context context, GoodsDto dto) {
        CC.obtainBuilder("PublishApp")
                .setContext(context)
                .setActionName("edit_rushtobuy")
                .setTimeout(0L)
                .addParam("edit_rushtobuy", dto)
                .build()
                .call();
    }

    /**
     * Like enterColumnInfo, this forwards the caller's map whole as params.
     */
    public static void shareErweima(Context context, Map<String, Object> paramsMap) {
        CC.obtainBuilder("HomeApp")
                .setContext(context)
                .setActionName("share_erweima")
                .setTimeout(0L)
                .addParams(paramsMap)
                .build()
                .call();
    }

    /**
     * Takes no params; the action comes from vipAction.
     */
    public static void  enterVip(Context context) {
        CC.obtainBuilder("MeApp")
                .setContext(context)
                .setActionName(vipAction)
                .setTimeout(0L)
                .build()
                .call();
    }

    /**
     * Unlike the other map-forwarding helpers, sharing goes to AccountApp, not HomeApp.
     */
    public static void share(Context context, Map<String, Object> paramsMap) {
        CC.obtainBuilder("AccountApp")
                .setContext(context)
                .setActionName("share")
                .setTimeout(0L)
                .addParams(paramsMap)
                .build()
                .call();
    }

    public static void enterSelectedColumn(Context context, Map<String, Object> paramsMap) {
        CC.obtainBuilder("HomeApp")
                .setContext(context)
                .setActionName("enter_selected_column")
                .setTimeout(0L)
                .addParams(paramsMap)
                .build()
                .call();
    }

    public static void lookOrder(Context context, Map<String, Object> paramsMap) {
        CC.obtainBuilder("MeApp")
                .setContext(context)
                .setActionName("look_order")
                .setTimeout(0L)
                .addParams(paramsMap)
                .build()
                .call();
    }

    public static void enterShareColumn(Context context, Map<String, Object> paramsMap) {
        CC.obtainBuilder("HomeApp")
                .setContext(context)
                .setActionName("enter_share_column")
                .setTimeout(0L)
                .addParams(paramsMap)
                .build()
                .call();
    }
}
