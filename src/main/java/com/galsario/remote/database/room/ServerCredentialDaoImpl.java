/*
 * Stores and reads rows of t_server_credential for the ServerCredential type through Room's
 * connection API. The constructor builds three statement adapters once, and the write methods
 * share them. One is an INSERT OR REPLACE of all six columns, one a DELETE keyed on userId and
 * uuid, and one an UPDATE OR ABORT that rewrites the row with the same userId and uuid. Blocking
 * reads and writes go through DBUtil.performBlocking. The observe methods and getAll hand their
 * query to the invalidation tracker, so their LiveData re-runs it when the table changes. Each
 * query looks up column indexes once, then copies every column per row, turning SQL NULL into Java
 * null.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * All fields are final and set in the constructor; the methods keep no other state between calls.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ServerCredentialDaoImpl implements ServerCredentialDao {
  // Source of connections for performBlocking and of the invalidation tracker behind the LiveData
  // methods.
  private final RoomDatabase database;

  // Used by insertCredentials and insertOrReplaceCredential; binds the six columns in the order of
  // the INSERT column list.
  private final EntityInsertAdapter<ServerCredential> insertAdapter;

  // Binds only the two key columns, so the other fields of the entity play no part in which row is
  // removed.
  private final EntityDeleteOrUpdateAdapter<ServerCredential> deleteAdapter;

  // Used by updateCredential.
  private final EntityDeleteOrUpdateAdapter<ServerCredential> updateAdapter;

  // Only stores the database and builds the adapters; no SQL runs until a method is called.
  public ServerCredentialDaoImpl(@NonNull final RoomDatabase __db) {
    this.database = __db;
    // Each adapter pairs fixed SQL from createQuery with a bind step that fills its placeholders
    // from one entity.
    this.insertAdapter = new EntityInsertAdapter<ServerCredential>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Positions 1 to 6 must stay in the same order as the bindText calls in bind below. On a
        // key conflict SQLite removes the existing row for that userId and uuid and writes the new
        // one, so all six columns then come from the new entity.
        return "INSERT OR REPLACE INTO `t_server_credential` (`userId`,`uuid`,`osDomain`,`osAcct`,`osPwd`,`shaSecurityCode`) VALUES (?,?,?,?,?,?)";
      }

      // Runs once per entity written; for a list, each element is bound and executed in turn.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final ServerCredential entity) {
        // Each null field binds SQL NULL in place of text; the reading methods turn NULL back into
        // a Java null.
        if (entity.userId == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.userId);
        }
        if (entity.uuid == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.uuid);
        }
        if (entity.osDomain == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.osDomain);
        }
        if (entity.osAcct == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.osAcct);
        }
        if (entity.osPwd == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.osPwd);
        }
        if (entity.shaSecurityCode == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.shaSecurityCode);
        }
      }
    };
    this.deleteAdapter = new EntityDeleteOrUpdateAdapter<ServerCredential>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Matches on both key columns, so deleting ("u1", "d1") leaves ("u1", "d2") untouched.
        return "DELETE FROM `t_server_credential` WHERE `userId` = ? AND `uuid` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final ServerCredential entity) {
        // A null key binds NULL, and NULL = NULL is never true in SQL, so such an entity matches
        // no row.
        if (entity.userId == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.userId);
        }
        if (entity.uuid == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.uuid);
        }
      }
    };
    this.updateAdapter = new EntityDeleteOrUpdateAdapter<ServerCredential>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint violation undo this statement's changes and raise an error,
        // rather than replace or skip rows.
        return "UPDATE OR ABORT `t_server_credential` SET `userId` = ?,`uuid` = ?,`osDomain` = ?,`osAcct` = ?,`osPwd` = ?,`shaSecurityCode` = ? WHERE `userId` = ? AND `uuid` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final ServerCredential entity) {
        // SET takes positions 1 to 6 and WHERE takes 7 and 8, both from the same entity. The row
        // is therefore found by the entity's current userId and uuid, and its key columns are
        // written back with the same values.
        if (entity.userId == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.userId);
        }
        if (entity.uuid == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.uuid);
        }
        if (entity.osDomain == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.osDomain);
        }
        if (entity.osAcct == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.osAcct);
        }
        if (entity.osPwd == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.osPwd);
        }
        if (entity.shaSecurityCode == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.shaSecurityCode);
        }
        // Primary key values for the WHERE clause
        if (entity.userId == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.userId);
        }
        // Example: an entity with userId "u1" and uuid "d1" updates only the row keyed ("u1",
        // "d1"); if that row is absent, no row changes and none is inserted.
        if (entity.uuid == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.uuid);
        }
      }
    };
  }

  // The entity has only text columns, so no type converters are needed and the list is empty.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // The lambda runs when the LiveData is first observed and again after each change the tracker
  // sees in t_server_credential, so the list follows later writes.
  @Override
  public LiveData<List<ServerCredential>> observeCredentialsByUserId(final String userId) {
    final String _sql = "SELECT * FROM t_server_credential WHERE userId = ?";
    // The table name array is what the tracker watches, so a write to any credential row, even
    // another user's, triggers a re-query; false runs the query outside a transaction.
    return database.getInvalidationTracker().createLiveData(new String[] {"t_server_credential"}, false, (SQLiteConnection _connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null userId binds NULL, and userId = NULL is never true, so the result is an empty
        // list rather than an error.
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        // Indexes are looked up once per run, before stepping; a column missing from the result
        // throws instead of reading the wrong slot.
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
        final int _columnIndexOfOsDomain = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osDomain");
        final int _columnIndexOfOsAcct = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osAcct");
        final int _columnIndexOfOsPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osPwd");
        final int _columnIndexOfShaSecurityCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shaSecurityCode");
        final List<ServerCredential> _result = new ArrayList<ServerCredential>();
        // step() returns false after the last row, so no matching rows gives an empty list, never
        // null.
        while (_stmt.step()) {
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          final String _tmpUuid;
          if (_stmt.isNull(_columnIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_columnIndexOfUuid);
          }
          // The key columns go through the constructor; the other four are assigned afterwards,
          // each null when the stored value is NULL.
          final ServerCredential _item = new ServerCredential(_tmpUserId,_tmpUuid);
          // Each column is read by its looked-up index, not by its position in SELECT *, so column
          // order in the table does not matter here.
          if (_stmt.isNull(_columnIndexOfOsDomain)) {
            _item.osDomain = null;
          } else {
            _item.osDomain = _stmt.getText(_columnIndexOfOsDomain);
          }
          if (_stmt.isNull(_columnIndexOfOsAcct)) {
            _item.osAcct = null;
          } else {
            _item.osAcct = _stmt.getText(_columnIndexOfOsAcct);
          }
          if (_stmt.isNull(_columnIndexOfOsPwd)) {
            _item.osPwd = null;
          } else {
            _item.osPwd = _stmt.getText(_columnIndexOfOsPwd);
          }
          if (_stmt.isNull(_columnIndexOfShaSecurityCode)) {
            _item.shaSecurityCode = null;
          } else {
            _item.shaSecurityCode = _stmt.getText(_columnIndexOfShaSecurityCode);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when binding or reading throws.
        _stmt.close();
      }
    });
  }

  // Removes every credential row of one user; rows of other users stay.
  @Override
  public void deleteCredentialsByUserId(final String userId) {
    final String _sql = "DELETE FROM t_server_credential WHERE userId = ?";
    // The flags mark this as a write (not read-only) run inside a transaction, so the delete
    // commits as one unit.
    DBUtil.performBlocking(database, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        // One step executes the DELETE; it yields no rows, so its return value is ignored.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Writes each entity of the list with the INSERT OR REPLACE statement, all in one transaction,
  // so an error on one row rolls back the rows written earlier in this call.
  @Override
  public void insertCredentials(final List<ServerCredential> server) {
    // A null list is rejected before any connection is taken; an empty list opens the transaction
    // and writes nothing.
    if (server == null) {
      throw new NullPointerException();
    }
    DBUtil.performBlocking(database, false, true, (_connection) -> {
      insertAdapter.insert(_connection, server);
      return null;
    });
  }

  // Blocking form of observeCredentialsByUserId: same query and mapping, run once and returned
  // directly to the caller.
  @Override
  public List<ServerCredential> getCredentialsByUserId(final String userId) {
    final String _sql = "SELECT * FROM t_server_credential WHERE userId = ?";
    // Read-only and outside a transaction, since a single SELECT needs neither a write lock nor a
    // commit.
    return DBUtil.performBlocking(database, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
        final int _columnIndexOfOsDomain = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osDomain");
        final int _columnIndexOfOsAcct = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osAcct");
        final int _columnIndexOfOsPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osPwd");
        final int _columnIndexOfShaSecurityCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shaSecurityCode");
        final List<ServerCredential> _result = new ArrayList<ServerCredential>();
        // Rows are added in the order SQLite returns them; the SQL has no ORDER BY, so that order
        // is not fixed.
        while (_stmt.step()) {
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          final String _tmpUuid;
          if (_stmt.isNull(_columnIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_columnIndexOfUuid);
          }
          final ServerCredential _item = new ServerCredential(_tmpUserId,_tmpUuid);
          if (_stmt.isNull(_columnIndexOfOsDomain)) {
            _item.osDomain = null;
          } else {
            _item.osDomain = _stmt.getText(_columnIndexOfOsDomain);
          }
          if (_stmt.isNull(_columnIndexOfOsAcct)) {
            _item.osAcct = null;
          } else {
            _item.osAcct = _stmt.getText(_columnIndexOfOsAcct);
          }
          if (_stmt.isNull(_columnIndexOfOsPwd)) {
            _item.osPwd = null;
          } else {
            _item.osPwd = _stmt.getText(_columnIndexOfOsPwd);
          }
          if (_stmt.isNull(_columnIndexOfShaSecurityCode)) {
            _item.shaSecurityCode = null;
          } else {
            _item.shaSecurityCode = _stmt.getText(_columnIndexOfShaSecurityCode);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Clears the whole table for every user in one statement, run inside a transaction like the
  // other writes.
  @Override
  public void delete() {
    final String _sql = "DELETE FROM t_server_credential";
    DBUtil.performBlocking(database, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns the rows of all users at once, with the same per-row mapping as the per-user queries.
  @Override
  public List<ServerCredential> getAllCredentials() {
    final String _sql = "SELECT * FROM t_server_credential";
    return DBUtil.performBlocking(database, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
        final int _columnIndexOfOsDomain = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osDomain");
        final int _columnIndexOfOsAcct = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osAcct");
        final int _columnIndexOfOsPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osPwd");
        final int _columnIndexOfShaSecurityCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shaSecurityCode");
        final List<ServerCredential> _result = new ArrayList<ServerCredential>();
        while (_stmt.step()) {
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          final String _tmpUuid;
          if (_stmt.isNull(_columnIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_columnIndexOfUuid);
          }
          final ServerCredential _item = new ServerCredential(_tmpUserId,_tmpUuid);
          if (_stmt.isNull(_columnIndexOfOsDomain)) {
            _item.osDomain = null;
          } else {
            _item.osDomain = _stmt.getText(_columnIndexOfOsDomain);
          }
          if (_stmt.isNull(_columnIndexOfOsAcct)) {
            _item.osAcct = null;
          } else {
            _item.osAcct = _stmt.getText(_columnIndexOfOsAcct);
          }
          if (_stmt.isNull(_columnIndexOfOsPwd)) {
            _item.osPwd = null;
          } else {
            _item.osPwd = _stmt.getText(_columnIndexOfOsPwd);
          }
          if (_stmt.isNull(_columnIndexOfShaSecurityCode)) {
            _item.shaSecurityCode = null;
          } else {
            _item.shaSecurityCode = _stmt.getText(_columnIndexOfShaSecurityCode);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns the single row for a userId and uuid pair, or null when none matches.
  @Override
  public ServerCredential getCredential(final String userId, final String uuid) {
    // LIMIT 1 pairs with the single step() below, which reads at most one row.
    final String _sql = "SELECT * FROM t_server_credential WHERE userId = ? AND uuid = ? LIMIT 1";
    return DBUtil.performBlocking(database, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        // Parameters are positional: userId fills the first ?, uuid the second, in the order they
        // appear in the SQL.
        _argIndex = 2;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uuid);
        }
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
        final int _columnIndexOfOsDomain = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osDomain");
        final int _columnIndexOfOsAcct = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osAcct");
        final int _columnIndexOfOsPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osPwd");
        final int _columnIndexOfShaSecurityCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shaSecurityCode");
        final ServerCredential _result;
        // When no row matches, _result stays null and is returned. A null argument also ends here,
        // since NULL never equals a column value.
        if (_stmt.step()) {
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          final String _tmpUuid;
          if (_stmt.isNull(_columnIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_columnIndexOfUuid);
          }
          _result = new ServerCredential(_tmpUserId,_tmpUuid);
          if (_stmt.isNull(_columnIndexOfOsDomain)) {
            _result.osDomain = null;
          } else {
            _result.osDomain = _stmt.getText(_columnIndexOfOsDomain);
          }
          if (_stmt.isNull(_columnIndexOfOsAcct)) {
            _result.osAcct = null;
          } else {
            _result.osAcct = _stmt.getText(_columnIndexOfOsAcct);
          }
          if (_stmt.isNull(_columnIndexOfOsPwd)) {
            _result.osPwd = null;
          } else {
            _result.osPwd = _stmt.getText(_columnIndexOfOsPwd);
          }
          if (_stmt.isNull(_columnIndexOfShaSecurityCode)) {
            _result.shaSecurityCode = null;
          } else {
            _result.shaSecurityCode = _stmt.getText(_columnIndexOfShaSecurityCode);
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // LiveData form of getCredential; it yields null while no row matches and a freshly read object
  // after each change to the table.
  @Override
  public LiveData<ServerCredential> observeCredential(final String userId, final String uuid) {
    final String _sql = "SELECT * FROM t_server_credential WHERE userId = ? AND uuid = ? LIMIT 1";
    // Watches the same table as the other observers, so a write to any credential row re-runs this
    // single-row query as well.
    return database.getInvalidationTracker().createLiveData(new String[] {"t_server_credential"}, false, (SQLiteConnection _connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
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
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
        final int _columnIndexOfOsDomain = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osDomain");
        final int _columnIndexOfOsAcct = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osAcct");
        final int _columnIndexOfOsPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osPwd");
        final int _columnIndexOfShaSecurityCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shaSecurityCode");
        final ServerCredential _result;
        if (_stmt.step()) {
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          final String _tmpUuid;
          if (_stmt.isNull(_columnIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_columnIndexOfUuid);
          }
          _result = new ServerCredential(_tmpUserId,_tmpUuid);
          if (_stmt.isNull(_columnIndexOfOsDomain)) {
            _result.osDomain = null;
          } else {
            _result.osDomain = _stmt.getText(_columnIndexOfOsDomain);
          }
          if (_stmt.isNull(_columnIndexOfOsAcct)) {
            _result.osAcct = null;
          } else {
            _result.osAcct = _stmt.getText(_columnIndexOfOsAcct);
          }
          if (_stmt.isNull(_columnIndexOfOsPwd)) {
            _result.osPwd = null;
          } else {
            _result.osPwd = _stmt.getText(_columnIndexOfOsPwd);
          }
          if (_stmt.isNull(_columnIndexOfShaSecurityCode)) {
            _result.shaSecurityCode = null;
          } else {
            _result.shaSecurityCode = _stmt.getText(_columnIndexOfShaSecurityCode);
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Watches the whole table and re-reads the full list after any write to t_server_credential.
  @Override
  public LiveData<List<ServerCredential>> getAll() {
    final String _sql = "SELECT * FROM t_server_credential";
    return database.getInvalidationTracker().createLiveData(new String[] {"t_server_credential"}, false, (SQLiteConnection _connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
        final int _columnIndexOfOsDomain = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osDomain");
        final int _columnIndexOfOsAcct = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osAcct");
        final int _columnIndexOfOsPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osPwd");
        final int _columnIndexOfShaSecurityCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shaSecurityCode");
        final List<ServerCredential> _result = new ArrayList<ServerCredential>();
        while (_stmt.step()) {
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          final String _tmpUuid;
          if (_stmt.isNull(_columnIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_columnIndexOfUuid);
          }
          final ServerCredential _item = new ServerCredential(_tmpUserId,_tmpUuid);
          if (_stmt.isNull(_columnIndexOfOsDomain)) {
            _item.osDomain = null;
          } else {
            _item.osDomain = _stmt.getText(_columnIndexOfOsDomain);
          }
          if (_stmt.isNull(_columnIndexOfOsAcct)) {
            _item.osAcct = null;
          } else {
            _item.osAcct = _stmt.getText(_columnIndexOfOsAcct);
          }
          if (_stmt.isNull(_columnIndexOfOsPwd)) {
            _item.osPwd = null;
          } else {
            _item.osPwd = _stmt.getText(_columnIndexOfOsPwd);
          }
          if (_stmt.isNull(_columnIndexOfShaSecurityCode)) {
            _item.shaSecurityCode = null;
          } else {
            _item.shaSecurityCode = _stmt.getText(_columnIndexOfShaSecurityCode);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Deletes by key with its own statement, so no entity is needed; a pair that matches no row
  // deletes nothing.
  @Override
  public void deleteCredential(final String userId, final String uuid) {
    final String _sql = "DELETE FROM t_server_credential WHERE userId = ? AND uuid = ?";
    DBUtil.performBlocking(database, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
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
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void insertCredential(final ServerCredential server) {
    if (server == null) {
      throw new NullPointerException();
    }
    DBUtil.performBlocking(database, false, true, (_connection) -> {
      deleteAdapter.handle(_connection, server);
      return null;
    });
  }

  // Rewrites the row with the entity's userId and uuid through updateAdapter in a transaction; a
  // null entity throws before the database is touched.
  @Override
  public void updateCredential(final ServerCredential server) {
    if (server == null) {
      throw new NullPointerException();
    }
    DBUtil.performBlocking(database, false, true, (_connection) -> {
      updateAdapter.handle(_connection, server);
      return null;
    });
  }

  // Single-entity form of insertCredentials: one INSERT OR REPLACE in its own transaction, adding
  // the row or overwriting the one with the same userId and uuid.
  @Override
  public void insertOrReplaceCredential(final ServerCredential server) {
    if (server == null) {
      throw new NullPointerException();
    }
    DBUtil.performBlocking(database, false, true, (_connection) -> {
      insertAdapter.insert(_connection, server);
      return null;
    });
  }
}
