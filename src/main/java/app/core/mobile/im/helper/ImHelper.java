/*
 * Singleton around the IM SDK client: construction registers one message listener that turns each
 * received message into an UnreadMessageEvent on EventBus, and the other methods log in as the
 * current account's puid and read or refresh groups.
 */
package app.core.mobile.im.helper;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import app.core.mobile.im.event.UnreadMessageEvent;
import app.core.mobile.im.model.GroupInfo;
import base.study.mobile.im.group.GroupHelper;

/** The app's IM connection: signs the current account in and announces each received message as unread. */
public class ImHelper {
    private static ImHelper instance;

    private ImHelper() {
        // Registered in the private constructor, so the singleton keeps it to one listener; a
        // batch of several messages for one conversation posts several events.
        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                for (EMMessage message : messages) {
                    EventBus.getDefault().post(new UnreadMessageEvent(message.conversationId()));
                }
            }

            // Command messages are ignored and produce no event.
            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
            }
        });
    }

    public static synchronized ImHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ImHelper();
        }
        return instance;
    }

    /** Signed in to IM as the app's current account. */
    public boolean isLoggedIn() {
        // Also compares the signed-in IM user with the account's puid, so a session left from
        // another account reads as logged out.
        return EMClient.getInstance().isLoggedInBefore()
                && TextUtils.equals(EMClient.getInstance().getCurrentUser(), AccountManager.getInstance().getAccount().getPuid());
    }

    public void login(EMCallBack callback) {
        // Signs in with the puid as user name and an empty password; the outcome arrives through
        // the callback.
        EMClient.getInstance().login(AccountManager.getInstance().getAccount().getPuid(), "", callback);
    }

    /** The group as saved on this device, or null. */
    public static GroupInfo getLocalGroup(String groupId) {
        // A null id returns null without asking the SDK.
        EMGroup group = groupId == null ? null : EMClient.getInstance().groupManager().getGroup(groupId);
        return group == null ? null : new GroupInfo(group);
    }

    public static EMGroup fetchGroup(String groupId) throws HyphenateException {
        // An exception from the lookup propagates and skips the save; otherwise the group is saved
        // through GroupHelper before being returned.
        EMGroup group = GroupHelper.fetchGroup(groupId);
        GroupHelper.saveGroup(group);
        return group;
    }
}
