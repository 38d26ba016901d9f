/*
 * Keeps per-user messages in the t_messages table and their pages in t_messages_page, using Room's
 * SQLiteStatement driver API. Each public method runs one unit of work through
 * DBUtil.performBlocking on the shared RoomDatabase. Queries are marked read-only and run outside
 * a transaction, while deletes, inserts and the update run inside one. Queries bind the user id
 * and filters, look up result columns by name, and copy each row into a MessageEntity or
 * MessagePageEntity. Whole-entity writes go through three adapters built in the constructor, whose
 * SQL column lists must stay in step with the fields their bind methods write.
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

/**
 * Holds no mutable state: all four fields are final and set once in the constructor, and every
 * method prepares and closes its own statement.
 */
public final class MessageDaoImpl implements MessageDao {
  /**
   * The database every method hands to DBUtil.performBlocking; it supplies the connection that
   * each lambda prepares its statements on.
   */
  private final RoomDatabase db;

  /**
   * Writes whole MessageEntity rows for insertAll; its query and bind method together fix the
   * column-to-field mapping for t_messages inserts.
   */
  private final EntityInsertAdapter<MessageEntity> messageInsertionAdapter;

  /**
   * Writes MessagePageEntity rows for insertPages into t_messages_page, whose column names use
   * underscores where t_messages uses camel case.
   */
  private final EntityInsertAdapter<MessagePageEntity> pageInsertionAdapter;

  /**
   * Rewrites an existing t_messages row, found by key, for update; its bind order mirrors the
   * insert adapter plus one extra key for the WHERE clause.
   */
  private final EntityDeleteOrUpdateAdapter<MessageEntity> messageUpdateAdapter;

