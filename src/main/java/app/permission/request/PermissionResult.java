/*
 * Immutable pair of a permission name and whether it was granted, one per permission asked.
 */
package app.permission.request;

/** Whether one runtime permission was granted. */
public class PermissionResult {
    public final String name;
    public final boolean granted;

    public PermissionResult(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
