/*
 * Shows an order list fragment chosen by the TYPE extra, with a title bar that can be swapped for
 * a search box. onCreate reads the order type, then finds views and sets the title, places the
 * container fragment with the type in its arguments, and wires the search listeners. Submitting a
 * non-blank query and cancelling the search both send the SEARCH_DATA local broadcast, the only
 * signal this screen gives other components about search.
 */
package com.talviren.ixnetix.me.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.fragments.FragmentMyOrderContainor;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.widget.base.FYTextView;
import com.ixnetix.widget.common.TitleBar;

public class MeMyOrderActivity extends BaseActivity {

	private TitleBar titleBar;
	private FYTextView titleTextView;
	/**
	 * Order type from the TYPE extra; -1 means the extra was missing.
	 */
	private int orderType;

	private RelativeLayout searchLayout;
	private ImageView searchCancelView;
	private EditText searchEditText;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_order);

		orderType = getIntent().getIntExtra("TYPE", -1);
		// A missing type requests that the activity close.
		if (orderType == -1) {
			finish();
		}
		findViews();
		addContainerFragment();
		bindListeners();
	}

	private void bindListeners() {
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
				// Only the keyboard's search action is consumed; other actions return false so the
				// editor's default handling applies.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Text that is blank after trimming shows a toast and stops before the
					// keyboard is touched or anything is broadcast.
					if (TextUtils.isEmpty(searchEditText
							.getText().toString().trim())) {
						ToastUtil.show(getApplicationContext(), "");
						return true;
					}
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(0, 2);
					sendSearchBroadcast();
					return true;
				}
				return false;
			}

		});
		titleBar.setRightImageListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening search hides the title bar entirely, and the cancel icon is what
				// restores it.
				searchLayout.setVisibility(View.VISIBLE);
				titleBar.setVisibility(View.GONE);
			}
		});
		searchCancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				titleBar.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
				searchEditText.setText("");
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				// Sent only after the field is cleared and the keyboard hidden, so cancelling also
				// signals a search with no text.
				sendSearchBroadcast();
			}
		});

	}

	/**
	 * Carries only the action name, with no query or type extras, and stays within the app's
	 * process.
	 */
	private void sendSearchBroadcast() {
		Intent intent = new Intent("SEARCH_DATA");
		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(intent);
	}


	/**
	 * The fragment receives the order type under the same TYPE key the activity read it from;
	 * replace keeps the container to a single fragment even when onCreate runs again after
	 * recreation.
	 */
	private void addContainerFragment() {
		final FragmentMyOrderContainor meMyOrderStatusListFragment = new FragmentMyOrderContainor();

		Bundle bundle = new Bundle();
		bundle.putInt("TYPE", orderType);
		meMyOrderStatusListFragment.setArguments(bundle);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
		beginTransaction.replace(R.id.activity_my_order_fl_containor, meMyOrderStatusListFragment);
		beginTransaction.commit();
	}

	private void findViews() {
		titleBar = (TitleBar) findViewById(R.id.activity_my_order_titlebar);
		titleTextView = titleBar.getTitleTextView();
		// Types 1 and 2 each set their own title; any other value, including -1, leaves the
		// layout's title.
		if (orderType == 1) {
			titleTextView.setText("");
		} else if (orderType == 2) {
			titleTextView.setText("");
		}

		searchLayout = (RelativeLayout) findViewById(R.id.activity_me_myorder_search_rl);
		searchCancelView = (ImageView) findViewById(R.id.activity_me_myorder_search_cancel_iv);
		searchEditText = (EditText) findViewById(R.id.activity_me_myorder_search_et);
	}
	
}
