/*
 * Drives the home header on an opened feed: it taps the search box, the tabs and the module
 * buttons, then reads the started activity or the web viewer's URL. Later steps edit the backend
 * store and post ConfigUpdateEvent so the header rebuilds from what it fetches. A store edit must
 * come before open() or before the event that makes the page reload, because the header only shows
 * what it has fetched. AppConfig.configState is static, so it is always put back to 1, even when
 * an assertion fails.
 */
package home.mainpage;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import app.client.mobile.home.event.ConfigUpdateEvent;
import app.client.mobile.subscription.CourseActivity;
import app.settings.AppConfig;
import backend.BackendServer;

/** The header's buttons; login, logout and config updates. */
public class HomeHeaderTest extends HomeTestBase {
    @Test
    public void headerButtonsOpenTheirPages() {
        open();
        // Module buttons are laid out only after the config arrives, so the wait needs both the
        // ads and the two modules before any tap.
        waitUntil(() -> fragment.viewModel.getAds() != null && fragment.header.modules.getChildCount() == 2);
        tap(fragment.header.search);
        assertEquals("https://search.portal.example/home?from=ads", openedUrl());
        tap(fragment.header.findViewById(com.elnoren.mobile.R.id.tv_home_course));
        assertEquals(CourseActivity.class.getName(), nextActivity().getComponent().getClassName());
        tap(fragment.header.findViewById(com.elnoren.mobile.R.id.tv_home_micro_app));
        assertEquals("https://home-yd.portal.example/home/getHomePage?incode=app&v=1", openedUrl());
        tap(fragment.header.modules.getChildAt(1));
        assertEquals("https://journal.portal.example/", openedUrl());
    }

    @Test
    public void withoutAdsTheSearchOpensTheDefaultPage() {
        // With the ads entry gone from the store, a GET for that path finds nothing and gets a
        // 404, so the search box has no ad-supplied page and opens its default one.
        BackendServer.data().remove("/api/home/ads");
        open();
        settle();
        tap(fragment.header.search);
        assertEquals("https://m.portal.example/mobile/searchbox", openedUrl());
    }

    @Test
    public void logoutClearsLoginReloadsAndConfigUpdatesReachTheHeader() {
        AppConfig.configState = 0;
        try {
            open();
            settle();
            // settings not in effect: neither config nor ads were asked for
            assertEquals(0, fragment.header.modules.getChildCount());
            assertEquals(View.VISIBLE, fragment.header.search.getVisibility());
            // Setting the state to 1 changes nothing by itself; once the event is posted, the
            // header fetches config and builds its two modules.
            AppConfig.configState = 1;
            EventBus.getDefault().post(new ConfigUpdateEvent());
            waitUntil(() -> fragment.header.modules.getChildCount() == 2);
        } finally {
            // Restoring the value here keeps state 0 from reaching later tests when an assertion
            // above fails.
            AppConfig.configState = 1;
        }

        AccountManager.getInstance().logout();
        // After logout the home cache holds no entries.
        assertEquals(0, cache().getCount());
        // a guest gets no config
        BackendServer.data().getAsJsonObject("/api/home/config").getAsJsonArray("weiSever").remove(0);
        EventBus.getDefault().post(new ConfigUpdateEvent());
        settle();
        // The store now lists one module fewer, yet the header still shows two, because the
        // guest's event fetched nothing new.
        assertEquals(2, fragment.header.modules.getChildCount());

        AccountManager.getInstance().login(new Account("1001", "2001", "张三"));
        // Logging in again reloads the page: four cache entries return, and the edited config now
        // yields one module.
        waitUntil(() -> cache().getCount() == 4 && fragment.header.modules.getChildCount() == 1);
    }
}
