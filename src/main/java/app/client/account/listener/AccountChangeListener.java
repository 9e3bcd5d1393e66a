/*
 * Implemented by components that react to account login and logout.
 */
package app.client.account.listener;

/** Told when the current account logs in or out. */
public interface AccountChangeListener {
    void onAccountLogin();

    void onAccountLogout();
}
