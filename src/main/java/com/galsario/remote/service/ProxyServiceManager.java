package com.galsario.remote.service;

import com.galsario.proxy.ProxyServer;
import com.galsario.proxy.ProxyServer.ProxyConfig;
import com.galsario.remote.bean.ProxyInfo;
import com.galsario.remote.bean.ProxyInfo.ProxyInfoBuilder;
import com.galsario.remote.utils.ProxyAuthUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.UUID;

import androidx.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyServiceManager {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Proxy");

    private static final boolean ENABLED = true;
    private static final String LOCALHOST = "127.0.0.1";
    private static ProxyServer proxyServer;

    public static synchronized ProxyInfoBuilder getProxyInfo() {
        if (proxyServer == null)
            return null;

        ProxyConfig proxyConfig = proxyServer.getConfig();
        // A server without config still yields a builder, with a null authentication key.
        String key = proxyConfig == null ?
                null :
                ProxyAuthUtils.getProxyAuthKey(proxyConfig.remark, proxyConfig.note);

        return new ProxyInfoBuilder()
                .withHost(LOCALHOST)
                .withPort(proxyServer.getPort())
                .withAuthentication(key);
    }

    public static synchronized void startProxy(@Nullable ProxyInfo proxyInfo) {
        if (!ENABLED)
            return;

        if (proxyServer == null) {
            LOG.info("startProxyService");
            // The config is given port 0, and getProxyInfo reads the port back from the server
            // instead.
            final ProxyConfig config = new ProxyConfig(LOCALHOST, 0);
            config.wsVerify = Boolean.FALSE;
            // Fresh values on each start, so the auth key changes after a stop and a new start.
            String remark = UUID.randomUUID().toString();
            String note = UUID.randomUUID().toString();
            config.remark = remark;
            config.note = note;
            // A missing or invalid ProxyInfo leaves no upstream proxy set.
            if (proxyInfo == null || !proxyInfo.isValid()) {
                config.proxy = null;
            } else {
                Proxy proxy = new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(proxyInfo.host, proxyInfo.port));
                config.proxy = proxy;
            }
            proxyServer = new ProxyServer().configure(config).start();
        } else {
            // A second start leaves the running server and its config as they are; updateProxy is
            // the way to change the upstream.
            LOG.warn("IllegalState, proxy service already started");
        }
    }

    public static synchronized void stopProxy() {
        if (!ENABLED)
            return;

        if (proxyServer != null) {
            LOG.info("stopProxyService");
            proxyServer.stop();
            proxyServer = null;
        }
    }

    public static synchronized void updateProxy(@Nullable ProxyInfo proxyInfo) {
        if (!ENABLED)
            return;

        if (proxyServer != null) {
            LOG.info("updateProxy");
            ProxyConfig proxyConfig = proxyServer.getConfig();
            if (proxyInfo == null || !proxyInfo.isValid()) {
                proxyConfig.proxy = null;
            } else {
                Proxy proxy = new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(proxyInfo.host, proxyInfo.port));
                proxyConfig.proxy = proxy;
            }
        }
    }
}
