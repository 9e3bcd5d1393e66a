/*
 * Sends each attachment as its own text message with an empty body. The attachment is serialized
 * to JSON with the shared Gson and set as the attachment attribute. The flag chooses whether the
 * message goes to a single chat or a group chat.
 */
package app.client.mobile.chat.manager;

import android.app.Activity;

import com.elnoren.mobile.attachment.Attachment;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.base.json.JsonCodecProvider;

/** Sends attachments to a chat as messages, without opening the chat. */
public class ChatMessageSender {
    public ChatMessageSender(Activity activity) {
    }

    public void sendMessages(String chatId, boolean isGroup, List<Attachment> attachments) {
        for (Attachment attachment : attachments) {
            EMMessage message = EMMessage.createTxtSendMessage("", chatId);
            message.setChatType(isGroup ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
            try {
                message.setAttribute("attachment", new JSONObject(JsonCodecProvider.getInstance().toJson(attachment)));
            } catch (JSONException e) {
                // An attachment whose JSON cannot be parsed into a JSONObject is skipped, and the
                // remaining attachments are still sent.
                continue;
            }
            EMClient.getInstance().chatManager().sendMessage(message);
        }
    }
}
