/*
 * Opens screens and shares in other components through the CC component bus, by component and
 * action name. Each helper builds a call with the caller's context, an action and any params map
 * given, calls it synchronously and ignores the result. Only getRushToBuyFragment reads data back,
 * and it falls back to an empty DialogFragment when MallApp returns none. Callers must know each
 * action's expected param keys, as nothing here checks them.
 */
package com.talviren.ixnetix.home;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.billy.cc.core.component.CC;

import java.util.Map;

public class HomeAppUtil {
    /**
     * Synchronous call with no timeout: it blocks until MallApp answers, then reads the fragment
     * from the data item of the same name.
     */
    public static Fragment getRushToBuyFragment() {
        Fragment fragment = (Fragment) CC.obtainBuilder("MallApp")
                .setActionName("get_rushtobuy_fragment")
                .setNoTimeout()
                .build()
                .call()
                .getDataItem("get_rushtobuy_fragment");
        // An empty DialogFragment stands in when no fragment comes back.
        return fragment == null ? new DialogFragment() : fragment;
    }

    /**
     * The timeout of 0 and the ignored result apply to every navigation helper below.
     */
    public static void openPublishGoods(Context context) {
        CC.obtainBuilder("PublishApp")
                .setContext(context)
                .setActionName("enter_publish_goods")
                .setTimeout(0L)
                .build()
                .call();
    }

    /**
     * Sends the id under the key "appraisalId".
     */
    public static void openInviteIdentify(Context context, int appraisalId) {
        CC.obtainBuilder("PublishApp")
                .setContext(context)
                .setActionName("enter_invite_identify")
                .addParam("appraisalId", appraisalId)
                .setTimeout(0L)
                .build()
                .call();
    }

    public static void openHisStore(Context context, Map<String, Object> args) {
        CC.obtainBuilder("MallApp")
                .setContext(context)
                .setActionName("enter_his_store")
                .setTimeout(0L)
                .addParams(args)
                .build()
                .call();
    }

    /**
     * The action name "band_phone" must match the one MeApp registers.
     */
    public static void bindPhone(Context context) {
        CC.obtainBuilder("MeApp")
                .setContext(context)
                .setActionName("band_phone")
                .setTimeout(0L)
                .build()
                .call();
    }

    public static void openGoodsInfo(Context context,Map<String,Object> map) {
        CC.obtainBuilder("MallApp")
                .setContext(context)
                .setActionName("enter_goods_info")
                .setTimeout(0L)
                .addParams(map)
                .build()
                .call();
    }

    public static void openPublishCertification(Context context) {
        CC.obtainBuilder("PublishApp")
                .setContext(context)
                .setActionName("publish_certification")
                .setTimeout(0L)
                .build()
                .call();
    }

    /**
     * Sent to AccountApp, not to this module's own share_erweima handler in HomeApp.
     */
    public static void shareErweima(Context context,Map<String,Object> map) {
        CC.obtainBuilder("AccountApp")
                .setContext(context)
                .setActionName("share_erweima")
                .setTimeout(0L)
                .addParams(map)
                .build()
                .call();
    }

    /**
     * Here the params are added before the timeout; the order makes no difference to the call.
     */
    public static void openPublishColumn(Context context,Map<String,Object> map) {
        CC.obtainBuilder("PublishApp")
                .setContext(context)
                .setActionName("enter_publish_column")
                .addParams(map)
                .setTimeout(0L)
                .build()
                .call();
    }

    public static void openSortResult(Context context,Map<String,Object> map) {
        CC.obtainBuilder("MallApp")
                .setContext(context)
                .setActionName("enter_sort_result")
                .setTimeout(0L)
                .addParams(map)
                .build()
                .call();
    }

    /**
     * Passes the whole map through under action "share"; the keys it needs are set by the caller.
     */
    public static void shareContent(Context context, Map<String, Object> map) {
        CC.obtainBuilder("AccountApp")
                .setContext(context)
                .setActionName("share")
                .setTimeout(0L)
                .addParams(map)
                .build()
                .call();
    }

    public static void openShowImgs(Context context, Map<String, Object> map) {
        CC.obtainBuilder("MallApp")
                .setContext(context)
                .setActionName("enter_show_imgs")
                .addParams(map)
                .setTimeout(0L)
                .build()
                .call();
    }
}
