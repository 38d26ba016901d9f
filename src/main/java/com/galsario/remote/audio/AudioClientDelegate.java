/*
 * Sits between an audio client and any number of local sinks. The client's format and data arrive
 * through onFormat(AudioFormat) and onData2, which run on the client's executor when there is one
 * and inline otherwise. A valid new format builds a decoder whose output comes back through
 * onFormat(int...) and onBuffer and is sent to every live sink; PCM with no decoder goes to the
 * sinks unchanged. Attaching or detaching a recorder that is not in pull mode can rebuild the
 * decoder, switching its output between 16 bits and the remote sample size.
 */
package com.galsario.remote.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.galsario.media.audio.AbstractAudioOutput;
import com.galsario.media.audio.AbstractDecoder;
import com.galsario.media.audio.AudioCodec;
import com.galsario.media.audio.AudioSink;
import com.galsario.media.audio.PacketInfo;
import com.galsario.remote.utils.ByteBufferUtils;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioClientDelegate extends AudioClientSink {
    private final Logger logger = LoggerFactory.getLogger("ST-Audio");
    /**
     * Sample size forced while a recorder that is not in pull mode is attached.
     */
    private final int defaultSampleBits = 16;
    /**
     * Weak references, so a sink that is never detached can still be collected; entries whose sink
     * is gone stay in the list and are skipped.
     */
    private final List<WeakReference<AudioSink>> sinks = new ArrayList<>();
    private boolean opened;
    private AbstractDecoder decoder;
    private AudioSink.DecoderFactory<AbstractDecoder> decoderFactory = new AudioDecoderFactory();

    private AudioFormat format;                     // audio format received from the client
    private int sampleBits;                         // sample bits selected for output

    public AudioClientDelegate(@NonNull AudioClient audioClient, @Nullable AudioSink2 audioSink) {
        super(audioClient, audioSink);
    }

    /**
     * Attach the sink to receive the decoded audio data.
     */
    @Override
    public synchronized void attach(@NonNull AudioSink sink) {

        // Attaching the same sink twice is a no-op; identity, not equals, is compared.
        for (WeakReference<AudioSink> w : sinks) {
            if (w.get() == sink) {
                return;
            }
        }

        if (format != null) {
            int sampleBits = this.sampleBits;
            // A push-mode recorder joining while the decoder outputs another size, e.g. 24 bits,
            // rebuilds the decoder at 16 bits, which changes the output for every sink already
            // attached; without a decoder the sink gets the format's own size.
            if (sink instanceof AudioRecorderBase && !((AudioRecorderBase) sink).isPullMode() && decoder != null && sampleBits != defaultSampleBits) {
                configureDecoder(format, defaultSampleBits);
                sampleBits = defaultSampleBits;
            }

            sink.onFormat(format.sampleRate, sampleBits, format.frameSize, format.channels);
            if (sink instanceof AudioCodec) {
                ((AudioCodec) sink).open();
            } else if (sink instanceof AbstractAudioOutput) {
                ((AbstractAudioOutput) sink).open();
            }
        }
        sinks.add(new WeakReference<>(sink));
    }

    @Override
    public synchronized void detach(@NonNull AudioSink sink) {
        // Only the first match is removed, which is enough because attach keeps the list free of
        // duplicates.
        WeakReference<AudioSink> found = null;
        Iterator<WeakReference<AudioSink>> iterator = sinks.iterator();
        while (iterator.hasNext()) {
            WeakReference<AudioSink> next = iterator.next();
            if (next.get() == sink) {
                found = next;
                break;
            }
        }

        if (found != null) {
            sinks.remove(found);
        }

        // Recomputes the size from the remaining sinks: when the last push-mode recorder leaves a
        // 24-bit stream, 16 becomes 24 and the decoder is rebuilt.
        if (format != null && decoder != null) {
            int newSampleBits = selectSampleBits(format);
            if (sampleBits != newSampleBits) {
                configureDecoder(format, newSampleBits);
            }
        }
    }

    @Override
    public void close() {
        logger.info("+");
        // Clearing format makes the next onFormat accept even an identical format and build a new
        // decoder.
        if (opened) {
            AudioClient client = getClient();
            client.close();
            opened = false;
            format = null;
            if (decoder != null) {
                decoder.close();
                decoder = null;
            }
        }
        logger.info("-");
    }


    /**
     * Forwards the decoded format to the attached sinks.
     */
    @Override
    public void onFormat(int sampleRate, int sampleBits, int frameSize, int numChannels) {
        // Decoder output path; each live sink is configured and then opened if it is a codec or an
        // output, as attach does for sinks that join later.
        for (int i = 0; i < sinks.size(); i++) {
            AudioSink sink = sinks.get(i).get();
            if (sink != null) {
                sink.onFormat(sampleRate, sampleBits, frameSize, numChannels);
                if (sink instanceof AudioCodec) {
                    ((AudioCodec) sink).open();
                } else if (sink instanceof AbstractAudioOutput) {
                    ((AbstractAudioOutput) sink).open();
                }
            }
        }
    }

    @Override
    public void onBuffer(@NonNull PacketInfo bufferInfo, @NonNull ByteBuffer byteBuffer) {
        for (int i = 0; i < sinks.size(); i++) {
            AudioSink sink = sinks.get(i).get();
            if (sink != null) {
                sink.onBuffer(bufferInfo, byteBuffer);
            }
        }
    }

    /**
     * Receives the format from the audio client.
     */
    @Override
    public synchronized void onFormat(@NonNull AudioFormat format) {
        logger.trace("");

        Runnable onFormat = () -> {
            logger.trace("post onFormat");
            super.onFormat(format);
            // A repeated or invalid format, such as one with zero channels or the Opus codec,
            // leaves the current decoder in place.
            if (!format.equals(this.format) && format.isValid()) {
                if (decoder != null) {
                    decoder.close();
                    decoder = null;

                }
                this.format = format;

                configureDecoder(format, selectSampleBits(format));
            }
        };

        ExecutorService executor = getExecutor();
        if (executor != null) {
            executor.submit(onFormat);
        } else {
            onFormat.run();
        }

    }

    /**
     * Replaces the decoder with one set up for sampleBits and records that size; only an
     * AudioDecoderFactory is given sampleBits, and other factories get just the codec type.
     */
    private void configureDecoder(@NonNull AudioFormat format, int sampleBits) {
        logger.trace("sampleBit:{}", sampleBits);
        AudioSink.CodecType codecType = AudioInfoConverter.toCodecType(format.codec);

        if (decoder != null) {
            decoder.close();
        }

        if (decoderFactory instanceof AudioDecoderFactory) {
            decoder = ((AudioDecoderFactory) decoderFactory).createDecoder(codecType, this, sampleBits);
        } else {
            decoder = decoderFactory.create(codecType, this);
        }

        // If no decoder is made and the codec is not PCM, the sinks are left unconfigured and
        // onData2 drops later data, because decoder is now null.
        if (decoder != null) {
            this.sampleBits = sampleBits;
            decoder.onFormat(format.sampleRate, sampleBits, format.frameSize, format.channels);
            decoder.open();
        } else if (codecType == AudioSink.CodecType.PCM) {
            // PCM needs no decoder: the sinks take it as it comes.
            this.sampleBits = format.sampleBits;
            onFormat(format.sampleRate, format.sampleBits, format.frameSize, format.channels);
        }
    }

    @Override
    public void open() {
        logger.trace("+");
        // Repeated calls are no-ops until close; the delegate registers itself as the client's
        // output before the client is opened.
        if (!opened) {
            AudioClient client = getClient();
            client.setOutput(this);
            client.open();
            opened = true;
        }
        logger.trace("-");
    }

    // Recorders that are not in pull mode need 16-bit samples.
    public int selectSampleBits(@NonNull AudioFormat remoteFormat) {
        boolean needConvertTo16Bits = false;
        // Stops at the first live push-mode recorder; e.g. a 24-bit remote format gives 16 with
        // one such recorder and 24 with none.
        for (int i = 0; i < sinks.size(); i++) {
            AudioSink sink = sinks.get(i).get();
            if (sink != null && sink instanceof AudioRecorderBase && !((AudioRecorderBase) sink).isPullMode()) {
                needConvertTo16Bits = true;
                break;
            }
        }
        return needConvertTo16Bits ? defaultSampleBits : remoteFormat.sampleBits;
    }

    @VisibleForTesting
    public void setDecoderFactory(AudioSink.DecoderFactory<AbstractDecoder> factory) {
        decoderFactory = factory;
    }

    /**
     * Receives the data from the audio client.
     */
    @Override
    public synchronized void onData2(@NonNull AudioBufferInfo bufferInfo, ByteBuffer byteBuffer) {
        ExecutorService executor = getExecutor();
        // A queued task runs after this call returns, so it gets a direct copy instead of the
        // caller's buffer.
        ByteBuffer data = executor != null ? ByteBufferUtils.copyDirect(byteBuffer) : byteBuffer;

        Runnable onData = () -> {
            // Locks again because the task may run on the executor thread, outside the lock
            // onData2 holds.
            synchronized (this) {
                super.onData2(bufferInfo, data);
                // Data is dropped while no sinks are listed; an end-of-stream info with a null
                // buffer reaches only super.onData2.
                if (sinks.size() > 0 && decoder != null && data != null) {
                    PacketInfo mediaInfo = AudioInfoConverter.toMediaBufferInfo(bufferInfo);
                    decoder.onBuffer(mediaInfo, data);
                } else if (sinks.size() > 0 && data != null && format != null
                        && AudioInfoConverter.toCodecType(format.codec) == AudioSink.CodecType.PCM) {
                    onBuffer(AudioInfoConverter.toMediaBufferInfo(bufferInfo), data);
                }
            }
        };

        if (executor != null) {
            executor.submit(onData);
        } else {
            onData.run();
        }
    }
}
