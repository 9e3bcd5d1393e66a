/*
 * Single shared instance that writes course metadata into a conversation's extension field, where
 * the conversation list reads it.
 */
package app.client.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

/** The sessions of the conversation list. */
public class ChatSessionManager {
    private static final ChatSessionManager INSTANCE = new ChatSessionManager();

    public static ChatSessionManager getInstance(Context context) {
        return INSTANCE;
    }

    /** Marks the conversation as the chat of a course (what the conversation list shows for it). */
    public void updateCourseChat(String chatId, boolean isGroup, ChatCourseInfo courseInfo) {
        // The final true makes the SDK create the conversation if it is missing, so a course chat
        // can be labeled before any message is exchanged.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(chatId,
                isGroup ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
        ConversationInfo info = new ConversationInfo();
        info.setId(chatId);
        info.setImageResourse(R.drawable.resource_course_logo);
        // A null course gives an empty title, but the type and image are still stored.
        info.setTitle(courseInfo == null ? "" : courseInfo.getCoursename());
        info.setType(11);
        info.setChatCourseInfo(courseInfo);
        conversation.setExtField(info.toJsonStr());
    }
}
