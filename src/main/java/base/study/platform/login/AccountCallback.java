package base.study.platform.login;

<<<<<<< HEAD
/** Runs once the user is logged in. */
=======
/** Called by {@link com.elnoren.study.account.AccountManager#checkLogin} once a user is logged in. */
>>>>>>> main
public interface AccountCallback {
    void onLoggedIn();
}
