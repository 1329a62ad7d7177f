/*
 * Builds a query-like text from a path and a RequestMap, hashes it with MD5 and returns the hex
 * digest; it keeps no state.
 */
package cn.solvavan.app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import commonlibrary.volley.RequestMap;

/**
 * Makes the token parameter of a request to the rental server.
 */
public class RequestSigner {

    /**
     * The lower-case hex MD5 of the path followed by the parameters the map holds now, as
     * "path?key=value&amp;key=value" in the order they were put. Parameters put later are not covered.
     */
    public static String sign(String path, RequestMap params) {
        StringBuilder text = new StringBuilder(path).append('?');
        for (Map.Entry<String, String> param : params.entrySet()) {
            // The first parameter follows '?' directly and each later one gets '&'. With path "a"
            // and x=1, y=2 the text is "a?x=1&y=2"; with an empty map it is just "a?".
            if (text.charAt(text.length() - 1) != '?') {
                text.append('&');
            }
            text.append(param.getKey()).append('=').append(param.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff gives 0 to 255 and %02x pads to two digits, so the result is
                // always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this should not happen; it is rethrown unchecked
            // rather than declared.
            throw new IllegalStateException(e);
        }
    }
}
