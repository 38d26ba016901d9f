package sqlite.ext;

import x6.l_2;

public interface SqliteDriver {
    /**
     * The returned connection is AutoCloseable, so try-with-resources can release it.
     */
    @l_2
    SqliteConnection open(@l_2 String name);
}
