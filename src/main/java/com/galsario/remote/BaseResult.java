package com.galsario.remote;

import java.security.cert.X509Certificate;

/**
 * The outcome of a request as a screen shows it: the result code each subclass maps, and for a
 * failure the server's message, its error code and the certificates of an untrusted server.
 */
public class BaseResult {
    public final int code;
    private X509Certificate[] certificates;
    private String message;
    private int errorCode;

    public BaseResult(int code) {
        this.code = code;
    }

    public X509Certificate[] getCertificates() {
        return certificates;
    }

    public void setCertificates(X509Certificate[] certificates) {
        this.certificates = certificates;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }

    public void setErrorMessage(String message) {
        this.message = message;
    }

    public void setSummary(String summary) {
        this.message = summary;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
