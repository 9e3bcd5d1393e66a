/*
 * A text is valid when it is non-null and contains more than whitespace.
 */
package app.core.base.text;

import app.common.util.StringUtils;

/** Whether a text is valid: it has a non-blank value. */
public final class TextChecker {
    private TextChecker() {
    }

    public static boolean isValid(String s) {
        return !StringUtils.isBlank(s);
    }
}
