/*
 * Reads one server's combined details for a (userId, uuid) pair from three tables: t_server_mac,
 * t_server_connect_option and t_server_credential. getDetail runs the query once and returns a
 * ServerCredentialRow or null. observeDetail wraps the same SQL in LiveData that reruns when any
 * of the three tables changes. Both bind the same six parameters and read the same ten columns by
 * index, so the SQL, the bindings and the column reads must change together.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.sqlite.SQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"CastCanBeRemovedNarrowingVariableType", "unchecked", "deprecation", "removal"})
public final class ServerConnectInfoDaoImpl implements ServerDetailDao {
  // Supplies the connections that run both queries and the invalidation tracker behind
  // observeDetail.
  private final RoomDatabase db;

  public ServerConnectInfoDaoImpl(@NonNull final RoomDatabase db) {
    this.db = db;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // The UNION ALL has three branches, each starting from a different table, so a server present in
  // only one table still yields a row. The first branch takes any mac row, the second takes
  // connect-option rows with no mac row, and the third takes credential rows with no
  // connect-option row.
  @Override
  public ServerCredentialRow getDetail(final String userId, final String uuid) {
    // Joins the MAC, connect option and credential rows of one server; any of them may be missing
    final String _sql = "SELECT m.userId, m.uuid, m.mac, r.resolution, r.pp_legacy, r.quic, c.osAcct, c.osDomain, c.osPwd, c.shaSecurityCode FROM t_server_mac as m "
            + " LEFT JOIN t_server_connect_option as r USING(userId, uuid) "
            + " LEFT JOIN t_server_credential as c USING(userId, uuid) WHERE ((m.userId=? AND m.uuid=?)) "
            + " UNION ALL "
            + " SELECT r.userId, r.uuid, m.mac, r.resolution, r.pp_legacy, r.quic, c.osAcct, c.osDomain, c.osPwd, c.shaSecurityCode FROM t_server_connect_option as r "
            + " LEFT JOIN t_server_mac as m USING(userId, uuid) "
            + " LEFT JOIN t_server_credential as c USING(userId, uuid) WHERE ((r.userId=? AND r.uuid=?) AND m.userId IS NULL) "
            + " UNION ALL "
            + " SELECT c.userId, c.uuid, m.mac, r.resolution, r.pp_legacy, r.quic, c.osAcct, c.osDomain, c.osPwd, c.shaSecurityCode FROM t_server_credential as c "
            + " LEFT JOIN t_server_mac as m USING(userId, uuid) "
            + " LEFT JOIN t_server_connect_option as r USING(userId, uuid) WHERE ((c.userId=? AND c.uuid=?) AND r.userId IS NULL)  ";
    // Runs the block read-only and outside a transaction, blocking the caller until the row is
    // mapped.
    return androidx.room.util.DBUtil.performBlocking(db, true, false, _connection -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The placeholders are bound in SQL order, userId then uuid, once for each of the three
        // branches. A null argument binds NULL, and because "= NULL" is never true in SQL, such a
        // call matches no row and the method returns null.
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 2;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uuid);
        }
        _argIndex = 3;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 4;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uuid);
        }
        _argIndex = 5;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 6;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uuid);
        }
        final ServerCredentialRow _result;
        // Only the first row the union produces is read; any further rows are ignored.
        if (_stmt.step()) {
          _result = new ServerCredentialRow();
          // Indexes 0 to 9 follow the SELECT list order. Reordering or adding selected columns
          // requires renumbering every read below.
          if (_stmt.isNull(0)) {
            _result.userId = null;
          } else {
            _result.userId = _stmt.getText(0);
          }
          if (_stmt.isNull(1)) {
            _result.uuid = null;
          } else {
            _result.uuid = _stmt.getText(1);
          }
          if (_stmt.isNull(2)) {
            _result.mac = null;
          } else {
            _result.mac = _stmt.getText(2);
          }
          if (_stmt.isNull(3)) {
            _result.resolution = null;
          } else {
            _result.resolution = _stmt.getText(3);
          }
          // SQLite has no boolean type, so the flag is read as an integer. NULL stays null, 0
          // becomes false, and any other value becomes true, so a stored 1 or 2 both read as true.
          final Integer _tmp;
          if (_stmt.isNull(4)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(4));
          }
          _result.ppLegacy = _tmp == null ? null : _tmp != 0;
          final Integer _tmp_1;
          if (_stmt.isNull(5)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = (int) (_stmt.getLong(5));
          }
          _result.quic = _tmp_1 == null ? null : _tmp_1 != 0;
          if (_stmt.isNull(6)) {
            _result.osAcct = null;
          } else {
            _result.osAcct = _stmt.getText(6);
          }
          if (_stmt.isNull(7)) {
            _result.osDomain = null;
          } else {
            _result.osDomain = _stmt.getText(7);
          }
          if (_stmt.isNull(8)) {
            _result.osPwd = null;
          } else {
            _result.osPwd = _stmt.getText(8);
          }
          if (_stmt.isNull(9)) {
            _result.shaSecurityCode = null;
          } else {
            _result.shaSecurityCode = _stmt.getText(9);
          }
        } else {
          // No matching row in any of the three tables gives null.
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when binding or reading throws.
        _stmt.close();
      }
    });
  }

  // Uses the same SQL and mapping as getDetail, but runs the query when observed and reruns it
  // each time one of the listed tables is invalidated.
  @Override
  public androidx.lifecycle.LiveData<ServerCredentialRow> observeDetail(final String userId,
      final String uuid) {
    final String _sql = "SELECT m.userId, m.uuid, m.mac, r.resolution, r.pp_legacy, r.quic, c.osAcct, c.osDomain, c.osPwd, c.shaSecurityCode FROM t_server_mac as m "
            + " LEFT JOIN t_server_connect_option as r USING(userId, uuid) "
            + " LEFT JOIN t_server_credential as c USING(userId, uuid) WHERE ((m.userId=? AND m.uuid=?)) "
            + " UNION ALL "
            + " SELECT r.userId, r.uuid, m.mac, r.resolution, r.pp_legacy, r.quic, c.osAcct, c.osDomain, c.osPwd, c.shaSecurityCode FROM t_server_connect_option as r "
            + " LEFT JOIN t_server_mac as m USING(userId, uuid) "
            + " LEFT JOIN t_server_credential as c USING(userId, uuid) WHERE ((r.userId=? AND r.uuid=?) AND m.userId IS NULL) "
            + " UNION ALL "
            + " SELECT c.userId, c.uuid, m.mac, r.resolution, r.pp_legacy, r.quic, c.osAcct, c.osDomain, c.osPwd, c.shaSecurityCode FROM t_server_credential as c "
            + " LEFT JOIN t_server_mac as m USING(userId, uuid) "
            + " LEFT JOIN t_server_connect_option as r USING(userId, uuid) WHERE ((c.userId=? AND c.uuid=?) AND r.userId IS NULL)  ";
    // The table list must name every table the query reads; if one is left out, writes to that
    // table would not trigger a new emission. The false flag means the query does not run in a
    // transaction.
    return db.getInvalidationTracker().createLiveData(new String[] {"t_server_mac", "t_server_connect_option", "t_server_credential"}, false, _connection -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Same six bindings as in getDetail, with userId and uuid repeated for each union branch.
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 2;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uuid);
        }
        _argIndex = 3;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 4;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uuid);
        }
        _argIndex = 5;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 6;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uuid);
        }
        final ServerCredentialRow _result;
        // As in getDetail, only the first row is used.
        if (_stmt.step()) {
          _result = new ServerCredentialRow();
          if (_stmt.isNull(0)) {
            _result.userId = null;
          } else {
            _result.userId = _stmt.getText(0);
          }
          if (_stmt.isNull(1)) {
            _result.uuid = null;
          } else {
            _result.uuid = _stmt.getText(1);
          }
          if (_stmt.isNull(2)) {
            _result.mac = null;
          } else {
            _result.mac = _stmt.getText(2);
          }
          if (_stmt.isNull(3)) {
            _result.resolution = null;
          } else {
            _result.resolution = _stmt.getText(3);
          }
          final Integer _tmp;
          if (_stmt.isNull(4)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(4));
          }
          _result.ppLegacy = _tmp == null ? null : _tmp != 0;
          final Integer _tmp_1;
          if (_stmt.isNull(5)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = (int) (_stmt.getLong(5));
          }
          _result.quic = _tmp_1 == null ? null : _tmp_1 != 0;
          if (_stmt.isNull(6)) {
            _result.osAcct = null;
          } else {
            _result.osAcct = _stmt.getText(6);
          }
          if (_stmt.isNull(7)) {
            _result.osDomain = null;
          } else {
            _result.osDomain = _stmt.getText(7);
          }
          if (_stmt.isNull(8)) {
            _result.osPwd = null;
          } else {
            _result.osPwd = _stmt.getText(8);
          }
          if (_stmt.isNull(9)) {
            _result.shaSecurityCode = null;
          } else {
            _result.shaSecurityCode = _stmt.getText(9);
          }
        } else {
          // Emits null when no table holds the server, for example after its rows are deleted from
          // all three tables.
          _result = null;
        }
        return _result;
      } finally {
        // Releases the statement on every recomputation, including failed ones.
        _stmt.close();
      }
    });
  }
}
