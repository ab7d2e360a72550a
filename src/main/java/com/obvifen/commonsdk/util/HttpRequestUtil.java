/*
 * Sends one blocking form POST and returns the whole reply as UTF-8 text, so callers must run it
 * off the UI thread, as ComsdkRequest does.
 */
package com.obvifen.commonsdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpRequestUtil {

    /**
     * POSTs params form-encoded in UTF-8 (a null value goes as empty) and returns the body.
     *
     * @throws IOException when the server can't be reached or answers other than 200
     */
    public static String doRequest(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Pairs are joined with '&' in the map's own order. For example, a=1 and b="x y" give
            // a=1&b=x+y, because URLEncoder turns spaces into '+'.
            if (body.length() > 0) body.append('&');
            String value = entry.getValue() == null ? "" : entry.getValue();
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Up to 10 s to connect and 30 s for each read, so a dead server fails within those
            // bounds instead of holding the worker forever.
            con.setConnectTimeout(10 * 1000);
            con.setReadTimeout(30 * 1000);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream os = con.getOutputStream();
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            os.close();
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + con.getResponseCode() + " from " + url);
            }
            InputStream is = con.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            is.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // disconnect sits in finally, so the connection is released on every path, including
            // the thrown non-200 case.
            con.disconnect();
        }
    }
}
