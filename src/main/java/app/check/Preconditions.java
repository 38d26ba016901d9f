/*
 * Every helper ends in one of three fail methods that always throw: failState and failNull throw
 * IllegalStateException, and failArgument throws IllegalArgumentException. The lazy variants call
 * the message supplier only when the condition fails, so building the message costs nothing on
 * success.
 */
package app.check;

import kotlin.KotlinNothingValueException;

import app.function.Function0;
import annotations.NonNull;
import annotations.Nullable;

/**
 * Check and require helpers that throw {@link IllegalStateException} or
 * {@link IllegalArgumentException} when a condition fails.
 */
public final class Preconditions {

    public static final void check(boolean value) {

        if (!value) {
            failState("Check failed.");
        }
    }

    public static final void checkLazy(boolean value, @NonNull Function0<String> lazyMessage) {

        if (!value) {
            // If lazyMessage.invoke itself throws, that exception propagates instead of the
            // IllegalStateException.
            failState(lazyMessage.invoke());
        }
    }

    @NonNull
    public static final <T> T checkNotNull(@Nullable T value) {

        if (value == null) {
            failNull("Required value was null.");
            // Never reached, because failNull always throws. It lets the compiler accept this
            // branch without a return value.
            throw new KotlinNothingValueException();
        }
        return value;
    }

    @NonNull
    public static final <T> T checkNotNullLazy(@Nullable T value, @NonNull Function0<String> lazyMessage) {

        if (value == null) {
            failNull(lazyMessage.invoke());
            throw new KotlinNothingValueException();
        }
        return value;
    }

    public static final void checkLazyArgument(boolean value, @NonNull Function0<String> lazyMessage) {

        if (!value) {
            failArgument(lazyMessage.invoke());
        }
    }

    public static final void failArgument(@NonNull String message) {
        throw new IllegalArgumentException(message);
    }

    public static final void failState(@NonNull String message) {
        throw new IllegalStateException(message);
    }

    /**
     * The Void return type is never produced, because the method always throws
     * IllegalStateException.
     */
    @NonNull
    public static final Void failNull(@NonNull String message) {
        throw new IllegalStateException(message);
    }
}
