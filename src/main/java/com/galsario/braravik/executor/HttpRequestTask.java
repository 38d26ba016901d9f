/*
 * Runs one HTTP exchange through OkHttp for a BraravikHttpRequest and reports each attempt to the
 * listener, repeating while the listener asks for it. Each attempt builds a fresh client from the
 * inherited TLS, proxy and timeout settings, adds headers taken from request fields, and executes
 * the call synchronously on the thread that calls run. The outcome is folded into a Response
 * carrying a Result: success, a failed status, or a code derived from the exception's cause chain
 * by toResultCode. The finally block reports every attempt and decides whether to loop, sleeping
 * five seconds between attempts.
 */
package com.galsario.braravik.executor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Strings;
import com.galsario.braravik.json.BraravikCustomHttpHeader;
import com.galsario.braravik.security.AllowAllHostnameVerifier;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Route;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util.UrlUtils;

/**
 * Handle the OkHttp request
 */
public class HttpRequestTask extends BaseExecutor {
    private static final Logger         LOG        = LoggerFactory.getLogger("ST-Braravik");
    /**
     * The pattern hard-codes the 'GMT' suffix, so the formatter's time zone must be GMT for the
     * text to be correct; the constructor sets it.
     */
    private final        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    public HttpRequestTask(BraravikHttpRequest request, Listener listener) {
        // Callers that do not need an id get 0, which is passed back in onFinished.
        this(0, request, listener);
    }

