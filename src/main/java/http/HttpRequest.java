/*
 * Performs a single HTTPS GET and returns its status code and UTF-8 body as a Crashlytics
 * HttpResponse. The constructor fixes the URL and query map, and addHeader collects headers
 * beforehand. execute then appends the encoded query, applies the 10-second timeouts and the
 * headers, reads the whole body and releases the connection.
 */
package http;

import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorkers;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.network.HttpResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequest {
    private static final String GET_METHOD = "GET";

    private static final int TIMEOUT_MS = 10 * 1000;
    private static final int BUFFER_SIZE = 8 * 1024;

    private final String url;
    /**
     * Must not be null, since buildQuery calls isEmpty on it.
     */
    private final Map<String, String> queryParams;
    private final Map<String, String> headers;

    public HttpRequest(String url, Map<String, String> queryParams) {
        this.url = url;
        this.queryParams = queryParams;

        headers = new HashMap<>();
    }

    /**
     * Keys are appended raw, values are URL-encoded as UTF-8, and null values become empty, so {a:
     * "x y", b: null} gives "a=x+y&b=". Pair order follows the map's iteration order.
     */
    private String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {
        if (params.isEmpty()) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        final Iterator<Map.Entry<String, String>> itor = params.entrySet().iterator();
        Map.Entry<String, String> param = itor.next();
        query.append(param.getKey())
                .append("=")
                .append(param.getValue() != null ? URLEncoder.encode(param.getValue(), "UTF-8") : "");
        while (itor.hasNext()) {
            param = itor.next();
            query.append("&")
                    .append(param.getKey())
                    .append("=")
                    .append(param.getValue() != null ? URLEncoder.encode(param.getValue(), "UTF-8") : "");
        }
        return query.toString();
    }

    /**
     * Joins with "?" when the URL has none, otherwise with "&" unless the URL already ends in "&";
     * "base?x=1" plus a=b gives "base?x=1&a=b". An empty query returns the URL unchanged.
     */
    private String buildUrl(String url, Map<String, String> params) throws UnsupportedEncodingException {
        String query = buildQuery(params);
        if (query.isEmpty()) {
            return url;
        }

        StringBuilder builder = new StringBuilder(url);
        if (url.contains("?")) {
            if (!url.endsWith("&")) {
                builder.append("&");
            }
        } else {
            builder.append("?");
        }
        builder.append(query);
        return builder.toString();
    }

    /**
     * Reads the stream to its end in 8 KB chunks.
     */
    private String readStream(InputStream is) throws IOException {
        Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        char[] buffer = new char[BUFFER_SIZE];
        StringBuilder builder = new StringBuilder();
        int length;
        while ((length = reader.read(buffer)) != -1) {
            builder.append(buffer, 0, length);
        }

        return builder.toString();
    }

    /**
     * The CrashlyticsWorkers thread check runs before any network work. The cast requires an https
     * URL. For error statuses, HttpURLConnection's getInputStream throws, so those responses reach
     * the caller as IOException rather than as an HttpResponse.
     */
    public HttpResponse execute() throws IOException {
        CrashlyticsWorkers.checkBlockingThread();
        HttpsURLConnection connection = null;
        InputStream is = null;
        String body = null;

        try {
            String reqUrl = buildUrl(url, queryParams);
            Logger.getLogger().v("GET Request URL: " + reqUrl);
            // This local url shadows the field, which buildUrl has already read.
            URL url = new URL(reqUrl);
            connection = (HttpsURLConnection) url.openConnection();

            connection.setReadTimeout(TIMEOUT_MS);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setRequestMethod(GET_METHOD);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.addRequestProperty(header.getKey(), header.getValue());
            }
            connection.connect();
            int statusCode = connection.getResponseCode();
            is = connection.getInputStream();
            if (is != null) {
                body = readStream(is);
            }
            return new HttpResponse(statusCode, body);
        } finally {
            if (is != null) {
                is.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Headers take effect only in execute; a repeated key replaces the earlier value. Returns this
     * for chaining.
     */
    public HttpRequest addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public HttpRequest addHeader(Map.Entry<String, String> entry) {
        return addHeader(entry.getKey(), entry.getValue());
    }

}
