/*
 * Defines the app's single Room database file, remote3.db, at schema version 11, listing its
 * entity tables and exposing abstract DAO getters that Room implements. getInstance builds the
 * database once, using double-checked locking on a volatile field, and returns that same object on
 * every later call. Each Migration raises the stored schema by exactly one version, and Room
 * chains them when the database opens: a file at version 4 runs 4 to 5, then each step through 10
 * to 11, in order. A shared single-thread executor is also exposed.
 */
package com.galsario.remote.database.room;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Raising version requires a matching Migration added to the builder. After migrating, Room checks
 * the resulting schema against these entity classes.
 */
@Database(
    entities = {
      ServerCredential.class,
      ServerConnectOption.class,
      ServerMac.class,
      AddedServerEntity.class,
      RegionEntity.class,
      Lookup.class,
      AssociateRegionEntity.class,
      IapReceiptEntity.class,
      ServerRecent.class,
      FeatureEntity.class,
      UserEntity.class,
      ChatMessageEntity.class,
      MessageEntity.class,
      MessagePageEntity.class,
      SshServerCredential.class,
      UsbEntity.class
    },
    version = 11)
public abstract class ServerRoomDatabase extends RoomDatabase {
  // Within this class, only the 5 to 6 migration writes to this logger.
  private static final Logger LOGGER = LoggerFactory.getLogger("ST-Database");

  public abstract SshServerCredentialDao getSshServerCredentialDao();

  public abstract UserDao getUserDao();
  public abstract UsbDao getUsbDao();

  public abstract ServerMacDao getServerMacDao();

  public abstract ServerCredentialDao getServerCredentialDao();

  public abstract ServerDetailDao getServerDetailDao();

  public abstract ServerConnectOptionDao getServerConnectOptionDao();

  public abstract RegionDao getRegionDao();

  public abstract LookupDao getLookupDao();

  public abstract AssociateRegionDao getAssociateRegionDao();

  public abstract IapReceiptDao getIapReceiptDao();

  public abstract AddedServerDao getAddedServerDao();

  public abstract ServerRecentDao getServerRecentDao();

  public abstract FeatureDao getFeatureDao();

  public abstract ChatMessageDao getChatMessageDao();

  public abstract MessageDao getMessageDao();

  // volatile, so a thread that sees a non-null INSTANCE outside the lock also sees a fully built
  // database.
  private static volatile ServerRoomDatabase INSTANCE;

  // A single worker thread, so tasks submitted here run one at a time, in the order they were
  // submitted.
  public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

  // Uses the context only on the first call. Later calls ignore it and return the cached instance.
  public static ServerRoomDatabase getInstance(Context context) {
    if (INSTANCE == null) {
      synchronized (ServerRoomDatabase.class) {
        // The second null check, made inside the lock, stops two threads that both passed the
        // first check from building two databases.
        if (INSTANCE == null) {
          // The application context keeps the singleton from holding on to an activity. No
          // destructive fallback is set, so a stored version with no migration path to 11 fails on
          // open instead of wiping data.
          INSTANCE =
              Room.databaseBuilder(
                      context.getApplicationContext(), ServerRoomDatabase.class, "remote3.db")
                  .addMigrations(MIGRATION_1_2)
                  .addMigrations(MIGRATION_2_3)
                  .addMigrations(MIGRATION_3_4)
                  .addMigrations(MIGRATION_4_5)
                  .addMigrations(MIGRATION_5_6)
                  .addMigrations(MIGRATION_6_7)
                  .addMigrations(MIGRATION_7_8)
                  .addMigrations(MIGRATION_8_9)
                  .addMigrations(MIGRATION_9_10)
                  .addMigrations(MIGRATION_10_11)
                  .build();
        }
      }
    }
    return INSTANCE;
  }

