/*
 * Logs each activity lifecycle event it receives through Logger.logObject, one message per event
 * that names the activity by its toString. LifeManagerFactory registers it first among the
 * activity callbacks, and InitApplicationImpl's platform listener forwards every event to it. It
 * keeps no state.
 */
package com.ixnetix.lib.aspect.impl;

import android.app.Activity;
import android.os.Bundle;

import com.ixnetix.lib.aspect.IActivityLifeCallback;
import com.ixnetix.lib.log.Logger;

public class ActivityLifeCallbackImpl implements IActivityLifeCallback {

	@Override
	public void onActivityCreated(Activity activity) {
		Logger.logObject("onActivityCreate: name=" + activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		// The Bundle is logged through its toString, so only what that method prints appears in
		// the log.
		Logger.logObject("onActivitySaveInstanceState: name=" + activity + ", outState=" + outState);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		Logger.logObject("onActivityStart: name=" + activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		Logger.logObject("onActivityResume: name=" + activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		Logger.logObject("onActivityPause: name=" + activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		Logger.logObject("onActivityStop: name=" + activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		Logger.logObject("onActivityDestroy: name=" + activity);
	}
}
