/*
 * Chat row for a conference invite message. The base row is built first, then a TextView holding
 * the message's text is appended as its content.
 */
package com.hyphenate.chatuidemo.widget;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

/**
 * The row of a conference invite in a chat: the invite's text.
 */
public class ChatRowConferenceInvite extends EaseChatRow {

    public ChatRowConferenceInvite(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        // The body is read as text, so the invite must carry a text body.
        TextView content = new TextView(context);
        content.setText(((EMTextMessageBody) message.getBody()).getMessage());
        addView(content);
    }
}
