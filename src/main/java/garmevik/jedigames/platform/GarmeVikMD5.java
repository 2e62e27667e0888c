/*
 * Builds the request signature over all parameters; because of the sort, the result does not
 * depend on the map's insertion order. md5Hex is also used by GarmeVikUtil.getSignMd5Str.
 */
package garmevik.jedigames.platform;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request sign: every entry of the map sorted by key, "key=value" joined by "&", the key string
 * appended, MD5 of the UTF-8 bytes as 32 lower-case hex digits. A null value counts as "".
 */
public class GarmeVikMD5 {

    public static String md5(Map<String, Object> map, String key) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts keys by String.compareTo, so upper-case keys come before
        // lower-case ones, and it leaves the caller's map untouched. A null key makes the copy
        // throw.
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(map).entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            Object value = entry.getValue();
            // Example: {b=2, a=1} with key "k" signs the text "a=1&b=2k". Values are not
            // URL-encoded here, unlike in GarmeVikMap2String.
            sb.append(entry.getKey()).append("=").append(value == null ? "" : String.valueOf(value));
        }
        sb.append(key == null ? "" : key);
        try {
            return md5Hex(sb.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * MD5 of the bytes as 32 lower-case hex digits.
     */
    static String md5Hex(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff gives 0..255 and %02x pads to two digits, so 10 becomes "0a" and the
                // 16-byte digest always gives 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
