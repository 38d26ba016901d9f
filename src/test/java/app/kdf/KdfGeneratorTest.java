package app.kdf;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.crypto.DerivationFunction;
import org.bouncycastle.crypto.agreement.kdf.DHKDFParameters;
import org.bouncycastle.crypto.agreement.kdf.DHKEKGenerator;
import org.bouncycastle.crypto.agreement.kdf.ECDHKEKGenerator;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.params.KDFParameters;
import org.junit.Test;

public class KdfGeneratorTest {
    private static byte[] sha256(byte[]... parts) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (byte[] part : parts) {
            md.update(part);
        }
        return md.digest();
    }

    private static byte[] counter(int c) {
        return new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c};
    }

    @Test
    public void kdf2HashesCounterSharedSecretAndIvPerBlock() throws Exception {
        byte[] shared = {1, 2, 3};
        byte[] iv = {9};
        Kdf2BytesGenerator kdf = new Kdf2BytesGenerator(new SHA256Digest());
        kdf.init(new KDFParameters(shared, iv));
        byte[] out = new byte[40];
        kdf.generateBytes(out, 0, out.length);

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(sha256(counter(1), shared, iv));
        expected.write(sha256(counter(2), shared, iv));
        assertArrayEquals(Arrays.copyOf(expected.toByteArray(), 40), out);
    }

    @Test
    public void counterKdfStartsAtKeySizeAndAdvancesEachCall() throws Exception {
        byte[] secret = {7, 7};
        byte[] extra = {5};
        KdfCounterBytesGenerator kdf = new KdfCounterBytesGenerator(new SHA256Digest());
        kdf.init(new KdfCounterParameters(secret, 128, extra));
        byte[] first = new byte[32];
        byte[] second = new byte[16];
        kdf.generateBytes(first, 0, first.length);
        kdf.generateBytes(second, 0, second.length);

        assertArrayEquals(sha256(secret, counter(128), extra), first);
        assertArrayEquals(Arrays.copyOf(sha256(secret, counter(129), extra), 16), second);
    }

    private static byte[] derive(DerivationFunction kdf, int len) {
        byte[] out = new byte[len];
        kdf.generateBytes(out, 0, len);
        return out;
    }

    @Test
    public void keyEncryptionKeyGeneratorsDeriveWhatTheRfc2631GeneratorsDo() {
        ASN1ObjectIdentifier wrap = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.5");
        byte[] z = {1, 2, 3, 4};
        byte[] partyInfo = {6};

        KdfCounterGenerator counter = new KdfCounterGenerator(new SHA256Digest());
        counter.init(new KdfAlgorithmParameters(wrap, 128, z, partyInfo));
        DHKEKGenerator dh = new DHKEKGenerator(new SHA256Digest());
        dh.init(new DHKDFParameters(wrap, 128, z, partyInfo));
        assertArrayEquals(derive(dh, 40), derive(counter, 40));

        Asn1KdfGenerator ec = new Asn1KdfGenerator(new SHA256Digest());
        ec.init(new KdfAlgorithmParameters(wrap, 128, z));
        ECDHKEKGenerator ecdh = new ECDHKEKGenerator(new SHA256Digest());
        ecdh.init(new DHKDFParameters(wrap, 128, z));
        assertArrayEquals(derive(ecdh, 40), derive(ec, 40));
    }
}
