/*
 * Repeats an actor's press while it is held, following its DeviceInfo.RepeatPolicy, on one
 * single-thread scheduled executor shared by all tasks. start wraps the actor in a RepeatTask,
 * records it per actor and presses it. stop removes the task and releases it, which cancels the
 * periodic runs and ends the held press. A task's run presses again in DOWN mode and alternates
 * release and press in ALL mode.
 */
package com.galsario.remote.xpad;

import com.galsario.remote.xpad.actor.Actor;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RepeatScheduler {
    static RepeatScheduler instance;

    public static final int STATE_IDLE   = 0x0000;
    public static final int STATE_ACTIVE = 0x0001;

    public static final int INITIAL_DELAY_MS = 50;

    /**
     * At most one task per actor; start refuses a second while the first is recorded.
     */
    private final Map<Actor, RepeatTask> actorTasks = new HashMap<>();
    private final ScheduledExecutorService executor;

    public static RepeatScheduler getInstance() {
        if (instance == null) {
            instance = new RepeatScheduler();
        }
        return instance;
    }

    public RepeatScheduler() {
        executor = Executors.newSingleThreadScheduledExecutor();
    }


    public RepeatTask createTask(Actor actor, DeviceInfo.RepeatPolicy repeatPolicy) {
        return new RepeatTask(actor, repeatPolicy, executor);
    }

    public boolean start(Actor actor, DeviceInfo.RepeatPolicy repeatPolicy) {
        if (!actorTasks.containsKey(actor)) {
            RepeatTask repeatTask = createTask(actor, repeatPolicy);
            actorTasks.put(actor, repeatTask);
            repeatTask.press();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Expects a task started for this actor. With none recorded, remove yields null and release
     * throws NullPointerException.
     */
    public void stop(Actor actor) {
        RepeatTask task = actorTasks.remove(actor);
        task.release();
    }

    public static class RepeatTask extends Actor implements Runnable {
        ScheduledFuture<?> repeatFuture    = null;
        ScheduledFuture<?> repeatFutureAlt = null;
        /**
         * IDLE after a press and ACTIVE after a release; ALL mode uses it to alternate, and
         * release uses it to avoid releasing twice.
         */
        int                state           = STATE_IDLE;
        boolean stopped         = true;
        public  boolean             invalid         = false;

        public final  Actor actor;
        final         DeviceInfo.RepeatPolicy repeatPolicy;
        final         ScheduledExecutorService executor;

        RepeatTask(Actor actor, DeviceInfo.RepeatPolicy repeatPolicy, ScheduledExecutorService executor) {
            this.actor = actor;
            this.repeatPolicy = repeatPolicy;
            this.executor = executor;
        }

        private void cancelFuture(ScheduledFuture<?> future) {
            future.cancel(false);
        }

        @Override
        public void press() {
            if (invalid) {
                throw new IllegalStateException("invalid");
            }
            if (!stopped) {
                throw new IllegalStateException("already started");
            }
            actor.press();

            state = STATE_IDLE;
            stopped = false;
            // In ALL mode the alt run fires first at nInitialDelay and releases, then the main run
            // fires 50 ms later and presses. Example: initial delay 300 and repeat delay 200
            // release at about 300 ms and press again at about 350 ms.
            switch (repeatPolicy.eMode) {
                case ALL:
                    repeatFuture = executor.scheduleWithFixedDelay(
                            this, INITIAL_DELAY_MS + repeatPolicy.nInitialDelay, repeatPolicy.nRepeatDelay, TimeUnit.MILLISECONDS);
                    repeatFutureAlt = executor.scheduleWithFixedDelay(
                            this, repeatPolicy.nInitialDelay, repeatPolicy.nRepeatDelay, TimeUnit.MILLISECONDS);
                    break;

                case DOWN:
                    repeatFuture = executor.scheduleWithFixedDelay(
                            this, repeatPolicy.nInitialDelay, repeatPolicy.nRepeatDelay, TimeUnit.MILLISECONDS);
                    break;
                case NONE:
                    // NONE keeps the single press with no repeat, and release still ends it.
                    return;
                default:
                    throw new IllegalArgumentException("invalid repeat mode");
            }
        }

        @Override
        public synchronized void release() {
            if (repeatFutureAlt != null) {
                cancelFuture(repeatFutureAlt);
                repeatFutureAlt = null;
            }

            if (repeatFuture != null) {
                cancelFuture(repeatFuture);
                repeatFuture = null;
            }

            synchronized (this) {
                stopped = true;
            }

            // When the last action was a release the actor is not released again; otherwise it is,
            // and state becomes ACTIVE.
            if (state != STATE_ACTIVE) {
                actor.release();
                state = STATE_ACTIVE;
            }
        }

        @Override
        public void setScale(int scale, float factor) {
            actor.setScale(scale, factor);
        }

        public boolean isStopped(){
            return stopped;
        }

        @Override
        public synchronized void run() {
            if (stopped) {
                return;
            }

            // No alt future means DOWN mode, where every run presses again.
            if (repeatFutureAlt == null) {
                actor.press();
                return;
            }

            if (state == STATE_IDLE) {
                actor.release();
                state = STATE_ACTIVE;
            } else {
                actor.press();
                state = STATE_IDLE;
            }
        }
    }
}
