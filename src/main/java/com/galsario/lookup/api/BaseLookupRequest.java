/*
 * Base for lookup API requests. The constructor fills a Request.Builder with the subclass's path,
 * tag, method and standard headers. Subclasses and their builders then add parameters, and
 * buildRequest sets the base URL and produces the Request. Because buildRequest reads the base URL
 * at call time, setBaseUrl should be called first.
 */
package com.galsario.lookup.api;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.lookup.Lookup;

import com.galsario.http.base.Request;
import com.galsario.http.utils.Preconditions;
import com.galsario.lookup.utils.VersionUtils;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseLookupRequest {
    protected static Logger LOG = LoggerFactory.getLogger("ST-HTTP");

    protected final static String HEADER_BUILD_MODE = "build_mode";
    protected final static String HEADER_OEM_CODE = "oem_code";
    protected final static String HEADER_EMAIL = "email";
    protected final static String HEADER_PURPOSE = "purpose";
    protected final static String HEADER_DEV_UUID = "dev_uuid";
    protected final static String HEADER_REGION_CODE = "region_code";
    protected final static String HEADER_VERSION = "version";

    /**
     * SimpleDateFormat is not thread-safe, so this class uses it only through formatHttpDate,
     * which locks on it. Times come out in GMT with English day and month names.
     */
    public static final SimpleDateFormat HTTP_DATE_FORMAT;

    static {
        HTTP_DATE_FORMAT = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        HTTP_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private final Request.Builder requestBuilder;

    private String baseUrl;

    /**
     * This calls overridable getters during construction, so subclass overrides must not rely on
     * their own fields, which are not yet set. The Date header records construction time, not send
     * time. X-SP-DevUUID is added only when the device id is non-empty.
     */
    public BaseLookupRequest() {
        LOG.trace("");
        requestBuilder = new Request.Builder()
                .setApiPath(getPath())
                .setTimeout(getApiCode())
                .setTag(getRequestName())
                .setMethod(getMethod())
                .addHeader("Accept", "*/*")
                .addHeader("User-Agent", Lookup.getInstance().getUserAgent())
                .addHeader("Accept-Language", getAcceptLanguage())
                .addHeader("Content-Type", getContentType().mimeType)
                .addHeader("Date", formatHttpDate(new Date()));

        if (!VersionUtils.isEmpty(Lookup.getInstance().getDeviceUid())) {
            requestBuilder.addHeader("X-SP-DevUUID", Lookup.getInstance().getDeviceUid());
        }

    }

    private static String formatHttpDate(Date date) {
        synchronized (HTTP_DATE_FORMAT) {
            return HTTP_DATE_FORMAT.format(date);
        }
    }

    public abstract String getPath();

    /**
     * Despite its name, this adds a query parameter, not an HTTP header. Null keys or values are
     * ignored.
     */
    public final void setHeader(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        requestBuilder.addQueryParam(key, value);
    }

    /**
     * Adds a real HTTP header to the shared builder; null keys or values are ignored.
     */
    public final void addHeader(String key, String value) {
        if (key == null || value == null) {
            return;
        }

        requestBuilder.addHeader(key, value);
    }

    public String getAcceptLanguage() {
        // A default locale of en and US gives en-US.
        return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public int getApiCode() {
        return -1;
    }

    public Request.MediaType getContentType() {
        return Request.MediaType.CONTENT_TYPE_URL;
    }

    public Type getResponseType() {
        return JSONObject.class;
    }

    public Request.Method getMethod() {
        return Request.Method.GET;
    }

    public String getRequestName() {
        return "unknown";
    }

    public void setBaseUrl(String baseUrl) {
        Preconditions.checkNotNull(baseUrl, "baseUrl == null");
        this.baseUrl = baseUrl;
    }

    /**
     * Every call reuses the same builder, so parameters and headers added earlier stay, and the
     * base URL is whatever setBaseUrl last stored.
     */
    public Request buildRequest() {
        return requestBuilder
                .setBaseUrl(getBaseUrl())
                .build();
    }
}
