/*
 * Probes candidate servers through a native ProbeHelperJni and decides the outcome with a
 * HandshakeStrategy that is chosen once, at construction. handshake() arms the strategy with a
 * timeout and starts the probe with a listener. The listener feeds each found server into the
 * strategy and stops the strategy when the probe finishes or is cancelled. handshake() then blocks
 * in awaitResults and finally stops both the probe and the strategy. handshakeFiltered() first
 * runs the list through a filter chain built from the flags. Probe errors from peers of type 2 are
 * kept for getError(), and they are reset at the start of each handshake.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerBeanFilters;
import com.galsario.remote.bean.ServerBeanFilters.ChainFilter;
import com.galsario.remote.bean.ServerBeanFilters.ServerBeanFilter;
import com.galsario.remote.discovery.DiscoveryCallbacks.ProbeErrorInfo;
import com.galsario.remote.discovery.ProbeHelperJni;
import com.galsario.remote.session.builder.HandshakeStrategies.CollectAllStrategy;
import com.galsario.remote.session.builder.HandshakeStrategies.FirstResponseStrategy;
import com.galsario.remote.session.builder.HandshakeStrategies.HandshakeStrategy;
import com.galsario.remote.session.builder.HandshakeStrategies.LocalFirstStrategy;
import com.galsario.remote.session.builder.HandshakeStrategies.RelayFirstStrategy;
import com.galsario.remote.session.builder.HandshakeStrategies.StrategyProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handshake helper impl
 */
public class HandshakeHelper implements Handshaker {
    private static final Logger log = LoggerFactory.getLogger("ST-Handshake");
    private static final boolean ENABLED = true;


    /**
     * With the default flags, handshakeFiltered adds LocalRelaySkipFilter unless setFlags clears
     * this bit.
     */
    private int flags = FLAG_BIT4;

    /**
     * The callbacks use the strategy field, which the constructor assigns before any probe can
     * start. A null server is ignored instead of being offered.
     */
    private final ProbeHelperJni.ProbeListener probeListener = new ProbeHelperJni.ProbeListener() {
        @Override
        public void onServerFound(ServerBean server) {
            if (server == null) {
                return;
            }
            strategy.offer(server);
        }

        @Override
        public void onStateChanged(ProbeHelperJni.ProbeState state) {
            log.trace("state:{}", state);
            switch (state) {
                case PROBE_CANCEL:
                case PROBE_FINISH:
                    strategy.stop();
                    break;
            }
        }

        @Override
        public void onProbeError(ServerBean server, ProbeErrorInfo errorInfo) {
            // Unlike onServerFound, this callback dereferences server without a null check.
            log.warn("<[{}][{}]:{}> probe failed --> error:{}", server.getId(), server.getAddress(), server.getPort(), errorInfo);
            int peerType = server.getType();
            // Only errors from type 2 peers are kept, and each one overwrites the previous one, so
            // getError returns the latest.
            if (2 == peerType) {
                lastError = errorInfo;
            }
        }
    };
    private ProbeErrorInfo lastError;

    private final ProbeHelperJni probeHelper = new ProbeHelperJni();
    private final StrategyProvider strategyFactory;
    private final HandshakeStrategy strategy;

    /**
     * Create a handshake helper
     *
     * @param factory             the strategy provider, may be <code>null</code>
     * @param defaultStrategyType the default handshake strategy type for this helper,
     *                            if <code>factory</code> is not <code>null</code>, pick the strategy from the factory
     *                            or else, pick the strategy based on the default type.
     */
    public HandshakeHelper(StrategyProvider factory, int defaultStrategyType) {
        if (factory != null) {
            this.strategyFactory = factory;
        } else {
            this.strategyFactory = new StrategyFactory(defaultStrategyType);
        }
        // With the built-in StrategyFactory, a type outside 0 to 4 yields a null strategy.
        this.strategy = this.strategyFactory.getStrategy();
    }

    /**
     * Create a handshake helper
     *
     * @param defaultStrategyType the default handshake strategy type for this helper
     */
    public HandshakeHelper(int defaultStrategyType) {
        this(null, defaultStrategyType);
    }

    @Override
    public void setFlags(@FlagDef int flags) {
        log.info("flag:{}", flags);
        this.flags = flags;
    }

