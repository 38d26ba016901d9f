/*
 * Contract for proxy state, proxy details and port resolution.
 */
package app.proxy;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ProxyInfo;

public interface ProxySettings {
    boolean isProxyEnabled();

    @NonNull
    ProxyInfo getProxyInfo();

    int resolveProxyPort(final int port);
}
