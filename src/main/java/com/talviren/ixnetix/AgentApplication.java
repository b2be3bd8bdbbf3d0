/*
 * Application setup. attachBaseContext installs multidex support, and onCreate configures CC
 * logging and debug mode from the app's debuggable state and registers each feature component. It
 * then starts crash reporting with a key that depends on whether the build is debuggable.
 */
package com.talviren.ixnetix;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.billy.cc.core.component.CC;
import com.ixnetix.lib.basic.BaseApplication;
import com.ixnetix.lib.common.debug.DebugSettingApp;
import com.ixnetix.lib.common.debug.EnvironmentUtil;
import com.ixnetix.lib.common.web.WebApp;
import com.ixnetix.lib.log.Logger;
import com.ixnetix.lib.util.DebugUtil;
import com.talviren.ixnetix.account.AccountApp;
import com.talviren.ixnetix.home.HomeApp;
import com.talviren.ixnetix.mall.MallApp;
import com.talviren.ixnetix.me.MeApp;
import com.talviren.ixnetix.message.MessageApp;
import com.talviren.ixnetix.publish.PublishApp;
import com.talviren.ixnetix.tablauncher.TabLauncherApp;
import com.tencent.bugly.crashreport.CrashReport;

public class AgentApplication extends BaseApplication {


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded before any other app code needs them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CC.enableVerboseLog(DebugUtil.isDebuggable());
        CC.enableDebug(DebugUtil.isDebuggable());
        CC.init(this, true, true);
        // Components must be registered before they are called by name. AgentActivity and
        // GuideActivity both call "TabLauncherApp".
        CC.registerComponent(new TabLauncherApp());
        CC.registerComponent(new WebApp());
        CC.registerComponent(new DebugSettingApp());
        CC.registerComponent(new AccountApp());
        CC.registerComponent(new HomeApp());
        CC.registerComponent(new MallApp());
        CC.registerComponent(new MeApp());
        CC.registerComponent(new MessageApp());
        CC.registerComponent(new PublishApp());

        Logger.tag("AgentApplication").logObject("onCreate:");
        String appId = "YOUR_BUGLY_APP_ID";
        // A debuggable build takes its crash-report key from EnvironmentUtil, and any other build
        // uses appId.
        if (DebugUtil.isDebuggable()) {

            CrashReport.initCrashReport(getApplicationContext(), EnvironmentUtil.getBuglyKey(), false);
        } else {
            //调试时，将第三个参数改为true
            CrashReport.initCrashReport(getApplicationContext(), appId, false);
        }
    }


}
