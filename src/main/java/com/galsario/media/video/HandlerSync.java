/*
 * Blocks the caller until the handler's thread runs a marker Runnable posted behind earlier work,
 * and returns at once if posting fails. Calling this on the handler's own thread would wait
 * forever.
 */
package com.galsario.media.video;

import android.os.Handler;

public class HandlerSync {

    public static void runAndWait(Handler handler) {
        Waiter w = new Waiter();
        if (handler.post(w)) {
            w.await();
        }
    }

    public static class Waiter implements Runnable {

        /**
         * Lets await return without waiting when run finished first; an interrupt also ends the
         * wait, with the interrupt flag restored.
         */
        private boolean finished = false;

        public synchronized void await() {
            if (!finished) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        @Override
        public synchronized void run() {
            finished = true;
            notifyAll();
        }
    }

}
