package base.study.platform.login;

/** Runs once the user is logged in. */
public interface AccountCallback {
    void onLoggedIn();
}
