package base.study.common.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The enc parameter that goes with a puid in web page URLs (MD5, hex). */
public class PuidEncoder {
    public static String encode(String puid) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(puid.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
