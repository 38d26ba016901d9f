/*
 * Produces the PemObject that PemWriter.writeObject then encodes and writes.
 */
package app.pem;

import org.bouncycastle.util.io.pem.PemGenerationException;

public interface PemObjectGenerator
{
    PemObject generate()
        throws PemGenerationException;
}
