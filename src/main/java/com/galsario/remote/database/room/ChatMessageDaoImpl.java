/*
 * Stores and reads chat message rows in the t_chat_messages table through the Room database handle
 * passed to the constructor. Writes and the find methods run synchronously on the caller's thread
 * through DBUtil.performBlocking. The observe methods instead give a query callback to the
 * database's invalidation tracker, which wraps it in LiveData that runs the query again whenever
 * that table changes. Each read binds its filter values in placeholder order, looks up the column
 * positions by name and builds a ChatMessageEntity from each row in the same way. An insert
 * adapter and an update adapter are built once in the constructor and hold the SQL and the binding
 * for writes of a whole entity.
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

public final class ChatMessageDaoImpl implements ChatMessageDao {
  /**
   * The single database that every method runs against, both for blocking calls and for the
   * invalidation tracker behind the LiveData queries; it is set once and never replaced.
   */
  private final RoomDatabase __db;

  private final EntityInsertAdapter<ChatMessageEntity> __insertionAdapterOfChatMessageEntity;

  private final EntityDeleteOrUpdateAdapter<ChatMessageEntity> __updateAdapterOfChatMessageEntity;

  public ChatMessageDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Holds the insert SQL together with the code that copies an entity's seven fields into its
    // placeholders; it is built once and reused by each replaceMessage call.
    this.__insertionAdapterOfChatMessageEntity = new EntityInsertAdapter<ChatMessageEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so an entity that has not been given an id
        // is written with a NULL id instead of 0; OR REPLACE means a row that clashes on a unique
        // key is deleted and the new one is written in its place, rather than the insert failing.
        return "INSERT OR REPLACE INTO `t_chat_messages` (`id`,`userId`,`uuid`,`type`,`status`,`time`,`content`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement stmt, final ChatMessageEntity value) {
        // Placeholders are numbered from 1 in the order of the column list above, so the bind
        // order here must follow that list; the id is bound as it is and the SQL does the
        // 0-to-NULL step.
        stmt.bindLong(1, value.id);
        // Java null strings are bound as SQL NULL explicitly, because there is no text value to
        // pass for them.
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindText(2, value.userId);
        }
        if (value.uuid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindText(3, value.uuid);
        }
        // type, status and time are primitives, so they are always bound as integers and never
        // NULL.
        stmt.bindLong(4, value.type);
        stmt.bindLong(5, value.status);
        stmt.bindLong(6, value.time);
        if (value.content == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindText(7, value.content);
        }
      }
    };
    // Builds an UPDATE that rewrites all seven columns of the row whose id equals the entity's id.
    this.__updateAdapterOfChatMessageEntity = new EntityDeleteOrUpdateAdapter<ChatMessageEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint violation fail the statement; an id that matches no row is
        // not a violation, so it just updates zero rows.
        return "UPDATE OR ABORT `t_chat_messages` SET `id` = ?,`userId` = ?,`uuid` = ?,`type` = ?,`status` = ?,`time` = ?,`content` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement stmt, final ChatMessageEntity value) {
        stmt.bindLong(1, value.id);
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindText(2, value.userId);
        }
        if (value.uuid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindText(3, value.uuid);
        }
        stmt.bindLong(4, value.type);
        stmt.bindLong(5, value.status);
        stmt.bindLong(6, value.time);
        if (value.content == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindText(7, value.content);
        }
        // The eighth placeholder is the WHERE id; it takes the same value as the first, so the row
        // keeps its key. For example, an entity with id 5 runs SET id = 5 … WHERE id = 5.
        stmt.bindLong(8, value.id);
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every column here is read and written as a plain long
    // or text value.
    return Collections.emptyList();
  }

  @Override
  public void replaceMessage(final ChatMessageEntity chatMsg) {
    // Runs as a writable call inside a transaction and blocks until the row is written; observers
    // of t_chat_messages are notified once it commits.
    DBUtil.performBlocking(__db, false, true, _connection -> {
      __insertionAdapterOfChatMessageEntity.insert(_connection, chatMsg);
      return null;
    });
  }

  @Override
  public LiveData<List<ChatMessageEntity>> observeByUserId(final String userId) {
    final String _sql = "SELECT * FROM t_chat_messages WHERE userId = ?";
    // The table list tells the tracker which writes make this LiveData run the callback again; the
    // query runs only when the LiveData needs a value, not when this method returns.
    return __db.getInvalidationTracker().createLiveData(new String[]{"t_chat_messages"}, false, _connection -> {
      final SQLiteStatement stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null userId is bound as NULL, and in SQL "userId = NULL" is never true, so a null
        // argument makes the query return an empty list.
        if (userId == null) {
          stmt.bindNull(_argIndex);
        } else {
          stmt.bindText(_argIndex, userId);
        }
        // Column positions are found by name in the SELECT * result, so a renamed or missing
        // column throws here before any row is read.
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "id");
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "uuid");
        final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "type");
        final int _cursorIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "status");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "time");
        final int _cursorIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "content");
        // Stays empty when no row matches, so callers get an empty list rather than null.
        final List<ChatMessageEntity> _result = new ArrayList<ChatMessageEntity>();
        while (stmt.step()) {
          final ChatMessageEntity _item;
          final int _tmpId;
          // The id is read as a 64-bit value and narrowed to the int the entity constructor takes.
          _tmpId = (int) (stmt.getLong(_cursorIndexOfId));
          final String _tmpUserId;
          if (stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = stmt.getText(_cursorIndexOfUserId);
          }
          final String _tmpUuid;
          if (stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = stmt.getText(_cursorIndexOfUuid);
          }
          // Only id, userId and uuid go through the constructor; the other fields are public and
          // are set straight after it.
          _item = new ChatMessageEntity(_tmpId,_tmpUserId,_tmpUuid);
          _item.type = (int) (stmt.getLong(_cursorIndexOfType));
          _item.status = (int) (stmt.getLong(_cursorIndexOfStatus));
          // time is kept as a long, while type and status above are narrowed to int.
          _item.time = stmt.getLong(_cursorIndexOfTime);
          if (stmt.isNull(_cursorIndexOfContent)) {
            _item.content = null;
          } else {
            _item.content = stmt.getText(_cursorIndexOfContent);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally frees the statement even when a column lookup or read throws partway
        // through the rows.
        stmt.close();
      }
    });
  }

  @Override
  public void deleteMessage(final ChatMessageEntity chatMsg) {
    DBUtil.performBlocking(__db, false, true, _connection -> {
      __updateAdapterOfChatMessageEntity.handle(_connection, chatMsg);
      return null;
    });
  }

  @Override
  public void deleteByUserId(final String userId) {
    // A null userId deletes nothing, for the same reason a null never matches in the queries.
    final String _sql = "DELETE FROM t_chat_messages WHERE userId = ?";
    DBUtil.performBlocking(__db, false, true, _connection -> {
      final SQLiteStatement stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          stmt.bindNull(_argIndex);
        } else {
          stmt.bindText(_argIndex, userId);
        }
        // A DELETE gives back no rows, so a single step runs it to completion.
        stmt.step();
      } finally {
        stmt.close();
      }
      return null;
    });
  }

  @Override
  public List<ChatMessageEntity> findByUserId(final String userId) {
    final String _sql = "SELECT * FROM t_chat_messages WHERE userId = ?";
    // Read-only and without a transaction; this blocks the calling thread until the whole list is
    // built, unlike observeByUserId, which runs the same SQL lazily.
    return DBUtil.performBlocking(__db, true, false, _connection -> {
      final SQLiteStatement stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          stmt.bindNull(_argIndex);
        } else {
          stmt.bindText(_argIndex, userId);
        }
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "id");
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "uuid");
        final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "type");
        final int _cursorIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "status");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "time");
        final int _cursorIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "content");
        final List<ChatMessageEntity> _result = new ArrayList<ChatMessageEntity>();
        while (stmt.step()) {
          final ChatMessageEntity _item;
          final int _tmpId;
          _tmpId = (int) (stmt.getLong(_cursorIndexOfId));
          final String _tmpUserId;
          if (stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = stmt.getText(_cursorIndexOfUserId);
          }
          final String _tmpUuid;
          if (stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = stmt.getText(_cursorIndexOfUuid);
          }
          _item = new ChatMessageEntity(_tmpId,_tmpUserId,_tmpUuid);
          _item.type = (int) (stmt.getLong(_cursorIndexOfType));
          _item.status = (int) (stmt.getLong(_cursorIndexOfStatus));
          _item.time = stmt.getLong(_cursorIndexOfTime);
          if (stmt.isNull(_cursorIndexOfContent)) {
            _item.content = null;
          } else {
            _item.content = stmt.getText(_cursorIndexOfContent);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        stmt.close();
      }
    });
  }

  @Override
  public List<ChatMessageEntity> findByUserIdAndStatus(final String userId, final int status) {
    // Narrows findByUserId to one status value, compared as an integer.
    final String _sql = "SELECT * FROM t_chat_messages WHERE userId = ? AND status = ?";
    return DBUtil.performBlocking(__db, true, false, _connection -> {
      final SQLiteStatement stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          stmt.bindNull(_argIndex);
        } else {
          stmt.bindText(_argIndex, userId);
        }
        // The placeholder index moves on to 2 for the status, matching its position in the WHERE
        // clause.
        _argIndex = 2;
        stmt.bindLong(_argIndex, status);
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "id");
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "uuid");
        final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "type");
        final int _cursorIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "status");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "time");
        final int _cursorIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "content");
        final List<ChatMessageEntity> _result = new ArrayList<ChatMessageEntity>();
        while (stmt.step()) {
          final ChatMessageEntity _item;
          final int _tmpId;
          _tmpId = (int) (stmt.getLong(_cursorIndexOfId));
          final String _tmpUserId;
          if (stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = stmt.getText(_cursorIndexOfUserId);
          }
          final String _tmpUuid;
          if (stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = stmt.getText(_cursorIndexOfUuid);
          }
          _item = new ChatMessageEntity(_tmpId,_tmpUserId,_tmpUuid);
          _item.type = (int) (stmt.getLong(_cursorIndexOfType));
          _item.status = (int) (stmt.getLong(_cursorIndexOfStatus));
          _item.time = stmt.getLong(_cursorIndexOfTime);
          if (stmt.isNull(_cursorIndexOfContent)) {
            _item.content = null;
          } else {
            _item.content = stmt.getText(_cursorIndexOfContent);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        stmt.close();
      }
    });
  }

  @Override
  public LiveData<List<ChatMessageEntity>> observeByUserIdAndUuidAndStatus(final String userId,
      final String uuid, final int status) {
    final String _sql = "SELECT * FROM t_chat_messages WHERE userId = ? AND uuid = ? AND status = ?";
    // Placeholders 1 to 3 take userId, uuid and status; if either string is null, every emitted
    // list is empty.
    return __db.getInvalidationTracker().createLiveData(new String[]{"t_chat_messages"}, false, _connection -> {
      final SQLiteStatement stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          stmt.bindNull(_argIndex);
        } else {
          stmt.bindText(_argIndex, userId);
        }
        _argIndex = 2;
        if (uuid == null) {
          stmt.bindNull(_argIndex);
        } else {
          stmt.bindText(_argIndex, uuid);
        }
        // status is a primitive, so unlike the two strings it needs no null branch.
        _argIndex = 3;
        stmt.bindLong(_argIndex, status);
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "id");
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "uuid");
        final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "type");
        final int _cursorIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "status");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "time");
        final int _cursorIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "content");
        final List<ChatMessageEntity> _result = new ArrayList<ChatMessageEntity>();
        while (stmt.step()) {
          final ChatMessageEntity _item;
          final int _tmpId;
          _tmpId = (int) (stmt.getLong(_cursorIndexOfId));
          final String _tmpUserId;
          if (stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = stmt.getText(_cursorIndexOfUserId);
          }
          final String _tmpUuid;
          if (stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = stmt.getText(_cursorIndexOfUuid);
          }
          _item = new ChatMessageEntity(_tmpId,_tmpUserId,_tmpUuid);
          _item.type = (int) (stmt.getLong(_cursorIndexOfType));
          _item.status = (int) (stmt.getLong(_cursorIndexOfStatus));
          _item.time = stmt.getLong(_cursorIndexOfTime);
          if (stmt.isNull(_cursorIndexOfContent)) {
            _item.content = null;
          } else {
            _item.content = stmt.getText(_cursorIndexOfContent);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        stmt.close();
      }
    });
  }

  @Override
  public LiveData<List<ChatMessageEntity>> observeByUserIdAndStatus(final String userId,
      final int status) {
    final String _sql = "SELECT * FROM t_chat_messages WHERE userId = ? AND status = ?";
    // Same query as findByUserIdAndStatus, but wrapped as LiveData that updates on any write to
    // t_chat_messages.
    return __db.getInvalidationTracker().createLiveData(new String[]{"t_chat_messages"}, false, _connection -> {
      final SQLiteStatement stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          stmt.bindNull(_argIndex);
        } else {
          stmt.bindText(_argIndex, userId);
        }
        _argIndex = 2;
        stmt.bindLong(_argIndex, status);
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "id");
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "uuid");
        final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "type");
        final int _cursorIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "status");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "time");
        final int _cursorIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "content");
        final List<ChatMessageEntity> _result = new ArrayList<ChatMessageEntity>();
        while (stmt.step()) {
          final ChatMessageEntity _item;
          final int _tmpId;
          _tmpId = (int) (stmt.getLong(_cursorIndexOfId));
          final String _tmpUserId;
          if (stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = stmt.getText(_cursorIndexOfUserId);
          }
          final String _tmpUuid;
          if (stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = stmt.getText(_cursorIndexOfUuid);
          }
          _item = new ChatMessageEntity(_tmpId,_tmpUserId,_tmpUuid);
          _item.type = (int) (stmt.getLong(_cursorIndexOfType));
          _item.status = (int) (stmt.getLong(_cursorIndexOfStatus));
          _item.time = stmt.getLong(_cursorIndexOfTime);
          if (stmt.isNull(_cursorIndexOfContent)) {
            _item.content = null;
          } else {
            _item.content = stmt.getText(_cursorIndexOfContent);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        stmt.close();
      }
    });
  }

  @Override
  public void deleteByUserIdAndUuid(final String userId, final String uuid) {
    final String _sql = "DELETE FROM t_chat_messages WHERE userId = ? AND uuid = ?";
    // Removes every row for the pair in one writable transaction; a pair that matches nothing is
    // not an error.
    DBUtil.performBlocking(__db, false, true, _connection -> {
      final SQLiteStatement stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          stmt.bindNull(_argIndex);
        } else {
          stmt.bindText(_argIndex, userId);
        }
        _argIndex = 2;
        if (uuid == null) {
          stmt.bindNull(_argIndex);
        } else {
          stmt.bindText(_argIndex, uuid);
        }
        stmt.step();
      } finally {
        stmt.close();
      }
      return null;
    });
  }

  @Override
  public List<ChatMessageEntity> findByUserIdAndUuidAndStatus(final String userId, final String uuid,
      final int status) {
    final String _sql = "SELECT * FROM t_chat_messages WHERE userId = ? AND uuid = ? AND status = ?";
    // Blocking, read-only form of observeByUserIdAndUuidAndStatus; it returns the list as it
    // stands when called.
    return DBUtil.performBlocking(__db, true, false, _connection -> {
      final SQLiteStatement stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          stmt.bindNull(_argIndex);
        } else {
          stmt.bindText(_argIndex, userId);
        }
        _argIndex = 2;
        if (uuid == null) {
          stmt.bindNull(_argIndex);
        } else {
          stmt.bindText(_argIndex, uuid);
        }
        _argIndex = 3;
        stmt.bindLong(_argIndex, status);
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "id");
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "uuid");
        final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "type");
        final int _cursorIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "status");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "time");
        final int _cursorIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "content");
        final List<ChatMessageEntity> _result = new ArrayList<ChatMessageEntity>();
        while (stmt.step()) {
          final ChatMessageEntity _item;
          final int _tmpId;
          _tmpId = (int) (stmt.getLong(_cursorIndexOfId));
          final String _tmpUserId;
          if (stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = stmt.getText(_cursorIndexOfUserId);
          }
          final String _tmpUuid;
          if (stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = stmt.getText(_cursorIndexOfUuid);
          }
          _item = new ChatMessageEntity(_tmpId,_tmpUserId,_tmpUuid);
          _item.type = (int) (stmt.getLong(_cursorIndexOfType));
          _item.status = (int) (stmt.getLong(_cursorIndexOfStatus));
          _item.time = stmt.getLong(_cursorIndexOfTime);
          if (stmt.isNull(_cursorIndexOfContent)) {
            _item.content = null;
          } else {
            _item.content = stmt.getText(_cursorIndexOfContent);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        stmt.close();
      }
    });
  }

  @Override
  public LiveData<List<ChatMessageEntity>> observeByUserIdAndUuid(final String userId,
      final String uuid) {
    final String _sql = "SELECT * FROM t_chat_messages WHERE userId = ? AND uuid = ?";
    // The LiveData recomputes after any change to the table, including rows for other users, since
    // tracking is per table.
    return __db.getInvalidationTracker().createLiveData(new String[]{"t_chat_messages"}, false, _connection -> {
      final SQLiteStatement stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          stmt.bindNull(_argIndex);
        } else {
          stmt.bindText(_argIndex, userId);
        }
        _argIndex = 2;
        if (uuid == null) {
          stmt.bindNull(_argIndex);
        } else {
          stmt.bindText(_argIndex, uuid);
        }
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "id");
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "uuid");
        final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "type");
        final int _cursorIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "status");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "time");
        final int _cursorIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "content");
        final List<ChatMessageEntity> _result = new ArrayList<ChatMessageEntity>();
        while (stmt.step()) {
          final ChatMessageEntity _item;
          final int _tmpId;
          _tmpId = (int) (stmt.getLong(_cursorIndexOfId));
          final String _tmpUserId;
          if (stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = stmt.getText(_cursorIndexOfUserId);
          }
          final String _tmpUuid;
          if (stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = stmt.getText(_cursorIndexOfUuid);
          }
          _item = new ChatMessageEntity(_tmpId,_tmpUserId,_tmpUuid);
          _item.type = (int) (stmt.getLong(_cursorIndexOfType));
          _item.status = (int) (stmt.getLong(_cursorIndexOfStatus));
          _item.time = stmt.getLong(_cursorIndexOfTime);
          if (stmt.isNull(_cursorIndexOfContent)) {
            _item.content = null;
          } else {
            _item.content = stmt.getText(_cursorIndexOfContent);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        stmt.close();
      }
    });
  }

  @Override
  public List<ChatMessageEntity> findByUserIdAndUuid(final String userId, final String uuid) {
    final String _sql = "SELECT * FROM t_chat_messages WHERE userId = ? AND uuid = ?";
    // Blocking counterpart of observeByUserIdAndUuid, mapping each row exactly as the other reads
    // do.
    return DBUtil.performBlocking(__db, true, false, _connection -> {
      final SQLiteStatement stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          stmt.bindNull(_argIndex);
        } else {
          stmt.bindText(_argIndex, userId);
        }
        _argIndex = 2;
        if (uuid == null) {
          stmt.bindNull(_argIndex);
        } else {
          stmt.bindText(_argIndex, uuid);
        }
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "id");
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "userId");
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "uuid");
        final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "type");
        final int _cursorIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "status");
        final int _cursorIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "time");
        final int _cursorIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "content");
        final List<ChatMessageEntity> _result = new ArrayList<ChatMessageEntity>();
        while (stmt.step()) {
          final ChatMessageEntity _item;
          final int _tmpId;
          _tmpId = (int) (stmt.getLong(_cursorIndexOfId));
          final String _tmpUserId;
          if (stmt.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = stmt.getText(_cursorIndexOfUserId);
          }
          final String _tmpUuid;
          if (stmt.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = stmt.getText(_cursorIndexOfUuid);
          }
          _item = new ChatMessageEntity(_tmpId,_tmpUserId,_tmpUuid);
          _item.type = (int) (stmt.getLong(_cursorIndexOfType));
          _item.status = (int) (stmt.getLong(_cursorIndexOfStatus));
          _item.time = stmt.getLong(_cursorIndexOfTime);
          if (stmt.isNull(_cursorIndexOfContent)) {
            _item.content = null;
          } else {
            _item.content = stmt.getText(_cursorIndexOfContent);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        // Runs once the loop ends or an exception escapes, so the statement is always given back.
        stmt.close();
      }
    });
  }
}
