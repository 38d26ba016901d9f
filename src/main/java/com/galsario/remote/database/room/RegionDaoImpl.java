/*
 * Reads and writes rows of the t_region table, each with five text columns (userId, code, name,
 * version, json), for the RegionDao interface. Writes go through DBUtil.performBlocking on a
 * writable connection inside a transaction, either with their own prepared statement or through
 * entity adapters built once in the constructor and shared by every later call. Blocking reads use
 * a read-only connection without a transaction. The LiveData reads register their query with the
 * database's invalidation tracker, so it runs again when t_region is written. Every read turns
 * each result row into a RegionEntity the same way, keeping SQL NULL as Java null.
 */
package com.galsario.remote.database.room;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every public method runs its SQL on the calling thread and returns when it is done, except
 * observeByUserId, find and getAll, which only build a LiveData and leave the query to run when it
 * is observed.
 */
public final class RegionDaoImpl implements RegionDao {
    /**
     * Every method borrows connections from this database; nothing in the class opens or closes
     * it.
     */
    private final RoomDatabase database;

    /**
     * Shared by insertRegion, insertAll and replaceRegion, so all three write through the same
     * INSERT OR REPLACE statement.
     */
    private final EntityInsertAdapter<RegionEntity> insertAdapter;

    /**
     * Used by deleteRegion; it matches rows on userId alone, so the other fields of the entity
     * passed in play no part in what gets deleted.
     */
    private final EntityDeleteOrUpdateAdapter<RegionEntity> deleteAdapter;

    private final EntityDeleteOrUpdateAdapter<RegionEntity> updateAdapter;

