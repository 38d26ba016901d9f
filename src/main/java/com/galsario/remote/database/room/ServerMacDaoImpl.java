/*
 * Implements ServerMacDao over the t_server_mac table, whose rows hold userId, uuid and mac text
 * columns. Deletes and updates identify a row by userId plus uuid. Writes run through
 * DBUtil.performBlocking in a write transaction, either through statement adapters built once in
 * the constructor or through a prepared SQL string. One-shot reads run the same way, but read-only
 * and outside a transaction. LiveData reads register t_server_mac with the database's invalidation
 * tracker, so their query runs again after the table changes. Every read maps rows into ServerMac
 * by column name and keeps SQL NULL as Java null.
 */
package com.galsario.remote.database.room;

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

public final class ServerMacDaoImpl implements ServerMacDao {
  /**
   * This is the database every call runs against; it supplies both the blocking connection and the
   * invalidation tracker for the LiveData queries.
   */
  private final RoomDatabase __db;

  /**
   * Shared by insertAll, insert and insertOrReplace, so all three get the same replace-on-conflict
   * behaviour.
   */
  private final EntityInsertAdapter<ServerMac> __insertionAdapterOfServerMac;

  /**
   * Deletes by userId and uuid alone; the mac value of the entity passed in plays no part in
   * matching.
   */
  private final EntityDeleteOrUpdateAdapter<ServerMac> __deletionAdapterOfServerMac;

  /**
   * Used by update. It rewrites all three columns of the row found by the entity's own userId and
   * uuid.
   */
  private final EntityDeleteOrUpdateAdapter<ServerMac> __updateAdapterOfServerMac;

