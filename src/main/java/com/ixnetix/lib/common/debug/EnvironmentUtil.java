/*
 * Looks up environment settings by key from the DebugSettingApp component and falls back to a
 * built-in default map. getValue pairs each key with its default and passes both to
 * getEnvironmentValue. That method makes a blocking CC call with no timeout and logs where the
 * value came from. The named getters each read one fixed key.
 */
package com.ixnetix.lib.common.debug;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.ixnetix.lib.basic.BaseApplication;
import com.ixnetix.lib.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class EnvironmentUtil {

    private static final String KEY_ENVIRONMENT_TYPE = "key_environment_all";
    private static final String KEY_ENVIRONMENT_RPC = "key_environment_rpc";
    private static final String KEY_ENVIRONMENT_EASEMOB_APPKEY = "key_environment_easemob_appkey";
    private static final String KEY_ENVIRONMENT_SHARE_LINK = "key_environment_share_link";
    private static final String KEY_ENVIRONMENT_BUGLY_KEY = "key_environment_bugly_key";

    /**
     * Public and mutable, so entries put here change the fallback for every later getValue call; a
     * key absent from the map gives a null default.
     */
    public static final Map<String, String> defaults;

    static {
        defaults = new HashMap<>();
        defaults.put(KEY_ENVIRONMENT_TYPE, "online");
        defaults.put(KEY_ENVIRONMENT_RPC, "http://gateway.shop.example");
        defaults.put(KEY_ENVIRONMENT_EASEMOB_APPKEY, "YOUR_EASEMOB_APP_KEY");
        defaults.put(KEY_ENVIRONMENT_SHARE_LINK, "http://admin.shop.example/share");
        defaults.put(KEY_ENVIRONMENT_BUGLY_KEY, "YOUR_BUGLY_APP_ID");
    }

    public static String getRpcUrl() {
        return getValue(KEY_ENVIRONMENT_RPC);
    }

    public static String getValue(String key) {
        return getEnvironmentValue(key, getDefaultValue(key));
    }

    public static String getEnvironmentValue(String key, String defaultValue) {
        CCResult result = CC.obtainBuilder("DebugSettingApp")
                .setActionName("environmentInfo")
                .setNoTimeout()
                .addParam("key", key)
                .setContext(BaseApplication.getInstance())
                .build()
                .call();
        String value;
        // A successful call that has no value item also falls back: for key_environment_rpc with a
        // missing item, the map's RPC default is returned. Any other item is turned into a string
        // with String.valueOf.
        if (result != null && result.isSuccess()) {
            Object data = result.getDataItem("value");
            value = data != null ? String.valueOf(data) : defaultValue;
            Logger.logObject("getEnvironmentValue: key=" + key + ", value=" + value);
        } else {
            value = defaultValue;
            Logger.logObject("getEnvironmentValue: key=" + key + ", get environmentInfo failed, return default value=" + value);
        }
        return value;
    }

    public static String getEasemobAppKey() {
        return getValue(KEY_ENVIRONMENT_EASEMOB_APPKEY);
    }

    public static String getDefaultValue(String key) {
        return defaults.get(key);
    }

    public static String getShareLink() {
        return getValue(KEY_ENVIRONMENT_SHARE_LINK);
    }

    public static String getBuglyKey() {
        return getValue(KEY_ENVIRONMENT_BUGLY_KEY);
    }
}
