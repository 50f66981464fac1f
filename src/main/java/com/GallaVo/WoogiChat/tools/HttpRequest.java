/*
 * Form-encodes a map, POSTs it with HttpURLConnection and reads the whole reply as UTF-8 text. Any
 * exception ends in the empty string, so a failure can't be told apart from an empty reply.
 */
package com.GallaVo.WoogiChat.tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpRequest {

    /** POSTs params, form-encoded; returns the reply's body, or "" when the request fails. */
    public static String sendPost(String url, Map<String, String> params) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (body.length() > 0)
                    body.append('&');
                // For example, {"a": "1 2"} becomes a=1+2; pairs follow the map's iteration order
                // and are joined by &.
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            // getInputStream throws for 4xx and 5xx statuses, so those replies also come back as
            // "".
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
                reply.write(buffer, 0, n);
            in.close();
            conn.disconnect();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
