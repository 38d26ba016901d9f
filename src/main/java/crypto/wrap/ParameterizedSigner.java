package crypto.wrap;

/**
 * A signer that exposes its key parameters.
 */

public interface ParameterizedSigner extends Signer {

    /**
     * Lets wrappers such as KeyedSigner reach the key without holding it themselves.
     */
    public org.bouncycastle.crypto.params.AsymmetricKeyParameter getKeyParameters();
}
