/*
 * Immutable account record that can only be created by its nested builder, whose values the
 * private constructor copies one by one. toConnectRequest maps the stored values onto a fresh
 * AccountItem.Builder, leaving the caller to finish that request. The builder supplies a default
 * license when none is set, and srsType defaults to 0.
 */
package com.galsario.remote.bean;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.galsario.remote.TeamIds;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserAccountItem implements Serializable {

    private static final long serialVersionUID = 1L;
    @SuppressWarnings("unused")
    private static final Logger LOG = LoggerFactory.getLogger("ST-MAIN");

    /**
     * Constants for ItemMarker; the IntDef is source-only, so it constrains annotated ints in lint
     * but not at runtime.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_OTHER = 1;

    @IntDef({TYPE_DEFAULT, TYPE_OTHER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemMarker {
    }

    public final String name;
    public final String userId;
    public final com.galsario.remote.AuthFlags license;
    public final String uuid;
    public final String hostName;
    public final String rdsUuid;
    public final int srsType;
    /**
     * Both TeamIds references are taken from the builder as given, not copied.
     */
    public final TeamIds primaryAccess;
    public final TeamIds secondaryAccess;

    /**
     * Passes uuid and rdsUuid together as host and code, and marks the request trusted only when
     * srsType is 1, so the default 0 gives an untrusted request. The license is not passed on.
     */
    @NonNull
    public com.galsario.remote.AccountItem.Builder toConnectRequest() {
        return new com.galsario.remote.AccountItem.Builder()
                .withAccountId(name)
                .withSessionToken(userId)
                .withHostAndCode(uuid, rdsUuid)
                .withServerAddress(hostName)
                .withTrusted(1 == srsType)
                .withPrimaryConfig(primaryAccess)
                .withSecondaryConfig(secondaryAccess);
    }

    @Keep
    private UserAccountItem(UserAccountItemBuilder builder) {
        // build always passes its own non-null builder, so this check only fires for other
        // callers.
        if (builder == null) {
            throw new IllegalArgumentException("IllegalArgumentException, UserAccountItem Builder should not be null");
        }
        userId = builder.userId;
        name = builder.name;
        uuid = builder.uuid;
        hostName = builder.hostName;
        srsType = builder.srsType;
        primaryAccess = builder.primaryAccess;
        secondaryAccess = builder.secondaryAccess;
        license = builder.license;
        rdsUuid = builder.rdsUuid;
    }

    public static class UserAccountItemBuilder {
        private String userId;
        private String name;
        private String uuid;
        private String hostName;
        private String rdsUuid;
        private int srsType = 0;
        private TeamIds primaryAccess;
        private TeamIds secondaryAccess;
        /**
         * Starts at AuthFlags.ofSpid(), so build has a license even when setLicense is never
         * called.
         */
        @NonNull
        private com.galsario.remote.AuthFlags license = com.galsario.remote.AuthFlags.ofSpid();

        public UserAccountItemBuilder setLicense(@NonNull com.galsario.remote.AuthFlags license) {
            this.license = license;
            return this;
        }

        public UserAccountItemBuilder setHostName(String hostName) {
            this.hostName = hostName;
            return this;
        }

        public UserAccountItemBuilder setPrimaryAccess(TeamIds primaryAccess) {
            this.primaryAccess = primaryAccess;
            return this;
        }

        public UserAccountItemBuilder setSecondaryAccess(TeamIds secondaryAccess) {
            this.secondaryAccess = secondaryAccess;
            return this;
        }

        public UserAccountItemBuilder setSrsType(int srsType) {
            this.srsType = srsType;
            return this;
        }

        public UserAccountItemBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public UserAccountItemBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public UserAccountItemBuilder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public UserAccountItemBuilder setRdsUuid(String rdsUuid) {
            this.rdsUuid = rdsUuid;
            return this;
        }

        /**
         * Each call creates a new item from the builder's current values, so one builder can
         * produce several items.
         */
        public UserAccountItem build() {
            return new UserAccountItem(this);
        }
    }
}
