/*
 * Encodes PCM audio to AAC with an Android MediaCodec encoder and passes each encoded packet to
 * the sink from AudioCodec, optionally behind a 7-byte ADTS header. onOpen configures and starts
 * the codec. onEncode queues input and starts one output thread on first use. That thread drains
 * encoded buffers to the sink until onClose interrupts it, and onClose then stops and releases the
 * codec. The ADTS switch is read per packet by the output thread.
 */
package com.galsario.media.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import androidx.annotation.ChecksSdkIntAtLeast;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.galsario.media.video.MediaUtils;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(16)
public class AacEncoder extends AudioCodec implements AudioEventListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    /**
     * Set from the caller's thread and read per packet by the output thread, hence volatile; a
     * change applies from the next encoded packet.
     */
    private volatile boolean adtsEnabled;

    /**
     * Reused for every ADTS packet, so the next packet overwrites its content and the sink must
     * finish with it inside onBuffer.
     */
    private ByteBuffer adtsBuffer;

    private MediaCodec codec;

    private Thread encoderThread;

    private int channelCount;

    private int sampleRate;

    /**
     * Sent as KEY_AAC_PROFILE in onOpen and read by every ADTS header; onStatus only accepts AAC
     * LC.
     */
    private int aacProfile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;

    public AacEncoder(AudioSink sink) {
        super(sink);
        logger.trace("");
    }

    // Writes a 7-byte ADTS header (no CRC) for a packet of packetLen bytes
    private void writeAdtsHeader(byte[] packet, int packetLen) {
        // ADTS stores the object type minus one, so AAC LC (2) is written as 1 in the top two bits
        // of byte 2.
        int profile = aacProfile;  // AAC LC
        int freqIdx = MediaUtils.CodecBuffers.getSampleRateIndex(sampleRate);
        int chanCfg = MediaUtils.CodecBuffers.getChannelConfigIndex(channelCount);
        // 0xFF 0xF9 is the 12-bit sync word with MPEG-2 ID, layer 0 and protection absent set, so
        // no CRC follows and the header stays 7 bytes.
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9;
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        // The 13-bit length, header included, spans bytes 3 to 5: for 371, byte 3 gets 371 >> 11 =
        // 0, byte 4 gets 371 >> 3 = 46 and byte 5 gets (3 << 5) + 31 = 127.
        packet[3] = (byte) (((chanCfg & 0x3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        // 0x1F here and 0xFC below set buffer fullness to all ones and declare one raw data block
        // per frame.
        packet[5] = (byte) (((packetLen & 0x7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    @ChecksSdkIntAtLeast(api = 16)
    private boolean isSupported() {
        return true;
    }

    /**
     * Copies the size encoded bytes from the buffer start into a new array behind 7 header bytes,
     * then into adtsBuffer; 364 bytes in gives 371 back as the packet size.
     */
    private int prependAdtsHeader(int size, ByteBuffer buffer) {
        int adtsLength = size + 7;
        byte[] adtsBytes = new byte[adtsLength];
        buffer.position(0);
        buffer.get(adtsBytes, 7, size);
        writeAdtsHeader(adtsBytes, adtsLength);

        adtsBuffer.clear();
        adtsBuffer.put(adtsBytes);
        return adtsLength;
    }

    /**
     * Sends the failure to the sink in-band as a PacketInfo.fromError packet with an empty buffer;
     * without a sink it is only logged.
     */
    private void handleError(Throwable e) {
        logger.error("error:\n", e);
        if (getSink() != null) {
            getSink().onBuffer(PacketInfo.fromError(e), ByteBuffer.allocate(0));
        }
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        logger.trace("enable ADTS:{}", enabled);
        adtsEnabled = enabled;
    }

    @Override
    public void onStatus(int type) {
        logger.trace("aot:{}", type);

        switch (type) {
            case MediaCodecInfo.CodecProfileLevel.AACObjectLC:
                aacProfile = type;
                break;
            default:
                throw new IllegalArgumentException("Unsupported type: " + type);
        }
    }

    @Override
    protected void onClose() {
        logger.info("+");

        if (!isSupported()) {
            logger.warn("current sdk version is not support MediaCodec of AAC!");
            return;
        }

        // The thread is stopped before the codec so it never dequeues from a released codec; it
        // rechecks its interrupt flag after each dequeue, which waits at most 100 ms.
        if (encoderThread != null) {
            encoderThread.interrupt();
            try {
                encoderThread.join();
            } catch (InterruptedException e) {
                logger.warn("");
            }
            encoderThread = null;
        }

        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception e) {
                logger.warn("close codec error!");
            } finally {
                // Release runs even if stop throws, and the null codec makes onEncode reject input
                // until the next onOpen.
                codec.release();
            }

            codec = null;
        }

        adtsBuffer = null;

        logger.info("-");
    }

    @Override
    protected void onEncode(@NonNull PacketInfo info, @NonNull ByteBuffer buf) {
        if (!isSupported()) {
            logger.warn("current sdk version is not support MediaCodec of AAC!");
            return;
        }

        if (codec == null) {
            logger.error("illegal state, codec is not init!");
            return;
        }

        // The output thread starts with the first packet after onOpen; onClose clears the field so
        // a reopened encoder gets a new thread.
        if (encoderThread == null) {
            encoderThread = new AacEncoderThread(codec);
            encoderThread.start();
        }

        try {
            // A timeout of -1 waits without limit for a free input buffer, so this call blocks
            // while the encoder is backed up.
            int inputBufferId = codec.dequeueInputBuffer(-1);
            if (inputBufferId >= 0) {
                buf.position(info.offset);
                buf.limit(info.offset + info.size);
                ByteBuffer inputBuffer = MediaUtils.CodecBuffers.getInputBuffer(codec, inputBufferId);
                inputBuffer.clear();
                inputBuffer.put(buf);
                // Only a PacketInfo flag of -2 maps to end of stream; all other packets are queued
                // with no flags.
                int flags = info.flags == -2 ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0;
                codec.queueInputBuffer(inputBufferId, 0, info.size, info.timestamp, flags);
            }
        } catch (Throwable tx) {
            handleError(tx);
        }
    }

    @Override
    protected void onOpen(int sampleRate, int ChannelMode, int BitWidth, int numChan) {
        logger.info("+");
        if (!isSupported()) {
            logger.warn("current sdk version is not support MediaCodec of AAC!");
        } else {
            // Only sampleRate and numChan shape the format; ChannelMode and BitWidth are unused
            // and the bit rate is fixed at 64000.
            MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, numChan);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
            mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, aacProfile);
            mediaFormat.setLong(MediaFormat.KEY_DURATION, 10000L);

            adtsBuffer = ByteBuffer.allocateDirect(1024);
            this.sampleRate = sampleRate;
            channelCount = numChan;

            try {
                codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();
            } catch (Exception e) {
                logger.error("create MediaCodec of Opus failed!\n", e);
                if (codec != null) {
                    codec.release();
                    codec = null;
                }
            }
        }
        logger.info("-");
    }

    private class AacEncoderThread extends Thread {

        private final MediaCodec codec;

        public AacEncoderThread(MediaCodec codec) {
            super("AAC-Encoder-Thread");
            this.codec = codec;
        }

        @Override
        public void run() {
            logger.info("+");
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            ByteBuffer buffer;
            while (!Thread.currentThread().isInterrupted()) {

                try {
                    // Waits up to 100 ms; negative ids such as a timeout or a format change are
                    // skipped.
                    int outputBufferId = codec.dequeueOutputBuffer(bufferInfo, 100_000);
                    if (outputBufferId >= 0) {
                        buffer = MediaUtils.CodecBuffers.getOutputBuffer(codec, outputBufferId);
                        AudioSink sink = getSink();
                        if (sink != null) {
                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                                sink.onBuffer(new PacketInfo(-2, 0, 0, bufferInfo.presentationTimeUs), ByteBuffer.allocate(0));
                            } else if (buffer != null) {
                                // Only flags exactly equal to the codec-config flag become 2; all
                                // other buffers are marked 0.
                                int basicFlags = (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) ? 2 : 0;
                                boolean adts = adtsEnabled;
                                int dataSize = adts ? prependAdtsHeader(bufferInfo.size, buffer) : bufferInfo.size;
                                ByteBuffer dataBuf = adts ? adtsBuffer : buffer;
                                sink.onBuffer(new PacketInfo(basicFlags, 0, dataSize, bufferInfo.presentationTimeUs), dataBuf);
                            }
                        }

                        if (buffer != null) {
                            buffer.clear();
                        }
                        // The buffer returns to the codec after onBuffer, so a sink that keeps
                        // data must copy it first.
                        codec.releaseOutputBuffer(outputBufferId, false);
                    }
                } catch (Throwable tx) {
                    handleError(tx);
                    if (tx instanceof IllegalStateException) {
                        break;
                    }
                }
            }
            logger.info("-");
        }
    }

}
