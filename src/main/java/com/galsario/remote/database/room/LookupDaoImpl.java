/*
 * Implements LookupDao over the t_lookup table, converting each row's userId, version, infraGen
 * and fqdn columns to and from a Lookup. Writes run through DBUtil.performBlocking as blocking
 * calls inside a transaction, using either the insert or update adapter built once in the
 * constructor or a statement prepared for that call. One-shot reads run blocking on a read-only
 * connection outside a transaction. The LiveData readers hand the same kind of query to the
 * invalidation tracker, which reruns it whenever t_lookup changes. Every prepared statement is
 * closed in a finally block, so a read that throws does not leave it open.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class LookupDaoImpl implements LookupDao {
  // Database whose connections every method borrows, either through DBUtil.performBlocking or
  // through its invalidation tracker.
  private final RoomDatabase __db;

  // Shared by insert, insertReplace and insertAll. Its statement is INSERT OR REPLACE, so a row
  // that conflicts on a unique key is replaced instead of raising an error.
  private final EntityInsertAdapter<Lookup> __insertionAdapterOfLookup;

  private final EntityDeleteOrUpdateAdapter<Lookup> __deletionAdapterOfLookup;

  // Used by update only. It rewrites all four columns of the row whose userId matches the entity.
  private final EntityDeleteOrUpdateAdapter<Lookup> __updateAdapterOfLookup;

  public LookupDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Parameters 1 to 4 follow the column order in the INSERT text, so changing one without the
    // other writes values into the wrong columns.
    this.__insertionAdapterOfLookup = new EntityInsertAdapter<Lookup>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `t_lookup` (`userId`,`version`,`infraGen`,`fqdn`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final Lookup entity) {
        // bindText takes a non-null string, so a null field is bound as SQL NULL on its own
        // branch.
        if (entity.userId == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.userId);
        }
        if (entity.version == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.version);
        }
        // infraGen is a primitive int, so it is always bound as a long and never as NULL.
        statement.bindLong(3, entity.infraGen);
        if (entity.fqdn == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.fqdn);
        }
      }
    };
    this.__deletionAdapterOfLookup = new EntityDeleteOrUpdateAdapter<Lookup>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `t_lookup` WHERE `userId` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final Lookup entity) {
        if (entity.userId == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.userId);
        }
      }
    };
    // Binds five parameters: the four new column values, then userId again as the WHERE key.
    // Because one entity supplies both, an update can never move a row to another userId. With a
    // null userId the WHERE clause matches nothing, because = never matches NULL.
    this.__updateAdapterOfLookup = new EntityDeleteOrUpdateAdapter<Lookup>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint violation stop the statement with an error instead of
        // skipping the row.
        return "UPDATE OR ABORT `t_lookup` SET `userId` = ?,`version` = ?,`infraGen` = ?,`fqdn` = ? WHERE `userId` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final Lookup entity) {
        if (entity.userId == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.userId);
        }
        if (entity.version == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.version);
        }
        statement.bindLong(3, entity.infraGen);
        if (entity.fqdn == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.fqdn);
        }
        // Parameter 5 is the WHERE key. It reads the same field as parameter 1, so the key and the
        // new userId are always equal.
        if (entity.userId == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.userId);
        }
      }
    };
  }

  // Lists the type converters this DAO needs. The list is empty because every Lookup column is a
  // plain text or integer value.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final List<Lookup> lookups) {
    // The arguments false, true ask for a writable connection inside one transaction, so the whole
    // list is inserted, or none of it is if a row throws.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertionAdapterOfLookup.insert(_connection, lookups);
      return null;
    });
  }

  @Override
  public void insertReplace(final Lookup lookup) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertionAdapterOfLookup.insert(_connection, lookup);
      return null;
    });
  }

  @Override
  public void insert(final Lookup lookup) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertionAdapterOfLookup.insert(_connection, lookup);
      return null;
    });
  }

  @Override
  public void update(final Lookup lookup) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfLookup.handle(_connection, lookup);
      return null;
    });
  }

  @Override
  public void delete() {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM t_lookup";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // step runs the DELETE once. The finally block closes the statement even if step throws.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public LiveData<List<Lookup>> getAll() {
    // The table-name array tells the tracker which tables' changes rerun the query. A query that
    // reads another table would need that table listed here as well.
    return __db.getInvalidationTracker().createLiveData(new String[]{"t_lookup"}, false, (_connection) -> {
      final String _sql = "SELECT * FROM t_lookup";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column positions are looked up by name once per run, before the row loop. A missing
        // column throws here instead of reading the wrong field.
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "version");
        final int _columnIndexOfInfraGen = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "infraGen");
        final int _columnIndexOfFqdn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fqdn");
        final List<Lookup> _result = new ArrayList<Lookup>();
        // step returns false after the last row, so an empty table yields an empty list, never
        // null.
        while (_stmt.step()) {
          final Lookup _item;
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          final String _tmpVersion;
          if (_stmt.isNull(_columnIndexOfVersion)) {
            _tmpVersion = null;
          } else {
            _tmpVersion = _stmt.getText(_columnIndexOfVersion);
          }
          final int _tmpInfraGen;
          // The value is read as a 64-bit integer and narrowed to int. A stored value outside the
          // int range keeps only its low 32 bits: for example, 4294967297 becomes 1.
          _tmpInfraGen = (int) (_stmt.getLong(_columnIndexOfInfraGen));
          final String _tmpFqdn;
          if (_stmt.isNull(_columnIndexOfFqdn)) {
            _tmpFqdn = null;
          } else {
            _tmpFqdn = _stmt.getText(_columnIndexOfFqdn);
          }
          // The constructor takes its arguments in the order userId, version, infraGen, fqdn,
          // matching the order the columns are read above.
          _item = new Lookup(_tmpUserId,_tmpVersion,_tmpInfraGen,_tmpFqdn);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Lookup getOneByUserId(final String userId) {
    // The arguments true, false ask for a read-only connection with no transaction. Room refuses
    // such blocking calls on the main thread unless the database allows main-thread queries.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM t_lookup WHERE userId = ? LIMIT 1";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The statement has a single placeholder, so index 1 is the only one to bind, and it must
        // be bound before step runs the query.
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "version");
        final int _columnIndexOfInfraGen = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "infraGen");
        final int _columnIndexOfFqdn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fqdn");
        final Lookup _result;
        // LIMIT 1 means at most one step is needed. The else branch is the case where no row
        // matches.
        if (_stmt.step()) {
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          final String _tmpVersion;
          if (_stmt.isNull(_columnIndexOfVersion)) {
            _tmpVersion = null;
          } else {
            _tmpVersion = _stmt.getText(_columnIndexOfVersion);
          }
          final int _tmpInfraGen;
          _tmpInfraGen = (int) (_stmt.getLong(_columnIndexOfInfraGen));
          final String _tmpFqdn;
          if (_stmt.isNull(_columnIndexOfFqdn)) {
            _tmpFqdn = null;
          } else {
            _tmpFqdn = _stmt.getText(_columnIndexOfFqdn);
          }
          _result = new Lookup(_tmpUserId,_tmpVersion,_tmpInfraGen,_tmpFqdn);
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
  public LiveData<Lookup> find(final String userId) {
    return __db.getInvalidationTracker().createLiveData(new String[]{"t_lookup"}, false, (_connection) -> {
      final String _sql = "SELECT * FROM t_lookup WHERE userId = ? LIMIT 1";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "version");
        final int _columnIndexOfInfraGen = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "infraGen");
        final int _columnIndexOfFqdn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fqdn");
        final Lookup _result;
        if (_stmt.step()) {
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          final String _tmpVersion;
          if (_stmt.isNull(_columnIndexOfVersion)) {
            _tmpVersion = null;
          } else {
            _tmpVersion = _stmt.getText(_columnIndexOfVersion);
          }
          final int _tmpInfraGen;
          _tmpInfraGen = (int) (_stmt.getLong(_columnIndexOfInfraGen));
          final String _tmpFqdn;
          if (_stmt.isNull(_columnIndexOfFqdn)) {
            _tmpFqdn = null;
          } else {
            _tmpFqdn = _stmt.getText(_columnIndexOfFqdn);
          }
          _result = new Lookup(_tmpUserId,_tmpVersion,_tmpInfraGen,_tmpFqdn);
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
  public LiveData<List<Lookup>> observeByUserId(final String userId) {
    return __db.getInvalidationTracker().createLiveData(new String[]{"t_lookup"}, false, (_connection) -> {
      final String _sql = "SELECT * FROM t_lookup WHERE userId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "version");
        final int _columnIndexOfInfraGen = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "infraGen");
        final int _columnIndexOfFqdn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fqdn");
        final List<Lookup> _result = new ArrayList<Lookup>();
        while (_stmt.step()) {
          final Lookup _item;
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          final String _tmpVersion;
          if (_stmt.isNull(_columnIndexOfVersion)) {
            _tmpVersion = null;
          } else {
            _tmpVersion = _stmt.getText(_columnIndexOfVersion);
          }
          final int _tmpInfraGen;
          _tmpInfraGen = (int) (_stmt.getLong(_columnIndexOfInfraGen));
          final String _tmpFqdn;
          if (_stmt.isNull(_columnIndexOfFqdn)) {
            _tmpFqdn = null;
          } else {
            _tmpFqdn = _stmt.getText(_columnIndexOfFqdn);
          }
          _item = new Lookup(_tmpUserId,_tmpVersion,_tmpInfraGen,_tmpFqdn);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<Lookup> getByUserId(final String userId) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM t_lookup WHERE userId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "version");
        final int _columnIndexOfInfraGen = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "infraGen");
        final int _columnIndexOfFqdn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fqdn");
        final List<Lookup> _result = new ArrayList<Lookup>();
        while (_stmt.step()) {
          final Lookup _item;
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          final String _tmpVersion;
          if (_stmt.isNull(_columnIndexOfVersion)) {
            _tmpVersion = null;
          } else {
            _tmpVersion = _stmt.getText(_columnIndexOfVersion);
          }
          final int _tmpInfraGen;
          _tmpInfraGen = (int) (_stmt.getLong(_columnIndexOfInfraGen));
          final String _tmpFqdn;
          if (_stmt.isNull(_columnIndexOfFqdn)) {
            _tmpFqdn = null;
          } else {
            _tmpFqdn = _stmt.getText(_columnIndexOfFqdn);
          }
          _item = new Lookup(_tmpUserId,_tmpVersion,_tmpInfraGen,_tmpFqdn);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteByUserId(final String userId) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM t_lookup WHERE userId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        // step runs the DELETE once. The number of rows removed is not read.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<Lookup> loadAll() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM t_lookup";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "version");
        final int _columnIndexOfInfraGen = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "infraGen");
        final int _columnIndexOfFqdn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fqdn");
        final List<Lookup> _result = new ArrayList<Lookup>();
        while (_stmt.step()) {
          final Lookup _item;
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          final String _tmpVersion;
          if (_stmt.isNull(_columnIndexOfVersion)) {
            _tmpVersion = null;
          } else {
            _tmpVersion = _stmt.getText(_columnIndexOfVersion);
          }
          final int _tmpInfraGen;
          _tmpInfraGen = (int) (_stmt.getLong(_columnIndexOfInfraGen));
          final String _tmpFqdn;
          if (_stmt.isNull(_columnIndexOfFqdn)) {
            _tmpFqdn = null;
          } else {
            _tmpFqdn = _stmt.getText(_columnIndexOfFqdn);
          }
          _item = new Lookup(_tmpUserId,_tmpVersion,_tmpInfraGen,_tmpFqdn);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }
}
