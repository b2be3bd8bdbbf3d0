package com.talviren.ixnetix.me;

import android.content.Context;

import com.billy.cc.core.component.CC;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.model.WechatPayDto;

import java.util.Map;

/**
 * Each helper builds one CC chain from fixed strings, the context and its argument, always passes
 * 0L and ends with .d().q(); nothing is returned to the caller.
 */
public class MeAppUtil {

    public static void openIwantIdentify(Context context){
        CC.a("PublishApp")
                .a(context)
                .a("enter_iwant_identify")
                .a(0L)
                .d()
                .q();
    }

    /**
     * "update_userdto" appears twice: once on its own and once as the key that carries dto.
     */
    public static void updateUserDto(Context context, UserDto dto){
        CC.a("AccountApp")
                .a(context)
                .a("update_userdto")
                .a(0L)
                .a("update_userdto",dto)
                .d()
                .q();
    }

    /**
     * The payment data goes under the key "DTO" here and under "ORDERINFO" in payAli; these keys
     * must match the reading side literally.
     */
    public static void payWechat(Context context, WechatPayDto dto){
        CC.a("AccountApp")
                .a(context)
                .a("pay_wechat")
                .a("DTO",dto)
                .a(0L)
                .d()
                .q();
    }

    public static void payAli(Context context, String orderInfo){
        CC.a("AccountApp")
                .a(context)
                .a("pay_ali")
                .a("ORDERINFO",orderInfo)
                .a(0L)
                .d()
                .q();
    }

    /**
     * The caller's map is passed whole through .b(map), so its keys must be the ones the receiving
     * side reads; nothing here checks them.
     */
    public static void openGoodsInfo(Context context, Map<String,Object> map){
        CC.a("MallApp")
                .a(context)
                .a("enter_goods_info")
                .a(0L)
                .b(map)
                .d()
                .q();
    }

    public static void openShowImages(Context context, String[] array){
        CC.a("MallApp")
                .a(context)
                .a("enter_show_imgs")
                .a("IMGS",array)
                .a(0L)
                .d()
                .q();
    }

    public static void openColumnInfo(Context context, Map<String,Object> dto){
        CC.a("HomeApp")
                .a(context)
                .a("enter_column_info")
                .a(0L)
                .b(dto)
                .d()
                .q();
    }

    public static void openApprisalInfo(Context context, Map<String,Object> dto){
        CC.a("HomeApp")
                .a(context)
                .a("enter_apprisal_info")
                .a(0L)
                .b(dto)
                .d()
                .q();
    }

    public static void openHisStore(Context context, Map<String,Object> dto){
        CC.a("MallApp")
                .a(context)
                .a("enter_his_store")
                .a(0L)
                .b(dto)
                .d()
                .q();
    }
    public static void orderPay(Context context, Map<String,Object> dto){
        CC.a("MallApp")
                .a(context)
                .a("order_pay")
                .a(0L)
                .b(dto)
                .d()
                .q();
    }

    public static void openShare(Context context, Map<String, Object> dto){
        CC.a("HomeApp")
                .a(context)
                .a("enter_share")
                .a(0L)
                .b(dto)
                .d()
                .q();

    }
    public static void openShareQrCode(Context context, Map<String, Object> dto){
        CC.a("HomeApp")
                .a(context)
                .a("share_erweima")
                .a(0L)
                .b(dto)
                .d()
                .q();

    }
}