    @Override
    public List<ServerBean> handshake(@NonNull ServerBean[] servers, int timeout, int retry) throws InterruptedException {
        log.trace("+");
        List<ServerBean> result = null;
        boolean started = false;
        // Arming happens under the same lock as stop(), so a concurrent stop cannot interleave
        // with setup. If the thread is already interrupted, the method returns null without
        // starting a probe. The wait itself runs outside the lock, so stop() from another thread
        // can proceed during awaitResults.
        synchronized (this) {
            if (Thread.currentThread().isInterrupted()) {
                log.warn("[HandshakeHelper] --> currentThread isInterrupted, skip");
                return null;
            }
            // The timeout is given in seconds and converted for the strategy, so 5 becomes 5000
            // milliseconds.
            strategy.setTimeout(TimeUnit.SECONDS.toMillis(timeout));
            strategy.start();
            // lastError is cleared before the probe starts, so getError reflects only this run.
            lastError = null;
            started = this.probeHelper.startProbe(servers, timeout, retry, probeListener, null);
        }
        if (started) {
            result = strategy.awaitResults();
        } else {
            log.warn("startHandshakeAsync failed");
        }
        // stop() runs whether or not the probe started. When the start failed, the result stays
        // null.
        stop();
        log.trace("-");
        return result;
    }

    @Override
    public List<ServerBean> handshakeFiltered(@NonNull List<ServerBean> servers, int timeout, int retry) throws InterruptedException {
        List<ServerBeanFilter> filters = new ArrayList<ServerBeanFilter>();
        filters.add(new ServerBeanFilters.InvalidHostFilter());
        filters.add(new ServerBeanFilters.DuplicateBeanFilter());
        filters.add(new ServerBeanFilters.DuplicateIpPortFilter());
        // Each flag is tested as a bit mask. FLAG_BIT1 wins over FLAG_BIT2: with flags 0x07,
        // LocalRelaySkipFilter and SkipDirectFilter are added, but SkipRelayFilter is not.
        if (FLAG_BIT4 == (this.flags & FLAG_BIT4)) {
            filters.add(new ServerBeanFilters.LocalRelaySkipFilter());
        }
        if (FLAG_BIT1 == (this.flags & FLAG_BIT1)) {
            filters.add(new ServerBeanFilters.SkipDirectFilter());
        } else if (FLAG_BIT2 == (this.flags & FLAG_BIT2)) {
            filters.add(new ServerBeanFilters.SkipRelayFilter());
        }
        // The filters run in the order they were added. Invalid hosts go first, then the duplicate
        // checks, then the flag-driven skips.
        ChainFilter chainFilter = new ChainFilter(filters.toArray(new ServerBeanFilter[0]));
        servers = chainFilter.filterList(servers);
        List<ServerBean> result;
        // A null list from the chain means nothing survived, and the method returns null without
        // probing.
        if (servers != null) {
            result = handshake(servers.toArray(new ServerBean[0]), timeout, retry);
        } else {
            log.warn("[HandshakeHelper] --> empty filtered list");
            result = null;
        }
        return result;
    }

    @Override
    public void finalize() throws Throwable {
        log.trace("");
        super.finalize();
        this.probeHelper.finalize();
    }

    @Override
    public ProbeErrorInfo getError() {
        return lastError;
    }

    @Override
    public synchronized void stop() {
        log.trace("+");
        this.probeHelper.stopProbe();
        this.strategy.stop();
        log.trace("-");
    }


    private static class StrategyFactory implements StrategyProvider {
        private final Logger log = LoggerFactory.getLogger("ST-Handshake");
        private final int type;

        public StrategyFactory(int defaultType) {
            this.type = defaultType;
        }

        @Override
        public HandshakeStrategy getStrategy() {
            // Types 0 and 1 both create a LocalFirstStrategy, with the arguments 2000 and -1
            // respectively. An unknown type is logged, and null is returned.
            switch (type) {
                case 0:
                    return new LocalFirstStrategy(2000);
                case 2:
                    return new RelayFirstStrategy();
                case 3:
                    return new FirstResponseStrategy();
                case 4:
                    return new CollectAllStrategy();
                case 1:
                    return new LocalFirstStrategy(-1);
                default:
                    log.warn("Unknown strategy:{}", type);
                    break;
            }
            return null;
        }
    }
}
