package app.crypto.keys;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

import org.bouncycastle.crypto.params.c_2;
import org.bouncycastle.crypto.params.p_2;
import org.bouncycastle.crypto.params.r_2;
import org.bouncycastle.crypto.z_2;

import streams.Streams;

public class RawDhKeyParser implements z_2
{
    private p_2 dhParams;

    public RawDhKeyParser(p_2 dhParams)
    {
        this.dhParams = dhParams;
    }

    @Override
    public c_2 a(InputStream in) throws IOException
    {
        // Rounds the bit length up to whole bytes, e.g. 2047 bits gives 256 bytes.
        int size = (dhParams.f().bitLength() + 7) / 8;

        byte[] buf = new byte[size];

        Streams.readFully(in, buf, 0, buf.length);

        // Signum 1 reads the bytes as unsigned big-endian, so a set top bit never gives a negative
        // value.
        return new r_2(new BigInteger(1, buf), dhParams);
    }
}
