/*
 * Static wrappers over StringUtils. isNotEmpty is the negation of StringUtils.isEmpty, so it
 * handles null the same way.
 */
package lib.common.util;

import app.common.util.StringUtils;

/** String checks (the home feed's and note views' name for {@link StringUtils}). */
public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(CharSequence s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !StringUtils.isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        return StringUtils.isBlank(s);
    }
}
