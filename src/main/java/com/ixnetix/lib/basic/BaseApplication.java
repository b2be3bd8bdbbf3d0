/*
 * Forwards application startup to a list of IApplication modules. In onCreate it stores the
 * singleton, registers MsgApplication and then InitApplicationImpl, and calls attachApplication on
 * each module in that order. attachBaseContext passes the base context to every module that is in
 * the list at that moment.
 */
package com.ixnetix.lib.basic;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.talviren.ixnetix.message.MsgApplication;
import com.ixnetix.lib.aspect.IApplication;
import com.ixnetix.lib.aspect.impl.InitApplicationImpl;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {

    private static BaseApplication instance;

    private List<IApplication> applications = new ArrayList<>();

    /**
     * Returns null until onCreate has run.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    private void registerApplications() {
        register(new MsgApplication());
        register(new InitApplicationImpl());
    }

    private void register(IApplication application) {
        applications.add(application);
        Log.e("AgentApplication", "register: applicationList.size=" + applications.size());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        for (IApplication item : applications) {
            item.attachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set before the modules run, so any getInstance call they make sees this
        // application.
        instance = this;
        registerApplications();

        for (IApplication item : applications) {
            item.attachApplication(this);
        }
    }
}
