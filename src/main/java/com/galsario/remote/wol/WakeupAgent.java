/*
 * Runs the LAN wakeup, the web-service wakeup, or both, as set by setConfig, and merges their
 * outcomes into one callback. wakeup creates each enabled Wakeup through the factory and records
 * each result code (0 for success) and message. A shared completion counts down a CountDownLatch
 * and an AtomicInteger; when the last result arrives, the callback gets the web-service result if
 * that path was enabled, otherwise the LAN result. running rejects overlapping calls until then,
 * and sync=true makes wakeup wait on the latch.
 */
package com.galsario.remote.wol;

import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WakeupAgent {
    private final Logger logger = LoggerFactory.getLogger("ST-Wake");

    private final WakeupFactory factory;

    /**
     * Last tasks created, kept so stop can cancel them; they are not cleared after finishing.
     */
    private Wakeup wolTask;
    private Wakeup worTask;
    private CountDownLatch latch;

    private interface Completion {
        void onDone();
    }

    private boolean bWol; // LAN
    private boolean bWor; // WebService
    /**
     * Set true by wakeup and cleared only by the completion after the last result, so a task that
     * never reports keeps later wakeup calls returning at once.
     */
    private boolean running;

    public WakeupAgent(WakeupFactory factory) {
        this.factory = factory;
    }

    public void setConfig(boolean bWol, boolean bWor) {
        this.bWol = bWol;
        this.bWor = bWor;
    }

    /**
     * Because the method is synchronized, a sync call holds the lock while it waits on the latch,
     * and stop cannot enter until the wait ends.
     */
    public synchronized void wakeup(@Nullable ServerInfo server, @Nullable Wakeup.WakeupCallback callback, boolean sync) {
        logger.info("wakeupAgent start, bWol:{}, bWor:{}", bWol, bWor);

        if (running) {
            logger.warn("WakeupAgent already in running");
            return;
        }

        // Number of results to wait for, e.g. bWol=true and bWor=false give 1.
        int finishCnt = (bWol ? 1 : 0) + (bWor ? 1 : 0);
        if (finishCnt == 0) {
            logger.warn("WakeupAgent illegal config");
            // Error 1 means neither path is enabled.
            if (callback != null) callback.onError(1, null);
            return;
        }
        running = true;
        latch = new CountDownLatch(finishCnt);

        // Single-element arrays let the callbacks and the completion lambda write results that
        // locals captured by a lambda could not hold.
        int[] retCodeWOL = new int[1];
        int[] retCodeWOR = new int[1];
        String[] messageWOL = new String[1];
        String[] messageWOR = new String[1];

        AtomicInteger remaining = new AtomicInteger(finishCnt);
        // May run on a task's callback thread, or on this thread while start() is still running,
        // since LanWakeup with a fixed target calls back before returning.
        Completion completion = () -> {
            latch.countDown();
            if (0 == remaining.decrementAndGet()) {
                if (callback == null) {
                    logger.info("WakeupAgent finished with no callback");
                } else if (bWor) {
                    if (retCodeWOR[0] == 0) {
                        callback.onSuccess(messageWOR[0]);
                    } else {
                        callback.onError(retCodeWOR[0], messageWOR[0]);
                    }
                } else if (bWol) {
                    if (retCodeWOL[0] == 0) {
                        callback.onSuccess(messageWOL[0]);
                    } else {
                        callback.onError(retCodeWOL[0], messageWOL[0]);
                    }
                }
                running = false;
            }
        };

        if (bWol) {
            // A factory failure, such as a null server, is recorded as code 5 and still counts
            // down, so the latch reaches zero.
            try {
                wolTask = factory.createWolWakeup(server);
                wolTask.start(new Wakeup.WakeupCallback() {
                    @Override
                    public void onError(int retCode, @Nullable String msg) {
                        logger.trace("error:{}, msg:{}", retCode, msg);
                        retCodeWOL[0] = retCode;
                        messageWOL[0] = msg;
                        completion.onDone();
                    }

                    @Override
                    public void onSuccess(@Nullable String msg) {
                        retCodeWOL[0] = 0;
                        messageWOL[0] = msg;
                        completion.onDone();
                    }
                });
            } catch (Exception e) {
                logger.error("WakeupAgent exception:\n", e);
                retCodeWOL[0] = 5;
                completion.onDone();
            }
        }

        if (bWor) {
            // A factory failure here is recorded as code 4 and still counts down.
            try {
                worTask = factory.createWorWakeup(server);
                worTask.start(new Wakeup.WakeupCallback() {
                    @Override
                    public void onError(int retCode, @Nullable String msg) {
                        retCodeWOR[0] = retCode;
                        messageWOR[0] = msg;
                        completion.onDone();
                    }

                    @Override
                    public void onSuccess(@Nullable String msg) {
                        retCodeWOR[0] = 0;
                        messageWOR[0] = msg;
                        completion.onDone();
                    }
                });
            } catch (Exception e) {
                logger.error("WakeupAgent exception:\n", e);
                retCodeWOR[0] = 4;
                completion.onDone();
            }
        }

        if (sync) {
            try {
                // If interrupted, the interrupt flag is restored and wakeup returns before the
                // tasks finish.
                latch.await();
            } catch (InterruptedException e) {
                logger.error("WakeupAgent await exception:\n", e);
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Only cancels the tasks; running and the latch are left as they are.
     */
    public synchronized void stop() {
        if (wolTask != null) {
            wolTask.stop();
        }

        if (worTask != null) {
            worTask.stop();
        }
    }
}
