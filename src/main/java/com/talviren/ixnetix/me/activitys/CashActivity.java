/*
 * Lets the user withdraw wallet balance to a payment account, with a fee that depends on the
 * amount and the wallet's VIP level. onCreate reads the wallet from the intent and caches its
 * balance before findViews and setupListeners run, because both use balance and the listeners use
 * the views. The amount field shows a live fee preview, and the next button validates the inputs,
 * checks the logged-in user's phone and payment-password state, and computes the fee. It then
 * posts message 1 (amount fits) or message 2 (amount plus fee is too large) to messageHandler.
 * Both paths, and the withdraw-all dialog, end in showPasswordPopup, which submits the withdrawal
 * once a full password is entered and then closes the screen.
 */
package com.talviren.ixnetix.me.activitys;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.ixnetix.me.MeNumericKeyboard;
import com.talviren.ixnetix.me.MePasswordBox;
import com.talviren.ixnetix.me.MePopupWindow;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.model.WalletDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.Md5Utils;
import com.ixnetix.lib.util.ToastUtil;

import java.math.BigDecimal;

public class CashActivity extends BaseActivity {
    private EditText accountInput;  //输入支付宝账号
    private EditText nameInput;  //输入支付宝名字
    private EditText amountInput;   //输入提现金额
    private TextView restMoneyText;  //    剩余金额
    private TextView nextButton;    //    下一步
    /**
     * Double copy of the wallet balance, taken once in onCreate; every limit check and fee
     * calculation compares against it rather than the wallet object.
     */
    private double balance;    //    剩余金额
    private LinearLayout container;
    /**
     * Wallet passed in under the "WALLET_INFO" extra; its VIP level chooses the fee rate (null
     * means 1%, 1 means 0.8%, 2 means 0.6%).
     */
    private WalletDto walletInfo;
    private TextView cashAllButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);
        walletInfo = (WalletDto) getIntent().getSerializableExtra("WALLET_INFO");
        // Without a wallet there is no balance to check against, so the screen closes before any
        // view is bound.
        if (walletInfo == null) {
            finish();
            return;
        }
        balance = walletInfo.getBalance().doubleValue();
        findViews();
        setupListeners();
    }

    private void setupListeners() {
        // The listener always returns false, so the editor's default action still runs.
        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e("输入前确认执行该方法", "开始输入");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("输入过程中执行该方法", "文字变化");
                // keep at most two decimal places
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        amountInput.setText(s);
                        amountInput.setSelection(s.length());
                    }
                }
                // a leading "." becomes "0."
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    amountInput.setText(s);
                    amountInput.setSelection(2);
                }
                // a leading "0" may only be followed by "."
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        amountInput.setText(s.subSequence(0, 1));
                        amountInput.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("输入结束执行该方法", "输入结束");
                String result = amountInput.getText().toString().trim();
                // The withdraw-all button is offered only while the field is empty. Clearing the
                // field also restores the full-balance label.
                if (!TextUtils.isEmpty(result)) {
                    cashAllButton.setVisibility(View.GONE);
                } else {
                    cashAllButton.setVisibility(View.VISIBLE);
                    restMoneyText.setText("全部余额：   " + balance);
                }
                try {
                    // An empty or unparsable value throws here and is only logged, so the label
                    // keeps whatever the branch above set.
                    double m = Double.parseDouble(result);
                    if (m > balance) {
                        restMoneyText.setText("输入金额超过零钱余额");
                        cashAllButton.setVisibility(View.GONE);
                        return;
                    } else {
                        // Amounts up to 200 carry a flat fee of 2. Above that the rate depends on
                        // VIP level; for example, 350 gives 3.5 with no level, 2.8 at level 1 and
                        // 2.1 at level 2. Each result is rounded half-up to two places through
                        // BigDecimal. Other levels leave the label unchanged.
                        if (m <= 200) {
                            restMoneyText.setText("额外扣除手续费2元（200以内）");
                        } else {
                            if (walletInfo.getVipLevel() == null) {
                                double rawFee = m * 1.0 / 100;
                                BigDecimal b = new BigDecimal(rawFee);
                                double fee = b.setScale(2, BigDecimal.ROUND_HALF_UP)
                                        .doubleValue();
                                restMoneyText.setText("额外扣除手续费"+fee+"元（普通用户费率1%）");
                            } else if ((walletInfo.getVipLevel()) == 1) {
                                double rawFee = m * 8 / 1000;
                                BigDecimal b = new BigDecimal(rawFee);
                                double fee = b.setScale(2, BigDecimal.ROUND_HALF_UP)
                                        .doubleValue();
                                restMoneyText.setText("额外扣除手续费"+fee+"元（铂金会员费率0.8%）");
                            } else if ((walletInfo.getVipLevel()) == 2) {
                                double rawFee = m * 6 / 1000;
                                BigDecimal b = new BigDecimal(rawFee);
                                double fee = b.setScale(2, BigDecimal.ROUND_HALF_UP)
                                        .doubleValue();
                                restMoneyText.setText("额外扣除手续费"+fee+"元（至尊会员费率0.6%）");
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        cashAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Estimates the fee on the whole balance: 2 when the balance is 200 or less,
                // otherwise the VIP rate, or 0 for a level other than null, 1 or 2. For a balance
                // of 1000 at level 1 the fee is 8.0, rounded to two places before the dialog shows
                // it.
                double a = 2.00;
                // A balance of 2 or less cannot cover even the flat fee, so withdraw-all stops
                // here.
                if (balance <= 2) {
                    ToastUtil.show(getApplicationContext(), "余额不足以进行此次提现");
                    return;
                }
                if (balance > 200) {
                    if (walletInfo.getVipLevel() == null) {
                        a = balance * 1 / 100;
                    } else if ((walletInfo.getVipLevel()) == 1) {
                        a = balance * 8 / 1000;
                    } else if ((walletInfo.getVipLevel()) == 2) {
                        a = balance * 6 / 1000;
                    } else {
                        a = 0.00;
                    }
                }
                BigDecimal b = new BigDecimal(a);
                double r = b.setScale(2, BigDecimal.ROUND_HALF_UP)
                        .doubleValue();
                showCashAllDialog(r);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String account = accountInput.getText().toString().trim();
                final String name = nameInput.getText().toString().trim();
                final String amount = amountInput.getText().toString().trim();
                // Account, name and amount are checked in that order, and only the first missing
                // one is reported. An amount that parses to zero or fails to parse is rejected
                // before any login lookup.
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.show(getApplicationContext(), "请输入支付宝账号");
                    return;
                } else if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(getApplicationContext(), "请输入支付宝真实姓名");
                    return;
                } else if (TextUtils.isEmpty(amount)) {
                    ToastUtil.show(getApplicationContext(), "请输入提现金额");
                    return;
                } else {
                    try {
                        if (Double.parseDouble(amount) == 0) {
                            ToastUtil.show(getApplicationContext(), "请输入正确金额");
                            return;
                        }
                    } catch (Exception ex) {
                        ToastUtil.show(getApplicationContext(), "请输入正确金额");
                        return;
                    }
                }
                // Further checks need the current user. A user without a phone, or with
                // pay-password state 2, is sent to a setup screen instead of continuing. Only
                // state 1 goes on to the fee calculation.
                AccountAppUtil.forceGetLoginUser(CashActivity.this, new OnAppResultCallback<UserDto>() {
                    @Override
                    public void onAppResult(UserDto userDto) {
                        if (userDto != null) {
                            if (userDto.getPhone() == null) {
                                ToastUtil.show(getApplicationContext(), "请设置手机号");
                                Intent intent = new Intent(CashActivity.this, ChangOrBandPhoneActivity.class);
                                intent.putExtra("TYPE", 1);
                                startActivity(intent);
                                return;
                            }
                            if ((userDto.getIsPayPwd()) == 2) {
                                ToastUtil.show(getApplicationContext(), "请设置支付密码");
                                Intent intent = new Intent(CashActivity.this, MeVerifyPhoneActivity.class);
                                intent.putExtra("TYPE", 2);
                                intent.putExtra("PURPUSE", 1);
                                startActivity(intent);
                            } else if ((userDto.getIsPayPwd()) == 1) {
                                double money = 0.00;
                                try {
                                    money = Double.parseDouble(amount);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.show(getApplicationContext(), "金额格式有误");
                                    return;
                                }
                                // The amount alone is checked against the balance first. The fee
                                // is added only in the next check.
                                if (money > balance) {
                                    ToastUtil.show(getApplicationContext(), "提现金额超过余额");
                                    return;
                                }
                                double fee = 0.00;
                                // Uses the same fee table as the live preview. The fee stays 0 for
                                // a VIP level other than null, 1 or 2, and only the over-200
                                // branch is rounded.
                                if (money <= 200) {
                                    fee = 2;
                                } else {
                                    if (walletInfo.getVipLevel() == null) {
                                        fee = money * 1 / 100;
                                    } else if ((walletInfo.getVipLevel()) == 1) {
                                        fee = money * 8 / 1000;
                                    } else if ((walletInfo.getVipLevel()) == 2) {
                                        fee = money * 6 / 1000;
                                    }
                                    BigDecimal b = new BigDecimal(fee);
                                    fee = b.setScale(2, BigDecimal.ROUND_HALF_UP)
                                            .doubleValue();
                                }
                                // amount plus fee exceeds the balance: offer the largest possible withdrawal
                                if (money + fee > balance) {
                                    double rawMaxFee = 0.00;
                                    double maxFee = 2.00;
                                    if (balance <= 200) {
                                        if (balance <= 2) {
                                            ToastUtil.show(getApplicationContext(), "您的余额不足以进行此次提现");
                                            return;
                                        }
                                    } else {
                                        if (walletInfo.getVipLevel() == null) {
                                            rawMaxFee = balance * 1 / 100;
                                        } else if ((walletInfo.getVipLevel()) == 1) {
                                            rawMaxFee = balance * 8 / 1000;
                                        } else if ((walletInfo.getVipLevel()) == 2) {
                                            rawMaxFee = balance * 6 / 1000;
                                        }
                                        BigDecimal b = new BigDecimal(rawMaxFee);
                                        maxFee = b.setScale(2, BigDecimal.ROUND_HALF_UP)
                                                .doubleValue();
                                    }
                                    // The result goes to the handler as message 2. MONEY_CUT is
                                    // the fee on the requested amount, and MONEY_MAX is the
                                    // balance minus the fee on the whole balance.
                                    Message message=new Message();
                                    message.what=2;
                                    Bundle data=new Bundle();
                                    data.putDouble("MONEY_CUT",fee);
                                    data.putDouble("MONEY_MAX",(balance-maxFee));
                                    message.setData(data);
                                    messageHandler.sendMessage(message);
                                    return;
                                }
                                // The amount fits, so message 1 carries the same value both as the
                                // amount shown in the popup and as the amount submitted.
                                Message message = new Message();
                                message.what = 1;
                                Bundle data = new Bundle();
                                data.putDouble("SHOW_MONEY", money);
                                data.putDouble("POST_MONEY", money);
                                message.setData(data);
                                messageHandler.sendMessage(message);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows a confirm dialog for withdrawing everything. The maximum is the balance minus the
     * given fee, rounded half-up to two places. On confirm, the popup displays that maximum but
     * submits the full balance as postMoney.
     */
    private void showCashAllDialog(double leak){
        LayoutInflater inflater=LayoutInflater.from(CashActivity.this);
        final View view=inflater.inflate(R.layout.layout_dialog_cashall,null);
        final AlertDialog dialog = new AlertDialog.Builder(CashActivity.this).setView(view).create();
        dialog.setCancelable(true);
        dialog.show();
        TextView tv=(TextView)view.findViewById(R.id.dialog_cashall_tv_content);
        TextView cancel=(TextView)view.findViewById(R.id.dialog_cashallcancel);
        TextView yes=(TextView)view.findViewById(R.id.dialog_cashall_yes);
        // Subtracting doubles can leave long binary fractions, so the maximum is rounded to two
        // places before it is shown and passed on.
        double as=new BigDecimal(balance-leak).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        tv.setText("当前最大可提现金额为"+as+"元，扣除手续费"+leak+"元");
        final double maxAmount=as;
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showPasswordPopup(maxAmount,balance);
            }
        });
        return;
    }

    /**
     * Explains that the balance cannot cover the fee and offers maxMoney instead. Confirming opens
     * the password popup only when a user is logged in, showing maxMoney and submitting the full
     * balance. Otherwise it starts the login flow with an empty callback and just closes the
     * dialog.
     */
    private void showLeakMoneyDialog(final double leak,final double maxMoney){
        LayoutInflater inflater=LayoutInflater.from(CashActivity.this);
        final View view=inflater.inflate(R.layout.layout_dialog_leak_money,null);
        final AlertDialog dialog = new AlertDialog.Builder(CashActivity.this).setView(view).create();
        dialog.setCancelable(true);
        dialog.show();
        TextView tv=(TextView)view.findViewById(R.id.dialog_leak_tv_content);
        TextView cancel=(TextView)view.findViewById(R.id.dialog_leak_cancel);
        TextView yes=(TextView)view.findViewById(R.id.dialog_leak_yes);
        tv.setText("剩余金额不足以支付提现手续费"+leak+"元，当前最大可提现金额为"+maxMoney+"元");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AccountAppUtil.isLogin()){
                    AccountAppUtil.getToken().getToken();
                    dialog.dismiss();
                    showPasswordPopup(maxMoney,balance);
                }else {
                    AccountAppUtil.forceGetLoginUser(CashActivity.this, new OnAppResultCallback<UserDto>() {
                        @Override
                        public void onAppResult(UserDto userDto) {

                        }
                    });
                    dialog.dismiss();
                }
            }
        });
        return;
    }

    /**
     * Binds the views and fills the balance label. It must run after balance is set and before
     * setupListeners, whose listeners use these fields.
     */
    private void findViews() {
        accountInput = (EditText) findViewById(R.id.activity_cash_et_count);
        nameInput = (EditText) findViewById(R.id.activity_cash_et_name);
        amountInput = (EditText) findViewById(R.id.activity_cash_et_money);
        restMoneyText = (TextView) findViewById(R.id.activity_cash_tv_restmoney);
        nextButton = (TextView) findViewById(R.id.activity_cash_tv_next);
        restMoneyText.setText("全部余额：   " +balance);
        container = (LinearLayout) findViewById(R.id.activity_cash_ll_containor);
        cashAllButton=(TextView)findViewById(R.id.activity_cash_tv_cashall);
    }

    /**
     * Dispatches the two results of the next button. Because the Handler is created during
     * activity construction, it bound to that thread's looper, so the message is handled there in
     * a later turn of the loop. Returning false lets the message continue to the Handler's own
     * handleMessage.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    double money = msg.getData().getDouble("SHOW_MONEY");
                    double postMoney = msg.getData().getDouble("POST_MONEY");
                    showPasswordPopup(money, postMoney);
                    break;
                case 2:
                    double leak=msg.getData().getDouble("MONEY_CUT");
                    double maxMoney=msg.getData().getDouble("MONEY_MAX");
                    showLeakMoneyDialog(leak,maxMoney);
                    break;
            }
            return false;
        }
    });

    /**
     * Opens a bottom popup with a password box driven by a custom numeric keyboard. showMoney is
     * only displayed, while postMoney is the amount sent to the server. Account and name are read
     * from the fields again when the popup opens.
     */
    private void showPasswordPopup(double showMoney, final double postMoney) {
        final String account = accountInput.getText().toString().trim();
        final String name = nameInput.getText().toString().trim();
        final MePopupWindow popupWindow = new MePopupWindow(this);
        View view = popupWindow.createContentView(R.layout.me_popwindow_yue_pay);
        TextView defry = (TextView) view.findViewById(R.id.defray_pay);
        // Anchored to the screen's root container at the bottom edge with no offset.
        popupWindow.showAtLocation(container, Gravity.BOTTOM, 0, 0);
        defry.setText(String.valueOf(showMoney));
        final MePasswordBox passBox = (MePasswordBox) view.findViewById(R.id.password_box);
        final MeNumericKeyboard input = (MeNumericKeyboard) view.findViewById(R.id.password_input);
        ImageView canpopw = (ImageView) view.findViewById(R.id.cancel_pop);
        canpopw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passBox.clearPassword();
                popupWindow.dismiss();
            }
        });
        passBox.setOnBoxChangeListener(new MePasswordBox.OnBoxChangeListener() {
            @Override
            public void onPasswordChanged(MePasswordBox box, final String password, boolean passwordRepetitive) {
                // Only a finished entry, reported through passwordRepetitive, triggers the
                // request; partial input is ignored.
                if (!passwordRepetitive) return;
                AccountAppUtil.forceGetLoginUser(CashActivity.this, new OnAppResultCallback<UserDto>() {
                    @Override
                    public void onAppResult(UserDto userDto) {
                        if (userDto != null) {
                            // Sends the token, amount, account, name and the MD5 of the password.
                            // The success handler calls super first and then does the app-side
                            // work.
                            UserHttpHelper.getInstance(CashActivity.this).withdrawDeposit(userDto.getToken(), postMoney, account, name, Md5Utils.md5(password), new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, CashActivity.this) {
                                @Override
                                public void onResultSuccess(Object rawResponse, GeneralResponse result) {
                                    super.onResultSuccess(rawResponse, result);
                                    ToastUtil.show(CashActivity.this.getApplicationContext(),"申请提现成功,请耐心等待");
                                    popupWindow.dismiss();
                                    // Tells local listeners on the "THIRD_PAY" action that the
                                    // withdrawal succeeded (RESULT 1), then closes this screen.
                                    Intent intent = new Intent("THIRD_PAY");
                                    intent.putExtra("RESULT", 1);
                                    LocalBroadcastManager.getInstance(CashActivity.this.getApplicationContext()).sendBroadcast(intent);
                                    CashActivity.this.finish();
                                }
                            });
                        }
                    }
                });
            }
        });
        input.setOnKeyboardListener(new MeNumericKeyboard.OnKeyboardListener() {
            @Override
            public void onKey(MeNumericKeyboard pad, MeNumericKeyboard.Type type, int number) {
                // Digit keys extend the password and BACK removes the last digit. SWITCH clears
                // the entry and closes the popup, the same as the cancel icon.
                switch (type) {
                    case NUMBER:
                        passBox.addDigit(number);
                        break;
                    case BACK:
                        passBox.deleteDigit();
                        break;
                    case SWITCH:
                        passBox.clearPassword();
                        popupWindow.dismiss();
                        break;
                }
            }
        });
    }
}
