/*
 * Turns a parsed PemObject into some result, possibly failing with IOException.
 */
package app.pem;

import java.io.IOException;

public interface PemObjectProcessor {
    Object process(PemObject pem)
            throws IOException;
}
