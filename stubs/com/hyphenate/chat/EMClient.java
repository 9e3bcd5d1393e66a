// Stand-in for the Hyphenate (Easemob) IM SDK: the IM client. All clients of the process share one in-process
// IM server (groups and message delivery); getInstance() is the app's client, `new EMClient()` makes another one
// (another user of the same server, e.g. a teacher or a member in a test).
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each client that is constructed stays in CLIENTS for the life of the process, and sendMessage
 * finds its recipients there.
 */
public class EMClient {
    static final Map<String, EMGroup> GROUPS = new ConcurrentHashMap<>();
    private static final List<EMClient> CLIENTS = new ArrayList<>();
    private static EMClient instance;

    private final EMGroupManager groupManager = new EMGroupManager(this);
    private final EMChatManager chatManager = new EMChatManager(this);
    private volatile String currentUser;

    public EMClient() {
        synchronized (CLIENTS) {
            CLIENTS.add(this);
        }
    }

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    static List<EMClient> clients() {
        synchronized (CLIENTS) {
            return new ArrayList<>(CLIENTS);
        }
    }

    /** Signs in as the given user; this stand-in has no accounts to check a password against. */
    public void login(String username, String password, EMCallBack callback) {
        // Both callbacks run at once on the caller's thread, whereas the SDK's login reports
        // asynchronously.
        if (username == null || username.isEmpty()) {
            callback.onError(EMError.USER_LOGIN_FAILED, "no user name");
            return;
        }
        currentUser = username;
        callback.onSuccess();
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    void checkLogin() throws HyphenateException {
        if (currentUser == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }
}
