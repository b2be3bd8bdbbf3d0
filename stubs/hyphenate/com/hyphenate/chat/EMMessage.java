// Stand-in for the Hyphenate chat SDK: one chat message, sent or received, with its extra
// attributes (the sender's nick name and avatar travel there).
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

    public enum Direct { SEND, RECEIVE }

    private final String from;
    private final String to;
    private final Direct direct;
    private final EMMessageBody body;
    private final Map<String, String> attributes;
    private final long msgTime;
    private boolean unread;
    EMCallBack statusCallback;

    private EMMessage(String from, String to, Direct direct, EMMessageBody body, Map<String, String> attributes, long msgTime) {
        this.from = from;
        this.to = to;
        this.direct = direct;
        this.body = body;
        this.attributes = attributes;
        this.msgTime = msgTime;
        this.unread = direct == Direct.RECEIVE;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), username, Direct.SEND,
                new EMTextMessageBody(content), new HashMap<String, String>(), System.currentTimeMillis());
    }

    /** The copy the receiver's client keeps. */
    EMMessage received() {
        return new EMMessage(from, to, Direct.RECEIVE, body, attributes, msgTime);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /** The other party of the conversation this message belongs to. */
    public String getUserName() {
        return direct == Direct.RECEIVE ? from : to;
    }

    public Direct direct() {
        return direct;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public boolean isUnread() {
        return unread;
    }

    void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws HyphenateException {
        String value = attributes.get(key);
        if (value == null) {
            throw new HyphenateException("attribute " + key + " not found");
        }
        return value;
    }

    public String getStringAttribute(String key, String defaultValue) {
        String value = attributes.get(key);
        return value == null ? defaultValue : value;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        // This method only stores the callback, while in the Hyphenate SDK the callback is told of
        // the send's success, failure and progress.
        statusCallback = callback;
    }
}
