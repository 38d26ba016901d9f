/*
 * Drives microphone capture through a small status machine. prepare stores the format and capture
 * source and moves from 0 to 1. open builds an encoder and a recorder from factories, feeds the
 * recorder's output into the encoder (directly or through a software gain stage), and moves to 2.
 * setMuted(true) tears both down to 3, and setMuted(false) rebuilds them through open. The encoder
 * is created with this object as its output sink, and onBuffer forwards to the delegate given at
 * construction; each build failure in open sets 4, and close always returns to 0.
 */
package com.galsario.remote.audio;

import android.Manifest;
import android.media.audiofx.AutomaticGainControl;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.VisibleForTesting;

import com.galsario.media.audio.AudioCodec;
import com.galsario.media.audio.AudioRecorder;
import com.galsario.media.audio.AudioStage;
import com.galsario.media.audio.CaptureSource;
import com.galsario.media.audio.GainSink;
import com.galsario.media.audio.OpusEncoder;
import com.galsario.media.audio.PacketInfo;
import com.galsario.media.opus.EncoderImplOpus;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records audio, encodes it and forwards the encoded packets to a delegate sink.
 */
public class AudioRecordSink implements AudioSink {

    private final Logger           logger = LoggerFactory.getLogger("ST-Voice");
    
    // 0 closed, 1 prepared, 2 opened, 3 muted, 4 error
    private       int              status = 0;
    private       StatusListener   statusListener;

    private final com.galsario.media.audio.AudioSink    delegateSink;
    private       AudioFormat      format;
    private       CaptureSource    audioSource;

