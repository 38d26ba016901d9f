/*
 * Single-method callback taking no arguments and returning R, usable as a lambda.
 */
package app.function;

public interface Function0<R> extends kotlin.Function<R> {

    R invoke();
}
