/*
 * Pairs two resource ids, a label and an icon, fixed once built.
 */
package base.study.mobile.im;

/** A quick button above a chat's input: its label (also its id) and icon. */
public class ActionItem {
    public final int textRes;
    public final int iconRes;

    public ActionItem(int textRes, int iconRes) {
        this.textRes = textRes;
        this.iconRes = iconRes;
    }
}
