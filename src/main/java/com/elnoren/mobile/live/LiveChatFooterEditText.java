/*
 * A plain EditText subclass with only the constructor that XML inflation uses, giving the field
 * its own type.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The chat bar's input field. */
public class LiveChatFooterEditText extends EditText {
    public LiveChatFooterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
