/*
 * Shared setup for the home feed tests: each test gets a freshly reloaded backend store, a
 * logged-in user 1001 and a reset fast-click guard, then calls open() itself. The backend answers
 * on its own server threads, so waitUntil and settle mix running the main looper with real sleeps.
 * waitUntil also moves the looper clock forward; settle does not. Helpers scroll a position into
 * view before returning its row, and tap() waits out the click guard before clicking.
 */
package home.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import home.mainpage.fragment.HomePageFragment;
import lib.common.app.home.mainpage.data.cache.RecommendCache;

/**
 * Starts the backend stand-in, logs user 1001 in and opens the launcher with the home feed. The
 * screen is short enough that the first page never fits, so no page is loaded until a test scrolls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h400dp")
public abstract class HomeTestBase {
    /**
     * Set by open() and null before it; logout() checks the controller for that.
     */
    protected ActivityController<HomeActivity> controller;
    protected HomeActivity activity;
    protected HomePageFragment fragment;

    @Before
    public void startBackend() {
        BackendServer.start();
        // The store is reloaded from its data files for each test, so edits made by one test never
        // carry over; start() only creates the server on its first call.
        BackendServer.reset();
        // This flag is static on the fragment class, so it is cleared here rather than left over
        // from an earlier test.
        HomePageFragment.configLoaded = false;
        // the tap guard's last tap may come from another test's (later) clock
        try {
            Field lastClick = CommonUtils.class.getDeclaredField("lastClick");
            lastClick.setAccessible(true);
            // The field is static, hence the null receiver; 0 puts the last tap at the clock's
            // origin.
            lastClick.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AccountManager.getInstance().login(new Account("1001", "2001", "张三"));
    }

    @After
    public void logout() {
        // Tests that never open have no controller; the others are torn down through pause, stop
        // and destroy, in lifecycle order.
        if (controller != null) controller.pause().stop().destroy();
        // User state lives in the AccountManager singleton, so logging out here keeps it from
        // reaching the next test.
        AccountManager.getInstance().logout();
    }

    /** Opens the launcher as the system does and waits for the records and the first page. */
    protected void open() {
        // setup() takes the activity through create, start, resume and visible, started with the
        // launcher's MAIN intent.
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        fragment = (HomePageFragment) activity.getSupportFragmentManager().findFragmentByTag(HomePageFragment.TAG);
        // Both the first recommendations and the upload-logs value must have arrived before a test
        // reads the list.
        waitUntil(() -> !cache().isRecommendEmpty() && fragment.viewModel.observeUploadLogs().getValue() != null);
    }

    protected RecommendCache cache() {
        return fragment.viewModel.getRecommendCache();
    }

    protected static void waitUntil(BooleanSupplier condition) {
        // Up to 300 rounds, each advancing the looper clock 10 ms and sleeping 10 ms of real time:
        // about 3 s of each before the test fails.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Lets pending requests finish. */
    protected static void settle() {
        // 30 rounds of running what is due now plus a 10 ms sleep, at least 300 ms of real time;
        // the looper clock stays put, so delayed tasks do not run.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The list row showing the given position of the home data (headers excluded), laid out. */
    protected View row(int position) {
        // The adapter's header views come first, so the header count is added to the position.
        // Idling lays the row out; a row that is not laid out would come back null.
        fragment.recyclerView.scrollToPosition(position + fragment.recyclerView.getHeaderCount());
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.manager.findViewByPosition(position + fragment.recyclerView.getHeaderCount());
    }

    /** The tappable view of a list row (the swipe row holds the item in its content frame). */
    protected View item(int position) {
        return ((ViewGroup) row(position).findViewById(com.yanzhenjie.recyclerview.R.id.swipe_content)).getChildAt(0);
    }

    /** A slow finger drag up the list by dy pixels: it scrolls, then goes idle without a fling. */
    protected void drag(int dy) {
        long t = SystemClock.uptimeMillis();
        // For dy 200: down at 200, moves to 100 and 0, up at 0. Events 1000 ms apart keep the
        // speed low, and the equal last two points end the drag without motion.
        int[] ys = {200, 200 - dy / 2, 200 - dy, 200 - dy};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            fragment.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, action, 100, ys[i], 0));
        }
        settle();
    }

    /** Taps as a user does, after the fast-click guard's interval. */
    protected static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Intent nextActivity() {
        // Removes and returns the next started activity; null when none was started since the last
        // call.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The URL of the web viewer that was just opened. */
    protected String openedUrl() {
        Intent intent = nextActivity();
        assertEquals(WebAppViewerActivity.class.getName(), intent.getComponent().getClassName());
        return ((WebViewerParams) intent.getSerializableExtra(WebAppViewerActivity.EXTRA_PARAMS)).getUrl();
    }

    protected static JsonArray stats() {
        // The reports the backend has received, one entry per report, in order of arrival.
        return BackendServer.data().getAsJsonArray("home_stats");
    }
}
