/*
 * Base for HTTP executors: a subclass implements doRequest, which send starts with retry count 0
 * and which reports through OnHttpResponseListener. Work passed to executeAsync runs on one cached
 * thread pool shared by every executor in the process, and the last submitted Future is kept so
 * cancel can interrupt it. classifyError turns an exception and its cause chain into a numeric
 * code in StHttpError. The debug, test and log flags are static, so setting them affects all
 * executors.
 */
package com.galsario.braravik.executor;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.SSLException;

/**
 * Base class for an HTTP executor.
 **/
public abstract class StHttpExecutor {

    protected static boolean debugEnabled;
    protected static boolean testMode;
    protected static boolean logEnabled;

    private boolean retryable = false;
    private boolean secure = false;
    private String baseUrl;
    private String basePath;
    private Future<?> task;

    public void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }

    public void configure(boolean secure, String baseUrl, String basePath) {
        // Only stores the values; subclasses read them back through the protected getters.
        this.secure = secure;
        this.baseUrl = baseUrl;
        this.basePath = basePath;
    }

    public abstract void doRequest(final int retry, final StHttpRequest request, final OnHttpResponseListener delegate);

    protected boolean isRetryable() {
        return retryable;
    }

    protected boolean isSecure() {
        return secure;
    }

    protected String getBaseUrl() {
        return baseUrl;
    }

    protected String getBasePath() {
        return basePath;
    }

    private static final String LOG_TAG = "ST-Braravik";
    private static final boolean TRACE_ENABLED = true;

    // this is the globally unique executor in Braravik (in the same process)
    private static ExecutorService threadPool = Executors.newCachedThreadPool();

    protected void executeAsync(final Runnable runnable) {
        // Each call replaces task, so cancel reaches only the most recently submitted job;
        // exceptions from the runnable are printed here instead of being held silently in the
        // Future.
        task = threadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void cancel() {
        if (task != null) {
            // Passing true interrupts the worker thread if the job is already running; clearing
            // task makes a second cancel do nothing.
            task.cancel(true);
            task = null;
        }
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    static public boolean isLogEnabled() {
        return logEnabled;
    }

    static public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    // Walks the cause chain; later (deeper) causes override earlier error codes.
    protected StHttpError classifyError(Throwable e) {
        // Every matching type along the chain overwrites the code: an SSLException (an
        // IOException, so 2, then 4) caused by a CertificateExpiredException (a
        // CertificateException, so 4, then 6) yields 6, and a chain with no matching type keeps
        // the starting 0.
        StHttpError error = new StHttpError(0);

        Throwable currentError = e;
        while (currentError != null) {
            if (currentError instanceof IOException) {
                error.errorCode = 2;
                if ("Failed to authenticate with proxy".equalsIgnoreCase(currentError.getMessage())) {
                    error.errorCode = 7;
                }
            }
            if (currentError instanceof java.io.InterruptedIOException) {
                // InterruptedIOException is also an IOException, so on the same step the code
                // moves from 2 to 3.
                error.errorCode = 3;
            }
            if (currentError instanceof SSLException ||
                    currentError instanceof CertificateException ||
                    currentError instanceof CertPathBuilderException ||
                    currentError instanceof CertPathValidatorException ||
                    currentError instanceof CertStoreException) {
                error.errorCode = 4;
            }
            if (currentError instanceof CertificateNotYetValidException) {
                error.errorCode = 5;
            }
            if (currentError instanceof CertificateExpiredException) {
                error.errorCode = 6;
            }

            currentError = currentError.getCause();
        }

        return error;
    }

    public void send(StHttpRequest request, OnHttpResponseListener delegate) {
        // Every fresh send begins at retry 0.
        doRequest(0, request, delegate);
    }

    public interface OnHttpResponseListener {
        boolean onHttpResponse(int retry, StHttpRequest request, StHttpError error, String responseActionId, StHttpResponse response);

    }
}
