/*
 * Wraps AlertDialog with named setters for its title and its two buttons.
 */
package app.client.common.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A confirm dialog: a title and two buttons; a button calls its listener with its which and closes the dialog. */
public class CustomDialog extends AlertDialog {
    public CustomDialog(Context context) {
        super(context);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        // Calling this again replaces the text and listener of the positive button.
        setButton(BUTTON_POSITIVE, text, listener);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        // Uses BUTTON_NEGATIVE. A listener shared with the positive button can tell the two apart
        // by which.
        setButton(BUTTON_NEGATIVE, text, listener);
    }
}
