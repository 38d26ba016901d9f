/*
 * Adapts a KeyData proto and its output prefix type to the TinkKey interface. Whether the key
 * holds secret material is decided once in the constructor from the proto's material type, then
 * cached in a final field that hasSecret returns.
 */
package keyset.key;

import markers.ImmutableType;

import com.google.crypto.tink.KeyTemplate;
import com.google.crypto.tink.proto.KeyData;
import com.google.crypto.tink.tinkkey.TinkKey;

@ImmutableType
public final class KeyDataEntry implements TinkKey {
    private final KeyData keyData;
    private final KeyTemplate.OutputPrefixType options;


    public KeyDataEntry(KeyData keyData, KeyTemplate.OutputPrefixType options) {
        // This reads keyData before any field is set, so a null keyData throws
        // NullPointerException here.
        this.secret = isSecretMaterial(keyData);
        this.keyData = keyData;
        this.options = options;
    }

    private final boolean secret;


    /**
     * Unknown, symmetric and asymmetric-private material all count as secret, so any unrecognised
     * type is treated as secret too. Every other material type counts as non-secret.
     */
    private static boolean isSecretMaterial(KeyData keyData) {
        return keyData.getKeyMaterialType() == KeyData.KeyMaterialType.UNKNOWN_KEYMATERIAL
                || keyData.getKeyMaterialType() == KeyData.KeyMaterialType.SYMMETRIC
                || keyData.getKeyMaterialType() == KeyData.KeyMaterialType.ASYMMETRIC_PRIVATE;
    }

    @Override
    public boolean hasSecret() {
        return this.secret;
    }

    @Override
    public KeyTemplate getKeyTemplate() {
        throw new UnsupportedOperationException();
    }

    public KeyTemplate.OutputPrefixType getOptions() {
        return options;
    }

    public KeyData getKeyData() {
        return keyData;
    }
}
