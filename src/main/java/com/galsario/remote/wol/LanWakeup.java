/*
 * Sends wake-on-LAN packets through the native helper, either straight to a fixed target or to
 * each LAN interface that the Braravik service reports for the server uuid. start picks the path
 * by whether target is null. In the lookup path, results arrive in a task listener. It builds
 * WolTarget objects, sends one packet per target, reports success or error code 2, 3 or 5 to the
 * callback, and then passes the errorId and summary to BraravikCommandCenter. stop cancels the
 * lookup task kept in braravikTask.
 */
package com.galsario.remote.wol;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikNetworkInterfaceJson;
import com.galsario.braravik.json.BraravikServiceTokenJson;
import com.galsario.braravik.task.ClientSessionsTask;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.TaskResult;
import com.galsario.remote.braravik.BraravikCommandCenter;
import com.galsario.remote.session.builder.ConnectMode;
import com.galsario.remote.utils.NetworkUtils;

import net.ip.IpAddresses;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wakes a server over LAN. With a fixed target it sends at once; otherwise it asks Braravik for the
 * server's interfaces and sends to each LAN one.
 */
public class LanWakeup implements Wakeup {
    private final Logger logger = LoggerFactory.getLogger("ST-Wakeup");

    /**
     * Set only by the lookup path in start, so it stays null with a fixed target and stop then
     * does nothing.
     */
    private RequestTask braravikTask;

    @NonNull
    private final WakeOnLanHelperJni wolJni;
    private final BraravikClient braravikContext;
    private final String serverUuid;
    private final WolTarget target;

    /**
     * Precondition: wolJni must be non-null, and without a target both a non-empty uuid and a
     * client are required; with a target they may be null because start never reads them.
     */
    LanWakeup(WakeOnLanHelperJni wolJni, BraravikClient flc, String uuid, WolTarget target) {
        if (wolJni==null) throw new IllegalArgumentException("WOLJni should not be null");
        if (target==null && (TextUtils.isEmpty(uuid) || flc==null)) {
            throw new IllegalArgumentException("FLCtx should not be null");
        }
        this.wolJni = wolJni;
        this.braravikContext = flc;
        this.serverUuid = uuid;
        this.target = target;
    }

    /**
     * Sends a wake-on-LAN packet to the given target through the native helper.
     *
     * @param jni  the native helper used to send the packet
     * @param ip   the target IP address
     * @param mac  the target MAC address
     * @param port the target port
     */
    private static void sendWol(@NonNull WakeOnLanHelperJni jni, @NonNull String ip, @NonNull byte[] mac, int port) {
        jni.wakeOnLan(ip, mac, port);
    }

    @Override
    public void start(@Nullable WakeupCallback callback) {
        if (target==null) {
            // The lookup task is built from the client and server uuid and started at once with
            // the listener below.
            braravikTask = new ClientSessionsTask.Builder(braravikContext, serverUuid)
                    .setCategory(4)
                    .getTask();
            // Inside the listener, braravikTask is the lambda parameter, not the field. The
            // callback and status update run only when successful is true; otherwise the listener
            // does nothing.
            braravikTask.startWithListener((braravikTask, errorId, successful) -> {
                if (successful) {
                    TaskResult taskState = braravikTask.getState();
                    // A null task state gives an empty summary, so onError(5, result) and
                    // setStatus never get a null string from here.
                    String result = taskState==null ? "" : taskState.summarize();
                    BraravikCommandCenter braravikCommandCenter = BraravikCommandCenter.getInstance();
                    // Only errorId 2 is treated as a token response; any other errorId reports
                    // error 5 with the task summary.
                    switch (errorId) {
                        case 2: {
                            BraravikServiceTokenJson jsonBody = ((ClientSessionsTask) braravikTask).getToken();
                            // A null token skips every callback in this case and goes straight to
                            // the status update.
                            if (jsonBody != null) {
                                if (jsonBody.getServer() == null) {
                                    if (callback != null) callback.onError(2, null);
                                } else {
                                    // Send WOL by LAN
                                    List<WolTarget> lans = new ArrayList<>();
                                    boolean bSent = false;
                                    List<BraravikNetworkInterfaceJson> interfaceList = jsonBody.getServer().getNetworkInterfaces();
                                    // A null or empty interface list leaves lans empty, which ends
                                    // in error 3 below.
                                    if (interfaceList != null && interfaceList.size() > 0) {
                                        for (BraravikNetworkInterfaceJson networkInterfaceJson : interfaceList) {
                                            String kind = networkInterfaceJson.getKind();
                                            // Matches kind against the enum constant's name
                                            // ignoring case, so "lan" and "LAN" both pass; other
                                            // kinds are skipped.
                                            if (ConnectMode.LAN.name().equalsIgnoreCase(kind)) {
                                                String strIpAddr = networkInterfaceJson.getIpAddr();
                                                // Drops an IPv6 zone suffix, e.g. "fe80::1%wlan0"
                                                // becomes "fe80::1".
                                                if (strIpAddr != null && strIpAddr.contains("%")) {
                                                    String[] tmps = strIpAddr.split("%");
                                                    strIpAddr = tmps[0];
                                                }

                                                // If parsing fails, mac stays null and the WolTarget
                                                // constructor rejects this interface.
                                                byte[] macAddress = null;
                                                try {
                                                    macAddress = NetworkUtils.parseMacAddress(networkInterfaceJson.getMacAddr());
                                                } catch (Exception e) {
                                                    logger.warn("setMacHWAddr exception:\n", e);
                                                }

                                                // A non-empty string that is not an IP address is
                                                // blanked so the WolTarget constructor throws for
                                                // it; a null or empty ip is rejected there as well.
                                                if (!TextUtils.isEmpty(strIpAddr) && !IpAddresses.isIpAddress(strIpAddr)) {
                                                    strIpAddr = "";
                                                }
                                                // The constructor throws for an empty ip, a port of
                                                // zero or below, or a null mac; the catch logs it
                                                // and skips only this interface, so the loop goes on
                                                // with the rest.
                                                try {
                                                    lans.add(new WolTarget(strIpAddr, macAddress, networkInterfaceJson.getPort()));
                                                } catch (Exception e) {
                                                    logger.warn("Interface exception:\n", e);
                                                }
                                            }
                                        }
                                    }

                                    // One packet per collected target; bSent is true once any
                                    // target has been passed to sendWol.
                                    for (WolTarget lan: lans) {
                                        sendWol(wolJni, lan.ip, lan.mac, lan.port);
                                        bSent = true;
                                    }

                                    // Success carries no message; error 3 means no LAN interface
                                    // gave a valid target.
                                    if (bSent) {
                                        if (callback != null) callback.onSuccess(null);
                                    } else {
                                        if (callback != null) callback.onError(3, null);
                                    }
                                }
                            }
                            break;
                        }
                        default:
                            if (callback != null) callback.onError(5, result);
                            break;
                    }

                    // Runs after the callback for every successful listener call, including
                    // errorIds other than 2.
                    braravikCommandCenter.setStatus(errorId, result);
                }
            });
            return;
        }
        // Fixed-target path: the packet goes out and onSuccess fires on the calling thread before
        // start returns.
        sendWol(wolJni, target.ip, target.mac, target.port);
        if (callback != null) callback.onSuccess(null);
    }

    @Override
    public void stop() {
        // Cancels only the Braravik request; packets already sent are not affected.
        if (braravikTask !=null) braravikTask.cancel();
    }
}
