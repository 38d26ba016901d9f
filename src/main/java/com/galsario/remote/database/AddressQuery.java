/*
 * Query keyed by user, optional uuid and a session type, with an address that callers may attach
 * afterwards through the chainable setter.
 */
package com.galsario.remote.database;

import androidx.annotation.NonNull;

public class AddressQuery extends BaseQuery {
    public final int sessionType;
    private String address;

    public AddressQuery(@NonNull String userId, String uuid, int sessionType) {
        super(userId, uuid);
        this.sessionType = sessionType;
    }

    public AddressQuery setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getAddress() {
        return address;
    }
}
