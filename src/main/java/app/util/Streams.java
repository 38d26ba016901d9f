package app.util;

import java.io.Closeable;
import java.io.IOException;

public class Streams {

    /**
     * Closes the stream if there is one; a failure to close is dropped, so it never hides the
     * result or the exception of the transfer that used the stream.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
