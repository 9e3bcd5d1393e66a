/*
 * Looks up a resource id by its type and name.
 */
package lib.app.res;

import android.content.Context;

/** Resource ids by type and name in the app's package (0 when missing). */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static int getResourceId(Context context, String type, String name) {
        // getIdentifier takes the name before the type, the reverse of this method's parameter
        // order.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