    /**
     * Only stores the database and builds the adapters; no SQL runs until one of the methods below
     * is called.
     */
    public RegionDaoImpl(@NonNull final RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertAdapter<RegionEntity>() {
            @Override
            @NonNull
            protected String createQuery() {
                // OR REPLACE means a new row that clashes with an existing one on a unique or
                // primary-key constraint replaces the old row instead of failing the insert.
                return "INSERT OR REPLACE INTO `t_region` (`userId`,`code`,`name`,`version`,`json`) VALUES (?,?,?,?,?)";
            }

            @Override
            protected void bind(@NonNull final SQLiteStatement statement, final RegionEntity entity) {
                // Placeholders are 1-based and follow the column order of the INSERT above: userId
                // 1, code 2, name 3, version 4, json 5. A null field is bound as SQL NULL rather
                // than skipped, so the column count always stays five.
                if (entity.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, entity.userId);
                }
                if (entity.code == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.code);
                }
                if (entity.name == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.name);
                }
                if (entity.version == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, entity.version);
                }
                if (entity.json == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, entity.json);
                }
            }
        };
        this.deleteAdapter = new EntityDeleteOrUpdateAdapter<RegionEntity>() {
            @Override
            @NonNull
            protected String createQuery() {
                return "DELETE FROM `t_region` WHERE `userId` = ?";
            }

            @Override
            protected void bind(@NonNull final SQLiteStatement statement, final RegionEntity entity) {
                // A null userId binds NULL, and because NULL = NULL is never true in SQL, deleting
                // an entity with a null userId removes no rows.
                if (entity.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, entity.userId);
                }
            }
        };
        this.updateAdapter = new EntityDeleteOrUpdateAdapter<RegionEntity>() {
            @Override
            @NonNull
            protected String createQuery() {
                return "UPDATE OR ABORT `t_region` SET `userId` = ?,`code` = ?,`name` = ?,`version` = ?,`json` = ? WHERE `userId` = ?";
            }

            @Override
            protected void bind(@NonNull final SQLiteStatement statement, final RegionEntity entity) {
                if (entity.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, entity.userId);
                }
                if (entity.code == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.code);
                }
                if (entity.name == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.name);
                }
                if (entity.version == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, entity.version);
                }
                if (entity.json == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, entity.json);
                }
                if (entity.userId == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, entity.userId);
                }
            }
        };
    }

    /**
     * Reports that no type converters are needed, since every column is bound and read as plain
     * text.
     */
    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public androidx.lifecycle.LiveData<List<RegionEntity>> observeByUserId(final String userId) {
        final String _sql = "SELECT * FROM t_region WHERE userId = ?";
        // The table array names what the tracker watches, so writes to any other table never cause
        // a refresh; the false flag asks for the query to run outside a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"t_region"}, false, (SQLiteConnection _connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                // Binding null makes the WHERE test NULL = NULL, which SQL never treats as true,
                // so a null userId gives an empty list rather than the rows whose userId is NULL.
                if (userId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, userId);
                }
                // Columns are looked up by name once, before the loop, so the order that SELECT *
                // returns them in does not matter; a column missing from the table throws here
                // instead of reading the wrong value.
                final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _cursorIndexOfCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "code");
                final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                final int _cursorIndexOfVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "version");
                final int _cursorIndexOfJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "json");
                final List<RegionEntity> _result = new ArrayList<RegionEntity>();
                // step() returns false once the rows run out; with no matching rows the loop never
                // runs and the result is an empty list, never null.
                while (_stmt.step()) {
                    final RegionEntity _item;
                    final String _tmpUserId;
                    // Each column is tested with isNull before it is read, so a SQL NULL becomes a
                    // Java null instead of being read as text.
                    if (_stmt.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
                    }
                    final String _tmpCode;
                    if (_stmt.isNull(_cursorIndexOfCode)) {
                        _tmpCode = null;
                    } else {
                        _tmpCode = _stmt.getText(_cursorIndexOfCode);
                    }
                    final String _tmpName;
                    if (_stmt.isNull(_cursorIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _stmt.getText(_cursorIndexOfName);
                    }
                    final String _tmpVersion;
                    if (_stmt.isNull(_cursorIndexOfVersion)) {
                        _tmpVersion = null;
                    } else {
                        _tmpVersion = _stmt.getText(_cursorIndexOfVersion);
                    }
                    final String _tmpJson;
                    if (_stmt.isNull(_cursorIndexOfJson)) {
                        _tmpJson = null;
                    } else {
                        _tmpJson = _stmt.getText(_cursorIndexOfJson);
                    }
                    // The entity is built from the five values in column order userId, code, name,
                    // version, json.
                    _item = new RegionEntity(_tmpUserId,_tmpCode,_tmpName,_tmpVersion,_tmpJson);
                    _result.add(_item);
                }
                return _result;
            } finally {
                // Closing in finally releases the statement even when a column lookup or a read
                // throws.
                _stmt.close();
            }
        });
    }

    @Override
    public void deleteByUserId(final String userId) {
        final String _sql = "DELETE FROM t_region WHERE userId = ?";
        // The flags mean read-only false and in-transaction true, so the delete runs on a writable
        // connection and is committed or rolled back as a whole.
        DBUtil.performBlocking(database, false, true, (SQLiteConnection _connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                if (userId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, userId);
                }
                // A single step runs the DELETE; it yields no rows, so the lambda returns null
                // only to satisfy its return type.
                _stmt.step();
                return null;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public void insertAll(final List<RegionEntity> regions) {
        // The whole list goes in one transaction, so a failure part way through rolls back the
        // rows already written; an empty list writes nothing.
        DBUtil.performBlocking(database, false, true, (SQLiteConnection _connection) -> {
            insertAdapter.insert(_connection, regions);
            return null;
        });
    }

    @Override
    public List<RegionEntity> findByUserId(final String userId) {
        final String _sql = "SELECT * FROM t_region WHERE userId = ?";
        // The flags mean read-only true and in-transaction false, since this query only reads.
        return DBUtil.performBlocking(database, true, false, (SQLiteConnection _connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                // As in observeByUserId, a null userId matches no row, so the result is an empty
                // list.
                if (userId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, userId);
                }
                final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _cursorIndexOfCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "code");
                final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                final int _cursorIndexOfVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "version");
                final int _cursorIndexOfJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "json");
                final List<RegionEntity> _result = new ArrayList<RegionEntity>();
                while (_stmt.step()) {
                    final RegionEntity _item;
                    final String _tmpUserId;
                    if (_stmt.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
                    }
                    final String _tmpCode;
                    if (_stmt.isNull(_cursorIndexOfCode)) {
                        _tmpCode = null;
                    } else {
                        _tmpCode = _stmt.getText(_cursorIndexOfCode);
                    }
                    final String _tmpName;
                    if (_stmt.isNull(_cursorIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _stmt.getText(_cursorIndexOfName);
                    }
                    final String _tmpVersion;
                    if (_stmt.isNull(_cursorIndexOfVersion)) {
                        _tmpVersion = null;
                    } else {
                        _tmpVersion = _stmt.getText(_cursorIndexOfVersion);
                    }
                    final String _tmpJson;
                    if (_stmt.isNull(_cursorIndexOfJson)) {
                        _tmpJson = null;
                    } else {
                        _tmpJson = _stmt.getText(_cursorIndexOfJson);
                    }
                    _item = new RegionEntity(_tmpUserId,_tmpCode,_tmpName,_tmpVersion,_tmpJson);
                    _result.add(_item);
                }
                // The list is new on each call, so a caller may change it without affecting the
                // table.
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public void delete() {
        // Without a WHERE clause this removes every row of t_region, for all users at once.
        final String _sql = "DELETE FROM t_region";
        DBUtil.performBlocking(database, false, true, (SQLiteConnection _connection) -> {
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
    public List<RegionEntity> findAll() {
        final String _sql = "SELECT * FROM t_region";
        // Rows come back in whatever order SQLite yields them, since the query has no ORDER BY.
        return DBUtil.performBlocking(database, true, false, (SQLiteConnection _connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _cursorIndexOfCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "code");
                final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                final int _cursorIndexOfVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "version");
                final int _cursorIndexOfJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "json");
                final List<RegionEntity> _result = new ArrayList<RegionEntity>();
                while (_stmt.step()) {
                    final RegionEntity _item;
                    final String _tmpUserId;
                    if (_stmt.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
                    }
                    final String _tmpCode;
                    if (_stmt.isNull(_cursorIndexOfCode)) {
                        _tmpCode = null;
                    } else {
                        _tmpCode = _stmt.getText(_cursorIndexOfCode);
                    }
                    final String _tmpName;
                    if (_stmt.isNull(_cursorIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _stmt.getText(_cursorIndexOfName);
                    }
                    final String _tmpVersion;
                    if (_stmt.isNull(_cursorIndexOfVersion)) {
                        _tmpVersion = null;
                    } else {
                        _tmpVersion = _stmt.getText(_cursorIndexOfVersion);
                    }
                    final String _tmpJson;
                    if (_stmt.isNull(_cursorIndexOfJson)) {
                        _tmpJson = null;
                    } else {
                        _tmpJson = _stmt.getText(_cursorIndexOfJson);
                    }
                    _item = new RegionEntity(_tmpUserId,_tmpCode,_tmpName,_tmpVersion,_tmpJson);
                    _result.add(_item);
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public RegionEntity findFirstByUserId(final String userId) {
        // LIMIT 1 plus a single step means only one match is read; which row that is is not fixed,
        // as there is no ORDER BY.
        final String _sql = "SELECT * FROM t_region WHERE userId = ? LIMIT 1";
        return DBUtil.performBlocking(database, true, false, (SQLiteConnection _connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                if (userId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, userId);
                }
                final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _cursorIndexOfCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "code");
                final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                final int _cursorIndexOfVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "version");
                final int _cursorIndexOfJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "json");
                final RegionEntity _result;
                // When no row matches, including every call with a null userId, the result is null
                // instead of an entity.
                if (_stmt.step()) {
                    final String _tmpUserId;
                    if (_stmt.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
                    }
                    final String _tmpCode;
                    if (_stmt.isNull(_cursorIndexOfCode)) {
                        _tmpCode = null;
                    } else {
                        _tmpCode = _stmt.getText(_cursorIndexOfCode);
                    }
                    final String _tmpName;
                    if (_stmt.isNull(_cursorIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _stmt.getText(_cursorIndexOfName);
                    }
                    final String _tmpVersion;
                    if (_stmt.isNull(_cursorIndexOfVersion)) {
                        _tmpVersion = null;
                    } else {
                        _tmpVersion = _stmt.getText(_cursorIndexOfVersion);
                    }
                    final String _tmpJson;
                    if (_stmt.isNull(_cursorIndexOfJson)) {
                        _tmpJson = null;
                    } else {
                        _tmpJson = _stmt.getText(_cursorIndexOfJson);
                    }
                    _result = new RegionEntity(_tmpUserId,_tmpCode,_tmpName,_tmpVersion,_tmpJson);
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
    public androidx.lifecycle.LiveData<RegionEntity> find(final String userId) {
        final String _sql = "SELECT * FROM t_region WHERE userId = ? LIMIT 1";
        // Same lookup as findFirstByUserId, but as LiveData that is computed again after each
        // write to t_region; it holds null while no row matches.
        return database.getInvalidationTracker().createLiveData(new String[]{"t_region"}, false, (SQLiteConnection _connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                if (userId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, userId);
                }
                final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _cursorIndexOfCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "code");
                final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                final int _cursorIndexOfVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "version");
                final int _cursorIndexOfJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "json");
                final RegionEntity _result;
                if (_stmt.step()) {
                    final String _tmpUserId;
                    if (_stmt.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
                    }
                    final String _tmpCode;
                    if (_stmt.isNull(_cursorIndexOfCode)) {
                        _tmpCode = null;
                    } else {
                        _tmpCode = _stmt.getText(_cursorIndexOfCode);
                    }
                    final String _tmpName;
                    if (_stmt.isNull(_cursorIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _stmt.getText(_cursorIndexOfName);
                    }
                    final String _tmpVersion;
                    if (_stmt.isNull(_cursorIndexOfVersion)) {
                        _tmpVersion = null;
                    } else {
                        _tmpVersion = _stmt.getText(_cursorIndexOfVersion);
                    }
                    final String _tmpJson;
                    if (_stmt.isNull(_cursorIndexOfJson)) {
                        _tmpJson = null;
                    } else {
                        _tmpJson = _stmt.getText(_cursorIndexOfJson);
                    }
                    _result = new RegionEntity(_tmpUserId,_tmpCode,_tmpName,_tmpVersion,_tmpJson);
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
    public void insertRegion(final RegionEntity region) {
        DBUtil.performBlocking(database, false, true, (SQLiteConnection _connection) -> {
            // A region whose key clashes with a stored row overwrites that row, because of the OR
            // REPLACE in the shared insert adapter.
            insertAdapter.insert(_connection, region);
            return null;
        });
    }

    @Override
    public androidx.lifecycle.LiveData<List<RegionEntity>> getAll() {
        final String _sql = "SELECT * FROM t_region";
        // Same query as findAll, but delivered as LiveData that is run again after each write to
        // t_region.
        return database.getInvalidationTracker().createLiveData(new String[]{"t_region"}, false, (SQLiteConnection _connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _cursorIndexOfCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "code");
                final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                final int _cursorIndexOfVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "version");
                final int _cursorIndexOfJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "json");
                final List<RegionEntity> _result = new ArrayList<RegionEntity>();
                while (_stmt.step()) {
                    final RegionEntity _item;
                    final String _tmpUserId;
                    if (_stmt.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
                    }
                    final String _tmpCode;
                    if (_stmt.isNull(_cursorIndexOfCode)) {
                        _tmpCode = null;
                    } else {
                        _tmpCode = _stmt.getText(_cursorIndexOfCode);
                    }
                    final String _tmpName;
                    if (_stmt.isNull(_cursorIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _stmt.getText(_cursorIndexOfName);
                    }
                    final String _tmpVersion;
                    if (_stmt.isNull(_cursorIndexOfVersion)) {
                        _tmpVersion = null;
                    } else {
                        _tmpVersion = _stmt.getText(_cursorIndexOfVersion);
                    }
                    final String _tmpJson;
                    if (_stmt.isNull(_cursorIndexOfJson)) {
                        _tmpJson = null;
                    } else {
                        _tmpJson = _stmt.getText(_cursorIndexOfJson);
                    }
                    _item = new RegionEntity(_tmpUserId,_tmpCode,_tmpName,_tmpVersion,_tmpJson);
                    _result.add(_item);
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public void deleteRegion(final RegionEntity region) {
        DBUtil.performBlocking(database, false, true, (SQLiteConnection _connection) -> {
            // Removes every row whose userId equals region.userId, not only a row that matches all
            // of the region's fields.
            deleteAdapter.handle(_connection, region);
            return null;
        });
    }

    @Override
    public void replaceRegion(final RegionEntity region) {
        DBUtil.performBlocking(database, false, true, (SQLiteConnection _connection) -> {
            // Goes through the same INSERT OR REPLACE adapter as insertRegion, so a clashing row
            // is deleted and written again rather than updated in place, and a region with a new
            // key is simply added.
            insertAdapter.insert(_connection, region);
            return null;
        });
    }
}
