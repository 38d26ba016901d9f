/*
 * Routes a voice client's audio to local sinks in the same way as the general client delegate but
 * without sample-size conversion: the decoder always outputs the format's own sample size. Format
 * and data from the client run as tasks on the client's executor when there is one, or inline; no
 * task is submitted once the executor is shut down, and a rejected submission is logged. Decoded
 * output returns through onFormat(int...) and onBuffer and goes to each live, weakly held sink,
 * while PCM with no decoder skips decoding. onData2 tasks and close lock this instance; detach and
 * onBuffer lock the sinks list.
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
import java.util.concurrent.RejectedExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoiceAudioClientDelegate extends AudioClientSink {
    private final Logger logger = LoggerFactory.getLogger("ST-Audio");
    /**
     * Weakly held sinks; entries whose sink was collected are skipped, not pruned.
     */
    private final List<WeakReference<AudioSink>> sinks = new ArrayList<>();
    private boolean opened;
    private AudioFormat format;
    private AbstractDecoder decoder;
    private AudioSink.DecoderFactory<AbstractDecoder> decoderFactory = new AudioDecoderFactory();


    public VoiceAudioClientDelegate(AudioClient audioClient, @Nullable AudioSink2 audioSink) {
        super(audioClient, audioSink);
        decoderFactory = new AudioDecoderFactory();
    }

    // for voice audio sinks
    @Override
    public void attach(@NonNull AudioSink sink) {
        // A sink already listed is ignored; a sink that joins after a format is known is
        // configured and opened at once.
        for (WeakReference<AudioSink> w : sinks) {
            if (w.get() == sink) {
                return;
            }
        }
        if (format != null) {
            sink.onFormat(format.sampleRate, format.sampleBits, format.frameSize, format.channels);
            if (sink instanceof AudioCodec) {
                ((AudioCodec) sink).open();
            } else if (sink instanceof AbstractAudioOutput) {
                ((AbstractAudioOutput) sink).open();
            }
        }
        sinks.add(new WeakReference<>(sink));
    }

    @Override
    public void detach(@NonNull AudioSink sink) {

        // Locks the list so that a removal cannot interleave with the loop in onBuffer.
        synchronized (sinks) {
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
        }
    }

    @Override
    public void close() {
        logger.trace("");
        // Acts only after open; the client is closed before the decoder.
        if (opened) {
            AudioClient client = getClient();
            client.close();
            opened = false;
            // Taken under this instance's lock, which onData2 tasks hold while decoding, so a
            // decode never overlaps the closing of the decoder.
            synchronized (this) {
                if (decoder != null) {
                    decoder.close();
                    decoder = null;
                }
            }
            // Cleared so that an identical format after reopening still builds a decoder.
            format = null;
        }
    }

    // for voice audio sinks
    @Override
    public void onFormat(int sampleRate, int sampleBits, int frameSize, int numChannels) {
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

    // for voice audio sinks
    @Override
    public void onBuffer(@NonNull PacketInfo bufferInfo, @NonNull ByteBuffer byteBuffer) {
        // Holding the list lock means detach waits for a delivery in progress to finish.
        synchronized (sinks) {
            for (int i = 0; i < sinks.size(); i++) {
                AudioSink sink = sinks.get(i).get();
                if (sink != null) {
                    sink.onBuffer(bufferInfo, byteBuffer);
                }
            }
        }
    }


    /**
     * Receives the format from the audio client.
     */
    @Override
    public void onFormat(@NonNull AudioFormat format) {
        Runnable onFormat = new Runnable() {
            @Override
            public void run() {
                VoiceAudioClientDelegate.super.onFormat(format);
                // A repeated format, or an invalid one such as Opus or a zero sample rate, keeps
                // the current decoder and only logs a warning.
                if (!format.equals(VoiceAudioClientDelegate.this.format) && format.isValid()) {
                    if (decoder != null) {
                        decoder.close();
                        decoder = null;
                    }
                    VoiceAudioClientDelegate.this.format = format;
                    if (decoderFactory != null) {
                        AudioSink.CodecType codecType = AudioInfoConverter.toCodecType(format.codec);
                        if (decoderFactory instanceof AudioDecoderFactory) {
                            // Uses the format's own sample size, with no 16-bit conversion for
                            // recorders.
                            decoder = ((AudioDecoderFactory) decoderFactory).createDecoder(codecType, VoiceAudioClientDelegate.this, VoiceAudioClientDelegate.this.format.sampleBits);
                        } else {
                            decoder = decoderFactory.create(codecType, VoiceAudioClientDelegate.this);
                        }

                        // With no decoder and PCM, the format goes straight to the sinks; for any
                        // other codec nothing is forwarded and onData2 drops the data.
                        if (decoder != null) {
                            decoder.onFormat(VoiceAudioClientDelegate.this.format.sampleRate,
                                    VoiceAudioClientDelegate.this.format.sampleBits,
                                    VoiceAudioClientDelegate.this.format.frameSize,
                                    VoiceAudioClientDelegate.this.format.channels);
                            decoder.open();
                        } else if (codecType == AudioSink.CodecType.PCM) {
                            // PCM needs no decoder: the sinks take it as it comes.
                            onFormat(format.sampleRate, format.sampleBits, format.frameSize, format.channels);
                        }

                    } else {
                        logger.warn("VoiceAudioClientDelegate's factory should not null");
                    }
                } else {
                    logger.warn("VoiceAudioClientDelegate Format not change, skip to create/open decoder twice");
                }
            }
        };

        ExecutorService executor = getExecutor();
        if (executor != null) {
            try {
                // A shut-down executor makes this a logged no-op; the executor can still shut down
                // between the check and the submit, and the catch handles that case.
                if (!executor.isShutdown()) {
                    executor.submit(onFormat);
                } else {
                    logger.debug("VoiceAudioClientDelegate executor had shutdown");
                }
            } catch (RejectedExecutionException e) {
                logger.error("OnBuffer with isShutdown:{} exception:\n", executor.isShutdown(), e);
            }
        } else {
            onFormat.run();
        }
    }

    @Override
    public void open() {
        logger.trace("");
        if (!opened) {
            AudioClient client = getClient();
            client.setOutput(this);
            client.open();
            opened = true;
        } else {
            logger.warn("VoiceAudioClientDelegate already opened");
        }
    }

    @VisibleForTesting
    public void setDecoderFactory(AudioSink.DecoderFactory<AbstractDecoder> factory) {
        decoderFactory = factory;
    }

    @Override
    public void onData2(@NonNull AudioBufferInfo bufferInfo, ByteBuffer byteBuffer) {
        ExecutorService executor = getExecutor();
        // The buffer is copied when it is processed on the executor.
        ByteBuffer data = executor != null ? ByteBufferUtils.copyDirect(byteBuffer) : byteBuffer;

        Runnable onData = new Runnable() {
            @Override
            public void run() {
                synchronized (VoiceAudioClientDelegate.this) {
                    // Reads decoder inside the lock so that close cannot replace it during a
                    // decode.
                    AbstractDecoder decoder = VoiceAudioClientDelegate.this.decoder;
                    VoiceAudioClientDelegate.super.onData2(bufferInfo, data);
                    // Data goes nowhere while no sinks are listed; an end-of-stream info with a
                    // null buffer reaches only super.onData2.
                    if (sinks.size() > 0 && decoder != null && data != null) {
                        PacketInfo mediaInfo = AudioInfoConverter.toMediaBufferInfo(bufferInfo);
                        decoder.onBuffer(mediaInfo, data);
                    } else if (sinks.size() > 0 && data != null && format != null
                            && AudioInfoConverter.toCodecType(format.codec) == AudioSink.CodecType.PCM) {
                        onBuffer(AudioInfoConverter.toMediaBufferInfo(bufferInfo), data);
                    }
                }
            }
        };

        // Same submission rules as onFormat, so format and data tasks go to the same executor.
        if (executor != null) {
            try {
                if (!executor.isShutdown()) {
                    executor.submit(onData);
                } else {
                    logger.debug("VoiceAudioClientDelegate executor had shutdown");
                }
            } catch (RejectedExecutionException e) {
                logger.error("OnBuffer with isShutdown:{} exception:\n", executor.isShutdown(), e);
            }
        } else {
            onData.run();
        }
    }
}
