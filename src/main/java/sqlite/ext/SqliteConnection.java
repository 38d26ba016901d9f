/*
 * Models a connection that prepares statements and closes without a checked exception.
 */
package sqlite.ext;

import androidx.annotation.NonNull;
import androidx.sqlite.SQLiteStatement;

public interface SqliteConnection extends AutoCloseable {
    @NonNull
    SQLiteStatement prepare(@NonNull String sql);

    @Override
    void close();
}