  // Adds t_chat_messages. IF NOT EXISTS lets this step run without error on a file that already
  // has the table.
  static final Migration MIGRATION_1_2 =
      new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
          database.execSQL(
              "CREATE TABLE IF NOT EXISTS `t_chat_messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `type` INTEGER NOT NULL, `status` INTEGER NOT NULL, `time` INTEGER NOT NULL, `content` TEXT)");
        }
      };

  // Existing recent rows get srsType 0. SQLite rejects adding a NOT NULL column without a non-null
  // DEFAULT.
  static final Migration MIGRATION_2_3 =
      new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
          database.execSQL(
              "ALTER TABLE `t_server_recent` ADD COLUMN `srsType` INTEGER NOT NULL DEFAULT 0");
        }
      };

  // Creates t_messages and adds a nullable shaSecurityCode column to credentials, which is NULL
  // for existing rows.
  static final Migration MIGRATION_3_4 =
      new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
          database.execSQL(
              "CREATE TABLE IF NOT EXISTS `t_messages` (`key` INTEGER PRIMARY KEY NOT NULL, `userId` TEXT NOT NULL, `id` Integer NOT NULL, `kind` INTEGER NOT NULL, `category` INTEGER NOT NULL, `severity` INTEGER NOT NULL, `kTracking` INTEGER NOT NULL, `since` INTEGER NOT NULL, `until` INTEGER NOT NULL, `title` TEXT, `image` TEXT, `content` TEXT, `linkStyle` INTEGER NOT NULL, `linkText` TEXT, `linkUrl` TEXT, `receiveTime` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `closed` INTEGER NOT NULL, `clicked` INTEGER NOT NULL)");
          database.execSQL(
              "ALTER TABLE `t_server_credential` ADD COLUMN `shaSecurityCode` TEXT");
        }
      };

  // Adds a nullable shaPwd column to t_user, which is NULL for existing users.
  static final Migration MIGRATION_4_5 =
      new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
          database.execSQL(
              "ALTER TABLE `t_user` ADD COLUMN `shaPwd` TEXT");
        }
      };

  static final Migration MIGRATION_5_6 =
      new Migration(5, 6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
          LOGGER.info("migrate from 5 to 6");

          // Moves resolution from t_server_resolution into the new t_server_connect_option table.
          // pp_legacy is not copied, so it stays NULL for migrated rows.
          database.execSQL(
              "CREATE TABLE IF NOT EXISTS `t_server_connect_option` (`userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `resolution` TEXT, `pp_legacy` INTEGER, PRIMARY KEY (`userId`, `uuid`))");

          database.execSQL(
              "INSERT INTO `t_server_connect_option` (`userId`, `uuid`, `resolution`) SELECT `userId`, `uuid`, `resolution` FROM `t_server_resolution`");

          // The old table is dropped only after INSERT ... SELECT has copied its rows.
          database.execSQL("DROP TABLE `t_server_resolution`");

          // Rebuilds t_server_credential through t_tmp: create it, copy the six kept columns, drop
          // the old table, then rename. Any column of the old table that is not in this list is
          // lost.
          database.execSQL(
              "CREATE TABLE IF NOT EXISTS `t_tmp` (`userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `osDomain` TEXT, `osAcct` TEXT, `osPwd` TEXT, `shaSecurityCode` TEXT, PRIMARY KEY (`userId`, `uuid`))");

          database.execSQL(
              "INSERT INTO `t_tmp` (`userId`, `uuid`, `osDomain`, `osAcct`, `osPwd`, `shaSecurityCode`) SELECT `userId`, `uuid`, `osDomain`, `osAcct`, `osPwd`, `shaSecurityCode` FROM `t_server_credential`");

          // The drop must come before the rename, because t_tmp cannot take a name that is still
          // in use.
          database.execSQL("DROP TABLE `t_server_credential`");
          database.execSQL("ALTER TABLE `t_tmp` RENAME to `t_server_credential`");
        }
      };

  static final Migration MIGRATION_6_7 =
      new Migration(6, 7) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
          // quic is nullable, so existing connect options get NULL.
          database.execSQL(
              "ALTER TABLE `t_server_connect_option` ADD COLUMN `quic` INTEGER");
        }
      };

  static final Migration MIGRATION_7_8 =
      new Migration(7, 8) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {

          // Adds three t_user columns: two nullable team ids, and accountType, which defaults to
          // 0.
          database.execSQL("ALTER TABLE `t_user` ADD COLUMN `spidTeamId` TEXT");

          database.execSQL("ALTER TABLE `t_user` ADD COLUMN `sosTeamId` TEXT");

          database.execSQL(
              "ALTER TABLE `t_user` ADD COLUMN `accountType` INTEGER NOT NULL DEFAULT 0");

          // Existing messages get placements 1, not 0.
          database.execSQL(
                  "ALTER TABLE `t_messages` ADD COLUMN `placements` INTEGER NOT NULL DEFAULT 1 ");

          // Page rows reference t_messages by key and are declared ON DELETE CASCADE, so deleting
          // a message also deletes its pages whenever foreign keys are enforced.
          database.execSQL(
              "CREATE TABLE IF NOT EXISTS `t_messages_page` (`id` INTEGER PRIMARY KEY NOT NULL, `userId` TEXT NOT NULL, `message_key` INTEGER NOT NULL, `page_no` INTEGER NOT NULL, `title` TEXT, `image_url` TEXT, `text` TEXT, `link_style` INTEGER NOT NULL, `link_text` TEXT, `link_url` TEXT, FOREIGN KEY (message_key) REFERENCES t_messages('key') ON DELETE CASCADE)");
          // Indexes message_key so the cascade and per-message page lookups avoid a full scan.
          // Room checks this index name against the entity schema after migration.
          database.execSQL(
                  "CREATE INDEX index_t_messages_page_message_key ON t_messages_page(message_key)");
        }
      };

  static final Migration MIGRATION_8_9 =
      new Migration(8, 9) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
          // Adds a nullable biometricPwd column to t_user.
          database.execSQL("ALTER TABLE `t_user` ADD COLUMN `biometricPwd` TEXT");
        }
      };

  static final Migration MIGRATION_9_10 =
      new Migration(9, 10) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
          // SSH credentials are keyed by userId, uuid and osDomain, so one server can hold a
          // separate credential for each domain.
          database.execSQL(
              "CREATE TABLE IF NOT EXISTS `t_ssh_server_credential` (`userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `osDomain` TEXT NOT NULL, `osAcct` TEXT, `osPwd` TEXT, PRIMARY KEY (`userId`, `uuid`, `osDomain`))");
        }
      };

  static final Migration MIGRATION_10_11 =
      new Migration(10, 11) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
          // Adds t_server_usb, which holds a text usbList per server.
          database.execSQL("CREATE TABLE IF NOT EXISTS `t_server_usb` (`userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `usbList` TEXT, PRIMARY KEY (`userId`, `uuid`))");

          // Every existing recent entry gets expired 0.
          database.execSQL("ALTER TABLE `t_server_recent` ADD COLUMN `expired` INTEGER NOT NULL DEFAULT 0");
        }
      };
}
