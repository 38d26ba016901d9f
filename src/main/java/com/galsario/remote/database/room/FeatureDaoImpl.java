/*
 * Maps rows of the t_feature table to FeatureEntity objects and back through a Room database. It
 * covers replacing inserts, updates and deletes keyed on the userId and feature pair, deletes by
 * user or of the whole table, and reads of one row, one user's rows or all rows. Writes and
 * one-shot reads run through DBUtil.performBlocking on the caller's thread. The observe methods
 * and getAll instead return LiveData that Room's invalidation tracker re-queries when t_feature
 * changes. The three entity adapters built in the constructor hold the SQL and binding rules for
 * whole-entity writes, and every call on this instance shares them.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every query here reads the same five columns by name, so a change to t_feature's columns has to
 * be mirrored in the adapters' bind methods and in each row-mapping block below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FeatureDaoImpl implements FeatureDao {
    // Database handle that every method uses, either through its invalidation tracker for LiveData
    // queries or by passing it to DBUtil.performBlocking.
    private final RoomDatabase __db;

    // Writes a whole entity with INSERT OR REPLACE; only insertOrReplaceFeature uses it.
    private final EntityInsertAdapter<FeatureEntity> __insertionAdapterOfFeatureEntity;

    // Deletes the row matching an entity's userId and feature; deleteFeature and deleteFeatures
    // both use it.
    private final EntityDeleteOrUpdateAdapter<FeatureEntity> __deletionAdapterOfFeatureEntity;

    // Rewrites all five columns of the row matching an entity's userId and feature; only
    // updateFeature uses it.
    private final EntityDeleteOrUpdateAdapter<FeatureEntity> __updateAdapterOfFeatureEntity;

    // Builds the three adapters once, so each write method only has to supply a connection and the
    // entity.
    public FeatureDaoImpl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFeatureEntity = new EntityInsertAdapter<FeatureEntity>() {
            @Override
            @NonNull
            protected String createQuery() {
                // Placeholders 1 to 5 follow the column order listed here, and bind below must
                // fill them in that order. With OR REPLACE, a new row that conflicts with an
                // existing one on a unique or primary key constraint makes SQLite delete the old
                // row and insert this one instead of failing.
                return "INSERT OR REPLACE INTO `t_feature` (`userId`,`feature`,`kind`,`time_left`,`updateTime`) VALUES (?,?,?,?,?)";
            }

            @Override
            protected void bind(@NonNull final SQLiteStatement statement,
                    final FeatureEntity entity) {
                // Each nullable field is bound as SQL NULL when absent, because bindText takes a
                // non-null String; the same check repeats for feature, kind and timeLeft.
                if (entity.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, entity.userId);
                }
                if (entity.feature == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.feature);
                }
                if (entity.kind == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.kind);
                }
                if (entity.timeLeft == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, entity.timeLeft);
                }
                // updateTime is a primitive long, so it is always bound as a number and never as
                // NULL.
                statement.bindLong(5, entity.updateTime);
            }
        };
        this.__deletionAdapterOfFeatureEntity = new EntityDeleteOrUpdateAdapter<FeatureEntity>() {
            @Override
            @NonNull
            protected String createQuery() {
                // Matches on both columns. If either field of the entity is null it is bound as
                // NULL, and since NULL = NULL is not true in SQL, no row is deleted.
                return "DELETE FROM `t_feature` WHERE `userId` = ? AND `feature` = ?";
            }

            @Override
            protected void bind(@NonNull final SQLiteStatement statement,
                    final FeatureEntity entity) {
                if (entity.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, entity.userId);
                }
                if (entity.feature == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.feature);
                }
            }
        };
        this.__updateAdapterOfFeatureEntity = new EntityDeleteOrUpdateAdapter<FeatureEntity>() {
            @Override
            @NonNull
            protected String createQuery() {
                // Placeholders 1 to 5 carry the new column values and 6 to 7 select the row. OR
                // ABORT makes a constraint violation stop this statement with an error instead of
                // replacing or skipping rows. An entity with no matching row changes nothing.
                return "UPDATE OR ABORT `t_feature` SET `userId` = ?,`feature` = ?,`kind` = ?,`time_left` = ?,`updateTime` = ? WHERE `userId` = ? AND `feature` = ?";
            }

            @Override
            protected void bind(@NonNull final SQLiteStatement statement,
                    final FeatureEntity entity) {
                if (entity.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, entity.userId);
                }
                if (entity.feature == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.feature);
                }
                if (entity.kind == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.kind);
                }
                if (entity.timeLeft == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, entity.timeLeft);
                }
                statement.bindLong(5, entity.updateTime);
                // The WHERE placeholders are bound from the same entity fields as the SET values,
                // so the row is found by the entity's current userId and feature, and this update
                // cannot move a row to a different pair. Example: an entity with userId u1 and
                // feature f binds u1 and f at positions 1 and 2, then again at 6 and 7.
                if (entity.userId == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, entity.userId);
                }
                if (entity.feature == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindText(7, entity.feature);
                }
            }
        };
    }

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        // Every column is bound and read directly as text or a long, so no type converter classes
        // are needed and the list is empty.
        return Collections.emptyList();
    }

    @Override
    public LiveData<List<FeatureEntity>> observeByUserId(final String userId) {
        // Returns LiveData that runs the query while observed and again after each change the
        // invalidation tracker records on t_feature. The false flag means the query is not wrapped
        // in a transaction. A null userId is bound as NULL and matches no row, which yields an
        // empty list.
        return __db.getInvalidationTracker().createLiveData(new String[]{"t_feature"}, false, (_connection) -> {
            final String _sql = "SELECT * FROM t_feature WHERE userId = ?";
            // The statement is closed in finally, so it is released even when a column lookup or
            // row read throws.
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                if (userId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, userId);
                }
                // Column positions are looked up by name once, before the loop.
                // getColumnIndexOrThrow fails if SELECT * stops returning one of these columns,
                // instead of reading the wrong one.
                final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _columnIndexOfFeature = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "feature");
                final int _columnIndexOfKind = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kind");
                final int _columnIndexOfTimeLeft = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time_left");
                final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updateTime");
                final List<FeatureEntity> _result = new ArrayList<FeatureEntity>();
                // Each step moves to the next matching row and returns false after the last one,
                // so zero matches leave the list empty rather than null.
                while (_stmt.step()) {
                    final FeatureEntity _item;
                    final String _tmpUserId;
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId);
                    }
                    final String _tmpFeature;
                    if (_stmt.isNull(_columnIndexOfFeature)) {
                        _tmpFeature = null;
                    } else {
                        _tmpFeature = _stmt.getText(_columnIndexOfFeature);
                    }
                    final String _tmpKind;
                    if (_stmt.isNull(_columnIndexOfKind)) {
                        _tmpKind = null;
                    } else {
                        _tmpKind = _stmt.getText(_columnIndexOfKind);
                    }
                    // time_left is held as a boxed Long, so a NULL column stays null instead of
                    // becoming 0.
                    final Long _tmpTimeLeft;
                    if (_stmt.isNull(_columnIndexOfTimeLeft)) {
                        _tmpTimeLeft = null;
                    } else {
                        _tmpTimeLeft = _stmt.getLong(_columnIndexOfTimeLeft);
                    }
                    final long _tmpUpdateTime;
                    // updateTime is read without a null check, and SQLite returns 0 for a NULL
                    // integer column, so such a row would come back with updateTime 0.
                    _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime);
                    _item = new FeatureEntity(_tmpUserId,_tmpFeature,_tmpKind,_tmpTimeLeft,_tmpUpdateTime);
                    _result.add(_item);
                }
                // The list is built fresh on every run, so each LiveData emission carries a new
                // list object.
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public void deleteByUserId(final String userId) {
        // performBlocking runs the block and waits for it on the calling thread, with a writable
        // connection (second argument false) inside a transaction (third argument true).
        DBUtil.performBlocking(__db, false, true, (_connection) -> {
            final String _sql = "DELETE FROM t_feature WHERE userId = ?";
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                if (userId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, userId);
                }
                // A DELETE produces no rows, so one step executes it fully; the number of removed
                // rows is not reported to the caller.
                _stmt.step();
                return null;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public void deleteFeatures(final List<FeatureEntity> lookups) {
        DBUtil.performBlocking(__db, false, true, (_connection) -> {
            // handleMultiple runs the keyed delete once for each entity in the list inside the
            // single transaction opened above, so an exception partway rolls back the earlier
            // deletes. An empty list deletes nothing.
            this.__deletionAdapterOfFeatureEntity.handleMultiple(_connection, lookups);
            return null;
        });
    }

    @Override
    public List<FeatureEntity> getByUserId(final String userId) {
        // Same query and row mapping as observeByUserId, but run once on the calling thread with a
        // read-only connection (true) and no transaction (false). It returns a snapshot that later
        // writes do not update.
        return DBUtil.performBlocking(__db, true, false, (_connection) -> {
            final String _sql = "SELECT * FROM t_feature WHERE userId = ?";
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                if (userId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, userId);
                }
                final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _columnIndexOfFeature = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "feature");
                final int _columnIndexOfKind = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kind");
                final int _columnIndexOfTimeLeft = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time_left");
                final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updateTime");
                final List<FeatureEntity> _result = new ArrayList<FeatureEntity>();
                while (_stmt.step()) {
                    final FeatureEntity _item;
                    final String _tmpUserId;
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId);
                    }
                    final String _tmpFeature;
                    if (_stmt.isNull(_columnIndexOfFeature)) {
                        _tmpFeature = null;
                    } else {
                        _tmpFeature = _stmt.getText(_columnIndexOfFeature);
                    }
                    final String _tmpKind;
                    if (_stmt.isNull(_columnIndexOfKind)) {
                        _tmpKind = null;
                    } else {
                        _tmpKind = _stmt.getText(_columnIndexOfKind);
                    }
                    final Long _tmpTimeLeft;
                    if (_stmt.isNull(_columnIndexOfTimeLeft)) {
                        _tmpTimeLeft = null;
                    } else {
                        _tmpTimeLeft = _stmt.getLong(_columnIndexOfTimeLeft);
                    }
                    final long _tmpUpdateTime;
                    _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime);
                    _item = new FeatureEntity(_tmpUserId,_tmpFeature,_tmpKind,_tmpTimeLeft,_tmpUpdateTime);
                    _result.add(_item);
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public void delete() {
        DBUtil.performBlocking(__db, false, true, (_connection) -> {
            // Removes every row of t_feature with no condition; LiveData from the observe methods
            // and getAll is re-queried after this write and then reflects an empty table.
            final String _sql = "DELETE FROM t_feature";
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                _stmt.step();
                return null;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public List<FeatureEntity> getAllFeatures() {
        // Loads every row in whatever order SQLite returns them; there is no ORDER BY, so callers
        // cannot rely on row order.
        return DBUtil.performBlocking(__db, true, false, (_connection) -> {
            final String _sql = "SELECT * FROM t_feature";
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _columnIndexOfFeature = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "feature");
                final int _columnIndexOfKind = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kind");
                final int _columnIndexOfTimeLeft = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time_left");
                final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updateTime");
                final List<FeatureEntity> _result = new ArrayList<FeatureEntity>();
                while (_stmt.step()) {
                    final FeatureEntity _item;
                    final String _tmpUserId;
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId);
                    }
                    final String _tmpFeature;
                    if (_stmt.isNull(_columnIndexOfFeature)) {
                        _tmpFeature = null;
                    } else {
                        _tmpFeature = _stmt.getText(_columnIndexOfFeature);
                    }
                    final String _tmpKind;
                    if (_stmt.isNull(_columnIndexOfKind)) {
                        _tmpKind = null;
                    } else {
                        _tmpKind = _stmt.getText(_columnIndexOfKind);
                    }
                    final Long _tmpTimeLeft;
                    if (_stmt.isNull(_columnIndexOfTimeLeft)) {
                        _tmpTimeLeft = null;
                    } else {
                        _tmpTimeLeft = _stmt.getLong(_columnIndexOfTimeLeft);
                    }
                    final long _tmpUpdateTime;
                    _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime);
                    _item = new FeatureEntity(_tmpUserId,_tmpFeature,_tmpKind,_tmpTimeLeft,_tmpUpdateTime);
                    _result.add(_item);
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public FeatureEntity getByUserIdAndFeature(final String userId, final String feature) {
        return DBUtil.performBlocking(__db, true, false, (_connection) -> {
            // LIMIT 1 stops after the first match. If several rows share the pair, which one comes
            // back is not fixed, since there is no ORDER BY.
            final String _sql = "SELECT * FROM t_feature WHERE userId = ? AND feature = ? LIMIT 1";
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                if (userId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, userId);
                }
                // _argIndex is set rather than incremented, so the two values always go to
                // positions 1 and 2 whether or not either is null.
                _argIndex = 2;
                if (feature == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, feature);
                }
                final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _columnIndexOfFeature = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "feature");
                final int _columnIndexOfKind = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kind");
                final int _columnIndexOfTimeLeft = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time_left");
                final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updateTime");
                final FeatureEntity _result;
                // One step replaces the loop here: true means a row was found and is mapped, false
                // means there was no match.
                if (_stmt.step()) {
                    final String _tmpUserId;
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId);
                    }
                    final String _tmpFeature;
                    if (_stmt.isNull(_columnIndexOfFeature)) {
                        _tmpFeature = null;
                    } else {
                        _tmpFeature = _stmt.getText(_columnIndexOfFeature);
                    }
                    final String _tmpKind;
                    if (_stmt.isNull(_columnIndexOfKind)) {
                        _tmpKind = null;
                    } else {
                        _tmpKind = _stmt.getText(_columnIndexOfKind);
                    }
                    final Long _tmpTimeLeft;
                    if (_stmt.isNull(_columnIndexOfTimeLeft)) {
                        _tmpTimeLeft = null;
                    } else {
                        _tmpTimeLeft = _stmt.getLong(_columnIndexOfTimeLeft);
                    }
                    final long _tmpUpdateTime;
                    _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime);
                    _result = new FeatureEntity(_tmpUserId,_tmpFeature,_tmpKind,_tmpTimeLeft,_tmpUpdateTime);
                } else {
                    // No matching row gives null rather than an exception, and that includes a
                    // null argument, so callers must check the result.
                    _result = null;
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public LiveData<FeatureEntity> observeByUserIdAndFeature(final String userId,
            final String feature) {
        // Live counterpart of getByUserIdAndFeature. Any change to t_feature re-runs the lookup,
        // even a change to other users' rows, and the value is null while the pair has no row.
        return __db.getInvalidationTracker().createLiveData(new String[]{"t_feature"}, false, (_connection) -> {
            final String _sql = "SELECT * FROM t_feature WHERE userId = ? AND feature = ? LIMIT 1";
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                if (userId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, userId);
                }
                if (feature == null) {
                    _stmt.bindNull(2);
                } else {
                    _stmt.bindText(2, feature);
                }
                final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _columnIndexOfFeature = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "feature");
                final int _columnIndexOfKind = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kind");
                final int _columnIndexOfTimeLeft = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time_left");
                final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updateTime");
                final FeatureEntity _result;
                if (_stmt.step()) {
                    final String _tmpUserId;
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId);
                    }
                    final String _tmpFeature;
                    if (_stmt.isNull(_columnIndexOfFeature)) {
                        _tmpFeature = null;
                    } else {
                        _tmpFeature = _stmt.getText(_columnIndexOfFeature);
                    }
                    final String _tmpKind;
                    if (_stmt.isNull(_columnIndexOfKind)) {
                        _tmpKind = null;
                    } else {
                        _tmpKind = _stmt.getText(_columnIndexOfKind);
                    }
                    final Long _tmpTimeLeft;
                    if (_stmt.isNull(_columnIndexOfTimeLeft)) {
                        _tmpTimeLeft = null;
                    } else {
                        _tmpTimeLeft = _stmt.getLong(_columnIndexOfTimeLeft);
                    }
                    final long _tmpUpdateTime;
                    _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime);
                    _result = new FeatureEntity(_tmpUserId,_tmpFeature,_tmpKind,_tmpTimeLeft,_tmpUpdateTime);
                } else {
                    _result = null;
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public LiveData<List<FeatureEntity>> getAll() {
        // Unlike getAllFeatures, which reads the table once and returns a list, this re-reads the
        // whole table each time t_feature changes and delivers the rows through LiveData.
        return __db.getInvalidationTracker().createLiveData(new String[]{"t_feature"}, false, (_connection) -> {
            final String _sql = "SELECT * FROM t_feature";
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _columnIndexOfFeature = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "feature");
                final int _columnIndexOfKind = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kind");
                final int _columnIndexOfTimeLeft = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time_left");
                final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updateTime");
                final List<FeatureEntity> _result = new ArrayList<FeatureEntity>();
                while (_stmt.step()) {
                    final FeatureEntity _item;
                    final String _tmpUserId;
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId);
                    }
                    final String _tmpFeature;
                    if (_stmt.isNull(_columnIndexOfFeature)) {
                        _tmpFeature = null;
                    } else {
                        _tmpFeature = _stmt.getText(_columnIndexOfFeature);
                    }
                    final String _tmpKind;
                    if (_stmt.isNull(_columnIndexOfKind)) {
                        _tmpKind = null;
                    } else {
                        _tmpKind = _stmt.getText(_columnIndexOfKind);
                    }
                    final Long _tmpTimeLeft;
                    if (_stmt.isNull(_columnIndexOfTimeLeft)) {
                        _tmpTimeLeft = null;
                    } else {
                        _tmpTimeLeft = _stmt.getLong(_columnIndexOfTimeLeft);
                    }
                    final long _tmpUpdateTime;
                    _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime);
                    _item = new FeatureEntity(_tmpUserId,_tmpFeature,_tmpKind,_tmpTimeLeft,_tmpUpdateTime);
                    _result.add(_item);
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public void deleteByUserIdAndFeature(final String userId, final String feature) {
        DBUtil.performBlocking(__db, false, true, (_connection) -> {
            // Deletes by the two values directly, without needing an entity; for the same userId
            // and feature it has the same effect as deleteFeature.
            final String _sql = "DELETE FROM t_feature WHERE userId = ? AND feature = ?";
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                if (userId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, userId);
                }
                _argIndex = 2;
                if (feature == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, feature);
                }
                _stmt.step();
                return null;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public void updateFeature(final FeatureEntity lookup) {
        DBUtil.performBlocking(__db, false, true, (_connection) -> {
            // handle binds the entity through the update adapter and executes the statement once
            // inside the write transaction opened above.
            this.__updateAdapterOfFeatureEntity.handle(_connection, lookup);
            return null;
        });
    }

    @Override
    public void deleteFeature(final FeatureEntity lookup) {
        DBUtil.performBlocking(__db, false, true, (_connection) -> {
            // Single-entity form of deleteFeatures, using the same keyed delete adapter in its own
            // transaction.
            this.__deletionAdapterOfFeatureEntity.handle(_connection, lookup);
            return null;
        });
    }

    @Override
    public void insertOrReplaceFeature(final FeatureEntity lookup) {
        DBUtil.performBlocking(__db, false, true, (_connection) -> {
            // insert binds all five columns and runs the INSERT OR REPLACE inside a write
            // transaction; nothing about the written row is returned to the caller.
            this.__insertionAdapterOfFeatureEntity.insert(_connection, lookup);
            return null;
        });
    }
}
