/*
 * Reads the chosen language tag from private shared preferences and sets it as a configuration's
 * locale, either in a new wrapped context or in place on an activity's resources.
 */
package app.core.mobile.language;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** The in-app language the user chose (a language tag in the app's settings; empty = the system's). */
public class LanguageUtils {
    private static final String PREFS = "app_settings";
    private static final String KEY = "language";

    public static String getLanguage(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
    }

    private static Configuration configure(Context context, Configuration source) {
        // Copied so the source configuration, here the live one from resources, isn't changed by
        // setLocale.
        Configuration config = new Configuration(source);
        config.setLocale(Locale.forLanguageTag(getLanguage(context)));
        return config;
    }

    public static Context wrapContext(Context context) {
        return context.createConfigurationContext(configure(context, context.getResources().getConfiguration()));
    }

    public static void applyLanguage(Activity activity) {
        // With no choice saved, the activity keeps its system configuration untouched.
        if (getLanguage(activity).isEmpty()) {
            return;
        }
        Configuration config = configure(activity, activity.getResources().getConfiguration());
        // Mutates the activity's resources in place; text already loaded into views keeps its
        // earlier language.
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }
}
