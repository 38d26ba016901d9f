/*
 * Synthesizes a queue of sine tones into PCM on a worker thread and delivers it to a sink in
 * fixed-size frames. Set things up with addTone, setListener and setSink, then call start, which
 * fixes the format and launches the worker. The worker copies the tone list once, so tones added
 * later do not play in that run. After the tones finish, are interrupted or hit an IOException, it
 * sends an empty packet to the sink if one is set and calls onFinished. stop interrupts the worker
 * and waits for it to end.
 */
package com.galsario.media.audio;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToneGenerator {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    private Thread               thread;
    private int sampleRate;
    private int sampleBits;
    private int channelCount;
    private int frameSizeInBytes;
    private ToneListener listener;
    private AudioSink sink;
    /**
     * Guarded by this object's lock, both in addTone and when the worker copies the list.
     */
    private final List< SineTone> tones = new ArrayList<>();


    private final Runnable worker = new Runnable() {

        @Override
        public void run() {
            logger.debug("+");

            if (listener != null) {
                listener.onStarted(ToneGenerator.this);
            }

            try {
                logger.debug("list:{}", tones.size());
                final Iterator< SineTone> iterator;
                synchronized (ToneGenerator.this) {
                    iterator = new ArrayList<>(tones).iterator();
                }
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                final DataOutputStream dos = new DataOutputStream(baos);

                // angularStep works out to 2*pi*frequency/sampleRate, so 440 Hz at 48000 Hz
                // advances about 0.0576 rad per sample.
                final double Time2Rad = Math.PI * 2 / sampleRate;

                // Interruption is checked only between tones, so a stop waits until the current
                // tone has been synthesized.
                while (!Thread.interrupted() && iterator.hasNext()) {
                    final SineTone element = iterator.next();
                    logger.debug("tone:{}", element);

                    if (listener != null) {
                        listener.onToneStart(ToneGenerator.this, element);
                    }

                    final double angularStep = Time2Rad * element.getFrequencyHz();

                    // The sample count is sampleRate*durationMillis/1000, e.g. 48000*250/1000 =
                    // 12000. It is computed in long math because 48000*100000 would overflow an
                    // int. The phase restarts at 0 for each tone.
                    for (int i = 0; i < (long) sampleRate * element.getDurationMillis() / 1000; i++) {
                        final double value = Math.sin(i * angularStep) * element.getVolume();
                        // 127 * sin(t) + 128

                        for (int c = 0; c < channelCount; c++) {
                            // Every channel gets the same sample, interleaved. Only depths 32, 16
                            // and 8 write bytes; any other depth writes nothing.
                            switch (sampleBits) {
                                case 32: {
                                    final int r = Float.floatToIntBits((float)value);
                                    dos.write(new byte[] { (byte) (r), (byte) (r >> 8), (byte) (r >> 16), (byte) (r >> 24) });
                                    break;
                                }
                                case 16: // 16bit
                                    // writeShort is big-endian, so the bytes are swapped first to
                                    // get little-endian: 0.5 gives 16383 (0x3FFF), written as FF
                                    // 3F.
                                    dos.writeShort(Short.reverseBytes((short)(Short.MAX_VALUE * value)));
                                    break;
                                case 8: // 8bit
                                    // Unsigned 8-bit around 128: 1.0 gives 255, 0 gives 128 and
                                    // -1.0 gives 1.
                                    final int r = (int) Math.round(Byte.MAX_VALUE * value + 128);
                                    dos.writeByte((byte) r);
                                    break;
                            }
                        }
                    }

                    // Frames are cut after each whole tone, and only whole frames are sent. With
                    // 4096-byte frames, 10000 bytes give packets at offsets 0 and 4096, and 1808
                    // bytes carry over. A positive frame size is required.
                    if (baos.size() >= frameSizeInBytes && sink != null) {
                        final byte[] output = baos.toByteArray();
                        int i = 0;
                        while (output.length - i >= frameSizeInBytes) {
                            // Each packet wraps the same array at offset i, with timestamp 0.
                            sink.onBuffer(new PacketInfo(0, i, frameSizeInBytes,0),
                                    ByteBuffer.wrap(output, i, frameSizeInBytes));
                            i += frameSizeInBytes;
                        }
                        baos.reset();
                        if (i < output.length) {
                            baos.write(output, i, output.length - i);
                        }
                    }
                }

            } catch (IOException e) {
                logger.warn("Failed to write output - {}", e.getMessage());
            }

            // EOF
            if (sink != null) {
                sink.onBuffer(new PacketInfo(-2, 0, 0, 0), ByteBuffer.allocate(0));
            }

            if (listener != null) {
                listener.onFinished(ToneGenerator.this);
            }

            logger.debug("-");
        }
    };

    public interface ToneListener {
        void onStarted(ToneGenerator gen);
        void onToneStart(ToneGenerator gen, SineTone tone);
        void onFinished(ToneGenerator gen);
    }

    /**
     * Lets a caller block until a run ends. Because onStarted resets the flag, a reused instance
     * returns at once from awaitFinished until the next run's onStarted.
     */
    public static class BlockingToneListener implements ToneListener {
        private boolean finished;

        @Override
        public synchronized void onStarted(ToneGenerator gen) {
            logger.trace("");
            finished = false;
        }

        @Override
        public void onToneStart(ToneGenerator gen, SineTone tone) {
            logger.trace("tone:{}", tone);
        }

        @Override
        public synchronized void onFinished(ToneGenerator gen) {
            logger.trace("");
            finished = true;
            notifyAll();
        }

        public synchronized void awaitFinished() throws InterruptedException {
            logger.trace("");
            while (!finished) {
                wait();
            }
        }
    }

    public ToneGenerator() {
        logger.trace("");
    }


    public synchronized ToneGenerator addTone(SineTone tone) {
        tones.add(tone);
        return this;
    }

    public ToneGenerator setListener(ToneListener listener) {
        this.listener = listener;
        return this;
    }

    public ToneGenerator setSink(AudioSink sink) {
        this.sink = sink;
        return this;
    }


    public synchronized boolean start(int sampleRate, int sampleDepth, int samplesPerFrame, int channelCount) {
        logger.trace("sampleRate:{} sampleBits:{} samplePerFrame:{} channelCount:{}", sampleRate, sampleDepth, samplesPerFrame, channelCount);

        this.sampleRate = sampleRate;
        this.sampleBits = sampleDepth;
        // 1024 samples, 2 channels and 16 bits give 4096 bytes per frame. These fields are set
        // before thread.start, so the worker sees them.
        this.frameSizeInBytes = samplesPerFrame * channelCount * sampleDepth / 8;
        this.channelCount = channelCount;
        logger.debug("frameSamples:{} frameSizeInByte:{}", samplesPerFrame, frameSizeInBytes);

        thread = new Thread(worker);
        thread.setName("ToneWorker");
        thread.start();

        return true;
    }

    public void stop() {
        logger.trace("");

        // The join can wait for the current tone to finish, and an interrupt of the caller during
        // the join is ignored.
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException ignore) {

            }
            thread = null;
        }
    }
}