    private       AudioCodec       encoder;
    /**
     * The default factory builds an encoder only for OPUS. It uses EncoderImplOpus below API level
     * Q (29) and OpusEncoder from Q up. A null codec, PCM or any other codec gives null, which
     * makes open fail with status 4.
     */
    private       com.galsario.media.audio.AudioSink.DecoderFactory<AudioCodec> encoderFactory  = (codec, sink) -> {
        if (codec == null) {
            return null;
        }
        switch (codec) {
            case OPUS:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    return new EncoderImplOpus(sink);
                } else {
                    return new OpusEncoder(sink);
                }

            case PCM:
            default:
                logger.warn("Not supported category {}", codec);
                break;
        }
        return null;
    };

    private       AudioStage       recorderSink;
    /**
     * The default recorder factory builds an AudioRecorder on the given source, falling back to
     * SOURCE_MIC when the source is null, and points it at the given sink. The caller must hold
     * the RECORD_AUDIO permission.
     */
    private       SinkFactory<AudioStage> recorderFactory = new SinkFactory<AudioStage>() {
        @RequiresPermission(Manifest.permission.RECORD_AUDIO)
        @Override
        public AudioStage create(CaptureSource source, com.galsario.media.audio.AudioSink sink) {
            AudioStage recorder = new AudioRecorder(source==null?CaptureSource.SOURCE_MIC:source);
            recorder.setSink(sink);
            return recorder;
        }
    };

    public AudioRecordSink(com.galsario.media.audio.AudioSink sink) {
        delegateSink = sink;
    }

    /**
     * The listener is told only of real changes, so setting the same value again, such as closing
     * an already closed sink, sends nothing.
     */
    private void setStatus(final int status) {
        logger.trace("status:{}", status);
        if (this.status != status) {
            this.status = status;
            if (this.statusListener != null) {
                this.statusListener.onChange(status);
            }
        }
    }

    public int getStatus() {
        return status;
    }


    @VisibleForTesting
    public void setEncoderFactory(com.galsario.media.audio.AudioSink.DecoderFactory<AudioCodec> factory) {
        this.encoderFactory = factory;
    }

    /**
     * Works from any status, since each release step checks for null. The recorder is closed and
     * unhooked from its sink before the encoder is closed.
     */
    @Override
    public synchronized void close() {
        logger.trace("");

        if (recorderSink != null) {
            recorderSink.close();
            recorderSink.setSink(null);
        }
        if (encoder != null) {
            encoder.close();
        }
        recorderSink = null;
        encoder = null;

        setStatus(0);
    }

    @VisibleForTesting
    public void setRecorderFactory(SinkFactory<AudioStage> factory) {
        this.recorderFactory = factory;
    }

    /**
     * Muting acts only while open (2) and releases the recorder and encoder the same way close
     * does. Format and source are kept so that unmuting can rebuild the chain; unmuting calls
     * open, which proceeds only from 1 or 3.
     */
    @Override
    public synchronized void setMuted(boolean muted) {
        logger.trace("mute:{}", muted);
        if (muted) {
            if (2 != status) {
                return;
            }
            if (recorderSink != null) {
                recorderSink.close();
                recorderSink.setSink(null);
            }
            if (encoder != null) {
                encoder.close();
            }
            recorderSink = null;
            encoder = null;

            setStatus(3);
        } else {
            open();
        }
    }

    @Override
    public void setAudioListener(@Nullable StatusListener listener) {
        if (statusListener != listener) {
            statusListener = listener;
            if (statusListener != null) {
                statusListener.onChange(status);
            }
        }
    }

    @Override
    public synchronized AudioSink prepare(AudioFormat format, @Nullable final CaptureSource source) {
        this.format = format;
        this.audioSource = source;

        logger.info("format:{}, source:{}", this.format, this.audioSource);

        if (this.format != null && this.format.isValid() && this.audioSource != null && status == 0) {
            setStatus(1);
        } else if (this.format == null || !this.format.isValid()) {
            logger.warn("createAudioSink failed, unsupported audio fmt:{}", this.format);
        } else if (this.audioSource == null) {
            logger.warn("createAudioSink failed, unsupported audio recorder source:{}", this.audioSource);
        }

        return this;
    }

    /**
     * Only logs; the reported encoder output format is not kept.
     */
    @Override
    public void onFormat(int sampleRate, int bitsPerSample, int frameSize, int channels) {
        logger.info("Mic encoder output format, sampleRate:{}, bitsPerSample:{}, frameSize:{}, channels:{}",
                    sampleRate, bitsPerSample, frameSize, channels);
    }

    /**
     * Not synchronized, so it does not wait for the lock held by open, close, setMuted and
     * prepare; a null delegate drops the packet.
     */
    @Override
    public void onBuffer(@NonNull PacketInfo packetInfo, @NonNull ByteBuffer byteBuffer) {
        if (delegateSink != null) {
            delegateSink.onBuffer(packetInfo, byteBuffer);
        }
    }

    /**
     * Proceeds only from prepared (1) or muted (3). From 0, 2 or 4 it logs and returns, so after
     * an error the sink needs close and prepare before it can open again.
     */
    @Override
    public synchronized void open() {
        logger.trace("");
        if (status != 1 && status != 3) {
            logger.warn("already opened with status:{}, then skip open again", status);
            return;
        }

        if (encoderFactory == null || recorderFactory == null) {
            logger.warn("createAudioSink failed, can't create encoder/recorder with null factory");
            setStatus(4);
            return;
        }
        // The stored format's codec is mapped to the media-layer codec type that decides which
        // encoder the factory builds.
        final com.galsario.media.audio.AudioSink.CodecType codecType = AudioInfoConverter.toCodecType(format.codec);
        this.encoder = encoderFactory.create(codecType, this);
        if (this.encoder == null) {
            logger.warn("createAudioSink failed, can't create encoder");
            setStatus(4);
            return;
        }

        com.galsario.media.audio.AudioSink.ForwardingSink recorderOutputSink = encoder;

        // The recorder writes straight into the encoder unless the custom gain flag is on and the
        // platform AutomaticGainControl effect is unavailable; then a GainSink wrapping the
        // encoder sits in between.
        if (AudioSourceFactory.enabled && !AutomaticGainControl.isAvailable()) {
            logger.info("Use custom AGC");
            recorderOutputSink = new GainSink(this.encoder);
        }

        this.recorderSink = recorderFactory.create(this.audioSource, recorderOutputSink);
        if (recorderSink == null) {
            logger.warn("createAudioSink failed, can't create recorder");
            setStatus(4);
            return;
        }

        // The PCM layout goes to the recorder's output sink (the GainSink when one was inserted)
        // before the encoder is opened and before the recorder starts processing.
        recorderOutputSink.onFormat(format.sampleRate, format.sampleBits, format.frameSize, format.channels);
        encoder.open();
        // If the recorder does not start, status becomes 4 while the encoder and recorder just
        // built stay assigned until close releases them.
        if (!recorderSink.process(format.sampleRate, format.sampleBits, format.frameSize, format.channels)) {
            setStatus(4);
            return;
        }
        setStatus(2);
    }
}
