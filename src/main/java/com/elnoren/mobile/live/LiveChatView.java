/*
 * Hosts a live chat input area: a LiveChatHeader with its footer edit text, and a LiveEmojiPanel
 * stacked below it in a vertical layout. Callers pick a HeaderStatus or
 * PlayLargeScreenHeaderStatus, and the matching EnumMap supplies an action that either sets which
 * header buttons show through applyHeaderFlags or sets the controls' enabled state and the input
 * hint. Each visibility change is echoed to an optional HeaderVisibleListener, with the send
 * button following whether the edit text is empty. Emoji chosen in the panel are written into the
 * edit text at the cursor, while chat emoji go to the header listener. The keyboard helpers switch
 * the window's soft input mode and need the Context to be an Activity.
 */
package com.elnoren.mobile.live;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;

import app.core.base.input.KeyboardUtils;
import app.core.base.log.Logger;
import app.core.mobile.live.ChatTextUtils;

import java.util.EnumMap;

public class LiveChatView extends LinearLayout {
    /**
     * Set in initViews; every status action and getEditText dereference it, so none of them may
     * run before the layout is inflated.
     */
    public LiveChatHeader chatHeader;
    public LiveEmojiPanel emojiPanel;
    /**
     * Set by setOnLiveChatHeaderListener; chat emoji picked in the panel are dropped while it is
     * null.
     */
    public LiveChatBaseHeader.OnLiveChatHeaderListener headerListener;
    /**
     * Optional; applyHeaderFlags checks for null before reporting to it.
     */
    public HeaderVisibleListener headerVisibleListener;

    /**
     * Receives the same flags passed to applyHeaderFlags, in the same order. butHuPingLun carries
     * isOpenEdit, btnCloseHuDong carries btnClose, and btnFasong is true when the edit text is
     * non-empty.
     */
    public interface HeaderVisibleListener {
        void onVisibilityChanged(
                boolean headerVisible,
                boolean butHuPingLun,
                boolean btnEmoji,
                boolean btnKeyboard,
                boolean btnCloseHuDong,
                boolean tvVisible,
                boolean btnFasong
        );
    }

    /**
     * Zero-argument action stored per HeaderStatus in headerStatusActions.
     */
    public interface HeaderStatusAction {
        void run();
    }

    /**
     * Action for the large-screen play states; it receives whether the page is a playback page.
     */
    public interface PlayLargeScreenListener {
        void onStatusChanged(boolean isPlayBackPage);
    }

    /**
     * Replay (push and pull) and stream states each come in default, edit, emoji and keyboard
     * forms with large-screen variants, play has the four forms without them, and the last eight
     * constants change control enablement and hints rather than button visibility.
     */
    public enum HeaderStatus {
        REPLAY_PUSH_DEFAULT_HEADER_STATUS,
        REPLAY_PULL_DEFAULT_HEADER_STATUS,
        REPLAY_PUSH_EDIT_HEADER_STATUS,
        REPLAY_PULL_EDIT_HEADER_STATUS,
        REPLAY_PUSH_EMOJI_HEADER_STATUS,
        REPLAY_PULL_EMOJI_HEADER_STATUS,
        REPLAY_PUSH_KEYBOARD_HEADER_STATUS,
        REPLAY_PULL_KEYBOARD_HEADER_STATUS,
        REPLAY_PUSH_LARGE_SCREEN_DEFAULT_HEADER_STATUS,
        REPLAY_PULL_LARGE_SCREEN_DEFAULT_HEADER_STATUS,
        REPLAY_PUSH_LARGE_SCREEN_EDIT_HEADER_STATUS,
        REPLAY_PULL_LARGE_SCREEN_EDIT_HEADER_STATUS,
        REPLAY_PUSH_LARGE_SCREEN_EMOJI_HEADER_STATUS,
        REPLAY_PULL_LARGE_SCREEN_EMOJI_HEADER_STATUS,
        REPLAY_PUSH_LARGE_SCREEN_KEYBOARD_HEADER_STATUS,
        REPLAY_PULL_LARGE_SCREEN_KEYBOARD_HEADER_STATUS,

