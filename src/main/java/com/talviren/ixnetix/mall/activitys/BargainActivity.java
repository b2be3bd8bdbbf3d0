/*
 * Collects a counter-offer for one product: a price below the original, an optional reason and a
 * delivery address. It then hands these to the pay-method screen. onCreate reads the product name,
 * ID and original price from the intent, binds the views, loads the user's default address and
 * wires the buttons. Address results from the picker reach the UI through the handler as message
 * 1. Message 2 opens a password keypad popup that submits the bargain directly and broadcasts
 * BARGAIN_CHANGE. The shared fields selectedAddress and bargainPrice are filled by the address and
 * confirm steps and are read by both submit paths.
 */
package com.talviren.ixnetix.mall.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.ixnetix.mall.MallAppUtil;
import com.talviren.ixnetix.mall.MyPopupWindow;
import com.talviren.ixnetix.mall.NumericKeyboard;
import com.talviren.ixnetix.mall.PasswordBox;
import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.UserAddressDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.DefaultAddressResponse;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.Md5Utils;
import com.ixnetix.lib.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 还价界面
 */

public class BargainActivity extends BaseActivity {

    private TextView cancelButton;
    private TextView ensureButton;

    private LinearLayout addressLayout;
    private TextView receiverNameText;
    private TextView receiverPhoneText;
    private TextView receiverAddressText;
    private RelativeLayout chooseAddressLayout;

    private EditText priceInput;
    private EditText reasonInput;
    private TextView restNumberText;

    /**
     * Taken from the PRICE extra and 0 when that extra is missing; every bargain must be strictly
     * below it.
     */
    private double originalPrice;
    /**
     * Taken from GOODS_ID and -1 when that extra is missing; it is forwarded unchanged to the pay
     * screen and to addBargain.
     */
    private int goodsId;
    private String goodsName;

    /**
     * Set by the default-address load or by the picker. It stays null until one of them returns an
     * address, and the confirm button refuses to continue while it is null.
     */
    private UserAddressDto selectedAddress;//选中的地址
    /**
     * Parsed by the confirm button and read later by the popup and the pay-screen extras, so it
     * holds the last value that parsed.
     */
    private double bargainPrice;

    private RelativeLayout containerLayout;

    /**
     * Created while the activity is constructed on the main thread, so address callbacks that post
     * message 1 have showAddress run on the UI thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1) {//用来处理返回的收货地址
                showAddress(selectedAddress);
            } else if (message.what == 2) {//调起支付密码框
                // The reason travels in the message bundle under REASON; the price is read from
                // bargainPrice instead.
                Bundle bundle = message.getData();
                String reason = bundle.getString("REASON");
                showPayPopup(reason);
            }

            return false;
        }
    });

    private void initData() {

        loadDefaultAddress();
    }

    /**
     * 显示收货地址信息
     *
     * @param dto
     */
    private void showAddress(UserAddressDto dto) {
        // Swaps the choose-address prompt for the filled address block.
        chooseAddressLayout.setVisibility(View.GONE);
        addressLayout.setVisibility(View.VISIBLE);

        receiverNameText.setText(dto.getReceiverName());
        receiverPhoneText.setText(dto.getReceiverPhone());
        // The four parts are joined with no separator, so a province "A", city "B", area "C" and
        // address "D" show as "ABCD".
        receiverAddressText.setText(dto.getProvince() + dto.getCity() + dto.getArea() + dto.getAddress());
    }

