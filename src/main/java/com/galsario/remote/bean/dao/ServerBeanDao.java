/*
 * Defines the SERVER_BEAN table for ServerBean and maps its rows back into objects. createTable
 * and dropTable issue the table's SQL, and the column order in createTable follows the ordinals in
 * Properties. readEntity reads those same positions from a cursor at a caller-given offset, and c
 * and d forward to readKey and readEntity. The session type text passes through a
 * SessionTypeConverter. Instances receive their DaoConfig and DaoSession through the constructor.
 */
package com.galsario.remote.bean.dao;

import android.database.Cursor;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.utils.SessionTypeConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

public class ServerBeanDao extends AbstractDao {

    public static final String TABLENAME = "SERVER_BEAN";

    /**
     * Properties of entity ServerBean.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the key flag match the _id column created first in createTable and read by
         * readKey.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property clientUserAccountProperty = new Property(1, String.class, "clientUserAccount", false, "CLIENT_USER_ACCOUNT");
        public final static Property addressProperty = new Property(2, String.class, "address", false, "ADDRESS");
        /**
         * The four primitive properties here (ordinals 3, 8, 11, 13) are exactly the columns
         * createTable declares NOT NULL.
         */
        public final static Property sessionStartTimeProperty = new Property(3, long.class, "sessionStartTime", false, "SESSION_START_TIME");
        public final static Property sessionTypeProperty = new Property(4, String.class, "sessionType", false, "SESSION_TYPE");
        public final static Property macNameProperty = new Property(5, String.class, "macName", false, "MAC_NAME");
        public final static Property hostNameProperty = new Property(6, String.class, "hostName", false, "HOST_NAME");
        /**
         * The BLOB column is read back with getBlob.
         */
        public final static Property macHWAddrProperty = new Property(7, byte[].class, "macHWAddr", false, "MAC_HWADDR");
        public final static Property macPortProperty = new Property(8, int.class, "macPort", false, "MAC_PORT");
        public final static Property macResolutionProperty = new Property(9, String.class, "macResolution", false, "MAC_RESOLUTION");
        public final static Property macSharedTokenProperty = new Property(10, String.class, "macSharedToken", false, "MAC_SHARED_TOKEN");
        public final static Property macSharedCategoryProperty = new Property(11, int.class, "macSharedCategory", false, "MAC_SHARED_CATEGORY");
        public final static Property macUidProperty = new Property(12, String.class, "macUid", false, "MAC_UID");
        public final static Property macServerTypeProperty = new Property(13, int.class, "macServerType", false, "MAC_SERVER_TYPE");
    }

    /**
     * Converts the stored session type string in column 4 when an entity is built.
     */
    private final SessionTypeConverter sessionTypeConverter = new SessionTypeConverter();

    public ServerBeanDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        // Config and session are passed straight to AbstractDao.
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // ifNotExists true yields CREATE TABLE IF NOT EXISTS "SERVER_BEAN" (...), which skips
        // creation when the table already exists; false makes a second call fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order must stay in step with the Properties ordinals, because readEntity reads by
        // position. _id is an autoincrementing integer primary key, so SQLite assigns ids. NOT
        // NULL appears only on the primitive columns that readEntity reads without a null test.
        db.execSQL("CREATE TABLE " + constraint + "\"SERVER_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CLIENT_USER_ACCOUNT\" TEXT," + // 1: clientUserAccount
                "\"ADDRESS\" TEXT," + // 2: address
                "\"SESSION_START_TIME\" INTEGER NOT NULL ," + // 3: sessionStartTime
                "\"SESSION_TYPE\" TEXT," + // 4: sessionType
                "\"MAC_NAME\" TEXT," + // 5: macName
                "\"HOST_NAME\" TEXT," + // 6: hostName
                "\"MAC_HWADDR\" BLOB," + // 7: macHWAddr
                "\"MAC_PORT\" INTEGER NOT NULL ," + // 8: macPort
                "\"MAC_RESOLUTION\" TEXT," + // 9: macResolution
                "\"MAC_SHARED_TOKEN\" TEXT," + // 10: macSharedToken
                "\"MAC_SHARED_CATEGORY\" INTEGER NOT NULL ," + // 11: macSharedCategory
                "\"MAC_UID\" TEXT," + // 12: macUid
                "\"MAC_SERVER_TYPE\" INTEGER NOT NULL );"); // 13: macServerType
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SERVER_BEAN\"";
        // With ifExists false, dropping a table that does not exist makes the statement fail.
        db.execSQL(sql);
    }

    @Override
    public Object c(Cursor cursor, int offset) {
        // Returns the Long from readKey as an Object.
        return readKey(cursor, offset);
    }

    @Override
    public Object d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at offset + 0 and gives null when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public ServerBean readEntity(Cursor cursor, int offset) {
        // Positions match createTable, so with offset 0 the Properties ordinal is the column
        // index. Nullable TEXT and BLOB columns become null, and the NOT NULL integer columns are
        // read directly.
        ServerBean entity = new ServerBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // clientUserAccount
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // address
                cursor.getLong(offset + 3), // sessionStartTime
                cursor.isNull(offset + 4) ? null : sessionTypeConverter.convertToEntityProperty(cursor.getString(offset + 4)), // sessionType
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // macName
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // hostName
                cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7), // macHWAddr
                cursor.getInt(offset + 8), // macPort
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // macResolution
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // macSharedToken
                cursor.getInt(offset + 11), // macSharedCategory
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // macUid
                cursor.getInt(offset + 13) // macServerType
        );
        return entity;
    }

}
