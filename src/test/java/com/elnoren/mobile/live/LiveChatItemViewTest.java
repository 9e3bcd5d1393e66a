/*
 * Checks a single live-chat row. Binding a message sets the time, the text with emoji image spans,
 * the bubble background and the sender, then fills in the name and avatar from a contacts lookup
 * on the test backend. Lookups complete later, so waitUntil alternates short sleeps with
 * main-looper idles. Tapping the sender either opens the profile screen or, when overlay
 * permission is missing and the tip is on, shows a dialog first. The test instance subscribes to
 * ChatRefreshEvent to count the refreshes that profile taps post.
 */
package com.elnoren.mobile.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;

import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.function.BooleanSupplier;

import app.core.mobile.live.FloatWindowUtils;
import app.core.mobile.live.event.ChatRefreshEvent;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LiveChatItemViewTest {
    private Activity activity;
    private LiveChatItemView row;
    /**
     * Number of ChatRefreshEvent posts seen while this test instance is registered.
     */
    private int events;

    @Subscribe
    public void onRefresh(ChatRefreshEvent event) {
        events++;
    }

    @Before
    public void setUp() {
        BackendServer.start();
        // Starts the test backend and resets its data so every test sees the same contacts.
        BackendServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        row = new LiveChatItemView(activity);
        // Registered per test and unregistered in tearDown, so events counts only this test's
        // posts.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds a chat-type text message stamped with the current time, so any time shown falls on
     * today. The last constructor argument is true for every message.
     */
    private static LiveChatMessage message(String uid, String text, boolean showTime) {
        return new LiveChatMessage(new CXIMMessage(CXIMDefines.CXMessagetype.MT_Chat, uid,
                System.currentTimeMillis(), new CXIMTextMessageBody(text)), showTime, true);
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Runs up to 300 rounds of a 10 ms sleep plus a main-looper idle, about three seconds in
        // total. It then asserts the condition, so a timeout fails the test.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void showsTimeTextAndSenderFromContacts() throws Exception {
        LiveChatMessage msg = message("10001", "你好[微笑]", true);
        row.updateTime(msg);
        row.bindMessage(msg);
        assertEquals(View.VISIBLE, row.timeView.getVisibility());
        // A message from now shows its time prefixed with the today label.
        assertTrue(row.timeView.getText().toString().startsWith("今天 "));
        // The single emoji code becomes one ImageSpan within the first six characters.
        assertEquals(1, ((Spanned) row.contentView.getText()).getSpans(0, 6, ImageSpan.class).length);
        // Plain text gets an opaque bubble (alpha 255), while the sticker-only message below gets
        // alpha 0.
        assertEquals(255, row.contentView.getBackground().getAlpha());
        // The uid shows until the lookup returns the contact's name; after that the avatar is
        // tappable.
        assertEquals("10001", row.nameView.getText().toString());
        waitUntil(() -> "王老师".equals(row.nameView.getText().toString()));
        assertTrue(row.avatarView.hasOnClickListeners());
        // the default image (48 px) until the 24 px avatar has been downloaded
        waitUntil(() -> ((RoundedDrawable) row.avatarView.getDrawable()).getSourceBitmap().getWidth() == 24);

        LiveChatMessage sticker = message("10002", "[sticker:赞]", false);
        row.updateTime(sticker);
        row.bindMessage(sticker);
        assertEquals(View.GONE, row.timeView.getVisibility());
        assertEquals(0, row.contentView.getBackground().getAlpha());
        // Sleeps and idles once so the lookup for 10002 has time to finish before the name is
        // checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10002", row.nameView.getText().toString()); // empty name: the uid stays
    }

    @Test
    public void failedLookupShowsUidAndDefaultImage() throws Exception {
        // Uid 99999 has no contact, so the name stays the uid, a default image appears and no tap
        // listener is set.
        row.bindMessage(message("99999", "hi", false));
        waitUntil(() -> row.avatarView.getDrawable() != null); // the default image
        assertEquals("99999", row.nameView.getText().toString());
        assertFalse(row.nameView.hasOnClickListeners());
        // a reused row whose earlier sender was found: a failed lookup leaves no tap on the old profile
        row.bindMessage(message("10001", "hi", false));
        waitUntil(() -> row.avatarView.hasOnClickListeners());
        row.bindMessage(message("99999", "hi", false));
        waitUntil(() -> !row.nameView.hasOnClickListeners() && !row.avatarView.hasOnClickListeners());
    }

    @Test
    public void tappingSenderOpensProfileOrAsksForFloatWindow() throws Exception {
        row.bindMessage(message("10003", "hi", false));
        waitUntil(() -> row.nameView.hasOnClickListeners());

        // With overlays allowed, tapping the name opens the profile with the contact's puid, the
        // uid and showUnit 0, and posts one refresh event.
        ShadowSettings.setCanDrawOverlays(true);
        row.nameView.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("20003", profile.getStringExtra("puid"));
        assertEquals("10003", profile.getStringExtra("uid"));
        assertEquals(0, profile.getIntExtra("showUnit", -1));
        assertEquals(1, events);

        // Without overlays, the first tap shows a dialog instead. Its positive button opens the
        // overlay settings and dismisses the dialog.
        ShadowSettings.setCanDrawOverlays(false);
        row.avatarView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.elnoren.mobile.R.id.core_dialog_positive).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());

        row.avatarView.performClick();
        // The negative button turns the tip off and starts nothing.
        ShadowDialog.getLatestDialog().findViewById(com.elnoren.mobile.R.id.core_dialog_negative).performClick();
        assertFalse(FloatWindowUtils.isTipEnabled(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        row.avatarView.performClick(); // tip off: straight to the profile, no refresh event
        assertEquals(LoginInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, events);
    }
}
