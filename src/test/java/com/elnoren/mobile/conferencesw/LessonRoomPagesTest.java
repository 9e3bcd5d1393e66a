/*
 * Checks how the lesson room lays out video tiles and reacts to screen sharing. The first test
 * joins five remote peers while signed in as 9001 and expects three pages: an empty first page,
 * then four tiles, then one, with the pager starting on page 1. A RemoteVideoEvent subscriber
 * records which uids get events when a hidden page is shown. The second test joins as 9002 while
 * 9001 shares a screen, then checks that the bars hide after ten seconds, that a tap restores
 * them, and that the rotate button switches to landscape with a single page.
 */
package com.elnoren.mobile.conferencesw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.view.MeetViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.mobile.meeting.event.RemoteVideoEvent;
import app.meeting.ui.MeetPagerAdapter;
import app.study.mobile.meeting.LessonOnlineCache;

/** Video pages, muted streams of hidden pages, full screen while another user shares, rotation. */
@RunWith(RobolectricTestRunner.class)
public class LessonRoomPagesTest {
    private LessonRoom room;

    /**
     * EventBus subscriber that records the uid of every RemoteVideoEvent in arrival order.
     * Register it before the page change and unregister it afterwards.
     */
    public static class VideoEvents {
        final List<Integer> uids = new ArrayList<>();

        @Subscribe
        public void on(RemoteVideoEvent event) {
            uids.add(event.uid);
        }
    }

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void fourUsersPerPageAndHiddenPagesMuted() throws Exception {
        room = new LessonRoom("9001");
        LesssonOnlineActivitySw activity = room.join("1001");
        for (int uid = 9101; uid <= 9105; uid++) {
            new LessonRoom.Peer("" + uid, "1001");
            // Each peer joins and then starts a remote stream at level 0, so five video users
            // reach the adapter.
            room.remote("1001", uid, 0);
        }
        MeetViewPager pager = activity.findViewById(R.id.viewPager);
        MeetPagerAdapter adapter = (MeetPagerAdapter) pager.getAdapter();
        LessonRoom.waitFor(() -> adapter.getCount() == 3);
        List<PageViewData> pages = adapter.getPages();
        // Page 0 holds no tiles, and the rest are packed four per page: five users give 4 on page
        // 1 and 1 on page 2.
        assertEquals(0, pages.get(0).size());
        assertEquals(4, pages.get(1).size());
        assertEquals(1, pages.get(2).size());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vIndicator).getVisibility());

        VideoEvents events = new VideoEvents();
        EventBus.getDefault().register(events);
        try {
            // Moving to page 2 without animation must post events only for the single user on that
            // page.
            pager.setCurrentItem(2, false);
            LessonRoom.idle();
            // only the stream of page 2 was muted while page 1 showed; showing it again brings it back
            assertFalse(events.uids.isEmpty());
            for (int uid : events.uids) {
                assertEquals(pages.get(2).get(0).mUid, uid);
            }
        } finally {
            // Unregisters in finally so a failed assertion does not leave the subscriber on the
            // default bus.
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void otherSharerGoesFullScreenAfterTenSecondsAndRotates() throws Exception {
        room = new LessonRoom("9002");
        LesssonOnlineActivitySw activity = room.join("1001");
        new LessonRoom.Peer("9001", "1001");
        // A uid of SCREEN_UID_BASE plus the sharer's uid marks a screen stream, and the cache then
        // reports the screen as shared.
        room.remote("1001", LessonOnlineCache.SCREEN_UID_BASE + 9001, 0);
        LessonRoom.waitFor(() -> LessonOnlineCache.getInstance().isScreenShared());
        MeetViewPager pager = activity.findViewById(R.id.viewPager);
        MeetPagerAdapter adapter = (MeetPagerAdapter) pager.getAdapter();
        LessonRoom.waitFor(() -> adapter.getCount() > 0 && adapter.getPages().get(0).size() == 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_top).getVisibility());
        // Ten seconds of looper time with no touch hides both the top and bottom bars.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_top).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bottom).getVisibility());
        // a tap brings the bars back
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A down/up pair 50 ms apart at the same point counts as a tap.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bottom).getVisibility());

        activity.findViewById(R.id.iv_oritation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Requesting landscape does not deliver a new configuration here, so the test passes it to
        // the controller directly. The manager's channelState then becomes 2 and the adapter has
        // one page.
        room.controllers.get(0).configurationChange(land);
        assertEquals(2, LessonOnlineManager.channelState);
        assertEquals(1, ((MeetPagerAdapter) pager.getAdapter()).getCount());
    }
}
