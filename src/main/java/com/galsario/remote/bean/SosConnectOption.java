/*
 * Carries the options for a connection started with a code. The Builder collects the values in any
 * order and passes itself to the private constructor. The constructor copies every field and then
 * rejects a null or empty code with IllegalArgumentException. remember defaults to true and the
 * three numbers default to null.
 */
package com.galsario.remote.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class SosConnectOption implements Serializable {
    public final String code;
    public final Integer admin;
    public final Integer category;
    public final Integer retry;
    public final boolean remember;

    public boolean isAdmin() {
        if (admin == null) {
            return false;
        }
        // Only 1 and 2 count as admin; null, 0 and 3 all give false.
        return (1 == admin || 2 == admin);
    }

    public boolean hasCode() {
        // True for any instance produced by build(), because the constructor rejects an empty
        // code.
        return !TextUtils.isEmpty(code);
    }

    @Override
    public String toString() {
        // remember is left out of this text.
        return "SosConnectOption{" +
                "code='" + code + '\'' +
                ", admin=" + admin +
                ", category=" + category +
                ", retry=" + retry +
                '}';
    }

    private SosConnectOption(SosConnectOption.Builder builder) {
        code = builder.code;
        admin = builder.admin;
        category = builder.category;
        retry = builder.retry;
        remember = builder.remember;

        // The check runs after the fields are copied, so build() throws instead of returning an
        // option without a code.
        if (TextUtils.isEmpty(code)) {
            throw new IllegalArgumentException("SOS code should not be empty");
        }
    }

    public static class Builder {
        private String code;
        private Integer admin;
        private Integer category;
        private Integer retry;
        /**
         * Stays true unless withRemember(false) is called.
         */
        private boolean remember = true;

        public SosConnectOption build() {
            return new SosConnectOption(this);
        }

        public SosConnectOption.Builder withCategory(Integer category) {
            this.category = category;
            return this;
        }

        public SosConnectOption.Builder withCode(String code) {
            this.code = code;
            return this;
        }

        public SosConnectOption.Builder withAdmin(Integer admin) {
            this.admin = admin;
            return this;
        }

        public SosConnectOption.Builder withRemember(boolean remember) {
            this.remember = remember;
            return this;
        }

        public SosConnectOption.Builder withRetry(Integer retry) {
            this.retry = retry;
            return this;
        }
    }
}