        STREAM_DEFAULT_HEADER_STATUS,
        STREAM_EDIT_HEADER_STATUS,
        STREAM_EMOJI_HEADER_STATUS,
        STREAM_KEYBOARD_HEADER_STATUS,
        STREAM_LARGE_SCREEN_DEFAULT_HEADER_STATUS,
        STREAM_LARGE_SCREEN_EDIT_HEADER_STATUS,
        STREAM_LARGE_SCREEN_EMOJI_HEADER_STATUS,
        STREAM_LARGE_SCREEN_KEYBOARD_HEADER_STATUS,

        PLAY_DEFAULT_HEADER_STATUS,
        PLAY_EDIT_HEADER_STATUS,
        PLAY_EMOJI_HEADER_STATUS,
        PLAY_KEYBOARD_HEADER_STATUS,

        PUSH_CHAT_FORBIDDEN,
        PULL_CHAT_FORBIDDEN,
        PUSH_CHAT_NOT_FORBIDDEN,
        PULL_CHAT_NOT_FORBIDDEN,
        PUSH_LARGE_SCREEN_CHAT_FORBIDDEN,
        PUSH_LARGE_SCREEN_CHAT_NOT_FORBIDDEN,
        CHAT_VERIFIABLE,
        CHAT_NOT_VERIFIABLE;
    }

    /**
     * The initializer below puts an entry for each of the 36 constants, so applyHeaderStatus finds
     * no action only for a null key.
     */
    public final EnumMap<HeaderStatus, HeaderStatusAction> headerStatusActions = new EnumMap<>(HeaderStatus.class);


