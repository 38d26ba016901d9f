/*
 * Wraps an Android Uri as an immutable link value and gives typed access to its query parameters
 * through getParameter and getBooleanParameter. Subclass builders fill the inherited params map,
 * scheme and authority, then build turns them into a new link. The scheme and host constants are
 * shared by those builders. Two links are equal only when they are of the same concrete class and
 * hold equal URIs.
 */
package com.galsario.remote.applink;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galsario.remote.utils.ObjectsExt;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AppLink {

    /**
     * Scheme for business links
     */
    public static final String BUSINESS_SCHEME = "st-business";

    /**
     * Scheme for personal links
     */
    public static final String PERSONAL_SCHEME = "st-personal";

    /**
     * Scheme for enterprise links
     */
    public static final String ENTERPRISE_SCHEME = "st-enterprise";

    /**
     * Scheme for RMM links
     */
    public static final String RMM_SCHEME = "st-rmm";

    /**
     * Scheme for SOP-RMM links
     */
    public static final String SOP_RMM_SCHEME = "sop-rmm";

    public static final String CUSTOM_SCHEME = "galsario-eJan2";

    public static final String HTTP_SCHEME = "http";
    public static final String HTTPS_SCHEME = "https";
    /**
     * App link host for business
     */
    public static final String BUSINESS_PACKAGE = "com.galsario.business";
    /**
     * App link host for personal
     */
    public static final String PERSONAL_PACKAGE = "com.galsario.personal";
    /**
     * App link host for enterprise
     */
    public static final String ENTERPRISE_PACKAGE = "com.galsario.enterprise";
    /**
     * Business host, reused for RMM links
     */
    public static final String BUSINESS_PACKAGE_ALIAS = "com.galsario.business";
    /**
     * Host for SOP-RMM links
     */
    public static final String REMOTE_PACKAGE = "com.galsario.remote";
    public static final String PARTNER_PACKAGE = "jp.co.e-jan";

    /**
     * Base builder for app links
     */
    public abstract static class Builder {
        /**
         * Query values collected by subclass builders. Because this is a HashMap, a repeated key
         * keeps only its last value, and the built query does not follow the order of the setter
         * calls.
         */
        protected Map<String, String> params = new HashMap<>();
        protected String scheme = null;
        protected String authority = null;

        public abstract AppLink build();
    }

    protected static final Logger LOG = LoggerFactory.getLogger("APP-Link");


    public final Uri uri;

    public AppLink(@NonNull Uri uri) {
        LOG.trace("{}", uri);
        this.uri = uri;
    }

    /**
     * An empty or null key returns the default at once. Otherwise a missing key also gives the
     * default, "false" or "0" in any case give false, and any other present value gives true.
     */
    public boolean getBooleanParameter(String key, boolean defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return uri.getBooleanQueryParameter(key, defaultValue);
    }

    public String getParameter(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return uri.getQueryParameter(key);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof makes two different subclasses that wrap
        // the same Uri unequal, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        final AppLink other = (AppLink) o;
        return ObjectsExt.nullSafeEquals(this.uri, other.uri);
    }

    @Override
    public int hashCode() {
        // Hashes only the uri, matching equals.
        return ObjectsExt.deepHashCodeOf(uri);
    }
}
