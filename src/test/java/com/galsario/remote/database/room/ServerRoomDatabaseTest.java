package com.galsario.remote.database.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.room.Room;

import com.galsario.remote.database.AddressQuery;
import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.ConnectOptionRecord;
import com.galsario.remote.database.Credential;
import com.galsario.remote.database.FeatureQuery;
import com.galsario.remote.database.FeatureTimeRecord;
import com.galsario.remote.database.MacRecord;
import com.galsario.remote.database.RegionRecord;
import com.galsario.remote.database.ServerInfo;
import com.galsario.remote.database.ServerInfoRecord;
import com.galsario.remote.database.SsoQuery;
import com.galsario.remote.database.User;
import com.galsario.remote.database.HostRecord;
import com.galsario.remote.database.MergeServer;
import com.galsario.remote.database.utils.UserConverter;
import com.galsario.remote.database.viewmodel.ServerViewModel;
import com.galsario.remote.database.viewmodel.repository.CompositeRepository;
import com.galsario.remote.database.viewmodel.CryptoServerViewModel;
import com.galsario.remote.database.viewmodel.MacViewModel;
import com.galsario.remote.database.viewmodel.PlainServerViewModel;
import com.galsario.remote.database.viewmodel.QueryDataViewModel;
import com.galsario.remote.database.viewmodel.RoomViewModel;
import com.galsario.remote.database.viewmodel.ServerUserViewModel;
import com.galsario.remote.database.viewmodel.UserDataViewModel;
import com.galsario.remote.database.viewmodel.UserDataViewModel2;
import com.galsario.remote.database.viewmodel.UsbRecordViewModel;
import com.galsario.remote.database.viewmodel.UserViewModel;
import com.galsario.chat.database.ChatMessage;
import com.galsario.remote.database.viewmodel.repository.ChatRepository;
import com.galsario.remote.database.viewmodel.repository.ContactRepository;
import com.galsario.remote.database.viewmodel.repository.DeviceRepository;
import com.galsario.remote.database.viewmodel.repository.LookupRepository;
import com.galsario.remote.database.viewmodel.repository.QueryKeyRepository;
import com.galsario.remote.database.viewmodel.repository.QueryRepository;
import com.galsario.remote.database.viewmodel.repository.ServerRepository2;
import com.galsario.remote.database.viewmodel.repository.UserIdRepository2;
import com.galsario.remote.database.viewmodel.repository.UserRepository;
import com.galsario.remote.database.viewmodel.repository.ProfileRepository;
import com.galsario.remote.database.viewmodel.repository.SessionRepository;
import com.galsario.remote.database.viewmodel.repository.UserIdRepository;
import com.galsario.remote.AuthFlags;
import com.galsario.remote.usb.AutoRedirectDevice;
import com.galsario.remote.security.Crypto;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// A plain Application: these tests need the database, not the app start.
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class ServerRoomDatabaseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // Each test writes under its own user, since the database instance outlives a test.
    private final String user = UUID.randomUUID().toString();

    // Room refuses queries on the main thread; the program runs them on the database executor.
    private static <T> T onDb(Callable<T> task) throws Exception {
        try {
            return ServerRoomDatabase.EXECUTOR.submit(task).get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    private static Crypto crypto() throws Exception {
        return crypto(new byte[16]);
    }

    private static Crypto crypto(byte[] key) throws Exception {
        return new Crypto.CryptoBuilder()
                .setKey(new SecretKeySpec(key, "AES"))
                .setAlgorithm("AES/CBC/PKCS5Padding")
                .setParameterSpec(new IvParameterSpec(new byte[16]))
                .build();
    }

    @Test
    public void savedAccountKeepsItsPasswordWhenSignedInAgainBySso() throws Exception {
        ServerUserViewModel accounts = new ServerUserViewModel(new ServerRepository2(app), crypto());
        accounts.write(new User(user).setName("carol@example.org").setPasswords("one", null, null).applyAccount(AuthFlags.ofSpid()));
        accounts.write(new User(user).setName("carol@example.org").setSso(true).setPasswords("two", null, null).applyAccount(AuthFlags.ofSso()));

        User stored = onDb(() -> accounts.getByQuery(new SsoQuery(user, null)));
        assertEquals("one", stored.getPlainPwd());
        assertTrue(stored.getSessionManager().isSet(AuthFlags.SPID_FLAG));
        assertTrue(stored.getSessionManager().isSet(AuthFlags.SSO_FLAG));

        // removed again as the program removes a saved account (insert is the @Delete): its password is
        // under this test's key, and the account chooser of a later test in this JVM would list it
        accounts.insert(stored);
        onDb(() -> null);
    }

    @Test
    public void anAccountSavedUnderAnotherKeyLeavesTheNextAccountsPasswordReadable() throws Exception {
        UserConverter accounts = new UserConverter(crypto());
        UserEntity foreign = new UserConverter(crypto(new byte[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}))
                .toRoom(new User(user).setName("dan").setPasswords("theirs", null, null));
        UserEntity own = accounts.toRoom(new User(user).setName("erin").setPasswords("mine", null, null));

        assertNull(accounts.fromRoom(foreign).getPlainPwd());
        assertEquals("mine", accounts.fromRoom(own).getPlainPwd());
    }

    @Test
    public void savedCredentialIsStoredEncryptedAndReadBack() throws Exception {
        ServerRoomDatabase db = ServerRoomDatabase.getInstance(app);
        CryptoServerViewModel vm = new CryptoServerViewModel(
                new ProfileRepository(db.getServerCredentialDao(), db.getSshServerCredentialDao()), crypto());

        vm.write(new Credential(user, "pc-1").setOsAcct("alice").setOsPwd("s3cret"));

        Credential read = onDb(() -> vm.getByQuery(new BaseQuery(user, "pc-1")));
        assertEquals("alice", read.getOsAcct());
        assertEquals("s3cret", read.getOsPwd());
        ServerCredential row = onDb(() -> db.getServerCredentialDao().getCredential(user, "pc-1"));
        assertNotEquals("s3cret", row.osPwd);

        // The SSH login of the same computer is kept apart, one row per domain (host).
        vm.replace(new Credential(user, "pc-1").setOsDomain("10.0.0.5").setOsAcct("root").setOsPwd("pw"));
        vm.replace(new Credential(user, "pc-1").setOsDomain("10.0.0.5").setOsAcct("admin").setOsPwd("pw"));
        List<SshServerCredential> ssh = onDb(() -> db.getSshServerCredentialDao().findByUserIdAndUuid(user, "pc-1"));
        assertEquals(1, ssh.size());
        assertEquals("admin", ssh.get(0).osAccount);
    }

    @Test
    public void connectOptionsAndLocalComputersAreKeptPerUser() throws Exception {
        ServerRoomDatabase db = ServerRoomDatabase.getInstance(app);
        RoomViewModel options = new RoomViewModel(new SessionRepository(db.getServerConnectOptionDao()));
        UserViewModel hosts = new UserViewModel(new UserIdRepository(db.getAddedServerDao()));

        options.write(new ConnectOptionRecord(user, "pc-1", "1920x1080", false, true));
        hosts.write(new HostRecord(user, "10.0.0.5", 3389));
        // the same computer added again: the database thread goes on (a throw there ends the app on a device)
        Thread database = onDb(Thread::currentThread);
        hosts.write(new HostRecord(user, "10.0.0.5", 3389));
        assertSame(database, onDb(Thread::currentThread));

        ConnectOptionRecord option = onDb(() -> options.getByQuery(new BaseQuery(user, "pc-1")));
        assertEquals("1920x1080", option.getResolution());
        assertEquals(Boolean.TRUE, option.getQuic());
        List<HostRecord> added = onDb(() -> hosts.getListByQuery(user));
        assertEquals(1, added.size());
    }

    @Test
    public void aComputersOptionsAndLoginReachTheJobScreensMergedOnTheMainThread() throws Exception {
        ServerRoomDatabase db = ServerRoomDatabase.getInstance(app);
        new RoomViewModel(new SessionRepository(db.getServerConnectOptionDao()))
                .write(new ConnectOptionRecord(user, "pc-9", "1280x720", false, true));
        CryptoServerViewModel credentials = new CryptoServerViewModel(
                new ProfileRepository(db.getServerCredentialDao(), db.getSshServerCredentialDao()), crypto());
        credentials.write(new Credential(user, "pc-9").setOsAcct("alice").setOsPwd("pw"));
        onDb(() -> credentials.getByQuery(new BaseQuery(user, "pc-9")));

        // as ChatActivity, SSHActivity and the file screens read it before they connect
        ServerViewModel servers = new ServerViewModel(new CompositeRepository(db.getServerDetailDao(),
                db.getServerConnectOptionDao(), db.getServerCredentialDao(), db.getServerMacDao()), crypto());
        MergeServer[] stored = new MergeServer[1];
        servers.getLiveByQuery(new BaseQuery(user, "pc-9")).observeForever(server -> stored[0] = server);
        for (int i = 0; i < 300 && stored[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Boolean.TRUE, stored[0].getQuic());
        assertEquals("1280x720", stored[0].getResolution());
        assertEquals("alice", stored[0].getOsAcct());
        assertEquals("pw", stored[0].getOsPwd());
    }

    @Test
    public void accountLookupRegionAndFqdnAreCachedPerUser() throws Exception {
        ServerRoomDatabase db = ServerRoomDatabase.getInstance(app);
        UserDataViewModel lookup = new UserDataViewModel(new LookupRepository(db.getLookupDao()));
        QueryDataViewModel regions = new QueryDataViewModel(new UserRepository(db.getAssociateRegionDao()));
        UserDataViewModel2 fqdn = new UserDataViewModel2(new UserIdRepository2(db.getRegionDao()));

        lookup.write(new ServerInfoRecord(user, "3", 2, "lookup.example"));
        regions.write(new RegionRecord(user, "eu", "Europe"));
        fqdn.write(new ServerInfo(user, "3", "eu", "Europe", new ServerInfo.ApiUrls().setApi("https://api.example")));

        assertEquals("lookup.example", onDb(() -> lookup.getByQuery(user)).fqdn);
        assertEquals("Europe", onDb(() -> regions.getListByQuery(new UserRepository.UserQuery(user, null))).get(0).name);
        assertEquals("https://api.example", onDb(() -> fqdn.getByQuery(user)).apis.getApi());
    }

    @Test
    public void featureTimeLeftAndWakeOnLanMacAreKept() throws Exception {
        ServerRoomDatabase db = ServerRoomDatabase.getInstance(app);
        PlainServerViewModel features = new PlainServerViewModel(new QueryRepository(db.getFeatureDao()));
        MacViewModel macs = new MacViewModel(new QueryKeyRepository(db.getServerMacDao()));

        features.write(new FeatureTimeRecord(user, "srs", "trial", 3600L, 10L));
        macs.write(new MacRecord(user, "pc-1", "00:11:22:33:44:55"));

        assertEquals(Long.valueOf(3600L), onDb(() -> features.getListByQuery(new FeatureQuery(user, null))).get(0).timeLeft);
        assertEquals("00:11:22:33:44:55", onDb(() -> macs.getByQuery(new BaseQuery(user, "pc-1"))).mac);
    }

    @Test
    public void plainInsertAbortsOnConflictWhileReplaceOverwrites() throws Exception {
        ServerRoomDatabase db = ServerRoomDatabase.getInstance(app);
        AddedServerDao added = db.getAddedServerDao();
        onDb(() -> { added.insertOrAbort(new AddedServerEntity(user, "host", 22)); return null; });
        try {
            onDb(() -> { added.insertOrAbort(new AddedServerEntity(user, "host", 22)); return null; });
            fail("second insert of the same key must abort");
        } catch (SQLiteConstraintException expected) {
        }

        ServerMacDao macs = db.getServerMacDao();
        onDb(() -> { macs.insertOrReplace(new ServerMac(user, "pc-1", "aa")); return null; });
        onDb(() -> { macs.insertOrReplace(new ServerMac(user, "pc-1", "bb")); return null; });
        List<ServerMac> rows = onDb(() -> macs.findAllByUserId(user));
        assertEquals(1, rows.size());
        assertEquals("bb", rows.get(0).mac);
    }

    @Test
    public void recentSessionIsRecordedAndTypeTenReplacesTypeFour() throws Exception {
        DeviceRepository recents = new DeviceRepository(app);
        recents.write(new ServerRecent(user, "pc-1", 4));
        assertEquals(4, onDb(() -> recents.queryList(new AddressQuery(user, null, 0))).get(0).sessionType);

        recents.write(new ServerRecent(user, "pc-1", 10));
        assertNull(onDb(() -> recents.queryOne(new AddressQuery(user, "pc-1", 4))));
        assertEquals(1, onDb(() -> recents.queryList(new AddressQuery(user, null, 0))).size());
    }

    @Test
    public void deletingAMessageCascadesToItsPages() throws Exception {
        MessageDao dao = ServerRoomDatabase.getInstance(app).getMessageDao();
        int key = Math.abs(user.hashCode());
        MessageEntity message = new MessageEntity(key);
        message.userId = user;
        MessagePageEntity page = new MessagePageEntity();
        page.messageKey = key;
        page.userId = user;
        onDb(() -> { dao.insertAll(message); dao.insertPages(page); return null; });
        assertEquals(1, onDb(() -> dao.findPagesByKey(user, key)).size());

        onDb(() -> { dao.deleteByKey(key); return null; });
        assertTrue(onDb(() -> dao.findPagesByKey(user, key)).isEmpty());
    }

    @Test
    public void chatMessageStaysAfterItsConversationIsMarkedRead() throws Exception {
        ChatRepository history = new ChatRepository(ServerRoomDatabase.getInstance(app).getChatMessageDao());
        history.saveMessage(new ChatMessage.Builder().setPeerId(user).setMessage("pc-1").setExtra("hi")
                .setDirection(1).setTimestamp(1L).build());
        assertEquals(1, onDb(() -> history.findByUserIdAndUuidAndStatus(user, "pc-1", 1)).size());

        history.resetStatusByUserIdAndUuid(user, "pc-1");
        assertTrue(onDb(() -> history.findByUserIdAndUuidAndStatus(user, "pc-1", 1)).isEmpty());
        assertEquals("hi", onDb(() -> history.findByUserIdAndUuid(user, "pc-1")).get(0).extra);
    }

    // the app keeps one store per user (RemoteApp.getAutoRedirectStore) and reads each computer's list before a session
    @Test
    public void autoRedirectDevicesAreAddedOnceToTheirOwnComputer() throws Exception {
        UsbDao dao = ServerRoomDatabase.getInstance(app).getUsbDao();
        onDb(() -> { dao.insertOrReplace(new UsbEntity(user, "pc-1", Arrays.asList("0x00010x0001A"))); return null; });
        UsbRecordViewModel store = new UsbRecordViewModel(new ContactRepository(dao), user);
        List<?>[] pc1 = new List<?>[1];
        store.getDevices("pc-1").observeForever(list -> pc1[0] = list);
        for (int i = 0; i < 300 && pc1[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        store.insertDevice("pc-2", new AutoRedirectDevice(2, 2, "B"));
        for (int i = 0; i < 300 && onDb(() -> dao.getByUserAndUuid(user, "pc-2")) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        store.insertDevice("pc-2", new AutoRedirectDevice(3, 3, "C"));
        onDb(() -> null);
        assertEquals(Arrays.asList("0x00020x0002B", "0x00030x0003C"), onDb(() -> dao.getByUserAndUuid(user, "pc-2")).usbList);
        assertEquals(Arrays.asList("0x00010x0001A"), onDb(() -> dao.getByUserAndUuid(user, "pc-1")).usbList);
    }

    // turning auto-redirect off for a device without a serial number (UsbRedirectionFragment)
    @Test
    public void autoRedirectOfADeviceWithoutSerialNumberIsRemovedWhenTurnedOff() throws Exception {
        UsbDao dao = ServerRoomDatabase.getInstance(app).getUsbDao();
        onDb(() -> { dao.insertOrReplace(new UsbEntity(user, "pc-3", Arrays.asList("0x00040x0004", "0x00050x0005E"))); return null; });
        UsbRecordViewModel store = new UsbRecordViewModel(new ContactRepository(dao), user);

        store.replaceDevice("pc-3", new AutoRedirectDevice(4, 4, null));
        for (int i = 0; i < 300 && onDb(() -> dao.getByUserAndUuid(user, "pc-3")).usbList.size() == 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList("0x00050x0005E"), onDb(() -> dao.getByUserAndUuid(user, "pc-3")).usbList);
    }

    @Test
    public void usbListRoundTripsThroughItsConverter() throws Exception {
        UsbDao dao = ServerRoomDatabase.getInstance(app).getUsbDao();
        onDb(() -> { dao.insertOrReplace(new UsbEntity(user, "pc-1", Arrays.asList("a:1", "b,2"))); return null; });
        assertEquals(Arrays.asList("a:1", "b,2"), onDb(() -> dao.getByUserAndUuid(user, "pc-1")).usbList);
    }

    @Test
    public void everyMigrationBringsVersionOneToTheCurrentSchema() throws Exception {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("v1.db"), null);
        for (String sql : VERSION_1) {
            old.execSQL(sql);
        }
        old.execSQL("INSERT INTO t_server_credential VALUES ('u', 'pc', 'dom', 'alice', 'pwd')");
        old.execSQL("INSERT INTO t_server_resolution VALUES ('u', 'pc', '800x600')");
        old.execSQL("INSERT INTO t_server_recent (userId, uuid, sessionType, devType, startTimestamp, port, shareCategory)"
                + " VALUES ('u', 'pc', 1, 0, 5, 0, 0)");
        old.setVersion(1);
        old.close();

        ServerRoomDatabase db = Room.databaseBuilder(app, ServerRoomDatabase.class, "v1.db")
                .addMigrations(ServerRoomDatabase.MIGRATION_1_2, ServerRoomDatabase.MIGRATION_2_3,
                        ServerRoomDatabase.MIGRATION_3_4, ServerRoomDatabase.MIGRATION_4_5,
                        ServerRoomDatabase.MIGRATION_5_6, ServerRoomDatabase.MIGRATION_6_7,
                        ServerRoomDatabase.MIGRATION_7_8, ServerRoomDatabase.MIGRATION_8_9,
                        ServerRoomDatabase.MIGRATION_9_10, ServerRoomDatabase.MIGRATION_10_11)
                .build();

        assertEquals("800x600", onDb(() -> db.getServerConnectOptionDao().findByUserIdAndUuid("u", "pc")).resolution);
        assertEquals("alice", onDb(() -> db.getServerCredentialDao().getCredential("u", "pc")).osAcct);
        ServerRecent recent = onDb(() -> db.getServerRecentDao().getByKey("u", "pc", 1));
        assertEquals(0, recent.srsType);
        db.close();
    }

    // The schema before MIGRATION_1_2: what the migrations do not create or change is as it is now.
    private static final String[] VERSION_1 = {
        "CREATE TABLE `t_server_credential` (`userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `osDomain` TEXT, `osAcct` TEXT, `osPwd` TEXT, PRIMARY KEY(`userId`, `uuid`))",
        "CREATE TABLE `t_server_resolution` (`userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `resolution` TEXT, PRIMARY KEY(`userId`, `uuid`))",
        "CREATE TABLE `t_server_mac` (`userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `mac` TEXT, PRIMARY KEY(`userId`, `uuid`))",
        "CREATE TABLE `t_added_server` (`userId` TEXT NOT NULL, `host` TEXT NOT NULL, `port` INTEGER NOT NULL, PRIMARY KEY(`userId`, `host`, `port`))",
        "CREATE TABLE `t_region` (`userId` TEXT NOT NULL, `code` TEXT NOT NULL, `name` TEXT, `version` TEXT NOT NULL, `json` TEXT NOT NULL, PRIMARY KEY(`userId`))",
        "CREATE TABLE `t_lookup` (`userId` TEXT NOT NULL, `version` TEXT NOT NULL, `infraGen` INTEGER NOT NULL, `fqdn` TEXT NOT NULL, PRIMARY KEY(`userId`))",
        "CREATE TABLE `t_associate_region` (`userId` TEXT NOT NULL, `code` TEXT NOT NULL, `name` TEXT, PRIMARY KEY(`userId`, `code`))",
        "CREATE TABLE `t_iap_receipt` (`userId` TEXT NOT NULL, `storeUserId` TEXT, `sku` TEXT NOT NULL, `transaction` TEXT, `purchaseToken` TEXT, `timeStamp` TEXT, `price` TEXT, `currency` TEXT, PRIMARY KEY(`userId`, `sku`))",
        "CREATE TABLE `t_server_recent` (`userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `sessionType` INTEGER NOT NULL, `name` TEXT, `devType` INTEGER NOT NULL, `startTimestamp` INTEGER NOT NULL, `hostname` TEXT, `resolution` TEXT, `port` INTEGER NOT NULL, `shareToken` TEXT, `shareCategory` INTEGER NOT NULL, PRIMARY KEY(`userId`, `uuid`, `sessionType`))",
        "CREATE TABLE `t_feature` (`userId` TEXT NOT NULL, `feature` TEXT NOT NULL, `kind` TEXT, `time_left` INTEGER, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`userId`, `feature`))",
        "CREATE TABLE `t_user` (`userId` TEXT NOT NULL, `name` TEXT, `pwd` TEXT, `sso` INTEGER NOT NULL, `gateway` TEXT, `lastLogin` INTEGER NOT NULL, `alias` TEXT, PRIMARY KEY(`userId`))",
    };
}
