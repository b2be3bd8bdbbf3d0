// Stand-in for the Hyphenate chat SDK (not served; its real build ships native code): the callback
// of a chat call, written from the app's calls.
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
