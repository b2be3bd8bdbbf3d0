/*
 * Lets the user enter an amount, pick WeChat or Alipay, and start a third-party recharge. payType
 * holds the chosen tab and is read when the next button's login callback runs. It decides which
 * request is sent and which MeAppUtil payment launcher gets the response. A local THIRD_PAY
 * broadcast closes the page when it arrives.
 */
package com.talviren.ixnetix.me.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talviren.ixnetix.me.MeAppUtil;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.model.WechatPayDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.talviren.ixnetix.rpc.response.WechatAndAlipayResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;

/**
 * FileName: RechargeActivity
 * Description: 钱包充值页面
 */
public class RechargeActivity extends BaseActivity {
    //微信
    private TextView wechatTab;
    //支付宝
    private TextView alipayTab;
    //输入金额
    private EditText moneyInput;
    //下一步
    private TextView nextButton;

    //支付方式   1 微信    2 支付宝
    private int payType = 1;

    /**
     * The manager and receiver are kept so onDestroy can unregister the same instance that
     * registerPayReceiver added.
     */
    private LocalBroadcastManager broadcastManager;
    private MyBroadcastReceiver payResultReceiver;

    /**
     * Wires the two payment tabs, which set payType and swap the red and grey styles, and the next
     * button that starts the payment.
     */
    private void setListeners() {
        wechatTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already selected WeChat tab changes nothing. The Alipay handler
                // restyles on every tap, which leaves the same end state.
                if (payType != 1) {
                    payType = 1;
                    wechatTab.setTextColor(getResources().getColor(R.color.main_red));
                    wechatTab.setBackground(getResources().getDrawable(R.drawable.bac_square_red_empty));
                    alipayTab.setTextColor(getResources().getColor(R.color.black));
                    alipayTab.setBackground(getResources().getDrawable(R.drawable.bac_square_grey_empty));
                }
            }
        });

        alipayTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 2;
                wechatTab.setTextColor(getResources().getColor(R.color.black));
                wechatTab.setBackground(getResources().getDrawable(R.drawable.bac_square_grey_empty));
                alipayTab.setTextColor(getResources().getColor(R.color.main_red));
                alipayTab.setBackground(getResources().getDrawable(R.drawable.bac_square_red_empty));
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, and an empty amount stops with a toast before any login check.
                // Parsing is deferred until a login user is returned.
                final String amountText = moneyInput.getText().toString().trim();
                if (TextUtils.isEmpty(amountText)) {
                    ToastUtil.show(getApplicationContext(), "请输入充值金额");
                    return;
                }

                AccountAppUtil.forceGetLoginUser(RechargeActivity.this, new OnAppResultCallback() {
                    public void onUserResult(UserDto userDto) {
                        if (userDto != null) {
                            double amount = 0;
                            // Text Double.parseDouble rejects, such as 12a, shows a format toast
                            // and sends nothing. Any text it accepts, such as 1e3 read as 1000.0,
                            // is sent as the amount.
                            try {
                                amount = Double.parseDouble(amountText);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.show(getApplicationContext(), "金额格式有误");
                                return;
                            }
                            //微信支付
                            if (payType == 1) {
                                // WeChat uses rechargeByThirdParty with 1. The response data is a
                                // WechatPayDto handed to payWechat.
                                UserHttpHelper.getInstance(RechargeActivity.this).rechargeByThirdParty(userDto.getToken(), amount, 1, new BaseHttpCallBack<WechatAndAlipayResponse>(WechatAndAlipayResponse.class, RechargeActivity.this) {
                                    @Override
                                    public void onResultSuccess(Object rawResponse, WechatAndAlipayResponse result) {
                                        super.onResultSuccess(rawResponse, result);
                                        WechatPayDto dto = result.getData();
                                        MeAppUtil.payWechat(RechargeActivity.this, dto);
                                    }
                                });
                            } else if (payType == 2) {
                                //支付宝支付
                                UserHttpHelper.getInstance(RechargeActivity.this).recharge(userDto.getToken(), amount, 2, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, RechargeActivity.this) {
                                    @Override
                                    public void onResultSuccess(Object rawResponse, GeneralResponse result) {
                                        super.onResultSuccess(rawResponse, result);
                                        Object data = result.getData();
                                        String allInfo = data.toString();
                                        MeAppUtil.payAli(RechargeActivity.this, allInfo);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onAppResult(Object result) {
                        onUserResult((UserDto) result);
                    }
                });
            }
        });
    }

    private void initViews() {
        wechatTab = (TextView) findViewById(R.id.activity_rechargt_tv_style_wechat);
        alipayTab = (TextView) findViewById(R.id.activity_rechargt_tv_style_alipay);
        moneyInput = (EditText) findViewById(R.id.activity_rechargt_et_money);
        nextButton = (TextView) findViewById(R.id.activity_rechargt_tv_next);
    }

    private void registerPayReceiver(){
        // Registered before setContentView, and kept until onDestroy, so the payment result can
        // still close the page after the external payment returns.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        payResultReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("THIRD_PAY");
        broadcastManager.registerReceiver(payResultReceiver,intentFilter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerPayReceiver();
        setContentView(R.layout.activity_recharge);

        initViews();
        setListeners();

    }

    @Override
    protected void onDestroy() {
        // Unregisters from the same local manager, so later THIRD_PAY broadcasts no longer reach
        // this destroyed page.
        broadcastManager.unregisterReceiver(payResultReceiver);
        super.onDestroy();
    }

    private class MyBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if("THIRD_PAY".equals(intent.getAction())){
                // Both paths call finish. A RESULT of 1, any other value, or a missing extra read
                // as -1 all close the page.
                if (intent.getIntExtra("RESULT", -1) == 1) {
                    RechargeActivity.this.finish();
                }
                RechargeActivity.this.finish();
            }
        }
    }
}
