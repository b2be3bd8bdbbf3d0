/*
 * Activity lifecycle hook that acts only on creation and ignores the other events.
 */
package com.talviren.ixnetix.message;

import android.app.Activity;
import android.os.Bundle;

import com.ixnetix.lib.aspect.IActivityLifeCallback;
import com.talviren.ixnetix.message.util.LoginHxUtil;

/**
 * Logs a signed-in user back into chat when a screen opens and the chat session is gone.
 */
public class MsgActivityLifeCallback implements IActivityLifeCallback {

    @Override
    public void onActivityCreated(Activity activity) {
        // Runs each time any activity is created, so loginIfNeeded is called often. It is left to
        // that method to decide whether a login is due.
        LoginHxUtil.loginIfNeeded();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
