package app.core.base.text;

/** Text checks: empty, and valid (has a non-blank value). */
public final class TextChecker {
    private TextChecker() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isValid(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
