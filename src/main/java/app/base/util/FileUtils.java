/*
 * Appends UTF-8 text to a file, first creating any missing parent folders, and reports a write
 * failure as false.
 */
package app.base.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Small file helpers. */
public class FileUtils {
    /** Appends the text to the file, creating it and its folders; false when it can't be written. */
    public static boolean appendText(File file, String text) {
        File dir = file.getParentFile();
        // A bare file name has no parent, so no folder is made. If mkdirs fails, the open below
        // throws and false is returned.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
