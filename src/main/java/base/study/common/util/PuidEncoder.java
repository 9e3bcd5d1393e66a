/*
 * Leaves the whole encoding of the puid to Md5Utils.md5.
 */
package base.study.common.util;

import e.common.digest.Md5Utils;

/** The enc parameter that goes with a puid in web page URLs (MD5, hex). */
public class PuidEncoder {
    public static String encode(String puid) {
        return Md5Utils.md5(puid);
    }
}
