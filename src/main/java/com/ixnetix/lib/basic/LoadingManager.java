/*
 * Wraps one ProgressDialog bound to the given Context for showing and hiding a loading message.
 * show replaces any dialog already showing: it dismisses it, creates a new ProgressDialog, sets
 * the text and cancel behaviour, and records the show time. dismiss clears pending handler
 * messages and drops the dialog, so the showing flag and a non-null dialog go together.
 */
package com.ixnetix.lib.basic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

public class LoadingManager {
    private boolean showing = false;
    private Context context;
    /**
     * Built without an explicit Looper, so it binds to the looper of the constructing thread,
     * which must have one. A message with what 0 dismisses the dialog; returning false lets the
     * Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                dismiss();
            }
            return false;
        }
    });

    ProgressDialog dialog;
    long lastShowTime = System.currentTimeMillis();

    public LoadingManager(Context context) {
        this.context = context;
    }

    public void dismiss() {
        // Removing queued what-0 messages first keeps a pending dismiss from closing a dialog
        // shown later.
        handler.removeMessages(0);
        if (dialog != null) {
            dialog.dismiss();
            showing = false;
            dialog = null;
        }
    }

    /**
     * Only affects the current dialog. A later show builds a new dialog without this listener
     * unless the listener is passed again.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (dialog != null)
            dialog.setOnCancelListener(listener);
    }

    public void show(CharSequence message) {
        show(message, null);
    }

    public void show(CharSequence message,
                     DialogInterface.OnCancelListener cancelListener) {
        if (showing)
            dismiss();

        if (dialog == null) {
            dialog = new ProgressDialog(context);
        }
        dialog.setCanceledOnTouchOutside(false);
        // A null message falls back to a default loading text.
        if (message == null)
            message = "正在加载";
        dialog.setMessage(message);
        // The dialog is cancellable, by back press, only when a listener is given; touching
        // outside never cancels it.
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
            dialog.setCancelable(true);
        } else {
            dialog.setCancelable(false);
        }
        // If show throws, the exception is printed and showing is still set true, so the next
        // dismiss or show still clears the dialog reference.
        try {
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        showing = true;
        lastShowTime = System.currentTimeMillis();
    }

    public void setCancelable(boolean cancelable) {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }
}
