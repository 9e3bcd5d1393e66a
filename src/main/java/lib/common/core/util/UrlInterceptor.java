/*
 * Forwards to UrlUtils.isBlockedUrl, so both names always give the same answer.
 */
package lib.common.core.util;

import lib.common.base.util.UrlUtils;

public class UrlInterceptor {
    /** True when the address must not open (see UrlUtils.isBlockedUrl). */
    public static boolean intercept(String url) {
        return UrlUtils.isBlockedUrl(url);
    }
}
