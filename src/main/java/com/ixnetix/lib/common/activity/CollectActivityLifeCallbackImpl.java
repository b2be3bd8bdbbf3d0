package com.ixnetix.lib.common.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ixnetix.lib.aspect.IActivityLifeCallback;

/**
 * Mirrors the activity lifecycle into ActivityCollector: an activity is added at create and
 * removed at destroy. The other callbacks do nothing.
 */
public class CollectActivityLifeCallbackImpl implements IActivityLifeCallback {

    @Override
    public void onActivityCreated(Activity activity) {
        ActivityCollector.getInstance().addActivity(activity);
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
        ActivityCollector.getInstance().removeActivity(activity);
    }
}
