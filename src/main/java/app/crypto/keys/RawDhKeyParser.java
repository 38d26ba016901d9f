/*
 * Reads a Diffie-Hellman public value from a stream as a fixed-length unsigned big-endian number
 * and wraps it with the given parameters. The length is the byte length of the prime p.
 */
package app.crypto.keys;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

import org.bouncycastle.crypto.KeyParser;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.crypto.params.DHPublicKeyParameters;

import streams.Streams;

public class RawDhKeyParser implements KeyParser
{
    private DHParameters dhParams;

    public RawDhKeyParser(DHParameters dhParams)
    {
        this.dhParams = dhParams;
    }

    @Override
    public AsymmetricKeyParameter readKey(InputStream in) throws IOException
    {
        // The bit length of p rounded up to bytes, e.g. a 2048-bit p gives 256 and a 2047-bit p
        // also gives 256.
        int size = (dhParams.getP().bitLength() + 7) / 8;

        byte[] buf = new byte[size];

        Streams.readFully(in, buf, 0, buf.length);

        // Signum 1 reads the bytes as a non-negative number, so a first byte of 0x80 or more is
        // not taken as a sign.
        return new DHPublicKeyParameters(new BigInteger(1, buf), dhParams);
    }
}
