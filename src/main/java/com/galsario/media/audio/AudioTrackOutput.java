/*
 * Plays PCM through an Android AudioTrack in stream mode: onOpen builds the track from rate,
 * sample width and channel count, onWrite starts playback and queues bytes with a blocking write,
 * onMute pauses or flushes and resumes, and onClose stops and releases it. speechMode must be set
 * before onOpen, since only track creation reads it.
 */
package com.galsario.media.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import androidx.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioTrackOutput extends AbstractAudioOutput {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    /**
     * Null until onOpen succeeds; a failed construction leaves it unchanged.
     */
    private AudioTrack track;
    private byte[] scratchBuffer;
    /**
     * True selects speech content with voice-communication usage, or the voice-call stream on
     * older APIs; false selects music and media.
     */
    private boolean speechMode;

    @Override
    protected void onClose(boolean flush) {
        logger.trace("");
        try {
            if (track != null) {
                track.stop();
                track.release();
            }
        } catch (Exception e) {
            logger.warn("Failed to close AudioTrack - {}", e.getMessage());
        }
    }

    @Override
    protected void onWrite(@NonNull PacketInfo info, @NonNull ByteBuffer buffer) {
        if (info.size <= 0) {
            logger.warn("buffer invalid");
            return;
        }
        try {
            track.play();
            ((Buffer) buffer).position(info.offset);
            track.write(buffer, info.size, AudioTrack.WRITE_BLOCKING);
        } catch (Exception e) {
            logger.warn("Failed to write AudioTrack - {}", e.getMessage());
            close();
        }
    }

    @Override
    protected void onOpen(int sampleRate, int sampleFormat, int frameSize, int outputChannels) {
        // Any count other than 2, including 0 or 6, falls back to mono.
        final int channelConfig = (outputChannels == 2) ?
                AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;

        final int trackFormat;
        // 32 maps to float, 16 to 16-bit, and every other width to 8-bit PCM.
        switch (sampleFormat) {
            case 32:
                trackFormat = AudioFormat.ENCODING_PCM_FLOAT;
                break;
            case 16:
                trackFormat = AudioFormat.ENCODING_PCM_16BIT;
                break;
            default:
                trackFormat = AudioFormat.ENCODING_PCM_8BIT;
                break;
        }

        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, trackFormat);
        // A non-positive result is an error code, so a size is estimated instead, e.g. 16-bit,
        // frameSize 240, stereo: max(240,480)=480, then 2*480*2*8 = 15360 bytes.
        if(bufferSize <= 0) {
            final int frames = Math.max(frameSize, 480);
            bufferSize = sampleFormat / 8 * frames * outputChannels * 8;
        }
        // Doubled on both paths, so the fallback example becomes 30720 bytes.
        bufferSize *= 2;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AudioNoOp.noOp();
                track = AudioTrackBuilders.newBuilder()
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setContentType(speechMode ? AudioAttributes.CONTENT_TYPE_SPEECH : AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setUsage(speechMode ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_MEDIA)
                                .build())
                        .setAudioFormat(new AudioFormat.Builder()
                                .setSampleRate(sampleRate)
                                .setEncoding(trackFormat)
                                .setChannelMask(channelConfig)
                                .build())
                        .setBufferSizeInBytes(bufferSize)
                        .setTransferMode(AudioTrack.MODE_STREAM)
                        .build();
            } else {
                // The pre-API 23 path uses the stream-type constructor instead of AudioAttributes.
                track = new AudioTrack(speechMode ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC,
                        sampleRate, channelConfig,
                        trackFormat, bufferSize, AudioTrack.MODE_STREAM);
            }
        } catch (Exception e) {
            // Failure is only logged; track stays as it was.
            logger.warn("Failed to create AudioTrack (" + sampleRate + "," + sampleFormat + "," + frameSize + "," + outputChannels + "," + bufferSize + ") - {}", e.getMessage());
        }
    }

    @Override
    protected void onMute(boolean mute) {
        logger.trace("");
        try {
            if (track != null) {
                if (mute) {
                    track.pause();
                } else {
                    // Flushing drops data queued while paused, so playback restarts with fresh
                    // writes.
                    track.flush();
                    track.play();
                }
            }
        } catch (Exception e) {
            logger.warn("Failed to {} AudioTrack - {}", mute ? "mute" : "unmute", e.getMessage());
        }
    }

    public synchronized int getSessionId() {
        // Returns 0 when no track has been created.
        return (track != null) ? track.getAudioSessionId() : 0;
    }

    public AudioTrackOutput setSpeechMode(boolean speechMode) {
        this.speechMode = speechMode;
        return this;
    }
}
