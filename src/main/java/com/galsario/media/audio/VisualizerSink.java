package com.galsario.media.audio;

import android.media.audiofx.Visualizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link VisualizerSink} is a {@link AudioSink.ForwardingSink} extracted FFT data from output data.
 *
 * @see AudioSink.ForwardingSink
 */
public class VisualizerSink extends AudioSink.ForwardingSink {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    /**
     * Visualizer capture rates are in milliHertz, so this asks for 10 Hz, capped by
     * getMaxCaptureRate().
     */
    private static final int DEFAULT_CAPTURE_RATE = 10000;

    private final int sessionId;
    private Visualizer visualizer;

    private final Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {

        /**
         * magnitude[k] = sqrt(rfk * rfk + ifk * ifk)
         * phases[k] = atan2(ifk, rfk)
         * */
        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            // Capture size 1024 gives n = 512, so there are 513 magnitudes from DC to Nyquist.
            // phases[0] and phases[n] stay 0 because those bins are real.
            final int n = fft.length / 2;
            float magnitudes[] = new float[n + 1];
            float phases[] = new float[n + 1];

            // From android.media.audiofx.Visualizer#getFft
            //
            //        index: 0        1           2           3       n/2
            //               Re0      0          RE1         IM1 ...  RE[n/2]
            //        array: fft[0]   fft[1]     fft[2]      fft[3]  fft[n]
            //
            //        In the equations below, fft[] represents the array returned by getFft() and
            //        FFTn represents the real or imaginary part of the element
            //        at index n in the spectrum vector. Spectrum vector is the actual result of the FFT.
            //
            //        FFT0 = fft[0]  FFT(n/2) = fft[n]
            //        FFTk = fft[2 * k] + i * fft[2 * k + 1] for 0<k<n/2
            //
            //      So: Re0 = fft[0]
            //          RE[n/2] = fft[1]
            //          REk = fft[2 * k] for 0<k<n/2
            //          IMk = fft[2 * k + 1] for 0<k<n/2

            magnitudes[0] = Math.abs(fft[0]);                           // DC-Component
            // fft[1] holds the real Nyquist term, not the imaginary part of bin 0.
            magnitudes[n] = Math.abs(fft[1]);                           // Nyquist-Component

            for (int k = 1; k < n; k++) {
                int kx = 2 * k;
                double rfk = fft[kx];
                double ifk = fft[kx + 1];
                magnitudes[k] = (float) Math.hypot(rfk, ifk);
                phases[k] = (float) Math.atan2(ifk, rfk);
            }

            // The spectrum is only logged and is not passed downstream.
            LOG.trace("magnitudes:{}", magnitudes);
            LOG.trace("phases:{}", phases);
        }

        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {

        }
    };

    /**
     * sessionId is the audio session to attach to. Nothing is captured until the first onFormat.
     */
    public VisualizerSink(AudioSink audioSink, int sessionId) {
        super(audioSink);
        LOG.trace("sessionId:{}", sessionId);
        this.sessionId = sessionId;
    }

    private void close() {
        LOG.trace("sessionId:{}", sessionId);
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
        }
    }

    private void open() {
        LOG.trace("sessionId:{}", sessionId);
        int rate = Math.min(DEFAULT_CAPTURE_RATE, Visualizer.getMaxCaptureRate());
        LOG.debug("Visualizer capture rate:{} default:{} max:{}", rate, DEFAULT_CAPTURE_RATE, Visualizer.getMaxCaptureRate());
        visualizer = new Visualizer(sessionId);
        // Only FFT capture is requested, so onWaveFormDataCapture never receives data.
        visualizer.setDataCaptureListener(captureListener, rate, false, true);
        visualizer.setEnabled(true);
    }

    /**
     * Releasing the Visualizer depends on finalization, because nothing else in this class calls
     * close().
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        LOG.trace("");
        close();
    }

    /**
     * Every format change recreates the Visualizer on the same session.
     */
    @Override
    public void onFormat(int sampleRate, int sampleBits, int frameSize, int channels) {
        super.onFormat(sampleRate, sampleBits, frameSize, channels);
        if (visualizer != null) {
            close();
        }
        open();
    }
}
