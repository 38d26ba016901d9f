/*
 * Stores and reads ServerRecent objects in the table t_server_recent through Room. Writes go
 * through three adapters built once in the constructor. Each adapter pairs a fixed SQL string with
 * a bind method that fills its placeholders from one entity. Reads prepare a SELECT, bind the
 * arguments, look up column indexes by name and copy each row into a new ServerRecent. Blocking
 * calls run through DBUtil.performBlocking on the shared RoomDatabase, and the observe methods
 * hand their query to the invalidation tracker, so the LiveData they return runs it again when
 * t_server_recent changes. Every keyed query and the delete and update adapters identify a row by
 * the triple userId, uuid and sessionType.
 */
package com.galsario.remote.database.room;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

/**
 * The only state is the database handle and three adapters, each set once in the constructor and
 * reused on every call; the query methods build and close their own statements per call.
 */
public final class RecentServerDaoImpl implements ServerRecentDao {
  /**
   * Source of the connections used by every method; its invalidation tracker also decides when the
   * LiveData queries run again.
   */
  private final RoomDatabase __db;

  /**
   * Writes a complete row with INSERT OR REPLACE; in this class only insertOrReplace uses it.
   */
  private final EntityInsertAdapter<ServerRecent> __insertionAdapterOfServerRecent;

  /**
   * Deletes by the key triple taken from an entity; delete and deleteAll both go through it.
   */
  private final EntityDeleteOrUpdateAdapter<ServerRecent> __deletionAdapterOfServerRecent;

  /**
   * Rewrites every column of the row whose key triple matches the entity; only update uses it.
   */
  private final EntityDeleteOrUpdateAdapter<ServerRecent> __updateAdapterOfServerRecent;

