/*
 * Presents conference-invite messages in a chat list: it creates the invite row view and, when the
 * bubble is tapped, joins the conference described by the message.
 */
package com.hyphenate.chatuidemo.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

public class ChatRowConferenceInvitePresenter extends EaseChatRowPresenter {

    @Override
    public void onBubbleClick(EMMessage message) {
        super.onBubbleClick(message);
        // Missing attributes default to empty strings rather than throwing, so a tap on an
        // incomplete invite still reaches goConference.
        String confId = message.getStringAttribute("conferenceId", "");
        String password = message.getStringAttribute("password", "");
        String extension = message.getStringAttribute("msg_extension", "");
        DemoHelper.getInstance().goConference(confId, password, extension);
    }

    @Override
    protected EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new ChatRowConferenceInvite(context, message, position, adapter);
    }
}
