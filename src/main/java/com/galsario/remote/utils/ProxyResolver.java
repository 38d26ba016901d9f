/*
 * Resolves the HTTP proxy for a URL as a host and port pair. The default ProxySelector is asked
 * first, and the http.proxyHost and http.proxyPort system properties are read only when the
 * selector yields nothing. The result is never null; an unknown port is -1 and an unknown host is
 * null.
 */
package com.galsario.remote.utils;

import android.net.InetAddresses;
import android.os.Build;

import androidx.core.util.Pair;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.Iterator;

import annotations.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyResolver {

    private static final Logger logger = LoggerFactory.getLogger("ST-Proxy");

    public interface ProxyFinder {
        /**
         * @param host url
         * @return pair of proxy: <String -> host, Integer -> port>
         */
        @Nullable
        Pair<String, Integer> find(@Nullable String host);
    }

    private static class SystemPropertyProxyFinder implements ProxyFinder {

        @Override
        public Pair<String, Integer> find(@Nullable String url) {
            int port;
            try {
                // An unset property reaches parseInt as null and throws, so the port becomes -1
                // while the host stays null.
                port = Integer.parseInt(System.getProperty("http.proxyPort"));
            } catch (Exception e) {
                port = -1;
            }
            String host = System.getProperty("http.proxyHost");
            if (isLoopbackHost(host)) {
                host = "127.0.0.1";
            }

            Pair<String, Integer> proxy = new Pair<>(host, port);

            logger.trace("SystemProxyIgnoreExclusion proxy:{}", proxy);
            return proxy;
        }
    }

    private static class SystemSelectorProxyFinder implements ProxyFinder {

        @Override
        public Pair<String, Integer> find(@Nullable String url) {
            if (url == null) {
                return null;
            }

            try {
                final URI u = URI.create(url);
                // A malformed URL makes URI.create throw. The outer catch logs it and returns
                // null, handing over to the property finder.
                final Iterator<Proxy> proxies = ProxySelector.getDefault().select(u).iterator();
                if (proxies.hasNext()) {
                    // only the first proxy in the list is used
                    final Proxy p = proxies.next();

                    int port;
                    try {
                        // For a direct connection the selector returns Proxy.NO_PROXY, whose
                        // address is null. Both reads fail, so the pair is (null, -1) rather than
                        // null, and the property finder does not run.
                        port = ((InetSocketAddress) p.address()).getPort();
                    } catch (Exception e) {
                        port = -1;
                    }

                    String host;
                    try {
                        // getHostName may perform a reverse DNS lookup when the address was built
                        // from an IP.
                        host = ((InetSocketAddress) p.address()).getHostName();
                    } catch (Exception e) {
                        host = null;
                    }

                    Pair<String, Integer> proxy = new Pair<>(host, port);

                    logger.trace("SystemProxyIgnoreExclusion proxy:{}", proxy);
                    return proxy;
                }
            } catch (Exception e) {
                logger.error("getProxy Exception:\n", e);
            }
            return null;
        }
    }

    public static Pair<String, Integer> resolveProxy(@Nullable String url) {
        Pair<String, Integer> proxy;
        proxy = new SystemSelectorProxyFinder().find(url);
        if (proxy == null) {
            proxy = new SystemPropertyProxyFinder().find(url);
        }

        if (proxy == null) {
            proxy = new Pair<>(null, -1);
        }

        return proxy;
    }

    private static boolean isLoopbackHost(String host) {
        if (host == null) {
            return false;
        }

        try {
            if (host.equalsIgnoreCase("localhost")) {
                return true;
            }

            // Before API 29 only the literal "localhost" counts. From API 29 numeric literals such
            // as "::1" are checked too, and a non-numeric name like "proxy.lan" throws
            // IllegalArgumentException, giving false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (InetAddresses.parseNumericAddress(host).isLoopbackAddress()) {
                    return true;
                }
            }
        } catch (IllegalArgumentException e) {
            return false;
        }

        return false;
    }

}
