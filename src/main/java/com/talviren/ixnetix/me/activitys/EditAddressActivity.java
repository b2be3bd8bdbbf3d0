/*
 * Edits an existing address. onCreate reads the token, the ID and the current values from the
 * launching Intent and prefills the form. A city picker writes the chosen region into one text
 * view as three names joined by "--". The save button checks the four fields in order, then calls
 * submitAddress, which splits the region text back into its three parts for
 * UserHttpHelper.updateAddress. On success it shows the server's report, returns result code 2
 * with an IS_SUCESS extra, and closes.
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

public class EditAddressActivity extends BaseActivity{

    private LinearLayout containorLayout;
    private ImageView backIcon;
    private EditText nameEditText;
    private EditText phoneEditText;
    private EditText detailEditText;
    private TextView addressTextView;
    private TextView saveTextView;

    private String token;
    /**
     * ID of the address being edited. The value -1 is what is read when the Intent carries no ID.
     */
    private int addressId = -1;

    private String cachedProvince = null;
    private String cachedCity = null;
    private String cachedDistrict = null;

    /**
     * Hides the soft keyboard only when the input method is active and a focused view has a window
     * token, because hideSoftInputFromWindow works on that token.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * The picker is created with the activity and initialised in onCreate before the layout is
     * set. Its selections arrive at the listener set in bindListeners.
     */
    private CityPickerView cityPicker = new CityPickerView();

    /**
     * location must hold at least three parts separated by "--". For example, "P--C--D" gives P, C
     * and D, sent as the province, city and district arguments. The picker writes the text in this
     * form; a LOC extra is shown as it arrives.
     */
    private void submitAddress(String name, String phoneNumber, String location, String detail) {
        String[] locs = location.split("--");
        UserHttpHelper.getInstance(this)
                .updateAddress(token, addressId, name, phoneNumber, locs[0], locs[1], locs[2], detail,
                        new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                        super.onResultSuccess(rawResponse, response);
                        // The server's report text is shown before the result is set and the
                        // screen closes.
                        ToastUtil.show(getApplicationContext(), response.getReport());
                        Intent intent = new Intent();
                        intent.putExtra("IS_SUCESS", "sucess");
                        setResult(2, intent);
                        finish();
                    }
                });
    }

    private void bindListeners() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so it does not cover the picker.
                hideKeyboard();
                cityPicker.showCityPicker();
            }
        });
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEditText.getText().toString().trim();
                String phoneNumber = phoneEditText.getText().toString().trim();
                String location = addressTextView.getText().toString().trim();
                String detail = detailEditText.getText().toString().trim();
                // Only the first empty field is reported, checked in the order recipient, phone,
                // region, detail. The request is sent only when all four are non-empty after
                // trimming.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(getApplicationContext(), "收件人不能为空");
                }else if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtil.show(getApplicationContext(), "手机号不能为空");
                }else if (TextUtils.isEmpty(location)) {
                    ToastUtil.show(getApplicationContext(), "地区不能为空");
                }else if (TextUtils.isEmpty(detail)) {
                    ToastUtil.show(getApplicationContext(), "详细地址不能为空");
                }else {
                    submitAddress(name, phoneNumber, location, detail);
                }
            }
        });
        cityPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                // A selection is applied only when all three levels are present; otherwise the
                // region text keeps its previous value.
                if (province != null && city != null && district != null) {
                    String provinceName = province.getName();
                    String cityName = city.getName();
                    String districtName = district.getName();
                    addressTextView.setText(provinceName + "--" + cityName + "--" + districtName);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void findViews() {
        containorLayout = (LinearLayout) findViewById(R.id.activity_editaddress_ll_containor);
        backIcon = (ImageView) findViewById(R.id.activity_editaddress_iv_back);
        nameEditText = (EditText) findViewById(R.id.activity_editaddress_et_name);
        phoneEditText = (EditText) findViewById(R.id.activity_editaddress_et_phone);
        detailEditText = (EditText) findViewById(R.id.activity_editaddress_et_address_detail);
        addressTextView = (TextView) findViewById(R.id.activity_editaddress_tv_address);
        saveTextView = (TextView) findViewById(R.id.activity_editaddress_tv_save);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cityPicker.init(this);

        CityConfig config = new CityConfig.Builder().build();
        cityPicker.setConfig(config);

        setContentView(R.layout.activity_edit_address);

        findViews();

        // A missing token or ID calls finish(), which schedules the close; the rest of onCreate
        // still runs.
        Intent intent = getIntent();
        token = intent.getStringExtra("TOKEN");
        if (token == null) {
            finish();
        }

        addressId = intent.getIntExtra("ID", -1);
        String name = intent.getStringExtra("NAME");
        String phoneNumber = intent.getStringExtra("PHONE");
        String loc = intent.getStringExtra("LOC");
        String detail = intent.getStringExtra("DETAIL");

        if (addressId == -1) {
            finish();
        }

        // Only extras present in the Intent overwrite the form fields.
        if (name != null) {
            nameEditText.setText(name);
        }
        if (phoneNumber != null) {
            phoneEditText.setText(phoneNumber);
        }
        if (loc != null) {
            addressTextView.setText(loc);
        }
        if (detail != null) {
            detailEditText.setText(detail);
        }

        bindListeners();
    }
}
