/*
 * Handles a JSON request from a web page, registered under the protocol name CLIENT_SEND_AFFAIR,
 * and routes a list of attachments into chat. It first reports the affair status over EventBus and
 * may stop there. Otherwise it returns the attachments to a calling chat screen, sends them
 * directly, or opens a course or regular chat screen carrying them. The chat id comes from the
 * request or from the course info, and the chat type is copied from the hosting activity's intent.
 * Any parsing or lookup failure is caught and only printed.
 */
package app.chat.protocol.affair;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.base.json.JsonCodecProvider;
import app.common.util.StringUtils;
import base.study.mobile.im.event.AffairStatusEvent;
import app.client.mobile.chat.manager.ChatMessageSender;
import app.client.mobile.chat.manager.ChatSessionManager;
import base.study.mobile.constant.ChatConstants;
import app.core.mobile.live.event.ChatRefreshEvent;
import app.client.mobile.webapp.protocol.BaseProtocol;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SEND_AFFAIR")
public class SendAffairProtocol extends BaseProtocol {
    public SendAffairProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Webview向native传递信息
     *
     * @param param message 消息体<br>message:需要发送的消息体(Attachment数组)<br>
     *              openChatView :是否需要打开聊天页，默认true<br>
     *              courseChatInfo：webview打开课程聊天时需要传递的群组信息(ChatCourseInfo)
     *              chatid: 需要打开会话的id
     */
    @Override
    public void handleRequest(String param) {
        if (StringUtils.isEmpty(param)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(param);
            Gson gson = JsonCodecProvider.getInstance();
            // The anonymous TypeToken subclass keeps the generic ArrayList<Attachment> type, which
            // a plain class literal would lose, so Gson can build Attachment elements.
            Type type = new TypeToken<ArrayList<Attachment>>() {
            }.getType();

            //事务处理状态：status 为 0、2 或 sendMessage 为 1 时不再继续处理
            JSONObject extraInfo = object.optJSONObject("extraInfo");
            if (extraInfo != null) {
                // optInt yields 0 for a missing key, so an extraInfo object without "status"
                // counts as status 0 and always stops processing below.
                int status = extraInfo.optInt("status");
                int sendMessage = extraInfo.optInt("sendMessage");
                EventBus.getDefault().post(new AffairStatusEvent(status));
                // Status 1 and 2 both refresh chats, but only status 1 with sendMessage other than
                // 1 goes on; for example status 1 with sendMessage 0 posts both events and falls
                // through.
                if (status == 1 || status == 2) {
                    EventBus.getDefault().post(new ChatRefreshEvent());
                }
                if (status == 0 || status == 2 || sendMessage == 1) {
                    return;
                }
            }

            JSONArray message = object.optJSONArray("message");
            // A missing "message" array leaves attachments null, so later steps skip the
            // attachment extras and the direct send.
            ArrayList<Attachment> attachments = message == null ? null : gson.<ArrayList<Attachment>>fromJson(message.toString(), type);
            boolean openChatView = object.optBoolean("openChatView", true);
            if (openChatView) {
                // getCallingActivity is non-null only when this activity was started for a result.
                ComponentName componentName = activity.getCallingActivity();
                //如果上级activity是聊天页面，则直接把附件返回给聊天页面
                if (componentName != null) {
                    // An unknown class name throws here, and the outer catch then ends the whole
                    // request silently.
                    Class<?> clazz = Class.forName(componentName.getClassName());
                    // isAssignableFrom also matches subclasses, and the result is returned even
                    // when attachments is null, as an intent with no extras.
                    if (ChattingActivity.class.isAssignableFrom(clazz)) {
                        Intent it = new Intent();
                        if (attachments != null) {
                            it.putParcelableArrayListExtra("attachmentList", attachments);
                        }
                        activity.setResult(Activity.RESULT_OK, it);
                        activity.finish();
                        return;
                    }
                }
            }

            // Read from the hosting activity's own intent so the same chat type is forwarded to
            // the chat screen opened below.
            int chatType = activity.getIntent().getIntExtra(ChatConstants.EXTRA_CHAT_TYPE, 0);
            String chatid = object.optString("chatid");
            ChatCourseInfo courseInfo = null;
            JSONObject jsonCourse = object.optJSONObject("courseChatInfo");
            if (jsonCourse != null) {
                courseInfo = gson.fromJson(jsonCourse.toString(), ChatCourseInfo.class);
            }

            Intent intent;
            // Course info is used only when it carries a non-empty chatid; a chatid in the request
            // still takes priority for imGroupName.
            if (courseInfo != null && !StringUtils.isEmpty(courseInfo.getChatid())) {
                intent = new Intent(getContext(), CourseChatActivity.class);
                intent.putExtra("chatCourseInfo", courseInfo);
                if (StringUtils.isEmpty(chatid)) {
                    chatid = courseInfo.getChatid();
                }
                intent.putExtra("imGroupName", chatid);
            } else {
                if (StringUtils.isEmpty(chatid)) {
                    return;
                }
                intent = new Intent(getContext(), ChattingActivity.class);
                // The id length selects single or group chat; a 10-character id becomes
                // imUsername, a 15-character one imGroupName.
                if (chatid.length() < 13) {
                    intent.putExtra("imUsername", chatid);
                } else {
                    intent.putExtra("imGroupName", chatid);
                }
            }

            //附件中含类型为 5 的课程聊天内容时，更新课程会话
            if (attachments != null) {
                // The course session is updated once for every type-5 attachment, passing
                // courseInfo even when it is null on the regular-chat path.
                for (Attachment att : attachments) {
                    AttChatCourse attChatCourse = att.getAtt_chat_course();
                    if (attChatCourse != null && attChatCourse.getType() == 5) {
                        ChatSessionManager.getInstance(getContext()).updateCourseChat(chatid, true, courseInfo);
                    }
                }
            }
            // With openChatView false and attachments present, messages are sent without opening
            // any screen and the built intent is dropped; with no attachments, the chat screen
            // opens anyway.
            if (!openChatView && attachments != null) {
                new ChatMessageSender(activity).sendMessages(chatid, true, attachments);
                return;
            }

            intent.putExtra(ChatConstants.EXTRA_CHAT_TYPE, chatType);
            intent.putExtra(ChatConstants.EXTRA_SOURCE, ChatConstants.SOURCE_WEB_APP);
            if (attachments != null) {
                intent.putParcelableArrayListExtra("attachmentList", attachments);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            // Failures are only printed; the web page gets no error result.
            e.printStackTrace();
        }
    }
}
