/*
 * Probes a list of servers on a worker thread and relays each server that answers to the handler
 * of a reply message. Callers set the handler, reply message and server list before submitting the
 * task. run hands the beans to the probe helper with this object as the listener. onServerFound
 * sends one copy of the reply message per valid bean. When the helper reports PROBE_FINISH, the
 * probe is stopped, on the handler's thread when a handler is set.
 */
package com.galsario.remote.serverlist;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.discovery.DiscoveryCallbacks;
import com.galsario.remote.discovery.ProbeHelperJni;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudHandshakeTask implements Runnable, ProbeHelperJni.ProbeListener {
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Probe");

    private static final String LOG_PREFIX = "[CloudProbe]";


    private final ProbeHelperJni probeHelper = new ProbeHelperJni();
    private Handler handler;
    private Message replyMessage;
    private List<ServerBean> serverBeans;

    @Override
    public void onServerFound(ServerBean bean) {
        if (bean != null) {
            // Beans without a server id are dropped and only their display name is logged.
            if (TextUtils.isEmpty(bean.getServerId())) {
                LOGGER.warn("Empty serverBean:{}", bean.getDisplayName());
                return;
            }
            LOGGER.trace("get server:{}", bean.toString());
            
            // The field is read once into a local so that a concurrent setReplyMessage cannot
            // change it between the null check and its use.
            final Message msg = replyMessage;
            
            if (msg != null) {
                // Message.obtain(msg) copies the template's target, what and args, so the template
                // stays reusable and each found bean gets its own message.
                Message message = Message.obtain(msg);
                message.obj = bean;
                message.sendToTarget();
            }
        }
    }

    @Override
    public void onStateChanged(ProbeHelperJni.ProbeState state) {
        switch (state) {
            case PROBE_START: {
                // This relies on setServerBeans having been called before the probe starts.
                LOGGER.debug("{}+ <Count:{}>", LOG_PREFIX, serverBeans.size());
                break;
            }
            case PROBE_FINISH: {
                LOGGER.debug("{}- <Count:{}> <Size:{}>", LOG_PREFIX, serverBeans.size(), probeHelper.getProbes().size());
                // The handler is read once. Stopping is posted so that it runs after this callback
                // returns; with no handler the probe stops inline.
                Handler _handler = handler;
                if (_handler != null) {
                    _handler.post(probeHelper::stopProbe);
                } else {
                    probeHelper.stopProbe();
                }
                break;
            }
        }
    }

    @Override
    public void onProbeError(ServerBean serverBean, DiscoveryCallbacks.ProbeErrorInfo probeErrorInfo) {

    }

    public void stopProbe() {
        LOGGER.trace("");
        probeHelper.stopProbe();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Returns this so the configured task can be passed straight to an executor.
     */
    public Runnable setServerBeans(List<ServerBean> serverBeans) {
        this.serverBeans = serverBeans;
        return this;
    }

    public void setReplyMessage(Message message) {
        this.replyMessage = message;
    }

    @Override
    public void run() {
        LOGGER.trace("+");
        // If the worker thread is already interrupted, no probe is started and only a warning is
        // logged.
        if (Thread.currentThread().isInterrupted()) {
            LOGGER.warn("CloudHandshakeRunnable had interrupted");
        } else {
            // The list is converted to an array at this moment, so later changes to the list do
            // not affect the running probe. A null list throws here.
            probeHelper.startProbe(serverBeans.toArray(new ServerBean[0]), 15, 3, this, handler);
        }
        LOGGER.trace("-");
    }
}
