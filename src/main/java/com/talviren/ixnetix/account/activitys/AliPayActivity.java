/*
 * Runs one Alipay payment for the order string passed in the ORDERINFO extra and reports its
 * outcome. onCreate starts a worker thread that calls PayTask.payV2, which blocks, and that thread
 * posts the result map to resultHandler on the main thread. The handler shows a toast, sends a
 * local THIRD_PAY broadcast with RESULT 1 for success or 2 otherwise, and closes the screen.
 */
package com.talviren.ixnetix.account.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.talviren.ixnetix.account.R;
import com.talviren.ixnetix.rpc.model.AliPayResult;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.util.ToastUtil;

import java.util.Map;

public class AliPayActivity extends BaseActivity {

    private String orderInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay);
        orderInfo = getIntent().getStringExtra("ORDERINFO");
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private Handler resultHandler = new Handler(){
        public void handleMessage(Message msg) {
            Map<String,String> result = (Map) msg.obj;
            String resultCode = new AliPayResult(result).getResultStatus();
            Intent intent = new Intent("THIRD_PAY");
            // Only the result status "9000" counts as success; any other status, including a
            // missing one, is reported as failure.
            if (TextUtils.equals(resultCode, "9000")) {
                ToastUtil.show(getApplicationContext(),"支付成功");
                intent.putExtra("RESULT",1);
            }else{
                ToastUtil.show(getApplicationContext(),"支付失败");
                intent.putExtra("RESULT",2);
            }
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            finish();
        }
    };

    Runnable payRunnable = new Runnable() {
        public void run() {
            PayTask aliPay = new PayTask(AliPayActivity.this);
            Map<String,String> result = aliPay.payV2(orderInfo,true);

            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            resultHandler.sendMessage(msg);
        }
    };
}
