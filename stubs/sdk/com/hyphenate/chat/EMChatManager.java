// Stand-in for the chat SDK (com.hyphenate): only what the app calls. Conversations live in memory.
package com.hyphenate.chat;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Nothing goes over the network: sendMessage only appends to a conversation keyed by recipient.
 */
public class EMChatManager {
    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();

    EMChatManager() {
    }

    public void sendMessage(EMMessage message) {
        EMConversation conversation = conversations.get(message.getTo());
        if (conversation == null) {
            conversation = new EMConversation(message.getTo());
            conversations.put(message.getTo(), conversation);
        }
        conversation.messages.add(message);
    }

    public EMConversation getConversation(String username) {
        return conversations.get(username);
    }

    public Map<String, EMConversation> getAllConversations() {
        return conversations;
    }
}
