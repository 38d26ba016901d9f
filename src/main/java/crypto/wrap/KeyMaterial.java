/*
 * Pairs an asymmetric key parameter object with raw key bytes, copying the bytes both when stored
 * and on every read, so no caller holds the internal array.
 */
package crypto.wrap;

/**
 * Holds key parameters together with a private copy of raw key bytes.
 */

public class KeyMaterial {
    private final org.bouncycastle.crypto.params.AsymmetricKeyParameter parameters;
    private final byte[] data;

    public KeyMaterial(org.bouncycastle.crypto.params.AsymmetricKeyParameter parameters, byte[] data) {
        this.parameters = parameters;
        this.data = org.bouncycastle.util.Arrays.clone(data);
    }

    public org.bouncycastle.crypto.params.AsymmetricKeyParameter getParameters() {
        return parameters;
    }

    public byte[] getData() {
        return org.bouncycastle.util.Arrays.clone(data);
    }
}
