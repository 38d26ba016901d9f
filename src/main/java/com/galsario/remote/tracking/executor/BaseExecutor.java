/*
 * Base for classes that run an HTTP request on a shared thread pool and report the outcome through
 * a callback. Subclasses implement execute and usually pass their work to submit, which records
 * the Future so cancel can interrupt it. The static flags and the pool are shared by every
 * instance, while the proxy switch and credentials belong to each instance. HttpResponse carries
 * the status code and body stream to the callback, and can buffer and trace the body first.
 */
package com.galsario.remote.tracking.executor;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.PasswordAuthentication;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseExecutor {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Tracking");

    /**
     * Outcome classes passed to ResultCallback; toResultCode derives FAILED or TIMEOUT from
     * exceptions.
     */
    public enum ResultCode {
        RESULT_UNKNOWN,
        RESULT_SUCC,
        RESULT_FAILED,
        RESULT_TIMEOUT,
    }

    public static class HttpResponse {
        private int mStatusCode;
        private InputStream mStream;
        private String bodyText;

        /**
         * When logBody is on, the whole body is read here, on the worker thread, so the caller
         * later reads from an in-memory copy.
         */
        public HttpResponse(int responseCode, InputStream stream) {
            mStatusCode = responseCode;
            mStream = stream;

            if (logBody) {
                if (mStream != null) {
                    try {
                        mStream = logAndBuffer(mStream);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A buffering failure is not thrown from the constructor; the replacement
                        // stream rethrows it on every read, so it surfaces from readBody instead.
                        final IOException failure = e instanceof IOException ? (IOException) e : new IOException(e);
                        mStream = new InputStream() {
                            @Override
                            public int read() throws IOException {
                                throw failure;
                            }
                        };
                    }
                }
            }
        }

        /**
         * Reading line by line trims each line and ends every line with a single "\n" in the copy,
         * e.g. "  a\r\nb" becomes "a\nb\n".
         */
        private InputStream logAndBuffer(InputStream inputStream) throws IOException {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
            StringBuilder out = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line.trim()+"\n");
            }
            LOG.trace(out.toString());
            return new ByteArrayInputStream(out.toString().getBytes());
        }

        /**
         * The body is read once and cached, and later calls return bodyText without touching the
         * stream, so the first call must happen while the stream is still open.
         */
        public String readBody() throws IOException {
            if (bodyText == null) {
                byte[] buffer = new byte[1024];
                int bytesRead;
                //read the content of the raw
                ByteArrayOutputStream contentBytes = new ByteArrayOutputStream();
                while ((bytesRead = mStream.read(buffer)) > 0) {
                    contentBytes.write(buffer, 0, bytesRead);
                }

                // ByteArrayOutputStream.toString decodes with the platform default charset.
                bodyText = contentBytes.toString().trim();
            }
            return bodyText;
        }

        public int getStatusCode() {
            return mStatusCode;
        }

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer();
            sb.append("<").append(Integer.toHexString(hashCode()))
                    .append(" mStatusCode:"+ mStatusCode)
                    .append(" mStream:"+ mStream)
                    .append(">");
            return sb.toString();
        }
    }

    public interface ResultCallback {
        /**
         * @return return true to request for retry
         */
        boolean onResult(ResultCode resultCode, String message, HttpResponse response);
    }

    /**
     * Read in the HttpResponse constructor, so a change affects only responses created afterwards.
     */
    protected static boolean logBody;
    public static void setLogBody(boolean val) {
        logBody = val;
    }

    protected static boolean logRequests = false;
    public static void setLogRequests(boolean val) {
        logRequests = val;
    }

    /**
     * Static, so setExecutor swaps the pool for all instances; tasks already submitted keep
     * running on the old pool.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();
    public static void setExecutor(ExecutorService e) {
        executor = e;
    }

    /**
     * Only the latest submission is kept because submit overwrites it, so cancel reaches just the
     * last task.
     */
    private Future<?> future;
    public void cancel() {
        if (future != null) {
            // Passing true interrupts the running thread, which a task can observe, for example
            // during a sleep.
            future.cancel(true);
            future = null;
        }
    }

    private boolean useProxy = false;
    private PasswordAuthentication authentication;

    public abstract void execute(HttpRequestBuilder builder, ResultCallback callback);

    protected final PasswordAuthentication getAuthentication() {
        return authentication;
    }

    protected final boolean isUseProxy() {
        return useProxy;
    }

    /**
     * Walks the whole cause chain and the last matching link wins; InterruptedIOException is a
     * subclass of IOException, so it first sets FAILED and then TIMEOUT. Example: an IOException
     * caused by a SocketTimeoutException gives TIMEOUT, while a chain with no IOException at all,
     * such as an AssertionError, stays UNKNOWN.
     */
    protected ResultCode toResultCode(Throwable e) {
        ResultCode resultCode = ResultCode.RESULT_UNKNOWN;
        while (e != null) {
            if (e instanceof IOException) {
                resultCode = ResultCode.RESULT_FAILED;
            }
            if (e instanceof InterruptedIOException) {
                resultCode = ResultCode.RESULT_TIMEOUT;
            }
            e = e.getCause();
        }
        return resultCode;
    }

    public void setProxy(boolean useProxy, PasswordAuthentication authentication) {
        this.useProxy = useProxy;
        this.authentication = authentication;
    }

    /**
     * Exceptions from the task are printed and swallowed, so the Future completes normally and
     * nothing reaches the caller.
     */
    protected void submit(Runnable task) {
        future = executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
