/*
 * Fetches mesh relay info for the target server through a synchronous request task and, when the
 * request succeeds, writes the relay's mac ip, host, port and relay key into the server.
 * runMeshRelay starts the request under the object lock so run can stop it from another thread. It
 * then waits on the request and hands the outcome to applyRelayInfo. onPrepare records the remote
 * address for relay connections in the session info.
 */
package com.galsario.remote.session.builder.task;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galsario.braravik.json.BraravikRelayInfoJson;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.SyncTaskWaiter;
import com.galsario.braravik.task.src.RelayInfoTask;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.braravik.BraravikCommandCenter;
import com.galsario.remote.braravik.BraravikTaskListener;
import com.galsario.remote.session.SessionInfoBuilder;
import com.galsario.remote.utils.HostAddressUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeshRelayTask extends ConnectionTask {
    private final static Logger logger = LoggerFactory.getLogger("ST-SessionBuilder");
    private final RelayInfoTask.RelayInfoBuilder source;
    /**
     * Guarded by this; runMeshRelay creates and starts it, and run stops it.
     */
    private SyncTaskWaiter task;

    public MeshRelayTask(TaskListener callback, RelayInfoTask.RelayInfoBuilder source) {
        super(callback);
        logger.info("ConnStateGetMeshRelay");
        this.source = source;
    }

    @Override
    public void run() {
        logger.trace("+, isIdle:{}", isIdle());
        if (!isIdle()) {
            synchronized (this) {
                if (null != task) {
                    task.stop();
                }
            }
        }
        logger.trace("-");
    }

    @Override
    public void execute(ConnectContext connectContext) {
        ServerBean targetServer = connectContext.getServer();
        runMeshRelay(connectContext, targetServer);
    }

    private void runMeshRelay(@NonNull ConnectContext connectContext, @NonNull ServerBean targetServer) {

        logger.trace("+");
        boolean result = false;
        boolean interrupted = false;

        doStart(connectContext);

        // This local task shadows the field. The waiter wraps it, and applyRelayInfo later reads
        // its state and relay info.
        RelayInfoTask task = new RelayInfoTask(connectContext.getServerSettings().get(), source);

        // Creating and starting the waiter under the lock means run sees either no waiter or one
        // that has already started.
        synchronized (this) {

            if (Thread.currentThread().isInterrupted()) {
                logger.error("ConnStateGetMeshRelay had already interrupted");
                interrupted = true;
            } else {
            this.task = new SyncTaskWaiter(task);
                this.task.setListener(new BraravikTaskListener());

                this.task.start();
         }
        }

        int resultCode = 0;

        // Without a waiter, resultCode stays 0.
        if (null != this.task) {
            try {
                resultCode = this.task.await();
            } catch (InterruptedException e) {
                logger.error("ConnStateGetMeshRelay InterruptedException:\n", e);
                Thread.currentThread().interrupt();
                interrupted = true;
                resultCode = 0;
            }
        }

        // An interrupt stops the waiter through run and ends the task unsuccessfully, since result
        // stays false.
        if (interrupted) {

            run();

        } else {
            // result goes in as true and comes back true only for result code 2.
            result = applyRelayInfo(connectContext, targetServer, task, resultCode, true);
        }

        if (result) {
            doStop(connectContext, true);
        } else {
            doStop(connectContext, false);
        }

        logger.trace("-");
    }

    @Override
    protected void onPrepare(@NonNull SessionInfoBuilder sessionInfoBuilder, @NonNull ServerBean targetServer) {
        logger.trace("");
        super.onPrepare(sessionInfoBuilder, targetServer);
        sessionInfoBuilder.addRtt(getConnectDuration(), getStartTime(), getStopTime());
        sessionInfoBuilder.setChunkSize(7);
        // Non-relay connections keep only the timing and chunk size.
        if (!targetServer.isRelayConnection()) {
            return;
        }
        String ip = targetServer.getHost();
        String wan = targetServer.getMacIp();
        // The resolved host is preferred, with the mac ip as fallback.
        String widip = TextUtils.isEmpty(ip) ? null : HostAddressUtils.resolve(ip);
        if (TextUtils.isEmpty(widip))
            widip = wan;
        sessionInfoBuilder.setRemoteAddress(widip);
    }

    private boolean applyRelayInfo(ConnectContext connectContext, ServerBean targetServer, RequestTask task, int resultCode, boolean result) {
        // Only result code 2 counts as success. Any other code pushes that result code and the
        // state message, or "" when there is no state, to the command center.
        if (resultCode != 2) {
            BraravikCommandCenter commandCenter = BraravikCommandCenter.getInstance();
            String reason = (null != task.getState()) ? task.getState().getMessage() : "";
            commandCenter.setStatus(resultCode, reason);
            result = false;
        } else {
            // Code 2 with missing relay JSON still returns true and leaves the server unchanged;
            // when the JSON is present, all four relay fields are chained onto the server.
            BraravikRelayInfoJson relayInfoJson = ((RelayInfoTask) task).getRelayInfo();
            if (null != relayInfoJson) {
                BraravikRelayInfoJson.BraravikRelayJson relayJson = relayInfoJson.getRelayInfo();
                if (null != relayJson) {
                    String wan = relayJson.getFqdn();
                    String macIp = relayJson.getIpAddr();
                    int port = relayJson.getPort();
                    String relayKey = relayJson.getRelayKeySrc();
                    targetServer.setMacIp(macIp).setHost(wan).setPort(port).setRelayKeySrc(relayKey);
                }
            }
        }

        return result;
    }

    @Override
    public String getTaskName() {
        return "ConnStateGetMeshRelay";
    }
}
