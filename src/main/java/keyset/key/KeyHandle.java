package keyset.key;

import com.google.crypto.tink.internal.j_2;
import com.google.crypto.tink.proto.m2_2;
import com.google.crypto.tink.tinkkey.d_2;

/**
 * Thin subclass that only adapts the constructor; all behaviour comes from the base handle.
 */
public final class KeyHandle extends com.google.crypto.tink.tinkkey.b_2 {
    public KeyHandle(d_2 key, m2_2 status, int id) {
        // The proto status is converted before it is handed to the base handle.
        super(key, j_2.a(status), id);
    }
}
