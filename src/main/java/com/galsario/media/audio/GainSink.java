/*
 * Normalizes the loudness of interleaved PCM samples: 8-bit unsigned, 16-bit or 32-bit float.
 * onFormat stores the layout and sizes an output buffer for one call's worth of samples. onBuffer
 * scans that many samples for their peak and turns targetLevel / peak into a gain capped at
 * MAX_GAIN. It smooths the gain against recent ones and writes scaled samples into the output
 * buffer, ramping from the previous call's gain to the new one.
 */
package com.galsario.media.audio;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GainSink extends AudioSink.ForwardingSink {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");
    static final double MAX_GAIN = 10;
    static final int WINDOW_SIZE = 5;

    /**
     * Holds at most WINDOW_SIZE recent non-zero gains; the oldest is dropped once a sixth is
     * added.
     */
    private final ArrayList<Double> gainHistory = new ArrayList<>();

    private ByteBuffer outBuffer;
    private int sampleRate;
    private int frameSize;
    private int channels;
    private int sampleBits;

    private double targetLevel = 0.9f;
    /**
     * Gain reached at the end of the last call and start of the next ramp; it is reset to 1 after
     * a silent frame.
     */
    private double previousGain = 1;

    public GainSink(AudioSink audioSink) {
        super(audioSink);
        LOG.trace("");
    }

    public GainSink(AudioSink audioSink, @FloatRange(from = 0, to = 1) double targetLevel) {
        super(audioSink);
        setTargetLevel(targetLevel);
    }

    @VisibleForTesting
    static double interpolateGain(double previousGain, double currentGain, int n, int frameSize) {
        // The weight on previousGain falls linearly with n and reaches 0 at the last sample. With
        // frameSize 4, n=0 gives 0.75*previous+0.25*current and n=3 gives current alone.
        double newGain = 1 - (1.0 / frameSize) * (n + 1.0);
        double oldGain = 1 - newGain;

        double gain = newGain * previousGain + oldGain * currentGain;
        return gain;
    }

    /**
     * Applies a gain to a float sample and converts it to little-endian bytes
     */
    @VisibleForTesting
    static byte[] floatToBytes(float f, double gain) {
        // A gain of 0 or less leaves the sample as is; the result is clamped to [-1, 1] and its
        // IEEE 754 bits are written least significant byte first.
        if (gain > 0) {
            f *= gain;
        }
        if (f > 1.0f) {
            f = 1.0f;
        } else if (f < -1.0f) {
            f = -1.0f;
        }

        int intf = Float.floatToIntBits(f);
        byte[] b = new byte[4];
        b[0] = (byte) (intf);
        b[1] = (byte) (intf >> 8);
        b[2] = (byte) (intf >> 16);
        b[3] = (byte) (intf >> 24);

        return b;
    }

    /**
     * Applies a gain to a short sample via a fixed-point scale
     *
     * @param s    A little-endian signed 16-bit PCM value
     * @param gain target gain
     */
    @VisibleForTesting
    static short scaleShort(short s, double gain) {
        // Special case for no gain
        if (gain == 0) {
            return s;
        }

        // Swapped to its value here and swapped back on return, so the output keeps the input byte
        // layout.
        s = Short.reverseBytes(s);

        // The fixed-point scale is 0-256
        long t = (long) s;
        final int a = 256;
        // Gain in 1/256 steps, rounded, so 1.5 becomes 384; adding a/2 rounds the shift. For 1000
        // at gain 1.5, (1000*384+128) >> 8 = 1500.
        int g = (int) (gain * a + 0.5);
        t = t * g + a / 2;
        long scaled = t >> 8;

        // (t >> 39) is 0 for a positive product and -1 for a negative one, so the XOR gives 32767
        // or -32768. For 30000 at gain 2 the result 60000 is clamped to 32767.
        if (scaled > 32767 || scaled < -32768) {
            // clamping by the sign of the unshifted product
            scaled = (t >> 39) ^ 0x7FFF;
        }

        return Short.reverseBytes((short) scaled);
    }

    /**
     * Applies a gain to a byte sample via a fixed-point scale.
     */
    @VisibleForTesting
    static byte scaleByte(byte b, double gain) {

        // Special case for no gain
        if (gain == 0) {
            return b;
        }

        // The fixed-point scale is 0-256
        long t = (b & 0xff) - 128;
        final int a = 256;
        int g = (int) (gain * a + 0.5);
        t = t * g + a / 2;
        t >>= 8;
        t += 128;

        // clamping
        if (t < 0) {
            t = 0;
        }

        if (t > 255) {
            t = 255;
        }

        return (byte) t;
    }

    @VisibleForTesting
    static double byteToDouble(byte b) {
        int a = b & 0xff;
        a -= 128;

        // Negative values are divided by -128, so both halves give a magnitude in [0, 1]; 0xFF and
        // 0x00 both give 1.0.
        return a >= 0 ? a / 127.0 : a / -128.0;
    }

    @VisibleForTesting
    static double shortToDouble(short s) {
        // Negative samples divided by -32768 also come out positive, so -32768 gives 1.0.
        return (s >= 0) ? (s / 32767.0) : (s / -32768.0);
    }

    public void setTargetLevel(@FloatRange(from = 0, to = 1) double targetLevel) {
        this.targetLevel = targetLevel;
    }

    @Override
    public void onFormat(int sampleRate, int sampleBits, int frameSize, int channels) {
        super.onFormat(sampleRate, sampleBits, frameSize, channels);
        LOG.trace("sampleRate:{} sampleBits:{} frameSize:{} numChannels:{}", sampleRate, sampleBits, frameSize, channels);

        this.sampleRate = sampleRate;
        this.sampleBits = sampleBits;
        this.frameSize = frameSize;
        this.channels = channels;

        // Bytes for all channels, e.g. 960 * 2 channels * 16 bits / 8 = 3840.
        final int size = frameSize * channels * sampleBits / 8;
        outBuffer = ByteBuffer.allocateDirect(size);
    }

    @Override
    public void onBuffer(@NonNull PacketInfo packetInfo,
                         @NonNull ByteBuffer byteBuffer) {

        // Both are still 0 before the first onFormat, so buffers arriving earlier are rejected
        // here.
        if (channels <= 0 || sampleRate <= 0) {
            throw new RuntimeException("Invalid config " + this.sampleRate + "/" +
                    sampleBits + "/" +
                    frameSize + "/" +
                    channels);
        }

        byteBuffer.position(packetInfo.offset);
        outBuffer.position(0);
        FloatBuffer floatBuffer = null;
        if (sampleBits == 32) {
            // order() sets little-endian on the incoming buffer itself; the float view starts at
            // the packet offset, so its position 0 is that offset.
            ByteBuffer dst = byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            floatBuffer = dst.asFloatBuffer();
        }

        try {
            double peak = 0;
            // First pass only measures the peak; the second pass rereads the same samples from the
            // offset.
            for (int i = 0; i < (this.frameSize * this.channels); i++) {
                switch (sampleBits) {
                    case 8:
                        peak = Math.max(peak, Math.abs(byteToDouble(byteBuffer.get())));
                        break;
                    case 16:
                        peak = Math.max(peak, Math.abs(shortToDouble(Short.reverseBytes(byteBuffer.getShort()))));
                        break;
                    case 32:
                        if (floatBuffer != null) {
                            peak = Math.max(peak, Math.abs(floatBuffer.get()));
                        }
                        break;
                    default:
                        throw new RuntimeException("Invalid sample bit " + this.sampleBits);
                }
            }
            // A silent frame gives gain 0, which the scale functions treat as unchanged. The 0
            // is kept out of the average.
            double estimatedGain = 0;
            if (peak > 0) {
                estimatedGain = targetLevel / peak;
            }
            // Caps gain on quiet frames: peak 0.01 at target 0.9 would give 90, cut to 10.
            estimatedGain = Math.min(estimatedGain, MAX_GAIN);
            if (estimatedGain > 0) {
                gainHistory.add(estimatedGain);
            }
            if (gainHistory.size() > WINDOW_SIZE) {
                gainHistory.remove(0);
            }
            double averageGain = 0;
            for (double gain : gainHistory) {
                averageGain += gain;
            }
            averageGain = gainHistory.isEmpty() ? 0 : averageGain / gainHistory.size();
            // The lower of estimate and average lets gain drop at once but rise only with the
            // average. Peak 0.3 at target 0.9 gives 3.0; with history 1.5, 1.5, 3.0 the average
            // 2.0 is used.
            double currentGain = Math.min(estimatedGain, averageGain);

            byteBuffer.position(packetInfo.offset);
            if (floatBuffer != null) {
                floatBuffer.position(0);
            }
            for (int i = 0; i < (this.frameSize * this.channels); i++) {
                switch (sampleBits) {
                    case 8:
                        outBuffer.put(scaleByte(byteBuffer.get(),
                                interpolateGain(previousGain, currentGain, i / channels, frameSize)));
                        break;
                    case 16:
                        outBuffer.putShort(scaleShort(byteBuffer.getShort(),
                                interpolateGain(previousGain, currentGain, i / channels, frameSize)));
                        break;
                    case 32:
                        if (floatBuffer != null) {
                            outBuffer.put(floatToBytes(floatBuffer.get(),
                                    interpolateGain(previousGain, currentGain, i / channels, frameSize)));
                        }
                        break;
                }
            }
            previousGain = currentGain > 0 ? currentGain : 1;
            // The forwarded packet describes outBuffer: offset 0 and its full capacity, with the
            // original flags and timestamp.
            packetInfo = new PacketInfo(packetInfo.flags, 0, outBuffer.capacity(), packetInfo.timestamp);

        } catch (BufferUnderflowException e) {
            LOG.warn("Invalid data - {}", e.getMessage());
            byteBuffer.position(packetInfo.offset);
            super.onBuffer(packetInfo, byteBuffer);
            return;
        }

        super.onBuffer(packetInfo, outBuffer);
    }
}
