/*
 * Holds a user id, token, integer type and optional extra string, and requires at least one of uid
 * and token to be non-null. Instances round-trip through a Bundle under fixed keys, and equality
 * and hashing use all four fields.
 */
package com.galsario.remote;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.galsario.remote.utils.ObjectsExt;

import java.io.Serializable;

public class SessionCredentials implements Serializable {

    /**
     * Fixed Bundle keys read by fromBundle and written by toBundle.
     */
    @VisibleForTesting
    public static final String UID_KEY = "KEY_4";
    @VisibleForTesting
    public static final String TOKEN_KEY = "KEY_5";
    @VisibleForTesting
    public static final String TYPE_KEY = "KEY_6";
    public static final String EXTRA_KEY = "KEY_10";

    public final String uid;
    public final String token;
    public final int    type;
    public final String extra;

    public SessionCredentials(final @Nullable String uid, final @Nullable String token, final int type) {
        this(uid, token, type, null);
    }

    public SessionCredentials(final @Nullable String uid, final @Nullable String token, final int type, final @Nullable String extra) {
        this.uid = uid;
        this.token = token;
        this.type = type;
        this.extra = extra;
        // The check runs after the fields are assigned and rejects only when both are null. An
        // empty uid with a null token, such as ("", null, 0), passes.
        if (uid == null && token == null) {
            throw new IllegalArgumentException("'uid' and 'token' should not be all empty");
        }
    }

    /**
     * Absent string keys read as null and an absent type as 0. A bundle with neither uid nor token
     * makes the constructor throw IllegalArgumentException.
     */
    public static SessionCredentials fromBundle(final @NonNull Bundle bundle) throws IllegalArgumentException {
        final String uid = bundle.getString(UID_KEY);
        final String token = bundle.getString(TOKEN_KEY);
        final int type = bundle.getInt(TYPE_KEY, 0);
        final String extra = bundle.getString(EXTRA_KEY);
        return new SessionCredentials(uid, token, type, extra);
    }

    /**
     * Writes into the caller's bundle. Null fields are skipped rather than removed, so an existing
     * uid, token or extra entry in that bundle survives, while the type is always overwritten.
     */
    public void toBundle(final @NonNull Bundle bundle) {
        if (uid != null) {
            bundle.putString(UID_KEY, uid);
        }
        if (token != null) {
            bundle.putString(TOKEN_KEY, token);
        }
        if (extra != null) {
            bundle.putString(EXTRA_KEY, extra);
        }
        bundle.putInt(TYPE_KEY, type);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same class, so an instance and a subclass instance are never equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SessionCredentials that = (SessionCredentials) o;
        return (type == that.type &&
                ObjectsExt.nullSafeEquals(this.uid, that.uid) &&
                ObjectsExt.nullSafeEquals(this.token, that.token) &&
                ObjectsExt.nullSafeEquals(this.extra, that.extra));
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, keeping the two consistent.
        return ObjectsExt.deepHashCodeOf(uid, token, type, extra);
    }

    @Override
    public String toString() {
        // Falls back to Object's class-name-and-hash form, so no field values appear in the text.
        return super.toString();
    }
}
