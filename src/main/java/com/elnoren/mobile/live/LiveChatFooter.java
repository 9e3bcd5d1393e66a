/*
 * Wraps the chat input field and its send button, both found by id once inflation finishes.
 * bindHeaderListener wires the send button to a header listener, and the setters act on the edit
 * text directly.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The input line of the chat bar: the edit text and its send button (laid out in live_chat_header).
 */
public class LiveChatFooter extends LinearLayout {
    private LiveChatFooterEditText editText;
    public View sendButton;

    public LiveChatFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups happen only here, so setHintText, setInputEnabled and bindHeaderListener
        // must not run before inflation completes, or they hit null fields.
        editText = findViewById(com.elnoren.mobile.R.id.et_chat);
        sendButton = findViewById(com.elnoren.mobile.R.id.btn_send);
    }

    public LiveChatFooterEditText getEditText() {
        return editText;
    }

    /**
     * Returns this so calls can be chained.
     */
    public LiveChatFooter setHintText(int stringRes) {
        editText.setHint(stringRes);
        return this;
    }

    public void setInputEnabled(boolean enabled) {
        editText.setEnabled(enabled);
    }

    /** The send button hands the typed text to the listener and clears the input. */
    public void bindHeaderListener(final LiveChatBaseHeader.OnLiveChatHeaderListener listener) {
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // Whitespace-only input is ignored and stays in the box; "  hi " passes the check,
                // is sent untrimmed as "  hi " and is then cleared.
                if (listener != null && text.trim().length() > 0) {
                    listener.onSendText(text);
                    editText.setText("");
                }
            }
        });
    }
}
