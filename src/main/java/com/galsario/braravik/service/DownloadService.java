/*
 * Downloads a URL to a local file over HTTP or HTTPS, either on a lazily created cached thread
 * pool or on the caller's thread. Each request becomes a DownloadTask whose call method runs
 * doDownload and repeats it for as long as the listener asks to retry. doDownload sets up TLS from
 * either the injected trust manager or the shared certificate source, then asks the server for the
 * bytes past the file's current length. It appends to the file or overwrites it depending on the
 * response headers. Progress goes to the listener directly or through a TaskDispatcher, and each
 * task reads the service's debug, host and TLS settings when it runs.
 */
package com.galsario.braravik.service;

import app.util.UrlUtils;

import com.galsario.braravik.security.AllowAllHostnameVerifier;
import com.galsario.braravik.security.SslSettings;
import com.galsario.braravik.security.TrustStore;
import com.galsario.remote.ssl.FilteringSslSocketFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadService {
    private final Logger logger = LoggerFactory.getLogger("ST-DownloadService");
    private boolean debug;

    private ExecutorService executor;

    /**
     * Taken from the TrustStore default client when the service is built; HTTPS connections use
     * its socket factory only while trustManager is null.
     */
    private SslSettings certificateSource = TrustStore.getInstance().getDefaultClient();
    private boolean allowAllHosts;

    /**
     * Installed on an HTTPS connection only when allowAllHosts is true, in both the
     * certificateSource and trustManager branches.
     */
    private HostnameVerifier hostnameVerifier = new AllowAllHostnameVerifier();
    /**
     * Null by default; once set, it takes precedence over certificateSource for every later HTTPS
     * download.
     */
    private X509TrustManager trustManager;

    public DownloadService setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public DownloadService setAllowAllHosts(boolean allowAllHosts) {
        this.allowAllHosts = allowAllHosts;
        return this;
    }

    public void enqueue(TaskInfo task) {
        enqueueWithListener(task, null);
    }

    public void enqueueWithListener(TaskInfo task, DownloadListener listener) {
        enqueueWithCallbacks(task, listener, null);
    }

    public void enqueueWithCallbacks(TaskInfo taskInfo, DownloadListener listener, TaskDispatcher dispatcher) {
        logger.trace("taskInfo:{}", taskInfo);

        // The pool is created on the first enqueue and created again after shutdown, so the
        // service can keep accepting work after being shut down.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }

        executor.submit(new DownloadTask(taskInfo, listener, dispatcher));
    }

    public boolean downloadSync(TaskInfo task) {
        return downloadSyncWithCallbacks(task, null, null);
    }

    /**
     * Runs on the calling thread and blocks until all retries finish; call already catches its own
     * exceptions, so this catch is a fallback that maps anything else to false.
     */
    public boolean downloadSyncWithCallbacks(TaskInfo task, DownloadListener listener, TaskDispatcher dispatcher) {
        logger.trace("info:{}", task);

        DownloadTask downloadTask = new DownloadTask(task, listener, dispatcher);
        try {
            return downloadTask.call();
        } catch (Exception e) {
            logger.trace("Callable exception:\n", e);
            return false;
        }
    }

    public X509Certificate[] getCertificates() {
        return certificateSource.getServerCertificates();
    }

    public void setTrustManager(X509TrustManager trustManager) {
        this.trustManager = trustManager;
    }

    /**
     * shutdownNow interrupts running downloads and discards queued ones, and a later enqueue
     * starts a fresh pool.
     */
    public void shutdown() {
        logger.trace("");
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /**
     * As an inner class it reads trustManager, certificateSource, allowAllHosts and debug from the
     * enclosing service when it runs, not when it is created.
     */
    private class DownloadTask implements Callable<Boolean> {
        private final TaskInfo task;
        private final DownloadListener listener;
        private final TaskDispatcher progressCallback;

        public DownloadTask(TaskInfo info) {
            this(info, null, null);
        }

        public DownloadTask(TaskInfo info, DownloadListener callback) {
            this(info, callback, null);
        }

        public DownloadTask(TaskInfo info, DownloadListener callback, TaskDispatcher progressCallback) {
            this.task = info;
            this.listener = callback;
            this.progressCallback = progressCallback;
        }

        /**
         * Returns true only when the server reported a total size and the file on disk has exactly
         * that length after the transfer; IOExceptions propagate to call, which treats them as a
         * failed attempt.
         */
        private boolean doDownload() throws IOException {
            HttpURLConnection httpConn = null;
            try {
                httpConn = (HttpURLConnection) task.getSrcUrl().openConnection();
                if (httpConn instanceof HttpsURLConnection) {
                    if (trustManager == null) {
                        // by certificateSource
                        FilteringSslSocketFactory filteringSslSocketFactory =
                                new FilteringSslSocketFactory(certificateSource.getSocketFactory());
                        ((HttpsURLConnection)httpConn).setSSLSocketFactory(filteringSslSocketFactory);
                        if (allowAllHosts) {
                            ((HttpsURLConnection)httpConn).setHostnameVerifier(hostnameVerifier);
                        }
                    } else {
                        // by customized trust_manager
                        try {
                            SSLContext sslContext = SSLContext.getInstance("TLS");
                            sslContext.init(null, new X509TrustManager[]{trustManager}, null);
                            ((HttpsURLConnection)httpConn).setSSLSocketFactory(sslContext.getSocketFactory());
                            if (allowAllHosts) {
                                ((HttpsURLConnection)httpConn).setHostnameVerifier(hostnameVerifier);
                            }
                        } catch (Exception e) {
                            // The connection then keeps its default socket factory and the
                            // download proceeds.
                            logger.warn("DownloadService, Failed to setup https connection - {}", e.getMessage());
                        }
                    }
                }
                httpConn.setRequestMethod("GET");

                httpConn.setDoInput(true);
                httpConn.setDoOutput(false);
                httpConn.setUseCaches(false);

                // A null timeout leaves the connection's default in place.
                if (task.readTimeout != null) httpConn.setReadTimeout(task.readTimeout);
                if (task.connectionTimeout != null) httpConn.setConnectTimeout(task.connectionTimeout);

                // Resume download
                httpConn.setRequestProperty("RANGE", "bytes=" + task.getDstFile().length() + "-");

                // The Range header asks for everything from the current file length onward, e.g.
                // bytes=1000- for a 1000-byte partial file, or bytes=0- when the file is missing,
                // because File.length returns 0 for a nonexistent file.
                httpConn.connect();
                if (debug) {
                    logger.debug("download:@{}, Response:{}({})", task.hashCode(),
                            httpConn.getResponseCode(), httpConn.getResponseMessage());
                } else {
                    logger.trace("download:@{}, Response:{}({})", task.hashCode(),
                            httpConn.getResponseCode(), httpConn.getResponseMessage());
                }

                String acceptRanges = httpConn.getHeaderField("Accept-Ranges");
                // -1 when the server sends no length or the length does not fit in an int.
                long contentLength = httpConn.getContentLength();

                boolean resume = false;
                logger.trace("range response:{}", acceptRanges);
                // Resuming is considered only when the server sends an Accept-Ranges value and
                // that value is not none.
                if (!UrlUtils.isEmpty(acceptRanges) && !acceptRanges.equals("none")) {
                    resume = true;
                }
                if (resume) {
                    String contentRangeHeader = httpConn.getHeaderField("Content-Range");
                    logger.trace("range response:{}", acceptRanges);
                    if (contentRangeHeader != null) {
                        // For Content-Range "bytes 1000-4999/5000" the part after the slash gives
                        // a total of 5000, the full file size rather than this response's size. A
                        // header without a slash throws, and call treats that as a failed attempt.
                        contentLength = Long.parseLong(contentRangeHeader.split("/")[1]);
                    } else {
                        // Without Content-Range the body is treated as the whole file, so the file
                        // is overwritten from the start.
                        resume = false;
                    }
                }

                long bytesCount = 0;
                // The append flag equals resume, so a partial file is extended only when the
                // response carried a Content-Range.
                try (InputStream inputStream = httpConn.getInputStream();
                     BufferedInputStream fileInputStream = new BufferedInputStream(inputStream);
                     FileOutputStream fileOutputStream = new FileOutputStream(task.getDstFile(), resume)) {
                    int size;
                    byte[] buffer = new byte[10000];
                    while ((size = fileInputStream.read(buffer)) > 0) {
                        // Counts only bytes from this response: resuming a 1000-byte file toward a
                        // total of 5000 reports progress up to 4000 against 5000.
                        bytesCount += size;
                        fileOutputStream.write(buffer, 0, size);

                        // Without a listener no progress is reported, even if a dispatcher was
                        // supplied.
                        if (listener != null) {
                            if (progressCallback != null) {
                                // Snapshots are taken because contentLength and bytesCount keep
                                // changing while the posted callback waits to run on the
                                // dispatcher.
                                final long total = contentLength;
                                final long progress = bytesCount;
                                progressCallback.post(() -> reportProgress(total, progress));
                            } else {
                                listener.onProgress(contentLength, bytesCount);
                            }
                        }

                    }
                    logger.trace("url:{} total:{}", task.getSrcUrl(), bytesCount);
                    fileOutputStream.flush();
                    // With total 5000 and a file of 5000 bytes this returns true; a length of -1,
                    // or a size mismatch such as a cut-off stream, returns false.
                    return (contentLength != -1) && task.getDstFile().length() == contentLength;
                }
            } finally {
                // Disconnects on every path, including exceptions thrown while setting up TLS,
                // reading headers or copying.
                if (httpConn != null) httpConn.disconnect();
            }
        }

        private void reportProgress(long total, long progress) {
            listener.onProgress(total, progress);
        }

        @Override
        public Boolean call() {

            // ret holds the result of the latest attempt, which is what call returns once retries
            // stop.
            boolean retry, ret = false;
            try {
                do {
                    try {
                        if (debug) {
                            logger.info("API:{}@{}+", task.getSrcUrl(), task.hashCode());
                        }
                        ret = doDownload();
                        if (debug) {
                            logger.info("download:@{}-, ret:{}", task.hashCode(), ret);
                        }

                        // With no listener, retry stays false, so exactly one attempt is made.
                        retry = false;
                        if (listener != null) {
                            if (!ret) {
                                // A failure without an exception reports an empty message and a
                                // null throwable.
                                retry = listener.shouldRetry(task, "", null);
                            } else {
                                listener.onSuccess(task);
                            }
                        }
                    } catch (Throwable e) {
                        if (debug) {
                            logger.error("API:{}@{}-, exception:{}", task.getSrcUrl(), task.hashCode(), e.getMessage(), e);
                        } else {
                            logger.error("download:@{}-, error:{}", task.hashCode(), e.getMessage(), e);
                        }
                        retry = false;
                        if (listener != null) {
                            // The throwable passed on is whatever
                            // UploadService.unwrapCertificateException returns for the caught
                            // error.
                            retry = listener.shouldRetry(task, e.getMessage(), UploadService.unwrapCertificateException(e));
                        }
                    }
                    if (retry) {
                        logger.trace("download retry:{}", retry);
                    }
                } while (retry);

            } catch (Exception e) {
                // Reached when an exception escapes the inner catch block, for example one thrown
                // by shouldRetry itself; the loop ends and the last ret is returned.
                logger.error("Execute download task failed - {}", e.getMessage());
            }

            return ret;
        }
    }

    public static class TaskInfo {
        private URL     srcUrl;
        private File    dstFile;

        /**
         * A null timeout means it was never set on the builder.
         */
        private Integer readTimeout;            // milliseconds
        private Integer connectionTimeout;      // milliseconds

        public File getDstFile() {
            return dstFile;
        }

        public URL getSrcUrl() {
            return srcUrl;
        }

        public static class Builder {
            /**
             * Each builder fills one instance, so build returns that same object every time, and
             * setters called after build still change it.
             */
            private TaskInfo info = new TaskInfo();

            public Builder(URL src, File dst) {
                info.srcUrl = src;
                info.dstFile = dst;
            }

            public TaskInfo build() {
                return info;
            }

            public Builder setConnectionTimeout(int timeout) {
                info.connectionTimeout = timeout;
                return this;
            }

            public Builder setReadTimeout(int timeout) {
                info.readTimeout = timeout;
                return this;
            }
        }

        @Override
        public String toString() {
            return "TaskInfo{" +
                    "srcUrl=" + srcUrl +
                    ", dstFile=" + dstFile +
                    ", readTimeout=" + readTimeout +
                    ", connectionTimeout=" + connectionTimeout +
                    '}';
        }
    }

    public interface DownloadListener {
        /**
         * total may be -1 when the server sent no length; current counts only bytes received in
         * the current attempt.
         */
        void onProgress(long total, long current);
        void onSuccess(TaskInfo task);
        /**
         * Returning true reruns the whole download, which resumes from whatever length the file
         * has reached.
         */
        boolean shouldRetry(TaskInfo task, String msg, Throwable e);
    }
}
