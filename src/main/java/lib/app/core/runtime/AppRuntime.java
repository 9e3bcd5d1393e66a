/*
 * A stateless singleton: each getCurrentActivity call asks ActivityStack for its top activity, so
 * the answer reflects the stack at that moment.
 */
package lib.app.core.runtime;

import android.app.Activity;

import base.study.common.app.ActivityStack;

/**
 * The running app's state: its current (last resumed) activity.
 */
public class AppRuntime {

    private static final AppRuntime INSTANCE = new AppRuntime();

    public static AppRuntime getInstance() {
        return INSTANCE;
    }

    public Activity getCurrentActivity() {
        return ActivityStack.getInstance().getTopActivity();
    }
}
