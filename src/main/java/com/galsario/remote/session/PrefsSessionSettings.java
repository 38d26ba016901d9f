/*
 * Reads proxy-related values from AppPreferences. resolveProxyPort maps a command code to an
 * integer parsed from a different preference string for each code. It returns 0 for unknown codes
 * and for text that cannot be parsed. getProxyInfo fills host, port and an auth key derived from
 * the stored username and password only when the proxy is enabled and the resolver returns a
 * non-empty host with a positive port. Otherwise it builds ProxyInfo from an empty builder.
 */
package com.galsario.remote.session;

import android.text.TextUtils;

import app.proxy.ProxySettings;

import com.galsario.remote.bean.ProxyInfo;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.ProxyAuthUtils;
import com.galsario.remote.utils.ProxyResolver;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrefsSessionSettings implements ProxySettings {
    private final Logger log = LoggerFactory.getLogger("ST-Remote");

    @NonNull
    private final AppPreferences prefs;

    public PrefsSessionSettings(@NonNull AppPreferences pref) {
        this.prefs = pref;
    }

    @Override
    public int resolveProxyPort(int command) {
        // Codes 4 and 10 share one preference. For example, the text "30" gives 30, while "" or
        // "abc" throws NumberFormatException, which is logged and turned into 0. Every branch logs
        // the same message, whichever preference failed.
        switch (command) {
            case 0: {
                try {
                    return Integer.parseInt(prefs.getBackgroundTimeout());
                } catch (Exception e) {
                    log.error("ParseInt background timeout exception:\n", e);
                    return 0;
                }
            }
            case 4:
            case 10: {
                try {
                    return Integer.parseInt(prefs.getRunBackground());
                } catch (Exception e) {
                    log.error("ParseInt background timeout exception:\n", e);
                    return 0;
                }
            }
            case 2: {
                try {
                    return Integer.parseInt(prefs.getChatRunBackground());
                } catch (Exception e) {
                    log.error("ParseInt background timeout exception:\n", e);
                    return 0;
                }
            }
            case 3: {
                try {
                    return Integer.parseInt(prefs.getRunBackgroundFileValue());
                } catch (Exception e) {
                    log.error("ParseInt background timeout exception:\n", e);
                    return 0;
                }
            }
            default:
                return 0;
        }
    }

    @Override
    public boolean isProxyEnabled() {
        return prefs.isProxyEnabled();
    }

    @Override
    @NonNull
    public ProxyInfo getProxyInfo() {

        ProxyInfo.ProxyInfoBuilder pb = new ProxyInfo.ProxyInfoBuilder();
        // The enabled flag is read again here, so this method alone decides whether a host is
        // filled in.
        if (prefs.isProxyEnabled()) {
            Pair<String, Integer> proxy = ProxyResolver.resolveProxy(null);
            int port = proxy.second;
            String host = proxy.first;
            // Both conditions must hold. An empty host or a port of 0 or less leaves the builder
            // with no host, port or authentication set.
            if (!TextUtils.isEmpty(host) && port > 0) {
                String authKey = ProxyAuthUtils.getProxyAuthKey(prefs.getSecretStore().getProxyAuthUsername(), prefs.getSecretStore().getProxyAuthPassword());
                pb.withHost(host)
                        .withPort(port)
                        .withAuthentication(authKey);
            }
        }
        return pb.build();
    }

}
