/*
 * Maps the t_added_server table, with its userId, host and port columns, to AddedServerEntity
 * objects for the AddedServerDao interface. The constructor builds statement adapters that hold
 * the SQL and parameter bindings, and the single-entity and list write methods share them.
 * Blocking reads and writes go through DBUtil.performBlocking: reads run read-only without a
 * transaction, and writes run inside a write transaction. getAll and the observe methods instead
 * return LiveData from the database's invalidation tracker, which reruns the same query after
 * t_added_server changes. Each query prepares a statement, binds its parameters, finds column
 * indexes by name, steps through the rows and closes the statement in a finally block.
 */
package com.galsario.remote.database.room;

import androidx.sqlite.SQLiteStatement;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * All four fields are final and set in the constructor, and each method gets its connection from
 * Room per call rather than holding one between calls.
 */
public final class AddedServerDaoImpl implements AddedServerDao {
    /**
     * Supplies the connection for every blocking call and the invalidation tracker behind the
     * LiveData queries.
     */
    private final RoomDatabase database;

    /**
     * Writes rows with INSERT OR ABORT, so a row that breaks a table constraint makes the call
     * throw instead of replacing or skipping the stored row; insert, insertOrAbort and insertAll
     * all use it.
     */
    private final EntityInsertAdapter<AddedServerEntity> insertionAdapter;

    /**
     * Deletes only rows whose userId, host and port all equal the entity's values; deleteEntry
     * calls it.
     */
    private final EntityDeleteOrUpdateAdapter<AddedServerEntity> deletionAdapter;

    private final EntityDeleteOrUpdateAdapter<AddedServerEntity> updateAdapter;

