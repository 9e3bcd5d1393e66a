/*
 * Writes a bitmap to a file as PNG.
 */
package e.common.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saving images. */
public class BitmapUtils {
    /** Writes the bitmap as PNG to the path (its folders made); false when it can't. */
    public static boolean saveToFile(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            // A bare file name has no parent, so no folder is made for it.
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect; the result of compress is
            // returned, and false is returned if the file can't be opened or written.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
