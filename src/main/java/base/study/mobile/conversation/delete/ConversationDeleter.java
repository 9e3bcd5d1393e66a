/*
 * Leaves the deletion to the EMClient chat manager; the true argument is what also removes the
 * stored messages.
 */
package base.study.mobile.conversation.delete;

import android.content.Context;

import com.hyphenate.chat.EMClient;

/** Removes a conversation and its messages from this device. */
public class ConversationDeleter {
    public void delete(Context context, String chatId) {
        EMClient.getInstance().chatManager().deleteConversation(chatId, true);
    }
}
