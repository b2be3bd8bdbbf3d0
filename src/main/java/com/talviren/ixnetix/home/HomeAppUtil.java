package com.talviren.ixnetix.home;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.billy.cc.core.component.CC;

import java.util.Map;

/**
 * Static wrappers that call other components by name ("MallApp", "PublishApp", "MeApp",
 * "AccountApp"). Each passes an action string and, where given, the caller's map.
 */
public class HomeAppUtil {
    public static Fragment getRushToBuyFragment() {
        Fragment fragment = (Fragment) CC.a("MallApp")
                .a("get_rushtobuy_fragment")
                .b()
                .d()
                .q()
                .c("get_rushtobuy_fragment");
        // A null result is replaced with an empty DialogFragment, so callers always get a non-null
        // Fragment.
        return fragment == null ? new DialogFragment() : fragment;
    }

    public static void openPublishGoods(Context context) {
        CC.a("PublishApp")
                .a(context)
                .a("enter_publish_goods")
                .a(0L)
                .d()
                .q();
    }

    public static void openInviteIdentify(Context context, int appraisalId) {
        CC.a("PublishApp")
                .a(context)
                .a("enter_invite_identify")
                .a("appraisalId", appraisalId)
                .a(0L)
                .d()
                .q();
    }

    public static void openHisStore(Context context, Map<String, Object> args) {
        CC.a("MallApp")
                .a(context)
                .a("enter_his_store")
                .a(0L)
                .b(args)
                .d()
                .q();
    }

    public static void bindPhone(Context context) {
        CC.a("MeApp")
                .a(context)
                .a("band_phone")
                .a(0L)
                .d()
                .q();
    }

    public static void openGoodsInfo(Context context,Map<String,Object> map) {
        CC.a("MallApp")
                .a(context)
                .a("enter_goods_info")
                .a(0L)
                .b(map)
                .d()
                .q();
    }

    public static void openPublishCertification(Context context) {
        CC.a("PublishApp")
                .a(context)
                .a("publish_certification")
                .a(0L)
                .d()
                .q();
    }

    public static void shareErweima(Context context,Map<String,Object> map) {
        // HomeApp itself handles "share_erweima", but this call goes to AccountApp instead.
        CC.a("AccountApp")
                .a(context)
                .a("share_erweima")
                .a(0L)
                .b(map)
                .d()
                .q();
    }

    public static void openPublishColumn(Context context,Map<String,Object> map) {
        CC.a("PublishApp")
                .a(context)
                .a("enter_publish_column")
                .b(map)
                .a(0L)
                .d()
                .q();
    }

    public static void openSortResult(Context context,Map<String,Object> map) {
        CC.a("MallApp")
                .a(context)
                .a("enter_sort_result")
                .a(0L)
                .b(map)
                .d()
                .q();
    }

    public static void shareContent(Context context, Map<String, Object> map) {
        // The action "share" goes to AccountApp. It is distinct from the "enter_share" action that
        // HomeApp handles.
        CC.a("AccountApp")
                .a(context)
                .a("share")
                .a(0L)
                .b(map)
                .d()
                .q();
    }

    public static void openShowImgs(Context context, Map<String, Object> map) {
        CC.a("MallApp")
                .a(context)
                .a("enter_show_imgs")
                .b(map)
                .a(0L)
                .d()
                .q();
    }
}
