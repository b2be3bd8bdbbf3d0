package com.talviren.ixnetix.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixnetix.lib.common.broadcast.LocalBroadcastUtil;
import com.talviren.ixnetix.account.utils.WxShareAndLoginUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat Pay answers the app's PayReq here. The pay screens wait for a THIRD_PAY broadcast with
 * RESULT 1 when the payment went through and 2 when it did not.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxShareAndLoginUtils.getApi(this).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WxShareAndLoginUtils.getApi(this).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            LocalBroadcastUtil.sendBroadcast(new Intent("THIRD_PAY")
                    .putExtra("RESULT", resp.errCode == BaseResp.ErrCode.ERR_OK ? 1 : 2));
        }
        finish();
    }
}
