package com.galsario.remote;

/**
 * Defines a cancelable work with a result of class {@code T}
 *
 * <P>
 * A Cancelable should provide a cancel method in case the caller would like to terminate a lengthy running work without waiting for the result.
 * </P>
 *
 * @param <T>
 *            The result type, delivered to the subscribed callback.
 */
public interface Cancelable<T> {
    void subscribe(Callback<T> cb);

    void cancel();

    interface Callback<T> {
        /**
         * The outcome arrives wrapped in Result2 rather than as a bare T.
         */
        void onResult(Result2<T> result);
    }
}
