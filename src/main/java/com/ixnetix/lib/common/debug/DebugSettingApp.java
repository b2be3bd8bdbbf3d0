package com.ixnetix.lib.common.debug;

import android.content.Context;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

/**
 * Answers EnvironmentUtil's "environmentInfo" from the debug settings (preferences file
 * "debug_setting", one entry per key). A key with no entry fails, so the caller keeps its default.
 */
public class DebugSettingApp implements IComponent {

    @Override
    public String getName() {
        return "DebugSettingApp";
    }

    @Override
    public boolean onCall(CC cc) {
        String value = null;
        if ("environmentInfo".equals(cc.getActionName())) {
            String key = cc.getParamItem("key");
            value = cc.getContext().getSharedPreferences("debug_setting", Context.MODE_PRIVATE).getString(key, null);
        }
        CC.sendCCResult(cc.getCallId(), value == null ? CCResult.error("no setting") : CCResult.success("value", value));
        return false;
    }
}
