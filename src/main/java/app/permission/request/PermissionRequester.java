/*
 * requestEach returns a lazy Results, and nothing runs until subscribe. Subscribing checks every
 * permission: if all are granted, or the platform predates runtime permissions, each is reported
 * granted at once; otherwise a headless RequestFragment is added to the activity, asks the system,
 * reports every permission in the order asked, then removes itself.
 */
package app.permission.request;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

/**
 * Asks for runtime permissions and reports each one's outcome, in the order asked. The ones not yet
 * granted are asked of the user through a headless fragment of the activity.
 */
public class PermissionRequester {
    public static final String TAG = "PermissionRequester";
    /**
     * Matched in the fragment's result handler; results carrying any other code are ignored.
     */
    public static final int REQUEST_CODE = 42;

    public interface Consumer<T> {
        void accept(T value);
    }

    public interface Results {
        void subscribe(Consumer<PermissionResult> consumer);
    }

    private final FragmentActivity activity;

    public PermissionRequester(FragmentActivity activity) {
        this.activity = activity;
    }

    public Results requestEach(final String... permissions) {
        return new Results() {
            @Override
            public void subscribe(Consumer<PermissionResult> consumer) {
                boolean all = true;
                for (String permission : permissions) {
                    // One missing permission is enough to ask the user, and the request then
                    // includes the already granted ones too.
                    all &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
                }
                if (all || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    for (String permission : permissions) {
                        consumer.accept(new PermissionResult(permission, true));
                    }
                    return;
                }
                FragmentManager fm = activity.getSupportFragmentManager();
                RequestFragment fragment = new RequestFragment();
                fragment.consumer = consumer;
                fragment.permissions = permissions;
                // commitNow attaches the fragment synchronously, so it is added before
                // requestPermissions is called on it.
                fm.beginTransaction().add(fragment, TAG).commitNow();
                fragment.requestPermissions(permissions, REQUEST_CODE);
            }
        };
    }

    public static class RequestFragment extends Fragment {
        Consumer<PermissionResult> consumer;
        String[] permissions;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] grants) {
            // A fragment recreated by the system starts with null fields, so its result is
            // dropped.
            if (requestCode != REQUEST_CODE || consumer == null) {
                return;
            }
            // Iterates the asked list, not the returned names, so output order matches the call.
            for (String permission : permissions) {
                // Starts from the current state, which covers a permission absent from names, as
                // when the request is interrupted and the arrays come back empty.
                boolean granted = ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
                for (int i = 0; i < names.length; i++) {
                    if (names[i].equals(permission)) {
                        granted = grants[i] == PackageManager.PERMISSION_GRANTED;
                    }
                }
                consumer.accept(new PermissionResult(permission, granted));
            }
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
