/*
 * Hashes strings with MD5 into lowercase hex, and uses that hash to map each URL to a fixed file
 * name in a url_cache folder under the temporary directory.
 */
package e.common.digest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 hex digests, and the cache file that a URL's download is kept in. */
public final class Md5Utils {
    private Md5Utils() {
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns the signed byte into 0 to 255, so -1 prints as ff rather than
                // ffffffff; each byte gives two digits, 32 in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The path under the cache directory (java.io.tmpdir) named by the URL's MD5. */
    public static String getCacheFilePath(String url) {
        File dir = new File(System.getProperty("java.io.tmpdir"), "url_cache");
        // The folder is created on every call and the result is ignored; the same URL always gives
        // the same path, whether or not the file exists.
        dir.mkdirs();
        return new File(dir, md5(url)).getPath();
    }
}
