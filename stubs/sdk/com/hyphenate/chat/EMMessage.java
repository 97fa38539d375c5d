// Stand-in for the chat SDK (com.hyphenate): only what the app calls.
package com.hyphenate.chat;

/**
 * Only text bodies exist here; the real SDK also builds image, voice and file messages.
 */
public class EMMessage {
    public enum ChatType { Chat, GroupChat, ChatRoom }

    private final EMTextMessageBody body;
    private final String from;
    private final String to;
    private final long msgTime;

    private EMMessage(EMTextMessageBody body, String from, String to) {
        this.body = body;
        this.from = from;
        this.to = to;
        this.msgTime = System.currentTimeMillis();
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(new EMTextMessageBody(content), EMClient.getInstance().getCurrentUser(), username);
    }

    public EMTextMessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
