/*
 * Defines the USER_ACCOUNT_ITEM table for UserAccountItem and maps its rows back into objects.
 * createTable lays the columns out in Properties ordinal order, with the autoincrementing _id key
 * fifth. readKey and readEntity read those positions from a cursor at a caller-given offset, and c
 * and d forward to them. The lookupJson text goes through a LookupJsonConverter on read. Config
 * and session come in through the constructor.
 */
package com.galsario.remote.bean.dao;

import android.database.Cursor;

import com.galsario.remote.bean.UserAccountItem;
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
         * The key is ordinal 4, matching the fifth column in createTable and the offset + 4 read
         * in readKey.
         */
        public final static Property idProperty = new Property(4, Long.class, "id", true, "_id");
        public final static Property lookupJsonProperty = new Property(5, String.class, "lookupJson", false, "LOOKUP_JSON");
        public final static Property clientVersionProperty = new Property(6, String.class, "clientVersion", false, "CLIENT_VERSION");
        /**
         * updateTime and loginMode are primitive and are the only NOT NULL columns in createTable.
         */
        public final static Property updateTimeProperty = new Property(7, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property loginModeProperty = new Property(8, int.class, "loginMode", false, "LOGIN_MODE");
    }

    /**
     * Turns the LOOKUP_JSON text at column 5 into the entity's lookupJson value.
     */
    private final LookupJsonConverter lookupJsonConverter = new LookupJsonConverter();

    public UserAccountItemDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        // Config and session go straight to AbstractDao.
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // ifNotExists true adds IF NOT EXISTS so an existing table is left as is; false makes a
        // repeated call fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order must match the Properties ordinals, because readEntity reads by position.
        // Putting _id fifth means it cannot be assumed to be the first cursor column.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_ACCOUNT_ITEM\" (" +
                "\"USER_NAME\" TEXT," + // 0: userName
                "\"USER_ACCOUNT\" TEXT," + // 1: userAccount
                "\"ADDRESS\" TEXT," + // 2: address
                "\"USER_PASSWORD\" TEXT," + // 3: userPassword
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 4: id
                "\"LOOKUP_JSON\" TEXT," + // 5: lookupJson
                "\"CLIENT_VERSION\" TEXT," + // 6: clientVersion
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 7: updateTime
                "\"LOGIN_MODE\" INTEGER NOT NULL );"); // 8: loginMode
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_ACCOUNT_ITEM\"";
        // Quoted name; with ifExists false the drop fails if the table is absent.
        db.execSQL(sql);
    }

    @Override
    public Object c(Cursor cursor, int offset) {
        // Returns readKey's Long as an Object.
        return readKey(cursor, offset);
    }

    @Override
    public Object d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    public Long readKey(Cursor cursor, int offset) {
        // With offset 0 the key is cursor column 4, and with offset 9 column 13; a NULL value
        // gives null.
        return cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4);
    }

    public UserAccountItem readEntity(Cursor cursor, int offset) {
        // Reads the nine columns at offset plus ordinal. Nullable TEXT columns become null, while
        // updateTime and loginMode are read straight, as createTable guarantees them NOT NULL.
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
