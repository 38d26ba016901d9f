/*
 * Copies a Throwable and its cause chain into linked, immutable ThrowableInfo nodes, each holding
 * the message, class name and a stack trace trimmed by the given Crashlytics strategy.
 * fromThrowable pushes the whole chain onto a stack, then pops it deepest-first, so each node is
 * built after the node it names as its cause.
 */
package app.error;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.internal.stacktrace.StackTraceTrimmingStrategy;

import java.util.Stack;

public class ThrowableInfo {
    public final @Nullable ThrowableInfo cause;
    public final String message;
    public final String className;
    public final StackTraceElement[] stackTrace;

    private ThrowableInfo(String message, String className, StackTraceElement[] stackTrace, @Nullable ThrowableInfo cause) {
        this.message = message;
        this.className = className;
        this.stackTrace = stackTrace;
        this.cause = cause;
    }

    public static ThrowableInfo fromThrowable(Throwable in, StackTraceTrimmingStrategy trimmingStrategy) {
        Stack<Throwable> throwables = new Stack<>();

        Throwable target = in;
        while (target != null) {
            throwables.push(target);
            target = target.getCause();
        }

        ThrowableInfo root = null;
        // The deepest cause comes off first. For A caused by B, B's node gets cause null, then A's
        // node gets B's node, and root ends as A's node. A null input leaves the stack empty and
        // returns null.
        while (!throwables.isEmpty()) {
            Throwable throwable = throwables.pop();
            root = new ThrowableInfo(throwable.getLocalizedMessage(), throwable.getClass().getName(), trimmingStrategy.getTrimmedStackTrace(throwable.getStackTrace()), root);
        }
        return root;
    }
}
