/*
 * Keeps a static reference to the running application. It routes activity lifecycle callbacks to
 * the activity stack and to the listeners that screens add and remove.
 */
package app.client.common.base;

import android.app.Application;
import android.content.Context;

import base.study.common.app.ActivityStack;

/** The application: hands activity events to the listeners the screens add, and to the activity stack. */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned in onCreate, so getInstance returns null until the application has been
        // created.
        instance = this;
        registerActivityLifecycleCallbacks(ActivityStack.getInstance());
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public void addEventListener(EventListener listener) {
        // Listeners are plain lifecycle callbacks, so removing one needs the same object that was
        // added.
        registerActivityLifecycleCallbacks(listener);
    }

    public void removeEventListener(EventListener listener) {
        unregisterActivityLifecycleCallbacks(listener);
    }
}
