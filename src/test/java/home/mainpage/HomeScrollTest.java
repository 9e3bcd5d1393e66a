package home.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The load-more footer, the to-top button and the exposure report after scrolling stops. */
@Config(qualifiers = "w320dp-h240dp")
public class HomeScrollTest extends HomeTestBase {
    /** A slow finger drag up by dy pixels: the list scrolls, then goes idle without a fling. */
    private void drag(int dy) {
        long t = SystemClock.uptimeMillis();
        int[] ys = {200, 200 - dy / 2, 200 - dy, 200 - dy};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            fragment.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, action, 100, ys[i], 0));
        }
        settle();
    }

    @Test
    public void footerToTopButtonAndExposureReport() throws Exception {
        open();
        assertEquals(View.GONE, fragment.floatButton.getVisibility());
        fragment.recyclerView.scrollBy(0, 350);
        settle();
        assertEquals(View.VISIBLE, fragment.loadMoreFooter.getVisibility());

        // still for a second: the recommendations on screen are reported once
        drag(60);
        waitUntil(() -> stats().size() == 1);
        String ids = stats().get(0).getAsJsonObject().get("statIds").getAsString();
        assertTrue(ids, ids.matches("s1\\d\\d(,s1\\d\\d)*"));
        drag(10);
        Thread.sleep(1200);
        settle();
        assertEquals(1, stats().size());

        // two screens down the to-top button shows; it scrolls back up and hides
        fragment.recyclerView.scrollBy(0, 5000);
        waitUntil(() -> cache().getCount() == 12);
        fragment.recyclerView.scrollBy(0, 5000);
        settle();
        assertEquals(View.VISIBLE, fragment.floatButton.getVisibility());
        tap(fragment.floatButton);
        settle();
        assertEquals(0, fragment.manager.findFirstVisibleItemPosition());
        assertEquals(View.GONE, fragment.floatButton.getVisibility());
    }
}
