/*
 * Immutable parameter set for one lookup call, made by LookupRequestBuilder or copied and altered
 * through toBuilder. The builder starts clientVersion from LookupConfig's base URL. The version
 * field must be non-empty, or the constructor throws.
 */
package com.galsario.remote.lookup;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class LookupRequest {
    public final String purpose;
    public final String account;
    public final String version;
    public final String clientVersion;
    public final String regionCode;
    public final int infraGen;
    public final boolean specialMode;

    public LookupRequestBuilder toBuilder() {
        return new LookupRequestBuilder().copyFrom(this);
    }


    @Override
    public String toString() {
        return "LookupContext{" +
                "purpose='" + purpose + '\'' +
                ", account='" + account + '\'' +
                ", version='" + version + '\'' +
                ", clientVersion='" + clientVersion + '\'' +
                ", regionCode='" + regionCode + '\'' +
                ", infraGen=" + infraGen +
                ", isSpecialMode=" + specialMode +
                '}';
    }

    /**
     * build() always passes its own builder, so the null check only matters for other callers of
     * this private constructor.
     */
    private LookupRequest(LookupRequestBuilder requestBuilder) {
        if (requestBuilder == null)
            throw new IllegalArgumentException("IllegalArgumentException, LookUpRequestArgument Builder should not be null");
        purpose = requestBuilder.purpose;
        account = requestBuilder.account;
        version = requestBuilder.version;
        clientVersion = requestBuilder.clientVersion;
        regionCode = requestBuilder.regionCode;
        infraGen = requestBuilder.infraGen;
        specialMode = requestBuilder.specialMode;

        // Checked after all fields are copied; with the shown setters, version is filled only by
        // setClientVersion or copyFrom, so build fails unless one of them supplied a non-empty
        // value.
        if (TextUtils.isEmpty(version))
            throw new IllegalArgumentException("IllegalArgumentException, LookUpRequestArgument LookUp version server should not be null");

    }

    public static class LookupRequestBuilder {
        private String purpose;
        private String account;
        private String version;
        private String clientVersion;
        private String regionCode;
        private int infraGen;
        private boolean specialMode;

        /**
         * No setter writes clientVersion, so it is either this base URL, null if setBaseUrl never
         * ran, or the value copied by copyFrom.
         */
        public LookupRequestBuilder() {
            clientVersion = LookupConfig.getInstance().getBaseUrl();
        }

        public LookupRequest build() {
            return new LookupRequest(this);
        }

        /**
         * A null request leaves the builder with its defaults; every field, including
         * clientVersion, is copied otherwise.
         */
        private LookupRequestBuilder copyFrom(@NonNull LookupRequest requestContext) {
            if (requestContext != null) {
                this.purpose = requestContext.purpose;
                this.account = requestContext.account;
                this.version = requestContext.version;
                this.regionCode = requestContext.regionCode;
                this.infraGen = requestContext.infraGen;
                this.specialMode = requestContext.specialMode;
                this.clientVersion = requestContext.clientVersion;
            }
            return this;
        }

        public LookupRequestBuilder setAccount(String account) {
            this.account = account;
            return this;
        }

        public LookupRequestBuilder setInfraGen(int infraGen) {
            this.infraGen = infraGen;
            return this;
        }

        /**
         * The value is stored in purpose.
         */
        public LookupRequestBuilder setVersion(String purpose) {
            this.purpose = purpose;
            return this;
        }

        public LookupRequestBuilder setRegionCode(String regionCode) {
            this.regionCode = regionCode;
            return this;
        }

        public LookupRequestBuilder setSpecialMode(boolean specialMode) {
            this.specialMode = specialMode;
            return this;
        }

        /**
         * The value is stored in version, the field that the constructor requires to be non-empty.
         */
        public LookupRequestBuilder setClientVersion(String clientVersion) {
            this.version = clientVersion;
            return this;
        }
    }
}
