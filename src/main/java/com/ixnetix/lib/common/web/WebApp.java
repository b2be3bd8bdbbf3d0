package com.ixnetix.lib.common.web;

import android.content.Intent;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.ixnetix.lib.log.Logger;

public class WebApp implements IComponent {

    @Override
    public String a() {
        return "WebApp";
    }

    @Override
    public boolean a(CC cc) {
        if ("openUrl".equals(cc.c())) {
            Intent intent = new Intent(cc.b(), WebActivity.class);
            intent.putExtra("url", String.valueOf((Object) cc.b("url")));
            cc.b().startActivity(intent);
            CC.a(cc.g(), CCResult.a());
        } else {
            CC.a(cc.g(), CCResult.a("Unsupported actionName"));
            Logger.logObject("onCall: action=" + cc.c());
        }
        return false;
    }
}
