/*
 * Builds a form-encoded POST body from a map.
 */
package game.syronor.billing;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpUtil {
    /**
     * POSTパラメータを "k=v&k2=v2" の形（UTF-8でURLエンコード）にする
     */
    public static String encodePostParam(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // HashMap has no fixed order, so the pair order may vary and an empty map gives an empty
        // string; for example, key a with value "1 2" becomes a=1+2.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8"));
            sb.append("=");
            sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
