/*
 * Shows the outcome of a payment from the integer "RESULT" extra. A value of 1 reveals the success
 * icon and tip with a payment-succeeded title; 2 reveals the failure icon and tip with a
 * payment-failed title.
 */
package com.talviren.ixnetix.mall.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.ixnetix.mall.R;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.widget.common.TitleBar;

public class PayResultActivity extends BaseActivity {

    /**
     * Defaults to -1 when the extra is absent. For that value, as for anything other than 1 or 2,
     * no icon or tip is made visible and the title keeps its layout text.
     */
    private int resultCode;

    private void showResult() {
        TitleBar title = (TitleBar) findViewById(R.id.activity_pay_result_titlebar);
        ImageView resultSuccess = (ImageView) findViewById(R.id.activity_pay_result_iv_success);
        ImageView resultFail = (ImageView) findViewById(R.id.activity_pay_result_iv_fail);
        TextView successTips = (TextView) findViewById(R.id.activity_pay_result_tv_success);
        TextView failTips = (TextView) findViewById(R.id.activity_pay_result_tv_fail);
        if(resultCode == 1) {
            //success
            resultSuccess.setVisibility(View.VISIBLE);
            title.setTitleText("支付成功");
            successTips.setVisibility(View.VISIBLE);
        }else if(resultCode == 2){
            //failure
            resultFail.setVisibility(View.VISIBLE);
            title.setTitleText("支付失败");
            failTips.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        // Read before showResult because that method branches only on this field.
        resultCode = getIntent().getIntExtra("RESULT", -1);
        showResult();
    }
}
