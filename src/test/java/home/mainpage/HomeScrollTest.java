/*
 * Runs on a 240dp-high screen, shorter than the base class's, so the footer, the exposure report
 * and the to-top button can be reached with small scrolls. One test walks through them in order:
 * scroll to show the footer, pause for the report, then go deep enough to load page two (12 cache
 * entries) and use the to-top button.
 */
package home.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The load-more footer, the to-top button and the exposure report after scrolling stops. */
@Config(qualifiers = "w320dp-h240dp")
public class HomeScrollTest extends HomeTestBase {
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
        // A small drag followed by more than a second of real time still gives no second report.
        Thread.sleep(1200);
        settle();
        assertEquals(1, stats().size());

        // two screens down the to-top button shows; it scrolls back up and hides
        drag(5000);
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
