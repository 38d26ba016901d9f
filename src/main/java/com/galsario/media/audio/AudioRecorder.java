/*
 * Captures PCM from a capture source and pushes it to the sink inherited from AudioStage.
 * processSamples builds and starts an AudioRecord for the requested rate, depth and channels. It
 * attaches echo cancellation and, for voice communication, gain control and noise suppression. It
 * then starts a thread that reads frame-sized chunks and hands each non-empty read, with a
 * microsecond timestamp, to the current sink if there is one. onClose undoes this in order: stop,
 * report the state, join the thread, release the effects, then release the record. The static
 * effect flags are read when processSamples runs, so changing them only affects later opens.
 */
package com.galsario.media.audio;

import android.Manifest;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTimestamp;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.media.projection.MediaProjection;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.annotation.RequiresPermission;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioRecorder extends AudioStage {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    /**
     * A false flag skips creating that effect; the availability check and its log still happen.
     */
    public static boolean aecEnabled = true;
    public static boolean agcEnabled = true;
    public static boolean nsEnabled  = true;


    /**
     * Effects created for the current record; onClose releases and clears them before it releases
     * the record.
     */
    private final List<AudioEffect> effects = new ArrayList<>();
    private final CaptureSource source;

    /**
     * Created by processSamples and nulled by onClose. notifyRecordingState and onClose
     * dereference it, so they need a prior processSamples.
     */
    private AudioRecord      audioRecord;
    private Thread           recordThread;
    private RecordingStateListener stateListener;

    public AudioRecorder(CaptureSource source) {
        super(source);
        logger.trace("");
        this.source = source;

        // Only lists the device's effects in the debug log; a failing query is logged and does not
        // stop construction.
        try {
            final AudioEffect.Descriptor[] effectArray = AudioEffect.queryEffects();
            logger.debug("AudioEffects={}", (effectArray != null ? effectArray.length : 0));

            for (int i = 0; effectArray != null && i < effectArray.length; i++) {
                logger.debug("AudioEffects["+ i + "]=" + effectArray[i].name);
            }
        } catch (Exception e) {
            logger.warn("Failed to query audio effects - {}", e.getMessage());
        }
    }

    /**
     * Reports whether the record is recording, together with its session id, on the thread that
     * calls processSamples or onClose.
     */
    private void notifyRecordingState() {
        final boolean recording = audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
        final int sessionId = audioRecord.getAudioSessionId();

        if (stateListener != null) {
            stateListener.onRecordingStateChanged(recording, sessionId);
        }
    }

    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected boolean processSamples(int sampleRate, int sampleDepth, int samplesPerFrame, int channelCount) throws IllegalArgumentException, UnsupportedOperationException {
        logger.trace("sampleRate:{} sampleDepth:{} samplePerFrame:{} channelCount:{}", sampleRate, sampleDepth, samplesPerFrame, channelCount);

        // any channel count other than 2 falls back to mono
        final int channelConfig = channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;

        // any sample depth other than 8 or 32 falls back to 16bit
        final int audioFormat;
        // Depth 8 maps to 8-bit PCM and 32 to float PCM; any other depth maps to 16-bit.
        switch (sampleDepth) {
            case 8:  audioFormat = AudioFormat.ENCODING_PCM_8BIT; break;
            case 32: audioFormat = AudioFormat.ENCODING_PCM_FLOAT; break;
            default: audioFormat = AudioFormat.ENCODING_PCM_16BIT; break;
        }

        // The record is given twice this platform minimum, e.g. a 3840-byte minimum yields a
        // 7680-byte buffer.
        final int minBuffSize = android.media.AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);

        final int audioSource = source.getSource();
        // From API level M the builder is used; older levels use the five-argument constructor
        // with the same source, format and buffer size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final android.media.AudioRecord.Builder builder = AudioRecordBuilderFactory.createBuilder()
                    .setAudioFormat(
                            new AudioFormat.Builder()
                                    .setEncoding(audioFormat)
                                    .setSampleRate(sampleRate)
                                    .setChannelMask(channelConfig)
                                    .build()
                    )
                    .setBufferSizeInBytes(minBuffSize * 2);

            // On Q and later, a projection source captures playback audio with media usage through
            // the projection. The builder gets either this capture config or setAudioSource, never
            // both.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && source instanceof CaptureSource.ProjectionCaptureSource) {
                final MediaProjection projection = ((CaptureSource.ProjectionCaptureSource) source).getProjection();
                builder.setAudioPlaybackCaptureConfig(PlaybackCaptureConfigFactory.createBuilder(projection)
                        .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                        .build());
            } else {
                builder.setAudioSource(audioSource);
            }

            // A build failure is rethrown with every parameter in its message, so the log shows
            // which combination was rejected.
            try {
                audioRecord = builder.build();
            } catch (UnsupportedOperationException e) {
                final StringBuilder errDesc = new StringBuilder(
                        "Failed to build AudioRecord - " + e.getMessage())
                        .append("\naudioSource:").append(audioSource).append(" audioFormat:").append(audioFormat).append(" sampleRate:").append(sampleRate).append(" channelConfig:").append(channelConfig).append(" minBuffSize:").append(minBuffSize);
                throw new UnsupportedOperationException(errDesc.toString());
            }
        } else {
            audioRecord = new android.media.AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, minBuffSize * 2);
        }

        // Echo cancellation is tried for every source. create may return null, and then nothing is
        // tracked. An effect that is already on is left as it is. The effect is kept for release
        // whether or not enabling it succeeded.
        if (AcousticEchoCanceler.isAvailable()) {
            final AudioEffect effect = aecEnabled? AcousticEchoCanceler.create(audioRecord.getAudioSessionId()) : null;
            if (effect != null) {
                if (!effect.getEnabled()) {
                    final int res = effect.setEnabled(true);
                    logger.info("Recorder AEC enable {}", (res == android.media.audiofx.AudioEffect.SUCCESS ? "success" : "failed (" + res + ")"));
                } else {
                    logger.info("Recorder AEC enable by default");
                }

                effects.add(effect);
            }
        } else {
            logger.warn("Recorder AEC not available");
        }

        // Gain control and noise suppression are added only when the source equals
        // SOURCE_VOICE_COMMUNICATION, using the same create, enable and track steps.
        if (CaptureSource.SOURCE_VOICE_COMMUNICATION.equals(source)) {
            if (AutomaticGainControl.isAvailable()) {
                final AudioEffect effect = agcEnabled ? AutomaticGainControl.create(audioRecord.getAudioSessionId()) : null;
                if (effect != null) {
                    if (!effect.getEnabled()) {
                        final int res = effect.setEnabled(true);
                        logger.info("Recorder AGC enable {}", (res == android.media.audiofx.AudioEffect.SUCCESS ? "success" : "failed (" + res + ")"));
                    } else {
                        logger.info("Recorder AGC enable by default");
                    }

                    effects.add(effect);
                }
            } else {
                logger.warn("Recorder AGC not available");
            }

            if (NoiseSuppressor.isAvailable()) {
                final AudioEffect effect = nsEnabled ? NoiseSuppressor.create(audioRecord.getAudioSessionId()) : null;
                if (effect != null) {
                    if (!effect.getEnabled()) {
                        final int res = effect.setEnabled(true);
                        logger.info("Recorder ANS enable {}", (res == android.media.audiofx.AudioEffect.SUCCESS ? "success" : "failed (" + res + ")"));
                    } else {
                        logger.info("Recorder ANS enable by default");
                    }

                    effects.add(effect);
                }
            } else {
                logger.warn("Recorder ANS not available");
            }
        }
        // If starting fails, false is returned before any thread exists; the record and its
        // effects stay allocated until onClose.
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            logger.warn("failed to start recording - {}", e.getMessage());
            return false;
        }

        // Bytes per read: 1024 samples per frame with 2 channels at 16 bits gives 1024*2*16/8 =
        // 4096.
        final int frameSizeInBytes = samplesPerFrame * channelCount * sampleDepth / 8;
        logger.debug("minBuffSize:{} frameSize:{}", minBuffSize, frameSizeInBytes);

        recordThread = new RecordThread(frameSizeInBytes);
        recordThread.start();
        notifyRecordingState();

        return audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }


    /**
     * Reads frame-sized chunks until it is interrupted or a read fails, and looks up the sink
     * again at each read.
     */
    private class RecordThread extends Thread {
        private final int bufferSize;

        public RecordThread(int bufferSize) {
            super("AudioRec");
            this.bufferSize = bufferSize;
        }


        @Override
        public void run() {
            logger.debug("+");

            // Allocated once and reused for every read. A sink must consume or copy the data
            // before onBuffer returns, because the next read overwrites it.
            final ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize);
            try {
                while (!isInterrupted()) {
                    // A negative result is an error code and ends the thread; a zero-byte read is
                    // skipped without calling the sink.
                    int ret = audioRecord.read(buffer, bufferSize);
                    if (ret < 0) {
                        logger.warn("failed to read from recorder - {}", ret);
                        break;
                    } else if (ret > 0) {
                        final AudioSink sink = getSink();
                        if (sink != null) {
                            long timeUS;
                            // From API level N the record's own monotonic timestamp is used;
                            // otherwise the system clock at read completion. Nanoseconds become
                            // microseconds: 5000123456 ns rounds to 5000123 us.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                final AudioTimestamp atimestamp = new AudioTimestamp();
                                audioRecord.getTimestamp(atimestamp, AudioTimestamp.TIMEBASE_MONOTONIC);
                                timeUS = Math.round(atimestamp.nanoTime / 1e3);
                            } else {
                                timeUS = Math.round(System.nanoTime() / 1e3);
                            }
                            // Reports ret bytes starting at offset 0 of the shared buffer.
                            sink.onBuffer(new PacketInfo(0, 0, ret, timeUS), buffer);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends the loop with a warning; onClose is still needed to release
                // the record.
                logger.warn("failed to record audio - {}", e.getMessage());
            }

            logger.debug("-");
        }
    }


    @Override
    protected void onClose() {
        logger.trace("");

        try {
            // Stopping comes first, so the listener below is told that recording has ended. A
            // failed stop is only logged, and teardown continues.
            audioRecord.stop();
        } catch (IllegalStateException e) {
            logger.warn("failed to stop recording - {}", e.getMessage());
        }

        notifyRecordingState();

        // The thread is joined before the record is released, because the thread reads audioRecord
        // and would otherwise touch a released or null record.
        if (recordThread != null) {
            recordThread.interrupt();
            try {
                recordThread.join();
            } catch (InterruptedException ignore) {
                logger.warn("Failed to join thread - {}", ignore.getMessage());
            }
            recordThread = null;
        }

        // Effects belong to the record's session, so they are released first. Clearing the list
        // keeps a later close from releasing them twice.
        for (AudioEffect effect : effects) {
            effect.release();
        }
        effects.clear();

        audioRecord.release();
        audioRecord = null;
    }

    /**
     * Null disables notifications.
     */
    public void setStateListener(RecordingStateListener listener) {
        this.stateListener = listener;
    }

    public interface RecordingStateListener {
        void onRecordingStateChanged(boolean recording, int sessionId);
    }
}
