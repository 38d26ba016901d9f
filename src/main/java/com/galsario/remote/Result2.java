/*
 * Immutable outcome of an operation: a status, a numeric code, optional data and optional
 * ErrorInfo. The factories fix the allowed combinations: failures never carry data, and successes
 * carry data plus, optionally, extra info.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.cert.X509Certificate;
import java.util.List;

public class Result2<T> {
    @NonNull
    public final Status status;
    public final int code;
    @Nullable
    public final T data;
    @Nullable
    public final ErrorInfo error;

    private Result2(@NonNull Status status, int code, @Nullable T data, @Nullable ErrorInfo error) {
        this.status = status;
        this.code = code;
        this.data = data;
        this.error = error;
    }

    /**
     * Returns the raw type so the result can be assigned to any Result2<T> without a type
     * argument, at the cost of an unchecked conversion at the call site.
     */
    public static Result2 failure(int code, @Nullable ErrorInfo error) {
        return new Result2<>(Status.ERROR, code, null, error);
    }

    /**
     * The code is set to 0, so callers cannot tell this apart from a failure explicitly created
     * with code 0.
     */
    public static Result2 failureWithoutCode(@Nullable ErrorInfo error) {
        return new Result2<>(Status.ERROR, 0, null, error);
    }

    public static <T> Result2<T> success(int code, @NonNull T data) {
        return new Result2<>(Status.SUCCESS, code, data, null);
    }

    /**
     * The error field is filled here even though status is SUCCESS, so success must be judged by
     * status, not by error being null.
     */
    public static <T> Result2<T> successWithInfo(int code, @NonNull T data, @Nullable ErrorInfo info) {
        return new Result2<>(Status.SUCCESS, code, data, info);
    }

    public enum Status {
        SUCCESS, ERROR
    }

    /**
     * Mutable holder whose int fields default to 0 and whose reference fields stay null unless
     * set.
     */
    public static class ErrorInfo {
        public int code;
        @Nullable
        public String message;
        @Nullable
        public List<String> names;
        @Nullable
        public X509Certificate[] certificates;
        public int level;
    }
}
