// Stand-in for the Hyphenate (Easemob) IM SDK: one client's conversations; sending hands the message to the
// other clients of this process (group members or the addressee) and calls their listeners.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Conversations live in memory only. sendMessage delivers on the caller's thread, passing the
 * message to the receive method of every other client whose user is the addressee or a member of
 * the group. The SDK instead sends through its server asynchronously.
 */
public class EMChatManager {
    private final EMClient client;
    private final Map<String, EMConversation> conversations = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public synchronized EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists && id != null) {
            conversation = new EMConversation(id, type);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    /**
     * deleteMessages is ignored: this stub always drops the conversation and its messages.
     */
    public synchronized boolean deleteConversation(String username, boolean deleteMessages) {
        return conversations.remove(username) != null;
    }

    private void store(EMMessage message, boolean unread) {
        EMConversation.EMConversationType type = message.getChatType() == EMMessage.ChatType.Chat
                ? EMConversation.EMConversationType.Chat : EMConversation.EMConversationType.GroupChat;
        EMConversation conversation = getConversation(message.conversationId(), type, true);
        if (conversation != null) {
            conversation.add(message, unread);
        }
    }

    public void saveMessage(EMMessage message) {
        store(message, false);
    }

    public void sendMessage(EMMessage message) {
        if (message.getFrom() == null) {
            message.setFrom(client.getCurrentUser());
        }
        message.setMsgTime(System.currentTimeMillis());
        boolean cmd = message.getType() == EMMessage.Type.CMD;
        if (!cmd) {
            store(message, false);
        }
        List<String> receivers;
        if (message.getChatType() == EMMessage.ChatType.Chat) {
            receivers = Collections.singletonList(message.getTo());
        } else {
            EMGroup group = EMClient.GROUPS.get(message.getTo());
            receivers = group == null ? Collections.<String>emptyList() : group.getMembers();
        }
        for (EMClient other : EMClient.clients()) {
            if (other != client && other.getCurrentUser() != null && receivers.contains(other.getCurrentUser())) {
                other.chatManager().receive(message.received(), cmd);
            }
        }
    }

    private void receive(EMMessage message, boolean cmd) {
        if (!cmd) {
            store(message, true);
        }
        List<EMMessage> list = new ArrayList<>();
        list.add(message);
        for (EMMessageListener listener : listeners) {
            if (cmd) {
                listener.onCmdMessageReceived(list);
            } else {
                listener.onMessageReceived(list);
            }
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }
}
