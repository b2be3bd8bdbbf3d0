/*
 * Hooks for the Android activity lifecycle, one method per event, each given the activity
 * concerned. Implementers such as MsgActivityLifeCallback act on the events they need and leave
 * the rest empty.
 */
package com.ixnetix.lib.aspect;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity lifecycle hook, fed by the dispatcher in InitApplicationImpl.
 */
public interface IActivityLifeCallback {

	void onActivityCreated(Activity activity);

	void onActivitySaveInstanceState(Activity activity, Bundle outState);

	void onActivityStarted(Activity activity);

	void onActivityResumed(Activity activity);

	void onActivityPaused(Activity activity);

	void onActivityStopped(Activity activity);

	void onActivityDestroyed(Activity activity);
}
