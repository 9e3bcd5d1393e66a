/*
 * Runs one chat screen over the Hyphenate IM SDK. onCreate reads whether the extras name a group
 * or a user, opens or creates that local conversation, registers for IM messages and EventBus
 * refreshes, and sends any attachments passed in. Every incoming message, refresh event and send
 * ends in refreshMessageList, which marks the conversation as read and reloads the adapter from
 * the SDK. Group fetches and description changes run on one background executor through AsyncTask
 * and report back on the main thread. Several hooks are empty and public here, so subclasses can
 * override them.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.NoFinishActiveInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.base.json.JsonCodecProvider;
import app.core.mobile.live.event.ChatRefreshEvent;
import base.core.task.ResultCallback;
import base.study.mobile.constant.ChatConstants;
import base.study.mobile.im.ActionItem;
import base.study.mobile.im.group.AttachmentLoader;
import base.study.mobile.im.group.GroupHelper;
import base.study.mobile.im.model.ChatInfo;

/**
 * A group or single chat over the IM SDK: the messages of one conversation, an input to send text, the action
 * and attach panels, and the course activity banner. Extras: {@code imGroupName} (a group) or {@code imUsername}
 * (a single chat), {@link ChatConstants#EXTRA_CHAT_TYPE}, and {@code attachmentList} to send on opening.
 */
