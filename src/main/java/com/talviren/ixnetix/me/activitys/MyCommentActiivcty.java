/*
 * Hosts the user's comment list fragment and turns the title bar's right image into a local
 * broadcast. onCreate stores the TOKEN extra, sets up the title bar listener, then places the
 * fragment with the token in its arguments.
 */
package com.talviren.ixnetix.me.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.fragments.MeMyCommentContainor;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.widget.common.TitleBar;

public class MyCommentActiivcty extends BaseActivity {

	private TitleBar titleBar;

	private String token;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mycomment);

		token = getIntent().getStringExtra("TOKEN");
		initViews();
		addContainerFragment();
	}

	private void addContainerFragment() {

		MeMyCommentContainor fragment = new MeMyCommentContainor();
		Bundle bundle = new Bundle();
		bundle.putString("TOKEN", token);
		fragment.setArguments(bundle);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction beginTransaction = fragmentManager.beginTransaction();

		// replace keeps a single fragment in the container when onCreate runs again after
		// recreation.
		beginTransaction.replace(
				R.id.activity_my_comment_fl_containor,
				fragment);
		beginTransaction.commit();
	}

	private void initViews() {

		titleBar = (TitleBar) findViewById(R.id.activity_my_comment_titlebar);
		// Tapping the right image sends the SHOW_DELETE action through LocalBroadcastManager with
		// no extras; the screen itself does nothing else on the tap.
		titleBar.setRightImageListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("SHOW_DELETE");
				LocalBroadcastManager.getInstance(getApplicationContext())
						.sendBroadcast(intent);

			}
		});

	}

}
