/*
 * Runs one remote-session connection attempt in the thread's run method, then reports the outcome
 * to a listener. run waits until the native layer reports its session state as idle, and stops
 * with -90 if the server list is missing or empty. It then expands a group entry through a cloud
 * task and checks shared-server and password requirements. Next it picks a server, by handshake or
 * by lowest work type, validates it and handles relay keys, then connects through JNILib, directly
 * or through a retrying pre-login path. Each step writes resultCode and returns early on failure,
 * and serverList and serverStatus must be supplied through setSessionServers before run reads
 * them. interrupt cancels any cloud task it started before interrupting the thread.
 */
package com.galsario.remote.progress;

import android.content.Context;
import android.text.TextUtils;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.ProgressStateBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.ServerStatusBean;
import com.galsario.remote.cloud.portal.PortalManager;
import com.galsario.remote.cloud.xml.BraravikServiceXML;
import com.galsario.remote.cloud2.CloudManager;
import com.galsario.remote.cloud2.task.CloudAccessTask;
import com.galsario.remote.cloud2.task.TaskResult;
import com.galsario.remote.cloud2.task.TaskRunner;
import com.galsario.remote.config.AppMode;
import com.galsario.remote.serverlist.ServerListFilter;
import com.galsario.remote.utils.StLogger;
import com.galsario.remote.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

public class STSessionConnectThread extends ThreadHelper {
    final static StLogger log = StLogger.instance("ST-Main", 3);

    /**
     * Starts at 0 and is overwritten by whichever step fails, or by the native auth result in
     * doSessionConnect; run sends it with state in the final ProgressStateBean.
     */
    private int resultCode = 0;
    /**
     * Stays 5 unless doThreadConnect reaches its last step uninterrupted, where it becomes 3 on
     * success; every early return leaves it at 5.
     */
    private int state = 5;
    /**
     * Null until a handshake or the lowest-work-type pick runs; the group and shared steps may
     * replace serverList first, so the pick is made from the replaced list.
     */
    private ServerBean selectedServer = null;
    private List<ServerBean> serverList = null;
    /**
     * Holds the flags that choose the path: bPreLogin, bGroupInfoReady, bHandshakeRequired,
     * bNeedDelay, bNeedChkResolution and bNeedChkVersion. The checks in doThreadConnect and
     * doSessionConnect treat null as all flags off.
     */
    private ServerStatusBean serverStatus = null;
    private CloudManager cloudManager = null;
    /**
     * Used only in log lines and in the ProgressStateBean passed to the listener.
     */
    private double sessionId;
    private ServerInfoBean serverInfo = null;
    /**
     * These three task references are kept so interrupt can cancel whichever cloud request was
     * started.
     */
    private TaskRunner connectTask = null;
    private CloudAccessTask featureTask = null;
    private TaskRunner groupTask = null;
    /**
     * startTime is set just before the native connect call; endTime only when that call returns 0.
     */
    private Date startTime = null;
    private Date endTime = null;
    private Context context;

    protected OnStateChangedListener listener;

    /**
     * Called at most once per run, on the thread executing run, and only when the thread was not
     * interrupted.
     */
    public interface OnStateChangedListener {
        void onStateChanged(ProgressStateBean bean);
    }

    public STSessionConnectThread(Context context, double sessionId) {
        // CloudManager is fetched once here and then used for the account, the password, the SC
        // UUID and all cloud tasks.
        cloudManager = CloudManager.getInstance(context);
        this.context = context;
        this.sessionId = sessionId;
    }

    public ServerInfoBean getServerInfo() {
        return this.serverInfo;
    }

    public ServerBean getServer() {
        // Before a server is selected, this falls back to the first list entry, or null when there
        // is no list or it is empty.
        if (this.selectedServer == null) {
            return (this.serverList != null && this.serverList.size() > 0) ? this.serverList.get(0) : null;
        }
        return this.selectedServer;
    }

    public ServerStatusBean getServerStatus() {
        return this.serverStatus;
    }

    public Date getStartTime() {
        return this.startTime;
    }

    public Date getEndTime() {
        return this.endTime;
    }