public class ChattingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The label ids of the attach panel items. onAttachItemClick receives the label id itself, so
     * it also serves as the item's key.
     */
    private static final int[] ATTACH_ITEMS = {R.string.attach_sign_in, R.string.attach_vote, R.string.attach_discuss_mission,
            R.string.course_task_work, R.string.attach_sel_person, R.string.attach_preemptive_answer,
            R.string.attach_vote_question, R.string.attach_grade, R.string.attach_missions, R.string.course_exam,
            R.string.attach_test_mission};

    protected View rootView;
    protected View titleBar;
    protected TextView titleText;
    protected View subtitleLayout;
    protected TextView bottomButton;
    protected TextView muteButton;
    protected ScreenCastController screenCastView;
    protected ActiveBanner activeBanner;
    protected ActionPanel actionPanel;
    protected LinearLayout attachPanel;
    protected MessageAdapter messageAdapter;
    protected ActiveLoader activeLoader = new ActiveLoader();
    protected ContactManager contactManager = new ContactManager();
    protected GroupApi groupApi;
    protected ChatInfo chatInfo;
    protected EMConversation conversation;
    /**
     * Holds the group id for a group chat and the other user's name for a single chat; either way
     * it is the IM conversation id.
     */
    protected String groupId;
    protected int chatType;
    protected boolean isGroupConversation;
    /**
     * A single background thread, so group loads and description changes run one after another in
     * the order they were asked for.
     */
    protected ExecutorService executor = Executors.newSingleThreadExecutor();
    private EditText inputText;

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // runOnUiThread moves the refresh to the main thread, where the adapter has to be
            // changed. A message from any conversation reloads this one.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshMessageList();
                }
            });
        }

        @Override
        public void onCmdMessageReceived(final List<EMMessage> messages) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (EMMessage message : messages) {
                        // Only commands addressed to this conversation are handled.
                        if (groupId.equals(message.conversationId())) {
                            onCmdMessage(message);
                        }
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting);
        Intent intent = getIntent();
        // imGroupName wins. Only when it is absent is imUsername read and the chat treated as a
        // single chat.
        groupId = intent.getStringExtra("imGroupName");
        isGroupConversation = groupId != null;
        if (!isGroupConversation) {
            groupId = intent.getStringExtra("imUsername");
        }
        chatType = intent.getIntExtra(ChatConstants.EXTRA_CHAT_TYPE, 0);
        chatInfo = new ChatInfo(groupId);
        groupApi = new GroupApi();

        rootView = findViewById(R.id.chat_root);
        titleBar = findViewById(R.id.title_bar);
        titleText = findViewById(R.id.tv_title);
        subtitleLayout = findViewById(R.id.subtitle_layout);
        bottomButton = findViewById(R.id.btn_bottom);
        muteButton = findViewById(R.id.btn_mute);
        screenCastView = findViewById(R.id.screen_cast_view);
        activeBanner = new ActiveBanner();
        actionPanel = new ActionPanel((LinearLayout) findViewById(R.id.action_panel));
        attachPanel = findViewById(R.id.attach_panel);
        inputText = findViewById(R.id.et_message);
        titleText.setOnClickListener(this);
        subtitleLayout.setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_attach).setOnClickListener(this);
        // Attach items are only added for group chats, so in a single chat the attach button opens
        // an empty panel.
        if (isGroupConversation) {
            for (final int item : ATTACH_ITEMS) {
                TextView view = new TextView(this);
                view.setText(item);
                view.setPadding(16, 16, 16, 16);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The panel closes before the item's action runs, so it stays hidden if
                        // the action opens another screen.
                        attachPanel.setVisibility(View.GONE);
                        onAttachItemClick(item);
                    }
                });
                attachPanel.addView(view);
            }
        }

        EMClient client = EMClient.getInstance();
        // Logs in with the account's puid when the SDK has no earlier session. The result is
        // ignored, and the steps below go on without waiting for it.
        if (!client.isLoggedInBefore()) {
            client.login(AccountManager.getInstance().getAccount().getPuid(), "", new EMCallBack() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int code, String message) {
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
        }
        // The final true asks the SDK to create the conversation locally if it does not exist yet,
        // so conversation is set from here on.
        conversation = client.chatManager().getConversation(groupId, isGroupConversation
                ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
        ListView listView = findViewById(R.id.lv_messages);
        messageAdapter = new MessageAdapter();
        listView.setAdapter(messageAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a message opens its sender's profile.
                openUserInfo(messageAdapter.getItem(position).getFrom());
            }
        });
        titleText.setText(getChatTitle());
        // Registration is needed for onChatRefresh to receive events; onDestroy undoes it,
        // together with the message listener.
        EventBus.getDefault().register(this);
        client.chatManager().addMessageListener(messageListener);

        if (isGroupConversation) {
            // A group the SDK already has locally is shown at once, then replaced by the server's
            // copy when loadGroup returns.
            EMGroup local = client.groupManager().getGroup(groupId);
            if (local != null) {
                onGroupLoaded(local);
            }
            loadGroup(groupId);
        }
        // These come after the adapter and the conversation exist, because refreshMessageList uses
        // both.
        loadInitialMessages();
        refreshMessageList();
        loadUnfinishedActive();
        refreshBottomBar();
        // Attachments passed in by the opener are sent right away, one message each.
        ArrayList<Attachment> attachments = intent.getParcelableArrayListExtra("attachmentList");
        if (attachments != null) {
            sendAttachments(attachments);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        // Tasks already queued still run after shutdown; loadGroup checks isDestroyed before it
        // touches the screen.
        executor.shutdown();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send) {
            // Blank or whitespace-only input sends nothing and leaves the field as it is.
            String text = inputText.getText().toString().trim();
            if (!text.isEmpty()) {
                sendMessage(EMMessage.createTxtSendMessage(text, groupId), null, false);
                inputText.setText("");
            }
        } else if (id == R.id.btn_attach) {
            attachPanel.setVisibility(attachPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    @Subscribe
    public void onChatRefresh(ChatRefreshEvent event) {
        refreshMessageList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen started for a result may return attachmentList; each attachment in it is sent
        // as its own message.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
            if (attachments != null) {
                sendAttachments(attachments);
            }
        }
    }

    private void sendAttachments(List<Attachment> attachments) {
        for (Attachment attachment : attachments) {
            // Each attachment travels on an empty text message; its content is in the attachment
            // attribute that sendMessage sets.
            sendMessage(EMMessage.createTxtSendMessage("", groupId), attachment, false);
        }
    }

    /** Sends a message of this chat (with the attachment it carries, if any). */
    public boolean sendMessage(EMMessage message, Attachment attachment, boolean stopCast) {
        // Set from the conversation kind, so a message built by any caller goes to the group or
        // user that groupId names.
        message.setChatType(isGroupConversation ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
        if (attachment != null) {
            // The attachment is turned into JSON with the shared codec and then parsed into a
            // JSONObject for the attribute. On a JSONException the method returns false and sends
            // nothing.
            try {
                message.setAttribute("attachment", new JSONObject(JsonCodecProvider.getInstance().toJson(attachment)));
            } catch (JSONException e) {
                return false;
            }
        }
        // The list is reloaded straight after the hand-off, so the new message shows without
        // waiting for a callback. true means the SDK received the message, not that it was
        // delivered.
        EMClient.getInstance().chatManager().sendMessage(message);
        refreshMessageList();
        return true;
    }

    public void refreshMessageList() {
        // Marks everything as read on each reload, so an open chat builds up no unread count.
        conversation.markAllMessagesAsRead();
        messageAdapter.refresh();
    }

    public void loadInitialMessages() {
    }

    public void loadUnfinishedActive() {
    }

    public void updateBottomButton() {
        // The bottom button is shown only in group chats.
        bottomButton.setVisibility(isGroupConversation ? View.VISIBLE : View.GONE);
    }

    public void refreshBottomBar() {
        updateBottomButton();
    }

    public boolean isGroupManager() {
        // True only when the logged-in IM user is the owner id held in chatInfo; with no current
        // IM user the answer is false.
        String me = EMClient.getInstance().getCurrentUser();
        return me != null && me.equals(chatInfo.getOwnerId());
    }

    public String getChatTitle() {
        return chatInfo.getGroupName();
    }

    public ContactPersonInfo getContactInfo(String uid) {
        return contactManager.findContact(uid);
    }

    public void onActionItemClick(int resId) {
    }

    public void onAttachItemClick(int resId) {
    }

    public void openUserInfo(String uid) {
        // Opens the profile screen with the IM user name as the uid extra.
        Intent intent = new Intent(this, com.elnoren.mobile.login.ui.LoginInfoActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    /** Fetches the group from the IM server and shows it. */
    public void loadGroup(final String targetGroupId) {
        // Fetched on executor to keep the network call off the main thread. An SDK error gives
        // null, which onGroupLoaded ignores.
        new AsyncTask<Void, Void, EMGroup>() {
            @Override
            protected EMGroup doInBackground(Void... params) {
                try {
                    return GroupHelper.fetchGroup(targetGroupId);
                } catch (HyphenateException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(EMGroup group) {
                // The screen may have closed during the fetch; a destroyed activity is left
                // untouched.
                if (!isDestroyed()) {
                    onGroupLoaded(group);
                }
            }
        }.executeOnExecutor(executor);
    }

    public void onGroupLoaded(EMGroup group) {
        // A null group leaves chatInfo unchanged, so a failed fetch does not erase what the
        // locally cached group had set.
        if (group != null) {
            chatInfo.setGroup(group);
        }
    }

    /**
     * Builds one entry, data, whose value is a JSON string holding the uids and this chat's id.
     * Example: uids ["a","b"] in chat g1 give data = {"uids":["a","b"],"chatid":"g1"}. If a
     * JSONException occurs, the map comes back empty.
     */
    public HashMap buildInviteParams(JSONArray uids) {
        HashMap<String, String> postData = new HashMap<>();
        try {
            postData.put("data", new JSONObject().put("uids", uids).put("chatid", groupId).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postData;
    }

    /** A command from another member: a changed mute state reloads the group. */
    public void onCmdMessage(EMMessage message) {
        // Messages reach here from onCmdMessageReceived, so the body is a command body. Only
        // silentTalk is acted on, and it reloads the whole group.
        if ("silentTalk".equals(((EMCmdMessageBody) message.getBody()).action())) {
            loadGroup(groupId);
        }
    }

    /** Commands of other members are shown; one's own are not. */
    public boolean shouldHandleCmd(EMMessage message) {
        // A message with no sender is not handled.
        return message.getFrom() != null && !message.getFrom().equals(EMClient.getInstance().getCurrentUser());
    }

    public void openLive(String liveParamsJson) {
        // Only forwards, so overriding startLive changes what both methods do.
        startLive(liveParamsJson);
    }

    /** No live room screen is part of this program; subclasses keep what the live room needs. */
    public void startLive(String liveParamsJson) {
    }

    public void openUrlForResult(String url, String title, int requestCode) {
        // The params travel in the webViewerParams extra. The outcome arrives in onActivityResult
        // under requestCode.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(title);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, requestCode);
    }

    public void startFragmentForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void startFragment(Intent intent) {
        startActivity(intent);
    }

    /** The banner telling of course activities the user has not seen yet. */
    public class ActiveBanner {
        /**
         * These lookups run when onCreate builds the banner, after setContentView, so the views
         * exist by then.
         */
        public final View container = findViewById(R.id.active_banner);
        public final TextView tipText = findViewById(R.id.tv_active_tip);
        public final View closeButton = findViewById(R.id.iv_active_close);
    }

    /** The quick buttons above the input; a click hands the item's label id to onActionItemClick. */
    public class ActionPanel {
        private final LinearLayout layout;

        ActionPanel(LinearLayout layout) {
            this.layout = layout;
        }

        /**
         * Replaces every button on each call, so an empty list clears the panel.
         */
        public void setActions(List<ActionItem> items) {
            layout.removeAllViews();
            for (final ActionItem item : items) {
                TextView view = new TextView(ChattingActivity.this);
                view.setText(item.textRes);
                view.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
                view.setPadding(16, 8, 16, 8);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The label id is passed as the action's key, so two items with the same
                        // label cannot be told apart.
                        onActionItemClick(item.textRes);
                    }
                });
                layout.addView(view);
            }
        }
    }

    /** Loads the count of a group's course activities the user has not seen (a NoFinishActiveInfo). */
    public static class ActiveLoader {
        public void loadUnfinished(Context context, String groupId, ResultCallback callback) {
            // The group id is sent as the chatid query parameter.
            AttachmentLoader.get("https://learn.school.example/api/chat/actives/unfinished?chatid=" + groupId,
                    NoFinishActiveInfo.class, callback);
        }
    }

    /** The people of the chat; an IM user name is the user's puid. */
    public static class ContactManager {
        public ContactPersonInfo findContact(String uid) {
            // A null uid gives no contact. Any other uid gets a new contact on every call, with
            // uid, puid and name all equal to it, so rows show the IM user name as the sender.
            if (uid == null) {
                return null;
            }
            ContactPersonInfo info = new ContactPersonInfo();
            info.setUid(uid);
            info.setPuid(uid);
            info.setName(uid);
            return info;
        }
    }

    /** Changes a group's description (where its flags live) on the IM server; the callback gets a Boolean. */
    public class GroupApi {
        public void updateGroupDescription(final String groupId, final JSONObject description, final ResultCallback callback) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        // Stores the description as the object's JSON text. This replaces the
                        // whole description, so the object passed in must hold every flag, not
                        // just the changed one.
                        EMClient.getInstance().groupManager().changeGroupDescription(groupId, description.toString());
                        return true;
                    } catch (HyphenateException e) {
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    // Runs on the main thread with true or false.
                    callback.onPostExecute(success);
                }
            }.executeOnExecutor(executor);
        }
    }

    /** The messages of the conversation, one line each: who, and the text or the attachment's title. */
    public class MessageAdapter extends BaseAdapter {
        private List<EMMessage> messages = new ArrayList<>();

        public void refresh() {
            // Replaces the list as a whole, so positions always refer to the latest load.
            messages = conversation.getAllMessages();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled TextView when there is one; each row is a single line of text.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(ChattingActivity.this);
            EMMessage message = messages.get(position);
            ContactPersonInfo sender = getContactInfo(message.getFrom());
            // A body that is not text is shown as an empty string.
            String text = message.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) message.getBody()).getMessage() : "";
            // A message carrying an attachment attribute gets a bracketed label appended, e.g. hi
            // becomes hi[label], where label is the chat_attachment string.
            if (message.getStringAttribute("attachment", null) != null) {
                text = text + "[" + getString(R.string.chat_attachment) + "]";
            }
            String name = sender == null ? null : sender.getShowName();
            // Falls back to the raw sender id when no display name is found. A full-width colon
            // separates the name from the text.
            view.setText((name == null || name.isEmpty() ? message.getFrom() : name) + "：" + text);
            view.setPadding(16, 8, 16, 8);
            return view;
        }
    }
}
