/*
 * Defines pairwise predicates that decide whether a candidate ServerBean is kept, given one
 * previously kept bean. ChainFilter combines predicates with AND and stops at the first rejection.
 * Its filterList builds a new list by testing each candidate against every bean already kept.
 * Filters that ignore prev act as per-bean validity checks. The duplicate filters use prev to drop
 * repeats, so the earlier bean in input order wins.
 */
package com.galsario.remote.bean;

import androidx.annotation.Nullable;

import com.galsario.remote.session.builder.ConnectMode;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerBeanFilters {
    private static final Logger log = LoggerFactory.getLogger("ST-Main");

    public interface ServerBeanFilter {
        /**
         * prev is null when there is no kept bean yet to compare against.
         */
        boolean accept(ServerBean curr, ServerBean prev);
    }

    public static class ChainFilter implements ServerBeanFilter {
        private final ServerBeanFilter[] filters;

        public ChainFilter(ServerBeanFilter[] filters) {
            // The array is kept by reference, so later changes to it change the chain.
            this.filters = filters;
        }

        @Override
        public boolean accept(ServerBean curr, ServerBean prev) {
            boolean result = true;
            // A null or empty chain accepts every pair.
            if (filters == null || filters.length == 0) {
                return true;
            }

            for (ServerBeanFilter filter : filters) {
                result = filter.accept(curr, prev);
                if (!result) {
                    break;
                }
            }
            return result;
        }

        /**
         * Returns null rather than an empty list for null or empty input, so callers must check
         * for null.
         */
        public List<ServerBean> filterList(@Nullable List<ServerBean> inputList) {
            if (inputList == null || inputList.size() == 0) {
                log.warn("[ServerBeanFilter] --> empty candidates");
                return null;
            }

            final List<ServerBean> newList = new ArrayList<>();
            // Filter out the invalid or duplicated server
            for (ServerBean candidate: inputList) {
                boolean acceptable;
                // A candidate must pass the whole chain against every kept bean. With kept [A, B],
                // candidate C is tested as accept(C, A) and then accept(C, B), and any false drops
                // C. Single-bean checks therefore rerun once per kept bean.
                if (newList.size() != 0) {
                    acceptable = false;
                    for (ServerBean old : newList) {
                        acceptable = accept(candidate, old);
                        if (!acceptable) {
                            break;
                        }
                    }
                } else {
                    // The first candidate is compared with null. DuplicateIpPortFilter accepts it
                    // in that case, so only the per-bean checks can reject it.
                    acceptable = accept(candidate, null);
                }

                if (acceptable) {
                    newList.add(candidate);
                }
            }
            return newList;
        }
    }

    public static class DuplicateBeanFilter implements ServerBeanFilter {
        @Override
        public boolean accept(ServerBean curr, ServerBean prev) {
            // Equality is whatever ObjectsExt.nullSafeEquals decides for the two beans.
            boolean dupIpPort = ObjectsExt.nullSafeEquals(curr, prev);
            if (dupIpPort) {
                // found an equal server bean
                log.warn("[ServerBeanFilter] --> Skip the duplicated equal serverBean");
            }
            return !dupIpPort;
        }
    }

    public static class DuplicateIpPortFilter implements ServerBeanFilter {
        @Override
        public boolean accept(ServerBean curr, ServerBean prev) {
            // A null candidate is always rejected. A null prev means there is nothing to
            // duplicate.
            if (curr == null) {
                return false;
            } else if (prev == null) {
                return true;
            }
            // detect ip:port duplication
            boolean dupIpPort =
                    ObjectsExt.nullSafeEquals(curr.getHost(), prev.getHost()) &&
                            ObjectsExt.nullSafeEquals(curr.getPort(), prev.getPort()) &&
                            ObjectsExt.nullSafeEquals(curr.getAddress(), prev.getAddress()) &&
                            ObjectsExt.nullSafeEquals(curr.getTransportType(), prev.getTransportType()) &&
                            ObjectsExt.nullSafeEquals(curr.getServerId(), prev.getServerId())
                    ;

            // True only when host, port, address, transport type and server id all match. Two
            // beans with the same host and port but different transport types are both kept.
            if (dupIpPort) {
                // found the duplicated ip:port
                log.warn("[ServerBeanFilter] --> Skip the duplicated ip:port- [[{}][{}] : {}]",
                        curr.getHost(), curr.getAddress(), curr.getPort());
            }
            return !dupIpPort;
        }
    }

    public static class InvalidHostFilter implements ServerBeanFilter {
        @Override
        public boolean accept(ServerBean curr, ServerBean prev) {
            if (curr == null) {
                return false;
            }

            String persistentHost = curr.getHost();
            String transientIp = curr.getMacIp();
            // Rejects only when host, MAC IP and address are all empty. Any one of them is enough
            // to keep the bean.
            if (StringUtils.isEmpty(persistentHost) && StringUtils.isEmpty(transientIp)
                    && StringUtils.isEmpty(curr.getAddress())) {
                log.warn("[ServerBeanFilter] --> Skip invalid IP or Host");
                return false;
            }

            return true;
        }
    }

    public static class SkipDirectFilter implements ServerBeanFilter {
        @Override
        public boolean accept(ServerBean curr, ServerBean prev) {
            if (curr == null) {
                return false;
            }
            String mode = curr.getConnectModeName();
            // Keeps only beans whose connect mode name equals RELAY or LOCALRELAY. Any other mode
            // name is dropped.
            boolean skipDirect = !ObjectsExt.nullSafeEquals(ConnectMode.RELAY.name(), mode) &&
                    !ObjectsExt.nullSafeEquals(ConnectMode.LOCALRELAY.name(), mode);
            if (skipDirect) {
                log.trace("[ServerBeanFilter] --> Filter out the direct connection server");
                return false;
            }
            return true;
        }
    }

    public static class SkipRelayFilter implements ServerBeanFilter {
        @Override
        public boolean accept(ServerBean curr, ServerBean prev) {
            if (curr == null) {
                return false;
            }
            String mode = curr.getConnectModeName();
            // For non-null beans, this is the exact complement of SkipDirectFilter: relay and
            // local-relay beans are dropped and all others are kept.
            boolean skipRelay = ObjectsExt.nullSafeEquals(ConnectMode.RELAY.name(), mode) ||
                    ObjectsExt.nullSafeEquals(ConnectMode.LOCALRELAY.name(), mode);
            if (skipRelay) {
                log.trace("[ServerBeanFilter] --> Filter out the relay connection server");
                return false;
            }
            return true;
        }
    }

    public static class LocalRelaySkipFilter implements ServerBeanFilter {
        @Override
        public boolean accept(ServerBean curr, ServerBean prev) {
            if (curr == null) {
                return false;
            }
            String mode = curr.getConnectModeName();
            // Drops only LOCALRELAY, so RELAY and direct beans pass. It logs at warn level, while
            // the two mode filters above log at trace.
            boolean skipLocalRelay = ObjectsExt.nullSafeEquals(ConnectMode.LOCALRELAY.name(), mode);
            if (skipLocalRelay) {
                log.warn("[ServerBeanFilter] --> Skip the local relay ip:port- [[{}][{}] : {}]",
                        curr.getHost(), curr.getAddress(), curr.getPort());
                return false;
            }
            return true;
        }
    }
}
