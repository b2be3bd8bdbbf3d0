/*
 * Sends the image URL from a successful upload to the activity's messageHandler. It puts the URL
 * in a Message with what set to 1 and the key "URL". The handler then either appends the URL to
 * the picture grid or overwrites the picture at targetIndex.
 */
package com.talviren.ixnetix.publish.activitys;

import android.os.Bundle;
import android.os.Message;

import com.talviren.ixnetix.rpc.response.UpLoadImgResponse;
import com.ixnetix.lib.http.BaseHttpCallBack;

/**
 * Name: ImageUploadCallback
 */

class ImageUploadCallback extends BaseHttpCallBack<UpLoadImgResponse> {
    PublishIdentifyActivity activity;

    @Override
    public void onResultSuccess(Object rawResponse, UpLoadImgResponse t) {
        super.onResultSuccess(rawResponse, t);
        String remoteUrl = t.getData();

        final int UPLOAD_OK = 1;
        Message msg = new Message();
        msg.what = UPLOAD_OK;

        Bundle b = new Bundle();
        b.putString("URL", remoteUrl);// 用Bundle携带数据
        msg.setData(b);

        activity.messageHandler.sendMessage(msg);
    }

    protected ImageUploadCallback() {
        // Passes null for both base arguments. The inline upload callbacks in
        // PublishIdentifyActivity pass the response class and the activity instead.
        super(null, null);
    }
}
