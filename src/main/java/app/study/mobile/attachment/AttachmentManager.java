/*
 * Process-wide singleton holding the floating window's layout params; the getter returns whatever
 * is held, which stays null while nothing has been kept.
 */
package app.study.mobile.attachment;

import android.view.WindowManager;

/** Holds the placement of the app's floating window; none until one is kept. */
public class AttachmentManager {
    private static final AttachmentManager instance = new AttachmentManager();
    private WindowManager.LayoutParams floatLayoutParams;

    public static AttachmentManager getInstance() {
        return instance;
    }

    public WindowManager.LayoutParams getFloatLayoutParams() {
        return floatLayoutParams;
    }
}