    {
        // Instance initializers run after the LinearLayout constructor and before init, so the map
        // is full before inflation; the bound methods touch chatHeader only when they are run.
        headerStatusActions.put(HeaderStatus.REPLAY_PUSH_DEFAULT_HEADER_STATUS, this::applyReplayPushDefault);
        headerStatusActions.put(HeaderStatus.REPLAY_PULL_DEFAULT_HEADER_STATUS, this::applyReplayPullDefault);
        headerStatusActions.put(HeaderStatus.REPLAY_PUSH_EDIT_HEADER_STATUS, this::applyReplayPushEdit);
        headerStatusActions.put(HeaderStatus.REPLAY_PULL_EDIT_HEADER_STATUS, this::applyReplayPullEdit);
        headerStatusActions.put(HeaderStatus.REPLAY_PUSH_EMOJI_HEADER_STATUS, this::applyReplayPushEmoji);
        headerStatusActions.put(HeaderStatus.REPLAY_PULL_EMOJI_HEADER_STATUS, this::applyReplayPullEmoji);
        headerStatusActions.put(HeaderStatus.REPLAY_PUSH_KEYBOARD_HEADER_STATUS, this::applyReplayPushKeyboard);
        headerStatusActions.put(HeaderStatus.REPLAY_PULL_KEYBOARD_HEADER_STATUS, this::applyReplayPullKeyboard);

        headerStatusActions.put(HeaderStatus.REPLAY_PUSH_LARGE_SCREEN_DEFAULT_HEADER_STATUS, this::applyReplayPushLargeScreenDefault);
        headerStatusActions.put(HeaderStatus.REPLAY_PULL_LARGE_SCREEN_DEFAULT_HEADER_STATUS, this::applyReplayPullLargeScreenDefault);
        headerStatusActions.put(HeaderStatus.REPLAY_PUSH_LARGE_SCREEN_EDIT_HEADER_STATUS, this::applyReplayPushLargeScreenEdit);
        headerStatusActions.put(HeaderStatus.REPLAY_PULL_LARGE_SCREEN_EDIT_HEADER_STATUS, this::applyReplayPullLargeScreenEdit);
        headerStatusActions.put(HeaderStatus.REPLAY_PUSH_LARGE_SCREEN_EMOJI_HEADER_STATUS, this::applyReplayPushLargeScreenEmoji);
        headerStatusActions.put(HeaderStatus.REPLAY_PULL_LARGE_SCREEN_EMOJI_HEADER_STATUS, this::applyReplayPullLargeScreenEmoji);
        headerStatusActions.put(HeaderStatus.REPLAY_PUSH_LARGE_SCREEN_KEYBOARD_HEADER_STATUS, this::applyReplayPushLargeScreenKeyboard);
        headerStatusActions.put(HeaderStatus.REPLAY_PULL_LARGE_SCREEN_KEYBOARD_HEADER_STATUS, this::applyReplayPullLargeScreenKeyboard);
        headerStatusActions.put(HeaderStatus.STREAM_DEFAULT_HEADER_STATUS, this::applyStreamDefault);
        headerStatusActions.put(HeaderStatus.STREAM_EDIT_HEADER_STATUS, this::applyStreamEdit);
        headerStatusActions.put(HeaderStatus.STREAM_EMOJI_HEADER_STATUS, this::applyStreamEmoji);
        headerStatusActions.put(HeaderStatus.STREAM_KEYBOARD_HEADER_STATUS, this::applyStreamKeyboard);
        headerStatusActions.put(HeaderStatus.STREAM_LARGE_SCREEN_DEFAULT_HEADER_STATUS, this::applyStreamLargeScreenDefault);
        headerStatusActions.put(HeaderStatus.STREAM_LARGE_SCREEN_EDIT_HEADER_STATUS, this::applyStreamLargeScreenEdit);
        headerStatusActions.put(HeaderStatus.STREAM_LARGE_SCREEN_EMOJI_HEADER_STATUS, this::applyStreamLargeScreenEmoji);
        headerStatusActions.put(HeaderStatus.STREAM_LARGE_SCREEN_KEYBOARD_HEADER_STATUS, this::applyStreamLargeScreenKeyboard);
        headerStatusActions.put(HeaderStatus.PLAY_DEFAULT_HEADER_STATUS, this::applyPlayDefault);
        headerStatusActions.put(HeaderStatus.PLAY_EDIT_HEADER_STATUS, this::applyPlayEdit);
        headerStatusActions.put(HeaderStatus.PLAY_EMOJI_HEADER_STATUS, this::applyPlayEmoji);
        headerStatusActions.put(HeaderStatus.PLAY_KEYBOARD_HEADER_STATUS, this::applyPlayKeyboard);
        headerStatusActions.put(HeaderStatus.PUSH_CHAT_FORBIDDEN, this::applyPushChatForbidden);
        headerStatusActions.put(HeaderStatus.PULL_CHAT_FORBIDDEN, this::applyPullChatForbidden);
        headerStatusActions.put(HeaderStatus.PUSH_CHAT_NOT_FORBIDDEN, this::applyPushChatNotForbidden);
        headerStatusActions.put(HeaderStatus.PULL_CHAT_NOT_FORBIDDEN, this::applyPullChatNotForbidden);
        headerStatusActions.put(HeaderStatus.PUSH_LARGE_SCREEN_CHAT_FORBIDDEN, this::applyPushLargeScreenChatForbidden);
        headerStatusActions.put(HeaderStatus.PUSH_LARGE_SCREEN_CHAT_NOT_FORBIDDEN, this::applyPushLargeScreenChatNotForbidden);
        headerStatusActions.put(HeaderStatus.CHAT_VERIFIABLE, this::applyChatVerifiable);
        headerStatusActions.put(HeaderStatus.CHAT_NOT_VERIFIABLE, this::applyChatNotVerifiable);
    }

    public LiveChatHeader getChatHeader() {
        return chatHeader;
    }

    /**
     * Both shorter constructors chain to the three-argument one, so init runs exactly once per
     * instance.
     */
    public LiveChatView(Context context) {
        this(context, null);
    }

