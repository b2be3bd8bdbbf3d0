/*
 * Lists the user's saved addresses and lets another component pick one through a CC call. The
 * TOKEN extra is used for the list request and is handed to the adapter and to the add-address
 * screen. CALL_ID, when present, names the call that receives the chosen address. Tapping an item
 * with a call id sends a success result with that address and closes the screen, and destroying
 * the screen sends an error result to the same call id. The list is fetched once in onCreate and
 * again when a launched screen returns a matching result.
 */
package com.talviren.ixnetix.me.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.adapters.AddressAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.UserAddressDto;
import com.talviren.ixnetix.rpc.response.MyAddressResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.zhouyou.recyclerview.XRecyclerView;
import com.zhouyou.recyclerview.adapter.BaseRecyclerViewAdapter;

import java.util.ArrayList;

public class MyAddressActivity extends BaseActivity {
	private String token;
	private AddressAdapter adapter;
	private XRecyclerView addressList;
	/**
	 * Last list from the server; item clicks index into it, so it stays null until the first
	 * successful response.
	 */
	private ArrayList<UserAddressDto> addresses;
	private LinearLayout containerLayout;

	/**
	 * Id of a pending CC call; null when the screen was opened without one.
	 */
	private String callId;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_myaddress);

		findViews();
		Intent intent = getIntent();
		token = intent.getStringExtra("TOKEN");
		callId = intent.getStringExtra("CALL_ID");
		if (token == null) {
			finish();
		}
		initRecyclerView();
		loadAddresses();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Whenever a call id was supplied, the caller receives an error result with a null message
		// as the screen is destroyed.
		if (callId != null) {
			CC.sendCCResult(callId,
					CCResult.error((String) null));
		}
	}
	private void initRecyclerView() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setSmoothScrollbarEnabled(true);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		addressList.setLayoutManager(layoutManager);
		// Pull-to-refresh and load-more are both turned off, so the whole list comes from one
		// request and the empty listener below has nothing to handle.
		addressList.setPullRefreshEnabled(false);
		addressList.setLoadingMoreEnabled(false);

		// Inflated with the container as parent but not attached, so its layout params resolve
		// while addFooterView does the adding.
		View footerView = LayoutInflater.from(this).inflate(R.layout.layout_address_footer, containerLayout, false);
		TextView textView = (TextView) footerView.findViewById(R.id.my_address_tv_add_address);

		addressList.addFooterView(footerView);
		addressList.setRefreshProgressStyle(22);
		addressList.setLoadingMoreProgressStyle(0);
		addressList.setFootViewText("", "");


		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAddressActivity.this, AddAddressActivity.class);
				intent.putExtra("TOKEN", token);
				// Request code 1 is the one onActivityResult checks for the IS_SUCESS extra.
				startActivityForResult(intent, 1);
			}
		});

		addressList.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
			}
		});
		adapter = new AddressAdapter(MyAddressActivity.this, token);
		addressList.setAdapter(adapter);
		adapter.setToken(token);

		adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, Object o, int position) {
				// A selection only answers a caller: without a non-empty call id, or with no
				// loaded addresses, a tap does nothing.
				if (callId != null && addresses!=null && addresses.size()>0 && !TextUtils.isEmpty(callId)) {
					CC.sendCCResult(callId,
							CCResult.success("address", addresses.get(position)));
					finish();
				}
			}
		});
	}

	private void loadAddresses() {
		requestAddressList();
	}

	private void requestAddressList() {
		UserHttpHelper.getInstance(this).getAddressList(token, null, new BaseHttpCallBack<MyAddressResponse>(MyAddressResponse.class, this) {
			@Override
			public void onResultSuccess(Object rawResponse, MyAddressResponse resBo) {
				super.onResultSuccess(rawResponse, resBo);
				// Replaces the whole list; the adapter and the click handler then read the same
				// list object.
				addresses = resBo.getData();
				adapter.setListAll(addresses);
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void findViews() {
		addressList = (XRecyclerView) findViewById(R.id.activity_myaddress_recyler);
		containerLayout = (LinearLayout) findViewById(R.id.activity_myaddress_ll_containor);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The add screen must return IS_SUCESS equal to "sucess" for a reload; any other value, or
		// no data, leaves the list as it is.
		if (requestCode == 1 && data != null) {
			String isSucess = data.getStringExtra("IS_SUCESS");
			if (isSucess != null) {
				if (isSucess.equals("sucess")) {
					requestAddressList();
				}
			}
		}
		// Request code 2 reloads on any returned data, without looking at its extras.
		if (requestCode == 2 && data != null) {
			requestAddressList();
		}
	}
}
