package security.signature;

import org.bouncycastle.asn1.pkcs.u_2;
import org.bouncycastle.asn1.x509.c0_2;
import org.bouncycastle.cert.g_2;
import org.bouncycastle.cms.g0_2;
import org.bouncycastle.cms.u0_2;

public class CmsSignerInfo {
    private final u_2 digestAlgorithm;
    private final g_2[] certificates;

    /**
     * Copies the array so later changes by the caller do not reach this object. Index 0 is used as
     * the signer certificate throughout, so an empty array fails on first use.
     */
    public CmsSignerInfo(u_2 digestAlgorithm, g_2[] certificates) {
        this.digestAlgorithm = digestAlgorithm;
        this.certificates = new g_2[certificates.length];
        System.arraycopy(certificates, 0, this.certificates, 0, certificates.length);
    }

    /**
     * Returns null when the certificate yields no such extension value.
     */
    private byte[] extractKeyIdentifier() {
        c0_2 extVal = c0_2.s(certificates[0].d());
        if (null == extVal) {
            return null;
        }
        return extVal.x();
    }

    public g_2 getCertificate() {
        return certificates[0];
    }

    public u_2 getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public u0_2 toSignerInfo() {
        return new g0_2(certificates[0].e(), certificates[0].i(), extractKeyIdentifier());
    }
}
