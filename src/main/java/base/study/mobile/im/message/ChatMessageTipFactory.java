/*
 * Builds an unsaved incoming text message that carries a tip as JSON in the chatMessageTip
 * attribute.
 */
package base.study.mobile.im.message;

import com.elnoren.mobile.chat.ChatMessageTip;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import app.base.json.JsonCodecProvider;

/** Turns a tip into a local text message of the chat the source message belongs to. */
public class ChatMessageTipFactory {
    public static EMMessage createTipMessage(EMMessage src, ChatMessageTip tip) {
        // Copying sender, receiver, chat type and time places it in the source's conversation at
        // the source's time.
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(""));
        message.setFrom(src.getFrom());
        message.setTo(src.getTo());
        message.setChatType(src.getChatType());
        message.setMsgTime(src.getMsgTime());
        message.setAttribute("chatMessageTip", JsonCodecProvider.getInstance().toJson(tip));
        return message;
    }
}
