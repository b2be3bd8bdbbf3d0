/*
 * On a successful response, casts the response data to a String, decodes it with
 * HisShopActivity.base64ToBitmap and stores the result on the activity. A failed decode leaves the
 * previous bitmap in place.
 */
package com.talviren.ixnetix.mall.activitys;

import android.graphics.Bitmap;

import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.http.BaseHttpCallBack;

/**
 * 将返回的base64图片数据转为Bitmap并交给页面
 * */
class ShareBitmapCallback extends BaseHttpCallBack<GeneralResponse> {

    HisShopActivity activity;

    protected ShareBitmapCallback() {
        super(null, null);
    }

    @Override
    public void onResultSuccess(Object rawResponse, GeneralResponse response) {
        super.onResultSuccess(rawResponse, response);
        String shareBase64 = (String) response.getData();
        Bitmap shareBitmap = HisShopActivity.base64ToBitmap(shareBase64);
        if (shareBitmap != null) {
            activity.shareBitmap = shareBitmap;
        }
    }
}
