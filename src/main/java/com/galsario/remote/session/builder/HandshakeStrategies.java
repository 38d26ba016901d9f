/*
 * Decides which server responses a handshake keeps. A caller runs start() to reset state, passes
 * each response to offer(), and blocks in awaitResults() until the strategy is satisfied, its
 * timeout passes or stop() is called. offer, awaitResults, start and stop all synchronize on the
 * strategy object, so an accepted offer can wake a thread waiting in awaitResults through
 * notifyAll. The best bean that is kept is appended to the shared results list, which is then
 * handed to the ResultListener and returned.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handshake 取得 Server 回應時所使用的策略。
 * 各策略可設定等待 Timeout，或將所有的 Response 儲存成 List。
 */
public interface HandshakeStrategies {
    /**
     * Handshake Mode
     */
    interface HandshakeConstants {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef(value = {MODE_NONE, MODE_LAN, MODE_WLAN, MODE_LOCAL_RELAY, MODE_RELAY})
        @interface HandshakeModeDef {
        }

        /**
         * Mode numbers 1 to 4 equal POLICY_LAN to POLICY_RELAY in RetryPolicies.
         */
        int MODE_NONE = 0;
        int MODE_LAN = 1;
        int MODE_WLAN = 2;
        int MODE_LOCAL_RELAY = 3;
        int MODE_RELAY = 4;
    }

    /**
     * Handshake protocol 取得 Server response，所能選擇處理的方式
     */
    interface HandshakeStrategy {
        interface ResultListener {
            void onResults(List<ServerBean> results);
        }

        /**
         * 等待結果
         *
         * @return List<ServerBean> result
         */
        List<ServerBean> awaitResults() throws InterruptedException;

        /**
         * 透過 Callback 取得最後回來的 List<ServerBean>
         *
         * @param listener 接收的 Callback 物件
         */
        void setListener(HandshakeStrategy.ResultListener listener);

        /**
         * 設定此策略的等待時間
         *
         * @param timeoutMs Timeout in millisecond
         */
        void setTimeout(long timeoutMs);

        /**
         * 將所收到的 Response (ServerBean) 餵給此策略，由此策略決定是否接受
         *
         * @param serverBean ServerBean
         * @return true 表示接受並運用，否則表示此 ServerBean 被此策略拒絕
         */
        boolean offer(@NonNull ServerBean serverBean);

        /**
         * 重設此策略令其恢復到初始值，
         * 接著才是執行 offer 與 awaitResults
         */
        void start();

        /**
         * 使已在等待結果的等待行為中斷
         */
        void stop();
    }

    /**
     * 提供 HandshakeStrategy
     */
    interface StrategyProvider {
        HandshakeStrategy getStrategy();
    }

    /**
     * Holds best, results, stopped and timeout, all guarded by the object's monitor; subclasses
     * decide acceptance in offer and readiness through hasResult.
     */
    abstract class AbstractHandshakeStrategy implements HandshakeStrategy {
        protected final Logger log = LoggerFactory.getLogger("ST-Handshake");

        protected ServerBean best;
        /**
         * The same list is reused: start() clears it and awaitResults fills and returns it, so a
         * list returned earlier changes on the next run.
         */
        protected List<ServerBean> results = new ArrayList<>();

        protected boolean stopped = false;
        private ResultListener listener;

        protected long timeout;

        protected abstract void onStart();

        protected abstract void onStop();

        @Override
        public synchronized List<ServerBean> awaitResults() throws InterruptedException {
            log.trace("+");
            // Waits at most once, so a notify, a timeout and a spurious wakeup all fall through;
            // best may still be null, and then nothing is appended.
            if (!stopped && !Thread.currentThread().isInterrupted() && !hasResult()) {
                if (timeout > 0) {
                    wait(timeout);
                } else {
                    wait();
                }
            }
            if (null != best) {
                results.add(best);
            }
            notifyListener();
            log.trace("-, ServerBean:{}", best);
            return results;
        }

        /**
         * FirstResponse is ready with any best, and RelayFirst only when best has connection type
         * 2; CollectAllStrategy is never ready early, so it waits out the timeout or stop().
         */
        private boolean hasResult() {
            if (this instanceof FirstResponseStrategy) {
                return null != best;
            }
            if (this instanceof RelayFirstStrategy) {
                return null != best && 2 == best.getConnectionType();
            }
            return false;
        }

        @Override
        public void setTimeout(long timeoutMs) {
            timeout = timeoutMs;
        }

        @Override
        public void setListener(HandshakeStrategy.ResultListener listener) {
            this.listener = listener;
        }

        protected final void notifyListener() {
            // Reads the field once so the null check and the call use the same listener even if
            // setListener runs meanwhile.
            ResultListener listener = this.listener;
            if (null != listener) {
                listener.onResults(results);
            }
        }

        @Override
        public final synchronized void start() {
            log.trace("+");
            stopped = false;
            best = null;
            results.clear();
            onStart();
            log.trace("-");
        }

        @Override
        public final synchronized void stop() {
            log.trace("+");
            stopped = true;
            notifyAll();
            onStop();
            log.trace("-");
        }
    }

