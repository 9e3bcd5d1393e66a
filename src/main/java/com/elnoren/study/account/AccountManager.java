/*
 * Singleton that holds the current account and tells registered listeners of logins and logouts.
 * The account and the listener map are read and written under the instance lock. Listeners are
 * called outside the lock, from a copied list, so a listener may add or remove listeners, or read
 * the account, without deadlock or concurrent modification.
 */
package com.elnoren.study.account;

import android.app.Activity;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.client.account.listener.AccountChangeListener;
import app.common.util.ToastUtils;
import base.study.platform.login.AccountCallback;

/**
 * The current account. Without a login it is the guest account (empty ids), so callers can always
 * read getAccount().getPuid(). Listeners are kept per owner and told of logins and logouts.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    private static final Account GUEST = new Account("", "", "");

    private Account account;
    private final Map<Object, AccountChangeListener> listeners = new LinkedHashMap<>();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public synchronized Account getAccount() {
        // Returns the shared guest instance instead of null, so callers need no null check.
        return account == null ? GUEST : account;
    }

    public synchronized boolean isLogin() {
        return account != null;
    }

    public boolean isGuest() {
        return !isLogin();
    }

    public void login(Account newAccount) {
        synchronized (this) {
            // Only the assignment is locked; the notification below runs after the lock is
            // released.
            account = newAccount;
        }
        // Listeners run on the calling thread, in registration order.
        for (AccountChangeListener l : snapshot()) {
            l.onAccountLogin();
        }
    }

    public void logout() {
        synchronized (this) {
            account = null;
        }
        for (AccountChangeListener l : snapshot()) {
            l.onAccountLogout();
        }
    }

    /** Runs the callback when a user is logged in; otherwise asks the user to log in first. */
    public void checkLogin(Activity activity, AccountCallback callback) {
        if (isLogin()) {
            callback.onLoggedIn();
        } else {
            // When not logged in, only a toast is shown and the callback never runs.
            ToastUtils.showText(activity, activity.getString(R.string.core_login_first));
        }
    }

    public synchronized void addAccountListener(Object owner, AccountChangeListener listener) {
        // Keyed by owner, so registering again with the same owner replaces its listener.
        listeners.put(owner, listener);
    }

    public synchronized void removeAccountListener(Object owner) {
        listeners.remove(owner);
    }

    private synchronized ArrayList<AccountChangeListener> snapshot() {
        return new ArrayList<>(listeners.values());
    }
}
