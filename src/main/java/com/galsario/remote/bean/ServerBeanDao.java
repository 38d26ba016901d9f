/*
 * Maps rows of the SERVER_BEAN table to ServerBean objects. Properties gives each of the fourteen
 * columns an ordinal, a Java type, a property name, a primary-key flag and a column name.
 * readEntity reads the columns in exactly that ordinal order, starting at a caller-given cursor
 * offset. c and d only forward to readKey and readEntity. The sessionType column is turned into
 * its entity value by a SessionTypeConverter, and every other column is read directly from the
 * cursor.
 */
package com.galsario.remote.bean;

import android.database.Cursor;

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
         * The id sits at ordinal 0 and is the only property flagged as key, which is why readKey
         * reads offset + 0.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property clientUserAccountProperty = new Property(1, String.class, "clientUserAccount", false, "CLIENT_USER_ACCOUNT");
        public final static Property addressProperty = new Property(2, String.class, "address", false, "ADDRESS");
        /**
         * The primitive properties (ordinals 3, 8, 11 and 13) are read in readEntity with no
         * isNull test, unlike the object-typed ones.
         */
        public final static Property sessionStartTimeProperty = new Property(3, long.class, "sessionStartTime", false, "SESSION_START_TIME");
        /**
         * The column holds a String, but the entity receives whatever SessionTypeConverter
         * produces from it.
         */
        public final static Property sessionTypeProperty = new Property(4, String.class, "sessionType", false, "SESSION_TYPE");
        public final static Property macNameProperty = new Property(5, String.class, "macName", false, "MAC_NAME");
        public final static Property hostNameProperty = new Property(6, String.class, "hostName", false, "HOST_NAME");
        /**
         * Stored as a blob and read back with getBlob as a byte array.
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
     * Used only for column 4 in readEntity; each DAO instance has its own converter.
     */
    private SessionTypeConverter sessionTypeConverter = new SessionTypeConverter();

    /**
     * Hands AbstractDao a null config and a null session; readKey and readEntity use neither.
     */
    protected ServerBeanDao() {
        super(null, null);
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // Quoting the name makes SQL treat it as an identifier; with ifExists true the statement
        // is DROP TABLE IF EXISTS "SERVER_BEAN".
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SERVER_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    public Object c(Cursor cursor, int offset) {
        // Returns the boxed Long from readKey as a plain Object.
        return readKey(cursor, offset);
    }

    @Override
    public Object d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    public Long readKey(Cursor cursor, int offset) {
        // Yields null for a NULL _id column; otherwise the long at offset + 0, so with offset 3
        // the key comes from cursor column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public ServerBean readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, so with offset 5 the id comes from
        // cursor column 5 and macServerType from column 18. Nullable columns are checked with
        // isNull first, so that they map to null instead of a default value.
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