    private void showPayPopup(final String reason) {

        final MyPopupWindow popupWindow = new MyPopupWindow(BargainActivity.this);
        View view = popupWindow.inflateContentView(R.layout.mall_popwindow_yue_pay);
        // inflateContentView can return null; in that case the popup is not shown at all.
        if (view == null) {
            return;
        }
        TextView defrayTV = (TextView) view.findViewById(R.id.defray_pay);
        popupWindow.showAtLocation(containerLayout, Gravity.BOTTOM, 0, 0);

        // Shown as the plain double string, so 88.5 appears as "88.5".
        defrayTV.setText(bargainPrice + "");

        final PasswordBox passwordBox = (PasswordBox) view.findViewById(R.id.password_box);
        NumericKeyboard numericKeyboard = (NumericKeyboard) view.findViewById(R.id.password_input);

        ImageView cancel = (ImageView) view.findViewById(R.id.cancel_pop);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordBox.clearPassword();
                popupWindow.dismiss();
            }
        });

        passwordBox.setOnBoxChangeListener(new PasswordBox.OnBoxChangeListener() {
            @Override
            public void onPasswordChanged(final PasswordBox passwordBox, final String password, boolean isEntire) {
                // Only a complete password starts the request; partial entries just update the
                // box.
                if (isEntire) {
                    AccountAppUtil.forceGetLoginUser(BargainActivity.this, new OnAppResultCallback() {
                        @Override
                        public void onAppResult(Object object) {
                            handleUser((UserDto) object);
                        }

                        private void handleUser(UserDto userDto) {
                            if (userDto == null) {
                                return;
                            }

                            // The password is sent as an MD5 hash, together with the product, the
                            // price, the reason and the ID of selectedAddress. That ID is read
                            // here, so selectedAddress must already be set when the popup opens.
                            UserHttpHelper.getInstance(BargainActivity.this).addBargain(userDto.getToken(), goodsId, bargainPrice, reason, selectedAddress.getUserAddresId(), Md5Utils.md5(password), 3, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, BargainActivity.this) {


                                @Override
                                public void onResultFail(Object result, GeneralResponse model) {
                                    super.onResultFail(result, model);

                                    // A rejected request clears the box so the user can type the
                                    // password again.
                                    passwordBox.clearPassword();
                                }

                                @Override
                                public void onResultSuccess(Object result, GeneralResponse model) {
                                    super.onResultSuccess(result, model);

                                    //关闭支付框
                                    popupWindow.dismiss();
                                    // The toast shows the server report. The popup is closed
                                    // before finish() so it does not outlive the window.
                                    ToastUtil.show(getApplicationContext(), model.getReport());
                                    //发送还价变更广播
                                    Intent intent = new Intent("BARGAIN_CHANGE");
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                    //退出还价页面
                                    finish();
                                }
                            });
                        }
                    });
                }

            }
        });

        numericKeyboard.setOnKeyboardListener(new NumericKeyboard.OnKeyboardListener() {
            @Override
            public void onKey(NumericKeyboard keyboard, NumericKeyboard.Type type, int value) {
                // SWITCH clears the box and closes the popup, the same as the cancel icon.
                switch (type) {
                    case NUMBER:
                        passwordBox.addDigit(value);
                        break;
                    case BACK:
                        passwordBox.deleteLastDigit();
                        break;
                    case SWITCH:
                        passwordBox.clearPassword();
                        popupWindow.dismiss();
                        break;
                }
            }
        });

    }

    private void setClickListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Both the prompt and the filled address block open the picker, so a chosen address can be
        // changed later.
        chooseAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseAddress();
            }
        });


        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseAddress();
            }
        });

        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in this order: empty text, unparsable number, not below the
                // original price, zero, missing address. The first check that fails shows a toast
                // and stops.
                String priceText = priceInput.getText().toString().trim();
                if (TextUtils.isEmpty(priceText)) {
                    ToastUtil.show(getApplicationContext(), "请输入价格");
                    return;
                }

                try {
                    // Parsing fails for text such as "12.3.4", which is reported as an irregular
                    // price.
                    bargainPrice = Double.parseDouble(priceText);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(getApplicationContext(), "价格不规范");
                    return;
                }

                // The comparison is strict: with an original price of 100, 100 is rejected and
                // 99.99 is accepted. When PRICE was missing the original is 0, so any positive
                // value is rejected here.
                if (bargainPrice >= originalPrice) {
                    ToastUtil.show(getApplicationContext(), "议价必须小于原价");
                    return;
                }

                if (bargainPrice == 0) {
                    ToastUtil.show(getApplicationContext(), "议价不能为0");
                    return;
                }

                // The reason may be empty; it is passed on trimmed.
                final String reason = reasonInput.getText().toString().trim();
                if (selectedAddress == null) {
                    ToastUtil.show(getApplicationContext(), "请选择地址");
                    return;
                }

                //检查用户是否登陆
                AccountAppUtil.forceGetLoginUser(BargainActivity.this, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object object) {
                        handleUser((UserDto) object);
                    }

                    private void handleUser(UserDto userDto) {
                        if (userDto != null) {
                            // A user without a phone, or with isPayPwd 2, is sent to set that up
                            // first. The bargain is not started, so confirm must be pressed again
                            // afterwards.
                            if (userDto.getPhone() == null) {
                                ToastUtil.show(getApplicationContext(), "请设置手机号");
                                MallAppUtil.bindPhone(BargainActivity.this);
                                return;
                            }

                            if (userDto.getIsPayPwd() == 2) {
                                ToastUtil.show(getApplicationContext(), "请设置支付密码");
                                MallAppUtil.setPayPassword(BargainActivity.this);
                                return;
                            }

                            // Only isPayPwd 1 continues; any other value does nothing. The extras
                            // carry everything the pay screen needs, and this screen finishes
                            // right after starting it, so Back does not return here.
                            if (userDto.getIsPayPwd() == 1) {
                                Intent intent = new Intent(BargainActivity.this, ChoosePayStyleActivity.class);
                                intent.putExtra("ORDER_TYPE", "5");
                                intent.putExtra("GOODS_ID", goodsId);
                                intent.putExtra("GOODS_NAME", goodsName);
                                intent.putExtra("BARGAIN_PRICE", bargainPrice);
                                intent.putExtra("REASON", reason);
                                intent.putExtra("ADDRESS_ID", selectedAddress.getUserAddresId());
                                startActivity(intent);

                                //关闭当前Activity
                                finish();
                            }
                        }
                    }
                });


            }
        });


    }

    /**
     * 去选择地址
     */
    private void chooseAddress() {
        //检查用户是否登陆
        AccountAppUtil.forceGetLoginUser(BargainActivity.this, new OnAppResultCallback() {
            @Override
            public void onAppResult(Object object) {
                handleUser((UserDto) object);
            }

            private void handleUser(UserDto userDto) {
                if (userDto != null) {
                    // The token reaches the address picker in a parameter map under the key TOKEN.
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("TOKEN", userDto.getToken());

                    AccountAppUtil.getUserAddress(BargainActivity.this, params, new OnAppResultCallback() {
                        @Override
                        public void onAppResult(Object object) {
                            handleAddress((UserAddressDto) object);
                        }

                        private void handleAddress(UserAddressDto addressDto) {
                            if (addressDto != null) {
                                //显示地址信息到界面
                                selectedAddress = addressDto;
                                // The address is stored before message 1 is posted, so the handler
                                // reads the new selectedAddress.
                                handler.sendEmptyMessage(1);
                            }
                        }
                    });
                }
            }
        });
    }

    private void initViews() {
        ensureButton = (TextView) findViewById(R.id.activity_bargain_tv_ensure);
        cancelButton = (TextView) findViewById(R.id.activity_bargain_tv_cancel);
        addressLayout = (LinearLayout) findViewById(R.id.activity_bargian_ll_address);
        chooseAddressLayout = (RelativeLayout) findViewById(R.id.activity_bargian_tv_choose_address);
        receiverNameText = (TextView) findViewById(R.id.activity_bargian_tv_reciever);
        receiverPhoneText = (TextView) findViewById(R.id.activity_bargian_tv_phone);
        receiverAddressText = (TextView) findViewById(R.id.activity_bargian_tv_address);
        priceInput = (EditText) findViewById(R.id.activity_bargian_et_price);
        reasonInput = (EditText) findViewById(R.id.activity_bargian_et_reason);
        restNumberText = (TextView) findViewById(R.id.activity_bargian_tv_rest_number);
        containerLayout = (RelativeLayout) findViewById(R.id.activity_bargain_containor);
    }


    /**
     * 加载默认地址
     */
    private void loadDefaultAddress() {
        AccountAppUtil.forceGetLoginUser(BargainActivity.this, new OnAppResultCallback() {
            @Override
            public void onAppResult(Object object) {
                handleUser((UserDto) object);
            }

            private void handleUser(UserDto userDto) {
                if (userDto != null) {
                    UserHttpHelper.getInstance(BargainActivity.this).getDefaultAddress(userDto.getToken(), new BaseHttpCallBack<DefaultAddressResponse>(DefaultAddressResponse.class, BargainActivity.this) {

                        @Override
                        public void onResultFail(Object result, DefaultAddressResponse model) {
                            // A failed default-address lookup shows the choose prompt instead of
                            // the address block.
                            addressLayout.setVisibility(View.GONE);
                            chooseAddressLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onResultSuccess(Object result, DefaultAddressResponse model) {
                            super.onResultSuccess(result, model);

                            // The block is shown before the null check. selectedAddress changes
                            // only for non-null data, so confirm still asks for an address if none
                            // came back.
                            addressLayout.setVisibility(View.VISIBLE);
                            chooseAddressLayout.setVisibility(View.GONE);

                            UserAddressDto dto = model.getData();
                            if (dto != null) {
                                selectedAddress = dto;
                                showAddress(dto);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bargain);

        Intent intent = getIntent();
        goodsName = intent.getStringExtra("GOODS_NAME");
        // If the extras are missing, the ID defaults to -1 and the price to 0.
        goodsId = intent.getIntExtra("GOODS_ID", -1);
        originalPrice = intent.getDoubleExtra("PRICE", 0);

        // Views are bound before initData, because the address callbacks write into them.
        initViews();
        initData();
        setClickListeners();
    }
}
