/*
 * Handles a response whose data is a base64 image string: on success it decodes the string with
 * decodeBase64Bitmap and, if decoding works, stores the bitmap in the activity's shareBitmap
 * field.
 */
package com.talviren.ixnetix.home.activitys;

import android.graphics.Bitmap;

import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.http.BaseHttpCallBack;

class ShareBitmapCallBack extends BaseHttpCallBack<GeneralResponse> {
    AllpeopleIdentifyInfoActivity activity;

    @Override
    public void onResultSuccess(Object rawResponse, GeneralResponse pGeneralResponse) {
        super.onResultSuccess(rawResponse, pGeneralResponse);
        String base64= (String) pGeneralResponse.getData();
        Bitmap bitmap = AllpeopleIdentifyInfoActivity.decodeBase64Bitmap(base64);
        // A failed decode leaves the previous shareBitmap in place.
        if(bitmap!=null){
            activity.shareBitmap  = bitmap;
        }
    }

    protected ShareBitmapCallBack() {
        super(null, null);
    }
}
