/*
 * Component entry point of the message part, dispatched by action name through CC. The two chat
 * actions first store the peer as a DemoHelper contact, so ChatActivity can title itself at once,
 * then start ChatActivity with the chat user name. The contact-update action only stores the
 * contact. Any other action, including none, answers with a new MessageFragment. Every path sends
 * its result before returning false.
 */
package com.talviren.ixnetix.message;

import android.app.Activity;
import android.content.Intent;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.chatuidemo.utils.UserUtil;
import com.hyphenate.easeui.domain.EaseUser;
import com.talviren.ixnetix.rpc.model.UserDto;

import java.util.Map;

/**
 * The message part: with no action it gives the Message tab's fragment; its actions open a chat
 * with a user or with customer service, and keep a chat contact's name and avatar.
 */
public class MessageApp implements IComponent {

    /** The chat user name of customer service. */
    static final String KEFU_USERNAME = "kefu";

    @Override
    public String getName() {
        return "MessageApp";
    }

    @Override
    public boolean onCall(CC cc) {
        String action = cc.getActionName();
        if ("enter_user_chat".equals(action)) {
            Map<String, Object> params = cc.getParams();
            // USER_ID must be present as an Integer; a missing value makes the unboxing cast
            // throw.
            int userId = (int) params.get("USER_ID");
            DemoHelper.getInstance().updateContact(UserUtil.fromInfo(userId, (String) params.get("userName"), (String) params.get("userImg")));
            // The chat user name is the decimal user id, the same name LoginReceiver logs that
            // user in with.
            startChat(cc, String.valueOf(userId));
        } else if ("enter_kefu_chat".equals(action)) {
            EaseUser kefu = new EaseUser(KEFU_USERNAME);
            kefu.setNickname("客服");
            DemoHelper.getInstance().updateContact(kefu);
            startChat(cc, KEFU_USERNAME);
        } else if ("action_update_chat_contact".equals(action)) {
            DemoHelper.getInstance().updateContact(UserUtil.fromUserDto((UserDto) cc.getParams().get("userInfo")));
        } else {
            CC.sendCCResult(cc.getCallId(), CCResult.success("fragment", new MessageFragment()));
            return false;
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    private void startChat(CC cc, String username) {
        Intent intent = new Intent(cc.getContext(), ChatActivity.class);
        intent.putExtra("userId", username);
        // Starting an activity from a context that is not an activity needs a new task, or Android
        // refuses the launch.
        if (!(cc.getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        cc.getContext().startActivity(intent);
    }
}