  /**
   * Only stores the database and builds the three adapters; no SQL is prepared or run until one of
   * the DAO methods is called.
   */
  public MessageDaoImpl(@NonNull final RoomDatabase database) {
    this.db = database;
    // With INSERT OR REPLACE, a row that collides with an existing row on a unique column is not
    // rejected: SQLite deletes the old row and writes the new one. If key is unique, inserting key
    // 7 twice leaves one row holding the second call's values.
    this.messageInsertionAdapter = new EntityInsertAdapter<MessageEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // The twenty placeholders are filled by position, so the column order here must match the
        // bindLong and bindText indexes in bind below; adding a column means adding it in both
        // places.
        return "INSERT OR REPLACE INTO `t_messages` (`key`,`userId`,`id`,`kind`,`category`,`severity`,`kTracking`,`since`,`until`,`title`,`image`,`content`,`linkStyle`,`linkText`,`linkUrl`,`placements`,`receiveTime`,`isRead`,`closed`,`clicked`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final MessageEntity entity) {
        statement.bindLong(1, entity.key);
        // Nullable string fields go through bindNull, so a null title, image or link is stored as
        // SQL NULL instead of an empty string, and the readers below turn it back into null.
        if (entity.userId == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.userId);
        }
        statement.bindLong(3, entity.id);
        statement.bindLong(4, entity.kind);
        statement.bindLong(5, entity.category);
        statement.bindLong(6, entity.severity);
        // The column is kTracking while the field is tracking, and at index 18 the column isRead
        // is fed from the field read; renaming either side needs the SQL and the binding changed
        // together.
        statement.bindLong(7, entity.tracking);
        statement.bindLong(8, entity.since);
        statement.bindLong(9, entity.until);
        if (entity.title == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.title);
        }
        if (entity.image == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.image);
        }
        if (entity.content == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.content);
        }
        // Integer fields such as linkStyle, placements and the flags are widened to long for
        // binding; since, until and receiveTime are stored as longs on the entity already.
        statement.bindLong(13, entity.linkStyle);
        if (entity.linkText == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.linkText);
        }
        if (entity.linkUrl == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.linkUrl);
        }
        statement.bindLong(16, entity.placements);
        statement.bindLong(17, entity.receiveTime);
        statement.bindLong(18, entity.read);
        statement.bindLong(19, entity.closed);
        statement.bindLong(20, entity.clicked);
      }
    };
    // Stores pages that belong to a message; each page carries the parent's key and user id so
    // findPagesByKey can fetch them back by those two values.
    this.pageInsertionAdapter = new EntityInsertAdapter<MessagePageEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) stores NULL whenever the bound id is 0 and the id itself otherwise, so a
        // page built with id 0 is written with a NULL id, which SQLite fills with a fresh rowid if
        // id is an integer primary key.
        return "INSERT OR REPLACE INTO `t_messages_page` (`id`,`message_key`,`userId`,`page_no`,`title`,`image_url`,`text`,`link_style`,`link_text`,`link_url`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final MessagePageEntity entity) {
        // The raw id is bound here; the 0-to-NULL step happens in the SQL, not in Java.
        statement.bindLong(1, entity.id);
        // message_key links the page to a t_messages row by that row's key; nothing in this
        // statement checks that such a row exists.
        statement.bindLong(2, entity.messageKey);
        if (entity.userId == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.userId);
        }
        // Page number is stored as given; no ordering or uniqueness by page_no is applied by this
        // adapter.
        statement.bindLong(4, entity.pageNo);
        if (entity.title == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.title);
        }
        if (entity.imageUrl == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.imageUrl);
        }
        if (entity.text == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.text);
        }
        // link_style is the only integer among the page's display fields; the other link and
        // content fields are nullable strings.
        statement.bindLong(8, entity.linkStyle);
        if (entity.linkText == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.linkText);
        }
        if (entity.linkUrl == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.linkUrl);
        }
      }
    };
    // Used by update; the match is by key only, so the user id in the entity is written as a
    // value, not used as a filter.
    this.messageUpdateAdapter = new EntityDeleteOrUpdateAdapter<MessageEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // UPDATE OR ABORT stops the statement on a constraint violation, undoing just that
        // statement's change and raising an error; if no row has the given key, nothing is changed
        // and no row is inserted.
        return "UPDATE OR ABORT `t_messages` SET `key` = ?,`userId` = ?,`id` = ?,`kind` = ?,`category` = ?,`severity` = ?,`kTracking` = ?,`since` = ?,`until` = ?,`title` = ?,`image` = ?,`content` = ?,`linkStyle` = ?,`linkText` = ?,`linkUrl` = ?,`placements` = ?,`receiveTime` = ?,`isRead` = ?,`closed` = ?,`clicked` = ? WHERE `key` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final MessageEntity entity) {
        // key is written back to itself at index 1, so an update never moves a row to another key.
        statement.bindLong(1, entity.key);
        if (entity.userId == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.userId);
        }
        statement.bindLong(3, entity.id);
        statement.bindLong(4, entity.kind);
        statement.bindLong(5, entity.category);
        statement.bindLong(6, entity.severity);
        statement.bindLong(7, entity.tracking);
        statement.bindLong(8, entity.since);
        statement.bindLong(9, entity.until);
        if (entity.title == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.title);
        }
        if (entity.image == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.image);
        }
        if (entity.content == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.content);
        }
        statement.bindLong(13, entity.linkStyle);
        if (entity.linkText == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.linkText);
        }
        if (entity.linkUrl == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.linkUrl);
        }
        statement.bindLong(16, entity.placements);
        statement.bindLong(17, entity.receiveTime);
        statement.bindLong(18, entity.read);
        statement.bindLong(19, entity.closed);
        statement.bindLong(20, entity.clicked);
        // Index 21 feeds the WHERE clause with the same key bound at index 1: for entity.key 42
        // both slots get 42, so row 42 is overwritten with the entity's other nineteen values.
        statement.bindLong(21, entity.key);
      }
    };
  }

  /**
   * Returns an empty list because every field here is bound and read as a long or a string, so no
   * type converters take part in the mapping.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Returns category 1 messages for the user that have not expired, newest receiveTime first; an
   * empty list, never null, when none match.
   */
  @Override
  public List<MessageEntity> findUnexpired(final String userId, final long expireTime) {
    // The true/false flags mark the work as a read that needs no transaction; the lambda's return
    // value becomes this method's result.
    return DBUtil.performBlocking(db, true, false, _connection -> {
      // A message counts as unexpired when until >= expireTime, so with expireTime 1000 a row with
      // until 1000 is returned and one with until 999 is not; deleteExpired removes exactly the
      // rows that fail this test.
      final SQLiteStatement _stmt = _connection.prepare("SELECT * FROM t_messages WHERE userId = ? AND category = 1 AND until >= ? ORDER BY receiveTime DESC");
      try {
        // If userId is null, the clause becomes userId = NULL, which is never true in SQL, so the
        // result is an empty list rather than all users' messages.
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, expireTime);
        // Columns are found by name once per call, before stepping; getColumnIndexOrThrow fails if
        // the table lacks a column, so a renamed column breaks the query at once rather than
        // reading wrong data.
        final int _columnIndexOfKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "key");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfKind = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kind");
        final int _columnIndexOfCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category");
        final int _columnIndexOfSeverity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "severity");
        final int _columnIndexOfKTracking = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kTracking");
        final int _columnIndexOfSince = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "since");
        final int _columnIndexOfUntil = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "until");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfImage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfLinkStyle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkStyle");
        final int _columnIndexOfLinkText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkText");
        final int _columnIndexOfLinkUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkUrl");
        final int _columnIndexOfPlacements = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "placements");
        final int _columnIndexOfReceiveTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "receiveTime");
        final int _columnIndexOfRead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRead");
        final int _columnIndexOfClosed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "closed");
        final int _columnIndexOfClicked = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clicked");
        final List<MessageEntity> _result = new ArrayList<MessageEntity>();
        // Each step advances to the next row; the loop ends when step returns false, so zero
        // matching rows leaves the list empty.
        while (_stmt.step()) {
          final MessageEntity _item;
          final int _tmpKey;
          // Integer columns are read as long and cast to int, which keeps only the low 32 bits: a
          // stored 4294967297 would come back as 1. A NULL in an integer column reads as 0.
          _tmpKey = (int) (_stmt.getLong(_columnIndexOfKey));
          // The key is the only value passed to the constructor; every other field is assigned
          // after construction.
          _item = new MessageEntity(_tmpKey);
          // isNull is checked first so a NULL text column becomes a Java null instead of whatever
          // getText would return for it.
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _item.userId = null;
          } else {
            _item.userId = _stmt.getText(_columnIndexOfUserId);
          }
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _item.id = _tmpId;
          final int _tmpKind;
          _tmpKind = (int) (_stmt.getLong(_columnIndexOfKind));
          _item.kind = _tmpKind;
          final int _tmpCategory;
          _tmpCategory = (int) (_stmt.getLong(_columnIndexOfCategory));
          _item.category = _tmpCategory;
          final int _tmpSeverity;
          _tmpSeverity = (int) (_stmt.getLong(_columnIndexOfSeverity));
          _item.severity = _tmpSeverity;
          final int _tmpKTracking;
          _tmpKTracking = (int) (_stmt.getLong(_columnIndexOfKTracking));
          _item.tracking = _tmpKTracking;
          final long _tmpSince;
          // since, until and receiveTime stay long, so timestamps beyond the int range are not cut
          // down like the other integer columns.
          _tmpSince = _stmt.getLong(_columnIndexOfSince);
          _item.since = _tmpSince;
          final long _tmpUntil;
          _tmpUntil = _stmt.getLong(_columnIndexOfUntil);
          _item.until = _tmpUntil;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null;
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle);
          }
          if (_stmt.isNull(_columnIndexOfImage)) {
            _item.image = null;
          } else {
            _item.image = _stmt.getText(_columnIndexOfImage);
          }
          if (_stmt.isNull(_columnIndexOfContent)) {
            _item.content = null;
          } else {
            _item.content = _stmt.getText(_columnIndexOfContent);
          }
          final int _tmpLinkStyle;
          _tmpLinkStyle = (int) (_stmt.getLong(_columnIndexOfLinkStyle));
          _item.linkStyle = _tmpLinkStyle;
          if (_stmt.isNull(_columnIndexOfLinkText)) {
            _item.linkText = null;
          } else {
            _item.linkText = _stmt.getText(_columnIndexOfLinkText);
          }
          if (_stmt.isNull(_columnIndexOfLinkUrl)) {
            _item.linkUrl = null;
          } else {
            _item.linkUrl = _stmt.getText(_columnIndexOfLinkUrl);
          }
          final int _tmpPlacements;
          _tmpPlacements = (int) (_stmt.getLong(_columnIndexOfPlacements));
          _item.placements = _tmpPlacements;
          final long _tmpReceiveTime;
          _tmpReceiveTime = _stmt.getLong(_columnIndexOfReceiveTime);
          _item.receiveTime = _tmpReceiveTime;
          final int _tmpRead;
          // The isRead column fills the field read, keeping the same name split as the insert and
          // update adapters.
          _tmpRead = (int) (_stmt.getLong(_columnIndexOfRead));
          _item.read = _tmpRead;
          final int _tmpClosed;
          _tmpClosed = (int) (_stmt.getLong(_columnIndexOfClosed));
          _item.closed = _tmpClosed;
          final int _tmpClicked;
          _tmpClicked = (int) (_stmt.getLong(_columnIndexOfClicked));
          _item.clicked = _tmpClicked;
          _result.add(_item);
        }
        // The list is built fresh per call and handed to the caller; later database changes do not
        // alter it.
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when binding, a column lookup or
        // a row read throws.
        _stmt.close();
      }
    });
  }

  /**
   * Removes every t_messages row for the user, read or unread, expired or not; the statement names
   * only t_messages.
   */
  @Override
  public void deleteByUserId(final String userId) {
    // The false/true flags mark this as a write run inside a transaction, so the delete is
    // committed as one unit.
    DBUtil.performBlocking(db, false, true, _connection -> {
      final SQLiteStatement _stmt = _connection.prepare(" DELETE FROM t_messages WHERE userId = ?");
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        // One step executes the DELETE; null is returned only because the lambda must yield a
        // value.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Deletes by key alone, with no user filter, so it removes the row with that key whichever user
   * it belongs to.
   */
  @Override
  public void deleteByKey(final int key) {
    DBUtil.performBlocking(db, false, true, _connection -> {
      final SQLiteStatement _stmt = _connection.prepare("DELETE FROM t_messages WHERE `key` = ?");
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, key);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * All entities are written inside one transaction, so an exception part way through rolls back
   * the ones already written; an empty array writes nothing.
   */
  @Override
  public void insertAll(final MessageEntity... messages) {
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      // The adapter binds and runs its INSERT OR REPLACE once per entity on this connection.
      messageInsertionAdapter.insert(_connection, messages);
      return null;
    });
  }

  /**
   * Returns the user's unread messages of one kind, grouped by category in the order 16, 1, 2, 4,
   * 8; messages in any other category are left out.
   */
  @Override
  public List<MessageEntity> findUnreadByKind(final String userId, final int kind) {
    return DBUtil.performBlocking(db, true, false, _connection -> {
      // Five subqueries, one per category, are joined with UNION ALL; each is sorted by severity
      // high to low, then oldest receiveTime, then lowest id, so within category 16 a severity 3
      // message comes before a severity 1 one even if it arrived later.
      final SQLiteStatement _stmt = _connection.prepare("SELECT * FROM (SELECT * FROM t_messages WHERE userId= ? AND kind = ? AND isRead = 0 AND category = 16 ORDER BY severity DESC, receiveTime ASC, id ASC) UNION ALL SELECT * FROM (SELECT * FROM t_messages WHERE userId= ? AND kind = ? AND isRead = 0 AND category = 1 ORDER BY severity DESC, receiveTime ASC, id ASC)UNION ALL SELECT * FROM (SELECT * FROM t_messages WHERE userId= ? AND kind = ? AND isRead = 0 AND category = 2 ORDER BY severity DESC, receiveTime ASC, id ASC)UNION ALL SELECT * FROM (SELECT * FROM t_messages WHERE userId= ? AND kind = ? AND isRead = 0 AND category = 4 ORDER BY severity DESC, receiveTime ASC, id ASC)UNION ALL SELECT * FROM (SELECT * FROM t_messages WHERE userId= ? AND kind = ? AND isRead = 0 AND category = 8 ORDER BY severity DESC, receiveTime ASC, id ASC)");
      try {
        // The ten placeholders come in pairs, one pair per subquery: odd indexes take the user id
        // and even indexes take the kind, so changing the query means keeping this pairing.
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, kind);
        _argIndex = 3;
        // A null userId is bound as NULL in all five subqueries, so the whole result is empty in
        // that case.
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 4;
        _stmt.bindLong(_argIndex, kind);
        _argIndex = 5;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 6;
        _stmt.bindLong(_argIndex, kind);
        _argIndex = 7;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 8;
        _stmt.bindLong(_argIndex, kind);
        _argIndex = 9;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 10;
        _stmt.bindLong(_argIndex, kind);
        // Column indexes are looked up on the combined result, which has the same columns as
        // t_messages because every branch selects *.
        final int _columnIndexOfKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "key");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfKind = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kind");
        final int _columnIndexOfCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category");
        final int _columnIndexOfSeverity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "severity");
        final int _columnIndexOfKTracking = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kTracking");
        final int _columnIndexOfSince = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "since");
        final int _columnIndexOfUntil = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "until");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfImage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfLinkStyle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkStyle");
        final int _columnIndexOfLinkText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkText");
        final int _columnIndexOfLinkUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkUrl");
        final int _columnIndexOfPlacements = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "placements");
        final int _columnIndexOfReceiveTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "receiveTime");
        final int _columnIndexOfRead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRead");
        final int _columnIndexOfClosed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "closed");
        final int _columnIndexOfClicked = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clicked");
        final List<MessageEntity> _result = new ArrayList<MessageEntity>();
        // Rows arrive in the order produced by the union, and the list keeps that order.
        while (_stmt.step()) {
          final MessageEntity _item;
          final int _tmpKey;
          _tmpKey = (int) (_stmt.getLong(_columnIndexOfKey));
          _item = new MessageEntity(_tmpKey);
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _item.userId = null;
          } else {
            _item.userId = _stmt.getText(_columnIndexOfUserId);
          }
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _item.id = _tmpId;
          final int _tmpKind;
          _tmpKind = (int) (_stmt.getLong(_columnIndexOfKind));
          _item.kind = _tmpKind;
          final int _tmpCategory;
          _tmpCategory = (int) (_stmt.getLong(_columnIndexOfCategory));
          _item.category = _tmpCategory;
          final int _tmpSeverity;
          _tmpSeverity = (int) (_stmt.getLong(_columnIndexOfSeverity));
          _item.severity = _tmpSeverity;
          final int _tmpKTracking;
          _tmpKTracking = (int) (_stmt.getLong(_columnIndexOfKTracking));
          _item.tracking = _tmpKTracking;
          final long _tmpSince;
          _tmpSince = _stmt.getLong(_columnIndexOfSince);
          _item.since = _tmpSince;
          final long _tmpUntil;
          _tmpUntil = _stmt.getLong(_columnIndexOfUntil);
          _item.until = _tmpUntil;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null;
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle);
          }
          if (_stmt.isNull(_columnIndexOfImage)) {
            _item.image = null;
          } else {
            _item.image = _stmt.getText(_columnIndexOfImage);
          }
          if (_stmt.isNull(_columnIndexOfContent)) {
            _item.content = null;
          } else {
            _item.content = _stmt.getText(_columnIndexOfContent);
          }
          final int _tmpLinkStyle;
          _tmpLinkStyle = (int) (_stmt.getLong(_columnIndexOfLinkStyle));
          _item.linkStyle = _tmpLinkStyle;
          if (_stmt.isNull(_columnIndexOfLinkText)) {
            _item.linkText = null;
          } else {
            _item.linkText = _stmt.getText(_columnIndexOfLinkText);
          }
          if (_stmt.isNull(_columnIndexOfLinkUrl)) {
            _item.linkUrl = null;
          } else {
            _item.linkUrl = _stmt.getText(_columnIndexOfLinkUrl);
          }
          final int _tmpPlacements;
          _tmpPlacements = (int) (_stmt.getLong(_columnIndexOfPlacements));
          _item.placements = _tmpPlacements;
          final long _tmpReceiveTime;
          _tmpReceiveTime = _stmt.getLong(_columnIndexOfReceiveTime);
          _item.receiveTime = _tmpReceiveTime;
          final int _tmpRead;
          _tmpRead = (int) (_stmt.getLong(_columnIndexOfRead));
          _item.read = _tmpRead;
          final int _tmpClosed;
          _tmpClosed = (int) (_stmt.getLong(_columnIndexOfClosed));
          _item.closed = _tmpClosed;
          final int _tmpClicked;
          _tmpClicked = (int) (_stmt.getLong(_columnIndexOfClicked));
          _item.clicked = _tmpClicked;
          _result.add(_item);
        }
        // Empty when the user has no unread messages of that kind in the five listed categories.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Deletes the user's messages whose until is before expireTime, in every category; for
   * expireTime 1000, until 999 is deleted and until 1000 is kept.
   */
  @Override
  public void deleteExpired(final String userId, final long expireTime) {
    DBUtil.performBlocking(db, false, true, _connection -> {
      // The condition until < ? is the exact opposite of until >= ? in findUnexpired, so a row is
      // never both returned there and deleted here for the same expireTime.
      final SQLiteStatement _stmt = _connection.prepare(" DELETE FROM t_messages WHERE userId = ? AND until < ?");
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, expireTime);
        // A single step runs the DELETE; zero matching rows is not an error.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Returns the user's messages that have bit 0x01 set in placements, in three groups: unexpired
   * category 1, then unexpired of other categories, then expired of any category, each group
   * newest first.
   */
  @Override
  public List<MessageEntity> findByPlacement(final String userId, final long expireTime) {
    return DBUtil.performBlocking(db, true, false, _connection -> {
      // placements & 0x01 != 0 groups as (placements & 1) != 0, so placements 5 passes and 4 does
      // not. The three branches are disjoint by until and category, so no row appears twice.
      final SQLiteStatement _stmt = _connection.prepare("SELECT * FROM (SELECT * FROM t_messages WHERE userId = ? AND until >= ? AND placements & 0x01 != 0 AND category = 1 ORDER BY receiveTime DESC) UNION ALL  SELECT * FROM (SELECT * FROM t_messages WHERE userId = ? AND until >= ? AND placements & 0x01 != 0 AND category != 1 ORDER BY receiveTime DESC ) UNION ALL SELECT * FROM (SELECT * FROM t_messages WHERE userId = ? AND placements & 0x01 != 0 AND until < ? ORDER BY receiveTime DESC )");
      try {
        // Six placeholders in three pairs: odd indexes take the user id, even indexes take
        // expireTime, once per branch.
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 2;
        // The same expireTime splits rows between the first two branches (until >= expireTime) and
        // the third (until < expireTime).
        _stmt.bindLong(_argIndex, expireTime);
        _argIndex = 3;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 4;
        _stmt.bindLong(_argIndex, expireTime);
        _argIndex = 5;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 6;
        _stmt.bindLong(_argIndex, expireTime);
        // Column indexes come from the union's result, which every branch fills with t_messages
        // columns through select *.
        final int _columnIndexOfKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "key");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfKind = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kind");
        final int _columnIndexOfCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category");
        final int _columnIndexOfSeverity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "severity");
        final int _columnIndexOfKTracking = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kTracking");
        final int _columnIndexOfSince = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "since");
        final int _columnIndexOfUntil = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "until");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfImage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfLinkStyle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkStyle");
        final int _columnIndexOfLinkText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkText");
        final int _columnIndexOfLinkUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkUrl");
        final int _columnIndexOfPlacements = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "placements");
        final int _columnIndexOfReceiveTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "receiveTime");
        final int _columnIndexOfRead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRead");
        final int _columnIndexOfClosed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "closed");
        final int _columnIndexOfClicked = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clicked");
        final List<MessageEntity> _result = new ArrayList<MessageEntity>();
        // Rows are added in the order the union yields them, so the three groups stay in sequence
        // in the list.
        while (_stmt.step()) {
          final MessageEntity _item;
          final int _tmpKey;
          _tmpKey = (int) (_stmt.getLong(_columnIndexOfKey));
          _item = new MessageEntity(_tmpKey);
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _item.userId = null;
          } else {
            _item.userId = _stmt.getText(_columnIndexOfUserId);
          }
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _item.id = _tmpId;
          final int _tmpKind;
          _tmpKind = (int) (_stmt.getLong(_columnIndexOfKind));
          _item.kind = _tmpKind;
          final int _tmpCategory;
          _tmpCategory = (int) (_stmt.getLong(_columnIndexOfCategory));
          _item.category = _tmpCategory;
          final int _tmpSeverity;
          _tmpSeverity = (int) (_stmt.getLong(_columnIndexOfSeverity));
          _item.severity = _tmpSeverity;
          final int _tmpKTracking;
          _tmpKTracking = (int) (_stmt.getLong(_columnIndexOfKTracking));
          _item.tracking = _tmpKTracking;
          final long _tmpSince;
          _tmpSince = _stmt.getLong(_columnIndexOfSince);
          _item.since = _tmpSince;
          final long _tmpUntil;
          _tmpUntil = _stmt.getLong(_columnIndexOfUntil);
          _item.until = _tmpUntil;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null;
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle);
          }
          if (_stmt.isNull(_columnIndexOfImage)) {
            _item.image = null;
          } else {
            _item.image = _stmt.getText(_columnIndexOfImage);
          }
          if (_stmt.isNull(_columnIndexOfContent)) {
            _item.content = null;
          } else {
            _item.content = _stmt.getText(_columnIndexOfContent);
          }
          final int _tmpLinkStyle;
          _tmpLinkStyle = (int) (_stmt.getLong(_columnIndexOfLinkStyle));
          _item.linkStyle = _tmpLinkStyle;
          if (_stmt.isNull(_columnIndexOfLinkText)) {
            _item.linkText = null;
          } else {
            _item.linkText = _stmt.getText(_columnIndexOfLinkText);
          }
          if (_stmt.isNull(_columnIndexOfLinkUrl)) {
            _item.linkUrl = null;
          } else {
            _item.linkUrl = _stmt.getText(_columnIndexOfLinkUrl);
          }
          final int _tmpPlacements;
          _tmpPlacements = (int) (_stmt.getLong(_columnIndexOfPlacements));
          _item.placements = _tmpPlacements;
          final long _tmpReceiveTime;
          _tmpReceiveTime = _stmt.getLong(_columnIndexOfReceiveTime);
          _item.receiveTime = _tmpReceiveTime;
          final int _tmpRead;
          _tmpRead = (int) (_stmt.getLong(_columnIndexOfRead));
          _item.read = _tmpRead;
          final int _tmpClosed;
          _tmpClosed = (int) (_stmt.getLong(_columnIndexOfClosed));
          _item.closed = _tmpClosed;
          final int _tmpClicked;
          _tmpClicked = (int) (_stmt.getLong(_columnIndexOfClicked));
          _item.clicked = _tmpClicked;
          _result.add(_item);
        }
        // An empty list when the user has no rows with placement bit 0x01 set.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Looks up one message by user and key; returns null when no row matches, including when userId
   * is null.
   */
  @Override
  public MessageEntity findByKey(final String userId, final int messageKey) {
    return DBUtil.performBlocking(db, true, false, _connection -> {
      // Both user and key must match, so a key that exists for another user gives null here even
      // though deleteByKey would delete it.
      final SQLiteStatement _stmt = _connection.prepare("SELECT * FROM t_messages WHERE userId = ? AND `key` = ? ");
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, messageKey);
        final int _columnIndexOfKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "key");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfKind = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kind");
        final int _columnIndexOfCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category");
        final int _columnIndexOfSeverity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "severity");
        final int _columnIndexOfKTracking = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kTracking");
        final int _columnIndexOfSince = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "since");
        final int _columnIndexOfUntil = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "until");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfImage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfLinkStyle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkStyle");
        final int _columnIndexOfLinkText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkText");
        final int _columnIndexOfLinkUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkUrl");
        final int _columnIndexOfPlacements = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "placements");
        final int _columnIndexOfReceiveTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "receiveTime");
        final int _columnIndexOfRead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRead");
        final int _columnIndexOfClosed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "closed");
        final int _columnIndexOfClicked = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clicked");
        final MessageEntity _result;
        // Only one step is taken, so if several rows matched only the first is read.
        if (_stmt.step()) {
          final MessageEntity _item;
          final int _tmpKey;
          _tmpKey = (int) (_stmt.getLong(_columnIndexOfKey));
          _item = new MessageEntity(_tmpKey);
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _item.userId = null;
          } else {
            _item.userId = _stmt.getText(_columnIndexOfUserId);
          }
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _item.id = _tmpId;
          final int _tmpKind;
          _tmpKind = (int) (_stmt.getLong(_columnIndexOfKind));
          _item.kind = _tmpKind;
          final int _tmpCategory;
          _tmpCategory = (int) (_stmt.getLong(_columnIndexOfCategory));
          _item.category = _tmpCategory;
          final int _tmpSeverity;
          _tmpSeverity = (int) (_stmt.getLong(_columnIndexOfSeverity));
          _item.severity = _tmpSeverity;
          final int _tmpKTracking;
          _tmpKTracking = (int) (_stmt.getLong(_columnIndexOfKTracking));
          _item.tracking = _tmpKTracking;
          final long _tmpSince;
          _tmpSince = _stmt.getLong(_columnIndexOfSince);
          _item.since = _tmpSince;
          final long _tmpUntil;
          _tmpUntil = _stmt.getLong(_columnIndexOfUntil);
          _item.until = _tmpUntil;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null;
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle);
          }
          if (_stmt.isNull(_columnIndexOfImage)) {
            _item.image = null;
          } else {
            _item.image = _stmt.getText(_columnIndexOfImage);
          }
          if (_stmt.isNull(_columnIndexOfContent)) {
            _item.content = null;
          } else {
            _item.content = _stmt.getText(_columnIndexOfContent);
          }
          final int _tmpLinkStyle;
          _tmpLinkStyle = (int) (_stmt.getLong(_columnIndexOfLinkStyle));
          _item.linkStyle = _tmpLinkStyle;
          if (_stmt.isNull(_columnIndexOfLinkText)) {
            _item.linkText = null;
          } else {
            _item.linkText = _stmt.getText(_columnIndexOfLinkText);
          }
          if (_stmt.isNull(_columnIndexOfLinkUrl)) {
            _item.linkUrl = null;
          } else {
            _item.linkUrl = _stmt.getText(_columnIndexOfLinkUrl);
          }
          final int _tmpPlacements;
          _tmpPlacements = (int) (_stmt.getLong(_columnIndexOfPlacements));
          _item.placements = _tmpPlacements;
          final long _tmpReceiveTime;
          _tmpReceiveTime = _stmt.getLong(_columnIndexOfReceiveTime);
          _item.receiveTime = _tmpReceiveTime;
          final int _tmpRead;
          _tmpRead = (int) (_stmt.getLong(_columnIndexOfRead));
          _item.read = _tmpRead;
          final int _tmpClosed;
          _tmpClosed = (int) (_stmt.getLong(_columnIndexOfClosed));
          _item.closed = _tmpClosed;
          final int _tmpClicked;
          _tmpClicked = (int) (_stmt.getLong(_columnIndexOfClicked));
          _item.clicked = _tmpClicked;
          _result = _item;
        } else {
          // null, not an empty entity, signals that nothing was found.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Deletes the user's unread messages whose category shares no bit with the given mask; read
   * messages are never touched.
   */
  @Override
  public void deleteUnreadByCategoryMask(final String userId, final int category) {
    DBUtil.performBlocking(db, false, true, _connection -> {
      // category & ? = 0 groups as (category & mask) = 0. With mask 3, an unread message of
      // category 4 is deleted (4 & 3 = 0) while category 2 is kept (2 & 3 = 2).
      final SQLiteStatement _stmt = _connection.prepare("DELETE FROM t_messages WHERE userId =? AND isRead=0 AND category & ? = 0");
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 2;
        // The int mask is widened to long; a mask of 0 deletes all the user's unread messages, and
        // a mask of -1 keeps every unread row except those with category 0.
        _stmt.bindLong(_argIndex, category);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * All pages are written in one transaction, so a failure rolls back the pages already written in
   * this call.
   */
  @Override
  public void insertPages(final MessagePageEntity... pages) {
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      // The adapter runs its INSERT OR REPLACE once per page, turning an id of 0 into NULL as it
      // goes.
      pageInsertionAdapter.insert(_connection, pages);
      return null;
    });
  }

  /**
   * Writes every field of the message back to the row with the same key inside a transaction; a
   * missing key changes nothing.
   */
  @Override
  public void update(final MessageEntity message) {
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      // handle binds the entity, including the key twice, and runs the UPDATE once.
      messageUpdateAdapter.handle(_connection, message);
      return null;
    });
  }

  /**
   * Returns all pages stored for one message of one user; the query has no ORDER BY, so rows come
   * back in scan order rather than by page_no.
   */
  @Override
  public List<MessagePageEntity> findPagesByKey(final String userId, final int key) {
    return DBUtil.performBlocking(db, true, false, _connection -> {
      // Pages are matched on their own userId and message_key columns, not by joining t_messages,
      // so pages can be returned even if the parent message row is gone.
      final SQLiteStatement _stmt = _connection.prepare("SELECT * FROM t_messages_page WHERE userId = ? AND message_key = ?");
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, key);
        // Page columns use underscored names, unlike the camel-case names in t_messages, so these
        // lookups differ from the message readers.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfMessageKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "message_key");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfPageNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "page_no");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfImageUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_url");
        final int _columnIndexOfText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text");
        final int _columnIndexOfLinkStyle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "link_style");
        final int _columnIndexOfLinkText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "link_text");
        final int _columnIndexOfLinkUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "link_url");
        final List<MessagePageEntity> _result = new ArrayList<MessagePageEntity>();
        while (_stmt.step()) {
          final MessagePageEntity _item;
          // Pages are built with the no-argument constructor and filled field by field, unlike
          // messages, which take their key in the constructor.
          _item = new MessagePageEntity();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _item.id = _tmpId;
          final int _tmpMessageKey;
          _tmpMessageKey = (int) (_stmt.getLong(_columnIndexOfMessageKey));
          _item.messageKey = _tmpMessageKey;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _item.userId = null;
          } else {
            _item.userId = _stmt.getText(_columnIndexOfUserId);
          }
          final int _tmpPageNo;
          _tmpPageNo = (int) (_stmt.getLong(_columnIndexOfPageNo));
          _item.pageNo = _tmpPageNo;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null;
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle);
          }
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _item.imageUrl = null;
          } else {
            _item.imageUrl = _stmt.getText(_columnIndexOfImageUrl);
          }
          if (_stmt.isNull(_columnIndexOfText)) {
            _item.text = null;
          } else {
            _item.text = _stmt.getText(_columnIndexOfText);
          }
          final int _tmpLinkStyle;
          _tmpLinkStyle = (int) (_stmt.getLong(_columnIndexOfLinkStyle));
          _item.linkStyle = _tmpLinkStyle;
          if (_stmt.isNull(_columnIndexOfLinkText)) {
            _item.linkText = null;
          } else {
            _item.linkText = _stmt.getText(_columnIndexOfLinkText);
          }
          if (_stmt.isNull(_columnIndexOfLinkUrl)) {
            _item.linkUrl = null;
          } else {
            _item.linkUrl = _stmt.getText(_columnIndexOfLinkUrl);
          }
          _result.add(_item);
        }
        // An empty list when the message has no pages or userId is null.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Deletes the user's messages that match on id, kind, category, title, content and image all at
   * once.
   */
  @Override
  public void deleteByContent(final String userId, final int id, final int kind,
      final int category, final String title, final String content, final String image) {
    DBUtil.performBlocking(db, false, true, _connection -> {
      // Every condition uses =, so all seven values must match exactly; a row whose title, content
      // or image is NULL can never be matched by this statement.
      final SQLiteStatement _stmt = _connection.prepare("DELETE FROM t_messages WHERE userId = ? AND id = ? AND kind = ? AND category = ? AND title = ? AND content = ? AND image = ?");
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, kind);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, category);
        // A null title, content or image is bound as NULL, and col = NULL is never true, so
        // passing any of them as null deletes nothing.
        _argIndex = 5;
        if (title == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, title);
        }
        _argIndex = 6;
        if (content == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, content);
        }
        _argIndex = 7;
        if (image == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, image);
        }
        // One step runs the DELETE; several rows are removed if several match all seven values.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Returns the user's unread messages with placement bit 0x01 set, with no expiry check and no
   * ORDER BY, so expired rows are included and the order is whatever SQLite yields.
   */
  @Override
  public List<MessageEntity> findUnreadByPlacement(final String userId) {
    return DBUtil.performBlocking(db, true, false, _connection -> {
      // Unlike findByPlacement, read messages are excluded and rows are not split into groups by
      // category or expiry.
      final SQLiteStatement _stmt = _connection.prepare("SELECT * FROM t_messages WHERE userId = ? AND isRead = 0 AND placements & 0x01 != 0");
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        final int _columnIndexOfKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "key");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfKind = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kind");
        final int _columnIndexOfCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category");
        final int _columnIndexOfSeverity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "severity");
        final int _columnIndexOfKTracking = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kTracking");
        final int _columnIndexOfSince = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "since");
        final int _columnIndexOfUntil = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "until");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfImage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfLinkStyle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkStyle");
        final int _columnIndexOfLinkText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkText");
        final int _columnIndexOfLinkUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkUrl");
        final int _columnIndexOfPlacements = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "placements");
        final int _columnIndexOfReceiveTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "receiveTime");
        final int _columnIndexOfRead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRead");
        final int _columnIndexOfClosed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "closed");
        final int _columnIndexOfClicked = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clicked");
        final List<MessageEntity> _result = new ArrayList<MessageEntity>();
        // Each matching row is copied into a new MessageEntity in the same way as in the other
        // message queries.
        while (_stmt.step()) {
          final MessageEntity _item;
          final int _tmpKey;
          _tmpKey = (int) (_stmt.getLong(_columnIndexOfKey));
          _item = new MessageEntity(_tmpKey);
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _item.userId = null;
          } else {
            _item.userId = _stmt.getText(_columnIndexOfUserId);
          }
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _item.id = _tmpId;
          final int _tmpKind;
          _tmpKind = (int) (_stmt.getLong(_columnIndexOfKind));
          _item.kind = _tmpKind;
          final int _tmpCategory;
          _tmpCategory = (int) (_stmt.getLong(_columnIndexOfCategory));
          _item.category = _tmpCategory;
          final int _tmpSeverity;
          _tmpSeverity = (int) (_stmt.getLong(_columnIndexOfSeverity));
          _item.severity = _tmpSeverity;
          final int _tmpKTracking;
          _tmpKTracking = (int) (_stmt.getLong(_columnIndexOfKTracking));
          _item.tracking = _tmpKTracking;
          final long _tmpSince;
          _tmpSince = _stmt.getLong(_columnIndexOfSince);
          _item.since = _tmpSince;
          final long _tmpUntil;
          _tmpUntil = _stmt.getLong(_columnIndexOfUntil);
          _item.until = _tmpUntil;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null;
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle);
          }
          if (_stmt.isNull(_columnIndexOfImage)) {
            _item.image = null;
          } else {
            _item.image = _stmt.getText(_columnIndexOfImage);
          }
          if (_stmt.isNull(_columnIndexOfContent)) {
            _item.content = null;
          } else {
            _item.content = _stmt.getText(_columnIndexOfContent);
          }
          final int _tmpLinkStyle;
          _tmpLinkStyle = (int) (_stmt.getLong(_columnIndexOfLinkStyle));
          _item.linkStyle = _tmpLinkStyle;
          if (_stmt.isNull(_columnIndexOfLinkText)) {
            _item.linkText = null;
          } else {
            _item.linkText = _stmt.getText(_columnIndexOfLinkText);
          }
          if (_stmt.isNull(_columnIndexOfLinkUrl)) {
            _item.linkUrl = null;
          } else {
            _item.linkUrl = _stmt.getText(_columnIndexOfLinkUrl);
          }
          final int _tmpPlacements;
          _tmpPlacements = (int) (_stmt.getLong(_columnIndexOfPlacements));
          _item.placements = _tmpPlacements;
          final long _tmpReceiveTime;
          _tmpReceiveTime = _stmt.getLong(_columnIndexOfReceiveTime);
          _item.receiveTime = _tmpReceiveTime;
          final int _tmpRead;
          _tmpRead = (int) (_stmt.getLong(_columnIndexOfRead));
          _item.read = _tmpRead;
          final int _tmpClosed;
          _tmpClosed = (int) (_stmt.getLong(_columnIndexOfClosed));
          _item.closed = _tmpClosed;
          final int _tmpClicked;
          _tmpClicked = (int) (_stmt.getLong(_columnIndexOfClicked));
          _item.clicked = _tmpClicked;
          _result.add(_item);
        }
        // An empty list when the user has no unread rows with that placement bit.
        return _result;
      } finally {
        // The statement is closed here on both the normal and the exception path.
        _stmt.close();
      }
    });
  }
}
