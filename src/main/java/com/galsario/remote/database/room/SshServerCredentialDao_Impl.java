/*
 * Implements the SSH credential DAO over the t_ssh_server_credential table using Room's statement
 * API. Writes go through DBUtil.performBlocking on the caller's thread. They use either the three
 * entity adapters built in the constructor (insert-or-replace, plus delete and update keyed by
 * userId, uuid and osDomain) or hand-bound DELETE statements. Reads either return a list once or
 * wrap the same SELECT in LiveData from the invalidation tracker, which runs it again after the
 * table changes. Every read maps the osAcct and osPwd columns onto the entity's osAccount and
 * osPassword fields.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SshServerCredentialDao_Impl implements SshServerCredentialDao {
  /**
   * Supplies the connections every statement here runs on, and the invalidation tracker that
   * drives the LiveData queries.
   */
  private final RoomDatabase __db;

  /**
   * Built once and used by replace. Its five bind positions follow the column order of its INSERT.
   */
  private final EntityInsertAdapter<SshServerCredential> __insertionAdapterOfSshServerCredential;

  /**
   * Shared by deleteRecord and deleteRecords. It binds only the three key columns.
   */
  private final EntityDeleteOrUpdateAdapter<SshServerCredential> __deletionAdapterOfSshServerCredential;

  /**
   * Used by update. It binds eight positions: the five new values, then the three key values for
   * the WHERE clause.
   */
  private final EntityDeleteOrUpdateAdapter<SshServerCredential> __updateAdapterOfSshServerCredential;

  /**
   * Builds the three adapters once, so every call reuses the same SQL text and bind order.
   */
  public SshServerCredentialDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSshServerCredential = new EntityInsertAdapter<SshServerCredential>() {
      @Override
      @NonNull
      protected String createQuery() {
        // With INSERT OR REPLACE, a new row that breaks a uniqueness constraint makes SQLite
        // delete the conflicting row and insert this one, so replace works as an upsert. All five
        // columns are written, so a null osAccount or osPassword overwrites a stored value with
        // NULL.
        return "INSERT OR REPLACE INTO `t_ssh_server_credential` (`userId`,`uuid`,`osDomain`,`osAcct`,`osPwd`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final SshServerCredential entity) {
        // Each field binds NULL when unset, because bindText takes a non-null string. Position 4
        // takes osAccount for column osAcct, and position 5 takes osPassword for osPwd.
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
        if (entity.osAccount == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.osAccount);
        }
        if (entity.osPassword == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.osPassword);
        }
      }
    };
    this.__deletionAdapterOfSshServerCredential = new EntityDeleteOrUpdateAdapter<SshServerCredential>() {
      @Override
      @NonNull
      protected String createQuery() {
        // A row is deleted only when all three key columns equal the entity's values. A null key
        // field binds NULL, and NULL = NULL is not true in SQL, so that entity deletes nothing.
        return "DELETE FROM `t_ssh_server_credential` WHERE `userId` = ? AND `uuid` = ? AND `osDomain` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final SshServerCredential entity) {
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
      }
    };
    this.__updateAdapterOfSshServerCredential = new EntityDeleteOrUpdateAdapter<SshServerCredential>() {
      @Override
      @NonNull
      protected String createQuery() {
        // UPDATE OR ABORT makes a constraint violation abort this statement and raise an error.
        // The SET values for userId, uuid and osDomain equal the WHERE values, so this can change
        // only osAcct and osPwd; moving a row to a new key needs a delete and an insert. If no row
        // matches, nothing changes.
        return "UPDATE OR ABORT `t_ssh_server_credential` SET `userId` = ?,`uuid` = ?,`osDomain` = ?,`osAcct` = ?,`osPwd` = ? WHERE `userId` = ? AND `uuid` = ? AND `osDomain` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final SshServerCredential entity) {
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
        if (entity.osAccount == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.osAccount);
        }
        if (entity.osPassword == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.osPassword);
        }
        // Positions 6 to 8 fill the WHERE clause with the key fields in the order userId, uuid,
        // osDomain. Reordering them here without reordering the query would compare against the
        // wrong columns.
        if (entity.userId == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.userId);
        }
        if (entity.uuid == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.uuid);
        }
        if (entity.osDomain == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.osDomain);
        }
      }
    };
  }

  @Override
  public void replace(final SshServerCredential server) {
    // The arguments false (not read-only) and true (in a transaction) run the insert on a writable
    // connection inside a transaction. The caller blocks until it commits or throws.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertionAdapterOfSshServerCredential.insert(_connection, server);
      return null;
    });
  }

  @Override
  public void deleteByUserId(final String s) {
    // Removes every row of the user, whatever its uuid or osDomain. A null s binds NULL and so
    // matches no row.
    final String _sql = "DELETE FROM t_ssh_server_credential WHERE userId = ?";

    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (s == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, s);
        }
        // A single step runs the DELETE; it returns no rows to read.
        _stmt.step();
      } finally {
        // Closing in finally releases the prepared statement even when binding or stepping throws.
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public void deleteByUserIdAndUuid(final String userId, final String uuid) {
    // Narrows deleteByUserId to one uuid and removes every osDomain entry for that pair.
    final String _sql = "DELETE FROM t_ssh_server_credential WHERE userId = ? AND uuid = ?";

    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        // The second placeholder gets position 2, matching the order of the ? marks in _sql.
        _argIndex = 2;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uuid);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public void delete() {
    // Has no WHERE clause, so it clears the whole table for all users.
    final String _sql = "DELETE FROM t_ssh_server_credential";

    DBUtil.performBlocking(__db, false, true, (_connection) -> {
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
  public void deleteRecords(final List<SshServerCredential> server) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // handleMultiple runs the keyed DELETE once for each list element inside one transaction. If
      // any deletion throws, the transaction rolls back and none of them remain applied. An empty
      // list deletes nothing.
      __deletionAdapterOfSshServerCredential.handleMultiple(_connection, server);
      return null;
    });
  }

  @Override
  public void deleteRecord(final SshServerCredential server) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // Runs the same keyed DELETE as deleteRecords for a single entity. A row that does not exist
      // is not an error.
      __deletionAdapterOfSshServerCredential.handle(_connection, server);
      return null;
    });
  }

  @Override
  public void update(final SshServerCredential server) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // Runs the keyed UPDATE; the adapter's query explains why only the account and password can
      // change.
      __updateAdapterOfSshServerCredential.handle(_connection, server);
      return null;
    });
  }

  @Override
  public List<SshServerCredential> findAll() {
    final String _sql = "SELECT * FROM t_ssh_server_credential";

    // Reads pass read-only true and transaction false, so the query runs on a read connection with
    // no wrapping transaction.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column positions are looked up by name once, before the loop, so the mapping holds
        // whatever order SELECT * returns. A missing column throws.
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
        final int _cursorIndexOfOsDomain = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osDomain");
        final int _cursorIndexOfOsAccount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osAcct");
        final int _cursorIndexOfOsPassword = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osPwd");
        final List<SshServerCredential> _result = new ArrayList<SshServerCredential>();
        // Each step moves to the next row and returns false after the last one. An empty table
        // therefore gives an empty list, never null.
        while (_stmt.step()) {
          final String _tmpUserId;
          if (_stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
          }
          final String _tmpUuid;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_cursorIndexOfUuid);
          }
          final String _tmpOsDomain;
          if (_stmt.isNull(_cursorIndexOfOsDomain)) {
            _tmpOsDomain = null;
          } else {
            _tmpOsDomain = _stmt.getText(_cursorIndexOfOsDomain);
          }
          // The three key columns go through the constructor. Account and password are assigned as
          // fields afterwards, and each becomes null when its column is NULL.
          final SshServerCredential _item = new SshServerCredential(_tmpUserId,_tmpUuid,_tmpOsDomain);
          if (_stmt.isNull(_cursorIndexOfOsAccount)) {
            _item.osAccount = null;
          } else {
            _item.osAccount = _stmt.getText(_cursorIndexOfOsAccount);
          }
          if (_stmt.isNull(_cursorIndexOfOsPassword)) {
            _item.osPassword = null;
          } else {
            _item.osPassword = _stmt.getText(_cursorIndexOfOsPassword);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<SshServerCredential> findByUserId(final String s) {
    // Uses the same row mapping as findAll, limited to one userId. A null s matches no rows,
    // because the comparison uses =.
    final String _sql = "SELECT * FROM t_ssh_server_credential WHERE userId = ?";

    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (s == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, s);
        }
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
        final int _cursorIndexOfOsDomain = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osDomain");
        final int _cursorIndexOfOsAccount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osAcct");
        final int _cursorIndexOfOsPassword = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osPwd");
        final List<SshServerCredential> _result = new ArrayList<SshServerCredential>();
        while (_stmt.step()) {
          final String _tmpUserId;
          if (_stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
          }
          final String _tmpUuid;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_cursorIndexOfUuid);
          }
          final String _tmpOsDomain;
          if (_stmt.isNull(_cursorIndexOfOsDomain)) {
            _tmpOsDomain = null;
          } else {
            _tmpOsDomain = _stmt.getText(_cursorIndexOfOsDomain);
          }
          final SshServerCredential _item = new SshServerCredential(_tmpUserId,_tmpUuid,_tmpOsDomain);
          if (_stmt.isNull(_cursorIndexOfOsAccount)) {
            _item.osAccount = null;
          } else {
            _item.osAccount = _stmt.getText(_cursorIndexOfOsAccount);
          }
          if (_stmt.isNull(_cursorIndexOfOsPassword)) {
            _item.osPassword = null;
          } else {
            _item.osPassword = _stmt.getText(_cursorIndexOfOsPassword);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<SshServerCredential> findByUserIdAndUuid(final String userId, final String uuid) {
    // Filters by both userId and uuid, so it can still return several rows that differ only in
    // osDomain.
    final String _sql = "SELECT * FROM t_ssh_server_credential WHERE userId = ? AND uuid = ?";

    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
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
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
        final int _cursorIndexOfOsDomain = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osDomain");
        final int _cursorIndexOfOsAccount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osAcct");
        final int _cursorIndexOfOsPassword = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osPwd");
        final List<SshServerCredential> _result = new ArrayList<SshServerCredential>();
        while (_stmt.step()) {
          final String _tmpUserId;
          if (_stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
          }
          final String _tmpUuid;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_cursorIndexOfUuid);
          }
          final String _tmpOsDomain;
          if (_stmt.isNull(_cursorIndexOfOsDomain)) {
            _tmpOsDomain = null;
          } else {
            _tmpOsDomain = _stmt.getText(_cursorIndexOfOsDomain);
          }
          final SshServerCredential _item = new SshServerCredential(_tmpUserId,_tmpUuid,_tmpOsDomain);
          if (_stmt.isNull(_cursorIndexOfOsAccount)) {
            _item.osAccount = null;
          } else {
            _item.osAccount = _stmt.getText(_cursorIndexOfOsAccount);
          }
          if (_stmt.isNull(_cursorIndexOfOsPassword)) {
            _item.osPassword = null;
          } else {
            _item.osPassword = _stmt.getText(_cursorIndexOfOsPassword);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public androidx.lifecycle.LiveData<SshServerCredential> findByUserIdUuidAndHost(final String userId,
      final String uuid, final String sshHost) {
    // The sshHost argument is compared against the osDomain column, the third key column the
    // delete and update adapters use.
    final String _sql = "SELECT * FROM t_ssh_server_credential WHERE userId = ? AND uuid = ? AND osDomain = ?";

    // Registering the table name makes the LiveData run this query again after writes to
    // t_ssh_server_credential, such as those from replace, update or the deletes in this class.
    // The false argument runs the query outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]  {
        "t_ssh_server_credential"
    }, false, (_connection) -> {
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
        _argIndex = 3;
        if (sshHost == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, sshHost);
        }
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
        final int _cursorIndexOfOsDomain = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osDomain");
        final int _cursorIndexOfOsAccount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osAcct");
        final int _cursorIndexOfOsPassword = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osPwd");
        final SshServerCredential _result;
        // Only the first row is read. If the key matches nothing, the LiveData emits null, so
        // observers must handle a null value.
        if (_stmt.step()) {
          final String _tmpUserId;
          if (_stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
          }
          final String _tmpUuid;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_cursorIndexOfUuid);
          }
          final String _tmpOsDomain;
          if (_stmt.isNull(_cursorIndexOfOsDomain)) {
            _tmpOsDomain = null;
          } else {
            _tmpOsDomain = _stmt.getText(_cursorIndexOfOsDomain);
          }
          _result = new SshServerCredential(_tmpUserId,_tmpUuid,_tmpOsDomain);
          if (_stmt.isNull(_cursorIndexOfOsAccount)) {
            _result.osAccount = null;
          } else {
            _result.osAccount = _stmt.getText(_cursorIndexOfOsAccount);
          }
          if (_stmt.isNull(_cursorIndexOfOsPassword)) {
            _result.osPassword = null;
          } else {
            _result.osPassword = _stmt.getText(_cursorIndexOfOsPassword);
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

  @Override
  public androidx.lifecycle.LiveData<List<SshServerCredential>> getAll() {
    final String _sql = "SELECT * FROM t_ssh_server_credential";

    // The observable form of findAll: each emission is a newly built list of every row.
    return __db.getInvalidationTracker().createLiveData(new String[]  {
        "t_ssh_server_credential"
    }, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
        final int _cursorIndexOfOsDomain = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osDomain");
        final int _cursorIndexOfOsAccount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osAcct");
        final int _cursorIndexOfOsPassword = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osPwd");
        final List<SshServerCredential> _result = new ArrayList<SshServerCredential>();
        while (_stmt.step()) {
          final String _tmpUserId;
          if (_stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
          }
          final String _tmpUuid;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_cursorIndexOfUuid);
          }
          final String _tmpOsDomain;
          if (_stmt.isNull(_cursorIndexOfOsDomain)) {
            _tmpOsDomain = null;
          } else {
            _tmpOsDomain = _stmt.getText(_cursorIndexOfOsDomain);
          }
          final SshServerCredential _item = new SshServerCredential(_tmpUserId,_tmpUuid,_tmpOsDomain);
          if (_stmt.isNull(_cursorIndexOfOsAccount)) {
            _item.osAccount = null;
          } else {
            _item.osAccount = _stmt.getText(_cursorIndexOfOsAccount);
          }
          if (_stmt.isNull(_cursorIndexOfOsPassword)) {
            _item.osPassword = null;
          } else {
            _item.osPassword = _stmt.getText(_cursorIndexOfOsPassword);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public androidx.lifecycle.LiveData<List<SshServerCredential>> observeByUserId(final String userId) {
    final String _sql = "SELECT * FROM t_ssh_server_credential WHERE userId = ?";

    // The observable form of findByUserId. It is queried again after any change to the table,
    // including changes to rows of other users.
    return __db.getInvalidationTracker().createLiveData(new String[]  {
        "t_ssh_server_credential"
    }, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
        final int _cursorIndexOfOsDomain = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osDomain");
        final int _cursorIndexOfOsAccount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osAcct");
        final int _cursorIndexOfOsPassword = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osPwd");
        final List<SshServerCredential> _result = new ArrayList<SshServerCredential>();
        while (_stmt.step()) {
          final String _tmpUserId;
          if (_stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
          }
          final String _tmpUuid;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_cursorIndexOfUuid);
          }
          final String _tmpOsDomain;
          if (_stmt.isNull(_cursorIndexOfOsDomain)) {
            _tmpOsDomain = null;
          } else {
            _tmpOsDomain = _stmt.getText(_cursorIndexOfOsDomain);
          }
          final SshServerCredential _item = new SshServerCredential(_tmpUserId,_tmpUuid,_tmpOsDomain);
          if (_stmt.isNull(_cursorIndexOfOsAccount)) {
            _item.osAccount = null;
          } else {
            _item.osAccount = _stmt.getText(_cursorIndexOfOsAccount);
          }
          if (_stmt.isNull(_cursorIndexOfOsPassword)) {
            _item.osPassword = null;
          } else {
            _item.osPassword = _stmt.getText(_cursorIndexOfOsPassword);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public androidx.lifecycle.LiveData<List<SshServerCredential>> observeByUserIdAndUuid(final String userId,
      final String uuid) {
    final String _sql = "SELECT * FROM t_ssh_server_credential WHERE userId = ? AND uuid = ?";

    // The observable form of findByUserIdAndUuid, with the same invalidation on any table change.
    return __db.getInvalidationTracker().createLiveData(new String[]  {
        "t_ssh_server_credential"
    }, false, (_connection) -> {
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
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
        final int _cursorIndexOfOsDomain = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osDomain");
        final int _cursorIndexOfOsAccount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osAcct");
        final int _cursorIndexOfOsPassword = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "osPwd");
        final List<SshServerCredential> _result = new ArrayList<SshServerCredential>();
        while (_stmt.step()) {
          final String _tmpUserId;
          if (_stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
          }
          final String _tmpUuid;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _stmt.getText(_cursorIndexOfUuid);
          }
          final String _tmpOsDomain;
          if (_stmt.isNull(_cursorIndexOfOsDomain)) {
            _tmpOsDomain = null;
          } else {
            _tmpOsDomain = _stmt.getText(_cursorIndexOfOsDomain);
          }
          final SshServerCredential _item = new SshServerCredential(_tmpUserId,_tmpUuid,_tmpOsDomain);
          if (_stmt.isNull(_cursorIndexOfOsAccount)) {
            _item.osAccount = null;
          } else {
            _item.osAccount = _stmt.getText(_cursorIndexOfOsAccount);
          }
          if (_stmt.isNull(_cursorIndexOfOsPassword)) {
            _item.osPassword = null;
          } else {
            _item.osPassword = _stmt.getText(_cursorIndexOfOsPassword);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Returns an empty list. Every value bound or read here is text, so no type converters are
   * needed.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
