/*
 * Pairs a pull-style provider of int samples with a push-style listener; DefaultQualityDetector
 * takes samples as such a listener.
 */
package com.galsario.remote.detector;

public interface SampleSource {
    interface SampleProvider {
        int provideSample();
    }

    interface SampleListener {
        void onSample(int sample);
    }
}
