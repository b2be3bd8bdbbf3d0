/*
 * Uploads one local image on a background runnable and passes the returned URL to the activity's
 * urlHandler, so the picture grid changes on the main thread.
 */
package com.talviren.ixnetix.publish.activitys;

import android.os.Bundle;
import android.os.Message;

import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.response.UpLoadImgResponse;
import com.ixnetix.lib.http.BaseHttpCallBack;

import java.io.File;

class PublishGoodsActivity$19 implements Runnable {


    String path;

    PublishGoodsActivity activity;

    @Override
    public void run() {
        // path and activity must be set before run; a null path throws here.
        File file = new File(path);
        UserHttpHelper.getInstance(activity).uploadImage(file, new BaseHttpCallBack<UpLoadImgResponse>(UpLoadImgResponse.class, activity) {
            @Override
            public void onResultSuccess(Object rawResponse, UpLoadImgResponse response) {
                super.onResultSuccess(rawResponse, response);
                String url = response.getData();
                //使用message发送信息给主线程更改界面
                Message message = new Message();
                // what = 1 is the only value urlHandler acts on, and it reads the URL under the
                // same "URL" key.
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("URL", url);
                message.setData(bundle);
                activity.urlHandler.sendMessage(message);
            }
        });
    }
}
