/*
 * Holds a CMS signer's private key together with its certificate chain. The first certificate is
 * treated as the signer's own. From it, toSignerId builds the signer identifier out of the issuer,
 * the serial number and the subject key identifier, when that extension is present.
 */
package security.signature;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.SignerId;

public class CmsSignerInfo {
    private final PrivateKeyInfo privateKeyInfo;
    private final X509CertificateHolder[] certificates;

    public CmsSignerInfo(PrivateKeyInfo privateKeyInfo, X509CertificateHolder[] certificates) {
        this.privateKeyInfo = privateKeyInfo;
        // The array is copied, so later changes to the caller's array do not affect this signer. A
        // null array throws NullPointerException here. An empty array is accepted, but every
        // method that reads certificates[0] then throws ArrayIndexOutOfBoundsException.
        this.certificates = new X509CertificateHolder[certificates.length];
        System.arraycopy(certificates, 0, this.certificates, 0, certificates.length);
    }

    private byte[] extractKeyIdentifier() {
        SubjectKeyIdentifier extVal = SubjectKeyIdentifier.fromExtensions(certificates[0].getExtensions());
        // Returns null when the certificate has no subject key identifier extension. The SignerId
        // is then built from issuer and serial only.
        if (null == extVal) {
            return null;
        }
        return extVal.getKeyIdentifier();
    }

    public X509CertificateHolder getCertificate() {
        return certificates[0];
    }

    public PrivateKeyInfo getPrivateKeyInfo() {
        return privateKeyInfo;
    }

    public SignerId toSignerId() {
        return new SignerId(certificates[0].getIssuer(), certificates[0].getSerialNumber(), extractKeyIdentifier());
    }
}
