/*
 * Holds a single string name, fixed at construction.
 */
package app.session;

public class NamedValue {
    public final String name;

    public NamedValue(String name) {
        this.name = name;
    }
}
