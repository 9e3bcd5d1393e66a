// Stand-in for the Hyphenate (Easemob) IM SDK: receives the messages that other clients send.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * EMChatManager.receive calls these with a one-message list, on the sender's thread.
 */
public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);

    void onCmdMessageReceived(List<EMMessage> messages);
}
