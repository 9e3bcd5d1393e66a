/*
 * Checks the home list's first load and its reloads, using the HomeTestBase helpers and the local
 * backend. A logged-in user is expected to get header modules, ads, the records block and a first
 * feed page; a guest gets the feed alone. The last test follows "another batch" and the reload
 * caused by another activity starting, both before and after the fragment's view is rebuilt.
 */
package home.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.client.mobile.subscription.CourseActivity;
import base.study.common.app.ActivityStack;

/** Opening the app loads the header config, the study records and the first page of the feed. */
public class HomeFeedTest extends HomeTestBase {
    @Test
    public void openingTheAppLoadsHeaderRecordsAndFirstPage() {
        open();
        // Header modules and ads arrive asynchronously, so the test waits for both before reading
        // them.
        waitUntil(() -> fragment.header.modules.getChildCount() == 2 && fragment.viewModel.getAds() != null);
        assertEquals("图书馆", ((TextView) fragment.header.modules.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, fragment.header.search.getVisibility());
        // title row, three records (the pinned one first), four recommendations
        assertEquals(8, cache().getCount());
        assertEquals("英语听力", ((ResourceLog) cache().getItem(1)).getTitle());
        assertEquals(101, ((RecommendData) cache().getItem(4)).getId());
        // The adapter shows two more rows than the cache's 8, 1 + 8 + 1 = 10.
        assertEquals(1 + 8 + 1, fragment.recyclerView.getAdapter().getItemCount());
        assertNotNull(row(4));
        // More pages remain after the first one.
        assertTrue(fragment.viewModel.isLastPage() == false);
    }

    @Test
    public void aGuestGetsTheFeedWithoutRecordsOrConfig() {
        AccountManager.getInstance().logout();
        open();
        settle();
        // no records block: the feed starts at the top
        assertEquals(101, ((RecommendData) cache().getItem(0)).getId());
        assertEquals(0, fragment.header.modules.getChildCount());
    }

    @Test
    public void anotherScreenStartingReloadsTheFirstPageAndTheStackTracksIt() {
        open();
        settle();
        // "another batch" shows the next page in place of the first
        tap(row(0).findViewById(R.id.tv_record_refresh));
        waitUntil(() -> ((RecommendData) cache().getItem(4)).getId() == 102);
        // Starting another activity puts it on top of ActivityStack and is expected to reload the
        // first page, so id 101 returns at index 4.
        Activity course = Robolectric.buildActivity(CourseActivity.class).setup().get();
        assertEquals(course, ActivityStack.getInstance().getTopActivity());
        waitUntil(() -> ((RecommendData) cache().getItem(4)).getId() == 101);
        // ... also after the fragment's view has been destroyed and made again
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        settle();
        tap(row(0).findViewById(R.id.tv_record_refresh));
        waitUntil(() -> ((RecommendData) cache().getItem(4)).getId() == 102);
        Robolectric.buildActivity(CourseActivity.class).setup();
        waitUntil(() -> ((RecommendData) cache().getItem(4)).getId() == 101);
    }
}
