package keyset.key;

import com.google.crypto.tink.internal.KeyStatusTypeProtoConverter;
import com.google.crypto.tink.tinkkey.TinkKey;

/**
 * Thin subclass that only adapts the constructor; all behaviour comes from the base handle.
 */
public final class KeyHandle extends com.google.crypto.tink.tinkkey.KeyHandle {
    public KeyHandle(TinkKey key, com.google.crypto.tink.proto.KeyStatusType status, int id) {
        // The proto status is converted before it is handed to the base handle.
        super(key, KeyStatusTypeProtoConverter.fromProto(status), id);
    }
}
