/*
 * Works the records block at the top of the home list through its row views. Row 0 holds the more
 * button, rows 1 to 3 hold the records, and recommendations start at position 4. Each action goes
 * to the backend routes for user 1001 and the block reloads, so assertions wait for the cache to
 * show the new order. Pinning, unpinning and deleting share one store, so the steps depend on
 * their order: the pin count, which record sits at a position, and how many records remain.
 */
package home.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.record.ui.CommonRecordSortActivity;
import com.elnoren.mobile.study.record.ui.RecentRecordActivity;
import com.google.gson.JsonArray;
import com.yanzhenjie.recyclerview.SwipeMenuLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The records block: swipe to delete, pin and unpin, long press, "more". */
public class HomeRecordsTest extends HomeTestBase {
    private ResourceLog record(int position) {
        // The cast holds only for positions of the records block; a recommendation position fails
        // it.
        return (ResourceLog) cache().getItem(position);
    }

    private JsonArray backendRecords() {
        return BackendServer.data().getAsJsonObject("home_records").getAsJsonArray("1001");
    }

    private void confirm() {
        // Unpinning and deleting open a confirmation dialog; this presses the positive button of
        // the most recent one.
        tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Swipes the row left and taps its delete button; returns the row. */
    private SwipeMenuLayout swipeDelete(int position) {
        SwipeMenuLayout row = (SwipeMenuLayout) row(position);
        long t = SystemClock.uptimeMillis();
        // A 280 px left swipe in 80 ms: down at x 300, moves to 280, 200 and 20, up at 20.
        float[] xs = {300, 280, 200, 20, 20};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], 20, 0));
        }
        assertTrue(row.isRightMenuOpen());
        // The right menu's first child is the delete button, and that button's first child is the
        // label checked against the delete string.
        ViewGroup button = (ViewGroup) ((ViewGroup) row.findViewById(com.yanzhenjie.recyclerview.R.id.swipe_right)).getChildAt(0);
        assertEquals(activity.getString(R.string.public_delete_record), ((android.widget.TextView) button.getChildAt(0)).getText());
        tap(button);
        return row;
    }

    @Test
    public void pinUnpinDeleteAndTheRecordButtons() {
        open();
        // pin the second record: it moves up after the reload
        tap(row(2).findViewById(R.id.iv_top_sign));
        // The records route lists pinned records first, so after the reload position 2 holds a
        // pinned record, identified by its title.
        waitUntil(() -> record(2).getTopSign() == 1 && "线性代数".equals(record(2).getTitle()));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // Pinning also syncs the pinned order, which now lists one id for this user.
        waitUntil(() -> BackendServer.data().getAsJsonObject("home_top_order").getAsJsonArray("1001").size() == 1);

        // the backend allows two pinned records: a third is refused and nothing changes
        ShadowToast.reset();
        tap(row(3).findViewById(R.id.iv_top_sign));
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, record(3).getTopSign());

        // unpinning asks first
        tap(row(1).findViewById(R.id.iv_top_sign));
        confirm();
        // The unpinned record drops below the one still pinned, so position 2 now shows another
        // title.
        waitUntil(() -> record(2).getTopSign() == 0 && "英语听力".equals(record(2).getTitle()));

        // long press: a pinned record opens the sort screen, an unpinned one nothing
        item(2).performLongClick();
        assertNull(nextActivity());
        item(1).performLongClick();
        assertEquals(CommonRecordSortActivity.class.getName(), nextActivity().getComponent().getClassName());

        tap(row(0).findViewById(R.id.tv_record_more));
        assertEquals(RecentRecordActivity.class.getName(), nextActivity().getComponent().getClassName());

        // delete the last record after confirming; the menu closes
        SwipeMenuLayout row = swipeDelete(3);
        confirm();
        // no frames are drawn here: each wait runs what a frame does, computeScroll
        waitUntil(() -> {
            // computeScroll moves the menu's closing scroll on one step per call, until scrollX is
            // back at 0.
            row.computeScroll();
            return row.getScrollX() == 0;
        });
        // Seven entries remain: the records block lost one row, and the backend keeps two records.
        waitUntil(() -> cache().getCount() == 3 + 4);
        assertEquals(2, backendRecords().size());

        // a record the backend no longer has: the delete is refused and the list stays
        backendRecords().remove(1);
        swipeDelete(2);
        confirm();
        settle();
        // The backend's delete fails for an id it no longer holds, so the cache keeps its seven
        // entries.
        assertEquals(3 + 4, cache().getCount());
    }
}
