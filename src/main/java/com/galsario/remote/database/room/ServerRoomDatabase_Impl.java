/*
 * Implements the abstract ServerRoomDatabase on the Room runtime by supplying the SQLite schema,
 * checking an existing database file against that schema, and handing out one DAO instance per DAO
 * interface. When a connection opens, Room uses the delegate built in createOpenDelegate. That
 * delegate creates or drops the sixteen tables, turns on foreign-key enforcement in onOpen, and
 * compares every table with its expected layout. Each DAO getter builds its implementation on
 * first use, passes it this database, and caches it in a volatile field under the instance lock,
 * so all callers share one DAO per type. createAllTables, dropAllTables, clearAllTables and
 * createInvalidationTracker each repeat the same sixteen table names, and all four lists must be
 * changed together when a table is added or renamed.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The sixteen DAO fields below pair one-to-one with the sixteen getters. Every getter locks on
 * this same instance, so two threads that first touch different DAOs at the same moment wait for
 * each other briefly.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ServerRoomDatabase_Impl extends ServerRoomDatabase {
  // Every DAO field is volatile because of the double-checked locking in its getter. Without
  // volatile, another thread could read a non-null reference before the DAO's constructor writes
  // are visible.
  private volatile SshServerCredentialDao sshServerCredentialDao;

  // Stays null until getServerCredentialDao first runs, and afterwards holds the same
  // ServerCredentialDaoImpl for the life of this database.
  private volatile ServerCredentialDao serverCredentialDao;

  // Filled lazily by getServerConnectOptionDao with a ServerConnectOptionDaoImpl.
  private volatile ServerConnectOptionDao serverConnectOptionDao;

  // Filled lazily by getServerMacDao with a ServerMacDaoImpl.
  private volatile ServerMacDao serverMacDao;

  // Typed as ServerDetailDao but filled by getServerDetailDao with a ServerConnectInfoDaoImpl.
  // getRequiredTypeConverters pairs these same two classes, and the two places must stay in step.
  private volatile ServerDetailDao serverDetailDao;

  // Filled lazily by getAddedServerDao with an AddedServerDaoImpl.
  private volatile AddedServerDao addedServerDao;

  // Filled lazily by getRegionDao with a RegionDaoImpl.
  private volatile RegionDao regionDao;

  // Filled lazily by getLookupDao with a LookupDaoImpl.
  private volatile LookupDao lookupDao;

  // Filled lazily by getAssociateRegionDao with an AssociateRegionDaoImpl.
  private volatile AssociateRegionDao associateRegionDao;

  // Filled lazily by getIapReceiptDao with an IapReceiptDao_Impl.
  private volatile IapReceiptDao iapReceiptDao;

  // Typed as ServerRecentDao but filled with a RecentServerDaoImpl, matching the entry in the
  // converter map.
  private volatile ServerRecentDao serverRecentDao;

  // Filled lazily by getFeatureDao with a FeatureDaoImpl.
  private volatile FeatureDao featureDao;

  // Filled lazily by getUserDao with a UserDaoImpl.
  private volatile UserDao userDao;

  // Filled lazily by getChatMessageDao with a ChatMessageDaoImpl.
  private volatile ChatMessageDao chatMessageDao;

  // Filled lazily by getMessageDao with a MessageDaoImpl.
  private volatile MessageDao messageDao;

  // Typed as UsbDao but filled by getUsbDao with a ServerUsbDaoImpl, the class that
  // getRequiredTypeConverters also names for UsbDao.
  private volatile UsbDao usbDao;

  // Returns the single SshServerCredentialDao_Impl for this database, creating it on the first
  // call. Later calls take the unlocked path and pay only one volatile read.
  @Override
  public SshServerCredentialDao getSshServerCredentialDao() {
    // Fast path without the lock: once the field is set it never changes back to null, so a
    // non-null read can be returned as is.
    if (sshServerCredentialDao != null) {
      return sshServerCredentialDao;
    } else {
      // Two threads can both see null above, so the creation step is serialized on this instance.
      synchronized(this) {
        // The second check is what keeps the DAO single. A thread that waited on the lock finds
        // the instance the first thread stored and returns it instead of building another.
        if(sshServerCredentialDao == null) {
          sshServerCredentialDao = new SshServerCredentialDao_Impl(this);
        }
        // Returns the field from inside the lock, so a thread that entered here always gets the
        // instance that was actually stored.
        return sshServerCredentialDao;
      }
    }
  }

  // Same double-checked creation as the other getters. The UsbDao interface is backed by a
  // ServerUsbDaoImpl, which receives this database in its constructor.
  @Override
  public UsbDao getUsbDao() {
    if (usbDao != null) {
      return usbDao;
    } else {
      synchronized(this) {
        if(usbDao == null) {
          usbDao = new ServerUsbDaoImpl(this);
        }
        return usbDao;
      }
    }
  }

  // Returns the shared UserDaoImpl, building it under the instance lock on the first call only.
  @Override
  public UserDao getUserDao() {
    if (userDao != null) {
      return userDao;
    } else {
      synchronized(this) {
        if(userDao == null) {
          userDao = new UserDaoImpl(this);
        }
        return userDao;
      }
    }
  }

  @NonNull
  @Override
  protected RoomOpenDelegate createOpenDelegate() {
    // Per RoomOpenDelegate, the first argument 11 is the schema version. The second string is the
    // identity hash that createAllTables writes into room_master_table, and the third is a legacy
    // identity hash Room also checks on open. Any change to the tables below has to move together
    // with these values and with the checks in onValidateSchema.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(11, "d17f6ba12d877d1ff715b09c7205a739", "fe0d9f5c226a510a36a26a958d397e09") {
      // Runs on a database with no tables yet. Every statement uses IF NOT EXISTS, so running it
      // again over existing tables leaves them and their rows alone.
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // The key is userId plus uuid together, so a user keeps at most one credential row per
        // uuid. Only the two key columns are NOT NULL, and the four other TEXT columns may hold
        // null.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `t_server_credential` (`userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `osDomain` TEXT, `osAcct` TEXT, `osPwd` TEXT, `shaSecurityCode` TEXT, PRIMARY KEY(`userId`, `uuid`))");
        // pp_legacy and quic are nullable INTEGER columns, so a row can leave either one unset
        // rather than storing 0. The matching columns in onValidateSchema are declared with
        // notNull false for this reason.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `t_server_connect_option` (`userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `resolution` TEXT, `pp_legacy` INTEGER, `quic` INTEGER, PRIMARY KEY(`userId`, `uuid`))");
        // One mac value per (userId, uuid) pair. The mac column itself may be null.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `t_server_mac` (`userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `mac` TEXT, PRIMARY KEY(`userId`, `uuid`))");
        // A three-part key means the same host with two ports gives two rows. For example, (u, h,
        // 22) and (u, h, 3389) coexist, and a second (u, h, 22) collides with the first.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `t_added_server` (`userId` TEXT NOT NULL, `host` TEXT NOT NULL, `port` INTEGER NOT NULL, PRIMARY KEY(`userId`, `host`, `port`))");
        // The key is userId alone, so each user has a single region row even though code is
        // stored. Writing a second code for the same user collides on the key rather than adding a
        // row. code, version and json are still NOT NULL.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `t_region` (`userId` TEXT NOT NULL, `code` TEXT NOT NULL, `name` TEXT, `version` TEXT NOT NULL, `json` TEXT NOT NULL, PRIMARY KEY(`userId`))");
        // Like t_region, this table is keyed on userId only, so it holds one row per user, and all
        // four columns are NOT NULL.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `t_lookup` (`userId` TEXT NOT NULL, `version` TEXT NOT NULL, `infraGen` INTEGER NOT NULL, `fqdn` TEXT NOT NULL, PRIMARY KEY(`userId`))");
        // Unlike t_region, code is part of the key here, so one user can hold many associated
        // regions, one per distinct code.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `t_associate_region` (`userId` TEXT NOT NULL, `code` TEXT NOT NULL, `name` TEXT, PRIMARY KEY(`userId`, `code`))");
        // Keyed by (userId, sku), giving one receipt per user per sku. The column named
        // transaction is quoted in backticks because TRANSACTION is an SQL keyword.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `t_iap_receipt` (`userId` TEXT NOT NULL, `storeUserId` TEXT, `sku` TEXT NOT NULL, `transaction` TEXT, `purchaseToken` TEXT, `timeStamp` TEXT, `price` TEXT, `currency` TEXT, PRIMARY KEY(`userId`, `sku`))");
        // The key includes sessionType, so the same uuid for one user appears once per session
        // type. All four INTEGER columns outside the key are NOT NULL, while the text columns may
        // be null.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `t_server_recent` (`userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `sessionType` INTEGER NOT NULL, `name` TEXT, `devType` INTEGER NOT NULL, `startTimestamp` INTEGER NOT NULL, `hostname` TEXT, `resolution` TEXT, `port` INTEGER NOT NULL, `shareToken` TEXT, `shareCategory` INTEGER NOT NULL, `srsType` INTEGER NOT NULL, `expired` INTEGER NOT NULL, PRIMARY KEY(`userId`, `uuid`, `sessionType`))");
        // One row per (userId, feature). time_left may be null, but updateTime may not.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `t_feature` (`userId` TEXT NOT NULL, `feature` TEXT NOT NULL, `kind` TEXT, `time_left` INTEGER, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`userId`, `feature`))");
        // Keyed on userId alone, so each user has one row. The INTEGER columns sso, lastLogin and
        // accountType are NOT NULL, and every TEXT column apart from userId may be null.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `t_user` (`userId` TEXT NOT NULL, `name` TEXT, `pwd` TEXT, `shaPwd` TEXT, `biometricPwd` TEXT, `sso` INTEGER NOT NULL, `gateway` TEXT, `lastLogin` INTEGER NOT NULL, `alias` TEXT, `spidTeamId` TEXT, `sosTeamId` TEXT, `accountType` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        // id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns the ids and does not reuse a
        // value from a deleted row. Nothing makes userId and uuid unique here, so many rows can
        // share them.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `t_chat_messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `type` INTEGER NOT NULL, `status` INTEGER NOT NULL, `time` INTEGER NOT NULL, `content` TEXT)");
        // key is the only primary key column and, unlike t_chat_messages, is declared without
        // AUTOINCREMENT. id here is an ordinary NOT NULL column, not the row key.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `t_messages` (`key` INTEGER NOT NULL, `userId` TEXT NOT NULL, `id` INTEGER NOT NULL, `kind` INTEGER NOT NULL, `category` INTEGER NOT NULL, `severity` INTEGER NOT NULL, `kTracking` INTEGER NOT NULL, `since` INTEGER NOT NULL, `until` INTEGER NOT NULL, `title` TEXT, `image` TEXT, `content` TEXT, `linkStyle` INTEGER NOT NULL, `linkText` TEXT, `linkUrl` TEXT, `placements` INTEGER NOT NULL, `receiveTime` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `closed` INTEGER NOT NULL, `clicked` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        // Each page row points at a t_messages key. ON DELETE CASCADE removes a message's pages
        // when the message is deleted, but only while foreign keys are enforced, which onOpen sets
        // on each connection.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `t_messages_page` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message_key` INTEGER NOT NULL, `userId` TEXT NOT NULL, `page_no` INTEGER NOT NULL, `title` TEXT, `image_url` TEXT, `text` TEXT, `link_style` INTEGER NOT NULL, `link_text` TEXT, `link_url` TEXT, FOREIGN KEY(`message_key`) REFERENCES `t_messages`(`key`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The index on message_key serves lookups of the pages of one message and the cascade
        // check on parent deletes. Its name, column and ascending order must equal the Index entry
        // in onValidateSchema.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_t_messages_page_message_key` ON `t_messages_page` (`message_key`)");
        // osDomain is part of the key here and therefore NOT NULL, unlike in t_server_credential,
        // where it may be null. One user can store a separate login per domain for the same uuid.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `t_ssh_server_credential` (`userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `osDomain` TEXT NOT NULL, `osAcct` TEXT, `osPwd` TEXT, PRIMARY KEY(`userId`, `uuid`, `osDomain`))");
        // Holds one nullable usbList text value per (userId, uuid) pair.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `t_server_usb` (`userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `usbList` TEXT, PRIMARY KEY(`userId`, `uuid`))");
        // room_master_table is not an entity table. Room reads the identity hash from it on later
        // opens to decide whether the file matches this schema.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one row, overwriting any earlier
        // hash. The quoted string must stay equal to the identity hash passed to the constructor
        // above.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd17f6ba12d877d1ff715b09c7205a739')");
      }

      // Drops every entity table created above but not room_master_table. IF EXISTS lets it run on
      // a file where some tables were never created.
      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `t_server_credential`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `t_server_connect_option`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `t_server_mac`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `t_added_server`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `t_region`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `t_lookup`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `t_associate_region`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `t_iap_receipt`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `t_server_recent`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `t_feature`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `t_user`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `t_chat_messages`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `t_messages`");
        // Dropping t_messages_page also removes index_t_messages_page_message_key, because SQLite
        // drops a table's indexes along with it, so no separate DROP INDEX is needed.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `t_messages_page`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `t_ssh_server_credential`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `t_server_usb`");
      }

      // Nothing extra is needed after table creation, since createAllTables already wrote both the
      // schema and the identity hash.
      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "PRAGMA foreign_keys = ON");
        // Hooks this connection into the invalidation tracker built by createInvalidationTracker,
        // so writes to the listed tables can be reported to observers.
        internalInitInvalidationTracker(connection);
      }

      // No cleanup is needed after migrations run.
      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      // Runs before any migration step. dropFtsSyncTriggers removes full-text sync triggers so
      // that migrations can alter tables. This schema declares no full-text tables, so the call
      // only affects such triggers if a file already holds them.
      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      // Compares each entity table's expected schema with the one found in the database.
      @NonNull
      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // Each TableInfo.Column takes name, type affinity, notNull, 1-based position in the
        // primary key (0 when not in the key), default value, and origin. Here userId is 1 and
        // uuid is 2, tracing PRIMARY KEY(userId, uuid). The map capacity 6 equals the column
        // count.
        final Map<String, TableInfo.Column> _columnsRoomCredential = new HashMap<String, TableInfo.Column>(6);
        _columnsRoomCredential.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomCredential.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomCredential.put("osDomain", new TableInfo.Column("osDomain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomCredential.put("osAcct", new TableInfo.Column("osAcct", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomCredential.put("osPwd", new TableInfo.Column("osPwd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomCredential.put("shaSecurityCode", new TableInfo.Column("shaSecurityCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets describe a table with no foreign keys and no indexes. The same pattern
        // repeats for every table below except t_messages_page.
        final Set<TableInfo.ForeignKey> _foreignKeysRoomCredential = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesRoomCredential = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoomCredential = new TableInfo("t_server_credential", _columnsRoomCredential, _foreignKeysRoomCredential, _indicesRoomCredential);
        // TableInfo.read reads the live definition of the named table from this connection. A
        // table that is absent comes back without the expected columns, so the comparison below
        // fails.
        final TableInfo _existingRoomCredential = TableInfo.read(connection, "t_server_credential");
        // Checking stops at the first mismatch, so tables later in this method are not examined.
        // The failure text gives the table, its entity class, and both definitions to show what
        // differs.
        if (!_infoRoomCredential.equals(_existingRoomCredential)) {
          return new RoomOpenDelegate.ValidationResult(false, "t_server_credential(com.galsario.remote.database.room.RoomCredential).\n"
                  + " Expected:\n" + _infoRoomCredential + "\n"
                  + " Found:\n" + _existingRoomCredential);
        }
        // Five columns. The two INTEGER flags carry notNull false, which mirrors their nullable
        // declaration in createAllTables.
        final Map<String, TableInfo.Column> _columnsRoomConnectOption = new HashMap<String, TableInfo.Column>(5);
        _columnsRoomConnectOption.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomConnectOption.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomConnectOption.put("resolution", new TableInfo.Column("resolution", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomConnectOption.put("pp_legacy", new TableInfo.Column("pp_legacy", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomConnectOption.put("quic", new TableInfo.Column("quic", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysRoomConnectOption = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesRoomConnectOption = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoomConnectOption = new TableInfo("t_server_connect_option", _columnsRoomConnectOption, _foreignKeysRoomConnectOption, _indicesRoomConnectOption);
        final TableInfo _existingRoomConnectOption = TableInfo.read(connection, "t_server_connect_option");
        if (!_infoRoomConnectOption.equals(_existingRoomConnectOption)) {
          return new RoomOpenDelegate.ValidationResult(false, "t_server_connect_option(com.galsario.remote.database.room.RoomConnectOption).\n"
                  + " Expected:\n" + _infoRoomConnectOption + "\n"
                  + " Found:\n" + _existingRoomConnectOption);
        }
        // Three columns. Key positions userId 1 and uuid 2, and mac is not in the key and may be
        // null.
        final Map<String, TableInfo.Column> _columnsRoomMac = new HashMap<String, TableInfo.Column>(3);
        _columnsRoomMac.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMac.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMac.put("mac", new TableInfo.Column("mac", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysRoomMac = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesRoomMac = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoomMac = new TableInfo("t_server_mac", _columnsRoomMac, _foreignKeysRoomMac, _indicesRoomMac);
        final TableInfo _existingRoomMac = TableInfo.read(connection, "t_server_mac");
        if (!_infoRoomMac.equals(_existingRoomMac)) {
          return new RoomOpenDelegate.ValidationResult(false, "t_server_mac(com.galsario.remote.database.room.RoomMac).\n"
                  + " Expected:\n" + _infoRoomMac + "\n"
                  + " Found:\n" + _existingRoomMac);
        }
        // The key positions 1, 2 and 3 for userId, host and port trace PRIMARY KEY(userId, host,
        // port). Reordering that clause would require renumbering these positions.
        final Map<String, TableInfo.Column> _columnsRoomAddedServer = new HashMap<String, TableInfo.Column>(3);
        _columnsRoomAddedServer.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomAddedServer.put("host", new TableInfo.Column("host", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomAddedServer.put("port", new TableInfo.Column("port", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysRoomAddedServer = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesRoomAddedServer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoomAddedServer = new TableInfo("t_added_server", _columnsRoomAddedServer, _foreignKeysRoomAddedServer, _indicesRoomAddedServer);
        final TableInfo _existingRoomAddedServer = TableInfo.read(connection, "t_added_server");
        if (!_infoRoomAddedServer.equals(_existingRoomAddedServer)) {
          return new RoomOpenDelegate.ValidationResult(false, "t_added_server(com.galsario.remote.database.room.RoomAddedServer).\n"
                  + " Expected:\n" + _infoRoomAddedServer + "\n"
                  + " Found:\n" + _existingRoomAddedServer);
        }
        // code is notNull true but has key position 0, because t_region's key is userId alone.
        // Making code part of the key would mean position 2 here and a matching change in the
        // CREATE statement.
        final Map<String, TableInfo.Column> _columnsRoomRegion = new HashMap<String, TableInfo.Column>(5);
        _columnsRoomRegion.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomRegion.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomRegion.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomRegion.put("version", new TableInfo.Column("version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomRegion.put("json", new TableInfo.Column("json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysRoomRegion = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesRoomRegion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoomRegion = new TableInfo("t_region", _columnsRoomRegion, _foreignKeysRoomRegion, _indicesRoomRegion);
        final TableInfo _existingRoomRegion = TableInfo.read(connection, "t_region");
        if (!_infoRoomRegion.equals(_existingRoomRegion)) {
          return new RoomOpenDelegate.ValidationResult(false, "t_region(com.galsario.remote.database.room.RoomRegion).\n"
                  + " Expected:\n" + _infoRoomRegion + "\n"
                  + " Found:\n" + _existingRoomRegion);
        }
        // Four columns, all notNull true. Only userId is in the key, at position 1.
        final Map<String, TableInfo.Column> _columnsRoomLookup = new HashMap<String, TableInfo.Column>(4);
        _columnsRoomLookup.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomLookup.put("version", new TableInfo.Column("version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomLookup.put("infraGen", new TableInfo.Column("infraGen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomLookup.put("fqdn", new TableInfo.Column("fqdn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysRoomLookup = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesRoomLookup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoomLookup = new TableInfo("t_lookup", _columnsRoomLookup, _foreignKeysRoomLookup, _indicesRoomLookup);
        final TableInfo _existingRoomLookup = TableInfo.read(connection, "t_lookup");
        if (!_infoRoomLookup.equals(_existingRoomLookup)) {
          return new RoomOpenDelegate.ValidationResult(false, "t_lookup(com.galsario.remote.database.room.RoomLookup).\n"
                  + " Expected:\n" + _infoRoomLookup + "\n"
                  + " Found:\n" + _existingRoomLookup);
        }
        // Unlike t_region, code here has key position 2, following PRIMARY KEY(userId, code).
        final Map<String, TableInfo.Column> _columnsRoomRegionAssociated = new HashMap<String, TableInfo.Column>(3);
        _columnsRoomRegionAssociated.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomRegionAssociated.put("code", new TableInfo.Column("code", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomRegionAssociated.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysRoomRegionAssociated = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesRoomRegionAssociated = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoomRegionAssociated = new TableInfo("t_associate_region", _columnsRoomRegionAssociated, _foreignKeysRoomRegionAssociated, _indicesRoomRegionAssociated);
        final TableInfo _existingRoomRegionAssociated = TableInfo.read(connection, "t_associate_region");
        if (!_infoRoomRegionAssociated.equals(_existingRoomRegionAssociated)) {
          return new RoomOpenDelegate.ValidationResult(false, "t_associate_region(com.galsario.remote.database.room.RoomRegionAssociated).\n"
                  + " Expected:\n" + _infoRoomRegionAssociated + "\n"
                  + " Found:\n" + _existingRoomRegionAssociated);
        }
        // sku is the third column put into the map but has key position 2. Positions follow the
        // PRIMARY KEY(userId, sku) clause, not the column order in the table.
        final Map<String, TableInfo.Column> _columnsRoomReceipt = new HashMap<String, TableInfo.Column>(8);
        _columnsRoomReceipt.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomReceipt.put("storeUserId", new TableInfo.Column("storeUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomReceipt.put("sku", new TableInfo.Column("sku", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomReceipt.put("transaction", new TableInfo.Column("transaction", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomReceipt.put("purchaseToken", new TableInfo.Column("purchaseToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomReceipt.put("timeStamp", new TableInfo.Column("timeStamp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomReceipt.put("price", new TableInfo.Column("price", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomReceipt.put("currency", new TableInfo.Column("currency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysRoomReceipt = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesRoomReceipt = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoomReceipt = new TableInfo("t_iap_receipt", _columnsRoomReceipt, _foreignKeysRoomReceipt, _indicesRoomReceipt);
        final TableInfo _existingRoomReceipt = TableInfo.read(connection, "t_iap_receipt");
        if (!_infoRoomReceipt.equals(_existingRoomReceipt)) {
          return new RoomOpenDelegate.ValidationResult(false, "t_iap_receipt(com.galsario.remote.database.room.RoomReceipt).\n"
                  + " Expected:\n" + _infoRoomReceipt + "\n"
                  + " Found:\n" + _existingRoomReceipt);
        }
        // Thirteen columns. The key positions userId 1, uuid 2 and sessionType 3 follow the
        // three-part PRIMARY KEY of t_server_recent.
        final Map<String, TableInfo.Column> _columnsRoomRecentServer = new HashMap<String, TableInfo.Column>(13);
        _columnsRoomRecentServer.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomRecentServer.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomRecentServer.put("sessionType", new TableInfo.Column("sessionType", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomRecentServer.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomRecentServer.put("devType", new TableInfo.Column("devType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomRecentServer.put("startTimestamp", new TableInfo.Column("startTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomRecentServer.put("hostname", new TableInfo.Column("hostname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomRecentServer.put("resolution", new TableInfo.Column("resolution", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomRecentServer.put("port", new TableInfo.Column("port", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomRecentServer.put("shareToken", new TableInfo.Column("shareToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomRecentServer.put("shareCategory", new TableInfo.Column("shareCategory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomRecentServer.put("srsType", new TableInfo.Column("srsType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomRecentServer.put("expired", new TableInfo.Column("expired", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysRoomRecentServer = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesRoomRecentServer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoomRecentServer = new TableInfo("t_server_recent", _columnsRoomRecentServer, _foreignKeysRoomRecentServer, _indicesRoomRecentServer);
        final TableInfo _existingRoomRecentServer = TableInfo.read(connection, "t_server_recent");
        if (!_infoRoomRecentServer.equals(_existingRoomRecentServer)) {
          return new RoomOpenDelegate.ValidationResult(false, "t_server_recent(com.galsario.remote.database.room.RoomRecentServer).\n"
                  + " Expected:\n" + _infoRoomRecentServer + "\n"
                  + " Found:\n" + _existingRoomRecentServer);
        }
        // time_left is declared notNull false and updateTime notNull true, matching the CREATE
        // statement.
        final Map<String, TableInfo.Column> _columnsRoomFeature = new HashMap<String, TableInfo.Column>(5);
        _columnsRoomFeature.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomFeature.put("feature", new TableInfo.Column("feature", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomFeature.put("kind", new TableInfo.Column("kind", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomFeature.put("time_left", new TableInfo.Column("time_left", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomFeature.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysRoomFeature = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesRoomFeature = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoomFeature = new TableInfo("t_feature", _columnsRoomFeature, _foreignKeysRoomFeature, _indicesRoomFeature);
        final TableInfo _existingRoomFeature = TableInfo.read(connection, "t_feature");
        if (!_infoRoomFeature.equals(_existingRoomFeature)) {
          return new RoomOpenDelegate.ValidationResult(false, "t_feature(com.galsario.remote.database.room.RoomFeature).\n"
                  + " Expected:\n" + _infoRoomFeature + "\n"
                  + " Found:\n" + _existingRoomFeature);
        }
        // Twelve columns keyed on userId alone. Of these, userId, sso, lastLogin and accountType
        // are notNull true.
        final Map<String, TableInfo.Column> _columnsRoomUser = new HashMap<String, TableInfo.Column>(12);
        _columnsRoomUser.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomUser.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomUser.put("pwd", new TableInfo.Column("pwd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomUser.put("shaPwd", new TableInfo.Column("shaPwd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomUser.put("biometricPwd", new TableInfo.Column("biometricPwd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomUser.put("sso", new TableInfo.Column("sso", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomUser.put("gateway", new TableInfo.Column("gateway", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomUser.put("lastLogin", new TableInfo.Column("lastLogin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomUser.put("alias", new TableInfo.Column("alias", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomUser.put("spidTeamId", new TableInfo.Column("spidTeamId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomUser.put("sosTeamId", new TableInfo.Column("sosTeamId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomUser.put("accountType", new TableInfo.Column("accountType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysRoomUser = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesRoomUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoomUser = new TableInfo("t_user", _columnsRoomUser, _foreignKeysRoomUser, _indicesRoomUser);
        final TableInfo _existingRoomUser = TableInfo.read(connection, "t_user");
        if (!_infoRoomUser.equals(_existingRoomUser)) {
          return new RoomOpenDelegate.ValidationResult(false, "t_user(com.galsario.remote.database.room.RoomUser).\n"
                  + " Expected:\n" + _infoRoomUser + "\n"
                  + " Found:\n" + _existingRoomUser);
        }
        // id has key position 1 as the auto-incrementing key. userId and uuid are notNull true but
        // not in the key, so duplicates are allowed.
        final Map<String, TableInfo.Column> _columnsRoomChatMsg = new HashMap<String, TableInfo.Column>(7);
        _columnsRoomChatMsg.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomChatMsg.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomChatMsg.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomChatMsg.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomChatMsg.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomChatMsg.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomChatMsg.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysRoomChatMsg = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesRoomChatMsg = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoomChatMsg = new TableInfo("t_chat_messages", _columnsRoomChatMsg, _foreignKeysRoomChatMsg, _indicesRoomChatMsg);
        final TableInfo _existingRoomChatMsg = TableInfo.read(connection, "t_chat_messages");
        if (!_infoRoomChatMsg.equals(_existingRoomChatMsg)) {
          return new RoomOpenDelegate.ValidationResult(false, "t_chat_messages(com.galsario.remote.database.room.RoomChatMsg).\n"
                  + " Expected:\n" + _infoRoomChatMsg + "\n"
                  + " Found:\n" + _existingRoomChatMsg);
        }
        // Twenty columns. key has position 1 and is the only key column, while id has position 0
        // as a plain NOT NULL column.
        final Map<String, TableInfo.Column> _columnsRoomMessage = new HashMap<String, TableInfo.Column>(20);
        _columnsRoomMessage.put("key", new TableInfo.Column("key", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessage.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessage.put("kind", new TableInfo.Column("kind", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessage.put("category", new TableInfo.Column("category", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessage.put("severity", new TableInfo.Column("severity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessage.put("kTracking", new TableInfo.Column("kTracking", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessage.put("since", new TableInfo.Column("since", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessage.put("until", new TableInfo.Column("until", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessage.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessage.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessage.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessage.put("linkStyle", new TableInfo.Column("linkStyle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessage.put("linkText", new TableInfo.Column("linkText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessage.put("linkUrl", new TableInfo.Column("linkUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessage.put("placements", new TableInfo.Column("placements", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessage.put("receiveTime", new TableInfo.Column("receiveTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessage.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessage.put("closed", new TableInfo.Column("closed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessage.put("clicked", new TableInfo.Column("clicked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysRoomMessage = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesRoomMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoomMessage = new TableInfo("t_messages", _columnsRoomMessage, _foreignKeysRoomMessage, _indicesRoomMessage);
        final TableInfo _existingRoomMessage = TableInfo.read(connection, "t_messages");
        if (!_infoRoomMessage.equals(_existingRoomMessage)) {
          return new RoomOpenDelegate.ValidationResult(false, "t_messages(com.galsario.remote.database.room.RoomMessage).\n"
                  + " Expected:\n" + _infoRoomMessage + "\n"
                  + " Found:\n" + _existingRoomMessage);
        }
        // The only table here that expects a foreign key and an index, so its two sets below are
        // non-empty and sized 1.
        final Map<String, TableInfo.Column> _columnsRoomMessageSubPage = new HashMap<String, TableInfo.Column>(10);
        _columnsRoomMessageSubPage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessageSubPage.put("message_key", new TableInfo.Column("message_key", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessageSubPage.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessageSubPage.put("page_no", new TableInfo.Column("page_no", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessageSubPage.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessageSubPage.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessageSubPage.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessageSubPage.put("link_style", new TableInfo.Column("link_style", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessageSubPage.put("link_text", new TableInfo.Column("link_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMessageSubPage.put("link_url", new TableInfo.Column("link_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Within this method only t_messages_page expects a foreign key, so a change to the
        // FOREIGN KEY clause in createAllTables must be mirrored here.
        final Set<TableInfo.ForeignKey> _foreignKeysRoomMessageSubPage = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are referenced table, ON DELETE action, ON UPDATE action, local columns, and
        // referenced columns. This yields CASCADE on delete and NO ACTION on update, message_key
        // pointing at key, as in the CREATE statement.
        _foreignKeysRoomMessageSubPage.add(new TableInfo.ForeignKey("t_messages", "CASCADE", "NO ACTION", Arrays.asList("message_key"), Arrays.asList("key")));
        final Set<TableInfo.Index> _indicesRoomMessageSubPage = new HashSet<TableInfo.Index>(1);
        // A non-unique index on message_key in ascending order. Its name must match the CREATE
        // INDEX statement for the comparison to succeed.
        _indicesRoomMessageSubPage.add(new TableInfo.Index("index_t_messages_page_message_key", false, Arrays.asList("message_key"), Arrays.asList("ASC")));
        final TableInfo _infoRoomMessageSubPage = new TableInfo("t_messages_page", _columnsRoomMessageSubPage, _foreignKeysRoomMessageSubPage, _indicesRoomMessageSubPage);
        final TableInfo _existingRoomMessageSubPage = TableInfo.read(connection, "t_messages_page");
        if (!_infoRoomMessageSubPage.equals(_existingRoomMessageSubPage)) {
          return new RoomOpenDelegate.ValidationResult(false, "t_messages_page(com.galsario.remote.database.room.RoomMessageSubPage).\n"
                  + " Expected:\n" + _infoRoomMessageSubPage + "\n"
                  + " Found:\n" + _existingRoomMessageSubPage);
        }
        // osDomain is notNull true with key position 3 here, whereas in t_server_credential it was
        // notNull false with position 0.
        final Map<String, TableInfo.Column> _columnsRoomSSHCredential = new HashMap<String, TableInfo.Column>(5);
        _columnsRoomSSHCredential.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomSSHCredential.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomSSHCredential.put("osDomain", new TableInfo.Column("osDomain", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomSSHCredential.put("osAcct", new TableInfo.Column("osAcct", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomSSHCredential.put("osPwd", new TableInfo.Column("osPwd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysRoomSSHCredential = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesRoomSSHCredential = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoomSSHCredential = new TableInfo("t_ssh_server_credential", _columnsRoomSSHCredential, _foreignKeysRoomSSHCredential, _indicesRoomSSHCredential);
        final TableInfo _existingRoomSSHCredential = TableInfo.read(connection, "t_ssh_server_credential");
        if (!_infoRoomSSHCredential.equals(_existingRoomSSHCredential)) {
          return new RoomOpenDelegate.ValidationResult(false, "t_ssh_server_credential(com.galsario.remote.database.room.RoomSSHCredential).\n"
                  + " Expected:\n" + _infoRoomSSHCredential + "\n"
                  + " Found:\n" + _existingRoomSSHCredential);
        }
        // Describes t_server_usb, keyed on userId and uuid with a nullable usbList. The failure
        // message names RoomUsb as the entity.
        final Map<String, TableInfo.Column> _columnsRoomSharedSession = new HashMap<String, TableInfo.Column>(3);
        _columnsRoomSharedSession.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomSharedSession.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomSharedSession.put("usbList", new TableInfo.Column("usbList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysRoomSharedSession = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesRoomSharedSession = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoomSharedSession = new TableInfo("t_server_usb", _columnsRoomSharedSession, _foreignKeysRoomSharedSession, _indicesRoomSharedSession);
        final TableInfo _existingRoomSharedSession = TableInfo.read(connection, "t_server_usb");
        if (!_infoRoomSharedSession.equals(_existingRoomSharedSession)) {
          return new RoomOpenDelegate.ValidationResult(false, "t_server_usb(com.galsario.remote.database.room.RoomUsb).\n"
                  + " Expected:\n" + _infoRoomSharedSession + "\n"
                  + " Found:\n" + _existingRoomSharedSession);
        }
        // Reached only when all sixteen tables matched. A null message accompanies the success
        // result.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  // No AutoMigrationSpec classes are required, consistent with getAutoMigrations declaring no
  // automatic migrations.
  @NonNull
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @NonNull
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports through
    // getRequiredConverters. Each implementation class here must be the same one its getter
    // instantiates, for example UsbDao with ServerUsbDaoImpl.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SshServerCredentialDao.class, SshServerCredentialDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ServerCredentialDao.class, ServerCredentialDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ServerConnectOptionDao.class, ServerConnectOptionDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ServerMacDao.class, ServerMacDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ServerDetailDao.class, ServerConnectInfoDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AddedServerDao.class, AddedServerDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(RegionDao.class, RegionDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(LookupDao.class, LookupDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AssociateRegionDao.class, AssociateRegionDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(IapReceiptDao.class, IapReceiptDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ServerRecentDao.class, RecentServerDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FeatureDao.class, FeatureDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(UserDao.class, UserDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ChatMessageDao.class, ChatMessageDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MessageDao.class, MessageDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(UsbDao.class, ServerUsbDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Deletes all rows from every entity table while keeping the tables themselves.
  @Override
  public void clearAllTables() {
    // true tells the base class that the schema has a foreign key (t_messages_page to t_messages),
    // so the delete has to account for that constraint. Table names are the same sixteen used
    // everywhere else.
    super.performClear(true, "t_server_credential","t_server_connect_option","t_server_mac","t_added_server","t_region","t_lookup","t_associate_region","t_iap_receipt","t_server_recent","t_feature","t_user","t_chat_messages","t_messages","t_messages_page","t_ssh_server_credential","t_server_usb");
  }

  // This returns a ChatMessageDaoImpl held in chatMessageDao, created once under the database
  // lock.
  @Override
  public ChatMessageDao getChatMessageDao() {
    if (chatMessageDao != null) {
      return chatMessageDao;
    } else {
      synchronized(this) {
        if(chatMessageDao == null) {
          chatMessageDao = new ChatMessageDaoImpl(this);
        }
        return chatMessageDao;
      }
    }
  }

  // This returns a ServerConnectOptionDaoImpl held in serverConnectOptionDao.
  @Override
  public ServerConnectOptionDao getServerConnectOptionDao() {
    if (serverConnectOptionDao != null) {
      return serverConnectOptionDao;
    } else {
      synchronized(this) {
        if(serverConnectOptionDao == null) {
          serverConnectOptionDao = new ServerConnectOptionDaoImpl(this);
        }
        return serverConnectOptionDao;
      }
    }
  }

  // This returns a ServerCredentialDaoImpl held in serverCredentialDao.
  @Override
  public ServerCredentialDao getServerCredentialDao() {
    if (serverCredentialDao != null) {
      return serverCredentialDao;
    } else {
      synchronized(this) {
        if(serverCredentialDao == null) {
          serverCredentialDao = new ServerCredentialDaoImpl(this);
        }
        return serverCredentialDao;
      }
    }
  }

  // This returns a FeatureDaoImpl held in featureDao.
  @Override
  public FeatureDao getFeatureDao() {
    if (featureDao != null) {
      return featureDao;
    } else {
      synchronized(this) {
        if(featureDao == null) {
          featureDao = new FeatureDaoImpl(this);
        }
        return featureDao;
      }
    }
  }

  @NonNull
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty, since this schema declares no full-text shadow tables and no views that
    // depend on tables.
    final Map<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    // Only the listed tables are tracked, so a table added to createAllTables must also be named
    // here, or writes to it will not reach observers.
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "t_server_credential","t_server_connect_option","t_server_mac","t_added_server","t_region","t_lookup","t_associate_region","t_iap_receipt","t_server_recent","t_feature","t_user","t_chat_messages","t_messages","t_messages_page","t_ssh_server_credential","t_server_usb");
  }

  // This returns a LookupDaoImpl held in lookupDao.
  @Override
  public LookupDao getLookupDao() {
    if (lookupDao != null) {
      return lookupDao;
    } else {
      synchronized(this) {
        if(lookupDao == null) {
          lookupDao = new LookupDaoImpl(this);
        }
        return lookupDao;
      }
    }
  }

  // This returns a ServerMacDaoImpl held in serverMacDao.
  @Override
  public ServerMacDao getServerMacDao() {
    if (serverMacDao != null) {
      return serverMacDao;
    } else {
      synchronized(this) {
        if(serverMacDao == null) {
          serverMacDao = new ServerMacDaoImpl(this);
        }
        return serverMacDao;
      }
    }
  }

  // This returns an AddedServerDaoImpl held in addedServerDao.
  @Override
  public AddedServerDao getAddedServerDao() {
    if (addedServerDao != null) {
      return addedServerDao;
    } else {
      synchronized(this) {
        if(addedServerDao == null) {
          addedServerDao = new AddedServerDaoImpl(this);
        }
        return addedServerDao;
      }
    }
  }

  // This returns a MessageDaoImpl held in messageDao.
  @Override
  public MessageDao getMessageDao() {
    if (messageDao != null) {
      return messageDao;
    } else {
      synchronized(this) {
        if(messageDao == null) {
          messageDao = new MessageDaoImpl(this);
        }
        return messageDao;
      }
    }
  }

  // Returns an empty list, so no automatic migrations are declared. Opening a file at an older
  // schema version relies on whatever migrations the database builder is given.
  @NonNull
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  // This returns an IapReceiptDao_Impl held in iapReceiptDao.
  @Override
  public IapReceiptDao getIapReceiptDao() {
    if (iapReceiptDao != null) {
      return iapReceiptDao;
    } else {
      synchronized(this) {
        if(iapReceiptDao == null) {
          iapReceiptDao = new IapReceiptDao_Impl(this);
        }
        return iapReceiptDao;
      }
    }
  }

  // This returns a RecentServerDaoImpl held in serverRecentDao.
  @Override
  public ServerRecentDao getServerRecentDao() {
    if (serverRecentDao != null) {
      return serverRecentDao;
    } else {
      synchronized(this) {
        if(serverRecentDao == null) {
          serverRecentDao = new RecentServerDaoImpl(this);
        }
        return serverRecentDao;
      }
    }
  }

  // This returns an AssociateRegionDaoImpl held in associateRegionDao.
  @Override
  public AssociateRegionDao getAssociateRegionDao() {
    if (associateRegionDao != null) {
      return associateRegionDao;
    } else {
      synchronized(this) {
        if(associateRegionDao == null) {
          associateRegionDao = new AssociateRegionDaoImpl(this);
        }
        return associateRegionDao;
      }
    }
  }

  // This returns a RegionDaoImpl held in regionDao.
  @Override
  public RegionDao getRegionDao() {
    if (regionDao != null) {
      return regionDao;
    } else {
      synchronized(this) {
        if(regionDao == null) {
          regionDao = new RegionDaoImpl(this);
        }
        return regionDao;
      }
    }
  }

  // This returns a ServerConnectInfoDaoImpl held in serverDetailDao.
  @Override
  public ServerDetailDao getServerDetailDao() {
    if (serverDetailDao != null) {
      return serverDetailDao;
    } else {
      synchronized(this) {
        if(serverDetailDao == null) {
          serverDetailDao = new ServerConnectInfoDaoImpl(this);
        }
        return serverDetailDao;
      }
    }
  }
}
