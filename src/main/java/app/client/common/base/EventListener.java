package app.client.common.base;

import android.app.Application;

/** Activity events of the whole app, as BaseApplication hands them on. */
public interface EventListener extends Application.ActivityLifecycleCallbacks {
}