    public HttpRequestTask(int id, BraravikHttpRequest request, Listener listener) {
        super(id, request, listener);
        // Without this the formatter would print local time followed by the literal GMT label.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Walks the whole cause chain, so a matching cause deeper in the chain overrides what an outer
     * exception matched. Example: an IOException wrapping a CertificateExpiredException first
     * yields HTTP_RESULT_FAILED, then at the cause CERT_UNTRUST, CERT_INVALID and finally
     * CERT_EXPIRED.
     */
    private Result toResultCode(Throwable ex) {
        Result retCode = Result.HTTP_RESULT_UNKNOWN;

        // A Throwable with no IOException or security exception anywhere in its chain leaves
        // HTTP_RESULT_UNKNOWN.
        for (; ex != null; ex = ex.getCause()) {
            // General IO exceptions - catches most network/server issues
            if (ex instanceof IOException) {
                retCode = Result.HTTP_RESULT_FAILED;
                String msg = ex.getMessage();

                // Hostname verification failure
                if (!Strings.isNullOrEmpty(msg) && msg.startsWith("Hostname") && msg.endsWith("not verified")) {
                    // Hostname mismatches arrive as plain IOExceptions, so only the message text
                    // distinguishes them from other IO failures.
                    retCode = Result.HTTP_RESULT_CERT_UNTRUST;
                }
            }

            // Check for timeout and connection issues
            if (ex instanceof InterruptedIOException || ex instanceof UnknownHostException || ex instanceof SocketException) {
                // These are IOException subclasses, so this check deliberately overwrites the
                // FAILED set just above.
                retCode = Result.HTTP_RESULT_TIMEOUT;
                String msg = ex.getMessage();

                // Some timeout errors might actually be SSL/TLS issues, check the message
                if (!Strings.isNullOrEmpty(msg) && (msg.contains("SSL") || msg.contains("TLS"))) {
                    retCode = Result.HTTP_RESULT_CERT_UNTRUST;
                }
            }

            // SSL/TLS specific exceptions - check general SSL exceptions first
            if (ex instanceof SSLException || ex instanceof GeneralSecurityException) {
                // SSLException also extends IOException, so within one iteration the blocks run in
                // order and this later check takes priority over the two above.
                retCode = Result.HTTP_RESULT_CERT_UNTRUST;

                // More specific certificate checks (these are subclasses of GeneralSecurityException)
                if (ex instanceof CertificateException) {
                    retCode = Result.HTTP_RESULT_CERT_INVALID;
                }

                // Both are CertificateException subclasses, so this overrides CERT_INVALID set on
                // the previous line.
                if (ex instanceof CertificateExpiredException || ex instanceof CertificateNotYetValidException) {
                    retCode = Result.HTTP_RESULT_CERT_EXPIRED;
                }

                // SSL protocol and handshake specific (these extend SSLException)
                if (ex instanceof SSLProtocolException) {
                    retCode = Result.HTTP_RESULT_SSL_PROTOCOL_ERROR;
                }

                // SSLHandshakeException and SSLProtocolException are siblings, so at most one of
                // these two assignments applies to a given exception.
                if (ex instanceof SSLHandshakeException) {
                    retCode = Result.HTTP_RESULT_SSL_HANDSHAKE_ERROR;
                }
            }
        }

        return retCode;
    }

    @Override
    public void run() {
        // Each iteration rebuilds the client, request and response builder, so no status code or
        // message from an earlier attempt carries over.
        do {
            Response.ResponseBuilder responseBuilder = Response.builder().setRequest(getRequest());
            Result                   result          = Result.HTTP_RESULT_UNKNOWN;
            // A failed HTTP response is reported to the listener but never retried
            boolean                  requestFailed   = false;

            try {

                logRequest(getRequest());
                logRequestDetails(getRequest().getHttpMethod(), getRequest().buildUrl(), getRequest());
                // Create OkHttpClient
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

                // configure HTTPS
                if (getSslSocketFactory() != null && getTrustManager() != null) {
                    // OkHttp's sslSocketFactory overload needs the trust manager as well, so
                    // custom TLS is applied only when both are supplied; otherwise platform
                    // defaults are used.
                    clientBuilder.sslSocketFactory(getSslSocketFactory(), getTrustManager());
                }

                if (!isVerifyHostname()) {
                    clientBuilder.hostnameVerifier(new AllowAllHostnameVerifier());
                }

                // Setup proxy
                if (isProxyEnabled()) {
                    // Proxy host and port come from JVM system properties, not from the request;
                    // both must be non-empty for a proxy to be set.
                    String proxyHost = System.getProperty("http.proxyHost");
                    String proxyPort = System.getProperty("http.proxyPort");

                    if (!Strings.isNullOrEmpty(proxyHost) && !Strings.isNullOrEmpty(proxyPort)) {
                        try {
                            int port = Integer.parseInt(proxyPort);
                            // Parsing failures fall to the catch below; an out-of-range port
                            // silently skips the proxy.
                            if (port >= 0 && port <= 65535) { // Range validation
                                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, port));
                                clientBuilder.proxy(proxy);

                                final PasswordAuthentication proxyAuth = getProxyAuth();
                                if (proxyAuth != null) {
                                    clientBuilder.proxyAuthenticator(new Authenticator() {
                                        @Override
                                        public @Nullable Request authenticate(@Nullable Route route, @NonNull okhttp3.Response response) throws IOException {
                                            // OkHttp calls this after a proxy challenge and
                                            // resends the returned request with Basic credentials
                                            // attached.
                                            String credential = Credentials.basic(proxyAuth.getUserName(), String.valueOf(proxyAuth.getPassword()));
                                            return response.request().newBuilder().header("Proxy-Authorization", credential).build();
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            // Any exception here is logged and the request continues with whatever
                            // proxy settings were applied before it was thrown.
                            LOG.warn("Failed to setup proxy {}:{} - {}", proxyHost, proxyPort, e.getMessage());
                        }
                    }
                }

                // Setup Timeout
                clientBuilder.connectTimeout(getConnectTimeout(), TimeUnit.SECONDS);
                clientBuilder.readTimeout(getReadTimeout(), TimeUnit.SECONDS);
                // The whole-call limit is the sum of the two phases; for example connect 10 s and
                // read 30 s give a 40 s cap on the entire call.
                clientBuilder.callTimeout(getConnectTimeout() + getReadTimeout(), TimeUnit.SECONDS);

                OkHttpClient client = clientBuilder.build();

                // Build Request Body
                RequestBody requestBody = null;
                // An empty or null body array leaves requestBody null, so no body is sent.
                if (getRequest().getBodyBytes() != null && getRequest().getBodyBytes().length > 0) {
                    requestBody = RequestBody.create(
                            getRequest().getContentType() != null ? MediaType.parse(getRequest().getContentType()) : null,
                            getRequest().getBodyBytes()
                    );
                }

                // Build Request
                Request.Builder requestBuilder = new Request.Builder()
                        .url(getRequest().buildUrl())
                        .method(getRequest().getHttpMethod().toString(), requestBody);

                // Add http-header
                requestBuilder.addHeader("Accept", "*/*");
                if (!Strings.isNullOrEmpty(getRequest().getApiKey())) {
                    requestBuilder.addHeader("User-Agent", getRequest().getApiKey());
                }

                if (!Strings.isNullOrEmpty(getRequest().getEndpoint())) {
                    requestBuilder.addHeader("Accept-Language", getRequest().getEndpoint());
                }

                requestBuilder.addHeader("Date", dateFormat.format(new Date()));

                if (!Strings.isNullOrEmpty(getRequest().getRequestPath())) {
                    requestBuilder.addHeader("Referer", getRequest().getRequestPath());
                }

                if (!Strings.isNullOrEmpty(getRequest().getSignature())) {
                    requestBuilder.addHeader("X-SP-DevUUID", getRequest().getSignature());
                }

                if (!Strings.isNullOrEmpty(getRequest().getAccountId())) {
                    requestBuilder.addHeader("Connection", getRequest().getAccountId());
                }

                //  Custom header
                BraravikCustomHttpHeader customHeader = getRequest().getCustomHeader();
                if (customHeader != null && customHeader.getKeyValueMap() != null) {
                    for (Map.Entry<String, String> entry : customHeader.getKeyValueMap().entrySet()) {
                        requestBuilder.addHeader(entry.getKey(), entry.getValue());
                    }
                    // send custom header in single line
                    requestBuilder.addHeader("From", customHeader.toSingleLineString());
                }

                // Authorization header
                if (!Strings.isNullOrEmpty(getRequest().getAccessToken())) {
                    requestBuilder.addHeader("Authorization", getRequest().getAccessToken());
                }

                if (!Strings.isNullOrEmpty(getRequest().getContentType())) {
                    requestBuilder.addHeader("Content-Type", getRequest().getContentType());
                }

                Request request = requestBuilder.build();
                // Logs the headers of the built request, so it shows exactly what is sent.
                logHeaders(getRequest().getHttpMethod(), request.headers().toMultimap(), getRequest());

                // execute request
                try (okhttp3.Response response = client.newCall(request).execute()) {
                    // try-with-resources closes the response and its body after this block, so the
                    // body must be read inside it.
                    responseBuilder.setCode(response.code()).setMessage(response.message());

                    // isSuccessful covers status 200 through 299.
                    if (response.isSuccessful()) {
                        responseBuilder.readContent(response.body().byteStream());
                        result = Result.HTTP_RESULT_SUCC;
                        // Handle redirection detection
                        URL requestUrl = getRequest().buildUrl();
                        // OkHttp's response.request() is the request after any redirects were
                        // followed, so comparing it with the original URL detects a move to
                        // another host or port.
                        URL finalUrl   = response.request().url().url();

                        if (getListener() != null && UrlUtils.isDifferentHostOrPort(requestUrl, finalUrl)) {
                            // An explicit port of -1 means none in the URL, so the scheme default
                            // is reported instead, for example 443 for https.
                            getListener().onRedirect(finalUrl.getHost(),
                                    finalUrl.getPort() != -1 ? finalUrl.getPort() : finalUrl.getDefaultPort());
                        }
                    } else {
                        LOG.warn("Failed to request {} {} - {} {}",
                                response.request().method(), response.request().url(),
                                response.code(), response.message());
                        if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                            // Only a 503 response has its Retry-After header copied into the
                            // response extras.
                            responseBuilder.putExtra("Retry-After", response.header("Retry-After"));
                        }
                        result = Result.HTTP_RESULT_FAILED;
                        // Marks a server answer with a non-success status, which ends the loop
                        // after reporting even if the listener asks to retry.
                        requestFailed = true;
                    }
                }
            } catch (Throwable ex) {
                if (isErrorLogEnabled()) {
                    LOG.warn("Failed by exception\n", ex);
                }
                // requestFailed stays false on this path, so exceptions such as timeouts remain
                // eligible for a retry.
                result = toResultCode(ex);
                responseBuilder.setMessage(ex.getMessage());
            } finally {
                // Runs on every path, success, failed status or exception, so each attempt
                // produces exactly one logged and reported Response.
                Response response = responseBuilder.setResult(result).build();
                logResponse(getRequest(), response);
                logResult(getRequest(), result, response.getCode());
                // Without a listener there is no one to ask about retrying, so the task ends after
                // a single attempt.
                if (getListener() == null) {
                    return;
                }
                // The listener's return value is the retry decision: true asks for another
                // attempt.
                boolean retryContinue = getListener().onFinished(getId(), response);

                if (retryContinue && !requestFailed) {
                    try {
                        // Fixed five-second pause before the next iteration rebuilds and resends
                        // the request.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        LOG.warn("Retry interval interrupted");
                        // Restores the interrupt flag so code above this task can still see the
                        // interruption, then stops without retrying.
                        Thread.currentThread().interrupt();
                        return;
                    }
                } else {
                    return;
                }
            }
        } while (true);
    }
}
