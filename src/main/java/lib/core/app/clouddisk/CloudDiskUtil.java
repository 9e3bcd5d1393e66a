/*
 * Treats a cloud-disk file as video when the text after the last dot in its name matches a fixed
 * extension list, compared in lower case.
 */
package lib.core.app.clouddisk;

import com.elnoren.mobile.clouddisk.AttCloudDiskFile;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CloudDiskUtil {

    private static final List<String> VIDEO_SUFFIXES = Arrays.asList(
            "mp4", "mov", "avi", "wmv", "flv", "mkv", "rmvb", "rm", "3gp", "m4v", "mpg", "mpeg", "webm");

    /** A cloud-disk file whose name ends in a video extension. */
    public static boolean isVideoFile(AttCloudDiskFile file) {
        if (file == null || file.getName() == null) {
            return false;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // A name with no dot, or one ending in a dot, gives an empty or absent suffix and so
        // false. "Clip.MP4" yields "mp4" and matches.
        return dot >= 0 && VIDEO_SUFFIXES.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
