/*
 * A form for adding a shipping address: name, phone, a region picked with CityPickerView, and a
 * detail line. Save checks the fields in order and stops at the first empty one with a toast. It
 * then splits the region text into province, city and district and posts them with the token taken
 * from the intent. On success it shows the server's report, returns result code 1 with the
 * "IS_SUCESS" extra and closes.
 */
package com.talviren.ixnetix.me.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;

public class AddAddressActivity extends BaseActivity {

    private LinearLayout container;
    private ImageView backButton;
    private TextView saveButton;

    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText detailEdit;

    private TextView addressText;

    /**
     * Created with the activity, but it needs init(this) in onCreate before it can show.
     */
    private CityPickerView cityPicker = new CityPickerView();

    /**
     * Hides the keyboard before the picker opens. It acts only when a view has focus and that view
     * has a window token.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * From the "TOKEN" extra. A missing token closes the screen in onCreate.
     */
    private String token;

    private void submitAddress(String name, String phone, String address, String detailAddress) {
        // The region text is written by onSelected as "province--city--district", so "A--B--C"
        // splits into A, B and C for the three request fields.
        String[] addresses = address.split("--");
        UserHttpHelper.getInstance(AddAddressActivity.this)
                .addAddress(token, name, phone, addresses[0], addresses[1], addresses[2], detailAddress,
                        new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, this) {
                            @Override
                            public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                super.onResultSuccess(rawResponse, response);
                                ToastUtil.show(getApplicationContext(), response.getReport());
                                Intent intent = new Intent();
                                intent.putExtra("IS_SUCESS", "sucess");
                                // The result code is the literal 1, not RESULT_OK, so the caller
                                // has to check for 1.
                                AddAddressActivity.this.setResult(1, intent);
                                finish();
                            }
                        });
    }

    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                cityPicker.showCityPicker();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so text that is only spaces counts as empty in the checks
                // below.
                String name = AddAddressActivity.this.nameEdit.getText().toString().trim();
                String phone = AddAddressActivity.this.phoneEdit.getText().toString().trim();
                String address = AddAddressActivity.this.addressText.getText().toString().trim();
                String detailAddress = AddAddressActivity.this.detailEdit.getText().toString().trim();

                // The checks run name, phone, region, detail, and only the first empty field is
                // reported.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(getApplicationContext(), "收件人不能为空");
                    return;
                }

                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(getApplicationContext(), "手机号不能为空");
                    return;
                }

                if (TextUtils.isEmpty(address)) {
                    ToastUtil.show(getApplicationContext(), "地区不能为空");
                    return;
                }

                if (TextUtils.isEmpty(detailAddress)) {
                    ToastUtil.show(getApplicationContext(), "详细地址不能为空");
                    return;
                }

                submitAddress(name, phone, address, detailAddress);
            }
        });

        cityPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                // If any of the three parts is null, the region text keeps its previous value.
                if (province == null || city == null || district == null) {
                } else {
                    String provinceM = province.getName();
                    String cityName = city.getName();
                    String districtName = district.getName();

                    // This "--" joined form is the format submitAddress splits apart.
                    AddAddressActivity.this.addressText.setText(provinceM + "--" + cityName + "--" + districtName);
                }
            }
        });
    }

    private void initViews() {
        container = (LinearLayout) findViewById(R.id.activity_addaddress_ll_containor);
        backButton = (ImageView) findViewById(R.id.activity_addaddress_iv_back);

        nameEdit = (EditText) findViewById(R.id.activity_addaddress_et_name);
        phoneEdit = (EditText) findViewById(R.id.activity_addaddress_et_phone);
        detailEdit = (EditText) findViewById(R.id.activity_addaddress_et_address_detail);

        addressText = (TextView) findViewById(R.id.activity_addaddress_tv_address);
        saveButton = (TextView) findViewById(R.id.activity_addaddress_tv_save);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init runs before the picker is configured or shown.
        cityPicker.init(this);
        CityConfig cityConfig = new CityConfig.Builder()
                .build();
        cityPicker.setConfig(cityConfig);

        setContentView(R.layout.activity_add_address);

        initViews();

        token = getIntent().getStringExtra("TOKEN");
        // finish only schedules the close, so listeners are still wired for an activity that is
        // already leaving.
        if (token == null) {
            finish();
        }

        setupListeners();
    }

}
