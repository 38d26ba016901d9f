package com.galsario.remote.database.room;

import J0.g_2;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.u0_2;
import androidx.room.util.r_2;
import androidx.room.x_2;
import androidx.room.z_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO for t_added_server, whose rows are identified by userId, host and port together. Every
 * statement spells the table name literally, so renaming the table means editing each SQL string.
 */
public final class AddedServerDao2 implements AddedServerDao {
    private final u0_2 database;

    private final z_2<AddedServerEntity> insertionAdapter;

    private final x_2<AddedServerEntity> deletionAdapter;

    private final x_2<AddedServerEntity> updateAdapter;

    public AddedServerDao2(@NonNull final u0_2 __db) {
        this.database = __db;
        this.insertionAdapter = new z_2<AddedServerEntity>() {
            @Override
            @NonNull
            protected String b() {
                // The column list fixes the bind positions below: 1 is userId, 2 is host, 3 is
                // port. With OR ABORT, a constraint conflict makes SQLite fail the statement and
                // undo its changes.
                return "INSERT OR ABORT INTO `t_added_server` (`userId`,`host`,`port`) VALUES (?,?,?)";
            }

            @Override
            protected void a(@NonNull final g_2 statement,
                             final AddedServerEntity entity) {
                // userId and host may be null, and each takes its own branch, so a null field
                // never reaches the string-binding call.
                if (entity.userId == null) {
                    statement.t0(1);
                } else {
                    statement.s1(1, entity.userId);
                }
                if (entity.host == null) {
                    statement.t0(2);
                } else {
                    statement.s1(2, entity.host);
                }
                statement.l0(3, entity.port);
            }
        };
        this.deletionAdapter = new x_2<AddedServerEntity>() {
            @Override
            @NonNull
            protected String b() {
                // All three columns are matched with =, so under SQL comparison rules an entity
                // whose userId or host is null matches no row.
                return "DELETE FROM `t_added_server` WHERE `userId` = ? AND `host` = ? AND `port` = ?";
            }

            @Override
            protected void a(@NonNull final g_2 statement,
                             final AddedServerEntity entity) {
                if (entity.userId == null) {
                    statement.t0(1);
                } else {
                    statement.s1(1, entity.userId);
                }
                if (entity.host == null) {
                    statement.t0(2);
                } else {
                    statement.s1(2, entity.host);
                }
                statement.l0(3, entity.port);
            }
        };
        this.updateAdapter = new x_2<AddedServerEntity>() {
            @Override
            @NonNull
            protected String b() {
                // Both halves of the statement are bound from the same entity, so SET writes back
                // exactly the values WHERE matched. A server's userId, host or port cannot be
                // changed through this statement.
                return "UPDATE OR ABORT `t_added_server` SET `userId` = ?,`host` = ?,`port` = ? WHERE `userId` = ? AND `host` = ? AND `port` = ?";
            }

            @Override
            protected void a(@NonNull final g_2 statement,
                             final AddedServerEntity entity) {
                if (entity.userId == null) {
                    statement.t0(1);
                } else {
                    statement.s1(1, entity.userId);
                }
                if (entity.host == null) {
                    statement.t0(2);
                } else {
                    statement.s1(2, entity.host);
                }
                statement.l0(3, entity.port);
                // Bindings 4-6 are the WHERE clause keys
                if (entity.userId == null) {
                    statement.t0(4);
                } else {
                    statement.s1(4, entity.userId);
                }
                if (entity.host == null) {
                    statement.t0(5);
                } else {
                    statement.s1(5, entity.host);
                }
                statement.l0(6, entity.port);
            }
        };
    }

    @Override
    public void insertAll(final List<AddedServerEntity> servers) {
        androidx.room.util.c_2.h(this.database, false, true, (__connection) -> {
            this.deletionAdapter.d(__connection, servers);
            return null;
        });
    }

