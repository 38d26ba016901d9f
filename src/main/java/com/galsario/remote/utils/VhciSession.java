/*
 * Finds the DNS servers of the device's current network through ConnectivityManager.
 * DefaultDnsServerProvider delegates to the API-26 provider, which queries the active network
 * first. If that yields nothing, it scans every network for one whose NetworkInfo matches the
 * active NetworkInfo and queries that instead. A network counts only when it is connected and has
 * LinkProperties, and servers from a link with a default route are preferred. The outcome is a
 * non-empty list or null, never an empty list, and failures are logged rather than thrown.
 */
package com.galsario.remote.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VhciSession {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    /**
     * Strategy for obtaining DNS servers from a Context; the implementations here return null
     * rather than an empty list when none are found.
     */
    private interface DnsServerProvider {

        List<InetAddress> provide(Context ctx);
    }

    private static class Api26DnsServerProvider implements DnsServerProvider {
        private interface NetworkInfoFilter {
            boolean accept(@Nullable NetworkInfo networkInfo);
        }

        /**
         * Rejects a null NetworkInfo as well as networks that are not yet connected.
         */
        private static class ConnectedNetworkFilter implements NetworkInfoFilter {
            @Override
            public boolean accept(@Nullable NetworkInfo networkInfo) {
                return networkInfo != null && networkInfo.isConnected();
            }
        }

        private interface LinkPropertiesFilter {
            boolean accept(@Nullable LinkProperties linkProperties);
        }

        /**
         * Accepts link properties only when one of their routes is a default route, which covers
         * all destinations; servers from such a link are preferred.
         */
        private static class DefaultRouteFilter implements LinkPropertiesFilter {

            @Override
            public boolean accept(@Nullable LinkProperties linkProperties) {
                return linkProperties != null && hasDefaultRoute(linkProperties);
            }
        }

        /**
         * Accepts any non-null link properties; it backs the fallback list when no default route
         * exists.
         */
        private static class NonNullLinkPropertiesFilter implements LinkPropertiesFilter {

            @Override
            public boolean accept(@Nullable LinkProperties linkProperties) {
                return linkProperties != null;
            }
        }

        /**
         * getActiveNetwork needs API 23, so older devices get null and go straight to the network
         * scan in provide.
         */
        @TargetApi(23)
        private static Network activeNetwork(ConnectivityManager manager) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return manager.getActiveNetwork();
            } else {
                return null;
            }
        }

        @Nullable
        private static List<InetAddress> filterDnsServers(@Nullable LinkProperties linkProperties,
                                                          @NonNull LinkPropertiesFilter filter) {
            // Returns the link's DNS server list only when the filter accepts; otherwise returns
            // null.
            List<InetAddress> dns = filter.accept(linkProperties) ? linkProperties.getDnsServers() : null;

            return dns;
        }


        private static List<InetAddress> queryDnsServers(@Nullable ConnectivityManager manager,
                                                         @Nullable Network network,
                                                         @NonNull NetworkInfoFilter networkInfoFilter) {
            if (manager == null || network == null) {
                return null;
            }

            final NetworkInfo networkInfo = manager.getNetworkInfo(network);

            // A disconnected or missing NetworkInfo falls through to return null without reading
            // capabilities or link properties.
            if (networkInfoFilter.accept(networkInfo)) {
                logger.trace("networkInfo:{}", networkInfo);
                // Capabilities are read only for the trace log and do not affect which servers are
                // returned.
                NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(network);
                if (null != networkCapabilities) {
                    logger.trace("hasInternet:{}, isWifi:{}, isCellular:{}, isEthernet:{}",
                            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET),
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI),
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR),
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                            );
                }
                final LinkProperties linkProperties = manager.getLinkProperties(network);
                if (linkProperties == null) {
                    logger.trace("AndroidDnsServerImpl26, networkInfo has an empty linkProperties:{}", networkInfo);
                    return null;
                } else {
                    logger.info("AndroidDnsServerImpl26, networkInfo:{}, linkProperties dnsServer:{}, domains:{}, linkAddress:{}, interFaceName:{}",
                            networkInfo,
                            linkProperties.getDnsServers(),
                            linkProperties.getDomains(),
                            linkProperties.getLinkAddresses(),
                            linkProperties.getInterfaceName());
                }

                // Both lists come from the same LinkProperties. The default-route list is null
                // when no default route exists, and the second list is returned whenever the first
                // is null or empty.
                List<InetAddress> servers = filterDnsServers(linkProperties, new DefaultRouteFilter());
                List<InetAddress> betterThanNothing = filterDnsServers(linkProperties, new NonNullLinkPropertiesFilter());
                if (servers != null && !servers.isEmpty()) {
                    return servers;
                } else {
                    logger.trace("AndroidDnsServerImpl26, networkInfo does't has default route");
                    return betterThanNothing;
                }
            } else {
                logger.trace("AndroidDnsServerImpl26, networkInfo haven't connected yet:{}", networkInfo);
            }

            return null;
        }

        /**
         * Stops at the first default route; a link with no routes returns false.
         */
        private static boolean hasDefaultRoute(LinkProperties linkProperties) {
            for (RouteInfo route : linkProperties.getRoutes()) {
                if (route.isDefaultRoute()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public List<InetAddress> provide(Context ctx) {
            try {
                List<InetAddress> servers = null;
                ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                final List<InetAddress> result = new ArrayList<>();
                if (cm != null) {
                    final Network network;
                    // With no active network, as on devices below API 23, the first query is
                    // skipped and servers stays null.
                    if ((network = activeNetwork(cm)) != null) {
                        servers = queryDnsServers(cm, network, new ConnectedNetworkFilter());
                    }
                    if (servers == null || servers.isEmpty()) {
                        // Fallback: find the active network by matching type, extra info and state
                        // against getActiveNetworkInfo, taking the first match.
                        final Network[] networks = cm.getAllNetworks();
                        final NetworkInfo activeNetwordInfo = cm.getActiveNetworkInfo();
                        Network activeNetwork = null;
                        for (Network net : networks) {
                            NetworkInfo netInfo = cm.getNetworkInfo(net);
                            // A null NetworkInfo or extra info throws inside this try and skips
                            // that network. If getActiveNetworkInfo returned null, every
                            // comparison throws and no network is chosen.
                            try {
                                if (activeNetwordInfo.getType() == netInfo.getType() &&
                                        activeNetwordInfo.getExtraInfo().equals(netInfo.getExtraInfo()) &&
                                        activeNetwordInfo.getState().equals(netInfo.getState())) {
                                    activeNetwork = net;
                                    break;
                                }
                            } catch (Exception e) {
                                // compare type fail, just check next network
                            }
                        }
                        if (activeNetwork == null) {
                            logger.trace("AndroidDnsServerImpl26 can't get default active Network");
                        } else {
                            servers = queryDnsServers(cm, activeNetwork, new ConnectedNetworkFilter());
                        }
                    }
                }
                // Servers are copied into a fresh list, and an empty list is reported as null.
                if (servers != null && !servers.isEmpty()) {
                    result.addAll(servers);
                    return result;
                } else {
                    return null;
                }
            } catch (Exception e) {
                // Any exception from the lookups is logged and turned into null.
                logger.error("AndroidDnsServerImpl26 exception:\n", e);
            }
            return null;
        }
    }

    public static class DefaultDnsServerProvider implements DnsServerProvider {

        @Override
        public List<InetAddress> provide(Context ctx) {
            List<InetAddress> servers = null;

            // Creates a new provider on each call; no servers are cached between calls.
            servers = new Api26DnsServerProvider().provide(ctx);

            return servers;
        }

    }

}
