package app.core.base.text;

import app.common.util.StringUtils;

/** Text checks: empty, and valid (has a non-blank value). */
public final class TextChecker {
    private TextChecker() {
    }

    public static boolean isEmpty(CharSequence s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean isValid(String s) {
        return !StringUtils.isBlank(s);
    }
}
