/*
 * True only when the default locale's language code is exactly "en", whatever the region.
 */
package lib.common.core.util;

import java.util.Locale;

public class LocaleUtils {
    public static boolean isEnglish() {
        return "en".equals(Locale.getDefault().getLanguage());
    }
}
