package com.ixnetix.lib.aspect;

/**
 * Fragment lifecycle hook, fed by BaseFragment with the fragment's class name.
 */
public interface IFragmentLifeCallback {

	void onFragmentAttached(String className);

	void onFragmentCreated(String className);

	void onFragmentViewCreated(String className);

	void onFragmentStarted(String className);

	void onFragmentResumed(String className);

	void onFragmentPaused(String className);

	void onFragmentStopped(String className);

	void onFragmentDestroyed(String className);
}
