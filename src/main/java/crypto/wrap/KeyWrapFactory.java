package crypto.wrap;

/**
 * Both directions return KeyMaterial, pairing key parameters with raw bytes.
 */
public interface KeyWrapFactory {
    /**
     * Wraps the given key.
     * @param parameters keys to wrap.
     * @return the result of the wrapping
     */
    KeyMaterial wrap(org.bouncycastle.crypto.params.AsymmetricKeyParameter parameters);

    /**
     * Unwraps the given key.
     *
     * @param parameters keys to unwrap.
     * @return the unwrapped key parameter and raw key material
     */
    KeyMaterial unwrap(org.bouncycastle.crypto.params.AsymmetricKeyParameter parameters);
}
