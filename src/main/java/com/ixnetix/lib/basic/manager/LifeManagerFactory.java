/*
 * Lazily created singleton holding two registries, keyed "activity" and "fragment", each a
 * BaseLifeManager. The constructor fills the activity list with the logging, collecting and
 * message callbacks in that order and leaves the fragment list empty. InitApplicationImpl
 * dispatches activity events in that order, and BaseFragment does the same for fragment events.
 * The getters return the live lists, so additions change what later events reach.
 */
package com.ixnetix.lib.basic.manager;

import android.util.Log;

import com.talviren.ixnetix.message.MsgActivityLifeCallback;
import com.ixnetix.lib.aspect.IActivityLifeCallback;
import com.ixnetix.lib.aspect.IFragmentLifeCallback;
import com.ixnetix.lib.aspect.impl.ActivityLifeCallbackImpl;
import com.ixnetix.lib.common.activity.CollectActivityLifeCallbackImpl;

import java.util.HashMap;
import java.util.List;

public class LifeManagerFactory {

	private static LifeManagerFactory instance;
	private HashMap<String, ILifeManager> lifeManagers = new HashMap<>();

	public static LifeManagerFactory getInstance() {
		if (instance == null) {
			// The class lock with a second null check means threads that race on the first call
			// construct only one instance.
			synchronized (LifeManagerFactory.class) {
				if (instance == null) {
					instance = new LifeManagerFactory();
				}
			}
		}
		return instance;
	}

	private LifeManagerFactory() {
		// The map holds raw ILifeManager values, so the getters' element types are unchecked.
		// These keys must match the ones the getters look up, or lookups return null.
		lifeManagers.put("activity", new BaseLifeManager<IActivityLifeCallback>());
		lifeManagers.put("fragment", new BaseLifeManager<IFragmentLifeCallback>());

		registerActivityCallbacks();
		Log.d("BasicLib", "initActivityCallbackList：size=" + getActivityCallbacks().size());
		registerFragmentCallbacks();
		Log.d("BasicLib", "initFragmentCallbackList：size=" + getFragmentCallbacks().size());
	}

	private void addActivityCallback(IActivityLifeCallback callback) {
		if (callback != null) {
			// Adds directly to the live list rather than through register, with the same null
			// check.
			getActivityCallbacks().add(callback);
		}
	}

	/**
	 * 注册activity声明周期impl或者自定义impl
	 * <p>
	 * 默认已经注册ActivityLifeCallbackImpl,CollectActivityLifeCallbackImpl,MsgActivityLifeCallback
	 */
	private void registerActivityCallbacks() {
		addActivityCallback(new ActivityLifeCallbackImpl());
		addActivityCallback(new CollectActivityLifeCallbackImpl());
		addActivityCallback(new MsgActivityLifeCallback());
	}

	/**
	 * 注册fragment声明周期impl或者自定义impl
	 */
	private void registerFragmentCallbacks() {
	}

	/**
	 * activity 接口回调
	 */
	public List<IActivityLifeCallback> getActivityCallbacks() {
		return lifeManagers.get("activity").getItems();
	}

	/**
	 * fragment 接口回调
	 */
	public List<IFragmentLifeCallback> getFragmentCallbacks() {
		return lifeManagers.get("fragment").getItems();
	}

}
