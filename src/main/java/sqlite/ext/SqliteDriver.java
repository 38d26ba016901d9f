/*
 * Opens a connection to the database identified by a name.
 */
package sqlite.ext;

import androidx.annotation.NonNull;

public interface SqliteDriver {
    @NonNull
    SqliteConnection open(@NonNull String name);
}
