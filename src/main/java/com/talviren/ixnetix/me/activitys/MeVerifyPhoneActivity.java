/*
 * Verifies the logged-in user's phone by SMS code before moving on to a password screen. initViews
 * fills in the stored phone, or closes the screen when there is no login or no phone. Otherwise
 * the get-code button calls sendCode and the next button calls verifyCode with the entered code. A
 * successful send starts a one-second countdown on the shared handler, which disables the button
 * until the countdown runs out. The TYPE extra is sent with the code request and also decides
 * which screen follows a successful verification.
 */
package com.talviren.ixnetix.me.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;

public class MeVerifyPhoneActivity extends BaseActivity {

	/**
	 * Verification type from TYPE, -1 when absent; it is sent to the server and tested for 2 and 5
	 * after verification.
	 */
	private int type;
	/**
	 * Seconds left; it is decremented before each display, so the first tick shows 59, and it is
	 * reset to 60 when the countdown ends.
	 */
	private int countdownSeconds = 60;
	// 手机号
	private TextView phoneTextView;
	// 验证码
	private EditText codeEditText;
	// 获取验证码
	private TextView getCodeTextView;
	// 倒计时
	private TextView timeTextView;
	// 下一步
	private TextView nextTextView;
	// 手机号
	private String phone;
	// 目的
	private int purpose;

	// 发送消息处理
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Returning false lets messages fall through to Handler's own handleMessage; here the
			// handler is only used to post and remove countdownRunnable.
			return false;
		}
	});
	// 倒计时，每秒执行一次，计到-1时恢复获取验证码按钮
	private Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Trace: starting at 60, the ticks show 59, 58 ... 0 one second apart, and the
				// 61st tick reaches -1 and stops the loop, about 60 seconds after the first.
				countdownSeconds--;
				getCodeTextView.setEnabled(false);
				timeTextView.setText(String.valueOf(countdownSeconds));
				timeTextView.setVisibility(View.VISIBLE);
				if (countdownSeconds == -1) {
					// The button is re-enabled only when a phone number is shown, so an empty
					// phone field keeps it disabled.
					if (!phoneTextView.getText().toString().trim().equals("")) {
						getCodeTextView.setEnabled(true);
					}
					timeTextView.setVisibility(View.INVISIBLE);
					// Resetting here lets the next successful send start a full countdown again.
					countdownSeconds = 60;
				} else {
					// 循环本身
					handler.postDelayed(this, 1000);
				}
			} catch (Exception e) {
				Log.e("RegisterActivity", e.toString());
			}
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_me_verifyphone);

		type = getIntent().getIntExtra("TYPE", -1);
		purpose = getIntent().getIntExtra("PURPUSE", -1);
		initViews();
		// 未登录或没有手机号时页面已关闭，视图未全部初始化
		if (isFinishing()) {
			return;
		}
		bindListeners();
	}

	private void bindListeners() {
		getCodeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the phone field set by initViews, not the displayed text.
				sendCode(phone);
			}
		});
		nextTextView.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				String code = codeEditText.getText().toString().trim();
				// A blank or whitespace-only code stops here with a toast and no request.
				if (TextUtils.isEmpty(code)) {
					ToastUtil.show(getApplicationContext(), "");
					return;
				}
				verifyCode(phone, code);
			}
		});
	}

	private void sendCode(String phone) {
		UserHttpHelper.getInstance(this).sendVerificationCode(phone, type,
				new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class,
						this) {

					@Override
					public void onResultFail(Object rawResponse,
                                             GeneralResponse resBo) {
						// On failure the server's report is shown and the countdown is not
						// started, so the button stays usable.
						ToastUtil.show(
								getApplicationContext(),
								resBo.getReport());
					}

					@Override
					public void onResultSuccess(Object rawResponse,
                                                GeneralResponse resBo) {
						ToastUtil.show(
								getApplicationContext(),
								resBo.getReport());
						// Removing any pending tick first keeps a single countdown loop running if
						// a send succeeds while one is already in progress.
						handler.removeCallbacks(countdownRunnable);
						handler.post(countdownRunnable);
					}
				});
	}

	private void verifyCode(String phone, String code) {
		UserHttpHelper.getInstance(this).verifyPhoneCode(phone, code,
				new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class,
						this) {

					@Override
					public void onResultSuccess(Object rawResponse,
                                                GeneralResponse resBo) {
						// Type 2 goes on to SetPaypsdActivity with the purpose and closes this
						// screen; type 5 opens ChangePsdActivity but leaves this screen open; any
						// other type does nothing after success.
						if (type == 2) {
							Intent intent = new Intent(
									MeVerifyPhoneActivity.this,SetPaypsdActivity.class);
							intent.putExtra("PURPUSE", purpose);
							startActivity(intent);
							finish();
						} else if (type == 5) {
							Intent intent = new Intent(
									MeVerifyPhoneActivity.this,
									ChangePsdActivity.class);
							startActivity(intent);

						}
					}
				});

	}

	private void initViews() {
		phoneTextView = (TextView) findViewById(R.id.activity_me_verifyphone_et_phone);
		// Each failed check calls finish() and returns before the code, button and timer views are
		// assigned, so those fields stay null.
		if (!AccountAppUtil.isLogin()) {
			finish();
			return;
		}
		phone = AccountAppUtil.getToken().getPhone();
		if (phone == null) {
			finish();
			return;
		}
		if (phone.equals("")) {
			finish();
			return;
		}
		phoneTextView.setText(phone);
		codeEditText = (EditText) findViewById(R.id.activity_me_verifyphone_et_code);
		getCodeTextView = (TextView) findViewById(R.id.activity_me_verifyphone_tv_getcode);
		timeTextView = (TextView) findViewById(R.id.activity_me_verifyphone_tv_time);
		nextTextView = (TextView) findViewById(R.id.activity_me_verifyphone_tv_next);

	}

}
