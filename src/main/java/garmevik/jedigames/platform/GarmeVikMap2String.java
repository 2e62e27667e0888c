/*
 * Builds the query text of a request, ordered exactly as GarmeVikMD5 orders the entries it signs.
 */
package garmevik.jedigames.platform;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Query string of a request: entries sorted by key, "key=" + the URL-encoded value joined by "&".
 * A null value counts as "", as in GarmeVikMD5.
 */
public class GarmeVikMap2String {

    public static String mapToString(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(map).entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            Object value = entry.getValue();
            String text = value == null ? "" : String.valueOf(value);
            try {
                // Only values are encoded; keys are written as they are. URLEncoder uses form
                // encoding, so "a b&c" becomes "a+b%26c".
                sb.append(entry.getKey()).append("=").append(URLEncoder.encode(text, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        return sb.toString();
    }
}
