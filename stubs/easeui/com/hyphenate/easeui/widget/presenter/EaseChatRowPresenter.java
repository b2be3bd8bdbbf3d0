// Stand-in for EaseUI (the Hyphenate chat UI kit, not served in this form): makes the row of one
// kind of message and answers a tap on its bubble.
package com.hyphenate.easeui.widget.presenter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

public abstract class EaseChatRowPresenter {

    public void onBubbleClick(EMMessage message) {
    }

    protected abstract EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter);
}
