/*
 * Root path for the app's files: the folder elnoren on external storage, fixed when the class
 * loads.
 */
package app.study.storage;

import android.os.Environment;

import java.io.File;

/** Where the app keeps its files (logs, caches) on the device. */
public class AppPaths {
    public static String rootDir = new File(Environment.getExternalStorageDirectory(), "elnoren").getPath();
}
