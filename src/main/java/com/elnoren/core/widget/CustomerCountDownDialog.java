/*
 * Builds a message and a button in code. setCountDownButton labels the button, then tick relabels
 * it every step seconds on a main-thread handler, lowering the count by step. When the count
 * reaches zero or below, tick clicks the button, which cancels pending ticks, calls the listener
 * and dismisses.
 */
package com.elnoren.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A message with one button whose label counts down; at zero the button presses itself. */
public class CustomerCountDownDialog extends Dialog {
    private final TextView messageView;
    private final Button button;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String label;
    private int remaining;
    /**
     * Seconds removed per tick, at least 1.
     */
    private int step;

    public CustomerCountDownDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 40, 40, 20);
        messageView = new TextView(context);
        button = new Button(context);
        layout.addView(messageView);
        layout.addView(button);
        setContentView(layout);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public TextView getMessageView() {
        return messageView;
    }

    public void setCountDownButton(int textId, final DialogInterface.OnClickListener listener, int seconds, int step) {
        label = getContext().getString(textId);
        remaining = seconds;
        // Clamped so the count always falls and each delay is at least a second.
        this.step = Math.max(step, 1);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops any pending tick, so a manual click does not fire the listener a second
                // time when the count runs out.
                handler.removeCallbacksAndMessages(null);
                if (listener != null) {
                    listener.onClick(CustomerCountDownDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                dismiss();
            }
        });
        // Runs after the click listener is set, since a count of zero clicks at once.
        tick();
    }

    private void tick() {
        button.setText(label + "(" + remaining + ")");
        // Example: seconds 6 with step 2 shows 6, 4, 2, 0 and clicks about six seconds in.
        if (remaining <= 0) {
            button.performClick();
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                remaining -= step;
                tick();
            }
        }, step * 1000L);
    }
}
