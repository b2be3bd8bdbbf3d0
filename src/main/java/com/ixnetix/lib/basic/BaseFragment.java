/*
 * Support-library fragment base that reports its lifecycle to every IFragmentLifeCallback held by
 * LifeManagerFactory. It passes the fragment's runtime class name, which is that of the concrete
 * subclass. Each override except onCreateView calls super first and then loops over the callbacks.
 * Exceptions from a callback are not caught here and propagate out of the lifecycle method. The
 * factory registers no fragment callbacks by default, so the loops do nothing unless something
 * adds to the returned list.
 */
package com.ixnetix.lib.basic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnetix.lib.aspect.IFragmentLifeCallback;
import com.ixnetix.lib.basic.manager.LifeManagerFactory;

public class BaseFragment extends Fragment {
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		for (IFragmentLifeCallback item : LifeManagerFactory.getInstance().getFragmentCallbacks()) {
			// getClass().getName() gives the fully qualified name of the subclass actually
			// instantiated, not BaseFragment.
			item.onFragmentActivityCreated(getClass().getName());
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (IFragmentLifeCallback item : LifeManagerFactory.getInstance().getFragmentCallbacks()) {
			item.onFragmentCreated(getClass().getName());
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Callbacks are notified and then null is returned without calling super, so the fragment
		// has no view. A subclass that needs a view must override this method and return one.
		for (IFragmentLifeCallback item : LifeManagerFactory.getInstance().getFragmentCallbacks()) {
			item.onFragmentCreateView(getClass().getName());
		}
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The view-destroyed callback normally fires before this one, because the framework calls
		// onDestroyView before onDestroy.
		for (IFragmentLifeCallback item : LifeManagerFactory.getInstance().getFragmentCallbacks()) {
			item.onFragmentDestroyed(getClass().getName());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		for (IFragmentLifeCallback item : LifeManagerFactory.getInstance().getFragmentCallbacks()) {
			item.onFragmentViewDestroyed(getClass().getName());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		for (IFragmentLifeCallback item : LifeManagerFactory.getInstance().getFragmentCallbacks()) {
			item.onFragmentPaused(getClass().getName());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		for (IFragmentLifeCallback item : LifeManagerFactory.getInstance().getFragmentCallbacks()) {
			item.onFragmentResumed(getClass().getName());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		for (IFragmentLifeCallback item : LifeManagerFactory.getInstance().getFragmentCallbacks()) {
			item.onFragmentStopped(getClass().getName());
		}
	}
}