    /**
     * Only stores the database and builds the adapters; no SQL runs until a write method passes a
     * connection to an adapter.
     */
    public AddedServerDaoImpl(@NonNull final RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new EntityInsertAdapter<AddedServerEntity>() {
            @Override
            @NonNull
            protected String createQuery() {
                // The column order here fixes the parameter indexes used in bind: 1 is userId, 2
                // is host, 3 is port.
                return "INSERT OR ABORT INTO `t_added_server` (`userId`,`host`,`port`) VALUES (?,?,?)";
            }

            @Override
            protected void bind(@NonNull final SQLiteStatement statement,
                             final AddedServerEntity entity) {
                // bindText takes a non-null string, so a null field is bound as SQL NULL instead;
                // port is a primitive int and needs no such check.
                if (entity.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, entity.userId);
                }
                if (entity.host == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.host);
                }
                statement.bindLong(3, entity.port);
            }
        };
        this.deletionAdapter = new EntityDeleteOrUpdateAdapter<AddedServerEntity>() {
            @Override
            @NonNull
            protected String createQuery() {
                // Because the match uses =, an entity with a null userId or host binds NULL and
                // matches no row (NULL = NULL is not true in SQL), so nothing is deleted.
                return "DELETE FROM `t_added_server` WHERE `userId` = ? AND `host` = ? AND `port` = ?";
            }

            @Override
            protected void bind(@NonNull final SQLiteStatement statement,
                             final AddedServerEntity entity) {
                if (entity.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, entity.userId);
                }
                if (entity.host == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.host);
                }
                statement.bindLong(3, entity.port);
            }
        };
        this.updateAdapter = new EntityDeleteOrUpdateAdapter<AddedServerEntity>() {
            @Override
            @NonNull
            protected String createQuery() {
                // Takes six parameters, and bind fills the SET values and the WHERE values from
                // the one entity it is given.
                return "UPDATE OR ABORT `t_added_server` SET `userId` = ?,`host` = ?,`port` = ? WHERE `userId` = ? AND `host` = ? AND `port` = ?";
            }

            @Override
            protected void bind(@NonNull final SQLiteStatement statement,
                             final AddedServerEntity entity) {
                if (entity.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, entity.userId);
                }
                if (entity.host == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.host);
                }
                statement.bindLong(3, entity.port);
                // Bindings 4-6 are the WHERE clause keys
                if (entity.userId == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, entity.userId);
                }
                if (entity.host == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, entity.host);
                }
                statement.bindLong(6, entity.port);
            }
        };
    }

    @Override
    public void insertAll(final List<AddedServerEntity> servers) {
        // Not read-only, and in a transaction: the whole list is inserted inside one transaction.
        // If any row throws, for example on a constraint abort, nothing is committed and none of
        // the list's rows stay stored. An empty list inserts nothing.
        DBUtil.performBlocking(this.database, false, true, (__connection) -> {
            this.insertionAdapter.insert(__connection, servers);
            return null;
        });
    }

    @Override
    public List<AddedServerEntity> getByUserId(final String userId) {
        // A null userId is bound as NULL and then matches no row, so the result is an empty list
        // rather than the rows whose userId is NULL.
        final String _sql = "SELECT * FROM t_added_server WHERE userId = ?";
        // Read-only and outside a transaction, since this only reads.
        return DBUtil.performBlocking(this.database, true, false, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                if (userId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, userId);
                }
                // Indexes are found by name because SELECT * returns columns in table order; a
                // missing column throws here, before any row is read.
                final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _columnIndexOfHost = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "host");
                final int _columnIndexOfPort = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "port");
                final List<AddedServerEntity> _result = new ArrayList<AddedServerEntity>();
                // step returns false once the rows run out, so a userId with no rows yields an
                // empty list, never null.
                while (_stmt.step()) {
                    final String _tmpUserId;
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId);
                    }
                    final String _tmpHost;
                    if (_stmt.isNull(_columnIndexOfHost)) {
                        _tmpHost = null;
                    } else {
                        _tmpHost = _stmt.getText(_columnIndexOfHost);
                    }
                    final int _tmpPort;
                    // port is read as a long and narrowed to int, which keeps only the low 32 bits
                    // of an out-of-range value; 4294967297 becomes 1.
                    _tmpPort = (int) (_stmt.getLong(_columnIndexOfPort));
                    _result.add(new AddedServerEntity(_tmpUserId,_tmpHost,_tmpPort));
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public LiveData<List<AddedServerEntity>> observeByUserId(
            final String userId) {
        final String _sql = "SELECT * FROM t_added_server WHERE userId = ?";
        // The query runs when the LiveData gets an active observer, and again whenever the tracker
        // reports a change to t_added_server, so observers see inserts and deletes made through
        // this DAO.
        return database.getInvalidationTracker().createLiveData(new String[]{"t_added_server"}, false, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // Same null rule as getByUserId: a null userId gives an empty list.
                if (userId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, userId);
                }
                final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _columnIndexOfHost = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "host");
                final int _columnIndexOfPort = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "port");
                final List<AddedServerEntity> _result = new ArrayList<AddedServerEntity>();
                while (_stmt.step()) {
                    final String _tmpUserId;
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId);
                    }
                    final String _tmpHost;
                    if (_stmt.isNull(_columnIndexOfHost)) {
                        _tmpHost = null;
                    } else {
                        _tmpHost = _stmt.getText(_columnIndexOfHost);
                    }
                    final int _tmpPort;
                    _tmpPort = (int) (_stmt.getLong(_columnIndexOfPort));
                    _result.add(new AddedServerEntity(_tmpUserId,_tmpHost,_tmpPort));
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public void deleteByUserId(final String userId) {
        // Bound with =, so deleteByUserId(null) removes no rows, not the rows whose userId is
        // NULL.
        final String _sql = "DELETE FROM t_added_server WHERE userId = ?";
        // Runs as a write in a transaction; the rows it removes make LiveData queries on
        // t_added_server recompute.
        DBUtil.performBlocking(this.database, false, true, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                if (userId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, userId);
                }
                // One step executes the DELETE, which returns no rows to read.
                _stmt.step();
            } finally {
                _stmt.close();
            }
            return null;
        });
    }

    @Override
    public AddedServerEntity getByUserHostPort(final String userId, final String host,
                                               final int port) {
        // LIMIT 1 stops at the first match; if several rows share all three values, only one comes
        // back, and this SQL does not fix which one.
        final String _sql = "SELECT * FROM t_added_server WHERE userId = ? AND host = ? AND port = ? LIMIT 1";
        return DBUtil.performBlocking(this.database, true, false, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                if (userId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, userId);
                }
                if (host == null) {
                    _stmt.bindNull(2);
                } else {
                    _stmt.bindText(2, host);
                }
                _stmt.bindLong(3, port);
                final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _columnIndexOfHost = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "host");
                final int _columnIndexOfPort = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "port");
                final AddedServerEntity _result;
                // The statement steps only once: true means a row exists and is mapped, false
                // means no match, so the method returns null. A null userId or host always ends
                // here.
                if (_stmt.step()) {
                    final String _tmpUserId;
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId);
                    }
                    final String _tmpHost;
                    if (_stmt.isNull(_columnIndexOfHost)) {
                        _tmpHost = null;
                    } else {
                        _tmpHost = _stmt.getText(_columnIndexOfHost);
                    }
                    final int _tmpPort;
                    _tmpPort = (int) (_stmt.getLong(_columnIndexOfPort));
                    _result = new AddedServerEntity(_tmpUserId,_tmpHost,_tmpPort);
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
    public LiveData<AddedServerEntity> observeByUserHostPort(
            final String userId, final String host, final int port) {
        final String _sql = "SELECT * FROM t_added_server WHERE userId = ? AND host = ? AND port = ? LIMIT 1";
        // Holds the single matching entity, or null when none exists, and recomputes after any
        // change to t_added_server, including changes to unrelated rows.
        return database.getInvalidationTracker().createLiveData(new String[]{"t_added_server"}, false, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                if (userId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, userId);
                }
                if (host == null) {
                    _stmt.bindNull(2);
                } else {
                    _stmt.bindText(2, host);
                }
                _stmt.bindLong(3, port);
                final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _columnIndexOfHost = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "host");
                final int _columnIndexOfPort = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "port");
                final AddedServerEntity _result;
                if (_stmt.step()) {
                    final String _tmpUserId;
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId);
                    }
                    final String _tmpHost;
                    if (_stmt.isNull(_columnIndexOfHost)) {
                        _tmpHost = null;
                    } else {
                        _tmpHost = _stmt.getText(_columnIndexOfHost);
                    }
                    final int _tmpPort;
                    _tmpPort = (int) (_stmt.getLong(_columnIndexOfPort));
                    _result = new AddedServerEntity(_tmpUserId,_tmpHost,_tmpPort);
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
    public LiveData<List<AddedServerEntity>> getAll() {
        final String _sql = "SELECT * FROM t_added_server";
        // The same rows as listAll, but observable; the whole table is read again after each
        // change to t_added_server.
        return database.getInvalidationTracker().createLiveData(new String[]{"t_added_server"}, false, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _columnIndexOfHost = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "host");
                final int _columnIndexOfPort = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "port");
                final List<AddedServerEntity> _result = new ArrayList<AddedServerEntity>();
                while (_stmt.step()) {
                    final String _tmpUserId;
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId);
                    }
                    final String _tmpHost;
                    if (_stmt.isNull(_columnIndexOfHost)) {
                        _tmpHost = null;
                    } else {
                        _tmpHost = _stmt.getText(_columnIndexOfHost);
                    }
                    final int _tmpPort;
                    _tmpPort = (int) (_stmt.getLong(_columnIndexOfPort));
                    _result.add(new AddedServerEntity(_tmpUserId,_tmpHost,_tmpPort));
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public List<AddedServerEntity> listAll() {
        final String _sql = "SELECT * FROM t_added_server";
        // Blocking read of every row; an empty table gives an empty list.
        return DBUtil.performBlocking(this.database, true, false, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _columnIndexOfHost = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "host");
                final int _columnIndexOfPort = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "port");
                final List<AddedServerEntity> _result = new ArrayList<AddedServerEntity>();
                while (_stmt.step()) {
                    final String _tmpUserId;
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId);
                    }
                    final String _tmpHost;
                    if (_stmt.isNull(_columnIndexOfHost)) {
                        _tmpHost = null;
                    } else {
                        _tmpHost = _stmt.getText(_columnIndexOfHost);
                    }
                    final int _tmpPort;
                    _tmpPort = (int) (_stmt.getLong(_columnIndexOfPort));
                    _result.add(new AddedServerEntity(_tmpUserId,_tmpHost,_tmpPort));
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public void delete() {
        // Has no WHERE clause, so it removes every row of t_added_server.
        final String _sql = "DELETE FROM t_added_server";
        DBUtil.performBlocking(this.database, false, true, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                _stmt.step();
            } finally {
                _stmt.close();
            }
            return null;
        });
    }

    @Override
    public void insert(final AddedServerEntity server) {
        // A null entity is rejected before any database work, so no connection or transaction is
        // opened for it.
        if (server == null) {
            throw new NullPointerException();
        } else {
            // Uses the same INSERT OR ABORT adapter as insertAll, so a constraint conflict comes
            // out of this call as an exception.
            DBUtil.performBlocking(database, false, true, (__connection) -> {
                this.insertionAdapter.insert(__connection, server);
                return null;
            });
        }
    }

    @Override
    public void insertOrAbort(final AddedServerEntity server) {
        if (server == null) {
            throw new NullPointerException();
        } else {
            // Runs the same adapter and SQL as insert, so both methods abort on a conflict.
            DBUtil.performBlocking(database, false, true, (__connection) -> {
                this.insertionAdapter.insert(__connection, server);
                return null;
            });
        }
    }

    @Override
    public void deleteEntry(final AddedServerEntity server) {
        if (server == null) {
            throw new NullPointerException();
        } else {
            DBUtil.performBlocking(database, false, true, (__connection) -> {
                // handle binds the entity into the DELETE and runs it; an entity that matches no
                // row, including one with a null userId or host, changes nothing.
                this.deletionAdapter.handle(__connection, server);
                return null;
            });
        }
    }

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        // No type converters are needed, since every column maps straight to a String or an int.
        return Collections.emptyList();
    }
}
