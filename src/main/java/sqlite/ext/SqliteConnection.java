package sqlite.ext;

import androidx.annotation.NonNull;

public interface SqliteConnection extends AutoCloseable {
    @NonNull
    SqlitePreparedStatement prepare(@NonNull String sql);

    /**
     * Redeclared without throws, so try-with-resources needs no checked-exception handling.
     */
    @Override
    void close();
}
