/*
 * An OkHttp interceptor that writes trace logs about each request and its response, chosen by the
 * log level set through setLogLevel and tested with HttpDebugFlags. Before proceeding it can log
 * an API start marker, the URL, a printable request body and the headers. After the chain returns
 * it logs the status code and, for a printable body, the full response text, decompressing gzip
 * first. Bodies are read from copies so the request sent and the response handed back stay
 * readable.
 */
package com.galsario.http;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingInterceptor implements Interceptor {
    private static final Logger logger = LoggerFactory.getLogger("ST-HTTP");

    private static final Charset charset = Charset.forName("UTF-8");

    /**
     * Zero until setLogLevel is called; each check passes it to HttpDebugFlags.
     */
    private int logLevel = 0;


    /**
     * Returns true for any Content-Encoding other than identity or gzip, e.g. br or deflate, so
     * those bodies are not logged; a missing header returns false.
     */
    private static boolean hasUnsupportedEncoding(Headers headers) {
        String contentEncodeing = headers.get("Content-Encoding");
        // skip binary or compression body
        return (contentEncodeing != null
                && !contentEncodeing.equalsIgnoreCase("identity")
                && !contentEncodeing.equalsIgnoreCase("gzip"));
    }

    /**
     * Joins the request tag and the request's hash code, e.g. tag login with hash 12345 gives
     * login@12345, so the start and end lines of one exchange can be matched.
     */
    private String requestTag(Request request) {
        Object tag = request.tag();

        final String hashCode = request.hashCode() + "";
        if (tag != null) {
            return tag + "@" + hashCode;
        } else {
            return hashCode;
        }
    }

    /**
     * Copies at most the first 64 bytes and decodes up to 16 code points from the copy, leaving
     * the buffer itself unread. A control character that is not whitespace, such as NUL, marks the
     * body as binary, while tab or newline does not. An empty buffer counts as printable.
     */
    static boolean isPrintable(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        final String requestTag = requestTag(request);

        if (HttpDebugFlags.isApiEnabled(logLevel)) {
            logger.trace("API:{}+", requestTag);
        }
        if (HttpDebugFlags.isUrlEnabled(logLevel)) {
            logger.trace("URL:{}:{}[{}]", request.method(), requestTag, request.url().toString());
        }
        if (HttpDebugFlags.isBodyEnabled(logLevel) && request.body() != null && !hasUnsupportedEncoding(request.headers())) {
            RequestBody requestBody = request.body();

            Buffer requestBodyBuffer = new Buffer();
            // Serializes the body into a separate buffer, so reading it for the log does not
            // consume what the chain will send; the charset falls back to UTF-8 when the content
            // type names none.
            requestBody.writeTo(requestBodyBuffer);
            Charset requestBodyCharset = charset;
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                requestBodyCharset = contentType.charset(charset);
            }

            if (isPrintable(requestBodyBuffer)) {
                logger.trace("BODY:{}:{}[{}]", request.method(), requestTag, requestBodyBuffer.readString(requestBodyCharset));
            }
        }

        if (HttpDebugFlags.isHeaderEnabled(logLevel)) {
            Headers requestHeader = request.headers();
            StringBuilder header = new StringBuilder();
            for (int i = 0; i < requestHeader.size(); i++) {
                header.append(requestHeader.name(i));
                header.append(":");
                header.append(requestHeader.value(i));
                header.append(";");
            }
            logger.trace("HEADER:{}:{}[{}]", request.method(), requestTag, header.toString());
        }

        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception ex) {
            // The failure is logged and rethrown unchanged, so callers see the same exception.
            logger.error("HTTP FAILED: " + ex);
            throw ex;
        }

        ResponseBody responseBody = response.body();

        if (HttpDebugFlags.isApiEnabled(logLevel)) {
            logger.trace("API:{}({})-", requestTag, response.code());
        }

        if (responseBody != null) {
            long contentLength = responseBody.contentLength();
            if (HttpDebugFlags.isResponseBodyEnabled(logLevel)) {
                if (HttpHeaders.hasBody(response) && !hasUnsupportedEncoding(response.headers())) {
                    BufferedSource source = responseBody.source();
                    // Requesting Long.MAX_VALUE bytes loads the whole body into the source's
                    // buffer without consuming it, so the returned response still has its body.
                    source.request(Long.MAX_VALUE); // Buffer the entire body.
                    Buffer responseBodyBuffer = source.buffer();

                    Long gzippedLength = null;
                    if ("gzip".equalsIgnoreCase(response.headers().get("Content-Encoding"))) {
                        gzippedLength = responseBodyBuffer.size();
                        // Decompresses a clone, so the compressed bytes stay in the source for the
                        // caller while the log uses the inflated copy; gzippedLength keeps the
                        // wire size for the summary line.
                        try (GzipSource gzippedResponseBody = new GzipSource(responseBodyBuffer.clone())) {
                            responseBodyBuffer = new Buffer();
                            responseBodyBuffer.writeAll(gzippedResponseBody);
                        }
                    }

                    Charset responseBodyCharset = charset;
                    MediaType contentType = responseBody.contentType();
                    if (contentType != null) {
                        responseBodyCharset = contentType.charset(charset);
                    }

                    // Returning here skips the size summary below but still hands back the
                    // untouched response.
                    if (!isPrintable(responseBodyBuffer)) {
                        logger.trace("RESPONSE:{}:{}[binary {}-byte body omitted]", request.method(), requestTag, responseBodyBuffer.size());
                        return response;
                    }

                    // A content length of 0 skips the text, while -1 for an unknown length still
                    // logs it; reading a clone leaves the buffer size intact for the summary.
                    if (contentLength != 0) {
                        logger.trace("RESPONSE:{}:{}[{}]", request.method(), requestTag, responseBodyBuffer.clone().readString(responseBodyCharset));
                    }

                    if (gzippedLength != null) {
                        logger.trace("RESPONSE:{}:{}[{}-byte, {}-gzipped-byte body]", request.method(), requestTag, responseBodyBuffer.size(), gzippedLength);
                    } else {
                        logger.trace("RESPONSE:{}:{}[{}-byte body]", request.method(), requestTag, responseBodyBuffer.size());
                    }
                }
            }
        }

        return response;
    }

    public LoggingInterceptor setLogLevel(int logLevel) {
        logger.trace("logLevel:{}", logLevel);
        this.logLevel = logLevel;
        return this;
    }
}
