/*
 * A CC component named WebApp with one action, openUrl. That action opens WebActivity with the url
 * parameter and replies with success at once; any other action gets an error result and is logged.
 */
package com.ixnetix.lib.common.web;

import android.content.Intent;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.ixnetix.lib.log.Logger;

public class WebApp implements IComponent {

    @Override
    public String getName() {
        return "WebApp";
    }

    @Override
    public boolean onCall(CC cc) {
        if ("openUrl".equals(cc.getActionName())) {
            Intent intent = new Intent(cc.getContext(), WebActivity.class);
            // String.valueOf turns the parameter into a String, whatever its type.
            intent.putExtra("url", String.valueOf((Object) cc.getParamItem("url")));
            cc.getContext().startActivity(intent);
            CC.sendCCResult(cc.getCallId(), CCResult.success());
        } else {
            CC.sendCCResult(cc.getCallId(), CCResult.error("Unsupported actionName"));
            Logger.logObject("onCall: action=" + cc.getActionName());
        }
        // The result has already been sent with sendCCResult, so false tells CC that no later
        // result is coming.
        return false;
    }
}
