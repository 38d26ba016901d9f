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
 * DAO for t_associate_region, whose rows are identified by userId and code together.
 */
public final class AssociateRegionDaoImpl implements AssociateRegionDao {
  private static final String TABLE = AssociateRegionEntity.TABLE_NAME;

  private final RoomDatabase __db;

  private final EntityInsertAdapter<AssociateRegionEntity> __insertionAdapterOfAssociateRegionEntity;

  private final EntityDeleteOrUpdateAdapter<AssociateRegionEntity> __deletionAdapterOfAssociateRegionEntity;

  private final EntityDeleteOrUpdateAdapter<AssociateRegionEntity> __updateAdapterOfAssociateRegionEntity;

  public AssociateRegionDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAssociateRegionEntity = new EntityInsertAdapter<AssociateRegionEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `t_associate_region` (`userId`,`code`,`name`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final AssociateRegionEntity entity) {
        bindKey(statement, entity, 1);
        if (entity.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.name);
        }
      }
    };
    this.__deletionAdapterOfAssociateRegionEntity = new EntityDeleteOrUpdateAdapter<AssociateRegionEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `t_associate_region` WHERE `userId` = ? AND `code` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final AssociateRegionEntity entity) {
        bindKey(statement, entity, 1);
      }
    };
    this.__updateAdapterOfAssociateRegionEntity = new EntityDeleteOrUpdateAdapter<AssociateRegionEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `t_associate_region` SET `userId` = ?,`code` = ?,`name` = ? WHERE `userId` = ? AND `code` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final AssociateRegionEntity entity) {
        bindKey(statement, entity, 1);
        if (entity.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.name);
        }
        bindKey(statement, entity, 4);
      }
    };
  }

  // Binds userId and code to the two positions starting at first.
  private static void bindKey(final SQLiteStatement statement, final AssociateRegionEntity entity,
      final int first) {
    if (entity.userId == null) {
      statement.bindNull(first);
    } else {
      statement.bindText(first, entity.userId);
    }
    if (entity.code == null) {
      statement.bindNull(first + 1);
    } else {
      statement.bindText(first + 1, entity.code);
    }
  }

  // Runs the query with its text arguments bound in order and maps every row it returns.
  private static List<AssociateRegionEntity> query(final SQLiteConnection connection,
      final String sql, final String... args) {
    final SQLiteStatement _stmt = connection.prepare(sql);
    try {
      for (int i = 0; i < args.length; i++) {
        if (args[i] == null) {
          _stmt.bindNull(i + 1);
        } else {
          _stmt.bindText(i + 1, args[i]);
        }
      }
      final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
      final int _columnIndexOfCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "code");
      final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
      final List<AssociateRegionEntity> _result = new ArrayList<AssociateRegionEntity>();
      while (_stmt.step()) {
        final String _tmpUserId = _stmt.isNull(_columnIndexOfUserId) ? null : _stmt.getText(_columnIndexOfUserId);
        final String _tmpCode = _stmt.isNull(_columnIndexOfCode) ? null : _stmt.getText(_columnIndexOfCode);
        final String _tmpName = _stmt.isNull(_columnIndexOfName) ? null : _stmt.getText(_columnIndexOfName);
        _result.add(new AssociateRegionEntity(_tmpUserId, _tmpCode, _tmpName));
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  private static AssociateRegionEntity first(final List<AssociateRegionEntity> rows) {
    return rows.isEmpty() ? null : rows.get(0);
  }

  private void execute(final String sql, final String... args) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(sql);
      try {
        for (int i = 0; i < args.length; i++) {
          if (args[i] == null) {
            _stmt.bindNull(i + 1);
          } else {
            _stmt.bindText(i + 1, args[i]);
          }
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public LiveData<List<AssociateRegionEntity>> observeByUserId(final String userId) {
    final String _sql = "SELECT * FROM t_associate_region WHERE userId = ?";
    return __db.getInvalidationTracker().createLiveData(new String[]{TABLE}, false,
        (_connection) -> query(_connection, _sql, userId));
  }

  @Override
  public List<AssociateRegionEntity> getByUserId(final String userId) {
    final String _sql = "SELECT * FROM t_associate_region WHERE userId = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> query(_connection, _sql, userId));
  }

  @Override
  public AssociateRegionEntity getByUserAndCode(final String userId, final String code) {
    final String _sql = "SELECT * FROM t_associate_region WHERE userId = ? AND code = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false,
        (_connection) -> first(query(_connection, _sql, userId, code)));
  }

  @Override
  public LiveData<AssociateRegionEntity> observeByUserAndCode(final String userId, final String code) {
    final String _sql = "SELECT * FROM t_associate_region WHERE userId = ? AND code = ? LIMIT 1";
    return __db.getInvalidationTracker().createLiveData(new String[]{TABLE}, false,
        (_connection) -> first(query(_connection, _sql, userId, code)));
  }

  @Override
  public void insertOrReplace(final AssociateRegionEntity entity) {
    if (entity == null) {
      throw new NullPointerException();
    }
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertionAdapterOfAssociateRegionEntity.insert(_connection, entity);
      return null;
    });
  }

  @Override
  public List<AssociateRegionEntity> listAll() {
    final String _sql = "SELECT * FROM t_associate_region";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> query(_connection, _sql));
  }

  @Override
  public LiveData<List<AssociateRegionEntity>> getAll() {
    final String _sql = "SELECT * FROM t_associate_region";
    return __db.getInvalidationTracker().createLiveData(new String[]{TABLE}, false,
        (_connection) -> query(_connection, _sql));
  }

  @Override
  public void insert(final AssociateRegionEntity entity) {
    if (entity == null) {
      throw new NullPointerException();
    }
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertionAdapterOfAssociateRegionEntity.insert(_connection, entity);
      return null;
    });
  }

  @Override
  public void deleteEntry(final AssociateRegionEntity entity) {
    if (entity == null) {
      throw new NullPointerException();
    }
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deletionAdapterOfAssociateRegionEntity.handle(_connection, entity);
      return null;
    });
  }

  @Override
  public void insertAll(final List<AssociateRegionEntity> entities) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertionAdapterOfAssociateRegionEntity.insert(_connection, entities);
      return null;
    });
  }

  @Override
  public void deleteByUserId(final String userId) {
    execute("DELETE FROM t_associate_region WHERE userId = ?", userId);
  }

  @Override
  public void delete() {
    execute("DELETE FROM t_associate_region");
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
