/*
 * A single no-argument callback; implementations put their after-login work in onLoggedIn.
 */
package base.study.platform.login;

/** Called by {@link com.elnoren.study.account.AccountManager#checkLogin} once a user is logged in. */
public interface AccountCallback {
    void onLoggedIn();
}
