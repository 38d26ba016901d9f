package com.galsario.remote.detector;

public interface QualityDetector extends SampleSource.SampleListener {
    /**
     * <p>
     * Start the QualityDetector with specify parameter
     * </p>
     *
     * @param listener quality callback
     * @param period   detection period
     */
    void start(QualityListener listener, long period);

    /**
     * In DefaultQualityDetector this is start(listener, 0), so sampling begins at once.
     */
    void start(QualityListener listener);

    void stop();

    interface QualityListener {
        /**
         * sampleSize is the number of samples that were averaged into quality.
         */
        void onQuality(int quality, int sampleSize);
    }
}
