/*
 * Decides from the scheme alone whether an address may open in the app. After trimming, only http
 * or https passes, in any letter case; null or scheme-less input is blocked.
 */
package lib.common.base.util;

import android.net.Uri;

public class UrlUtils {
    /** Only http and https pages may open in the app; an empty or other address is blocked. */
    public static boolean isBlockedUrl(String url) {
        String scheme = url == null ? null : Uri.parse(url.trim()).getScheme();
        return !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme);
    }
}
