package com.talviren.ixnetix.tablauncher;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.ixnetix.lib.log.Logger;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * Component entry point. The current-tab name kept here exists only in this instance and is null
 * until the activity first sets it.
 */
public class TabLauncherApp implements IComponent {

    @Override
    public String getName() {
        return "TabLauncherApp";
    }

    private String currentTabAppName;

    /**
     * Two values of cc.getActionName() read or write the stored tab name. Anything else launches
     * TabLauncherActivity with the params as extras. A result is always passed back, even if the
     * launch throws, and false is always returned.
     */
    @Override
    public boolean onCall(CC cc) {
        if ("getCurrentTabAppName".equals(cc.getActionName())) {
            CCResult ccResult = CCResult.success();
            ccResult.addData("currentTabAppName", currentTabAppName);
            CC.sendCCResult(cc.getCallId(), ccResult);
            return false;
        } else if ("setCurrentTabAppName".equals(cc.getActionName())) {
            currentTabAppName = (String) cc.getParamItem("currentTabAppName");
            CCResult ccResult = CCResult.success();
            CC.sendCCResult(cc.getCallId(), ccResult);
            return false;
        }

        Intent ccIntent = new Intent(cc.getContext(), TabLauncherActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if( !(cc.getContext() instanceof Activity) ) {
            ccIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ccIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }

        // put parameters
        Map<String, Object> params = cc.getParams();
        putMapExtras(params, ccIntent);

        try {
            cc.getContext().startActivity(ccIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CCResult result = CCResult.success();
        CC.sendCCResult(cc.getCallId(), result);
        Logger.logObject("onCall: action=" + cc.getActionName());
        return false;
    }

    private void putMapExtras(Map<String, Object> params, Intent intent) {
        Iterator<Map.Entry<String, Object>> itc = params.entrySet().iterator();
        while(itc.hasNext()) {
            Map.Entry<String, Object> entry = itc.next();
            Object value = entry.getValue();
            // Order matters: String and the boxed primitives are Serializable too, so they must be
            // tested first to keep their typed extras. Long or Short values fall through to
            // Serializable. Null values and types matching no branch are dropped silently.
            if (value instanceof String) {
                intent.putExtra(entry.getKey(), (String) entry.getValue());
            } else if (value instanceof Boolean) {
                intent.putExtra(entry.getKey(), (Boolean) entry.getValue());
            } else if (value instanceof Integer) {
                intent.putExtra(entry.getKey(), (Integer) entry.getValue());
            } else if (value instanceof Float) {
                intent.putExtra(entry.getKey(), (Float) entry.getValue());
            } else if (value instanceof Double){
                intent.putExtra(entry.getKey(), (Double) entry.getValue());
            } else if (value instanceof Byte){
                intent.putExtra(entry.getKey(), (Byte) entry.getValue());
            } else if (value instanceof Serializable){
                intent.putExtra(entry.getKey(), (Serializable) entry.getValue());
            } else if (value instanceof Parcelable){
                intent.putExtra(entry.getKey(), (Parcelable) entry.getValue());
            }
        }
    }
}
