/*
 * A static field starting at 1 that any code can reassign.
 */
package app.settings;

/** App settings state: 0 while the settings are not in effect, when the home page skips config and cached data. */
public class AppConfig {
    public static int configState = 1;
}
