package com.galsario.lookup.api;

import app.lookup.Lookup;
import auth.AuthScope;

import com.galsario.braravik.json.BraravikLookupJson;

import java.lang.reflect.Type;

/**
 * Sign-in lookup request. The constructor is private, so instances come only from
 * AccountLookupRequestBuilder.
 */
public class AccountLookupRequest extends BaseLookupRequest implements AuthScope {

    private AccountLookupRequest() {

    }

    @Override
    public String getPath() {
        return "/api/v1/lookup";
    }

    @Override
    public int getApiCode() {
        return 1001;
    }

    @Override
    public Type getResponseType() {
        return BraravikLookupJson.class;
    }

    @Override
    public String getRequestName() {
        return "lookup";
    }

    public static class AccountLookupRequestBuilder {

        private AccountLookupRequest request;

        /**
         * Defaults the purpose to "signin" and the build mode to "official", and reads the device
         * id and version from Lookup at this point. Each setter stores a query parameter through
         * setHeader. A null value is ignored, so it cannot clear a default.
         */
        public AccountLookupRequestBuilder() {
            request = new AccountLookupRequest();
            setPurpose("signin");
            setBuildMode("official");
            setDevUuid(Lookup.getInstance().getDeviceUid());
            setVersion(Lookup.getInstance().getLookupVersion());
        }

        public AccountLookupRequest build() {
            return request;
        }

        public AccountLookupRequestBuilder setEmail(String email) {
            request.setHeader(HEADER_EMAIL, email);
            return this;
        }

        public AccountLookupRequestBuilder setBuildMode(String buildMode) {
            request.setHeader(HEADER_BUILD_MODE, buildMode);
            return this;
        }

        public AccountLookupRequestBuilder setOemCode(String oemCode) {
            request.setHeader(HEADER_OEM_CODE, oemCode);
            return this;
        }

        public AccountLookupRequestBuilder setPurpose(String purpose) {
            request.setHeader(HEADER_PURPOSE, purpose);
            return this;
        }

        public AccountLookupRequestBuilder setDevUuid(String devUuid) {
            request.setHeader(HEADER_DEV_UUID, devUuid);
            return this;
        }

        public AccountLookupRequestBuilder setVersion(String version) {
            request.setHeader(HEADER_VERSION, version);
            return this;
        }
    }
}
