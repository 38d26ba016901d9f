package crypto.wrap;

import org.bouncycastle.crypto.s_2;

/**
 * Keeps its own signer reference so it can expose the key parameters.
 */
public class KeyedSigner extends FileRequestQueue {
    private final ParameterizedSigner signer;

    public KeyedSigner(ParameterizedSigner signer, s_2 entropy) {
        super(signer, entropy);
        this.signer = signer;

    }
    public org.bouncycastle.crypto.params.c_2 getKeyParameters() {
        return signer.getKeyParameters();
    }
}