  public ServerMacDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfServerMac = new EntityInsertAdapter<ServerMac>() {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR REPLACE, a new row that conflicts with an existing unique key removes the old
        // row first, so calling insert twice for one server leaves one row holding the latest mac.
        return "INSERT OR REPLACE INTO `t_server_mac` (`userId`,`uuid`,`mac`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final ServerMac entity) {
        // The bind positions 1 to 3 follow the column order in the INSERT. A null field is bound
        // as SQL NULL rather than skipped, so every placeholder always gets a value.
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
        if (entity.mac == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.mac);
        }
      }
    };
    this.__deletionAdapterOfServerMac = new EntityDeleteOrUpdateAdapter<ServerMac>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `t_server_mac` WHERE `userId` = ? AND `uuid` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final ServerMac entity) {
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
    this.__updateAdapterOfServerMac = new EntityDeleteOrUpdateAdapter<ServerMac>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Positions 4 and 5 reuse the entity's own userId and uuid, so the key columns are written
        // back unchanged and only mac can really change. If no row matches, nothing is updated and
        // no error is raised. A constraint conflict aborts the statement.
        return "UPDATE OR ABORT `t_server_mac` SET `userId` = ?,`uuid` = ?,`mac` = ? WHERE `userId` = ? AND `uuid` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final ServerMac entity) {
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
        if (entity.mac == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.mac);
        }
        // These are the WHERE placeholders, filled from the same fields as positions 1 and 2.
        if (entity.userId == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.userId);
        }
        if (entity.uuid == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.uuid);
        }
      }
    };
  }

  /**
   * The list is empty because all three columns map straight to String, so no type converter is
   * needed.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public androidx.lifecycle.LiveData<List<ServerMac>> observeByUserId(final String userId) {
    final String _sql = "SELECT * FROM t_server_mac WHERE userId = ?";
    // The false argument runs the query outside a transaction. The listed table name is what ties
    // invalidation to this LiveData: any write to t_server_mac makes the lambda run again,
    // producing a fresh list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"t_server_mac"}, false, connection -> {
      final SQLiteStatement _stmt = connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null userId is bound as NULL, and "userId = NULL" matches no row, so a null id yields
        // an empty list rather than every row.
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        // Column indexes are looked up by name, so the mapping does not depend on the order SELECT
        // * returns. If a column is missing, the lookup throws instead of reading the wrong
        // column.
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
        final int _columnIndexOfMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mac");
        final List<ServerMac> _result = new ArrayList<ServerMac>();
        while (_stmt.step()) {
          final ServerMac _item;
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
          final String _tmpMac;
          if (_stmt.isNull(_columnIndexOfMac)) {
            _tmpMac = null;
          } else {
            _tmpMac = _stmt.getText(_columnIndexOfMac);
          }
          _item = new ServerMac(_tmpUserId,_tmpUuid,_tmpMac);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when binding or row mapping
        // throws.
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteByUserId(final String userId) {
    final String _sql = "DELETE FROM t_server_mac WHERE userId = ?";
    // Here false means not read-only and true means run in a transaction, so the delete commits as
    // a unit on the calling thread.
    DBUtil.performBlocking(__db, false, true, connection -> {
      final SQLiteStatement _stmt = connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void insertAll(final List<ServerMac> servers) {
    // The whole list is inserted inside one transaction, so an exception part way through rolls
    // back the rows already written in this call.
    DBUtil.performBlocking(__db, false, true, connection -> {
      __insertionAdapterOfServerMac.insert(connection, servers);
      return null;
    });
  }

  @Override
  public List<ServerMac> findAllByUserId(final String userId) {
    final String _sql = "SELECT * FROM t_server_mac WHERE userId = ?";
    // Read-only and with no transaction; the call blocks the calling thread until the list is
    // built.
    return DBUtil.performBlocking(__db, true, false, connection -> {
      final SQLiteStatement _stmt = connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
        final int _columnIndexOfMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mac");
        final List<ServerMac> _result = new ArrayList<ServerMac>();
        while (_stmt.step()) {
          final ServerMac _item;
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
          final String _tmpMac;
          if (_stmt.isNull(_columnIndexOfMac)) {
            _tmpMac = null;
          } else {
            _tmpMac = _stmt.getText(_columnIndexOfMac);
          }
          _item = new ServerMac(_tmpUserId,_tmpUuid,_tmpMac);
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
    // There is no WHERE clause, so this clears the rows of every user, not just one.
    final String _sql = "DELETE FROM t_server_mac";
    DBUtil.performBlocking(__db, false, true, connection -> {
      final SQLiteStatement _stmt = connection.prepare(_sql);
      try {
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<ServerMac> findAll() {
    final String _sql = "SELECT * FROM t_server_mac";
    return DBUtil.performBlocking(__db, true, false, connection -> {
      final SQLiteStatement _stmt = connection.prepare(_sql);
      try {
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
        final int _columnIndexOfMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mac");
        final List<ServerMac> _result = new ArrayList<ServerMac>();
        while (_stmt.step()) {
          final ServerMac _item;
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
          final String _tmpMac;
          if (_stmt.isNull(_columnIndexOfMac)) {
            _tmpMac = null;
          } else {
            _tmpMac = _stmt.getText(_columnIndexOfMac);
          }
          _item = new ServerMac(_tmpUserId,_tmpUuid,_tmpMac);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public ServerMac findByUserIdAndUuid(final String userId, final String uuid) {
    // LIMIT 1 together with a single step() means at most one row is read. When nothing matches,
    // the method returns null.
    final String _sql = "SELECT * FROM t_server_mac WHERE userId = ? AND uuid = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, connection -> {
      final SQLiteStatement _stmt = connection.prepare(_sql);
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
        final int _columnIndexOfMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mac");
        final ServerMac _result;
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
          final String _tmpMac;
          if (_stmt.isNull(_columnIndexOfMac)) {
            _tmpMac = null;
          } else {
            _tmpMac = _stmt.getText(_columnIndexOfMac);
          }
          _result = new ServerMac(_tmpUserId,_tmpUuid,_tmpMac);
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
  public androidx.lifecycle.LiveData<ServerMac> observeByUserIdAndUuid(final String userId,
      final String uuid) {
    final String _sql = "SELECT * FROM t_server_mac WHERE userId = ? AND uuid = ? LIMIT 1";
    // When no row matches, the LiveData emits null; observers receive the ServerMac again once it
    // is inserted, because the insert invalidates t_server_mac.
    return __db.getInvalidationTracker().createLiveData(new String[]{"t_server_mac"}, false, connection -> {
      final SQLiteStatement _stmt = connection.prepare(_sql);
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
        final int _columnIndexOfMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mac");
        final ServerMac _result;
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
          final String _tmpMac;
          if (_stmt.isNull(_columnIndexOfMac)) {
            _tmpMac = null;
          } else {
            _tmpMac = _stmt.getText(_columnIndexOfMac);
          }
          _result = new ServerMac(_tmpUserId,_tmpUuid,_tmpMac);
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
  public androidx.lifecycle.LiveData<List<ServerMac>> getAll() {
    final String _sql = "SELECT * FROM t_server_mac";
    // This is the observable form of findAll: it returns every user's rows and runs again on any
    // change to the table.
    return __db.getInvalidationTracker().createLiveData(new String[]{"t_server_mac"}, false, connection -> {
      final SQLiteStatement _stmt = connection.prepare(_sql);
      try {
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
        final int _columnIndexOfMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mac");
        final List<ServerMac> _result = new ArrayList<ServerMac>();
        while (_stmt.step()) {
          final ServerMac _item;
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
          final String _tmpMac;
          if (_stmt.isNull(_columnIndexOfMac)) {
            _tmpMac = null;
          } else {
            _tmpMac = _stmt.getText(_columnIndexOfMac);
          }
          _item = new ServerMac(_tmpUserId,_tmpUuid,_tmpMac);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteByUserIdAndUuid(final String userId, final String uuid) {
    // This removes the same row the deletion adapter would, but it takes the key values directly,
    // so no ServerMac object is needed.
    final String _sql = "DELETE FROM t_server_mac WHERE userId = ? AND uuid = ?";
    DBUtil.performBlocking(__db, false, true, connection -> {
      final SQLiteStatement _stmt = connection.prepare(_sql);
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
  public void insertOrReplace(final ServerMac server) {
    // The null check runs before any database work, so a null argument fails at once without
    // opening a connection or transaction.
    if (server == null) {
      throw new NullPointerException();
    }
    DBUtil.performBlocking(__db, false, true, connection -> {
      // This behaves the same as insert: both go through the OR REPLACE adapter, so an existing
      // row with the same key is overwritten rather than rejected.
      __insertionAdapterOfServerMac.insert(connection, server);
      return null;
    });
  }

  @Override
  public void insert(final ServerMac server) {
    if (server == null) {
      throw new NullPointerException();
    }
    DBUtil.performBlocking(__db, false, true, connection -> {
      __insertionAdapterOfServerMac.insert(connection, server);
      return null;
    });
  }

  @Override
  public void update(final ServerMac server) {
    if (server == null) {
      throw new NullPointerException();
    }
    DBUtil.performBlocking(__db, false, true, connection -> {
      // handle binds the entity and runs the UPDATE once. A server with no stored row is not
      // inserted here, so callers that need the row to exist must insert it first.
      __updateAdapterOfServerMac.handle(connection, server);
      return null;
    });
  }
}
