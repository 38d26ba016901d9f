/*
 * Maps rows of the USER_ACCOUNT_ITEM table to UserAccountItem objects. Properties lists nine
 * columns by ordinal, and the primary key _id is placed at ordinal 4 rather than first. readKey
 * and readEntity both read at a caller-given cursor offset plus those ordinals, and c and d only
 * forward to them. The lookupJson column goes through a LookupJsonConverter before it reaches the
 * entity.
 */
package com.galsario.remote.bean;

import android.database.Cursor;

import com.galsario.remote.utils.LookupJsonConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

public class UserAccountItemDao extends AbstractDao {

    public static final String TABLENAME = "USER_ACCOUNT_ITEM";

    /**
     * Properties of entity UserAccountItem.
     */
    public static class Properties {
        public final static Property userNameProperty = new Property(0, String.class, "userName", false, "USER_NAME");
        public final static Property userAccountProperty = new Property(1, String.class, "userAccount", false, "USER_ACCOUNT");
        public final static Property addressProperty = new Property(2, String.class, "address", false, "ADDRESS");
        public final static Property userPasswordProperty = new Property(3, String.class, "userPassword", false, "USER_PASSWORD");
        /**
         * The key sits at ordinal 4, so any code reading the key must use offset + 4, not offset +
         * 0.
         */
        public final static Property idProperty = new Property(4, Long.class, "id", true, "_id");
        public final static Property lookupJsonProperty = new Property(5, String.class, "lookupJson", false, "LOOKUP_JSON");
        public final static Property clientVersionProperty = new Property(6, String.class, "clientVersion", false, "CLIENT_VERSION");
        /**
         * updateTime and loginMode are primitives, so readEntity reads them without a null test.
         */
        public final static Property updateTimeProperty = new Property(7, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property loginModeProperty = new Property(8, int.class, "loginMode", false, "LOGIN_MODE");
    }

    /**
     * Used only to convert column 5 into the entity's lookupJson value in readEntity.
     */
    private LookupJsonConverter lookupJsonConverter = new LookupJsonConverter();

    protected UserAccountItemDao() {
        // Passes a null config and a null session to AbstractDao; the cursor readers below rely on
        // neither.
        super(null, null);
    }

    @Override
    public Object c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    @Override
    public Object d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    public Long readKey(Cursor cursor, int offset) {
        // With offset 0 the key comes from cursor column 4, and with offset 10 from column 14; a
        // NULL column gives null.
        return cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4);
    }

    public UserAccountItem readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal in Properties order; any column tested with
        // isNull maps SQL NULL to a Java null.
        UserAccountItem entity = new UserAccountItem(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userName
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userAccount
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // address
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userPassword
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // id
                cursor.isNull(offset + 5) ? null : lookupJsonConverter.convertToEntityProperty(cursor.getString(offset + 5)), // lookupJson
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // clientVersion
                cursor.getLong(offset + 7), // updateTime
                cursor.getInt(offset + 8) // loginMode
        );
        return entity;
    }

}
