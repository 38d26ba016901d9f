package app.crypto.keys;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.crypto.params.F_2;
import org.bouncycastle.crypto.params.L_2;
import org.bouncycastle.crypto.params.c_2;
import org.bouncycastle.crypto.z_2;

import streams.Streams;

public class EcPointKeyParser
    implements z_2
{
    private F_2 ecSpec;

    public EcPointKeyParser(F_2 ecSpec)
    {
        this.ecSpec = ecSpec;
    }

    @Override
    public c_2 a(InputStream in)
        throws IOException
    {
        byte[] buf;
        // At end of stream read returns -1, which reaches the default branch and is rejected.
        int ch1 = in.read();

        if (ch1 == 0)
        {
            throw new IOException("Sender's public key invalid.");
        }

        switch (ch1)
        {
            case 2:
            case 3:
                // One prefix byte plus one rounded-up byte field, e.g. a v() of 256 gives 1 + 32 =
                // 33 bytes.
                buf = new byte[1 + (ecSpec.a().v() + 7) / 8];
                break;
            case 4:
            case 6:
            case 7:
                // Prefix plus two fields, e.g. 256 gives 1 + 2 * 32 = 65 bytes.
                buf = new byte[1 + 2 * ((ecSpec.a().v() + 7) / 8)];
                break;
            default:
                throw new IOException("Sender's public key has invalid point encoding 0x"
                    + Integer.toString(ch1, 16));
        }

        // The prefix stays in the buffer because the whole encoding is passed on.
        buf[0] = (byte)ch1;

        Streams.readFully(in, buf, 1, buf.length - 1);

        return new L_2(ecSpec.a().k(buf),
            ecSpec);
    }
}
