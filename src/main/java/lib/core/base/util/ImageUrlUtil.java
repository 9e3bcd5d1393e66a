/*
 * Appends w, h and mode query parameters to an http image address, and returns any other input
 * unchanged.
 */
package lib.core.base.util;

import android.text.TextUtils;

public class ImageUrlUtil {

    /**
     * Asks the image server for a copy resized to w by h (mode 1: crop to fill). Only http(s)
     * addresses with a known size are changed.
     */
    public static String buildSizedUrl(String url, int w, int h, int mode) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http") || w <= 0 || h <= 0) {
            return url;
        }
        // An address that already holds "?v=2" gets "&w=100&h=50&mode=1" for 100, 50, 1. One
        // without a query gets "?" instead.
        return url + (url.contains("?") ? "&" : "?") + "w=" + w + "&h=" + h + "&mode=" + mode;
    }
}
