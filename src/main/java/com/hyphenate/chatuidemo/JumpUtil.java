/*
 * Sends navigation and user-update requests to other app components by name through the CC
 * component-call library. Each public method builds one CC call from a component name and an
 * action string, attaches the given Context and any parameters, and fires it with callAsync
 * without a callback, so callers never see a result or a failure. The component and action strings
 * must match what the receiving components register; nothing here checks that. The class holds no
 * state beyond its string constants.
 */
package com.hyphenate.chatuidemo;

import android.content.Context;

import com.billy.cc.core.component.CC;
import com.talviren.ixnetix.rpc.model.UserDto;

import java.util.Map;

public class JumpUtil {
    /**
     * ME_COMPONENT_NAME and ACCOUNT_COMPONENT_NAME are public, so other code can address these two
     * components directly; the mall and home names stay private to this class.
     */
    public static final String ME_COMPONENT_NAME = "MeApp";
    public static final String ACCOUNT_COMPONENT_NAME = "AccountApp";
    private static final String MALL_COMPONENT_NAME = "MallApp";
    private static final String HOME_COMPONENT_NAME = "HomeApp";
    /**
     * Each action string is used by exactly one method below and is only meaningful to the
     * component that method names.
     */
    private static final String ACTION_ENTER_GOODSINFO = "enter_goods_info";
    private static final String ACTION_GO_HISSTORE = "enter_his_store";
    private static final String ACTION_ENTER_FORUMINFO = "enter_column_info";
    private static final String ACTION_ENTER_APPRISAL = "enter_apprisal_info";
    private static String ACTION_ENTER_MYSELLER = "enter_seller";
    private static String ACTION_ENTER_IAMCOLUMNER = "enter_iam_columner";
    private static String ACTION_ENTER_MYBUYER = "enter_buyer";
    private static String ACTION_ENTER_MYIDENTIFYLIST = "enter_myidentifylist";
    private static String ACTION_ENTER_VIP = "enter_vip";
    private static String ACTION_ENTER_WALLET = "enter_wallet";
    /**
     * This string is both the action name and the single parameter key in upDateUserDto, so the
     * receiving action reads the UserDto under the same key it is dispatched by.
     */
    private static final String ACTION_NAME_UPDATE_USERDTO = "update_userdto";

    /**
     * Params go through addParams(...) here and in the forum, appraisal and store jumps.
     */
    public static void enterGoods(Context context, Map<String, Object> params) {
        // callAsync returns a call id, which is dropped here, so the caller can neither cancel the
        // call nor learn whether the goods screen opened.
        CC.obtainBuilder(MALL_COMPONENT_NAME)
                .setContext(context)
                .setActionName(ACTION_ENTER_GOODSINFO)
                .setTimeout(0)
                .addParams(params)
                .build()
                .callAsync();
    }

    /**
     * The forum and appraisal jumps both go to the home component and differ only in the action
     * string.
     */
    public static void enterForum(Context context, Map<String, Object> params) {
        CC.obtainBuilder(HOME_COMPONENT_NAME)
                .setContext(context)
                .setActionName(ACTION_ENTER_FORUMINFO)
                .setTimeout(0)
                .addParams(params)
                .build()
                .callAsync();
    }


    public static void enterAllpeopleIdentifyInfo(Context context, Map<String, Object> params) {
        CC.obtainBuilder(HOME_COMPONENT_NAME)
                .setContext(context)
                .setActionName(ACTION_ENTER_APPRISAL)
                .setTimeout(0)
                .addParams(params)
                .build()
                .callAsync();
    }

    /**
     * enterHisStore shares the mall component with enterGoods; only the action string decides
     * which screen the mall side opens.
     */
    public static void enterHisStore(Context context, Map<String, Object> params) {
        CC.obtainBuilder(MALL_COMPONENT_NAME)
                .setContext(context)
                .setActionName(ACTION_GO_HISSTORE)
                .setTimeout(0)
                .addParams(params)
                .build()
                .callAsync();
    }

    /**
     * Params go through setParams(...) here and in enterMyBuyer, not addParams(...) as in the mall and home jumps.
     * Keep each call as it is unless the receiving action changes too.
     */
    public static void enterMySellerr(Context context, Map<String, Object> params) {
        CC.obtainBuilder(ME_COMPONENT_NAME)
                .setContext(context)
                .setActionName(ACTION_ENTER_MYSELLER)
                .setParams(params)
                .setTimeout(0)
                .build()
                .callAsync();
    }


    /**
     * enterIamcolumner, enterMyIdentifyList, enterVip and enterWallet attach no parameters, so the
     * receiving actions must work from the component name and action string alone.
     */
    public static void enterIamcolumner(Context context) {
        CC.obtainBuilder(ME_COMPONENT_NAME)
                .setContext(context)
                .setActionName(ACTION_ENTER_IAMCOLUMNER)
                .setTimeout(0)
                .build()
                .callAsync();
    }


    public static void enterMyBuyer(Context context, Map<String, Object> params) {
        CC.obtainBuilder(ME_COMPONENT_NAME)
                .setContext(context)
                .setActionName(ACTION_ENTER_MYBUYER)
                .setParams(params)
                .setTimeout(0)
                .build()
                .callAsync();
    }


    public static void enterMyIdentifyList(Context context) {
        CC.obtainBuilder(ME_COMPONENT_NAME)
                .setContext(context)
                .setActionName(ACTION_ENTER_MYIDENTIFYLIST)
                .setTimeout(0)
                .build()
                .callAsync();
    }

    public static void enterVip(Context context) {
        CC.obtainBuilder(ME_COMPONENT_NAME)
                .setContext(context)
                .setActionName(ACTION_ENTER_VIP)
                .setTimeout(0)
                .build()
                .callAsync();
    }


    public static void enterWallet(Context context) {
        CC.obtainBuilder(ME_COMPONENT_NAME)
                .setContext(context)
                .setActionName(ACTION_ENTER_WALLET)
                .setTimeout(0)
                .build()
                .callAsync();
    }

    /**
     * The user object travels as one entry under the update_userdto key rather than as a merged
     * map, so the receiver reads it from that key; if user is null, that null is what gets sent.
     */
    public static void upDateUserDto(Context context,UserDto user) {
        CC.obtainBuilder(ACCOUNT_COMPONENT_NAME)
                .setContext(context)
                .setActionName(ACTION_NAME_UPDATE_USERDTO)
                .setTimeout(0)
                .addParam(ACTION_NAME_UPDATE_USERDTO, user)
                .build()
                .callAsync();
    }



}
