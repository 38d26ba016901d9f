/*
 * Single-method callback taking two arguments and returning R, usable as a lambda.
 */
package app.function;

public interface Function2<P1, P2, R> extends kotlin.Function<R> {

    R invoke(P1 p1, P2 p2);
}
