// Stand-in for the QQ Open SDK (not served): the callback of a QQ login, share or user-info request.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
