/*
 * Decodes a Base64 image string from a successful response with
 * MallGoodsInfoActivity.decodeBase64Bitmap and stores the result on the activity field. That field
 * therefore has to be set before a success arrives.
 */
package com.talviren.ixnetix.mall.activitys;

import android.graphics.Bitmap;

import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.http.BaseHttpCallBack;

class MallGoodsInfoBitmapCallback extends BaseHttpCallBack<GeneralResponse>{

    MallGoodsInfoActivity activity;

    protected MallGoodsInfoBitmapCallback() {
        super(null ,null);
    }

    @Override
    public void onResultSuccess(Object rawResponse, GeneralResponse generalResponse) {
        super.onResultSuccess(rawResponse, generalResponse);
        String base64 = (String)generalResponse.getData();
        Bitmap bitmap = MallGoodsInfoActivity.decodeBase64Bitmap(base64);
        // A failed decode leaves any earlier bitmap in place.
        if (bitmap != null)
            activity.bitmap = bitmap;
    }

}