    /**
     * Runs the listener on the calling thread, which is the connect thread when called from run.
     */
    protected void notifyProgress(ProgressStateBean stateBean) {
        if (listener != null) {
            listener.onStateChanged(stateBean);
        }
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    private void setServerList(List<ServerBean> serverList) {
        this.serverList = serverList;
    }

    /**
     * Replaces the list and copies the user's per-server settings from ref onto every returned
     * server: password, resolution, touch mode, camera, OS account, password and domain, and
     * personal code. This way the later auth checks and connect see them. Null arguments fail the
     * JUnit asserts with an AssertionFailedError.
     */
    private void updateSessionServerList(List<ServerBean> list, ServerBean ref) {
        if (log.dable()) {
            log.d("STSessionConnectThread::updateSessionServerList");
        }
        Assert.assertNotNull(list);
        Assert.assertNotNull(ref);
        this.serverList = list;
        for (ServerBean server : this.serverList) {
            server.setMacPwd(ref.getMacPwd());
            server.setMacResolution(ref.getMacResolution());
            server.setMacSessionTouchMode(ref.getMacSessionTouchMode());
            server.setMacCamera(ref.getMacCamera());
            server.setMacOsAcct(ref.getMacOsAcct());
            server.setMacOsPwd(ref.getMacOsPwd());
            server.setMacOsDomain(ref.getMacOsDomain());
            server.setMacPersonalCode(ref.getMacPersonalCode());
        }
    }

    private void setServerStatus(ServerStatusBean status) {
        this.serverStatus = status;
    }

    public void setSessionServers(List<ServerBean> serverList, ServerStatusBean status) {
        setServerList(serverList);
        setServerStatus(status);
    }

    private void setNativeOption(Boolean directMode) {
        // Passes 0 for true and 1 for false to native option -1.
        JNILib.nativeSetOption(-1, ((directMode) ? 0 : 1));
    }

    private void clearRelayKey() {
        // Only work type 2 servers have their relay key blanked; selectedServer must be non-null
        // here.
        if (2 == this.selectedServer.getMacWorkType()) {
            this.selectedServer.setMacRelayKey("");
        }
    }

    @Override
    public void run() {
        if (log.dable()) {
            log.d("SessionConnectThread::run+ Sid=" + this.sessionId);
        }
        // An interrupt before start skips the whole attempt.
        if (!isInterrupted()) {
            doThreadConnect();
        }
        // After an interrupt no progress is sent, so whoever cancelled receives no result for this
        // run.
        if (!isInterrupted()) {
            notifyProgress(new ProgressStateBean(this.state, this.sessionId, this.resultCode));
        }
        if (log.dable()) {
            log.d("SessionConnectThread::run- Sid=" + this.sessionId);
        }
    }

    private void doThreadConnect() {
        boolean bRet = true;
        // waitSessionIdle returns false only once the thread is interrupted, so run sends nothing
        // afterwards.
        if (!waitSessionIdle()) {
            return;
        }
        try {
            // getFirstServer throws NullPointerException for a null or empty list or a null first
            // entry, and the catch turns each of those into -90.
            if (STSessionConnectThread.getFirstServer(this.serverList) == null) {
                this.resultCode = -90;
                if (log.wable()) {
                    log.w("SessionConnectThread::doThreadConnect failed,no peer to connect Sid=" + this.sessionId);
                }
                return;
            }
        } catch (NullPointerException ex) {
            this.resultCode = -90;
            if (log.wable()) {
                log.w("SessionConnectThread::doThreadConnect failed,no peer to connect Sid=" + this.sessionId);
            }
            return;
        }

        // Group expansion runs only in enterprise mode, for a group first entry, with a status
        // present and neither bPreLogin nor bGroupInfoReady set. A successful fetch sets
        // bGroupInfoReady, so a later run with the same status object skips this step.
        if (!isInterrupted() && AppMode.isEnterprise() && STSessionConnectThread.getFirstServer(this.serverList).isGroup()
                && (this.serverStatus != null)
                && (!(this.serverStatus.bPreLogin || this.serverStatus.bGroupInfoReady))) {
            bRet = doGetGroupServer(STSessionConnectThread.getFirstServer(this.serverList));
            if (!bRet) {
                if (log.wable()) {
                    log.w("SessionConnectThread::doGetGroupServer failed Sid=" + this.sessionId);
                }
                return;
            }
        }
        if (!isInterrupted() && STSessionConnectThread.getFirstServer(this.serverList).isShared()) {
            // A successful shared check replaces serverList, so the auth check below reads the
            // first entry of the new list, which now carries the copied settings.
            bRet = doSessionSharedAuthCheck(STSessionConnectThread.getFirstServer(this.serverList));
            if (!bRet) {
                if (log.wable()) {
                    log.w("SessionConnectThread::doSessionSharedAuthCheck failed Sid=" + this.sessionId);
                }
                return;
            }

            bRet = doSessionAuthCheck(STSessionConnectThread.getFirstServer(this.serverList));
            if (!bRet) {
                if (log.wable()) {
                    log.w("SessionConnectThread::doSessionForceAuthCheck failed Sid=" + this.sessionId);
                }
                return;
            }
        }

        if (!isInterrupted()) {
            // Handshake failure gives -90 here. Without bHandshakeRequired the server with the
            // lowest work type is taken and validated below.
            if ((this.serverStatus != null) && this.serverStatus.bHandshakeRequired) {
                this.selectedServer = doHandshake(this.serverList);
                bRet = (this.selectedServer != null);
                if (!bRet) {
                    if (log.wable()) {
                        log.w("SessionConnectThread::doSessionHandshake failed Sid=" + this.sessionId);
                    }
                    this.resultCode = -90;
                    return;
                }
            } else {
                this.selectedServer = findHighestWorkTypeServer(this.serverList);
            }
        }
        if (!isInterrupted()) {
            // Also covers a null selection, which gives -90.
            bRet = doSessionValidCheck();
            if (!bRet) {
                if (log.wable()) {
                    log.w("SessionConnectThread::doSessionValidCheck failed Sid=" + this.sessionId);
                }
                return;
            }
        }

        if (!isInterrupted()) {
            bRet = doSessionAuthCheck(this.selectedServer);
            if (!bRet) {
                if (log.wable()) {
                    log.w("SessionConnectThread::doSessionForceAuthCheck failed Sid=" + this.sessionId);
                }
                return;
            }
        }

        if (!isInterrupted()) {
            bRet = doRelayKeyCheck();
            if (!bRet) {
                return;
            }
        }

        if (!isInterrupted()) {
            // With bPreLogin the connect goes through doPreLogin's delayed retries; otherwise it
            // connects once directly.
            if ((this.serverStatus != null) && this.serverStatus.bPreLogin) {
                bRet = doPreLogin();
            } else if (!isInterrupted()) {
                bRet = doSessionConnect();
            }
        }

        if (!isInterrupted()) {
            // bRet reflects the last step run, so a failed connect sets 5 explicitly.
            this.state = bRet ? 3 : 5;
        }
    }

    private boolean waitSessionIdle() {
        boolean bRet = false;
        // Polls the native session state every second; -1 ends the wait and switches the native
        // option to direct mode.
        int Session_State = 1;
        if (log.vable()) {
            log.v("SessionConnectThread::waitSessionIdle+ Sid=" + this.sessionId);
        }
        try {
            while (!isInterrupted()) {
                Session_State = JNILib.nativeGetSessionST();
                if (-1 == Session_State) {
                    setNativeOption(true);
                    bRet = true;
                    break;
                } else {
                    Thread.sleep(1000);
                }
                if (log.vable()) {
                    log.v("SessionConnectThread::waitSessionIdle SessionST:" + Session_State + " Sid=" + this.sessionId);
                }
            }
        } catch (InterruptedException ex) {
            // The sleep clears the interrupt flag when it throws; setting it again lets the
            // isInterrupted checks in run and doThreadConnect see it.
            Thread.currentThread().interrupt();
            bRet = false;
        }
        if (log.vable()) {
            log.v("SessionConnectThread::waitSessionIdle- <ret>=" + bRet + " Sid=" + this.sessionId);
        }
        return bRet;
    }

    private TaskResult requestSessionInfo(ServerBean server) {
        // Task type 4 for this server; stored in connectTask so interrupt can cancel it.
        connectTask = new TaskRunner(cloudManager.createTask(4, server));
        return connectTask.execute();
    }

    private boolean doFeatureCheck() {
        if (log.vable()) {
            log.v("SessionConnectThread::doFeatureCheck: Sid=" + this.sessionId);
        }
        // Task type 5's own result is not read; the answer comes from PortalManager after the task
        // has run.
        featureTask = cloudManager.createTask(5, new Object[]{});
        featureTask.execute();
        return PortalManager.getInstance().isFeatureAvailable();
    }

    private boolean doSessionValidCheck() {
        boolean bRet = false;
        if (this.selectedServer == null) {
            this.resultCode = -90;
        } else {
            bRet = true;
            if (log.dable()) {
                log.d("doThreadConnect::doSessionValidCheck: " + this.selectedServer.toString());
            }
            // A server passes only with a non-empty UID, a non-empty IP and the online flag set;
            // anything else gives -90.
            if (TextUtils.isEmpty(this.selectedServer.getMacUid()) || TextUtils.isEmpty(this.selectedServer.getMacIP()) || !this.selectedServer.getMacOnline()) {
                this.resultCode = -90;
                bRet = false;
            }
        }
        return bRet;
    }

    private boolean doSessionSharedAuthCheck(ServerBean mSessionBean) {
        boolean bRet = false;
        if (log.vable()) {
            log.v("doSessionSharedAuthCheck+");
        }
        // A null bean returns false and leaves resultCode untouched; a server that is not shared
        // passes without any cloud call.
        if (mSessionBean != null) {
            if (!mSessionBean.isShared()) {
                if (log.vable()) {
                    log.v("STSessionConnectThread::doSessionSharedAuthCheck server not shared, mSessionBean:" + mSessionBean.toLessString());
                }
                bRet = true;
            } else {
                // Task type 16 looks up the shared service by the entry's shared token.
                TaskRunner getinfo_task = new TaskRunner(cloudManager.createTask(16, new Object[]{mSessionBean.getSharedToken()}));
                TaskResult getinfo_result = getinfo_task.execute();
                if (log.vable()) {
                    log.v("doSessionSharedAuthCheck, GETSERVICE get result=" + getinfo_result);
                }
                // Status 1 is success, 2 maps to -96 and 13 to -70. Any other status, a null
                // result or a different task type gives -90.
                if (getinfo_result != null && 16 == getinfo_result.taskType) {
                    if (1 == getinfo_result.status) {
                        if (log.vable()) {
                            log.v("STSessionConnectThread::doSessionSharedAuthCheck response:" + getinfo_result + " extraData:" + getinfo_result.extras);
                        }
                        BraravikServiceXML xml = (BraravikServiceXML) getinfo_result.extras.getSerializable(BraravikServiceXML.class.getSimpleName());
                        List<ServerBean> server_list = (List<ServerBean>) getinfo_result.extras.getSerializable(ServerBean.class.getSimpleName());
                        if (log.vable()) {
                            log.v("STSessionConnectThread::doSessionSharedAuthCheck server:" + xml.getServer().getName());
                        }
                        if ((server_list != null) && (server_list.size() > 0)) {
                            // The returned servers take over the user's settings from the shared
                            // entry, require a handshake, and each receives the credential from
                            // the returned service XML.
                            updateSessionServerList(server_list, mSessionBean);
                            this.serverStatus.bHandshakeRequired = true;
                            for (ServerBean ref : server_list) {
                                ref.setSharedCredential(xml.getInfo().getCredential());
                            }
                            bRet = true;
                        } else {
                            bRet = false;
                        }
                    } else if (2 == getinfo_result.status) {
                        this.resultCode = -96;
                    } else if (13 == getinfo_result.status) {
                        this.resultCode = -70;
                    } else {
                        this.resultCode = -90;
                    }
                } else {
                    this.resultCode = -90;
                }
                if (log.vable()) {
                    log.v("doSessionSharedAuthCheck-, ret=" + bRet);
                }
            }
        }
        return bRet;
    }

    private boolean doGetGroupServer(ServerBean mSessionBean) {
        boolean bRet = false;
        if (mSessionBean != null) {
            // A non-group entry is logged as an error and returns false without setting
            // resultCode.
            if (!mSessionBean.isGroup()) {
                if (log.eable()) {
                    log.e("doGetGroupServer -- " + mSessionBean.getMacName() + " is not a group!");
                }
            } else {
                groupTask = new TaskRunner(cloudManager.createTask(100, mSessionBean));
                TaskResult result = groupTask.execute();
                // Only status 1 with task type 100 and a non-empty list under "BUNDLE_KEY_SEVERS"
                // succeeds. A status other than 1 gives -90.
                if (result.status == 1) {
                    switch (result.taskType) {
                        case 100:
                            if (result.extras != null) {
                                List<ServerBean> servers = (List<ServerBean>) result.extras.getSerializable("BUNDLE_KEY_SEVERS");
                                if ((servers != null) && (servers.size() > 0)) {
                                    if (log.vable()) {
                                        for (ServerBean server : servers) {
                                            log.i("STSessionConnectThread::doGetGroupServer " + server.toLessString());
                                        }
                                    }
                                    // Marks that a handshake is needed to pick among the group's
                                    // servers and that the group is already expanded, which stops
                                    // doThreadConnect from fetching it again.
                                    this.serverStatus.bHandshakeRequired = true;
                                    this.serverStatus.bGroupInfoReady = true;
                                    updateSessionServerList(servers, mSessionBean);
                                    bRet = true;
                                }
                            }
                            break;
                        default:
                            bRet = false;
                            break;
                    }
                } else {
                    this.resultCode = -90;
                    bRet = false;
                }
            }
        }
        return bRet;
    }

    private boolean doRelayKeyCheck() {
        boolean bRet = true;
        // Only work type 2 needs this step. Enterprise mode skips the feature check through the
        // short-circuit OR. Otherwise an unavailable feature gives -95, and that is the only case
        // that returns false.
        if (2 == this.selectedServer.getMacWorkType()) {
            clearRelayKey();
            if (AppMode.isEnterprise() || doFeatureCheck()) {
                // A non-success session info status records -96 for status 2 or -90 for others; a
                // null result records nothing.
                TaskResult connectResult = requestSessionInfo(this.selectedServer);
                if (connectResult != null && 1 != connectResult.status) {
                    if (2 == connectResult.status) {
                        this.resultCode = -96;
                    } else {
                        this.resultCode = -90;
                    }
                }
            } else {
                this.resultCode = -95;
                bRet = false;
            }
        }
        return bRet;
    }

    private boolean doSessionAuthCheck(ServerBean server) {
        boolean bRet = true;
        // For V3 auth with an OS credential required, && binds tighter than ||. So with account ""
        // and domain "" it fails (-71), and with an empty OS password it fails regardless of the
        // account (-71). Otherwise only a required but empty password fails, giving -94.
        if (server.isV3Auth()) {
            if (server.isOscRequired()) {
                if (TextUtils.isEmpty(server.getMacOsAcct()) && TextUtils.isEmpty(server.getMacOsDomain()) || TextUtils.isEmpty(server.getMacOsPwd())) {
                    this.resultCode = -71;
                    bRet = false;
                }
            } else {
                if (server.isPWDRequired() && TextUtils.isEmpty(server.getMacPwd())) {
                    this.resultCode = -94;
                    bRet = false;
                }
            }
        } else {
            if (server.isPWDRequired() && TextUtils.isEmpty(server.getMacPwd())) {
                this.resultCode = -94;
                bRet = false;
            }
        }
        return bRet;
    }

    private boolean doPreLogin() {
        boolean bRet = false;
        // Up to three tries, each after a 10 s sleep, and each repeats the handshake before
        // connecting; the first successful connect ends the loop.
        for (int i = 0; i < 3; i++) {
            try {
                Thread.sleep(10000);
            } catch (InterruptedException ex) {
                // With the flag set again, the sleeps of the remaining tries throw at once and the
                // isInterrupted checks skip their handshake and connect, so the loop ends quickly.
                Thread.currentThread().interrupt();
            }
            if (log.dable()) {
                log.d("STSessionConnectThread::doPreLogin: reTry[" + i + "]");
            }
            if (!isInterrupted()) {
                this.selectedServer = doHandshake(this.serverList);
                bRet = (this.selectedServer != null);
            }
            if (bRet && !isInterrupted()) {
                bRet = doSessionConnect();
                if (bRet) {
                    break;
                }
            }
            if (log.dable()) {
                log.d("STSessionConnectThread::doPreLogin: reTry[" + i + "] failed");
            }
        }
        return bRet;
    }

    private boolean doRelayCheck() {
        boolean bRet = true;
        // A null result counts as success. Any status other than 1 fails, with -96 for status 2
        // and -90 otherwise.
        TaskResult connectResult = requestSessionInfo(this.selectedServer);
        if (connectResult != null && 1 != connectResult.status) {
            if (2 == connectResult.status) {
                this.resultCode = -96;
            } else {
                this.resultCode = -90;
            }
            bRet = false;
        }
        return bRet;
    }

    // Keeps the first server with the lowest work type.
    private static final ServerBean findHighestWorkTypeServer(List<ServerBean> mList) {
        // Example with work types [2, 1, 1]: the entry at index 1 is kept, because the strict <
        // ignores the later tie. A null or empty list returns null.
        ServerBean highServer = null;
        if ((mList != null) && (mList.size() > 0)) {
            Iterator<ServerBean> mSList = mList.iterator();
            while (mSList.hasNext()) {
                ServerBean server = mSList.next();
                if ((null == highServer) || (server.getMacWorkType() < highServer.getMacWorkType())) {
                    highServer = server;
                }
            }
        }
        return highServer;
    }

    private static final ServerBean findHighestServer(ServerBean[] ServerBeanlist) {
        // Copies the array into a list so the same lowest-work-type selection is reused.
        List<ServerBean> ServerBeans = new ArrayList<ServerBean>(Arrays.asList(ServerBeanlist));
        return STSessionConnectThread.findHighestWorkTypeServer(ServerBeans);
    }

    private static final ServerBean getFirstServer(List<ServerBean> mList) {
        // Throws rather than returning null; doThreadConnect relies on catching it.
        ServerBean mServer = null;
        if ((mList != null) && (mList.size() > 0)) {
            mServer = mList.get(0);
        }
        if (mServer == null) {
            throw new NullPointerException("empty server list");
        }
        return mServer;
    }

    private static final ServerBean doHandshake(List<ServerBean> mList) {
        ServerBean highServer = null;
        // The JUnit asserts fail on a null or empty list before any network work.
        Assert.assertNotNull(mList);
        Assert.assertTrue(mList.size() > 0);
        if (log.dable()) {
            log.d("STSessionConnectThread:doHandshake+ <Count:" + mList.size() + ">");
            for (ServerBean ref : mList) {
                if (log.dable()) {
                    log.d("doHandshake: [ " + ref.getMacIP() + " : " + ref.getMacPort() + " ]");
                }
            }
        }
        // Only servers that answer the handshake are returned; a null array means none did.
        ServerBean[] pLists = ServerListFilter.handshake(mList, 15, false);
        if (log.dable() && (pLists != null)) {
            for (int i = 0; i < pLists.length; ++i) {
                if (log.dable()) {
                    log.d("doHandshake: [ " + pLists[i].getMacIP() + " : " + pLists[i].getMacPort() + " ] - Ok");
                }
            }
        }
        if (pLists != null) {
            // The best responder is matched back to its entry in mList by UID, IP and port. That
            // entry receives the force-auth, LAN SSL and work-type values from the handshake and
            // is marked online. It is returned so the user settings copied earlier stay attached.
            // No match returns null.
            ServerBean bestServer = STSessionConnectThread.findHighestServer(pLists);
            for (ServerBean server : mList) {
                if (server.isSameUid(bestServer) && server.isSameIp(bestServer) && server.isSamePort(bestServer)) {
                    server.setMacForceAuth(bestServer.getMacForceAuth());
                    server.setMacIsLanSSL(bestServer.getMacIsLanSSL());
                    server.setMacWorkType(bestServer.getMacWorkType());
                    server.setMacOnline(true);
                    highServer = server;
                    break;
                }
            }
        }
        if (log.dable()) {
            log.d("SessionConnectThread:doSessionHandshake, <Count:" + mList.size() + "> <Size:" + ((pLists != null) ? pLists.length : 0) + ">");
        }
        if (log.dable()) {
            log.d("SessionConnectThread:doSessionHandshake- ret=" + ((null == highServer) ? highServer : highServer.toLessString()));
        }
        return highServer;
    }

    private boolean doSessionConnect() {
        boolean bRet = false;
        if (log.vable()) {
            log.v("SessionConnectThread::doSessionConnect+ Sid=" + this.sessionId);
        }
        final String account = this.cloudManager.getAccount();
        final String password = this.cloudManager.getPassword();
        String macPassword = this.selectedServer.getMacPwd();
        // The auth key is derived from the selected server, the cloud account and password, and
        // the server password; calculateWidthAndHeight runs before the connect reads the size.
        byte key[] = AuthKeyGenerator.generateKey(this.selectedServer, account, password, macPassword);
        this.selectedServer.setMacAuthKey(key);
        this.selectedServer.calculateWidthAndHeight();
        // bNeedDelay adds a 4 s wait before connecting. An interrupt during the wait is kept for
        // the caller to see.
        if (this.serverStatus != null && this.serverStatus.bNeedDelay) {
            try {
                Thread.sleep(4000);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
        this.serverInfo = new ServerInfoBean();
        this.serverInfo.setEnableCamera(this.selectedServer.getMacCamera());

        // The resolution string is compared with "client_native", and the result is passed to the
        // native connect.
        final boolean isClientNative = this.selectedServer.getMacResolution().equals("client_native");

        if (AppMode.isEnterprise()) {
            byte hellokey[];
            // When bit 1 of the force-auth value is set, the cloud password must match the server
            // password ignoring case. Otherwise resultCode is 23 and the method returns before
            // connecting, so startTime is not set.
            if ((this.selectedServer.getMacForceAuth() & 1) > 0) {
                if (!password.equalsIgnoreCase(macPassword)) {
                    this.resultCode = 23;
                    return bRet;
                }
            }

            // Group servers use their group key as the hello key; other servers get a second key
            // generated from the same inputs as the auth key.
            if (this.selectedServer.isGroup()) {
                hellokey = this.selectedServer.getMacGroupKey();
            } else {
                hellokey = AuthKeyGenerator.generateKey(this.selectedServer, account, password, macPassword);
            }
            if (log.vable()) {
                log.v("HelloKey:<" + ((hellokey != null) ? hellokey.length : 0) + " bytes>");
            }
            this.selectedServer.setMacSCUUID(this.cloudManager.getScUuid());
            this.selectedServer.setMacHelloKey(hellokey);
        }

        this.startTime = new Date();
        // The native result goes both into serverInfo and into resultCode; 0 is the only value
        // treated as success.
        this.serverInfo.mAuthResult = JNILib.nativeConnectToServer(this.selectedServer, isClientNative, this.serverInfo);
        this.resultCode = this.serverInfo.mAuthResult;
        if (this.resultCode == 0) {
            // endTime is recorded for any result of 0, even if a later resolution or version check
            // turns the outcome into a failure.
            this.endTime = new Date();
            if ((this.serverStatus != null) && this.serverStatus.bNeedChkResolution) {
                // With bNeedChkResolution, a server of 2560x1440 fails with -97, while 1920x1080
                // passes, because each side is compared separately.
                if ((this.serverInfo.getWidth() > 1920) || (this.serverInfo.getHeight() > 1080)) {
                    this.resultCode = -97;
                    bRet = false;
                } else {
                    bRet = true;
                }
            }else{
                bRet = true;
            }

            if ((this.serverStatus != null) && this.serverStatus.bNeedChkVersion) {
                // With bNeedChkVersion, these two server version values give -98 even after a
                // successful connect.
                if ((33554436 == this.serverInfo.getVersion()) || (33554438 == this.serverInfo.getVersion())) {
                    this.resultCode = -98;
                    bRet = false;
                }
            }
        } else {
            bRet = false;
        }

        if (log.vable()) {
            log.v("SessionConnectThread::doSessionConnect- <ret>=" + this.resultCode + " Sid=" + this.sessionId);
        }
        return bRet;
    }

    @Override
    public void interrupt() {
        // Cancels any cloud task started so far, then sets the interrupt flag that every step of
        // doThreadConnect checks.
        if (connectTask != null) {
            connectTask.cancel();
        }
        if (featureTask != null) {
            featureTask.cancel();
        }
        if (groupTask != null) {
            groupTask.cancel();
        }
        super.interrupt();
    }
}
