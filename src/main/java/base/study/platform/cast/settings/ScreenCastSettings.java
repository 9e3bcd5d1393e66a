/*
 * One process-wide holder of the cast mode, in memory only: it starts at 0 and resets when the
 * process restarts.
 */
package base.study.platform.cast.settings;

/** The screen-cast mode chosen on this device (0 normal, 1 the other layout, 2 high quality). */
public class ScreenCastSettings {
    private static final ScreenCastSettings INSTANCE = new ScreenCastSettings();
    private int mode;

    public static ScreenCastSettings getInstance() {
        return INSTANCE;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
