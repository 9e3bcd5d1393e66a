/*
 * Builds its window from a layout resource and fills title, message, input and two buttons through
 * chained setters, each returning the dialog. Every setter routes through reveal, which writes
 * text only when given and makes the view visible. Both button setters route through button, which
 * binds the click to a DialogInterface listener with the right which value.
 */
package com.elnoren.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The app's confirm dialog: title, message, optional input box and negative/positive buttons.
 * Parts show once they are set. A button click calls its listener, then dismisses the dialog
 * unless setAutoDismiss(false); a button with a null listener always just dismisses.
 */
public class CustomerDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final EditText inputView;
    private final TextView negativeButton;
    private final TextView positiveButton;
    /**
     * Read at click time, so it can be changed after the buttons are set.
     */
    private boolean autoDismiss = true;

    public CustomerDialog(Context context) {
        super(context);
        // Must come before setContentView; the layout draws its own title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.core_customer_dialog);
        titleView = findViewById(R.id.core_dialog_title);
        messageView = findViewById(R.id.core_dialog_message);
        inputView = findViewById(R.id.core_dialog_input);
        negativeButton = findViewById(R.id.core_dialog_negative);
        positiveButton = findViewById(R.id.core_dialog_positive);
    }

    public CustomerDialog setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public CustomerDialog setDialogTitle(int resId) {
        return reveal(titleView, getContext().getString(resId));
    }

    public CustomerDialog setMessage(String message) {
        return reveal(messageView, message);
    }

    public CustomerDialog setDialogMessage(int resId) {
        return setMessage(getContext().getString(resId));
    }

    public CustomerDialog setInputText(String text) {
        inputView.setText(text);
        // The cursor goes after the last character, ready to append.
        inputView.setSelection(inputView.getText().length());
        // Null text keeps what was just set and only makes the box visible.
        return reveal(inputView, null);
    }

    public String getInputText() {
        // Reads the live box, so it returns what the user typed, possibly empty.
        return inputView.getText().toString();
    }

    public EditText getInputView() {
        return inputView;
    }

    public TextView getPositiveButton() {
        return positiveButton;
    }

    public CustomerDialog setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        return button(positiveButton, textRes, listener, BUTTON_POSITIVE);
    }

    public CustomerDialog setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        return button(negativeButton, textRes, listener, BUTTON_NEGATIVE);
    }

    private CustomerDialog reveal(TextView view, String text) {
        if (text != null) {
            view.setText(text);
        }
        // Views become visible only here, and nothing in this class hides them again.
        view.setVisibility(View.VISIBLE);
        return this;
    }

    private CustomerDialog button(TextView button, int textRes, final DialogInterface.OnClickListener listener, final int which) {
        reveal(button, getContext().getString(textRes));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can serve both
                // buttons.
                if (listener != null) {
                    listener.onClick(CustomerDialog.this, which);
                }
                // With autoDismiss false, the listener must dismiss the dialog itself; a null
                // listener still closes it.
                if (listener == null || autoDismiss) {
                    dismiss();
                }
            }
        });
        return this;
    }
}
