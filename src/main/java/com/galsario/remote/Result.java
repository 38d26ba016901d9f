/*
 * Immutable outcome of a request. SUCCESS carries data, while ERROR carries an error code together
 * with either a TaskResult or an X509 certificate array.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.braravik.task.TaskResult;

import java.security.cert.X509Certificate;

public class Result<T> {

    @NonNull
    public final Status status;
    @Nullable
    public final T data;
    @Nullable
    public final TaskResult error;
    @Nullable
    public final Integer errorCode;
    @Nullable
    public final X509Certificate[] certificates;

    private Result(@NonNull Status status,
                   @Nullable T data,
                   @Nullable TaskResult error,
                   @Nullable Integer errorCode,
                   @Nullable X509Certificate[] certificates) {

        this.status = status;
        this.data = data;
        this.error = error;
        this.errorCode = errorCode;
        this.certificates = certificates;
    }

    /**
     * Keeps the code and the certificates, and leaves both data and error null.
     */
    public static Result errorWithCertificates(int errorCode, @Nullable X509Certificate[] certificates) {
        return new Result(Status.ERROR, null, null, errorCode, certificates);
    }

    /**
     * Leaves data and certificates null; error may itself be null, but errorCode is always set.
     */
    public static Result errorWithCode(@Nullable TaskResult error, int errorCode) {
        return new Result(Status.ERROR, null, error, errorCode, null);
    }

    /**
     * The object is built as a raw type, so the generic type is not checked; all error fields stay
     * null.
     */
    public static <T> Result<T> success(@NonNull T data) {
        return new Result(Status.SUCCESS, data, null, null, null);
    }

    public enum Status {
        // Data is loaded.
        SUCCESS,

        // Error happened.
        ERROR
    }
}
