package com.galsario.braravik.executor;

import com.galsario.braravik.api.BraravikApi;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseExecutor implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Braravik");

    public static final int FLAG_LOG_API = 0x1;
    public static final int FLAG_LOG_URL = 0x2;
    public static final int FLAG_LOG_BODY = 0x4;
    public static final int FLAG_LOG_RESPONSE = 0x8;
    public static final int FLAG_LOG_HEADERS = 0x10;
    public static final int FLAG_LOG_TIMING = 0x20;
    public static final int FLAG_LOG_ERRORS = 0x40;
    private static int logFlags = FLAG_LOG_API;

    public static final int DEFAULT_CONNECT_TIMEOUT = 15000;
    public static final int DEFAULT_READ_TIMEOUT = 15000;

    private final int id;
    private final BraravikHttpRequest braravikRequest;
    private final Listener listener;

    private SSLSocketFactory sslSocketFactory;
    private X509TrustManager trustManager;

    private boolean useProxy = false;
    private PasswordAuthentication proxyAuth;
    private boolean verifyHostname = true;
    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private int readTimeout = DEFAULT_READ_TIMEOUT;
    private boolean reportErrors = true;

    public BaseExecutor(final int id, final BraravikHttpRequest braravikRequest, final Listener callback) {
        this.id = id;
        this.braravikRequest = braravikRequest;
        this.listener = callback;
    }

    public static void clearLogFlags(int flags) {
        logFlags &= ~flags;
    }

    public static void setLogFlags(int flags) {
        logFlags = flags;
    }

    static Logger getLogger() {
        return LOG;
    }

    public static void addLogFlags(int flags) {
        logFlags |= flags;
    }

    private String requestKey(BraravikHttpRequest.BraravikHttpMethod method, BraravikHttpRequest braravikRequest) {
        String key = method + ":" + braravikRequest.hashCode();
        if (braravikRequest instanceof BraravikApi) {
            key += ":" + ((BraravikApi) braravikRequest).getEndpointName();
        }
        return key;
    }

    public static boolean isApiLogEnabled() {
        return (logFlags & FLAG_LOG_API) != 0;
    }

    public static boolean isBodyLogEnabled() {
        return (logFlags & FLAG_LOG_BODY) != 0;
    }

    public static boolean isHeaderLogEnabled() {
        return (logFlags & FLAG_LOG_HEADERS) != 0;
    }

    public static boolean isUrlLogEnabled() {
        return (logFlags & FLAG_LOG_URL) != 0;
    }

    public static boolean isResponseLogEnabled() {
        return (logFlags & FLAG_LOG_RESPONSE) != 0;
    }

    public static boolean isTimingLogEnabled() {
        return (logFlags & FLAG_LOG_TIMING) != 0;
    }

    public BaseExecutor setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public void setProxy(boolean enable, PasswordAuthentication proxyAuth) {
        useProxy = enable;
        this.proxyAuth = proxyAuth;
    }

    public BaseExecutor setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public void setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    public BaseExecutor setTrustManager(X509TrustManager trustManager) {
        this.trustManager = trustManager;
        return this;
    }

    public void setVerifyHostname(boolean verifyHostname) {
        this.verifyHostname = verifyHostname;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker {
    }

    protected void logResult(final BraravikHttpRequest braravikRequest, Result result, int httpStatusCode) {
        if (!isApiLogEnabled()) return;

        if ((braravikRequest instanceof BraravikApi)) {
            BraravikApi api = (BraravikApi) braravikRequest;
            LOG.info("API:{}({})@{}-, result:{}({})",
                    api.getEndpointName(), api.getApiCode(),
                    braravikRequest.hashCode(),
                    result, httpStatusCode);
        }
    }

    protected void logRequest(final BraravikHttpRequest braravikRequest) {
        if (!isApiLogEnabled()) return;

        if ((braravikRequest instanceof BraravikApi)) {
            BraravikApi api = (BraravikApi) braravikRequest;
            LOG.info("API:{}({})@{}+", api.getEndpointName(), api.getApiCode(), braravikRequest.hashCode());
        }
    }

    protected void logHeaders(final BraravikHttpRequest.BraravikHttpMethod method, final Map<String, List<String>> header, final BraravikHttpRequest braravikRequest) {
        if (!isHeaderLogEnabled()) return;

        String key = requestKey(method, braravikRequest);
        StringBuilder sb = new StringBuilder();
        for (String k : header.keySet()) {
            Object value = header.get(k);
            // credentials are masked in the log
            if ("Authorization".equalsIgnoreCase(k) || "Proxy-Authorization".equalsIgnoreCase(k)) {
                value = "***";
            }
            sb.append(k).append(":").append(value).append("\n");
        }

        LOG.debug("request:{}@Headers: <{}>", key, sb.toString());
    }

    protected void logRequestDetails(final BraravikHttpRequest.BraravikHttpMethod method, final URL url, final BraravikHttpRequest braravikRequest) {
        String key = requestKey(method, braravikRequest);
        if (isUrlLogEnabled()) {
            LOG.debug("request:{}@URL: {}", key, url.toString());
        }

        if (isBodyLogEnabled()) {
            StringBuilder params = new StringBuilder();
            try {
                // method POST,PUT may use body json (params)
                if (method == BraravikHttpRequest.BraravikHttpMethod.POST
                        || method == BraravikHttpRequest.BraravikHttpMethod.PUT) {
                    byte[] bytes = braravikRequest.getBodyBytes();
                    params.append(new String(bytes));
                }

                // method GET,DELETE use params for query
                if (method == BraravikHttpRequest.BraravikHttpMethod.GET
                        || method == BraravikHttpRequest.BraravikHttpMethod.DELETE) {
                    params.append(braravikRequest.getEncodedQuery());
                }
            } catch (Exception e) {
                LOG.error("build request params error:{}", e.getMessage());
            }

            LOG.debug("request:{}@Body: <{}>", key, params.toString());
        }
    }

    protected void logResponse(final BraravikHttpRequest braravikRequest, Response response) {
        if (!isResponseLogEnabled()) return;

        String key = requestKey(braravikRequest.getHttpMethod(), braravikRequest);
        int code = response.getCode();
        String message = response.getMessage();
        String result = String.valueOf(response.getResult());
        String content = response.getContent();

        LOG.debug("request:{}@Response: <{}>",
                key,
                "code:" + code + ", " +
                        "message:" + message + ", " +
                        "result:" + result + ", " +
                        "content:" + content);
    }

    public void setReportErrors(boolean reportErrors) {
        this.reportErrors = reportErrors;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    protected final PasswordAuthentication getProxyAuth() {
        return proxyAuth;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public BraravikHttpRequest getRequest() {
        return braravikRequest;
    }

    public int getId() {
        return id;
    }

    public Listener getListener() {
        return listener;
    }

    protected SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    protected X509TrustManager getTrustManager() {
        return trustManager;
    }

    public boolean isErrorLogEnabled() {
        return reportErrors && ((logFlags & FLAG_LOG_ERRORS) != 0);
    }

    protected final boolean isProxyEnabled() {
        return useProxy;
    }

    protected final boolean isVerifyHostname() {
        return verifyHostname;
    }

    public enum Result {
        HTTP_RESULT_UNKNOWN,
        HTTP_RESULT_SUCC,
        HTTP_RESULT_FAILED,
        HTTP_RESULT_TIMEOUT, // interrupted, timed out, unknown host or socket error

        HTTP_RESULT_CERT_UNTRUST, // untrusted certificate or hostname not verified
        HTTP_RESULT_CERT_INVALID, // certificate not yet valid
        HTTP_RESULT_CERT_EXPIRED, // certificate expired
        HTTP_RESULT_PROXY, // proxy authentication failed
        HTTP_RESULT_SSL_PROTOCOL_ERROR, 
        HTTP_RESULT_SSL_HANDSHAKE_ERROR,
    }

    public interface Listener {
        boolean onFinished(int id, Response response);

        void onRedirect(String host, int port);
    }

    public interface ExecutorFactory {
        BaseExecutor create(int id, BraravikHttpRequest request, Listener listener);
    }

    public static class Response {
        private String message;
        private int code;
        private String content;
        private Map<String, Object> extra;
        private BraravikHttpRequest request;
        private Result result;

        private Response() {
        }

        public static ResponseBuilder toBuilder(Response response) {
            ResponseBuilder builder = new ResponseBuilder();
            ResponseBuilder.assignResult(builder, response.result);
            ResponseBuilder.assignMessage(builder, response.message);
            ResponseBuilder.assignContent(builder, response.content);
            ResponseBuilder.assignCode(builder, response.code);
            ResponseBuilder.assignRequest(builder, response.request);
            builder.putAllExtras(response.extra);
            return builder;
        }

        /*package*/
        static void setCode(Response response, int code) {
            response.code = code;
        }

        /*package*/
        static void setContent(Response response, String content) {
            response.content = content;
        }

        /*package*/
        static void setExtra(Response response, Map extra) {
            response.extra = extra;
        }

        /*package*/
        static void setMessage(Response response, String message) {
            response.message = message;
        }

        /*package*/
        static void setRequest(Response response, BraravikHttpRequest request) {
            response.request = request;
        }

        /*package*/
        static void setResult(Response response, Result result) {
            response.result = result;
        }

        public static ResponseBuilder builder() {
            return new ResponseBuilder();
        }

        public String getContent() {
            return content;
        }

        public Map<String, Object> getExtra() {
            return extra;
        }

        public String getMessage() {
            return message;
        }

        public BraravikHttpRequest getRequest() {
            return request;
        }

        public Result getResult() {
            return result;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("<").append(Integer.toHexString(hashCode()))
                    .append(" code:").append(code).append(",")
                    .append(" message:").append(message).append(",")
                    .append(" content:").append(content).append(",")
                    .append(" result:").append(result)
                    .append(" extra:").append(extra.toString()).append(">");
            return sb.toString();
        }

        public static class ResponseBuilder {
            private String content;
            private String message;
            private BraravikHttpRequest request;
            private Result result = Result.HTTP_RESULT_UNKNOWN;
            private int code = -1;
            private Map<String, Object> extra = new HashMap<>();

            /*package*/
            static void assignCode(ResponseBuilder builder, int code) {
                builder.code = code;
            }

            /*package*/
            static void assignContent(ResponseBuilder builder, String content) {
                builder.content = content;
            }

            /*package*/
            static void assignMessage(ResponseBuilder builder, String message) {
                builder.message = message;
            }

            /*package*/
            static void assignRequest(ResponseBuilder builder, BraravikHttpRequest request) {
                builder.request = request;
            }

            /*package*/
            static void assignResult(ResponseBuilder builder, Result result) {
                builder.result = result;
            }

            public Response build() {
                Response response = new Response();
                Response.setRequest(response, request);
                Response.setContent(response, content);
                Response.setCode(response, code);
                Response.setMessage(response, message);
                Response.setResult(response, result);
                Response.setExtra(response, extra);
                return response;
            }

            public ResponseBuilder setCode(int code) {
                this.code = code;
                return this;
            }

            /**
             * ReadContent
             *
             * @param inputStream input stream
             * @return self
             */
            public ResponseBuilder readContent(InputStream inputStream) {
                if (inputStream != null) {
                    try {
                        BufferedReader r = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                        StringBuilder total = new StringBuilder();
                        for (String line; (line = r.readLine()) != null; ) {
                            total.append(line);
                        }
                        this.content = total.toString();
                    } catch (Exception ex) {
                        this.result = Result.HTTP_RESULT_FAILED;
                        getLogger().warn("Exception:\n {}", ex.getMessage());
                    }
                }
                return this;
            }

            public ResponseBuilder putExtra(String key, Object value) {
                extra.put(key, value);
                return this;
            }

            public ResponseBuilder putAllExtras(Map<String, Object> extra) {
                if (extra != null) {
                    this.extra.putAll(extra);
                }
                return this;
            }

            public ResponseBuilder setMessage(String message) {
                this.message = message;
                return this;
            }

            public ResponseBuilder setRequest(BraravikHttpRequest braravikRequest) {
                this.request = braravikRequest;
                return this;
            }

            public ResponseBuilder setResult(Result result) {
                this.result = result;
                return this;
            }
        }
    }
}
