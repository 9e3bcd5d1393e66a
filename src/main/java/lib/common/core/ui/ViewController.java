/*
 * Gives code access to the Activity that hosts a fragment or activity, so it can start pages.
 */
package lib.common.core.ui;

import android.app.Activity;

/** A screen part that can start pages: a fragment or an activity. */
public interface ViewController {
    Activity getActivity();
}
