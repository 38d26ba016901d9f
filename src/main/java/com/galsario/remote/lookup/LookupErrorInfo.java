/*
 * Immutable error report for a lookup, built through LookupErrorInfoBuilder. Its accessors prefer
 * the HTTP outcome whenever the HTTP code is not 200. The throwable and certificates are kept but
 * left out of toString.
 */
package com.galsario.remote.lookup;

import java.security.cert.X509Certificate;

public class LookupErrorInfo {
    public final int resultCode;
    public final String errorMessage;
    public final int httpCode;
    public final String httpMessage;
    public final Throwable throwable;
    public final X509Certificate[] certificates;


    /**
     * Unset ints stay 0, so without setHttpResult this returns 0 instead of resultCode; with
     * httpCode 503 and resultCode 4 it returns 503, and with httpCode 200 it returns 4.
     */
    public int getResultCode() {
        if (httpCode != 200)
            return httpCode;
        else
            return resultCode;
    }

    /**
     * Priority is the throwable's message, then the HTTP message when the code is not 200, then
     * the result message.
     */
    public String getErrorMessage() {
        if (throwable != null)
            return throwable.getMessage();
        else if (httpCode != 200)
            return httpMessage;
        else {
            return errorMessage;
        }
    }

    @Override
    public String toString() {
        return "LookupErrorInfo{" +
                "resultCode=" + resultCode +
                ", msg='" + errorMessage + '\'' +
                ", httpCode=" + httpCode +
                ", httpMsg='" + httpMessage + '\'' +
                '}';
    }

    private LookupErrorInfo(LookupErrorInfoBuilder builder) {
        resultCode = builder.resultCode;
        errorMessage = builder.errorMessage;
        httpCode = builder.httpCode;
        httpMessage = builder.httpMessage;
        throwable = builder.throwable;
        certificates = builder.certificates;
    }

    /**
     * Every field starts at its Java default (0 or null) unless its setter is called.
     */
    public static class LookupErrorInfoBuilder {
        private int resultCode;
        private String errorMessage;
        private int httpCode;
        private String httpMessage;
        private Throwable throwable;
        private X509Certificate[] certificates;

        public LookupErrorInfo build() {
            return new LookupErrorInfo(this);
        }

        public LookupErrorInfoBuilder setCertificates(X509Certificate[] certificates) {
            this.certificates = certificates;
            return this;
        }

        public LookupErrorInfoBuilder setThrowable(Throwable throwable) {
            this.throwable = throwable;
            return this;
        }

        public LookupErrorInfoBuilder setResult(int resultCode, String msg) {
            this.resultCode = resultCode;
            this.errorMessage = msg;
            return this;
        }

        public LookupErrorInfoBuilder setHttpResult(int httpCode, String httpMsg) {
            this.httpCode = httpCode;
            this.httpMessage = httpMsg;
            return this;
        }
    }
}
