/*
 * Sets up app-wide services when attachApplication is called. It adds an Android log adapter to
 * Logger, initialises xUtils with the debuggable flag, registers broadcasts, and then hooks a
 * platform activity-lifecycle listener. That listener passes every activity event to the callbacks
 * held by LifeManagerFactory, in list order. It catches each callback's Exception so that one
 * failing callback does not stop the rest. attachBaseContext does nothing.
 */
package com.ixnetix.lib.aspect.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ixnetix.lib.aspect.IActivityLifeCallback;
import com.ixnetix.lib.aspect.IApplication;
import com.ixnetix.lib.basic.manager.LifeManagerFactory;
import com.ixnetix.lib.broadcast.BroadcastAutoRegister;
import com.ixnetix.lib.log.Logger;
import com.ixnetix.lib.util.DebugUtil;
import com.orhanobut.logger.AndroidLogAdapter;

import org.xutils.x;

public class InitApplicationImpl implements IApplication {

	@Override
	public void attachApplication(Application app) {
		//初始化日志
		Logger.addAdapter(new AndroidLogAdapter());
		x.Ext.init(app);
		x.Ext.setDebug(DebugUtil.isDebuggable());
		BroadcastAutoRegister.registerAll();
		// The field was initialised when this object was built, before this method runs, so it is
		// non-null here. Events that arrive before this call are not forwarded.
		app.registerActivityLifecycleCallbacks(activityLifeCallbacks);
	}

	@Override
	public void attachBaseContext(Context base) {

	}

	/**
	 * The callback list is fetched again on every event through getInstance, so the first event
	 * creates the factory if nothing else has yet. It also means entries added to the live list
	 * later are reached. Only Exception is caught; Errors still propagate.
	 */
	private Application.ActivityLifecycleCallbacks activityLifeCallbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			// savedInstanceState is dropped because IActivityLifeCallback.onActivityCreated takes
			// only the activity.
			for (IActivityLifeCallback item : LifeManagerFactory.getInstance().getActivityCallbacks()) {
				try {
					item.onActivityCreated(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			for (IActivityLifeCallback item : LifeManagerFactory.getInstance().getActivityCallbacks()) {
				try {
					item.onActivityDestroyed(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			for (IActivityLifeCallback item : LifeManagerFactory.getInstance().getActivityCallbacks()) {
				try {
					item.onActivityPaused(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onActivityResumed(Activity activity) {
			for (IActivityLifeCallback item : LifeManagerFactory.getInstance().getActivityCallbacks()) {
				try {
					item.onActivityResumed(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			for (IActivityLifeCallback item : LifeManagerFactory.getInstance().getActivityCallbacks()) {
				try {
					// Each callback receives the same outState Bundle, so anything one callback
					// writes into it is visible to the next.
					item.onActivitySaveInstanceState(activity, outState);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onActivityStarted(Activity activity) {
			for (IActivityLifeCallback item : LifeManagerFactory.getInstance().getActivityCallbacks()) {
				try {
					item.onActivityStarted(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			for (IActivityLifeCallback item : LifeManagerFactory.getInstance().getActivityCallbacks()) {
				try {
					item.onActivityStopped(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
}
