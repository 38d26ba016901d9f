/*
 * Wraps a parameterized signer in the library's digesting message signer, which hashes messages
 * with the given digest, and exposes that signer's key parameters.
 */
package crypto.wrap;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.pqc.crypto.DigestingMessageSigner;

public class KeyedSigner extends DigestingMessageSigner {
    private final ParameterizedSigner signer;

    public KeyedSigner(ParameterizedSigner signer, Digest entropy) {
        super(signer, entropy);
        this.signer = signer;

    }
    public org.bouncycastle.crypto.params.AsymmetricKeyParameter getKeyParameters() {
        return signer.getKeyParameters();
    }
}