    public LiveChatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        initViews();
    }

    /**
     * Argument order is push control, comment button, emoji, keyboard, close, text; push default
     * shows only the push control and the emoji button.
     */
    private void applyReplayPushDefault() {
        applyHeaderFlags(true, false, true, false, false, false);
    }

    /**
     * Pull default has no push control but shows the emoji button and the text view.
     */
    private void applyReplayPullDefault() {
        applyHeaderFlags(false, false, true, false, false, true);
    }

    /**
     * In edit state the keyboard button and the close button swap: keyboard up gives keyboard
     * VISIBLE and close GONE, keyboard down the reverse. The cast throws if the Context is not an
     * Activity.
     */
    private void applyReplayPushEdit() {
        boolean isKeyboardShown = KeyboardUtils.isKeyboardShown((Activity) getContext());
        applyHeaderFlags(true, false, false, isKeyboardShown, !isKeyboardShown, false);
    }

    private void applyReplayPullEdit() {
        boolean isKeyboardShown = KeyboardUtils.isKeyboardShown((Activity) getContext());
        applyHeaderFlags(false, false, false, isKeyboardShown, !isKeyboardShown, false);
    }

    /**
     * Emoji state shows the close button, plus the push control on the push side.
     */
    private void applyReplayPushEmoji() {
        applyHeaderFlags(true, false, false, false, true, false);
    }

    private void applyReplayPullEmoji() {
        applyHeaderFlags(false, false, false, false, true, false);
    }

    /**
     * Keyboard state shows the keyboard button, plus the push control on the push side.
     */
    private void applyReplayPushKeyboard() {
        applyHeaderFlags(true, false, false, true, false, false);
    }

    private void applyReplayPullKeyboard() {
        applyHeaderFlags(false, false, false, true, false, false);
    }

    /**
     * Large-screen default uses the same flags as the keyboard state: push control and keyboard
     * button.
     */
    private void applyReplayPushLargeScreenDefault() {
        applyHeaderFlags(true, false, false, true, false, false);
    }

    private void applyReplayPullLargeScreenDefault() {
        applyHeaderFlags(false, false, false, true, false, false);
    }

    private void applyReplayPushLargeScreenEdit() {
        boolean isKeyboardShown = KeyboardUtils.isKeyboardShown((Activity) getContext());
        applyHeaderFlags(true, false, false, isKeyboardShown, !isKeyboardShown, false);
    }

    private void applyReplayPullLargeScreenEdit() {
        boolean isKeyboardShown = KeyboardUtils.isKeyboardShown((Activity) getContext());
        applyHeaderFlags(false, false, false, isKeyboardShown, !isKeyboardShown, false);
    }

    private void applyReplayPushLargeScreenEmoji() {
        applyHeaderFlags(true, false, false, false, true, false);
    }

    private void applyReplayPullLargeScreenEmoji() {
        applyHeaderFlags(false, false, false, false, true, false);
    }

    private void applyReplayPushLargeScreenKeyboard() {
        applyHeaderFlags(true, false, false, true, false, false);
    }

    private void applyReplayPullLargeScreenKeyboard() {
        applyHeaderFlags(false, false, false, true, false, false);
    }

    /**
     * Stream states always show the push control; the rest follows the replay push flags for the
     * same form.
     */
    private void applyStreamDefault() {
        applyHeaderFlags(true, false, false, true, false, false);
    }

    private void applyStreamEdit() {
        boolean isKeyboardShown = KeyboardUtils.isKeyboardShown((Activity) getContext());
        applyHeaderFlags(true, false, false, isKeyboardShown, !isKeyboardShown, false);
    }

    private void applyStreamEmoji() {
        applyHeaderFlags(true, false, false, false, true, false);
    }

    /**
     * Stream keyboard reuses stream default, so the two always look the same.
     */
    private void applyStreamKeyboard() {
        applyStreamDefault();
    }

    private void applyStreamLargeScreenDefault() {
        applyHeaderFlags(true, false, false, true, false, false);
    }

    private void applyStreamLargeScreenEdit() {
        boolean isKeyboardShown = KeyboardUtils.isKeyboardShown((Activity) getContext());
        applyHeaderFlags(true, false, false, isKeyboardShown, !isKeyboardShown, false);
    }

    private void applyStreamLargeScreenEmoji() {
        applyHeaderFlags(true, false, false, false, true, false);
    }

    private void applyStreamLargeScreenKeyboard() {
        applyHeaderFlags(true, false, false, true, false, false);
    }

    /**
     * Play states never show the push control; default shows the emoji button and the text view,
     * like replay pull default.
     */
    private void applyPlayDefault() {
        applyHeaderFlags(false, false, true, false, false, true);
    }

    private void applyPlayEdit() {
        boolean isKeyboardShown = KeyboardUtils.isKeyboardShown((Activity) getContext());
        applyHeaderFlags(false, false, false, isKeyboardShown, !isKeyboardShown, false);
    }

    private void applyPlayEmoji() {
        applyHeaderFlags(false, false, false, false, true, false);
    }

    private void applyPlayKeyboard() {
        applyHeaderFlags(false, false, false, true, false, false);
    }

    /**
     * The push side keeps every control enabled while chat is forbidden and only changes icon and
     * hint; see showForbiddenHeader.
     */
    private void applyPushChatForbidden() {
        showForbiddenHeader(R.drawable.live_chat_forbidden);
    }

    /**
     * The pull side while forbidden disables push control, emoji and keyboard, shows the silenting
     * hint and locks the input.
     */
    private void applyPullChatForbidden() {
        chatHeader.setPushControlEnabled(false).setEmojiEnabled(false).setKeyboardEnabled(false);
        chatHeader.getFooter().setHintText(R.string.silenting).setInputEnabled(false);
    }

    private void applyPushChatNotForbidden() {
        showNotForbiddenHeader(R.drawable.live_chat_not_forbidden);
    }

    /**
     * Reverses the forbidden pull state: controls enabled, topic hint shown, input unlocked.
     */
    private void applyPullChatNotForbidden() {
        chatHeader.setPushControlEnabled(true).setEmojiEnabled(true).setKeyboardEnabled(true);
        chatHeader.getFooter().setHintText(R.string.topic_not_empty).setInputEnabled(true);
    }

    private void applyPushLargeScreenChatForbidden() {
        showForbiddenHeader(R.drawable.live_chat_large_forbidden);
    }

    private void applyPushLargeScreenChatNotForbidden() {
        showNotForbiddenHeader(R.drawable.live_chat_large_not_forbidden);
    }

    /**
     * Only the footer hint and input change; header buttons keep their current visibility and
     * enablement.
     */
    private void applyChatVerifiable() {
        chatHeader.getFooter().setHintText(R.string.live_verifiable).setInputEnabled(true);
    }

    private void applyChatNotVerifiable() {
        showTextInputMode();
    }

    /**
     * This and showNotForbiddenHeader both enable every control and input and set the given icon. They
     * differ only in the hint: open_silent here, topic_not_empty there.
     */
    private void showForbiddenHeader(int res) {
        chatHeader.setPushControlEnabled(true).setEmojiEnabled(true).setKeyboardEnabled(true).setForbiddenIcon(res);
        chatHeader.getFooter().setHintText(R.string.open_silent).setInputEnabled(true);
    }

    private void showNotForbiddenHeader(int res) {
        chatHeader.setPushControlEnabled(true).setEmojiEnabled(true).setKeyboardEnabled(true).setForbiddenIcon(res);
        chatHeader.getFooter().setHintText(R.string.topic_not_empty).setInputEnabled(true);
    }

    /**
     * Resets the hint and enables input without touching any header button.
     */
    private void showTextInputMode() {
        chatHeader.getFooter().setHintText(R.string.topic_not_empty).setInputEnabled(true);
    }

    /**
     * A status with no action, or a null status, leaves the header unchanged.
     */
    public void applyHeaderStatus(HeaderStatus headerStatus) {
        HeaderStatusAction action = headerStatusActions.get(headerStatus);
        if (action != null) {
            action.run();
        }
    }

    /**
     * Each flag maps to VISIBLE or GONE, never INVISIBLE, so hidden buttons give up their space.
     * The send button ignores the flags and follows the edit text: text "hi" (length 2) gives
     * VISIBLE, empty text gives GONE.
     */
    private void applyHeaderFlags(boolean pushChatRoom, boolean isOpenEdit, boolean btnEmoji, boolean btnKeyboard,
                                  boolean btnClose, boolean tvVisible) {
        chatHeader.setPushControlVisibility(pushChatRoom ? VISIBLE : GONE)
                .setCommentButtonVisibility(isOpenEdit ? VISIBLE : GONE)
                .setEmojiButtonVisibility(btnEmoji ? VISIBLE : GONE)
                .setKeyboardButtonVisibility(btnKeyboard ? VISIBLE : GONE)
                .setCloseButtonVisibility(btnClose ? VISIBLE : GONE)
                .setTextVisibility(tvVisible ? VISIBLE : GONE)
                .setSendButtonVisibility(getEditText().length() != 0 ? VISIBLE : GONE);
        // Reported after the header has been updated, with the same six flags plus that
        // send-button state.
        if (headerVisibleListener != null) {
            headerVisibleListener.onVisibilityChanged(
                    pushChatRoom,
                    isOpenEdit,
                    btnEmoji,
                    btnKeyboard,
                    btnClose,
                    tvVisible,
                    getEditText().length() != 0);
        }
    }

    private void initViews() {
        LinearLayout.inflate(getContext(), R.layout.live_chat_view, this);
        chatHeader = findViewById(R.id.chat_header);
        emojiPanel = findViewById(R.id.emoji_panel);
        // Panel clicks come in two kinds: smiley items edit the text field here, and chat emoji
        // are handed on to be sent.
        emojiPanel.setOnEmojiListener(new LiveEmojiPanel.OnEmojiListener() {
            @Override
            public void onEmojiSelected(SmileUtils.SmileItem item) {
                try {
                    // The item with code "[del]" sends a DEL key-down to the edit text, acting
                    // like a backspace press instead of inserting anything.
                    if (!"[del]".equals(item.code)) {
                        int cursor = chatHeader.getFooter()
                                .getEditText()
                                .getSelectionStart();
                        Spannable spannable = SmileUtils.getSmiledText(getContext(), item);
                        Editable editable = chatHeader.getFooter()
                                .getEditText()
                                .getEditableText();
                        // Inserts only when the cursor lies inside the text; a cursor at the end
                        // or -1 appends. For text of length 5, cursor 2 inserts at index 2 and
                        // cursor 5 appends, which lands in the same spot.
                        boolean insertable = cursor >= 0 && cursor < editable.length();
                        if (insertable) {
                            editable.insert(cursor, spannable);
                        } else {
                            editable.append(spannable);
                        }
                    } else {
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        chatHeader.getFooter().getEditText().onKeyDown(KeyEvent.KEYCODE_DEL, event);
                    }
                } catch (Exception e) {
                    // Any exception from the edit is logged under live_tag instead of escaping the
                    // panel callback.
                    Logger.error("live_tag", Log.getStackTraceString(e));
                }
            }

            @Override
            public void onChatEmojiSelected(ChatTextUtils.ChatEmojiSelection selection) {
                // Chat emoji bypass the edit text and go straight to the header listener.
                if (headerListener != null) {
                    headerListener.onSendEmoji(selection.getContent());
                }
            }
        });
    }

    /**
     * Shortcut used by applyHeaderFlags and the keyboard helpers; needs chatHeader to be set.
     */
    public LiveChatFooterEditText getEditText() {
        return chatHeader.getFooter().getEditText();
    }

    /**
     * Kept apart from HeaderStatus because these actions take the playback-page flag.
     */
    public enum PlayLargeScreenHeaderStatus {
        PLAY_LARGE_SCREEN_DEFAULT_HEADER_STATUS,
        PLAY_LARGE_SCREEN_EDIT_HEADER_STATUS,
        PLAY_LARGE_SCREEN_EMOJI_HEADER_STATUS,
        PLAY_LARGE_SCREEN_KEYBOARD_HEADER_STATUS;
    }

    /**
     * All four constants get an entry below, so only a null key finds no action.
     */
    public final EnumMap<PlayLargeScreenHeaderStatus, PlayLargeScreenListener> playLargeScreenStatusActions =
            new EnumMap<>(PlayLargeScreenHeaderStatus.class);

    {
        playLargeScreenStatusActions.put(PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_DEFAULT_HEADER_STATUS,
                this::applyPlayLargeScreenDefault);
        playLargeScreenStatusActions.put(PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_EDIT_HEADER_STATUS,
                this::applyPlayLargeScreenEdit);
        playLargeScreenStatusActions.put(PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_EMOJI_HEADER_STATUS,
                this::applyPlayLargeScreenEmoji);
        playLargeScreenStatusActions.put(PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_KEYBOARD_HEADER_STATUS,
                this::applyPlayLargeScreenKeyboard);
    }

    /**
     * isPlayBackPage is passed through as the comment-button flag of applyHeaderFlags.
     */
    public void applyPlayLargeScreenStatus(PlayLargeScreenHeaderStatus headerStatus, boolean isPlayBackPage) {
        PlayLargeScreenListener action = playLargeScreenStatusActions.get(headerStatus);
        if (action != null) {
            action.onStatusChanged(isPlayBackPage);
        }
    }

    /**
     * Large-screen play default shows the keyboard button and text, and the comment button only on
     * a playback page.
     */
    private void applyPlayLargeScreenDefault(boolean isPlayBackPage) {
        applyHeaderFlags(false, isPlayBackPage, false, true, false, true);
    }

    /**
     * Same keyboard/close swap as the other edit states, with the comment button following the
     * playback-page flag.
     */
    private void applyPlayLargeScreenEdit(boolean isPlayBackPage) {
        boolean isKeyboardShown = KeyboardUtils.isKeyboardShown((Activity) getContext());
        applyHeaderFlags(false, isPlayBackPage, false, isKeyboardShown, !isKeyboardShown, false);
    }

    private void applyPlayLargeScreenEmoji(boolean isPlayBackPage) {
        applyHeaderFlags(false, isPlayBackPage, false, false, true, false);
    }

    private void applyPlayLargeScreenKeyboard(boolean isPlayBackPage) {
        applyHeaderFlags(false, isPlayBackPage, false, true, false, false);
    }

    public void hideEmojiPanel() {
        emojiPanel.setVisibility(View.GONE);
    }

    public void showEmojiPanel() {
        emojiPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the soft keyboard. ADJUST_NOTHING keeps the window from
     * resizing while the emoji panel takes the keyboard's place.
     */
    public void hideKeyboard() {
        ((Activity) getContext()).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING |
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        KeyboardUtils.hideSoftInput(getEditText());
    }

    /**
     * Leaves neither the emoji panel nor the keyboard showing, with the window left in
     * ADJUST_NOTHING.
     */
    public void prepareKeyboardInput() {
        hideEmojiPanel();
        hideKeyboard();
    }

    /**
     * Shows the emoji panel, not the keyboard: the keyboard is hidden first, with ADJUST_NOTHING
     * set, and then the panel is made visible.
     */
    public void showKeyboardPanel() {
        hideKeyboard();
        showEmojiPanel();
    }

    /**
     * Switches the window to ADJUST_RESIZE so the layout can shrink for the keyboard, then shows
     * the soft input on the edit text 200 ms later through this view's message queue.
     */
    public void showKeyboardDelayed() {
        ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(getEditText());
            }
        }, 200);
    }

    /**
     * Hides the emoji panel now and brings up the keyboard after the 200 ms delay.
     */
    public void showTextInputModeAndHide() {
        hideEmojiPanel();
        showKeyboardDelayed();
    }

    /**
     * Replaces any earlier listener; passing null stops the visibility reports.
     */
    public void setOnChatHeaderVisibleChangedListener(HeaderVisibleListener listener) {
        this.headerVisibleListener = listener;
    }

    /**
     * The same listener is kept here for chat emoji and handed to the header and its footer, so
     * all three share it; chatHeader must already be inflated.
     */
    public void setOnLiveChatHeaderListener(LiveChatBaseHeader.OnLiveChatHeaderListener headerListener) {
        this.headerListener = headerListener;
        chatHeader.setOnLiveChatHeaderListener(headerListener);
        chatHeader.getFooter().bindHeaderListener(headerListener);
    }
}
