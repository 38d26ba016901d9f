/*
 * Uploads one file or input stream to a URL over HTTP or HTTPS, optionally wrapped as a single
 * multipart/form-data part. An UploadTask, filled in through its Builder, carries the target, the
 * body source and the request options. upload and uploadAsync submit an UploadCall to a lazily
 * created executor, while executeUpload runs it on the caller's thread. UploadCall.call repeats
 * doUpload for as long as the listener's onFailure returns true, and any 2xx status counts as
 * success. unwrapCertificateException searches a failure's cause chain so that listeners receive
 * certificate-related errors.
 */
package com.galsario.braravik.service;

import app.util.UrlUtils;

import androidx.annotation.Nullable;

import com.galsario.braravik.security.SslSettings;
import com.galsario.braravik.security.TrustStore;
import com.galsario.remote.ssl.FilteringSslSocketFactory;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadService {
    private final Logger log = LoggerFactory.getLogger("ST-UploadService");

    public static final String CONTENT_TYPE_MULTIPART = "multipart/form-data";
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_FORM_URLENCODED = "application/x-www-form-urlencoded";
    public static final String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream";
    public static final String CONTENT_TYPE_TEXT = "text/plain";
    public static final String UTF8_CHARSET = "utf-8";

    public static final int STATUS_ERROR = -2;
    public static final int STATUS_FAILED = -1;
    public static final int STATUS_SUCCESS = 1;

    /**
     * These two build the multipart delimiter lines: "--" + boundary + CRLF opens the part, and
     * "--" + boundary + "--" + CRLF closes the body.
     */
    private final String twoHyphens = "--";
    private final String crlf = "\r\n";

    /**
     * Its socket factory is wrapped for every HTTPS connection, and its server certificates are
     * what getAcceptedIssuers returns.
     */
    private SslSettings certificateStore = TrustStore.getInstance().getDefaultClient();
    /**
     * Installed on HTTPS connections only while skipHostnameVerification is false.
     */
    private HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    /**
     * Created on the first asynchronous upload, and again whenever the previous pool has been shut
     * down.
     */
    private ScheduledExecutorService executor;

    private boolean debugEnabled;
    private boolean skipHostnameVerification;

    /**
     * The boolean from onFailure decides whether UploadCall.call retries the same task; onProgress
     * receives the expected total and the running count of bytes written.
     */
    public interface UploadListener {
        void onSuccess(UploadTask task);

        boolean onFailure(UploadTask task, String error, Throwable e);

        void onProgress(long total, long progress);
    }

    /**
     * Binds one task to an optional listener and dispatcher; when a dispatcher is given, progress
     * callbacks are posted through it instead of running on the upload thread.
     */
    private class UploadCall implements Callable<Boolean> {
        private final UploadTask task;
        private final UploadListener listener;
        private final TaskDispatcher dispatcher;

        public UploadCall(UploadTask task) {
            this(task, null);
        }

        public UploadCall(UploadTask task, UploadListener listener) {
            this(task, listener, null);
        }

        public UploadCall(UploadTask task, UploadListener listener, TaskDispatcher dispatcher) {
            this.task = task;
            this.listener = listener;
            this.dispatcher = dispatcher;
        }

        /**
         * Returns true only for a 2xx response; IOExceptions and other failures propagate to
         * call(), and the connection is disconnected in the finally block even when writing fails.
         */
        private boolean doUpload() throws IOException {
            String charset;
            String method, contentType;
            // A fresh random boundary is made for each attempt, retries included, and it must
            // match between the header and the body delimiters.
            String boundary = UUID.randomUUID().toString();
            String line = crlf;
            HttpURLConnection httpURLConnection = null;
            boolean ret = false;
            try {
                URL url = new URL(task.url);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                if (httpURLConnection instanceof HttpsURLConnection) {
                    FilteringSslSocketFactory sslSocketFactory = new FilteringSslSocketFactory(getCertificateStore().getSocketFactory());
                    ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(sslSocketFactory);
                    // When skipping, no verifier is set here, so the connection keeps the one it
                    // was created with.
                    if (!skipHostnameVerification) {
                        ((HttpsURLConnection) httpURLConnection).setHostnameVerifier(getHostnameVerifier());
                    }
                }
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setUseCaches(false);
                if (task.readTimeout != null)
                    httpURLConnection.setReadTimeout(task.readTimeout);
                if (task.connectTimeout != null)
                    httpURLConnection.setConnectTimeout(task.connectTimeout);
                // An empty or null method falls back to PUT, and an empty charset falls back to
                // utf-8.
                method = UrlUtils.isEmpty(task.method) ? "PUT" : task.method;
                httpURLConnection.setRequestMethod(method);
                charset = UrlUtils.isEmpty(task.charset) ? UTF8_CHARSET : task.charset;
                // With noContentType set, no Content-Type header is sent and contentType stays
                // null, so the body is sent raw without multipart framing.
                if (!task.noContentType) {
                    // For example, an unset type sends "multipart/form-data;boundary=<uuid>" and
                    // wraps the body, while "application/json" is sent as given and the bytes go
                    // out unwrapped.
                    contentType = UrlUtils.isEmpty(task.contentType) ? CONTENT_TYPE_MULTIPART : task.contentType;
                    if (CONTENT_TYPE_MULTIPART.equals(contentType)) {
                        httpURLConnection.setRequestProperty("Content-Type", contentType + ";boundary=" + boundary);
                    } else {
                        httpURLConnection.setRequestProperty("Content-Type", contentType);
                    }
                } else {
                    contentType = null;
                }
                // Reads back the request headers; the values are not used
                for (String key : httpURLConnection.getRequestProperties().keySet()) {
                    httpURLConnection.getRequestProperty(key);
                }

                try (DataOutputStream outputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                     InputStream inputStream = task.file != null ? new FileInputStream(task.file) : task.stream) {
                    // The part header is the boundary line, a Content-Disposition with field name
                    // "file" and the task's fileName, an octet-stream Content-Type, and then the
                    // blank line that separates the header from the data.
                    if (CONTENT_TYPE_MULTIPART.equals(contentType)) {
                        StringBuffer _buffer = new StringBuffer();
                        _buffer.append(twoHyphens).append(boundary).append(crlf)
                                .append("Content-Disposition: form-data; name=\"file\"; filename=\"" + task.fileName + "\"" + crlf)
                                .append("Content-Type: " + CONTENT_TYPE_OCTET_STREAM + "; charset=" + charset + crlf).append(crlf)
                        ;
                        outputStream.write(_buffer.toString().getBytes());
                    }

                    /* reading contents */
                    byte[] buffer = new byte[1024];
                    int current;
                    Long length;
                    try {
                        // available() only estimates the bytes readable without blocking, so a
                        // stream's total can be smaller than what is actually sent; any exception
                        // leaves the length null, which turns off progress reports.
                        length = task.file != null ? task.file.length() : ((long) task.stream.available());
                    } catch (Exception e) {
                        length = null;
                    }
                    long progress = 0;

                    // For example, a 2500-byte file is read as 1024, 1024 and 452 bytes, reporting
                    // 1024, 2048 and 2500 of 2500.
                    while ((current = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, current);
                        progress += current;
                        if (listener != null && length != null) {
                            if (dispatcher != null) {
                                // Copies into final locals so that each posted lambda captures its
                                // own snapshot rather than the changing counter.
                                final long _progress = progress;
                                final Long _length = length;
                                dispatcher.post(() -> reportProgress(_length, _progress));
                            } else {
                                listener.onProgress(length, progress);
                            }
                        }
                    }

                    // The leading CRLF ends the file data before the closing delimiter.
                    if (CONTENT_TYPE_MULTIPART.equals(contentType)) {
                        outputStream.write(line.getBytes());
                        outputStream.write((twoHyphens + boundary + twoHyphens + line).getBytes());
                    }

                    /* Upload stream and receiving response */
                    outputStream.flush();
                    // getResponseCode finishes sending the request and reads the status; 200 is
                    // logged at debug level and every other code at warn.
                    int code = httpURLConnection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        log.debug("upload:@{}, length:{}, Response:{}({})", task.hashCode(), length, code, httpURLConnection.getResponseMessage());
                    } else {
                        log.warn("upload:@{}, length:{}, Response:{}({})", task.hashCode(), length, code, httpURLConnection.getResponseMessage());
                    }
                    // Integer division groups the codes by class: 201/100 is 2 and counts as
                    // success, while 304/100 is 3 and counts as failure.
                    ret = (code / 100) == 2;
                }
            } finally {
                if (httpURLConnection != null)
                    httpURLConnection.disconnect();
            }
            return ret;
        }

        private void reportProgress(Long length, long progress) {
            listener.onProgress(length, progress);
        }

        @Override
        public Boolean call() {
            boolean success = false;
            try {
                boolean retry = true;
                while (retry) {
                    try {
                        if (isDebugEnabled()) {
                            log.info("API:{}@{}+", task.url, task.hashCode());
                        }
                        success = doUpload();
                        if (isDebugEnabled()) {
                            log.info("upload:@{}-, ret:{}", task.hashCode(), success);
                        }
                        retry = false;
                        if (listener != null) {
                            // A non-2xx response reports a fixed message with no throwable.
                            if (!success) retry = listener.onFailure(task, "http response not 200", null);
                            else listener.onSuccess(task);
                        }
                    } catch (Throwable exception) {
                        if (isDebugEnabled()) {
                            log.error("upload:@{}-, exception:{}", task.hashCode(), exception.getMessage(), exception);
                        } else {
                            log.error("upload:@{}, error:{}", task.hashCode(), exception.getMessage(), exception);
                        }
                        retry = false;
                        if (listener != null) {
                            // Passes the certificate-related cause found in the chain, or null
                            // when there is none.
                            Throwable cause = unwrapCertificateException(exception);
                            retry = listener.onFailure(task, exception.getMessage(), cause);
                        }
                    }
                    if (retry)
                        log.trace("upload retry:{}", retry);
                }
            } catch (Exception throwable) {
                // Catches exceptions thrown by the listener callbacks themselves, which ends the
                // loop.
                log.error("Execute upload task failed - {}", throwable.getMessage());
            }
            return success;
        }
    }

    /**
     * Walks the whole cause chain, and later matches overwrite earlier ones, so the deepest match
     * wins; the result is null when nothing matches. An IOException whose message has the form
     * "Hostname … not verified" becomes a new CertificateException. Expired and not-yet-valid
     * exceptions are returned as the original objects: they first match the CertificateException
     * check and are wrapped, and then the checks below replace that wrapper with the cause itself.
     */
    public static Throwable unwrapCertificateException(Throwable throwable) {
        Throwable cause = throwable;
        Throwable certificateException = null;
        while (cause != null) {
            if (cause instanceof IOException) {
                String message = cause.getMessage();
                if (!UrlUtils.isEmpty(message) &&
                        message.startsWith("Hostname") &&
                        message.endsWith("not verified")) {
                    certificateException = new CertificateException(message);
                }
            }
            if ((cause instanceof CertificateException) ||
                    (cause instanceof CertPathBuilderException) ||
                    (cause instanceof CertPathValidatorException) ||
                    (cause instanceof CertStoreException) ||
                    (cause instanceof InvalidAlgorithmParameterException) ||
                    (cause instanceof SSLPeerUnverifiedException)
            ) {
                certificateException = new CertificateException(cause.getMessage());
            }
            if (cause instanceof CertificateNotYetValidException) {
                certificateException = cause;
            }
            if (cause instanceof CertificateExpiredException) {
                certificateException = cause;
            }
            cause = cause.getCause();
        }
        return certificateException;
    }

    public UploadService setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
        return this;
    }

    public UploadService setSkipHostnameVerification(boolean skip) {
        skipHostnameVerification = skip;
        return this;
    }

    public void upload(UploadTask task) {
        upload(task, null);
    }

    public void upload(UploadTask task, UploadListener listener) {
        uploadAsync(task, listener, null);
    }

    public void uploadAsync(UploadTask task, UploadListener listener, TaskDispatcher taskDispatcher) {
        log.trace("taskInfo:{}", task);
        if (executor == null || executor.isShutdown())
            executor = Executors.newScheduledThreadPool(0);
        // The returned Future is discarded, so the outcome reaches the caller only through the
        // listener.
        executor.submit(new UploadCall(task, listener, taskDispatcher));
    }

    @Deprecated
    public boolean uploadSync(UploadTask task) {
        // Runs on the caller's thread with no listener, so there are no retries or progress
        // reports.
        return executeUpload(task, null, null);
    }

    /**
     * Runs call() synchronously and returns its result; call() already catches its own failures,
     * so the catch here only satisfies the Callable signature.
     */
    public boolean executeUpload(UploadTask task, UploadListener listener, TaskDispatcher dispatcher) {
        log.trace("");
        Callable<Boolean> uploadCall = new UploadCall(task, listener, dispatcher);
        try {
            return uploadCall.call();
        } catch (Exception e) {
            log.trace("Callable exception:\n", e);
        }
        return false;
    }

    public X509Certificate[] getAcceptedIssuers() {
        return certificateStore.getServerCertificates();
    }

    private SslSettings getCertificateStore() {
        return certificateStore;
    }

    private boolean isDebugEnabled() {
        return debugEnabled;
    }

    private HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    /**
     * Fields are package-private so that the Builder can set them and UploadCall can read them; a
     * null charset, method or contentType takes the defaults in doUpload, and null timeouts leave
     * the connection's defaults.
     */
    public static class UploadTask {
        @Nullable
        File file;
        @Nullable
        InputStream stream;
        String url;
        String fileName;
        String charset;
        String method;
        String contentType;
        Integer connectTimeout;
        Integer readTimeout;
        int id;
        boolean noContentType;

        public InputStream getStream() {
            return stream;
        }

        public UploadTask setStream(@Nullable InputStream stream) {
            this.stream = stream;
            return this;
        }

        public static class Builder {
            private UploadTask task = new UploadTask();

            public Builder(String url, File file) {
                task.url = url;
                task.file = file;
                task.fileName = file.getName();
                task.id = (url + file.getName()).hashCode();
            }

            /**
             * fileName stays null here, so the multipart header carries filename="null" unless
             * fileName() is called; id mixes the url with the stream's hashCode.
             */
            public Builder(String url, InputStream stream) {
                task.url = url;
                task.stream = stream;
                task.id = (url + stream.hashCode()).hashCode();
            }

            public UploadTask build() {
                return task;
            }

            public Builder charset(String charset) {
                task.charset = charset;
                return this;
            }

            public Builder connectTimeout(int timeout) {
                task.connectTimeout = timeout;
                return this;
            }

            public Builder contentType(String contentType) {
                task.contentType = contentType;
                return this;
            }

            /**
             * When true, this overrides any contentType that was set.
             */
            public Builder noContentType(boolean ignore) {
                task.noContentType = ignore;
                return this;
            }

            public Builder fileName(String name) {
                task.fileName = name;
                return this;
            }

            public Builder method(String method) {
                task.method = method;
                return this;
            }

            public Builder readTimeout(int timeout) {
                task.readTimeout = timeout;
                return this;
            }
        }
    }
}