  public RecentServerDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Each bind below must number its placeholders in the same order as the column list in its
    // createQuery string. If the order shifted, values would be stored in the wrong columns
    // whenever SQLite accepts the types, since it uses dynamic typing.
    this.__insertionAdapterOfServerRecent = new EntityInsertAdapter<ServerRecent>() {
      @Override
      @NonNull
      protected String createQuery() {
        // If the new row clashes with an existing one on a unique or primary-key constraint,
        // SQLite removes the old row before inserting, so two calls with the same key leave one
        // row holding the second call's values.
        return "INSERT OR REPLACE INTO `t_server_recent` (`userId`,`uuid`,`sessionType`,`name`,`devType`,`startTimestamp`,`hostname`,`resolution`,`port`,`shareToken`,`shareCategory`,`srsType`,`expired`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final ServerRecent entity) {
        // Nullable String fields bind as SQL NULL instead of text, while the int, long and boolean
        // fields are primitives that cannot be null and bind directly as integers.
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
        statement.bindLong(3, entity.sessionType);
        if (entity.name == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.name);
        }
        statement.bindLong(5, entity.devType);
        // startTimestamp is a long and is bound at full width; the readers below copy it back
        // without narrowing.
        statement.bindLong(6, entity.startTimestamp);
        if (entity.hostname == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.hostname);
        }
        if (entity.resolution == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.resolution);
        }
        statement.bindLong(9, entity.port);
        if (entity.shareToken == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.shareToken);
        }
        statement.bindLong(11, entity.shareCategory);
        statement.bindLong(12, entity.srsType);
        // SQLite has no boolean type, so expired is stored as 1 or 0; the readers treat any
        // nonzero value as true.
        final int _tmp = entity.expired ? 1 : 0;
        statement.bindLong(13, _tmp);
      }
    };
    this.__deletionAdapterOfServerRecent = new EntityDeleteOrUpdateAdapter<ServerRecent>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Under SQL, a comparison with NULL is never true, so an entity whose userId or uuid is
        // null matches no row and nothing is deleted.
        return "DELETE FROM `t_server_recent` WHERE `userId` = ? AND `uuid` = ? AND `sessionType` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final ServerRecent entity) {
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
        // sessionType is a primitive int, so it needs no null branch and always takes part in the
        // match.
        statement.bindLong(3, entity.sessionType);
      }
    };
    this.__updateAdapterOfServerRecent = new EntityDeleteOrUpdateAdapter<ServerRecent>() {
      @Override
      @NonNull
      protected String createQuery() {
        // The key columns are both set and matched from the same entity, so the row keeps its key
        // and only the other ten columns take new values. If no row matches, nothing changes and
        // nothing is inserted. OR ABORT stops this statement and undoes its own changes if a
        // constraint is violated.
        return "UPDATE OR ABORT `t_server_recent` SET `userId` = ?,`uuid` = ?,`sessionType` = ?,`name` = ?,`devType` = ?,`startTimestamp` = ?,`hostname` = ?,`resolution` = ?,`port` = ?,`shareToken` = ?,`shareCategory` = ?,`srsType` = ?,`expired` = ? WHERE `userId` = ? AND `uuid` = ? AND `sessionType` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final ServerRecent entity) {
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
        statement.bindLong(3, entity.sessionType);
        if (entity.name == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.name);
        }
        statement.bindLong(5, entity.devType);
        statement.bindLong(6, entity.startTimestamp);
        if (entity.hostname == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.hostname);
        }
        if (entity.resolution == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.resolution);
        }
        statement.bindLong(9, entity.port);
        if (entity.shareToken == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.shareToken);
        }
        statement.bindLong(11, entity.shareCategory);
        statement.bindLong(12, entity.srsType);
        final int _tmp = entity.expired ? 1 : 0;
        statement.bindLong(13, _tmp);
        // Placeholders 14 to 16 fill the WHERE clause with the same key values as placeholders 1
        // to 3, so the entity's key both finds the row and is written back unchanged.
        if (entity.userId == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.userId);
        }
        if (entity.uuid == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.uuid);
        }
        statement.bindLong(16, entity.sessionType);
      }
    };
  }

  /**
   * The list is empty because every column maps to String, int, long or boolean, which the bind
   * and read code handles directly without a type converter.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }

  @Override
  public LiveData<List<ServerRecent>> observeAllByUser(final String userId) {
    // The false flag means the query is not wrapped in a transaction. The tracker runs this lambda
    // again after each write to t_server_recent, so the statement is prepared and closed on every
    // run, and the LiveData emits a fresh list each time.
    return __db.getInvalidationTracker().createLiveData(new String[]{"t_server_recent"}, false, (SQLiteConnection _connection) -> {
      // Newest first: stored timestamps 100, 300 and 200 come out in the order 300, 200, 100.
      final String _sql = "SELECT * FROM t_server_recent WHERE userId = ? ORDER BY startTimestamp DESC";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null userId binds NULL, and userId = NULL is never true, so the emitted list is empty
        // rather than holding rows whose userId is null.
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        // Indexes are looked up by name so the mapping does not depend on the column order of
        // SELECT *; a missing column throws here before any row is read.
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
        final int _columnIndexOfSessionType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionType");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfDevType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "devType");
        final int _columnIndexOfStartTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startTimestamp");
        final int _columnIndexOfHostname = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hostname");
        final int _columnIndexOfResolution = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "resolution");
        final int _columnIndexOfPort = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "port");
        final int _columnIndexOfShareToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shareToken");
        final int _columnIndexOfShareCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shareCategory");
        final int _columnIndexOfSrsType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "srsType");
        final int _columnIndexOfExpired = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expired");
        // If no row matches, the loop never runs and an empty list is returned, never null.
        final List<ServerRecent> _result = new ArrayList<ServerRecent>();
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
          final int _tmpSessionType;
          // Integer columns come back as long; the cast to int keeps only the low 32 bits, so a
          // stored value outside the int range would come back changed.
          _tmpSessionType = (int) (_stmt.getLong(_columnIndexOfSessionType));
          final ServerRecent _item;
          // The three key fields go through the constructor, and the other fields are assigned
          // afterwards from their own columns.
          _item = new ServerRecent(_tmpUserId,_tmpUuid,_tmpSessionType);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          _item.name = _tmpName;
          final int _tmpDevType;
          _tmpDevType = (int) (_stmt.getLong(_columnIndexOfDevType));
          _item.devType = _tmpDevType;
          final long _tmpStartTimestamp;
          _tmpStartTimestamp = _stmt.getLong(_columnIndexOfStartTimestamp);
          _item.startTimestamp = _tmpStartTimestamp;
          final String _tmpHostname;
          if (_stmt.isNull(_columnIndexOfHostname)) {
            _tmpHostname = null;
          } else {
            _tmpHostname = _stmt.getText(_columnIndexOfHostname);
          }
          _item.hostname = _tmpHostname;
          final String _tmpResolution;
          if (_stmt.isNull(_columnIndexOfResolution)) {
            _tmpResolution = null;
          } else {
            _tmpResolution = _stmt.getText(_columnIndexOfResolution);
          }
          _item.resolution = _tmpResolution;
          final int _tmpPort;
          _tmpPort = (int) (_stmt.getLong(_columnIndexOfPort));
          _item.port = _tmpPort;
          final String _tmpShareToken;
          if (_stmt.isNull(_columnIndexOfShareToken)) {
            _tmpShareToken = null;
          } else {
            _tmpShareToken = _stmt.getText(_columnIndexOfShareToken);
          }
          _item.shareToken = _tmpShareToken;
          final int _tmpShareCategory;
          _tmpShareCategory = (int) (_stmt.getLong(_columnIndexOfShareCategory));
          _item.shareCategory = _tmpShareCategory;
          final int _tmpSrsType;
          _tmpSrsType = (int) (_stmt.getLong(_columnIndexOfSrsType));
          _item.srsType = _tmpSrsType;
          final boolean _tmpExpired;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfExpired));
          // Any nonzero value reads as true: 1 or 2 give true and only 0 gives false.
          _tmpExpired = _tmp != 0;
          _item.expired = _tmpExpired;
          _result.add(_item);
        }
        return _result;
      } finally {
        // The finally block closes the statement even when a column lookup or a read throws, so
        // each run of the lambda releases what it prepared.
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteAllByUser(final String userId) {
    // Blocks the calling thread. The false and true arguments mark this as a write that runs
    // inside a transaction. A null userId deletes nothing, because NULL never compares equal.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM t_server_recent WHERE userId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Removes the given rows, matched by userId, uuid and sessionType.
  @Override
  public void deleteAll(final List<ServerRecent> servers) {
    // All deletions share one transaction, and handleMultiple binds and runs the delete statement
    // once for each element. An exception partway through rolls back the earlier deletions, and an
    // empty list changes nothing.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deletionAdapterOfServerRecent.handleMultiple(_connection, servers);
      return null;});
  }

  @Override
  public List<ServerRecent> getAllByUser(final String userId) {
    // Read-only and outside a transaction. It uses the same query and row mapping as
    // observeAllByUser but returns one snapshot instead of a LiveData that refreshes.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM t_server_recent WHERE userId = ? ORDER BY startTimestamp DESC";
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
        final int _columnIndexOfSessionType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionType");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfDevType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "devType");
        final int _columnIndexOfStartTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startTimestamp");
        final int _columnIndexOfHostname = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hostname");
        final int _columnIndexOfResolution = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "resolution");
        final int _columnIndexOfPort = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "port");
        final int _columnIndexOfShareToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shareToken");
        final int _columnIndexOfShareCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shareCategory");
        final int _columnIndexOfSrsType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "srsType");
        final int _columnIndexOfExpired = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expired");
        final List<ServerRecent> _result = new ArrayList<ServerRecent>();
        // Each successful step moves to the next row in descending startTimestamp order, so the
        // list keeps that order.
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
          final int _tmpSessionType;
          _tmpSessionType = (int) (_stmt.getLong(_columnIndexOfSessionType));
          final ServerRecent _item;
          // Only the key triple is passed to the constructor; the remaining fields below are set
          // one by one from their columns.
          _item = new ServerRecent(_tmpUserId,_tmpUuid,_tmpSessionType);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          _item.name = _tmpName;
          final int _tmpDevType;
          _tmpDevType = (int) (_stmt.getLong(_columnIndexOfDevType));
          _item.devType = _tmpDevType;
          final long _tmpStartTimestamp;
          _tmpStartTimestamp = _stmt.getLong(_columnIndexOfStartTimestamp);
          _item.startTimestamp = _tmpStartTimestamp;
          final String _tmpHostname;
          if (_stmt.isNull(_columnIndexOfHostname)) {
            _tmpHostname = null;
          } else {
            _tmpHostname = _stmt.getText(_columnIndexOfHostname);
          }
          _item.hostname = _tmpHostname;
          final String _tmpResolution;
          if (_stmt.isNull(_columnIndexOfResolution)) {
            _tmpResolution = null;
          } else {
            _tmpResolution = _stmt.getText(_columnIndexOfResolution);
          }
          _item.resolution = _tmpResolution;
          final int _tmpPort;
          _tmpPort = (int) (_stmt.getLong(_columnIndexOfPort));
          _item.port = _tmpPort;
          final String _tmpShareToken;
          if (_stmt.isNull(_columnIndexOfShareToken)) {
            _tmpShareToken = null;
          } else {
            _tmpShareToken = _stmt.getText(_columnIndexOfShareToken);
          }
          _item.shareToken = _tmpShareToken;
          final int _tmpShareCategory;
          _tmpShareCategory = (int) (_stmt.getLong(_columnIndexOfShareCategory));
          _item.shareCategory = _tmpShareCategory;
          final int _tmpSrsType;
          _tmpSrsType = (int) (_stmt.getLong(_columnIndexOfSrsType));
          _item.srsType = _tmpSrsType;
          final boolean _tmpExpired;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfExpired));
          // The same nonzero rule as the other readers applies, so a row written as 1 by the
          // adapters reads back true.
          _tmpExpired = _tmp != 0;
          _item.expired = _tmpExpired;
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void upsertServer(final ServerRecent server) {
    // Runs the static helper inside one write transaction, passing this DAO together with the
    // entity, so the work the helper does can go through the methods of this class on that
    // transaction.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      ServerRecentTransactions.updateServer(RecentServerDaoImpl.this, server);
        // The block's result is discarded; Unit.INSTANCE only satisfies the lambda's return type.
        return Unit.INSTANCE;});
  }

  @Override
  public LiveData<ServerRecent> observeByKey(final String userId, final String uuid,
                                             final int sessionType) {
    // Emits null whenever no row has this key, including after that row is deleted, so observers
    // must handle a null value.
    return __db.getInvalidationTracker().createLiveData(new String[]{"t_server_recent"}, false, (SQLiteConnection _connection) -> {
      // LIMIT 1 caps the result at one row even if the table held several rows with the same
      // triple.
      final String _sql = "SELECT * FROM t_server_recent WHERE userId = ? AND uuid = ? AND sessionType = ? LIMIT 1 ";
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
        // sessionType is bound as an integer, so it matches only rows whose stored sessionType has
        // the same numeric value.
        _stmt.bindLong(_argIndex, sessionType);
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
        final int _columnIndexOfSessionType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionType");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfDevType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "devType");
        final int _columnIndexOfStartTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startTimestamp");
        final int _columnIndexOfHostname = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hostname");
        final int _columnIndexOfResolution = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "resolution");
        final int _columnIndexOfPort = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "port");
        final int _columnIndexOfShareToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shareToken");
        final int _columnIndexOfShareCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shareCategory");
        final int _columnIndexOfSrsType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "srsType");
        final int _columnIndexOfExpired = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expired");
        final ServerRecent _result;
        // A single step reads at most the one row the query allows; if it returns false there is
        // no match and the result is null.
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
          final int _tmpSessionType;
          _tmpSessionType = (int) (_stmt.getLong(_columnIndexOfSessionType));
          _result = new ServerRecent(_tmpUserId,_tmpUuid,_tmpSessionType);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          _result.name = _tmpName;
          final int _tmpDevType;
          _tmpDevType = (int) (_stmt.getLong(_columnIndexOfDevType));
          _result.devType = _tmpDevType;
          final long _tmpStartTimestamp;
          _tmpStartTimestamp = _stmt.getLong(_columnIndexOfStartTimestamp);
          _result.startTimestamp = _tmpStartTimestamp;
          final String _tmpHostname;
          if (_stmt.isNull(_columnIndexOfHostname)) {
            _tmpHostname = null;
          } else {
            _tmpHostname = _stmt.getText(_columnIndexOfHostname);
          }
          _result.hostname = _tmpHostname;
          final String _tmpResolution;
          if (_stmt.isNull(_columnIndexOfResolution)) {
            _tmpResolution = null;
          } else {
            _tmpResolution = _stmt.getText(_columnIndexOfResolution);
          }
          _result.resolution = _tmpResolution;
          final int _tmpPort;
          _tmpPort = (int) (_stmt.getLong(_columnIndexOfPort));
          _result.port = _tmpPort;
          final String _tmpShareToken;
          if (_stmt.isNull(_columnIndexOfShareToken)) {
            _tmpShareToken = null;
          } else {
            _tmpShareToken = _stmt.getText(_columnIndexOfShareToken);
          }
          _result.shareToken = _tmpShareToken;
          final int _tmpShareCategory;
          _tmpShareCategory = (int) (_stmt.getLong(_columnIndexOfShareCategory));
          _result.shareCategory = _tmpShareCategory;
          final int _tmpSrsType;
          _tmpSrsType = (int) (_stmt.getLong(_columnIndexOfSrsType));
          _result.srsType = _tmpSrsType;
          final boolean _tmpExpired;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfExpired));
          _tmpExpired = _tmp != 0;
          _result.expired = _tmpExpired;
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
  public ServerRecent getByKey(final String userId, final String uuid, final int sessionType) {
    // Blocking read-only lookup that returns null when no row has the triple, or when userId or
    // uuid is null.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM t_server_recent WHERE userId = ? AND uuid = ? AND sessionType = ? LIMIT 1";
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
        _stmt.bindLong(_argIndex, sessionType);
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
        final int _columnIndexOfSessionType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionType");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfDevType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "devType");
        final int _columnIndexOfStartTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startTimestamp");
        final int _columnIndexOfHostname = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hostname");
        final int _columnIndexOfResolution = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "resolution");
        final int _columnIndexOfPort = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "port");
        final int _columnIndexOfShareToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shareToken");
        final int _columnIndexOfShareCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shareCategory");
        final int _columnIndexOfSrsType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "srsType");
        final int _columnIndexOfExpired = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expired");
        final ServerRecent _result;
        // One step suffices because of LIMIT 1; its false result selects the null branch below.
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
          final int _tmpSessionType;
          _tmpSessionType = (int) (_stmt.getLong(_columnIndexOfSessionType));
          _result = new ServerRecent(_tmpUserId,_tmpUuid,_tmpSessionType);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          _result.name = _tmpName;
          final int _tmpDevType;
          _tmpDevType = (int) (_stmt.getLong(_columnIndexOfDevType));
          _result.devType = _tmpDevType;
          final long _tmpStartTimestamp;
          _tmpStartTimestamp = _stmt.getLong(_columnIndexOfStartTimestamp);
          _result.startTimestamp = _tmpStartTimestamp;
          final String _tmpHostname;
          if (_stmt.isNull(_columnIndexOfHostname)) {
            _tmpHostname = null;
          } else {
            _tmpHostname = _stmt.getText(_columnIndexOfHostname);
          }
          _result.hostname = _tmpHostname;
          final String _tmpResolution;
          if (_stmt.isNull(_columnIndexOfResolution)) {
            _tmpResolution = null;
          } else {
            _tmpResolution = _stmt.getText(_columnIndexOfResolution);
          }
          _result.resolution = _tmpResolution;
          final int _tmpPort;
          _tmpPort = (int) (_stmt.getLong(_columnIndexOfPort));
          _result.port = _tmpPort;
          final String _tmpShareToken;
          if (_stmt.isNull(_columnIndexOfShareToken)) {
            _tmpShareToken = null;
          } else {
            _tmpShareToken = _stmt.getText(_columnIndexOfShareToken);
          }
          _result.shareToken = _tmpShareToken;
          final int _tmpShareCategory;
          _tmpShareCategory = (int) (_stmt.getLong(_columnIndexOfShareCategory));
          _result.shareCategory = _tmpShareCategory;
          final int _tmpSrsType;
          _tmpSrsType = (int) (_stmt.getLong(_columnIndexOfSrsType));
          _result.srsType = _tmpSrsType;
          final boolean _tmpExpired;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfExpired));
          _tmpExpired = _tmp != 0;
          _result.expired = _tmpExpired;
        } else {
          // An absent row is reported as null rather than as an exception, so callers must check
          // for null before using the result.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteByKey(final String userId, final String uuid, final int sessionType) {
    // Runs in a write transaction. A null userId or uuid matches nothing, so no row is removed and
    // no error is raised.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM t_server_recent WHERE userId = ? AND uuid = ? AND sessionType = ?";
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
        _stmt.bindLong(_argIndex, sessionType);
        // A DELETE returns no rows, so one step runs it to completion.
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public void insertOrReplace(final ServerRecent recentServer) {
    // Runs in its own write transaction through the insertion adapter; see its query for how an
    // existing key is replaced.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertionAdapterOfServerRecent.insert(_connection, recentServer);
      return null;});
  }

  // Removes the given row, matched by userId, uuid and sessionType.
  @Override
  public void delete(final ServerRecent recentServer) {
    // If no row has the entity's key, the statement affects nothing and the call returns normally.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deletionAdapterOfServerRecent.handle(_connection, recentServer);
      return null;});
  }

  @Override
  public void update(final ServerRecent server) {
    // Unlike insertOrReplace, this never creates a row: if no row has the entity's key, the table
    // is left unchanged.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfServerRecent.handle(_connection, server);
      return null;});
  }
}
