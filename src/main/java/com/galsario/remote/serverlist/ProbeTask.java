package com.galsario.remote.serverlist;

import android.os.Handler;

import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerBeanConverter;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.discovery.DiscoveryCallbacks;
import com.galsario.remote.discovery.ProbeHelperJni;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Probes the given computers through ProbeHelperJni with the probe key, and relays its callbacks to
 * one ProbeListener, as LocalDiscoveryRunnable does for discovery.
 */
public class ProbeTask implements Runnable, ProbeHelperJni.ProbeListener {
    public interface ProbeListener {
        void onStart();

        void onFinish();

        void onCancel();

        void onServerFound(ServerBean serverBean);
    }

    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Probe");
    private final ProbeHelperJni probeHelper = new ProbeHelperJni();
    private byte[] probeKey;
    private List<ServerInfo> serverList;
    private Handler callerHandler;
    private ProbeListener listener;

    public ProbeTask setProbeKey(byte[] probeKey) {
        this.probeKey = probeKey;
        return this;
    }

    public ProbeTask setServerList(List<ServerInfo> serverList) {
        this.serverList = serverList;
        return this;
    }

    public ProbeTask setCallerHandler(@Nullable Handler handler) {
        this.callerHandler = handler;
        return this;
    }

    public ProbeTask setListener(@Nullable ProbeListener listener) {
        this.listener = listener;
        return this;
    }

    public void cancel() {
        probeHelper.stopProbe();
    }

    @Override
    public void onServerFound(ServerBean bean) {
        if (bean != null && listener != null) {
            listener.onServerFound(bean);
        }
    }

    @Override
    public void onStateChanged(ProbeHelperJni.ProbeState state) {
        if (listener == null) {
            return;
        }
        switch (state) {
            case PROBE_START:
                listener.onStart();
                break;
            case PROBE_FINISH:
                listener.onFinish();
                break;
            case PROBE_CANCEL:
                listener.onCancel();
                break;
        }
    }

    @Override
    public void onProbeError(ServerBean bean, DiscoveryCallbacks.ProbeErrorInfo error) {
        LOGGER.debug("probe error:{} of {}", error.getSessionTag(), bean);
    }

    @Override
    public void run() {
        List<ServerBean> beans = new ArrayList<>();
        if (serverList != null) {
            for (ServerInfo info : serverList) {
                beans.add(ServerBeanConverter.toServerBean(info).setProbeKey(probeKey));
            }
        }
        if (!Thread.currentThread().isInterrupted()) {
            probeHelper.startProbe(beans.toArray(new ServerBean[0]), 15, 3, this, callerHandler);
        }
    }
}
