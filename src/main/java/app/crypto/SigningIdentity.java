/*
 * Builds a signer from a JCA private key and certificate chain. The constructor converts the key
 * to a BouncyCastle PrivateKeyInfo and each certificate to an X509CertificateHolder, and passes
 * both to the CmsSignerInfo superclass. It also keeps its own array of the original objects for
 * the getters.
 */
package app.crypto;

import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;

import security.signature.CmsSignerInfo;

/**
 * Incorporates both private key and the matching certificates into one entity.
 *
 */
public class SigningIdentity extends CmsSignerInfo {
    private final X509Certificate[] x509Certificates;
    private final PrivateKey        privateKey;

    //
    // Private implementation
    //

    private static X509CertificateHolder[] toCertificateHolders(X509Certificate[] certificates)
    {
        final int length = certificates.length;
        final X509CertificateHolder[] holders = new X509CertificateHolder[length];
        // Converts certificates in order, so holder i matches certificate i. An empty array yields
        // an empty holder array. The first certificate that fails to encode aborts the loop with
        // an IllegalArgumentException that carries only the original message.
        for (int i = 0; i != length; ++i) {
            try {
                holders[i] = new JcaX509CertificateHolder(certificates[i]);
            } catch (CertificateEncodingException x) {
                throw new IllegalArgumentException("Unable to process certificates: " + x.getMessage());
            }
        }
        return holders;
    }

    private static PrivateKeyInfo parsePrivateKeyInfo(PrivateKey privateKey)
    {
        try {
            // Any exception, including a parse failure of the key's encoding, gives null here, and
            // that null goes to the superclass instead of an error.
            return PrivateKeyInfo.getInstance(privateKey.getEncoded());
        } catch (Exception x) {
            // encoding could not be parsed, no key info
            return null;
        }
    }

    public SigningIdentity(final PrivateKey privateKey, final X509Certificate[] certificates)
    {
        // The helpers are static because nothing of the instance may be used before super(...)
        // returns.
        super(parsePrivateKeyInfo(privateKey), toCertificateHolders(certificates));

        this.privateKey = privateKey;
        this.x509Certificates = new X509Certificate[certificates.length];
        // Copies the array so later changes to the caller's array don't alter the stored chain;
        // the certificate objects themselves are shared.
        System.arraycopy(certificates, 0, this.x509Certificates, 0, certificates.length);
    }

    //
    // Interface
    //

    public PrivateKey getPrivateKey()
    {
        return privateKey;
    }

    public X509Certificate getX509Certificate()
    {
        // Returns element 0, the first certificate passed in; an empty chain throws
        // ArrayIndexOutOfBoundsException here.
        return x509Certificates[0];
    }

}
