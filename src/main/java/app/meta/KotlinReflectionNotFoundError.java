/*
 * Error reporting that Kotlin reflection support is absent at runtime. The no-argument constructor
 * supplies a fixed message, and the other three pass their message and cause straight to Error.
 */
package app.meta;

public class KotlinReflectionNotFoundError extends Error {
    public KotlinReflectionNotFoundError() {
        super("Kotlin reflection implementation is not found at runtime. Make sure you have kotlin-reflect.jar in the classpath");
    }

    public KotlinReflectionNotFoundError(@androidx.annotation.Nullable String message) {
        super(message);
    }

    public KotlinReflectionNotFoundError(@androidx.annotation.Nullable String message, @androidx.annotation.Nullable Throwable cause) {
        super(message, cause);
    }

    public KotlinReflectionNotFoundError(@androidx.annotation.Nullable Throwable cause) {
        super(cause);
    }
}
