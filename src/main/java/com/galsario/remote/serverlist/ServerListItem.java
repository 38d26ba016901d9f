/*
 * Tracks one remote machine, identified by the uid of the bean it was built from, which may be
 * seen at several IP:port addresses. Each discovery result goes through updateServer into a map
 * keyed by address, and updateSelectedServer uses the online/work-type policy table to decide
 * which bean is the selected one. Per-machine settings such as resolution, touch mode and OS
 * credentials live in fields. syncWithDB loads them once from ServerDbStore, and the
 * Context-taking setters write them back, all keyed by the uid. getServer and getCandidates copy
 * these settings onto the beans before returning them, and the map also supplies wake-up targets
 * when no online bean is selected.
 */
package com.galsario.remote.serverlist;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerBean.BEServerPack;
import com.galsario.remote.player.SessionEventHandler.TouchMode;
import com.galsario.remote.progress.WakeUpProgress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerListItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger("ST-Probe");
    private ServerBean mServer;
    /**
     * Beans keyed by the "ip:port" string from buildServerKey; writes lock on this map object
     * itself.
     */
    private Map<String, ServerBean> mServerMap = new HashMap<>();
    /**
     * Snapshot taken by clearServerMap; getCandidates returns it while mIsClear is true, so
     * candidates stay available between a clear and the next update.
     */
    private Map<String, ServerBean> mServerMapBak = new HashMap<>();
    private String mTitle;
    private long mLastUpdateTime;
    /**
     * True at construction and after clearServerMap, false after any updateServer.
     */
    private boolean mIsClear = true;

    /**
     * Static, so every item opens its store under the same account name set through setAccount.
     */
    private static String accountName = null;
    private String mUUID;
    /**
     * Set after the first syncWithDB load; later calls skip the store, so values written to it
     * elsewhere are not reloaded.
     */
    private boolean isDbSync = false;
    private String mResolution;
    private TouchMode mTouchMode;
    /**
     * Held only in memory; unlike the OS credentials, no store write exists for it.
     */
    private String mPwd;
    private boolean mEnableCamera;
    private String mOsDomain;
    private String mOsAcct;
    private String mOsPwd;
    private byte[] mPersonalCode;
    /**
     * When true, clearV3Credentials keeps the OS domain, account and password.
     */
    private boolean mSaveOsc;

    private boolean mIsExpanded = false;

    // Indexed by parsePolicyIndex of the current and the candidate server;
    // true means the candidate replaces the current server.
    private final static boolean policyTable[][] = {
            {false, false, false, false},
            {true , false,  true, false},
            {true , false, false, false},
            {true ,  true,  true, false},
    };

    /**
     * Settings start at defaults and are not read from the store here; syncWithDB does that.
     * Because mServer is still null, updateServer makes ref the selected bean.
     */
    public ServerListItem(Context context, ServerBean ref) {
        mUUID = ref.getMacUid();
        mResolution = "server_native";
        mTouchMode = TouchMode.UNDEFINED_MODE;
        updateServer(ref, context);
    }

    public static void setAccount(String account) {
        accountName = account;
    }

    /**
     * load data from data base if this item has not sync with data base.
     */
    public void syncWithDB(Context context) {
        // Each load opens a fresh store for accountName and closes it at the end.
        if (!isDbSync) {
            ServerDbStore serverDbStore = new ServerDbStore();
            serverDbStore.open(context, accountName);

            mResolution = serverDbStore.loadResolution(mUUID);
            if (null == mResolution)
                mResolution = "server_native";

            try {
                int mode = serverDbStore.loadTouchMode(mUUID);
                // A stored ordinal outside TouchMode.values() throws
                // ArrayIndexOutOfBoundsException, which the catch turns into UNDEFINED_MODE, like
                // any other load failure.
                mTouchMode = TouchMode.values()[mode];
            } catch (Exception e) {
                mTouchMode = TouchMode.UNDEFINED_MODE;
            }

            String domain = serverDbStore.loadOsDomain(mUUID);
            String acct = serverDbStore.loadOsAcct(mUUID);
            String pwd = serverDbStore.loadOsPwd(mUUID,context);

            // Saved OS credentials are adopted only when the password is non-empty and at least an
            // account or a domain is too. Adopting them also turns mSaveOsc on.
            if (!TextUtils.isEmpty(pwd) && (!TextUtils.isEmpty(acct) || !TextUtils.isEmpty(domain))) {
                setSaveOsc(true);
                mOsPwd = pwd;
                mOsDomain = domain;
                mOsAcct = acct;
            }

            serverDbStore.close();
            isDbSync = true;
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.mIsExpanded = isExpanded;
    }

    private String getPwd() {
        return mPwd;
    }

    public void setPwd(String mPwd) {
        this.mPwd = mPwd;
    }

    /**
     * setup os user domain.
     */
    public void setOsDomain(String domain) {
        this.mOsDomain = domain;
    }

    /**
     * The Context-taking setters also persist the value under mUUID at once. The one-argument
     * overloads change memory only.
     */
    public void setOsDomain(String domain, Context context) {
        this.mOsDomain = domain;
        ServerDbStore serverDbStore = new ServerDbStore();
        serverDbStore.open(context, accountName);
        serverDbStore.saveOsDomain(mUUID, domain);
        serverDbStore.close();
    }

    public String getOsDomain() {
        return mOsDomain;
    }

    public void setOsAcct(String account) {
        this.mOsAcct = account;
    }

    public void setOsAcct(String account, Context context) {
        this.mOsAcct = account;
        ServerDbStore serverDbStore = new ServerDbStore();
        serverDbStore.open(context, accountName);
        serverDbStore.saveOsAcct(mUUID, account);
        serverDbStore.close();
    }

    public String getOsAcct() {
        return mOsAcct;
    }

    public void setOsPwd(String pwd) {
        this.mOsPwd = pwd;
    }

    public String getOsPwd() {
        return mOsPwd;
    }

    public void setOsPwd(String pwd, Context context) {
        this.mOsPwd = pwd;

        ServerDbStore serverDbStore = new ServerDbStore();
        serverDbStore.open(context, accountName);
        serverDbStore.saveOsPwd(mUUID, pwd, context);
        serverDbStore.close();
    }

    public void setPersonalCode(byte[] personalCode) {
        this.mPersonalCode = personalCode;
    }

    public byte[] getPersonalCode() {
        return mPersonalCode;
    }

    /**
     * Returns the password and empties the field, so a second call returns null.
     */
    public String clearPwd() {
        String pwd = this.mPwd;
        setPwd(null);
        return pwd;
    }


    public void clearV3Credentials(Context context) {
        logger.debug("ServerListItem::clearV3Credentials="+mSaveOsc);

        // Without mSaveOsc, the OS credentials are erased both in memory and in the store. The
        // personal code is only ever held in memory and is always dropped.
        if (!mSaveOsc) {
            setOsDomain(null,context);
            setOsAcct(null, context);
            setOsPwd(null, context);
        }

        setPersonalCode(null);
    }

    public void setSaveOsc(boolean saveOsc) {
        this.mSaveOsc = saveOsc;
    }

    public boolean getSaveOsc() {
        return this.mSaveOsc;
    }

    public String getResolution() {
        return mResolution;
    }

    public void setResolution(String solution, Context context) {
        this.mResolution = solution;

        ServerDbStore serverDbStore = new ServerDbStore();
        serverDbStore.open(context, accountName);

        serverDbStore.saveResolution(mUUID, solution);
        serverDbStore.close();
    }

    private TouchMode getTouchMode() {
        return mTouchMode;
    }

    public void setTouchMode(TouchMode mode, Context context) {
        logger.debug("ServerListItem::setTouchMode="+mode.toString());
        mTouchMode = mode;

        ServerDbStore serverDbStore = new ServerDbStore();
        serverDbStore.open(context, accountName);
        serverDbStore.saveTouchMode(mUUID, mode.ordinal());
        serverDbStore.close();
    }

    public void setMacCamera(boolean enable) {
        // TODO: add sync with DB
        mEnableCamera = enable;
    }

    private boolean getEnableCamera() {
        return mEnableCamera;
    }

    public long getLastUpdate() {
        return mLastUpdateTime;
    }

    public void clearServerMap() {
        synchronized (mServerMap) {
            // The snapshot is copied before clearing, so getCandidates still has the old entries
            // until updateServer sets mIsClear to false.
            mServerMapBak = new HashMap<>(mServerMap);
            mServerMap.clear();
            mIsClear = true;
        }
    }

    public void updateServer(ServerBean server, Context context) {

        String serverKey = buildServerKey(server);

        // Online status is sticky per address: once a bean at this key was online, a later report
        // for the same key is marked online too. This holds until clearServerMap empties the map.
        ServerBean previous = mServerMap.get(serverKey);
        if (null != previous)
            if (previous.getMacOnline())
                server.setMacOnline(true);

        synchronized (mServerMap) {
            mServerMap.put(serverKey, server);
            mIsClear = false;
        }
        // Elapsed time since boot, so getLastUpdate is unaffected by wall-clock changes.
        mLastUpdateTime = SystemClock.elapsedRealtime();

        updateSelectedServer(server);
    }

    public ServerBean updateAll() {
        // Re-selects from scratch, so the result depends on HashMap iteration order when the table
        // does not prefer either bean. It returns null on an empty map, for example right after
        // clearServerMap.
        mServer = null;
        synchronized (mServerMap) {
            for (ServerBean server : mServerMap.values()) {
                updateSelectedServer(server);
            }
        }
        return mServer;
    }

    public ServerBean getServer() {

        // Writes the item's settings into the selected bean itself, so every caller receives a
        // bean already carrying them.
        applyServerSettings(mServer);

        return mServer;
    }

    private void applyServerSettings(ServerBean server) {
        // Resolution and touch mode are written only when non-null. Password, camera, OS
        // credentials and personal code are written even when null, overwriting whatever the bean
        // held.
        if (null != server) {
            // apply resolution and touch mode
            if (null != mResolution)
                server.setMacResolution(mResolution);

            if (null != mTouchMode)
                server.setMacSessionTouchMode(mTouchMode);

            // apply password setting
            server.setMacPwd(mPwd);

            // camera redirection
            server.setMacCamera(mEnableCamera);

            // OS credentials and personal code
            server.setMacOsAcct(mOsAcct);
            server.setMacOsPwd(mOsPwd);
            server.setMacOsDomain(mOsDomain);
            server.setMacPersonalCode(mPersonalCode);
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        ServerBean server = mServer;
        if (server == null)
            sb.append("null");
        else {
            sb.append(server.getMacOnline() ? "online" : "offline");
            sb.append(" TouchMode:" + getTouchMode().ordinal());
            sb.append(" Resolution:" + mResolution);
            sb.append(" OsDomain:" + mOsDomain);
            sb.append(" OsAcct:" + mOsAcct);
            sb.append(server.toLessString());
        }

        sb.append(" clear:" + mIsClear);
        sb.append(" bak size:" + mServerMapBak.size());
        sb.append(" size:" + mServerMap.size());

        int i = 0;
        for (Map.Entry<String, ServerBean> entry : mServerMap.entrySet()) {
            sb.append("\n");
            sb.append(" item[" + i + "]:" + entry.getValue().toLessString());
            i++;
        }

        return sb.toString();
    }

    public boolean equal(ServerBean ref) {
        // Compares by uid against the currently selected bean.
        return mServer.isSameUid(ref);
    }

    public List<ServerBean> getCandidates() {
        List<ServerBean> result;

        synchronized (mServerMap) {
            // While cleared, the snapshot stands in for the empty live map. The settings are then
            // applied to each bean in the copied list.
            if (mIsClear) {
                result = new ArrayList<>(mServerMapBak.values());
            }
            else {
                result = new ArrayList<>(mServerMap.values());
            }
        }

        for (ServerBean bean : result) {
            applyServerSettings(bean);
        }

        return result;
    }

    public boolean isSupportWakeOnLAN() {
        // Only relevant when no bean is selected or the selected one is offline; true if any
        // address entry reports net device type 0.
        if (null == mServer || !mServer.getMacOnline()) {
            synchronized (mServerMap) {
                for (Map.Entry<String, ServerBean> entry : mServerMap.entrySet()) {
                    if (entry.getValue().getMacNetDevType() == 0)
                        return true;
                }
            }
        }
        return false;
    }

    public WakeUpProgress doWakeUp(Context context) {
        WakeUpProgress wakeup = null;

        ServerBean server = getServer();
        // Returns null when the selected bean is online. Otherwise the progress gets one target
        // per type-0 entry, which may be none. getServer also applies settings as a side effect.
        if (null == server || !server.getMacOnline()) {
            wakeup = new WakeUpProgress(context);

            synchronized (mServerMap) {
                for (Map.Entry<String, ServerBean> entry : mServerMap.entrySet()) {
                    ServerBean info = entry.getValue();
                    if (info.getMacNetDevType() == 0) {
                        wakeup.addTarget(info.getMacHWAddr(), info.getMacIP(), info.getMacPort());
                    }
                }
            }
        }

        return wakeup;
    }

    private String buildServerKey(ServerBean server) {
        // Locale.US keeps the port in ASCII digits, so a bean at port 5000 always maps to the same
        // "<ip>:5000" key.
        return String.format(Locale.US, "%s:%d", server.getMacIP(), server.getMacPort());
    }

    private synchronized void updateSelectedServer(ServerBean server) {

        // The pack is captured before selection, so it survives if the newly chosen bean has none.
        BEServerPack pack = (mServer == null) ? null : mServer.getMacBeServerPack();

        if (mServer == null) {
            mServer = server;
        }
        else {
            int currentIndex = parsePolicyIndex(mServer);
            int newIndex = parsePolicyIndex(server);
            // Example: the current bean is offline with work type 2 (index 3) and the candidate is
            // online with work type 1 (index 0). policyTable[3][0] is true, so the candidate
            // replaces it. An index-3 candidate never replaces anything.
            if (policyTable[currentIndex][newIndex])
                mServer = server;
        }

        // The force-auth flag always follows the latest reported bean, even when that bean was not
        // selected.
        if (mServer != null && server != null) {
            mServer.setMacForceAuth(server.getMacForceAuth());
        }

        // keep the previous pack if the selected server has none
        if (pack != null && mServer != null && mServer.getMacBeServerPack() == null) {
            mServer.setMacBeServerPack(pack);
        }
    }

    public static int parsePolicyIndex(ServerBean s) {

        // Index = (online ? 0 : 1) + (workType 2 ? 2 : 0). Examples: online with work type 2 gives
        // 0 + 2 = 2; offline with work type 0 gives 1 + 0 = 1.
        int workType=(2==s.getMacWorkType())?1:0;
        int value = (s.getMacOnline() ? 0 : 1);
        value += (workType << 1);
        return value;
    }
}
