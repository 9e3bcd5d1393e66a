/*
 * Exercises paging of the home feed. The first page of four recommendations arrives on open();
 * dragging the list to its end appends the second page; a pull on the refresh layout reloads page
 * one. Failures are forced by listing page numbers in the store's home_fail_pages, and the backend
 * answers a listed page with a 404. The last test taps rows and checks the started intent, the
 * clicked mark, the stat report, and the records the backend keeps for user 1001.
 */
package home.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.SubjectRedirectActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;
import lib.common.app.download.db.DownloadDao;

/** Pull to refresh, load more, tapping a record or a recommendation. */
public class HomeListTest extends HomeTestBase {
    private int recommends() {
        // The first four cache entries belong to the records block (item 4 is the first
        // recommendation, id 101), so the rest are recommendations: 8 entries give 4.
        return cache().getCount() - 4;
    }

    private void pull() {
        // A pull only counts as a refresh when the list cannot scroll further up, so the list is
        // sent to its top and settled first.
        fragment.scrollToTop(false);
        settle();
        long t = SystemClock.uptimeMillis();
        // Five events 20 ms apart make a 400 px downward drag: down at y 100, moves to 140, 300
        // and 500, up at 500.
        float[] ys = {100, 140, 300, 500, 500};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            fragment.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
        }
    }

    /** Shows the last row, then drags the list on to its end (a load-more starts while dragging). */
    private void scrollToEnd() {
        row(cache().getCount() - 1);
        drag(200);
    }

    @Test
    public void loadMoreAppendsPagesUntilTheLastThenPullToRefreshStartsAgain() {
        open();
        scrollToEnd();
        // Page two brings four more recommendations, 8 in all, and it is the last page.
        waitUntil(() -> recommends() == 8);
        assertTrue(fragment.viewModel.isLastPage());
        assertEquals("没有更多了", fragment.loadMoreFooter.text.getText().toString());
        scrollToEnd();
        // A second drag to the end asks for nothing more, so the count stays at 8.
        settle();
        assertEquals(8, recommends());

        // on the last page a pull asks for the first page again and the spinner stops
        pull();
        assertTrue(fragment.refreshLayout.isRefreshing());
        waitUntil(() -> !fragment.refreshLayout.isRefreshing());
        // The reload replaces the list with page one: 4 recommendations, starting again at id 101.
        assertEquals(4, recommends());
        assertEquals(101, ((RecommendData) cache().getItem(4)).getId());
    }

    @Test
    public void aFailedPageStopsTheSpinnersAndCanBeRetried() {
        open();
        JsonArray failing = BackendServer.data().getAsJsonArray("home_fail_pages");
        // Page 2 now fails, so the load-more ends in the footer's failure text and the list keeps
        // only page one.
        failing.add(2);
        scrollToEnd();
        waitUntil(() -> "加载失败，点击重试".equals(fragment.loadMoreFooter.text.getText().toString()));
        assertEquals(4, recommends());
        // Taking 2 off the list lets the tap on the footer retry the same page, which now
        // succeeds.
        failing.remove(new JsonPrimitive(2));
        tap(fragment.loadMoreFooter);
        waitUntil(() -> recommends() == 8);

        // A refresh whose page one fails must still stop the spinner and keep the 8
        // recommendations already shown.
        failing.add(1);
        pull();
        waitUntil(() -> !fragment.refreshLayout.isRefreshing());
        assertEquals(8, recommends());
    }

    @Test
    public void tappingOpensTheResourceMarksItClickedAndReportsIt() throws Exception {
        open();
        // a web recommendation opens in the web viewer
        tap(item(4));
        Intent web = nextActivity();
        assertEquals(WebAppViewerActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://read.portal.example/101",
                ((WebViewerParams) web.getSerializableExtra(WebAppViewerActivity.EXTRA_PARAMS)).getUrl());
        assertTrue(((RecommendData) cache().getItem(4)).isClicked());
        // a second tap at once is ignored (before the waits below move the clock on)
        item(5).performClick();
        assertNull(nextActivity());
        // The click also sends one stat carrying the item's id, and the opened resource is added
        // as a study record, so the user's backend list grows to four.
        waitUntil(() -> stats().size() == 1);
        assertEquals("s101", stats().get(0).getAsJsonObject().get("statIds").getAsString());
        waitUntil(() -> BackendServer.data().getAsJsonObject("home_records").getAsJsonArray("1001").size() == 4);

        // a record of an app opens its subject page
        tap(item(2));
        Intent subject = nextActivity();
        assertEquals(SubjectRedirectActivity.class.getName(), subject.getComponent().getClassName());

        // a downloaded file opens in a viewer app
        File file = new File(activity.getFilesDir(), "download/77_课件.pdf");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1});
        DownloadTask task = new DownloadTask();
        task.id = "77";
        task.name = "课件.pdf";
        task.filePath = file.getPath();
        DownloadDao.getInstance(activity).saveTask(task);
        scrollToEnd();
        waitUntil(() -> recommends() == 8);
        tap(item(10));
        Intent view = nextActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file provider URI carries the file name's non-ASCII characters percent-encoded as
        // UTF-8.
        assertEquals("content://com.elnoren.mobile.fileprovider/download/77_%E8%AF%BE%E4%BB%B6.pdf", view.getData().toString());
        assertTrue(((RecommendData) cache().getItem(10)).isClicked());
    }
}