    /**
     * 收集所有的 Server 回應 Handshake 並且作為 List<ServerBean>，
     * 最後透過 {@link ResultListener#onResults(List)} 來處理
     */
    class CollectAllStrategy extends AbstractHandshakeStrategy {
        /**
         * Accepts every response until stopped, duplicates included, without notifying and without
         * setting best, so awaitResults returns exactly the offered beans in arrival order on
         * timeout or stop().
         */
        @Override
        public synchronized boolean offer(ServerBean bean) {
            if (stopped) {
                return false;
            }
            results.add(bean);
            return true;
        }

        @Override
        protected void onStart() {
            // Nothing need to do
        }

        @Override
        protected void onStop() {
            // Nothing need to do
        }
    }

    /**
     * Handshake 取得第一個回應作為最後結果
     */
    class FirstResponseStrategy extends AbstractHandshakeStrategy {
        /**
         * Keeps only the first response and wakes the waiter at once; every later offer returns
         * false.
         */
        @Override
        public synchronized boolean offer(@NonNull ServerBean bean) {
            if (stopped) {
                return false;
            }
            boolean accept = false;
            if (null == best) {
                best = bean;
                notifyAll();
                accept = true;
            }
            return accept;
        }

        @Override
        protected void onStart() {
            // Nothing need to do
        }

        @Override
        protected void onStop() {
            // Nothing need to do
        }
    }

    /**
     * Prefers the lowest connection type; type 1 ends the wait at once, while type 2 waits a grace
     * period for a lower type to arrive.
     */
    class LocalFirstStrategy extends AbstractHandshakeStrategy {
        public static final int DEFAULT_TIMEOUT_MS = 2000;
        /**
         * Grace period after a type-2 response; a negative value means the rest of the timeout is
         * used instead.
         */
        private final int toleranceMs;

        /**
         * Set through start(); if start() was skipped it stays 0, the elapsed time looks huge and
         * the grace wait becomes zero.
         */
        private long startTime;

        public LocalFirstStrategy(int toleranceMs) {
            this.toleranceMs = toleranceMs;
            log.info("[HANDSHAKE] StrategyLocalFirst, tolerance:{} ms", toleranceMs);
        }

        @Override
        public synchronized boolean offer(@NonNull ServerBean bean) {
            // Return false if stopped
            if (stopped) {
                return false;
            }
            if (best == bean) {
                return false;
            }
            boolean accepted = false;
            // Only a strictly lower type replaces best: with best at type 2, a type-1 offer is
            // accepted and another type 2 is rejected.
            if (null == best || bean.getConnectionType() < best.getConnectionType()) {
                accepted = true;
            }
            if (accepted) {
                best = bean;
                notifyAll();
            }
            return accepted;
        }

        @Override
        public synchronized List<ServerBean> awaitResults() throws InterruptedException {
            log.trace("+");
            while (!stopped && !Thread.currentThread().isInterrupted()) {
                if (null == best) {
                    // No response yet: waits with no time limit until an offer or stop() notifies.
                    wait();
                    continue;
                }

                if (1 == best.getConnectionType()) {
                    break;
                }

                // 若取得 Relay 則需要等一下是否能夠取得 Direct
                if (2 == best.getConnectionType()) {
                    long waitMs;
                    long timeSpent = System.currentTimeMillis() - startTime;
                    // Share of the timeout that is left, floored at 0; for example, timeout 2000
                    // and a relay seen 800 ms after start give 1200.
                    long autoTimeoutMs = timeout > timeSpent ? timeout - timeSpent : 0;
                    // 如果 tolerance >= 0，則認定是要視 tolerance
                    if (toleranceMs >= 0) {
                        // 取視 tolerance 與 timeout 裡較小值，
                        waitMs = Math.min(autoTimeoutMs, toleranceMs);
                    } else {
                        waitMs = autoTimeoutMs;
                    }
                    log.info("[HANDSHAKE] Relay wait Local --> timeleft:{}, timeout:{}", autoTimeoutMs, waitMs);
                    // Continuing the example, tolerance 500 gives min(1200, 500) = 500 ms, and a
                    // type-1 offer during that wait notifies and ends it early.
                    if (waitMs > 0) {
                        wait(waitMs);
                    }
                    break;
                }
            }
            if (null != best) {
                results.add(best);
            }
            notifyListener();
            log.trace("-, time consuming:{}ms", System.currentTimeMillis() - startTime);
            return results;
        }

        @Override
        protected void onStart() {
            log.trace("");
            startTime = System.currentTimeMillis();
        }

        @Override
        protected void onStop() {

        }
    }

    /**
     * Prefers the highest connection type; among offers only a type-2 response wakes the waiter,
     * matching hasResult, otherwise awaitResults returns the highest seen after the timeout or
     * stop().
     */
    class RelayFirstStrategy extends AbstractHandshakeStrategy {

        public RelayFirstStrategy() {
            log.info("[HANDSHAKE] StrategyRelayFirst");
        }

        @Override
        public synchronized boolean offer(ServerBean bean) {
            if (stopped) {
                return false;
            }
            if (best == bean) {
                return false;
            }
            boolean accepted = false;
            // For example, with best at type 1 a type-2 offer is accepted and notifies, and a
            // later type-1 offer is rejected.
            if (null == best || bean.getConnectionType() > best.getConnectionType()) {
                accepted = true;
            }
            if (accepted) {
                best = bean;
                // 只有取得 Relay 時才通知等待者
                if (2 == bean.getConnectionType()) {
                    notifyAll();
                }
            }
            return accepted;
        }

        @Override
        protected void onStart() {

        }

        @Override
        protected void onStop() {
        }
    }
}
