package com.elnoren.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerDialogTest {

    @Test
    public void buttonsCallTheirListenerAndDismissAsSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] clicked = {0};
        DialogInterface.OnClickListener listener = (d, which) -> clicked[0] = which;

        // The rename dialog: stays open on OK, Cancel with a null listener still closes it.
        CustomerDialog rename = new CustomerDialog(activity).setAutoDismiss(false)
                .setInputText("abc")
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null);
        rename.show();
        rename.getPositiveButton().performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
        assertTrue(rename.isShowing());
        assertEquals("abc", rename.getInputText());
        rename.findViewById(R.id.core_dialog_negative).performClick();
        assertFalse(rename.isShowing());

        // A confirm dialog (short names) closes itself after its listener by default.
        CustomerDialog confirm = new CustomerDialog(activity).d("?")
                .c(android.R.string.ok, listener).a(android.R.string.cancel, listener);
        confirm.show();
        confirm.findViewById(R.id.core_dialog_negative).performClick();
        assertEquals(DialogInterface.BUTTON_NEGATIVE, clicked[0]);
        assertFalse(confirm.isShowing());
    }
}
