/*
 * Stores and reads in-app purchase receipts in the t_iap_receipt table through Room's SQLite
 * driver API, where each row maps to an IapReceiptEntity with eight text columns. Writes go
 * through one shared insert adapter, whose INSERT OR REPLACE statement binds the entity's fields
 * by position. Each read prepares its own SELECT, binds the userId and sku arguments, looks up
 * column indexes by name and copies non-null text into a new entity. The find and delete methods
 * block the calling thread until the database work ends. The observe methods and getAll return
 * LiveData that reruns the same query when the table changes.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class IapReceiptDao_Impl implements IapReceiptDao {
  // Every query and write in this class goes through this database, as a blocking call or as the
  // source of a LiveData invalidation tracker.
  private final RoomDatabase database;

  // Built once in the constructor and reused by replaceReceipt, so the insert SQL and binding
  // logic live in one place.
  private final EntityInsertAdapter<IapReceiptEntity> insertionAdapter;

  public IapReceiptDao_Impl(@NonNull final RoomDatabase database) {
    this.database = database;
    // The adapter keeps the SQL text and the per-entity binding together, and the placeholder
    // positions in createQuery must line up with the indexes used in bind.
    this.insertionAdapter = new EntityInsertAdapter<IapReceiptEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Column names are backtick-quoted because `transaction` is an SQL keyword. If the row
        // breaks a unique or primary key constraint, SQLite deletes the conflicting row and then
        // inserts this one, so a save overwrites a receipt instead of failing.
        return "INSERT OR REPLACE INTO `t_iap_receipt` (`userId`,`storeUserId`,`sku`,`transaction`,`purchaseToken`,`timeStamp`,`price`,`currency`) VALUES (?,?,?,?,?,?,?,?)";
      }

      // Binds are 1-based and follow the column list above: userId is 1, storeUserId 2 and so on
      // up to currency at 8. Reordering one side without the other would store values in the wrong
      // columns.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final IapReceiptEntity entity) {
        // A null field is bound as SQL NULL rather than skipped, so every placeholder gets a value
        // on each insert.
        if (entity.userId == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.userId);
        }
        if (entity.storeUserId == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.storeUserId);
        }
        if (entity.sku == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.sku);
        }
        if (entity.transaction == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.transaction);
        }
        if (entity.purchaseToken == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.purchaseToken);
        }
        // timeStamp is bound with bindText like the other fields, so the table holds the timestamp
        // as text.
        if (entity.timeStamp == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.timeStamp);
        }
        // price is also bound as text, so no numeric conversion happens on the way in or out.
        if (entity.price == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.price);
        }
        if (entity.currency == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.currency);
        }
      }
    };
  }

  // Returns an empty list because every column is read and written as plain text, so no type
  // converter is needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Inserts the receipt, or replaces an existing row that conflicts with it, through the shared
  // adapter.
  @Override
  public void replaceReceipt(final IapReceiptEntity iapReceiptEntity) {
    // The flags ask for a writable connection (read-only false) and for the work to run inside a
    // transaction (true). The lambda returns null only because the block must produce a value.
    DBUtil.performBlocking(database, false, true, __connection -> {
      insertionAdapter.insert(__connection, iapReceiptEntity);
      return null;
    });
  }

  // Returns every receipt whose userId equals the argument, as a list that is empty when none
  // match.
  @Override
  public List<IapReceiptEntity> findByUserId(final String userId) {
    // Runs on a read-only connection without a transaction and returns the list the lambda builds.
    return DBUtil.performBlocking(database, true, false, __connection -> {
      final SQLiteStatement _sql = __connection.prepare("SELECT * FROM t_iap_receipt WHERE userId = ?");
      try {
        int _argIndex = 1;
        // A null userId is bound as NULL. Because `userId = NULL` is never true in SQL, a null
        // argument returns an empty list rather than rows with a null userId.
        if (userId == null) {
          _sql.bindNull(_argIndex);
        } else {
          _sql.bindText(_argIndex, userId);
        }
        // Indexes are found by name so the mapping does not depend on the column order of SELECT
        // *. The method throws if a column is missing from the result.
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "userId");
        final int _cursorIndexOfStoreUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "storeUserId");
        final int _cursorIndexOfSku = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "sku");
        final int _cursorIndexOfTransaction = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "transaction");
        final int _cursorIndexOfPurchaseToken = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "purchaseToken");
        final int _cursorIndexOfTimeStamp = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "timeStamp");
        final int _cursorIndexOfPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "price");
        final int _cursorIndexOfCurrency = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "currency");
        // The list starts empty and gains one entity per row, so no matching rows gives an empty
        // list, never null.
        final List<IapReceiptEntity> _result = new ArrayList<IapReceiptEntity>();
        // step() moves to the next row and returns false after the last one, which ends the loop.
        while (_sql.step()) {
          final IapReceiptEntity _item;
          // userId and sku are read first because the entity's constructor takes them. The other
          // six fields are assigned after construction.
          final String _tmpUserId;
          if (_sql.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _sql.getText(_cursorIndexOfUserId);
          }
          final String _tmpSku;
          if (_sql.isNull(_cursorIndexOfSku)) {
            _tmpSku = null;
          } else {
            _tmpSku = _sql.getText(_cursorIndexOfSku);
          }
          // The entity is built from the two constructor values, which may each be null if the
          // stored column was NULL.
          _item = new IapReceiptEntity(_tmpUserId,_tmpSku);
          // Each optional column is checked with isNull first, so a stored NULL becomes a null
          // field rather than going through getText.
          if (_sql.isNull(_cursorIndexOfStoreUserId)) {
            _item.storeUserId = null;
          } else {
            _item.storeUserId = _sql.getText(_cursorIndexOfStoreUserId);
          }
          if (_sql.isNull(_cursorIndexOfTransaction)) {
            _item.transaction = null;
          } else {
            _item.transaction = _sql.getText(_cursorIndexOfTransaction);
          }
          if (_sql.isNull(_cursorIndexOfPurchaseToken)) {
            _item.purchaseToken = null;
          } else {
            _item.purchaseToken = _sql.getText(_cursorIndexOfPurchaseToken);
          }
          if (_sql.isNull(_cursorIndexOfTimeStamp)) {
            _item.timeStamp = null;
          } else {
            _item.timeStamp = _sql.getText(_cursorIndexOfTimeStamp);
          }
          if (_sql.isNull(_cursorIndexOfPrice)) {
            _item.price = null;
          } else {
            _item.price = _sql.getText(_cursorIndexOfPrice);
          }
          if (_sql.isNull(_cursorIndexOfCurrency)) {
            _item.currency = null;
          } else {
            _item.currency = _sql.getText(_cursorIndexOfCurrency);
          }
          _result.add(_item);
        }
        // The result is returned inside try, so the finally block still closes the statement
        // before performBlocking hands the list back.
        return _result;
      } finally {
        // Closing here releases the prepared statement even when a column lookup or getText
        // throws.
        _sql.close();
      }
    });
  }

  // LiveData version of findByUserId, with the same SQL, null handling and row mapping.
  @Override
  public LiveData<List<IapReceiptEntity>> observeByUserId(final String userId) {
    // Watches only t_iap_receipt. Any write to that table, such as replaceReceipt or a delete,
    // makes the LiveData rerun this lambda and emit a fresh list. The false flag runs the query
    // outside a transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"t_iap_receipt"}, false, __connection -> {
      final SQLiteStatement _sql = __connection.prepare("SELECT * FROM t_iap_receipt WHERE userId = ?");
      try {
        int _argIndex = 1;
        if (userId == null) {
          _sql.bindNull(_argIndex);
        } else {
          _sql.bindText(_argIndex, userId);
        }
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "userId");
        final int _cursorIndexOfStoreUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "storeUserId");
        final int _cursorIndexOfSku = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "sku");
        final int _cursorIndexOfTransaction = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "transaction");
        final int _cursorIndexOfPurchaseToken = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "purchaseToken");
        final int _cursorIndexOfTimeStamp = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "timeStamp");
        final int _cursorIndexOfPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "price");
        final int _cursorIndexOfCurrency = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "currency");
        final List<IapReceiptEntity> _result = new ArrayList<IapReceiptEntity>();
        while (_sql.step()) {
          final IapReceiptEntity _item;
          final String _tmpUserId;
          if (_sql.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _sql.getText(_cursorIndexOfUserId);
          }
          final String _tmpSku;
          if (_sql.isNull(_cursorIndexOfSku)) {
            _tmpSku = null;
          } else {
            _tmpSku = _sql.getText(_cursorIndexOfSku);
          }
          _item = new IapReceiptEntity(_tmpUserId,_tmpSku);
          if (_sql.isNull(_cursorIndexOfStoreUserId)) {
            _item.storeUserId = null;
          } else {
            _item.storeUserId = _sql.getText(_cursorIndexOfStoreUserId);
          }
          if (_sql.isNull(_cursorIndexOfTransaction)) {
            _item.transaction = null;
          } else {
            _item.transaction = _sql.getText(_cursorIndexOfTransaction);
          }
          if (_sql.isNull(_cursorIndexOfPurchaseToken)) {
            _item.purchaseToken = null;
          } else {
            _item.purchaseToken = _sql.getText(_cursorIndexOfPurchaseToken);
          }
          if (_sql.isNull(_cursorIndexOfTimeStamp)) {
            _item.timeStamp = null;
          } else {
            _item.timeStamp = _sql.getText(_cursorIndexOfTimeStamp);
          }
          if (_sql.isNull(_cursorIndexOfPrice)) {
            _item.price = null;
          } else {
            _item.price = _sql.getText(_cursorIndexOfPrice);
          }
          if (_sql.isNull(_cursorIndexOfCurrency)) {
            _item.currency = null;
          } else {
            _item.currency = _sql.getText(_cursorIndexOfCurrency);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _sql.close();
      }
    });
  }

  // Returns one receipt that matches both userId and sku, or null when none does.
  @Override
  public IapReceiptEntity findByUserIdAndSku(final String userId, final String sku) {
    // Same read-only, non-transactional setup as findByUserId.
    return DBUtil.performBlocking(database, true, false, __connection -> {
      // LIMIT 1 stops after the first match. With no ORDER BY, which row that is when several
      // match is left to SQLite.
      final SQLiteStatement _sql = __connection.prepare("SELECT * FROM t_iap_receipt WHERE userId = ? AND sku = ? LIMIT 1");
      try {
        int _argIndex = 1;
        if (userId == null) {
          _sql.bindNull(_argIndex);
        } else {
          _sql.bindText(_argIndex, userId);
        }
        // sku takes placeholder 2 because it comes second in the WHERE clause. Swapping the
        // indexes would compare userId against sku.
        _argIndex = 2;
        if (sku == null) {
          _sql.bindNull(_argIndex);
        } else {
          _sql.bindText(_argIndex, sku);
        }
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "userId");
        final int _cursorIndexOfStoreUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "storeUserId");
        final int _cursorIndexOfSku = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "sku");
        final int _cursorIndexOfTransaction = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "transaction");
        final int _cursorIndexOfPurchaseToken = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "purchaseToken");
        final int _cursorIndexOfTimeStamp = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "timeStamp");
        final int _cursorIndexOfPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "price");
        final int _cursorIndexOfCurrency = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "currency");
        // The result is declared final and assigned on both branches, so it is either the mapped
        // first row or null.
        final IapReceiptEntity _result;
        // Only one step is taken, because the query returns at most one row.
        if (_sql.step()) {
          final String _tmpUserId;
          if (_sql.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _sql.getText(_cursorIndexOfUserId);
          }
          final String _tmpSku;
          if (_sql.isNull(_cursorIndexOfSku)) {
            _tmpSku = null;
          } else {
            _tmpSku = _sql.getText(_cursorIndexOfSku);
          }
          _result = new IapReceiptEntity(_tmpUserId,_tmpSku);
          if (_sql.isNull(_cursorIndexOfStoreUserId)) {
            _result.storeUserId = null;
          } else {
            _result.storeUserId = _sql.getText(_cursorIndexOfStoreUserId);
          }
          if (_sql.isNull(_cursorIndexOfTransaction)) {
            _result.transaction = null;
          } else {
            _result.transaction = _sql.getText(_cursorIndexOfTransaction);
          }
          if (_sql.isNull(_cursorIndexOfPurchaseToken)) {
            _result.purchaseToken = null;
          } else {
            _result.purchaseToken = _sql.getText(_cursorIndexOfPurchaseToken);
          }
          if (_sql.isNull(_cursorIndexOfTimeStamp)) {
            _result.timeStamp = null;
          } else {
            _result.timeStamp = _sql.getText(_cursorIndexOfTimeStamp);
          }
          if (_sql.isNull(_cursorIndexOfPrice)) {
            _result.price = null;
          } else {
            _result.price = _sql.getText(_cursorIndexOfPrice);
          }
          if (_sql.isNull(_cursorIndexOfCurrency)) {
            _result.currency = null;
          } else {
            _result.currency = _sql.getText(_cursorIndexOfCurrency);
          }
        } else {
          // No row matched. A null userId or sku also ends here, since a comparison with NULL
          // never matches.
          _result = null;
        }
        return _result;
      } finally {
        _sql.close();
      }
    });
  }

  // LiveData version of findByUserIdAndSku. It emits null whenever no row matches both keys.
  @Override
  public LiveData<IapReceiptEntity> observeByUserIdAndSku(final String userId, final String sku) {
    // Tracks t_iap_receipt just as observeByUserId does, so a replace or delete of this receipt
    // produces a new value.
    return database.getInvalidationTracker().createLiveData(new String[]{"t_iap_receipt"}, false, __connection -> {
      // Same query as findByUserIdAndSku. The trailing space does not change what SQLite runs.
      final SQLiteStatement _sql = __connection.prepare("SELECT * FROM t_iap_receipt WHERE userId = ? AND sku = ? LIMIT 1 ");
      try {
        int _argIndex = 1;
        if (userId == null) {
          _sql.bindNull(_argIndex);
        } else {
          _sql.bindText(_argIndex, userId);
        }
        _argIndex = 2;
        if (sku == null) {
          _sql.bindNull(_argIndex);
        } else {
          _sql.bindText(_argIndex, sku);
        }
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "userId");
        final int _cursorIndexOfStoreUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "storeUserId");
        final int _cursorIndexOfSku = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "sku");
        final int _cursorIndexOfTransaction = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "transaction");
        final int _cursorIndexOfPurchaseToken = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "purchaseToken");
        final int _cursorIndexOfTimeStamp = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "timeStamp");
        final int _cursorIndexOfPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "price");
        final int _cursorIndexOfCurrency = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "currency");
        final IapReceiptEntity _result;
        if (_sql.step()) {
          final String _tmpUserId;
          if (_sql.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _sql.getText(_cursorIndexOfUserId);
          }
          final String _tmpSku;
          if (_sql.isNull(_cursorIndexOfSku)) {
            _tmpSku = null;
          } else {
            _tmpSku = _sql.getText(_cursorIndexOfSku);
          }
          _result = new IapReceiptEntity(_tmpUserId,_tmpSku);
          if (_sql.isNull(_cursorIndexOfStoreUserId)) {
            _result.storeUserId = null;
          } else {
            _result.storeUserId = _sql.getText(_cursorIndexOfStoreUserId);
          }
          if (_sql.isNull(_cursorIndexOfTransaction)) {
            _result.transaction = null;
          } else {
            _result.transaction = _sql.getText(_cursorIndexOfTransaction);
          }
          if (_sql.isNull(_cursorIndexOfPurchaseToken)) {
            _result.purchaseToken = null;
          } else {
            _result.purchaseToken = _sql.getText(_cursorIndexOfPurchaseToken);
          }
          if (_sql.isNull(_cursorIndexOfTimeStamp)) {
            _result.timeStamp = null;
          } else {
            _result.timeStamp = _sql.getText(_cursorIndexOfTimeStamp);
          }
          if (_sql.isNull(_cursorIndexOfPrice)) {
            _result.price = null;
          } else {
            _result.price = _sql.getText(_cursorIndexOfPrice);
          }
          if (_sql.isNull(_cursorIndexOfCurrency)) {
            _result.currency = null;
          } else {
            _result.currency = _sql.getText(_cursorIndexOfCurrency);
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _sql.close();
      }
    });
  }

  // Returns every receipt of every user, as an empty list when the table is empty.
  @Override
  public List<IapReceiptEntity> findAll() {
    // No arguments are bound here, since the query has no placeholders.
    return DBUtil.performBlocking(database, true, false, __connection -> {
      final SQLiteStatement _sql = __connection.prepare("SELECT * FROM t_iap_receipt");
      try {
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "userId");
        final int _cursorIndexOfStoreUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "storeUserId");
        final int _cursorIndexOfSku = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "sku");
        final int _cursorIndexOfTransaction = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "transaction");
        final int _cursorIndexOfPurchaseToken = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "purchaseToken");
        final int _cursorIndexOfTimeStamp = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "timeStamp");
        final int _cursorIndexOfPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "price");
        final int _cursorIndexOfCurrency = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "currency");
        final List<IapReceiptEntity> _result = new ArrayList<IapReceiptEntity>();
        while (_sql.step()) {
          final IapReceiptEntity _item;
          final String _tmpUserId;
          if (_sql.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _sql.getText(_cursorIndexOfUserId);
          }
          final String _tmpSku;
          if (_sql.isNull(_cursorIndexOfSku)) {
            _tmpSku = null;
          } else {
            _tmpSku = _sql.getText(_cursorIndexOfSku);
          }
          _item = new IapReceiptEntity(_tmpUserId,_tmpSku);
          if (_sql.isNull(_cursorIndexOfStoreUserId)) {
            _item.storeUserId = null;
          } else {
            _item.storeUserId = _sql.getText(_cursorIndexOfStoreUserId);
          }
          if (_sql.isNull(_cursorIndexOfTransaction)) {
            _item.transaction = null;
          } else {
            _item.transaction = _sql.getText(_cursorIndexOfTransaction);
          }
          if (_sql.isNull(_cursorIndexOfPurchaseToken)) {
            _item.purchaseToken = null;
          } else {
            _item.purchaseToken = _sql.getText(_cursorIndexOfPurchaseToken);
          }
          if (_sql.isNull(_cursorIndexOfTimeStamp)) {
            _item.timeStamp = null;
          } else {
            _item.timeStamp = _sql.getText(_cursorIndexOfTimeStamp);
          }
          if (_sql.isNull(_cursorIndexOfPrice)) {
            _item.price = null;
          } else {
            _item.price = _sql.getText(_cursorIndexOfPrice);
          }
          if (_sql.isNull(_cursorIndexOfCurrency)) {
            _item.currency = null;
          } else {
            _item.currency = _sql.getText(_cursorIndexOfCurrency);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _sql.close();
      }
    });
  }

  // LiveData version of findAll. It reruns the full-table query after each change to
  // t_iap_receipt.
  @Override
  public LiveData<List<IapReceiptEntity>> getAll() {
    // The false flag means the recompute is not wrapped in a transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"t_iap_receipt"}, false, __connection -> {
      final SQLiteStatement _sql = __connection.prepare("SELECT * FROM t_iap_receipt");
      try {
        final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "userId");
        final int _cursorIndexOfStoreUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "storeUserId");
        final int _cursorIndexOfSku = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "sku");
        final int _cursorIndexOfTransaction = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "transaction");
        final int _cursorIndexOfPurchaseToken = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "purchaseToken");
        final int _cursorIndexOfTimeStamp = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "timeStamp");
        final int _cursorIndexOfPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "price");
        final int _cursorIndexOfCurrency = SQLiteStatementUtil.getColumnIndexOrThrow(_sql, "currency");
        final List<IapReceiptEntity> _result = new ArrayList<IapReceiptEntity>();
        while (_sql.step()) {
          final IapReceiptEntity _item;
          final String _tmpUserId;
          if (_sql.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _sql.getText(_cursorIndexOfUserId);
          }
          final String _tmpSku;
          if (_sql.isNull(_cursorIndexOfSku)) {
            _tmpSku = null;
          } else {
            _tmpSku = _sql.getText(_cursorIndexOfSku);
          }
          _item = new IapReceiptEntity(_tmpUserId,_tmpSku);
          if (_sql.isNull(_cursorIndexOfStoreUserId)) {
            _item.storeUserId = null;
          } else {
            _item.storeUserId = _sql.getText(_cursorIndexOfStoreUserId);
          }
          if (_sql.isNull(_cursorIndexOfTransaction)) {
            _item.transaction = null;
          } else {
            _item.transaction = _sql.getText(_cursorIndexOfTransaction);
          }
          if (_sql.isNull(_cursorIndexOfPurchaseToken)) {
            _item.purchaseToken = null;
          } else {
            _item.purchaseToken = _sql.getText(_cursorIndexOfPurchaseToken);
          }
          if (_sql.isNull(_cursorIndexOfTimeStamp)) {
            _item.timeStamp = null;
          } else {
            _item.timeStamp = _sql.getText(_cursorIndexOfTimeStamp);
          }
          if (_sql.isNull(_cursorIndexOfPrice)) {
            _item.price = null;
          } else {
            _item.price = _sql.getText(_cursorIndexOfPrice);
          }
          if (_sql.isNull(_cursorIndexOfCurrency)) {
            _item.currency = null;
          } else {
            _item.currency = _sql.getText(_cursorIndexOfCurrency);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _sql.close();
      }
    });
  }

  // Removes the receipt row or rows matching both userId and sku. Nothing is deleted if either
  // argument is null, since NULL never equals a stored value.
  @Override
  public void deleteByUserIdAndSku(final String userId, final String sku) {
    // Like replaceReceipt, it runs on a writable connection inside a transaction.
    DBUtil.performBlocking(database, false, true, __connection -> {
      final SQLiteStatement _stmt = __connection.prepare("DELETE FROM t_iap_receipt WHERE userId = ? AND sku = ?");
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 2;
        if (sku == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, sku);
        }
        // A single step executes the DELETE. It produces no rows, so there is nothing to loop
        // over.
        _stmt.step();
      } finally {
        _stmt.close();
      }
      // The block has to return a value, so null stands in for the void result.
      return null;
    });
  }

  // Removes every receipt of one user. A null userId removes nothing.
  @Override
  public void deleteByUserId(final String userId) {
    // Runs on a writable connection inside a transaction, with the statement closed in finally as
    // in the other writes.
    DBUtil.performBlocking(database, false, true, __connection -> {
      final SQLiteStatement _stmt = __connection.prepare("DELETE FROM t_iap_receipt WHERE userId = ?");
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        // One step runs the delete over all matching rows at once.
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }
}
