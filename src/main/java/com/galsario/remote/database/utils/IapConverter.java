/*
 * Keeps a Crypto in a protected field for subclasses, but both directions return null for any
 * input, so no receipt is read from or written to Room through this class.
 */
package com.galsario.remote.database.utils;

import androidx.annotation.Nullable;

import com.galsario.remote.database.room.IapReceiptEntity;
import com.galsario.remote.iap.common.Receipt;
import com.galsario.remote.security.Crypto;

public class IapConverter implements RoomConverter<Receipt, IapReceiptEntity> {
    protected final Crypto crypto;

    public IapConverter(Crypto crypto) {
        this.crypto = crypto;
    }

    @Override
    public Receipt fromRoom(@Nullable IapReceiptEntity room) {
        return null;
    }

    @Override
    public IapReceiptEntity toRoom(@Nullable Receipt bean) {
        return null;
    }
}
