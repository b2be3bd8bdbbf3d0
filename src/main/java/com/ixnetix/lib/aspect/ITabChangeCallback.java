package com.ixnetix.lib.aspect;

/**
 * Told of tab switches in the tab launcher.
 */
public interface ITabChangeCallback {

	/**
	 * @return true to stop the switch to this tab
	 */
	boolean onTabChanging(String appName);

	void onTabChanged(String appName);
}