    @Override
    public List<AddedServerEntity> getByUserId(final String userId) {
        // Because of userId = ?, rows stored with a null userId are never returned. No match
        // yields an empty list, not null.
        final String _sql = "SELECT * FROM t_added_server WHERE userId = ?";
        return androidx.room.util.c_2.h(this.database, true, false, (_connection) -> {
            final g_2 _stmt = _connection.H4(_sql);
            try {
                if (userId == null) {
                    _stmt.t0(1);
                } else {
                    _stmt.s1(1, userId);
                }
                // Column positions are looked up by name once, before the loop, so the column
                // order of SELECT * does not matter.
                final int _columnIndexOfUserId = r_2.d(_stmt, "userId");
                final int _columnIndexOfHost = r_2.d(_stmt, "host");
                final int _columnIndexOfPort = r_2.d(_stmt, "port");
                final List<AddedServerEntity> _result = new ArrayList<AddedServerEntity>();
                while (_stmt.B4()) {
                    final String _tmpUserId;
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.Q3(_columnIndexOfUserId);
                    }
                    final String _tmpHost;
                    if (_stmt.isNull(_columnIndexOfHost)) {
                        _tmpHost = null;
                    } else {
                        _tmpHost = _stmt.Q3(_columnIndexOfHost);
                    }
                    final int _tmpPort;
                    // port is read as a 64-bit value and narrowed to int, so a stored 4294967297
                    // comes back as 1.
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
        // Same query and row mapping as getByUserId. A change to one should be mirrored in the
        // other so both paths agree.
        final String _sql = "SELECT * FROM t_added_server WHERE userId = ?";
        return database.y().s(new String[]{"t_added_server"}, false, (_connection) -> {
            final g_2 _stmt = _connection.H4(_sql);
            try {
                if (userId == null) {
                    _stmt.t0(1);
                } else {
                    _stmt.s1(1, userId);
                }
                final int _columnIndexOfUserId = r_2.d(_stmt, "userId");
                final int _columnIndexOfHost = r_2.d(_stmt, "host");
                final int _columnIndexOfPort = r_2.d(_stmt, "port");
                final List<AddedServerEntity> _result = new ArrayList<AddedServerEntity>();
                while (_stmt.B4()) {
                    final String _tmpUserId;
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.Q3(_columnIndexOfUserId);
                    }
                    final String _tmpHost;
                    if (_stmt.isNull(_columnIndexOfHost)) {
                        _tmpHost = null;
                    } else {
                        _tmpHost = _stmt.Q3(_columnIndexOfHost);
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
        // Removes every saved server for this user only. A null userId removes nothing, because =
        // never matches NULL.
        final String _sql = "DELETE FROM t_added_server WHERE userId = ?";
        androidx.room.util.c_2.h(this.database, false, true, (_connection) -> {
            final g_2 _stmt = _connection.H4(_sql);
            try {
                if (userId == null) {
                    _stmt.t0(1);
                } else {
                    _stmt.s1(1, userId);
                }
                _stmt.B4();
            } finally {
                _stmt.close();
            }
            return null;
        });
    }

    @Override
    public AddedServerEntity getByUserHostPort(final String userId, final String host,
                                               final int port) {
        // The three columns together identify a row, so LIMIT 1 only guards against duplicates.
        // When nothing matches, the method returns null.
        final String _sql = "SELECT * FROM t_added_server WHERE userId = ? AND host = ? AND port = ? LIMIT 1";
        return androidx.room.util.c_2.h(this.database, true, false, (_connection) -> {
            final g_2 _stmt = _connection.H4(_sql);
            try {
                if (userId == null) {
                    _stmt.t0(1);
                } else {
                    _stmt.s1(1, userId);
                }
                if (host == null) {
                    _stmt.t0(2);
                } else {
                    _stmt.s1(2, host);
                }
                _stmt.l0(3, port);
                final int _columnIndexOfUserId = r_2.d(_stmt, "userId");
                final int _columnIndexOfHost = r_2.d(_stmt, "host");
                final int _columnIndexOfPort = r_2.d(_stmt, "port");
                final AddedServerEntity _result;
                // if rather than while, so at most one row is read.
                if (_stmt.B4()) {
                    final String _tmpUserId;
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.Q3(_columnIndexOfUserId);
                    }
                    final String _tmpHost;
                    if (_stmt.isNull(_columnIndexOfHost)) {
                        _tmpHost = null;
                    } else {
                        _tmpHost = _stmt.Q3(_columnIndexOfHost);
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
        // Same lookup as getByUserHostPort. The observed value is null whenever no row matches.
        final String _sql = "SELECT * FROM t_added_server WHERE userId = ? AND host = ? AND port = ? LIMIT 1";
        return database.y().s(new String[]{"t_added_server"}, false, (_connection) -> {
            final g_2 _stmt = _connection.H4(_sql);
            try {
                if (userId == null) {
                    _stmt.t0(1);
                } else {
                    _stmt.s1(1, userId);
                }
                if (host == null) {
                    _stmt.t0(2);
                } else {
                    _stmt.s1(2, host);
                }
                _stmt.l0(3, port);
                final int _columnIndexOfUserId = r_2.d(_stmt, "userId");
                final int _columnIndexOfHost = r_2.d(_stmt, "host");
                final int _columnIndexOfPort = r_2.d(_stmt, "port");
                final AddedServerEntity _result;
                if (_stmt.B4()) {
                    final String _tmpUserId;
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.Q3(_columnIndexOfUserId);
                    }
                    final String _tmpHost;
                    if (_stmt.isNull(_columnIndexOfHost)) {
                        _tmpHost = null;
                    } else {
                        _tmpHost = _stmt.Q3(_columnIndexOfHost);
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
        // Unfiltered, so it includes rows for every user.
        final String _sql = "SELECT * FROM t_added_server";
        return database.y().s(new String[]{"t_added_server"}, false, (_connection) -> {
            final g_2 _stmt = _connection.H4(_sql);
            try {
                final int _columnIndexOfUserId = r_2.d(_stmt, "userId");
                final int _columnIndexOfHost = r_2.d(_stmt, "host");
                final int _columnIndexOfPort = r_2.d(_stmt, "port");
                final List<AddedServerEntity> _result = new ArrayList<AddedServerEntity>();
                while (_stmt.B4()) {
                    final String _tmpUserId;
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.Q3(_columnIndexOfUserId);
                    }
                    final String _tmpHost;
                    if (_stmt.isNull(_columnIndexOfHost)) {
                        _tmpHost = null;
                    } else {
                        _tmpHost = _stmt.Q3(_columnIndexOfHost);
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
        // Same query and mapping as getAll, but the list is returned directly rather than as
        // LiveData.
        final String _sql = "SELECT * FROM t_added_server";
        return androidx.room.util.c_2.h(this.database, true, false, (_connection) -> {
            final g_2 _stmt = _connection.H4(_sql);
            try {
                final int _columnIndexOfUserId = r_2.d(_stmt, "userId");
                final int _columnIndexOfHost = r_2.d(_stmt, "host");
                final int _columnIndexOfPort = r_2.d(_stmt, "port");
                final List<AddedServerEntity> _result = new ArrayList<AddedServerEntity>();
                while (_stmt.B4()) {
                    final String _tmpUserId;
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.Q3(_columnIndexOfUserId);
                    }
                    final String _tmpHost;
                    if (_stmt.isNull(_columnIndexOfHost)) {
                        _tmpHost = null;
                    } else {
                        _tmpHost = _stmt.Q3(_columnIndexOfHost);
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
        // There is no WHERE clause, so this clears the table for all users, not only one.
        final String _sql = "DELETE FROM t_added_server";
        androidx.room.util.c_2.h(this.database, false, true, (_connection) -> {
            final g_2 _stmt = _connection.H4(_sql);
            try {
                _stmt.B4();
            } finally {
                _stmt.close();
            }
            return null;
        });
    }

    @Override
    public void insert(final AddedServerEntity server) {
        // A null server is rejected with NullPointerException before any database work starts.
        if (server == null) {
            throw new NullPointerException();
        } else {
            androidx.room.util.c_2.h(database, false, true, (__connection) -> {
                this.deletionAdapter.c(__connection, server);
                return null;
            });
        }
    }

    @Override
    public void insertOrAbort(final AddedServerEntity server) {
        // If the row breaks a table constraint, OR ABORT in the insert statement makes this call
        // fail rather than replace the existing row.
        if (server == null) {
            throw new NullPointerException();
        } else {
            androidx.room.util.c_2.h(database, false, true, (__connection) -> {
                this.insertionAdapter.d(__connection, server);
                return null;
            });
        }
    }

    @Override
    public void deleteEntry(final AddedServerEntity server) {
        if (server == null) {
            throw new NullPointerException();
        } else {
            androidx.room.util.c_2.h(database, false, true, (__connection) -> {
                this.updateAdapter.c(__connection, server);
                return null;
            });
        }
    }

    /**
     * Every column is a String or an int, so no type converters are required.
     */
    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
