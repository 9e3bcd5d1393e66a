/*
 * Builds a tel: URI from the number and starts the dial action, so the user still has to place the
 * call.
 */
package app.client.mobile.phone.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PhoneUtils {
    /** Opens the dialer with the number filled in. */
    public static void dial(Activity activity, String number) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }
}
