/*
 * Abstract LinearLayout that stores one OnLiveChatHeaderListener for subclasses to call.
 * Subclasses read the protected field and must allow for it being null, because the setter is the
 * only place it is assigned.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Base of the live room's chat input bar: holds the listener that the host screen hands in.
 */
public abstract class LiveChatBaseHeader extends LinearLayout {

    /** The host screen's side: sends what the user typed or picked, and handles the bar's buttons. */
    public interface OnLiveChatHeaderListener {
        /**
         * Gets the emoji content string as the caller built it.
         */
        void onSendEmoji(String content);

        void onSendText(String text);

        /** A button of the bar was tapped (push control, comment, emoji, keyboard, close, text). */
        void onHeaderButtonClick(View button);
    }

    /**
     * Null until the host calls the setter; a second call replaces the previous listener.
     */
    protected OnLiveChatHeaderListener headerListener;

    public LiveChatBaseHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLiveChatHeaderListener(OnLiveChatHeaderListener listener) {
        this.headerListener = listener;
    }
}
