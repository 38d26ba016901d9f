/*
 * Describes the client as a mostly immutable set of strings, built only through the nested
 * ClientInfoBuilder. Callers chain with* calls on the builder, and then build() passes the builder
 * to the private constructor, which copies the fields and rejects missing required ones. Only
 * pubIp and trial stay mutable afterwards, through chained setters that return the same instance.
 * deviceId is not taken from the builder but fixed inside the constructor.
 */
package com.galsario.remote.bean;

import androidx.annotation.Keep;

public class ClientInfoBean {
    @Keep
    public final String udid;
    @Keep
    private final String bundleId;
    @Keep
    private final String appVersion;
    @Keep
    private int versionNumber;
    @Keep
    private final String deviceId;
    @Keep
    @Deprecated
    private final String upsellInfo;
    @Keep
    @Deprecated
    private final String userAccount;
    @Keep
    private final String oemId;
    @Keep
    private final String extraId;
    @Keep
    public final String spid;
    @Keep
    private final String displayName;
    @Keep
    private final String deviceName;
    @Keep
    private String pubIp;
    /**
     * Stored as the string "1" or "0" rather than a boolean; setTrial does the conversion.
     */
    @Keep
    private String trial;

    public ClientInfoBean setPubIp(String pubIp) {
        this.pubIp = pubIp;
        return this;
    }

    /**
     * Maps true to "1" and false to "0". The constructor also routes the builder's flag through
     * here, so trial is never null after construction.
     */
    public ClientInfoBean setTrial(boolean trial) {
        this.trial = trial ? "1" : "0";
        return this;
    }

    @Override
    public String toString() {
        return "ClientInfoBean {" +
                "udid='" + udid + '\'' +
                ", bundleId='" + bundleId + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", versionNumber='" + versionNumber + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", upsellInfo='" + upsellInfo + '\'' +
                ", userAccount='" + userAccount + '\'' +
                ", oemId='" + oemId + '\'' +
                ", extraId='" + extraId + '\'' +
                ", spid='" + spid + '\'' +
                ", displayName='" + displayName + '\'' +
                ", deviceName='" + deviceName + '\'' +
                '}';
    }

    private ClientInfoBean(ClientInfoBuilder builder) {
        // Rejects a null builder before any field is read; otherwise the first field access would
        // throw a NullPointerException instead.
        if (builder == null)
            throw new IllegalArgumentException("IllegalArgument builder");
        // Always set to the string "2", whatever else the builder holds; the builder has no
        // deviceId setter.
        deviceId = String.valueOf(2);
        appVersion = builder.appVersion;
        bundleId = builder.bundleId;
        displayName = builder.displayName;
        extraId = builder.extraId;
        oemId = builder.oemId;
        spid = builder.spid;
        udid = builder.udid;
        upsellInfo = builder.upsellInfo;
        userAccount = builder.userAccount;
        deviceName = builder.deviceName;
        pubIp = builder.pubIp;
        versionNumber = builder.versionNumber;
        setTrial(builder.trial);
        
        // The checks run after every field is assigned, so only the first missing value is
        // reported, in the order appVersion, spid, udid, bundleId, displayName, deviceName.
        // upsellInfo, userAccount, oemId, extraId and pubIp may stay null, and versionNumber
        // defaults to 0.
        if (appVersion == null)
            throw new IllegalArgumentException("IllegalArgument, \"appVersion\" should not be null");
        if (spid == null)
            throw new IllegalArgumentException("IllegalArgument, \"spid\" should not be null");
        if (udid == null)
            throw new IllegalArgumentException("IllegalArgument, \"udid\" should not be null");
        if (bundleId == null)
            throw new IllegalArgumentException("IllegalArgument, \"bundleId\" should not be null");
        if (displayName == null)
            throw new IllegalArgumentException("IllegalArgument, \"displayName\" should not be null");
        if (deviceName == null)
            throw new IllegalArgumentException("IllegalArgument, \"deviceName\" should not be null");
    }

    /**
     * Every with* method returns this so calls chain, and a field set twice keeps the last value.
     * The builder can be reused: each build() creates a new bean from its current state.
     */
    public static class ClientInfoBuilder {
        private String udid;
        private String bundleId;
        private String appVersion;
        private String upsellInfo;
        private String userAccount;
        private String oemId;
        private String extraId;
        private String spid;
        private String displayName;
        private String deviceName;
        private String pubIp;
        private boolean trial;
        private int versionNumber;

        public ClientInfoBuilder withVersionNumber(int versionNumber) {
            this.versionNumber = versionNumber;
            return this;
        }

        /**
         * Throws IllegalArgumentException if any of appVersion, spid, udid, bundleId, displayName
         * or deviceName is still null.
         */
        public ClientInfoBean build() {
            return new ClientInfoBean(this);
        }

        public ClientInfoBuilder withAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public ClientInfoBuilder withBundleId(String bundleId) {
            this.bundleId = bundleId;
            return this;
        }

        public ClientInfoBuilder withDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public ClientInfoBuilder withDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public ClientInfoBuilder withExtraId(String extraId) {
            this.extraId = extraId;
            return this;
        }

        public ClientInfoBuilder withOemId(String oemId) {
            this.oemId = oemId;
            return this;
        }

        public ClientInfoBuilder withPubIp(String pubIp) {
            this.pubIp = pubIp;
            return this;
        }

        public ClientInfoBuilder withSpid(String spid) {
            this.spid = spid;
            return this;
        }

        public ClientInfoBuilder withTrial(boolean trial) {
            this.trial = trial;
            return this;
        }

        public ClientInfoBuilder withUdid(String udid) {
            this.udid = udid;
            return this;
        }

        public ClientInfoBuilder withUpsellInfo(String upsellInfo) {
            this.upsellInfo = upsellInfo;
            return this;
        }

        public ClientInfoBuilder withUserAccount(String userAccount) {
            this.userAccount = userAccount;
            return this;
        }
    }
}
