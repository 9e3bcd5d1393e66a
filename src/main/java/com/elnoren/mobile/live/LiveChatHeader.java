/*
 * Inflates live_chat_header into itself, finds each button and the footer by id, and routes every
 * button tap through one onClick to the listener held by the base class. The fluent setters return
 * this, so a host can set enabled state and visibility in one chain; setForbiddenIcon and
 * setSendButtonVisibility return nothing and end such a chain.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.mobile.R;

/**
 * The chat input bar: push control (the all-mute switch, showing the forbidden icon), comment,
 * text prompt, the input footer, emoji, keyboard and close buttons.
 */
public class LiveChatHeader extends LiveChatBaseHeader implements View.OnClickListener {
    public ImageView pushControl;
    public View commentButton;
    public View textView;
    public View emojiButton;
    public View keyboardButton;
    public View closeButton;
    private final LiveChatFooter footer;

    public LiveChatHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come before the findViewById calls below; with this as root, the layout's
        // views become children of the bar.
        inflate(context, R.layout.live_chat_header, this);
        pushControl = findViewById(R.id.iv_push_control);
        commentButton = findViewById(R.id.btn_comment);
        textView = findViewById(R.id.tv_chat);
        emojiButton = findViewById(R.id.btn_emoji);
        keyboardButton = findViewById(R.id.btn_keyboard);
        closeButton = findViewById(R.id.btn_close);
        // The footer is left out of the loop below; its send button gets its listener through
        // LiveChatFooter.bindHeaderListener.
        footer = findViewById(R.id.chat_footer);
        // All six views share this one click handler; the tapped view itself is passed on, so the
        // listener tells the buttons apart by identity or id.
        for (View v : new View[]{pushControl, commentButton, textView, emojiButton, keyboardButton, closeButton}) {
            v.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps made before a listener is set are dropped.
        if (headerListener != null) {
            headerListener.onHeaderButtonClick(v);
        }
    }

    public LiveChatFooter getFooter() {
        return footer;
    }

    public LiveChatHeader setPushControlEnabled(boolean enabled) {
        pushControl.setEnabled(enabled);
        return this;
    }

    public LiveChatHeader setEmojiEnabled(boolean enabled) {
        emojiButton.setEnabled(enabled);
        return this;
    }

    public LiveChatHeader setKeyboardEnabled(boolean enabled) {
        keyboardButton.setEnabled(enabled);
        return this;
    }

    /**
     * Only swaps the push control's image; its enabled state and visibility are left alone.
     */
    public void setForbiddenIcon(int drawableRes) {
        pushControl.setImageResource(drawableRes);
    }

    public LiveChatHeader setPushControlVisibility(int visibility) {
        pushControl.setVisibility(visibility);
        return this;
    }

    public LiveChatHeader setCommentButtonVisibility(int visibility) {
        commentButton.setVisibility(visibility);
        return this;
    }

    public LiveChatHeader setEmojiButtonVisibility(int visibility) {
        emojiButton.setVisibility(visibility);
        return this;
    }

    public LiveChatHeader setKeyboardButtonVisibility(int visibility) {
        keyboardButton.setVisibility(visibility);
        return this;
    }

    public LiveChatHeader setCloseButtonVisibility(int visibility) {
        closeButton.setVisibility(visibility);
        return this;
    }

    public LiveChatHeader setTextVisibility(int visibility) {
        textView.setVisibility(visibility);
        return this;
    }

    /**
     * Reaches into the footer's public sendButton field, so the footer must already be inflated.
     */
    public void setSendButtonVisibility(int visibility) {
        footer.sendButton.setVisibility(visibility);
    }
}
