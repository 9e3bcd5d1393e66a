/*
 * Covers the live chat panel: a vertical view holding a header, a footer edit text and a hidden
 * emoji panel. applyHeaderStatus maps each HeaderStatus to a set of visible header controls and,
 * for most statuses, reports that set to the visibility listener. assertHeader compares seven
 * views, in a fixed order, with both the expected flag and the listener's flag. Other tests check
 * the enabled controls, icons and hints of the forbidden and verifiable states, emoji insertion
 * and deletion, sending stickers and text through the header listener, and switching between the
 * emoji panel and the soft keyboard.
 */
package com.elnoren.mobile.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveChatViewTest {
    private Activity activity;
    private LiveChatView view;
    private LiveChatHeader header;
    /**
     * The seven visibility flags last passed to the listener, in the order push control, comment,
     * emoji, keyboard, close, text, send; null when nothing has been reported.
     */
    private boolean[] flags;
    /**
     * Records header listener callbacks as kind:value strings in call order.
     */
    private final List<String> sent = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new LiveChatView(activity);
        // Setting the view as content attaches it to the activity window, whose soft-input mode
        // the keyboard test reads.
        activity.setContentView(view);
        header = view.getChatHeader();
        // Stores the listener's seven booleans so assertHeader can compare them with what the
        // views show.
        view.setOnChatHeaderVisibleChangedListener((h, c, e, k, x, t, s) -> flags = new boolean[]{h, c, e, k, x, t, s});
    }

    private boolean visible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    private void assertHeader(boolean... expected) {
        // This order must match the listener's argument order, because index i is checked against
        // flags[i].
        View[] views = {header.pushControl, header.commentButton, header.emojiButton, header.keyboardButton,
                header.closeButton, header.textView, header.getFooter().sendButton};
        for (int i = 0; i < views.length; i++) {
            assertEquals("flag " + i, expected[i], visible(views[i]));
            assertEquals("listener flag " + i, expected[i], flags[i]);
        }
    }

    @Test
    public void buildsHeaderAndHiddenEmojiPanel() {
        assertEquals(LiveChatView.VERTICAL, view.getOrientation());
        assertNotNull(header.getFooter().getEditText());
        assertFalse(visible(view.emojiPanel));
        assertTrue(view.getEditText() == header.getFooter().getEditText());
    }

    @Test
    public void everyHeaderStatusHasItsAction() {
        // Counts the statuses that report to the listener.
        int told = 0;
        for (LiveChatView.HeaderStatus status : LiveChatView.HeaderStatus.values()) {
            flags = null;
            view.applyHeaderStatus(status);
            if (flags != null) { // the listener hears exactly what the header shows
                // The reported flags serve as the expectation, so this checks that the views agree
                // with what was reported.
                assertHeader(flags.clone());
                told++;
            }
        }
        // Of the 36 entries in headerStatusActions, 28 report to the listener; the rest change
        // controls without reporting.
        assertEquals(28, told);
        assertEquals(36, view.headerStatusActions.size());
        // Replay push default shows the push control and emoji; play default shows emoji and text.
        view.applyHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PUSH_DEFAULT_HEADER_STATUS);
        assertHeader(true, false, true, false, false, false, false);
        view.applyHeaderStatus(LiveChatView.HeaderStatus.PLAY_DEFAULT_HEADER_STATUS);
        assertHeader(false, false, true, false, false, true, false);
        // keyboard down: the edit states show close instead of keyboard
        view.applyHeaderStatus(LiveChatView.HeaderStatus.STREAM_EDIT_HEADER_STATUS);
        assertHeader(true, false, false, false, true, false, false);
        // the send button shows only once there is text
        view.getEditText().setText("hi");
        view.applyHeaderStatus(LiveChatView.HeaderStatus.STREAM_KEYBOARD_HEADER_STATUS);
        assertHeader(true, false, false, true, false, false, true);
        // The large-screen variant takes an extra flag. With true and text present it shows
        // comment, keyboard, text and send; the emoji variant with false shows close and send.
        view.applyPlayLargeScreenStatus(LiveChatView.PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_DEFAULT_HEADER_STATUS, true);
        assertHeader(false, true, false, true, false, true, true);
        view.applyPlayLargeScreenStatus(LiveChatView.PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_EMOJI_HEADER_STATUS, false);
        assertHeader(false, false, false, false, true, false, true);
    }

    @Test
    public void forbiddenAndVerifiableStatesSetControlsIconAndHint() {
        LiveChatFooterEditText edit = view.getEditText();
        view.applyHeaderStatus(LiveChatView.HeaderStatus.PULL_CHAT_FORBIDDEN);
        // Pull forbidden disables the push control, emoji, keyboard and edit text and sets the
        // silenting hint. Verifiable re-enables the edit text with its own hint.
        assertFalse(header.pushControl.isEnabled() || header.emojiButton.isEnabled() || header.keyboardButton.isEnabled());
        assertFalse(edit.isEnabled());
        assertEquals(activity.getString(R.string.silenting), edit.getHint().toString());
        view.applyHeaderStatus(LiveChatView.HeaderStatus.CHAT_VERIFIABLE);
        assertTrue(edit.isEnabled());
        assertEquals(activity.getString(R.string.live_verifiable), edit.getHint().toString());
        // Push forbidden re-enables the controls and sets the forbidden icon and the open-silent
        // hint. The large-screen not-forbidden status switches icon and hint again, and none of
        // these statuses report to the listener.
        view.applyHeaderStatus(LiveChatView.HeaderStatus.PUSH_CHAT_FORBIDDEN);
        assertTrue(header.pushControl.isEnabled() && header.emojiButton.isEnabled() && header.keyboardButton.isEnabled());
        assertEquals(R.drawable.live_chat_forbidden, shadowOf(header.pushControl.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.open_silent), edit.getHint().toString());
        view.applyHeaderStatus(LiveChatView.HeaderStatus.PUSH_LARGE_SCREEN_CHAT_NOT_FORBIDDEN);
        assertEquals(R.drawable.live_chat_large_not_forbidden, shadowOf(header.pushControl.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.topic_not_empty), edit.getHint().toString());
        assertNull(flags);
    }

    @Test
    public void emojiPanelInsertsDeletesAndSendsStickers() {
        LiveChatFooterEditText edit = view.getEditText();
        edit.setText("ab");
        edit.setSelection(1);
        // An emoji is inserted as its code at the cursor (position 1) and shown as one ImageSpan.
        view.emojiPanel.findViewWithTag("[微笑]").performClick();
        assertEquals("a[微笑]b", edit.getText().toString());
        assertEquals(1, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);
        edit.setSelection(edit.length());
        // Delete with the cursor at the end removes the last character, here the trailing b.
        view.emojiPanel.findViewWithTag("[del]").performClick();
        assertEquals("a[微笑]", edit.getText().toString());
        view.emojiPanel.findViewWithTag("[流泪]").performClick();
        assertEquals("a[微笑][流泪]", edit.getText().toString());

        view.emojiPanel.findViewWithTag("[sticker:赞]").performClick(); // no listener: dropped
        view.setOnLiveChatHeaderListener(new LiveChatBaseHeader.OnLiveChatHeaderListener() {
            public void onSendEmoji(String content) {
                sent.add("emoji:" + content);
            }

            public void onSendText(String text) {
                sent.add("text:" + text);
            }

            public void onHeaderButtonClick(View button) {
                sent.add("button:" + button.getId());
            }
        });
        // With a listener set, a sticker goes straight to onSendEmoji, send passes the edit text
        // to onSendText and clears it, and the emoji button reports its id.
        view.emojiPanel.findViewWithTag("[sticker:花]").performClick();
        header.getFooter().sendButton.performClick();
        header.emojiButton.performClick();
        assertEquals("[emoji:[sticker:花], text:a[微笑][流泪], button:" + R.id.btn_emoji + "]", sent.toString());
        assertEquals(0, edit.length());
    }

    @Test
    public void switchesBetweenEmojiPanelAndKeyboard() {
        // Mask that keeps only the adjust bits of softInputMode for comparison.
        int adjust = WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
        // Showing the emoji panel sets adjust-nothing, so the window keeps its size.
        view.showKeyboardPanel();
        assertTrue(visible(view.emojiPanel));
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING,
                activity.getWindow().getAttributes().softInputMode & adjust);
        // Switching to text input hides the panel, sets adjust-resize and shows the keyboard after
        // a delay that 250 ms of looper time covers.
        view.showTextInputModeAndHide();
        assertFalse(visible(view.emojiPanel));
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                activity.getWindow().getAttributes().softInputMode & adjust);
        android.view.inputmethod.InputMethodManager imm = activity.getSystemService(android.view.inputmethod.InputMethodManager.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // prepareKeyboardInput hides the soft keyboard and leaves the panel hidden.
        view.prepareKeyboardInput();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertFalse(visible(view.emojiPanel));
    }
}
