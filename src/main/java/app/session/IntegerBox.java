/*
 * Mutable holder for one Integer, which is null until assigned.
 */
package app.session;

public class IntegerBox {
    public Integer value;
}
