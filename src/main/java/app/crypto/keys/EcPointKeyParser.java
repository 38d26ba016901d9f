/*
 * Reads an elliptic-curve public key from a stream as an encoded point on the curve held in
 * ecSpec. readKey takes the first byte as the point-encoding prefix and sizes a buffer from the
 * curve's field size. It then reads the rest of the encoding into that buffer and has the curve
 * decode it into a public key paired with the same domain parameters.
 */
package app.crypto.keys;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.crypto.KeyParser;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

import streams.Streams;

public class EcPointKeyParser
    implements KeyParser
{
    private ECDomainParameters ecSpec;

    public EcPointKeyParser(ECDomainParameters ecSpec)
    {
        this.ecSpec = ecSpec;
    }

    @Override
    public AsymmetricKeyParameter readKey(InputStream in)
        throws IOException
    {
        byte[] buf;
        // At end of stream read returns -1, which falls to the default branch and gives the
        // message suffix "-1".
        int ch1 = in.read();

        if (ch1 == 0)
        {
            throw new IOException("Sender's public key invalid.");
        }

        switch (ch1)
        {
            case 2:
            case 3:
                // One prefix byte plus one rounded-up byte field, e.g. a field size of 256 gives
                // 1 + 32 = 33 bytes.
                buf = new byte[1 + (ecSpec.getCurve().getFieldSize() + 7) / 8];
                break;
            case 4:
            case 6:
            case 7:
                // The prefix byte plus two coordinates, e.g. a 256-bit field gives 1 + 2 * 32 = 65
                // bytes. Prefixes 6 and 7 take the same length as 4.
                buf = new byte[1 + 2 * ((ecSpec.getCurve().getFieldSize() + 7) / 8)];
                break;
            default:
                throw new IOException("Sender's public key has invalid point encoding 0x"
                    + Integer.toString(ch1, 16));
        }

        // The prefix goes back in front because decodePoint reads it from the buffer to choose how
        // to decode the rest.
        buf[0] = (byte)ch1;

        // Only the bytes after the prefix come from the stream here, filling index 1 through the
        // end of the buffer.
        Streams.readFully(in, buf, 1, buf.length - 1);

        return new ECPublicKeyParameters(ecSpec.getCurve().decodePoint(buf),
            ecSpec);
    }
}
