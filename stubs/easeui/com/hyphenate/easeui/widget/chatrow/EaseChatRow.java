// Stand-in for EaseUI (the Hyphenate chat UI kit, not served in this form): the view of one message
// in a chat's list.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMMessage;

public abstract class EaseChatRow extends LinearLayout {

    protected final EMMessage message;
    protected final int position;
    protected final BaseAdapter adapter;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.message = message;
        this.position = position;
        this.adapter = adapter;
    }
}
