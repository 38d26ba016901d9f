/*
 * Contract for periodic benchmark sampling: a BenchmarkProvider supplies each BenchmarkBean,
 * listeners receive every sample and then onStop, and getInterval reports the period.
 * BenchmarkListenerAdapter gives empty callbacks, so a listener overrides only what it uses.
 */
package com.galsario.remote.detector;

import com.galsario.remote.bean.BenchmarkBean;

public interface BenchmarkDetector {
    class BenchmarkListenerAdapter implements BenchmarkListener {

        @Override
        public void onStop() {

        }

        @Override
        public void onBenchmark(BenchmarkBean benchmarkBean) {

        }
    }

    interface BenchmarkProvider {
        BenchmarkBean provide();
    }

    interface BenchmarkListener {
        void onStop();

        void onBenchmark(BenchmarkBean benchmarkBean);
    }

    int getInterval();

    boolean start(int interval);

    void stop();

    void setProvider(BenchmarkProvider provider);

    void addListener(BenchmarkListener listener);

    void removeListener(BenchmarkListener listener);

}
