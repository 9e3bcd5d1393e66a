/*
 * Null-tolerant string tests, URL scheme checks, and a clipboard copy through ClipManager under
 * the "text" label.
 */
package app.common.util;

import android.content.Context;
import android.text.TextUtils;

import app.common.clip.ClipManager;

/** String checks shared by the screens. */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        // Unlike isBlank, this treats a string of spaces as not empty.
        return s == null || s.length() == 0;
    }

    /** Empty or only whitespace. */
    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isHttpUrl(String url) {
        return url != null && url.regionMatches(true, 0, "http://", 0, 7);
    }

    public static boolean isHttpsUrl(String url) {
        // Same check on eight characters. An https URL fails isHttpUrl, because its fifth
        // character is s rather than a colon.
        return url != null && url.regionMatches(true, 0, "https://", 0, 8);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipManager.getInstance().copy(context, "text", text);
    }
}
