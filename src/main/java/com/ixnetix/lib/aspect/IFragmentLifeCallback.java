package com.ixnetix.lib.aspect;

/**
 * Fragment lifecycle hook, fed by BaseFragment with the fragment's class name.
 */
public interface IFragmentLifeCallback {

	void onFragmentCreated(String className);

	void onFragmentCreateView(String className);

	void onFragmentActivityCreated(String className);

	void onFragmentResumed(String className);

	void onFragmentPaused(String className);

	void onFragmentStopped(String className);

	void onFragmentViewDestroyed(String className);

	void onFragmentDestroyed(String className);
}
