/*
 * Builds a query string of form-encoded key=value pairs joined by &, in the map's iteration order,
 * using UTF-8.
 */
package appmain;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlQuery {
    public static String toQueryString(Map params) {
       try {
          String urlParams = "";
          for (Object entryO : params.entrySet()) {
             Map.Entry entry = (Map.Entry) entryO;
             if (urlParams.length() > 0) {
                urlParams += "&";
             }
             // Keys and values are cast to String, so other types fail; for example {a=1 b, c=x&y}
             // gives a=1+b&c=x%26y, and an empty map gives "".
             urlParams += URLEncoder.encode((String) entry.getKey(), "UTF-8") + "=" +
                              URLEncoder.encode((String) entry.getValue(), "UTF-8");
          }
          return urlParams;
       } catch (UnsupportedEncodingException e) {
          Log.error(e);
          throw new RuntimeException("Failed to encode args.", e);
       }
    }
}
