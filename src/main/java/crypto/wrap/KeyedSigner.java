package crypto.wrap;

import org.bouncycastle.crypto.Digest;

/**
 * Keeps its own signer reference so it can expose the key parameters.
 */
public class KeyedSigner extends FileRequestQueue {
    private final ParameterizedSigner signer;

    public KeyedSigner(ParameterizedSigner signer, Digest entropy) {
        super(signer, entropy);
        this.signer = signer;

    }
    public org.bouncycastle.crypto.params.AsymmetricKeyParameter getKeyParameters() {
        return signer.getKeyParameters();
    }
}
