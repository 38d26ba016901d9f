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

import com.galsario.remote.database.utils.StringListConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO for t_server_usb, whose rows are identified by userId and uuid together. The USB list is
 * kept in one column through StringListConverter.
 */
public final class ServerUsbDaoImpl implements UsbDao {
  private static final String TABLE = UsbEntity.TABLE_NAME;

  private final RoomDatabase __db;

  private final EntityInsertAdapter<UsbEntity> __insertionAdapterOfUsbEntity;

  private final EntityDeleteOrUpdateAdapter<UsbEntity> __deletionAdapterOfUsbEntity;

  private final EntityDeleteOrUpdateAdapter<UsbEntity> __updateAdapterOfUsbEntity;

  public ServerUsbDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUsbEntity = new EntityInsertAdapter<UsbEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `t_server_usb` (`userId`,`uuid`,`usbList`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final UsbEntity entity) {
        bindKey(statement, entity, 1);
        final String _tmpUsbList = StringListConverter.fromList(entity.usbList);
        if (_tmpUsbList == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, _tmpUsbList);
        }
      }
    };
    this.__deletionAdapterOfUsbEntity = new EntityDeleteOrUpdateAdapter<UsbEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `t_server_usb` WHERE `userId` = ? AND `uuid` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final UsbEntity entity) {
        bindKey(statement, entity, 1);
      }
    };
    this.__updateAdapterOfUsbEntity = new EntityDeleteOrUpdateAdapter<UsbEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `t_server_usb` SET `userId` = ?,`uuid` = ?,`usbList` = ? WHERE `userId` = ? AND `uuid` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final UsbEntity entity) {
        bindKey(statement, entity, 1);
        final String _tmpUsbList = StringListConverter.fromList(entity.usbList);
        if (_tmpUsbList == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, _tmpUsbList);
        }
        bindKey(statement, entity, 4);
      }
    };
  }

  // Binds userId and uuid to the two positions starting at first.
  private static void bindKey(final SQLiteStatement statement, final UsbEntity entity,
      final int first) {
    if (entity.userId == null) {
      statement.bindNull(first);
    } else {
      statement.bindText(first, entity.userId);
    }
    if (entity.uuid == null) {
      statement.bindNull(first + 1);
    } else {
      statement.bindText(first + 1, entity.uuid);
    }
  }

  // Runs the query with its text arguments bound in order and maps every row it returns.
  private static List<UsbEntity> query(final SQLiteConnection connection,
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
      final int _columnIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
      final int _columnIndexOfUsbList = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "usbList");
      final List<UsbEntity> _result = new ArrayList<UsbEntity>();
      while (_stmt.step()) {
        final String _tmpUserId = _stmt.isNull(_columnIndexOfUserId) ? null : _stmt.getText(_columnIndexOfUserId);
        final String _tmpUuid = _stmt.isNull(_columnIndexOfUuid) ? null : _stmt.getText(_columnIndexOfUuid);
        final List<String> _tmpUsbList = StringListConverter.fromString(_stmt.isNull(_columnIndexOfUsbList) ? null : _stmt.getText(_columnIndexOfUsbList));
        _result.add(new UsbEntity(_tmpUserId, _tmpUuid, _tmpUsbList));
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  private static UsbEntity first(final List<UsbEntity> rows) {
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
  public LiveData<List<UsbEntity>> observeByUserId(final String userId) {
    final String _sql = "SELECT * FROM t_server_usb WHERE userId = ?";
    return __db.getInvalidationTracker().createLiveData(new String[]{TABLE}, false,
        (_connection) -> query(_connection, _sql, userId));
  }

  @Override
  public List<UsbEntity> getByUserId(final String userId) {
    final String _sql = "SELECT * FROM t_server_usb WHERE userId = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> query(_connection, _sql, userId));
  }

  @Override
  public UsbEntity getByUserAndUuid(final String userId, final String uuid) {
    final String _sql = "SELECT * FROM t_server_usb WHERE userId = ? AND uuid = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false,
        (_connection) -> first(query(_connection, _sql, userId, uuid)));
  }

  @Override
  public LiveData<UsbEntity> observeByUserAndUuid(final String userId, final String uuid) {
    final String _sql = "SELECT * FROM t_server_usb WHERE userId = ? AND uuid = ? LIMIT 1";
    return __db.getInvalidationTracker().createLiveData(new String[]{TABLE}, false,
        (_connection) -> first(query(_connection, _sql, userId, uuid)));
  }

  @Override
  public void insertOrReplace(final UsbEntity entity) {
    if (entity == null) {
      throw new NullPointerException();
    }
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertionAdapterOfUsbEntity.insert(_connection, entity);
      return null;
    });
  }

  @Override
  public List<UsbEntity> listAll() {
    final String _sql = "SELECT * FROM t_server_usb";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> query(_connection, _sql));
  }

  @Override
  public LiveData<List<UsbEntity>> getAll() {
    final String _sql = "SELECT * FROM t_server_usb";
    return __db.getInvalidationTracker().createLiveData(new String[]{TABLE}, false,
        (_connection) -> query(_connection, _sql));
  }

  @Override
  public void insert(final UsbEntity entity) {
    if (entity == null) {
      throw new NullPointerException();
    }
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertionAdapterOfUsbEntity.insert(_connection, entity);
      return null;
    });
  }

  @Override
  public void deleteEntry(final UsbEntity entity) {
    if (entity == null) {
      throw new NullPointerException();
    }
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deletionAdapterOfUsbEntity.handle(_connection, entity);
      return null;
    });
  }

  @Override
  public void insertAll(final List<UsbEntity> entities) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertionAdapterOfUsbEntity.insert(_connection, entities);
      return null;
    });
  }

  @Override
  public void deleteByUserId(final String userId) {
    execute("DELETE FROM t_server_usb WHERE userId = ?", userId);
  }

  @Override
  public void deleteByUserAndUuid(final String userId, final String uuid) {
    execute("DELETE FROM t_server_usb WHERE userId = ? AND uuid = ?", userId, uuid);
  }

  @Override
  public void delete() {
    execute("DELETE FROM t_server_usb");
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
