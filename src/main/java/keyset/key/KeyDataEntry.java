package keyset.key;

import markers.ImmutableType;

import com.google.crypto.tink.proto.k2_2;
import com.google.crypto.tink.t_2;
import com.google.crypto.tink.tinkkey.d_2;

@ImmutableType
public final class KeyDataEntry implements d_2 {
    private final k2_2 keyData;
    private final t_2.b_2 options;


    public KeyDataEntry(k2_2 keyData, t_2.b_2 options) {
        // Computed once from the key data; a null keyData fails here with a NullPointerException.
        this.secret = isSecretMaterial(keyData);
        this.keyData = keyData;
        this.options = options;
    }

    private final boolean secret;


    /**
     * Unknown material counts as secret, together with symmetric and private keys, so only the
     * other known types report non-secret.
     */
    private static boolean isSecretMaterial(k2_2 keyData) {
        return keyData.R1() == k2_2.c_2.UNKNOWN_KEYMATERIAL
                || keyData.R1() == k2_2.c_2.SYMMETRIC
                || keyData.R1() == k2_2.c_2.ASYMMETRIC_PRIVATE;
    }

    @Override
    public boolean a() {
        return this.secret;
    }

    @Override
    public t_2 b() {
        throw new UnsupportedOperationException();
    }

    public t_2.b_2 getOptions() {
        return options;
    }

    public k2_2 getKeyData() {
        return keyData;
    }
}
