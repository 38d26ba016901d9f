/*
 * Mutable settings for tracking: an on/off switch, HTTP authentication, the API address with its
 * parsed URI, a request path, a source label and a validator. Most setters return this for
 * chaining. Nothing here sends data; the object only stores values for the code that reads them.
 * TrackingManager creates one lazily and hands out that same instance.
 */
package com.galsario.remote.tracking;

import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingConfig {

    public static final String PRODUCTION_URL = "https://tracking.example";
    public static final String TEST_URL = "https://tracking-test.example";
    public static final String XDISPLAY_URL = "http://display-tracking.example";
    public static final String XDISPLAY_AWS_URL = "http://display-tracking-rd.example";

    public static final String SURVEY_PATH = "survey";
    private static final Logger logger = LoggerFactory.getLogger("ST-Tracking");

    /**
     * Flag to enabling of disabling
     */
    private boolean enabled;

    /**
     * Flag to enable HTTP authentication
     */
    private boolean authEnabled;

    /**
     * HTTP authentication info
     */
    private PasswordAuthentication authentication;

    /**
     * API Address: string
     */
    private String apiAddress;

    /**
     * API Uri of URL format
     */
    private URI apiUri;

    /**
     * API Path
     */
    private String path;


    private String source;

    /**
     * Data model validator
     */
    private ValidatableEntry validator;

    /**
     * Starts with path "survey"; every other field stays null or false until its setter runs.
     */
    public TrackingConfig() {
        path = SURVEY_PATH;
    }

    public String getApiAddress() {
        return apiAddress;
    }

    public ValidatableEntry getValidator() {
        return validator;
    }

    public String getPath() {
        return path;
    }

    public URI getApiUri() {
        return apiUri;
    }

    public PasswordAuthentication getAuthentication() {
        return authentication;
    }

    public String getSource() {
        return source;
    }

    public boolean isAuthEnabled() {
        return authEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public TrackingConfig setApiAddress(String address) {
        this.apiAddress = address;
        try {
            this.apiUri = new URI(this.apiAddress);

        } catch (URISyntaxException e) {
           logger.error("setApiAddress URISyntaxException:\n", e);
        }
        return this;

    }

    public TrackingConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public TrackingConfig setAuthentication(boolean authEnabled, String username, String password) {
        this.authEnabled = authEnabled;
        // Credentials are stored even when authEnabled is false; a null password becomes an empty
        // char array.
        this.authentication = new PasswordAuthentication(username, password != null ? password.toCharArray() : new char[0]);
        return this;
    }

    public TrackingConfig setValidator(ValidatableEntry entry) {
        this.validator = entry;
        return this;
    }

    /**
     * Unlike the other setters this returns nothing, so it cannot sit inside a chain.
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Sets the URI directly and leaves apiAddress untouched, so the two may then disagree.
     */
    public TrackingConfig setApiUri(URI uri) {
        this.apiUri = uri;
        return this;
    }

    public TrackingConfig setSource(String source) {
        this.source = source;
        return this;
    }
}
