/*
 * Hosts a goods list fragment on a screen whose title bar can be swapped for a search box.
 * onCreate reads the token, goods type and source type from the launching intent, then finds
 * views, sets the title, places the container fragment and wires listeners. Views must be found
 * before the title and listeners touch them. Submitting a search and cancelling one both end in a
 * local broadcast with the action SEARCH_DATA, which is the only signal this screen gives other
 * components about search. The token and goods type reach the fragment only through its arguments
 * bundle.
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
import com.talviren.ixnetix.me.fragments.MeMyGoodsContainorFragment;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.widget.base.FYTextView;
import com.ixnetix.widget.common.TitleBar;

public class MeMyMallActivity extends BaseActivity {

	/**
	 * Read from the GOODSTYPE extra, with -1 when it is absent, and passed on unchanged to the
	 * fragment.
	 */
	private int goodsType;
	private TitleBar titleBar;
	private String token;
	/**
	 * Source type string from the FROM_TYPE extra; it is used only to choose the title text in
	 * updateTitleText.
	 */
	private String fromType;

	// 标题栏
	private FYTextView titleTextView;

	/**
	 * Search bar shown in place of the title bar; the listeners toggle the two so only one is
	 * visible at a time.
	 */
	private RelativeLayout searchLayout;
	private ImageView searchCancelView;
	private EditText searchEditText;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_mall);

		Intent intent = getIntent();
		token = intent.getStringExtra("TOKEN");
		goodsType = intent.getIntExtra("GOODSTYPE", -1);
		fromType = intent.getStringExtra("FROM_TYPE");
		// Must run first, because updateTitleText and bindListeners dereference the views it
		// assigns.
		findViews();
		updateTitleText();
		addContainerFragment();
		bindListeners();
	}

	private void bindListeners() {
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is handled; returning false for other actions
				// leaves them to the default editor handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Whitespace-only input counts as empty, so a query of three spaces shows a
					// toast and is consumed without hiding the keyboard or broadcasting.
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
				searchLayout.setVisibility(View.VISIBLE);
				titleBar.setVisibility(View.GONE);
			}
		});
		searchCancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				titleBar.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
				// The text is cleared and the keyboard hidden before the broadcast goes out, so
				// the cancel broadcast follows an empty field.
				searchEditText.setText("");
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				sendSearchBroadcast();
			}
		});

	}

	/**
	 * The intent has no extras, so the query itself is not carried in the broadcast, and
	 * LocalBroadcastManager delivers it only within this app's process.
	 */
	private void sendSearchBroadcast() {
		Intent intent = new Intent("SEARCH_DATA");
		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(intent);
	}

	private void updateTitleText() {
		// Values "1" to "4" each set the title text; any other value keeps whatever title the
		// layout supplies.
		switch (fromType) {
			case "1":
				titleTextView.setText("");
				break;
			case "2":
				titleTextView.setText("");
				break;
			case "3":
				titleTextView.setText("");
				break;
			case "4":
				titleTextView.setText("");
				break;
			default:
				break;
		}

	}

	private void findViews() {
		titleBar = (TitleBar) findViewById(R.id.activity_my_mall_titlebar);
		titleTextView = titleBar.getTitleTextView();
		searchLayout = (RelativeLayout) findViewById(R.id.activity_me_mygoods_search_rl);
		searchCancelView = (ImageView) findViewById(R.id.activity_me_mygoods_search_cancel_iv);
		searchEditText = (EditText) findViewById(R.id.activity_me_mygoods_search_et);

	}

	/**
	 * On recreation onCreate runs again, and replace swaps out any fragment restored into the
	 * container instead of stacking a second one.
	 */
	private void addContainerFragment() {

		MeMyGoodsContainorFragment meMyGoodsContainorFragment = new MeMyGoodsContainorFragment();
		Bundle bundle = new Bundle();
		bundle.putString("TOKEN", token);
		bundle.putInt("GOODSTYPE", goodsType);
		meMyGoodsContainorFragment.setArguments(bundle);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction beginTransaction = fragmentManager.beginTransaction();

		beginTransaction.replace(
				R.id.activity_my_mall_fl_containor,
				meMyGoodsContainorFragment);
		beginTransaction.commit();
	}
}
