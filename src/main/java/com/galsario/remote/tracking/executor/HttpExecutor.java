/*
 * Runs each HttpRequestBuilder as a blocking HttpURLConnection call on the base class thread pool.
 * execute wraps the request in HttpRequestTask, whose run opens the connection, turns the outcome
 * into a ResultCode, message and HttpResponse, and hands them to the callback. The task repeats
 * after a pause for as long as the callback asks for a retry. openConnection builds the connection
 * from the builder: an optional proxy taken from system properties, headers, timeouts and, for PUT
 * and POST, the request body.
 */
package com.galsario.remote.tracking.executor;

import android.os.Build;
import android.text.TextUtils;

import com.galsario.remote.tracking.AuthHeaders;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpExecutor extends BaseExecutor {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Tracking");

    @Override
    public void execute(HttpRequestBuilder request, ResultCallback callback) {
        submit(new HttpRequestTask(request, callback));
    }

    class HttpRequestTask implements Runnable {
        private final HttpRequestBuilder   request;
        private final ResultCallback callback;

        public HttpRequestTask(HttpRequestBuilder request, ResultCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Each pass of the loop opens a fresh connection; nothing from the previous attempt is
            // reused.
            boolean retry;
            do {
                retry = false;
                HttpURLConnection c = null;
                InputStream       stream = null;
                ResultCode        resultCode = ResultCode.RESULT_UNKNOWN;
                HttpResponse      httpResponse = null;
                String            message = null;
                try {
                    c = openConnection();
                    if (c != null) {
                        int responseCode = c.getResponseCode();
                        try {
                            // HttpURLConnection throws here for error statuses such as 404, so the
                            // stream stays null and the response carries only the status code.
                            stream = c.getInputStream();
                        } catch (IOException e) {
                            //do nothing
                        }
                        // Any received status, including 4xx and 5xx, counts as success; only
                        // exceptions produce the other codes.
                        resultCode = ResultCode.RESULT_SUCC;
                        message = c.getResponseMessage();
                        httpResponse = new HttpResponse(responseCode, stream);
                    }
                } catch (Throwable e) {
                    // Catching Throwable lets the AssertionError from a malformed URL also reach
                    // the callback, where it maps to RESULT_UNKNOWN.
                    resultCode = toResultCode(e);
                    message = e.toString();
                } finally {
                    LOG.debug("HttpRequest:{} - {} ({})", request, (httpResponse != null)?httpResponse.getStatusCode():null, resultCode);
                    if (callback != null) {
                        // The callback runs before disconnect and close, so it must read the body
                        // inside onResult; the stream is closed once it returns.
                        retry = callback.onResult(resultCode, message, httpResponse);
                    }
                    if (c != null) {
                        c.disconnect();
                    }
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (retry) {
                    try {
                        // Waits 5 seconds before retrying; an interrupt, such as the one sent by
                        // cancel(), ends the task without retrying.
                        Thread.sleep(5000L);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            } while (retry);
        }

        private HttpURLConnection openConnection() throws IOException {
            HttpURLConnection uc = null;
            java.net.URL url = null;
            try {
                url = request.buildUri().toURL();
            } catch (MalformedURLException e) {
                throw new AssertionError(e);
            }

            HttpRequestBuilder.HttpMethod method = request.getMethod();

            // Use proxy if configured
            if (isUseProxy()) {
                // The proxy address comes from JVM system properties; setProxy only switches the
                // proxy on and supplies credentials.
                String proxyHost = System.getProperty("http.proxyHost");
                String proxyPortString = System.getProperty("http.proxyPort");
                int proxyPort = -1;
                if (!TextUtils.isEmpty(proxyHost)) {
                    try {
                        // A missing or non-numeric port throws NumberFormatException and leaves
                        // -1, so no proxy is used.
                        proxyPort = Integer.parseInt(proxyPortString);
                    } catch (NumberFormatException e) {
                        LOG.error("Parser system http.proxyPort:\n", e);
                    }
                }
                if (!TextUtils.isEmpty(proxyHost) && (proxyPort > 0) ) {
                    PasswordAuthentication authentication = getAuthentication();
                    if ((authentication != null) && !TextUtils.isEmpty(authentication.getUserName())) {
                        // on API 26+ an authenticated proxy falls back to a direct connection
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            uc = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
                            // Proxy credentials are sent up front as a Basic header built by
                            // AuthHeaders.
                            uc.setRequestProperty("Proxy-Authorization", AuthHeaders.buildBasicHeader(authentication.getUserName(), String.valueOf(authentication.getPassword())));
                        }
                    } else {
                        uc = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
                    }
                }
            }

            // Reached when the proxy is off, the properties are incomplete, or the authenticated
            // branch was skipped.
            if (uc == null) {
                uc = (HttpURLConnection) url.openConnection();
            }

            uc.setRequestMethod(method.toString());
            uc.setRequestProperty("Accept", "*/*");
            uc.setRequestProperty("User-Agent", request.getUserAgent());
            uc.setRequestProperty("Accept-Language", request.getAcceptLanguage());
            if (request.getReferer() != null) {
                uc.setRequestProperty("Referer", request.getReferer());
            }
            if (request.getAuthToken() != null) {
                // The token is appended after "Basic " unchanged; no encoding happens here.
                uc.setRequestProperty("Authorization", "Basic "+ request.getAuthToken());
            }

            // Both timeouts are 5000 * 3 = 15000 ms.
            uc.setConnectTimeout(HttpRequestBuilder.DEFAULT_TIMEOUT * 3);
            uc.setReadTimeout(HttpRequestBuilder.DEFAULT_TIMEOUT * 3);

            byte[] reqData = null;
            switch (method) {
                // don't add a body to GET anyway
                case PUT:
                case POST:
                    reqData = request.getBodyBytes();

                    try {
                        uc.setDoOutput(true);
                        // Fixed-length mode sends reqData.length as Content-Length and streams
                        // without buffering, and writing the body here opens the connection. On
                        // failure the connection is disconnected before the exception propagates
                        // to run.
                        uc.setFixedLengthStreamingMode(reqData.length);
                        uc.getOutputStream().write(reqData);
                    } catch (IOException e) {
                        uc.disconnect();
                        throw e;
                    }
                    break;
                case GET:
                case DELETE:
                    break;
                default:
                    throw new IllegalArgumentException("Invalid http method:"+ method);
            }

            // Logs the final method, URL and Referer only when logRequests is on.
            if (BaseExecutor.logRequests) {
                LOG.trace("{}@{}:{} {}, Referer:{}",
                        uc.getClass().getSimpleName(), Integer.toHexString(uc.hashCode()), uc.getRequestMethod(), uc.getURL().toString(),
                        uc.getRequestProperty("Referer"));
            }
            return uc;
        }
    }
}
