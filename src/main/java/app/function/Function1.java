/*
 * Single-method callback taking one argument and returning R, usable as a lambda.
 */
package app.function;

public interface Function1<P1, R> extends kotlin.Function<R> {

    R invoke(P1 p1);
}
