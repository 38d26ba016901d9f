/*
 * Immutable pair of a name and an int count; both fields are set once in the constructor and only
 * read afterwards.
 */
package app.pair;

import androidx.annotation.NonNull;

/**
 * A name paired with a count.
 */
public final class NamedValue {

    private final String name;

    private final int count;

    public NamedValue(@NonNull String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

}
