/*
 * Holds process-wide lookup settings in one lazily created instance: user agent, lookup version,
 * HTTP client and device uid. Setters reject null and return the instance for chaining. Getters
 * check the field with Preconditions, whose message asks for the matching setter to be called
 * first, so setters must run before getters. The lookup version falls back to the user agent.
 */
package app.lookup;

import com.galsario.http.HttpClient;
import com.galsario.http.utils.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Lookup {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Lookup");

    private String userAgent;

    private String lookupVersion;

    private HttpClient httpService;

    private String deviceUid;

    /**
     * Created on the first getInstance call; reset sets it back to null so the next getInstance
     * builds a new object.
     */
    private static Lookup instance = null;

    private Lookup() {
    }

    public static Lookup getInstance() {
        if (instance == null) instance = new Lookup();
        return instance;
    }

    public String getDeviceUid() {
        Preconditions.checkNotNull(deviceUid, "mDeviceUid == null, please call setDeviceUid first!");
        return deviceUid;
    }

    public HttpClient getHttpService() {
        Preconditions.checkNotNull(httpService, "HttpService == null, please call setHttpService first!");
        return httpService;
    }

    // Falls back to the user agent when no lookup version was set
    public String getLookupVersion() {
        // The fallback is stored, so once the version is read while the user agent is "A", a later
        // updateUserAgent("B") leaves the version at "A". If no user agent was set, getUserAgent's
        // check fires instead.
        if (lookupVersion == null) lookupVersion = getUserAgent();
        return lookupVersion;
    }

    public String getUserAgent() {
        Preconditions.checkNotNull(userAgent, "mUserAgent == null, please call init first!");
        return userAgent;
    }

    public Lookup setUserAgent(String userAgent) {
        Preconditions.checkNotNull(userAgent, "userAgent == null");
        this.userAgent = userAgent;
        return this;
    }

    /**
     * Also drops the static instance. Code still holding the old reference keeps an object whose
     * getters hit their null checks until its setters are called again.
     */
    public void reset() {
        instance = null;
        httpService = null;
        userAgent = null;
        lookupVersion = null;
        deviceUid = null;
    }

    public Lookup setDeviceUid(String deviceUid) {
        Preconditions.checkNotNull(deviceUid, "deviceUid == null");
        this.deviceUid = deviceUid;
        return this;
    }

    public Lookup setHttpService(HttpClient service) {
        Preconditions.checkNotNull(service, "service == null");
        this.httpService = service;
        return this;
    }

    public Lookup setLookupVersion(String lookupVersion) {
        // Logged before the null check, so a null value is traced and then rejected.
        LOG.trace("lookupVersion:{}", lookupVersion);
        Preconditions.checkNotNull(lookupVersion, "lookupVersion == null");
        this.lookupVersion = lookupVersion;
        return this;
    }

    /**
     * Same effect as setUserAgent but traces the value and returns nothing, so it cannot be
     * chained.
     */
    public void updateUserAgent(String userAgent) {
        LOG.trace("user-agent:{}", userAgent);
        Preconditions.checkNotNull(userAgent, "userAgent == null");
        this.userAgent = userAgent;
    }

    static {
        // Runs once when the class loads, logging version name and code.
        LOG.info("Lookup version r:{}-{}", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE);
    }
}
