/*
 * Implements UserDao over table t_user using Room's statement-level API: each method prepares SQL,
 * binds arguments by position and copies result columns into the public fields of UserEntity.
 * One-shot reads and writes run synchronously through DBUtil.performBlocking, while observeUser,
 * observeBySso and getAll return LiveData that the database's invalidation tracker recomputes
 * whenever t_user changes. Two adapters built once in the constructor hold the write SQL and its
 * bindings, and every write call shares them. Text fields travel as TEXT or NULL, sso as the
 * integer 1 or 0, and lastLogin and accountType as integers.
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

public final class UserDaoImpl implements UserDao {
    /**
     * Every statement runs against this database; its invalidation tracker drives the LiveData
     * methods, and DBUtil uses it for the blocking calls.
     */
    private final RoomDatabase db;

    /**
     * Built once and reused by replaceUser; it binds all twelve UserEntity fields to the INSERT OR
     * REPLACE statement, so a new column must be added to both the SQL text and bind.
     */
    private final EntityInsertAdapter<UserEntity> insertAdapter;

    /**
     * Binds only userId, so a delete through it matches rows by userId alone and ignores every
     * other field of the entity it is given.
     */
    private final EntityDeleteOrUpdateAdapter<UserEntity> deleteAdapter;

    /**
     * Only stores the database and builds the two adapters; nothing touches the database here,
     * because the adapters just supply SQL text and binding code that later calls run.
     */
    public UserDaoImpl(@NonNull RoomDatabase db) {
        this.db = db;
        insertAdapter = new EntityInsertAdapter<UserEntity>() {
            @Override
            @NonNull
            protected String createQuery() {
                // INSERT OR REPLACE deletes a row whose unique key collides and writes the new one
                // instead of failing. The order of the column list fixes the placeholder numbers 1
                // to 12 that bind uses, for example alias is placeholder 9.
                return "INSERT OR REPLACE INTO `t_user` (`userId`,`name`,`pwd`,`shaPwd`,`biometricPwd`,`sso`,`gateway`,`lastLogin`,`alias`,`spidTeamId`,`sosTeamId`,`accountType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Placeholders are 1-based and follow the column list in createQuery. Each nullable
            // text field takes an explicit NULL branch instead of passing null to bindText, so
            // missing values are stored as SQL NULL.
            @Override
            protected void bind(@NonNull SQLiteStatement st, UserEntity v) {
                if (v.userId == null) {
                    st.bindNull(1);
                } else {
                    st.bindText(1, v.userId);
                }
                if (v.name == null) {
                    st.bindNull(2);
                } else {
                    st.bindText(2, v.name);
                }
                if (v.pwd == null) {
                    st.bindNull(3);
                } else {
                    st.bindText(3, v.pwd);
                }
                if (v.shaPwd == null) {
                    st.bindNull(4);
                } else {
                    st.bindText(4, v.shaPwd);
                }
                if (v.biometricPwd == null) {
                    st.bindNull(5);
                } else {
                    st.bindText(5, v.biometricPwd);
                }
                // sso is stored as an integer, with true written as 1 and false as 0; the readers
                // below turn any non-zero value back into true.
                final int _tmp = v.sso ? 1 : 0;
                st.bindLong(6, _tmp);
                if (v.gateway == null) {
                    st.bindNull(7);
                } else {
                    st.bindText(7, v.gateway);
                }
                // lastLogin and accountType are bound directly as integers with no null branch, so
                // they are always written as numbers and never as NULL.
                st.bindLong(8, v.lastLogin);
                if (v.alias == null) {
                    st.bindNull(9);
                } else {
                    st.bindText(9, v.alias);
                }
                if (v.spidTeamId == null) {
                    st.bindNull(10);
                } else {
                    st.bindText(10, v.spidTeamId);
                }
                if (v.sosTeamId == null) {
                    st.bindNull(11);
                } else {
                    st.bindText(11, v.sosTeamId);
                }
                st.bindLong(12, v.accountType);
            }
        };
        deleteAdapter = new EntityDeleteOrUpdateAdapter<UserEntity>() {
            @Override
            @NonNull
            protected String createQuery() {
                // Deletes each row whose userId equals the entity's. A null userId binds NULL, and
                // because `userId = NULL` is never true in SQL, nothing is deleted in that case.
                return "DELETE FROM `t_user` WHERE `userId` = ?";
            }

            @Override
            protected void bind(@NonNull SQLiteStatement st, UserEntity v) {
                if (v.userId == null) {
                    st.bindNull(1);
                } else {
                    st.bindText(1, v.userId);
                }
            }
        };
    }

    /**
     * Returns an empty list because no type converters are involved: every column maps straight to
     * text or an integer, and sso uses 1/0 without a converter class.
     */
    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Returns LiveData that runs this query again whenever the tracker reports t_user as changed,
     * for example after replaceUser, while it is observed. It emits the mapped user, or null when
     * no row matches.
     */
    @Override
    public LiveData<UserEntity> observeUser(final String userId) {
        final String _sql = "SELECT * FROM t_user WHERE userId = ?";
        // The table array tells the tracker which writes invalidate this query. The false flag
        // means the computation does not run inside a transaction.
        return db.getInvalidationTracker().createLiveData(new String[]{"t_user"}, false, (_connection) -> {
            final SQLiteStatement _st = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                // A null userId binds NULL. Since `userId = NULL` never matches in SQL, every
                // emission is then null.
                if (userId == null) {
                    _st.bindNull(_argIndex);
                } else {
                    _st.bindText(_argIndex, userId);
                }
                // Column positions are looked up by name once, before any row is read, so the
                // mapping does not depend on the column order of SELECT *. If a column were
                // missing from t_user, the lookup would throw here, before any row is read.
                final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "userId");
                final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "name");
                final int _cursorIndexOfPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "pwd");
                final int _cursorIndexOfShaPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "shaPwd");
                final int _cursorIndexOfBiometricPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "biometricPwd");
                final int _cursorIndexOfSso = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "sso");
                final int _cursorIndexOfGateway = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "gateway");
                final int _cursorIndexOfLastLogin = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "lastLogin");
                final int _cursorIndexOfAlias = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "alias");
                final int _cursorIndexOfSpidTeamId = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "spidTeamId");
                final int _cursorIndexOfSosTeamId = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "sosTeamId");
                final int _cursorIndexOfAccountType = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "accountType");
                final UserEntity _result;
                // Only one step is taken, so when several rows match, the first row SQLite returns
                // is used and the rest are ignored. If no row exists at all, the result is null.
                if (_st.step()) {
                    final String _tmpUserId;
                    if (_st.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _st.getText(_cursorIndexOfUserId);
                    }
                    // userId goes in through the constructor, and every other field is assigned
                    // afterwards from its column. A NULL in any text column becomes a null field,
                    // not an empty string.
                    _result = new UserEntity(_tmpUserId);
                    if (_st.isNull(_cursorIndexOfName)) {
                        _result.name = null;
                    } else {
                        _result.name = _st.getText(_cursorIndexOfName);
                    }
                    if (_st.isNull(_cursorIndexOfPwd)) {
                        _result.pwd = null;
                    } else {
                        _result.pwd = _st.getText(_cursorIndexOfPwd);
                    }
                    if (_st.isNull(_cursorIndexOfShaPwd)) {
                        _result.shaPwd = null;
                    } else {
                        _result.shaPwd = _st.getText(_cursorIndexOfShaPwd);
                    }
                    if (_st.isNull(_cursorIndexOfBiometricPwd)) {
                        _result.biometricPwd = null;
                    } else {
                        _result.biometricPwd = _st.getText(_cursorIndexOfBiometricPwd);
                    }
                    final int _tmp;
                    // sso is read with no NULL check. SQLite returns 0 for NULL, so NULL becomes
                    // false; 1 becomes true, and a stored 2 would also become true.
                    _tmp = (int) (_st.getLong(_cursorIndexOfSso));
                    _result.sso = _tmp != 0;
                    if (_st.isNull(_cursorIndexOfGateway)) {
                        _result.gateway = null;
                    } else {
                        _result.gateway = _st.getText(_cursorIndexOfGateway);
                    }
                    // lastLogin is copied as a long without conversion; a NULL here would read as
                    // 0.
                    _result.lastLogin = _st.getLong(_cursorIndexOfLastLogin);
                    if (_st.isNull(_cursorIndexOfAlias)) {
                        _result.alias = null;
                    } else {
                        _result.alias = _st.getText(_cursorIndexOfAlias);
                    }
                    if (_st.isNull(_cursorIndexOfSpidTeamId)) {
                        _result.spidTeamId = null;
                    } else {
                        _result.spidTeamId = _st.getText(_cursorIndexOfSpidTeamId);
                    }
                    if (_st.isNull(_cursorIndexOfSosTeamId)) {
                        _result.sosTeamId = null;
                    } else {
                        _result.sosTeamId = _st.getText(_cursorIndexOfSosTeamId);
                    }
                    // The cast to int keeps only the low 32 bits of the stored integer. A value
                    // such as 3 comes back unchanged, but one beyond the int range would change on
                    // the way back.
                    _result.accountType = (int) (_st.getLong(_cursorIndexOfAccountType));
                } else {
                    // No matching row gives null rather than an empty UserEntity, so observers
                    // must handle null.
                    _result = null;
                }
                return _result;
            } finally {
                // Closing in finally releases the prepared statement even when a column lookup or
                // a read throws, and this happens again on each recomputation after an
                // invalidation.
                _st.close();
            }
        });
    }

    /**
     * Same query and single-row mapping as observeUser, but it runs once and returns directly.
     * performBlocking is called with read-only true and in-transaction false, and the caller waits
     * until the row is mapped.
     */
    @Override
    public UserEntity findUser(final String userId) {
        final String _sql = "SELECT * FROM t_user WHERE userId = ?";
        return DBUtil.performBlocking(db, true, false, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                // A null userId matches no row, because `= NULL` is never true in SQL, so the
                // method then returns null.
                if (userId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, userId);
                }
                final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                final int _cursorIndexOfPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pwd");
                final int _cursorIndexOfShaPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shaPwd");
                final int _cursorIndexOfBiometricPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "biometricPwd");
                final int _cursorIndexOfSso = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sso");
                final int _cursorIndexOfGateway = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gateway");
                final int _cursorIndexOfLastLogin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastLogin");
                final int _cursorIndexOfAlias = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "alias");
                final int _cursorIndexOfSpidTeamId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "spidTeamId");
                final int _cursorIndexOfSosTeamId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sosTeamId");
                final int _cursorIndexOfAccountType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountType");
                final UserEntity _result;
                // As in observeUser, only the first matching row is read, and when there is none
                // the result is null.
                if (_stmt.step()) {
                    final String _tmpUserId;
                    if (_stmt.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
                    }
                    _result = new UserEntity(_tmpUserId);
                    if (_stmt.isNull(_cursorIndexOfName)) {
                        _result.name = null;
                    } else {
                        _result.name = _stmt.getText(_cursorIndexOfName);
                    }
                    if (_stmt.isNull(_cursorIndexOfPwd)) {
                        _result.pwd = null;
                    } else {
                        _result.pwd = _stmt.getText(_cursorIndexOfPwd);
                    }
                    if (_stmt.isNull(_cursorIndexOfShaPwd)) {
                        _result.shaPwd = null;
                    } else {
                        _result.shaPwd = _stmt.getText(_cursorIndexOfShaPwd);
                    }
                    if (_stmt.isNull(_cursorIndexOfBiometricPwd)) {
                        _result.biometricPwd = null;
                    } else {
                        _result.biometricPwd = _stmt.getText(_cursorIndexOfBiometricPwd);
                    }
                    final int _tmp;
                    // A stored sso of 0 or NULL gives false; any other value gives true.
                    _tmp = (int) (_stmt.getLong(_cursorIndexOfSso));
                    _result.sso = _tmp != 0;
                    if (_stmt.isNull(_cursorIndexOfGateway)) {
                        _result.gateway = null;
                    } else {
                        _result.gateway = _stmt.getText(_cursorIndexOfGateway);
                    }
                    // lastLogin and accountType have no null branch, so a NULL column silently
                    // becomes 0 in the entity.
                    _result.lastLogin = _stmt.getLong(_cursorIndexOfLastLogin);
                    if (_stmt.isNull(_cursorIndexOfAlias)) {
                        _result.alias = null;
                    } else {
                        _result.alias = _stmt.getText(_cursorIndexOfAlias);
                    }
                    if (_stmt.isNull(_cursorIndexOfSpidTeamId)) {
                        _result.spidTeamId = null;
                    } else {
                        _result.spidTeamId = _stmt.getText(_cursorIndexOfSpidTeamId);
                    }
                    if (_stmt.isNull(_cursorIndexOfSosTeamId)) {
                        _result.sosTeamId = null;
                    } else {
                        _result.sosTeamId = _stmt.getText(_cursorIndexOfSosTeamId);
                    }
                    _result.accountType = (int) (_stmt.getLong(_cursorIndexOfAccountType));
                } else {
                    // A null return means no t_user row has this userId.
                    _result = null;
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public void insertUser(final UserEntity user) {
        DBUtil.performBlocking(db, false, true, (_connection) -> {
            deleteAdapter.handle(_connection, user);
            return null;
        });
    }

    /**
     * Returns every row whose sso column equals the flag, read once and blocking, in the order
     * SQLite yields them, since the query has no ORDER BY.
     */
    @Override
    public List<UserEntity> findBySso(final boolean sso) {
        final String _sql = "SELECT * FROM t_user WHERE sso = ?";
        return DBUtil.performBlocking(db, true, false, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                // true binds 1 and false binds 0, and the match is exact. A row stored with sso 2
                // would match neither flag, even though the readers would map it to true.
                final int _tmp = sso ? 1 : 0;
                _stmt.bindLong(_argIndex, _tmp);
                final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                final int _cursorIndexOfPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pwd");
                final int _cursorIndexOfShaPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shaPwd");
                final int _cursorIndexOfBiometricPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "biometricPwd");
                final int _cursorIndexOfSso = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sso");
                final int _cursorIndexOfGateway = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gateway");
                final int _cursorIndexOfLastLogin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastLogin");
                final int _cursorIndexOfAlias = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "alias");
                final int _cursorIndexOfSpidTeamId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "spidTeamId");
                final int _cursorIndexOfSosTeamId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sosTeamId");
                final int _cursorIndexOfAccountType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountType");
                // The list is created before stepping, so zero matches give an empty list rather
                // than null. Each loop pass maps one row into a fresh UserEntity.
                final List<UserEntity> _result = new ArrayList<UserEntity>();
                while (_stmt.step()) {
                    final UserEntity _item;
                    final String _tmpUserId;
                    if (_stmt.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
                    }
                    // Each row gets its own entity instance, so changing one list element does not
                    // affect the others.
                    _item = new UserEntity(_tmpUserId);
                    if (_stmt.isNull(_cursorIndexOfName)) {
                        _item.name = null;
                    } else {
                        _item.name = _stmt.getText(_cursorIndexOfName);
                    }
                    if (_stmt.isNull(_cursorIndexOfPwd)) {
                        _item.pwd = null;
                    } else {
                        _item.pwd = _stmt.getText(_cursorIndexOfPwd);
                    }
                    if (_stmt.isNull(_cursorIndexOfShaPwd)) {
                        _item.shaPwd = null;
                    } else {
                        _item.shaPwd = _stmt.getText(_cursorIndexOfShaPwd);
                    }
                    if (_stmt.isNull(_cursorIndexOfBiometricPwd)) {
                        _item.biometricPwd = null;
                    } else {
                        _item.biometricPwd = _stmt.getText(_cursorIndexOfBiometricPwd);
                    }
                    final int _tmp_1;
                    // _tmp_1 is a separate name because _tmp, the bound flag, is still in scope
                    // inside this loop.
                    _tmp_1 = (int) (_stmt.getLong(_cursorIndexOfSso));
                    _item.sso = _tmp_1 != 0;
                    if (_stmt.isNull(_cursorIndexOfGateway)) {
                        _item.gateway = null;
                    } else {
                        _item.gateway = _stmt.getText(_cursorIndexOfGateway);
                    }
                    _item.lastLogin = _stmt.getLong(_cursorIndexOfLastLogin);
                    if (_stmt.isNull(_cursorIndexOfAlias)) {
                        _item.alias = null;
                    } else {
                        _item.alias = _stmt.getText(_cursorIndexOfAlias);
                    }
                    if (_stmt.isNull(_cursorIndexOfSpidTeamId)) {
                        _item.spidTeamId = null;
                    } else {
                        _item.spidTeamId = _stmt.getText(_cursorIndexOfSpidTeamId);
                    }
                    if (_stmt.isNull(_cursorIndexOfSosTeamId)) {
                        _item.sosTeamId = null;
                    } else {
                        _item.sosTeamId = _stmt.getText(_cursorIndexOfSosTeamId);
                    }
                    // Narrowed from long to int in the same way as in the single-row readers.
                    _item.accountType = (int) (_stmt.getLong(_cursorIndexOfAccountType));
                    _result.add(_item);
                }
                return _result;
            } finally {
                // The statement is closed even if mapping fails partway through, and in that case
                // the partly built list is discarded.
                _stmt.close();
            }
        });
    }

    /**
     * Reads every row of t_user once and blocks until all of them are mapped. The query has no
     * WHERE and no ORDER BY, so the order is whatever SQLite returns, and an empty table gives an
     * empty list.
     */
    @Override
    public List<UserEntity> findAllUsers() {
        final String _sql = "SELECT * FROM t_user";
        // performBlocking is called with read-only true and in-transaction false, the same flags
        // as the other one-shot reads.
        return DBUtil.performBlocking(db, true, false, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // There is no argument to bind, so the column lookup comes straight after prepare.
                final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                final int _cursorIndexOfPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pwd");
                final int _cursorIndexOfShaPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shaPwd");
                final int _cursorIndexOfBiometricPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "biometricPwd");
                final int _cursorIndexOfSso = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sso");
                final int _cursorIndexOfGateway = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gateway");
                final int _cursorIndexOfLastLogin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastLogin");
                final int _cursorIndexOfAlias = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "alias");
                final int _cursorIndexOfSpidTeamId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "spidTeamId");
                final int _cursorIndexOfSosTeamId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sosTeamId");
                final int _cursorIndexOfAccountType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountType");
                final List<UserEntity> _result = new ArrayList<UserEntity>();
                // The loop ends when step returns false after the last row. For a table of 3 rows,
                // the body runs 3 times and the list holds 3 entities.
                while (_stmt.step()) {
                    final UserEntity _item;
                    final String _tmpUserId;
                    if (_stmt.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
                    }
                    _item = new UserEntity(_tmpUserId);
                    if (_stmt.isNull(_cursorIndexOfName)) {
                        _item.name = null;
                    } else {
                        _item.name = _stmt.getText(_cursorIndexOfName);
                    }
                    if (_stmt.isNull(_cursorIndexOfPwd)) {
                        _item.pwd = null;
                    } else {
                        _item.pwd = _stmt.getText(_cursorIndexOfPwd);
                    }
                    if (_stmt.isNull(_cursorIndexOfShaPwd)) {
                        _item.shaPwd = null;
                    } else {
                        _item.shaPwd = _stmt.getText(_cursorIndexOfShaPwd);
                    }
                    if (_stmt.isNull(_cursorIndexOfBiometricPwd)) {
                        _item.biometricPwd = null;
                    } else {
                        _item.biometricPwd = _stmt.getText(_cursorIndexOfBiometricPwd);
                    }
                    final int _tmp;
                    _tmp = (int) (_stmt.getLong(_cursorIndexOfSso));
                    _item.sso = _tmp != 0;
                    if (_stmt.isNull(_cursorIndexOfGateway)) {
                        _item.gateway = null;
                    } else {
                        _item.gateway = _stmt.getText(_cursorIndexOfGateway);
                    }
                    // A NULL lastLogin would read as 0 here, like in the other readers.
                    _item.lastLogin = _stmt.getLong(_cursorIndexOfLastLogin);
                    if (_stmt.isNull(_cursorIndexOfAlias)) {
                        _item.alias = null;
                    } else {
                        _item.alias = _stmt.getText(_cursorIndexOfAlias);
                    }
                    if (_stmt.isNull(_cursorIndexOfSpidTeamId)) {
                        _item.spidTeamId = null;
                    } else {
                        _item.spidTeamId = _stmt.getText(_cursorIndexOfSpidTeamId);
                    }
                    if (_stmt.isNull(_cursorIndexOfSosTeamId)) {
                        _item.sosTeamId = null;
                    } else {
                        _item.sosTeamId = _stmt.getText(_cursorIndexOfSosTeamId);
                    }
                    // The long-to-int narrowing keeps only the low 32 bits.
                    _item.accountType = (int) (_stmt.getLong(_cursorIndexOfAccountType));
                    _result.add(_item);
                }
                // Returns a new ArrayList on every call, so callers can modify it without touching
                // any shared state.
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Writes the user through insertAdapter's INSERT OR REPLACE statement. performBlocking is
     * called with read-only false and in-transaction true, so the write commits as a unit. An
     * existing row with the same key is replaced wholesale, so null fields overwrite stored values
     * with NULL, and the change to t_user lets the tracker refresh the LiveData queries on it.
     */
    @Override
    public void replaceUser(final UserEntity user) {
        // The write runs synchronously, so when the method returns the row has been written or an
        // exception has been thrown.
        DBUtil.performBlocking(db, false, true, (_connection) -> {
            // The block returns null only because performBlocking expects a result value, and this
            // write produces none.
            insertAdapter.insert(_connection, user);
            return null;
        });
    }

    /**
     * The LiveData form of findBySso: it re-runs the filtered query each time t_user is
     * invalidated while observed, and emits a newly built list, which is empty when no row
     * matches.
     */
    @Override
    public LiveData<List<UserEntity>> observeBySso(final boolean sso) {
        final String _sql = "SELECT * FROM t_user WHERE sso = ?";
        // The table array again names only t_user, so only changes to that table trigger a
        // recomputation; false keeps the computation outside a transaction.
        return db.getInvalidationTracker().createLiveData(new String[]{"t_user"}, false, (_connection) -> {
            final SQLiteStatement _st = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                // The flag is fixed when this method is called. Every recomputation binds the same
                // 1 or 0, so a different filter needs another call.
                final int _tmp = sso ? 1 : 0;
                _st.bindLong(_argIndex, _tmp);
                final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "userId");
                final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "name");
                final int _cursorIndexOfPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "pwd");
                final int _cursorIndexOfShaPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "shaPwd");
                final int _cursorIndexOfBiometricPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "biometricPwd");
                final int _cursorIndexOfSso = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "sso");
                final int _cursorIndexOfGateway = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "gateway");
                final int _cursorIndexOfLastLogin = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "lastLogin");
                final int _cursorIndexOfAlias = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "alias");
                final int _cursorIndexOfSpidTeamId = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "spidTeamId");
                final int _cursorIndexOfSosTeamId = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "sosTeamId");
                final int _cursorIndexOfAccountType = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "accountType");
                // Built fresh on each recomputation, so each emission is a separate list object.
                final List<UserEntity> _result = new ArrayList<UserEntity>();
                while (_st.step()) {
                    final UserEntity _item;
                    final String _tmpUserId;
                    if (_st.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _st.getText(_cursorIndexOfUserId);
                    }
                    _item = new UserEntity(_tmpUserId);
                    if (_st.isNull(_cursorIndexOfName)) {
                        _item.name = null;
                    } else {
                        _item.name = _st.getText(_cursorIndexOfName);
                    }
                    if (_st.isNull(_cursorIndexOfPwd)) {
                        _item.pwd = null;
                    } else {
                        _item.pwd = _st.getText(_cursorIndexOfPwd);
                    }
                    if (_st.isNull(_cursorIndexOfShaPwd)) {
                        _item.shaPwd = null;
                    } else {
                        _item.shaPwd = _st.getText(_cursorIndexOfShaPwd);
                    }
                    if (_st.isNull(_cursorIndexOfBiometricPwd)) {
                        _item.biometricPwd = null;
                    } else {
                        _item.biometricPwd = _st.getText(_cursorIndexOfBiometricPwd);
                    }
                    final int _tmp_1;
                    // Any non-zero stored value gives true, and 0 or NULL gives false.
                    _tmp_1 = (int) (_st.getLong(_cursorIndexOfSso));
                    _item.sso = _tmp_1 != 0;
                    if (_st.isNull(_cursorIndexOfGateway)) {
                        _item.gateway = null;
                    } else {
                        _item.gateway = _st.getText(_cursorIndexOfGateway);
                    }
                    _item.lastLogin = _st.getLong(_cursorIndexOfLastLogin);
                    if (_st.isNull(_cursorIndexOfAlias)) {
                        _item.alias = null;
                    } else {
                        _item.alias = _st.getText(_cursorIndexOfAlias);
                    }
                    if (_st.isNull(_cursorIndexOfSpidTeamId)) {
                        _item.spidTeamId = null;
                    } else {
                        _item.spidTeamId = _st.getText(_cursorIndexOfSpidTeamId);
                    }
                    if (_st.isNull(_cursorIndexOfSosTeamId)) {
                        _item.sosTeamId = null;
                    } else {
                        _item.sosTeamId = _st.getText(_cursorIndexOfSosTeamId);
                    }
                    // The cast to int keeps only the low 32 bits of the long.
                    _item.accountType = (int) (_st.getLong(_cursorIndexOfAccountType));
                    _result.add(_item);
                }
                return _result;
            } finally {
                // Released after every recomputation, including one that fails during mapping.
                _st.close();
            }
        });
    }

    /**
     * Same SQL, binding and mapping as findBySso, read once and blocking. For the same flag and
     * the same table contents, both methods return lists with equal rows in the same order.
     */
    @Override
    public List<UserEntity> findSsoUsers(final boolean sso) {
        final String _sql = "SELECT * FROM t_user WHERE sso = ?";
        // The flags mean read-only and outside any transaction, as in the other one-shot reads.
        return DBUtil.performBlocking(db, true, false, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                // false binds 0 and matches only rows stored with sso 0. A row with NULL in sso
                // matches neither flag, because NULL never equals anything in SQL.
                final int _tmp = sso ? 1 : 0;
                _stmt.bindLong(_argIndex, _tmp);
                final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                final int _cursorIndexOfPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pwd");
                final int _cursorIndexOfShaPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shaPwd");
                final int _cursorIndexOfBiometricPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "biometricPwd");
                final int _cursorIndexOfSso = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sso");
                final int _cursorIndexOfGateway = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gateway");
                final int _cursorIndexOfLastLogin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastLogin");
                final int _cursorIndexOfAlias = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "alias");
                final int _cursorIndexOfSpidTeamId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "spidTeamId");
                final int _cursorIndexOfSosTeamId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sosTeamId");
                final int _cursorIndexOfAccountType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountType");
                // The list is created before the loop, so an empty result is an empty list and
                // never null.
                final List<UserEntity> _result = new ArrayList<UserEntity>();
                while (_stmt.step()) {
                    final UserEntity _item;
                    final String _tmpUserId;
                    if (_stmt.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _stmt.getText(_cursorIndexOfUserId);
                    }
                    _item = new UserEntity(_tmpUserId);
                    if (_stmt.isNull(_cursorIndexOfName)) {
                        _item.name = null;
                    } else {
                        _item.name = _stmt.getText(_cursorIndexOfName);
                    }
                    if (_stmt.isNull(_cursorIndexOfPwd)) {
                        _item.pwd = null;
                    } else {
                        _item.pwd = _stmt.getText(_cursorIndexOfPwd);
                    }
                    if (_stmt.isNull(_cursorIndexOfShaPwd)) {
                        _item.shaPwd = null;
                    } else {
                        _item.shaPwd = _stmt.getText(_cursorIndexOfShaPwd);
                    }
                    if (_stmt.isNull(_cursorIndexOfBiometricPwd)) {
                        _item.biometricPwd = null;
                    } else {
                        _item.biometricPwd = _stmt.getText(_cursorIndexOfBiometricPwd);
                    }
                    final int _tmp_1;
                    // Stored 1 gives true and 0 gives false, following the same rule as every
                    // other reader.
                    _tmp_1 = (int) (_stmt.getLong(_cursorIndexOfSso));
                    _item.sso = _tmp_1 != 0;
                    if (_stmt.isNull(_cursorIndexOfGateway)) {
                        _item.gateway = null;
                    } else {
                        _item.gateway = _stmt.getText(_cursorIndexOfGateway);
                    }
                    _item.lastLogin = _stmt.getLong(_cursorIndexOfLastLogin);
                    if (_stmt.isNull(_cursorIndexOfAlias)) {
                        _item.alias = null;
                    } else {
                        _item.alias = _stmt.getText(_cursorIndexOfAlias);
                    }
                    if (_stmt.isNull(_cursorIndexOfSpidTeamId)) {
                        _item.spidTeamId = null;
                    } else {
                        _item.spidTeamId = _stmt.getText(_cursorIndexOfSpidTeamId);
                    }
                    if (_stmt.isNull(_cursorIndexOfSosTeamId)) {
                        _item.sosTeamId = null;
                    } else {
                        _item.sosTeamId = _stmt.getText(_cursorIndexOfSosTeamId);
                    }
                    // The value is narrowed from the stored long to int.
                    _item.accountType = (int) (_stmt.getLong(_cursorIndexOfAccountType));
                    _result.add(_item);
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Returns LiveData of every t_user row, recomputed whenever the tracker invalidates the table
     * while it is observed. Each emission is a newly built list, which is empty for an empty
     * table.
     */
    @Override
    public LiveData<List<UserEntity>> getAll() {
        final String _sql = "SELECT * FROM t_user";
        // Only t_user is registered with the tracker, and the computation runs outside a
        // transaction.
        return db.getInvalidationTracker().createLiveData(new String[]{"t_user"}, false, (_connection) -> {
            final SQLiteStatement _st = _connection.prepare(_sql);
            try {
                // There is nothing to bind, so the column positions are resolved right after
                // prepare.
                final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "userId");
                final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "name");
                final int _cursorIndexOfPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "pwd");
                final int _cursorIndexOfShaPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "shaPwd");
                final int _cursorIndexOfBiometricPwd = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "biometricPwd");
                final int _cursorIndexOfSso = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "sso");
                final int _cursorIndexOfGateway = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "gateway");
                final int _cursorIndexOfLastLogin = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "lastLogin");
                final int _cursorIndexOfAlias = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "alias");
                final int _cursorIndexOfSpidTeamId = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "spidTeamId");
                final int _cursorIndexOfSosTeamId = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "sosTeamId");
                final int _cursorIndexOfAccountType = SQLiteStatementUtil.getColumnIndexOrThrow(_st, "accountType");
                final List<UserEntity> _result = new ArrayList<UserEntity>();
                // One pass per row until step returns false; with no ORDER BY, the row order
                // follows SQLite.
                while (_st.step()) {
                    final UserEntity _item;
                    final String _tmpUserId;
                    if (_st.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null;
                    } else {
                        _tmpUserId = _st.getText(_cursorIndexOfUserId);
                    }
                    _item = new UserEntity(_tmpUserId);
                    if (_st.isNull(_cursorIndexOfName)) {
                        _item.name = null;
                    } else {
                        _item.name = _st.getText(_cursorIndexOfName);
                    }
                    if (_st.isNull(_cursorIndexOfPwd)) {
                        _item.pwd = null;
                    } else {
                        _item.pwd = _st.getText(_cursorIndexOfPwd);
                    }
                    if (_st.isNull(_cursorIndexOfShaPwd)) {
                        _item.shaPwd = null;
                    } else {
                        _item.shaPwd = _st.getText(_cursorIndexOfShaPwd);
                    }
                    if (_st.isNull(_cursorIndexOfBiometricPwd)) {
                        _item.biometricPwd = null;
                    } else {
                        _item.biometricPwd = _st.getText(_cursorIndexOfBiometricPwd);
                    }
                    final int _tmp;
                    // 0 or NULL gives false and any other value gives true.
                    _tmp = (int) (_st.getLong(_cursorIndexOfSso));
                    _item.sso = _tmp != 0;
                    if (_st.isNull(_cursorIndexOfGateway)) {
                        _item.gateway = null;
                    } else {
                        _item.gateway = _st.getText(_cursorIndexOfGateway);
                    }
                    _item.lastLogin = _st.getLong(_cursorIndexOfLastLogin);
                    if (_st.isNull(_cursorIndexOfAlias)) {
                        _item.alias = null;
                    } else {
                        _item.alias = _st.getText(_cursorIndexOfAlias);
                    }
                    if (_st.isNull(_cursorIndexOfSpidTeamId)) {
                        _item.spidTeamId = null;
                    } else {
                        _item.spidTeamId = _st.getText(_cursorIndexOfSpidTeamId);
                    }
                    if (_st.isNull(_cursorIndexOfSosTeamId)) {
                        _item.sosTeamId = null;
                    } else {
                        _item.sosTeamId = _st.getText(_cursorIndexOfSosTeamId);
                    }
                    // Only the low 32 bits of the stored value are kept.
                    _item.accountType = (int) (_st.getLong(_cursorIndexOfAccountType));
                    _result.add(_item);
                }
                return _result;
            } finally {
                // The statement is closed after each recomputation, whether the mapping finished
                // or threw.
                _st.close();
            }
        });
    }
}
