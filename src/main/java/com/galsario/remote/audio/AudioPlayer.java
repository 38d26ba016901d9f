/*
 * Plays one stream of audio through an output that is rebuilt for each format it receives, and
 * gates playback on mute state and audio focus. start requests focus and attaches the player to
 * its source; stop detaches it, closes the output and releases focus. Focus results and focus
 * changes set focusLost and are reported to the FocusListener, which must be set before start,
 * unmuting or any focus change. Buffers that arrive while muted, without focus or before a format
 * are dropped, not queued, and the output's position comes from a frame time or from the first
 * non-empty buffer.
 */
package com.galsario.remote.audio;

import android.media.AudioManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.galsario.media.audio.AbstractAudioOutput;
import com.galsario.media.audio.AudioSink;
import com.galsario.media.audio.PacketInfo;
import com.galsario.remote.video.TimestampCallback;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioPlayer implements AudioSink, AudioManager.OnAudioFocusChangeListener, TimestampCallback {
    private final Logger logger = LoggerFactory.getLogger("ST-AudioPlayback");
    private final AudioPipe source;
    private final AudioFocus.FocusFactory focusRequestFactory;
    private final AudioSink.DecoderFactory<AbstractAudioOutput> decoderFactory;
    @AudioConstants.PlayerTypeDef
    private final int streamType;
    private final AudioConstants.AudioFormatInfo.FormatProvider attributes;
    /**
     * True after a denied request or a loss; cleared on gain and on release.
     */
    private boolean focusLost = false;
    private AudioFocus audioFocusRequest;
    private boolean muted;
    private AbstractAudioOutput sink;
    /**
     * Set once the output has a position, so the first buffer's timestamp is used only when no
     * frame time came first.
     */
    private boolean positionSet = false;
    private FocusListener listener;

    public AudioPlayer(
            AudioPipe source,
            AudioFocus.FocusFactory focusRequestFactory,
            AudioPlayerFactory decoderFactory,
            @AudioConstants.PlayerTypeDef int streamType,
            AudioConstants.AudioFormatInfo.FormatProvider attributes) {
        this.source = source;
        this.focusRequestFactory = focusRequestFactory;
        this.decoderFactory = decoderFactory;
        this.streamType = streamType;
        this.attributes = attributes;
    }

    private boolean canPlay() {
        return !muted && !focusLost;
    }

    private void releaseFocus() {
        logger.trace("");
        if (audioFocusRequest != null) {
            audioFocusRequest.release();
            audioFocusRequest = null;
            // Cleared so that a loss does not outlive the request it belonged to.
            focusLost = false;
        }
    }

    private void requestFocus() {
        logger.trace("");
        // Drops any earlier request first, so at most one is held.
        releaseFocus();
        audioFocusRequest = focusRequestFactory.createFocus(attributes, AudioUtils.getPlayerName(streamType));
        if (audioFocusRequest != null) {
            audioFocusRequest.setFocusListener(this);

            int requireResult = audioFocusRequest.acquire();
            logger.info("AudioPlayer, [{}] require audio focus result:{}",
                    AudioUtils.getPlayerName(streamType),
                    AudioUtils.describeFocusResult(requireResult));

            // Below Android O any result counts as granted; from O on, a result other than granted
            // marks focus lost and blocks playback until a gain arrives.
            if (requireResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                focusLost = true;
                listener.onFocusChanged(true);
            } else {
                focusLost = false;
                listener.onFocusChanged(false);
            }
        }
    }

    @Override
    public void onFrameTime(long positionMillis) {
        // Frame times arrive in milliseconds and the output takes microseconds, e.g. 1500 ms
        // becomes 1,500,000.
        if (sink != null) {
            sink.updatePosition(TimeUnit.MILLISECONDS.toMicros(positionMillis));
        }
        // Set even without an output, so a later first buffer does not override the frame time.
        positionSet = true;
    }

    public void setMuted(boolean muted) {
        logger.debug("AudioPlayer, [{}] mute+", AudioUtils.getPlayerName(streamType));
        this.muted = muted;
        // Muting gives up focus; unmuting requests it again, and playback stays blocked if that
        // request is denied.
        if (muted) {
            releaseFocus();
        } else {
            requestFocus();
        }
        logger.debug("AudioPlayer, [{}] mute-, status:[{}]", AudioUtils.getPlayerName(streamType), muted ? "Muted" : "Unmuted");
    }

    public void setListener(FocusListener listener) {
        this.listener = listener;
    }

    public void start() {
        logger.debug("AudioPlayer, [{}] start+", AudioUtils.getPlayerName(streamType));
        boolean success = true;

        // Focus is requested before attaching, so the focus state is settled when the player joins
        // the source.
        if (source != null) {
            requestFocus();
            source.attach(this);
        } else {
            logger.warn("AudioPlayer, [{}] audio source client is null!", AudioUtils.getPlayerName(streamType));
            success = false;
        }
        logger.debug("AudioPlayer, [{}] start-, ret:[{}]", AudioUtils.getPlayerName(streamType), success ? "Succ" : "Failed");
    }

    public void stop() {
        logger.debug("AudioPlayer, [{}] stop+", AudioUtils.getPlayerName(streamType));
        // Detaches before closing the output; setting sink to null makes any later onBuffer a
        // no-op.
        if (source != null) {
            source.detach(this);
        }

        if (sink != null) {
            sink.close();
            sink = null;
        }

        releaseFocus();
        logger.debug("AudioPlayer, [{}] stop-", AudioUtils.getPlayerName(streamType));
    }

    @Override
    public void onFormat(int sampleRate, int sampleSizeInBits, int frameSizeInBytes, int channelCount) {
        logger.trace("AudioPlayer, [{}] config: sampleRate:{}, sampleBits:{}, frameSize:{}, numChannels:{}",
                AudioUtils.getPlayerName(streamType),
                sampleRate,
                sampleSizeInBits,
                frameSizeInBytes,
                channelCount);

        // Each format replaces the output, which is configured only once, before open.
        if (sink != null) {
            sink.close();
            sink = null;
        }
        if (decoderFactory instanceof AudioPlayerFactory) {
            ((AudioPlayerFactory) decoderFactory).setSles(true);
        }
        // The output is built for PCM, so buffers reaching this player must already be decoded.
        sink = decoderFactory.create(AudioSink.CodecType.PCM, null);
        sink.onFormat(sampleRate, sampleSizeInBits, frameSizeInBytes, channelCount);
        sink.open();
    }

    @Override
    public void onBuffer(@NonNull PacketInfo bufferInfo, @NonNull ByteBuffer byteBuffer) {
        if (sink != null && canPlay()) {
            // Empty buffers are skipped and do not set the position.
            if (bufferInfo.size > 0) {
                if (!positionSet) {
                    sink.updatePosition(bufferInfo.timestamp);
                    positionSet = true;
                }
                sink.onBuffer(bufferInfo, byteBuffer);
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        logger.debug("AudioPlayer, [{}] audio focus changed:{}",
                AudioUtils.getPlayerName(streamType),
                AudioUtils.describeFocusChange(focusChange));

        // Only gain, loss and transient loss change state; other changes, such as a ducking loss,
        // are logged and playback continues.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                focusLost = false;
                listener.onFocusChanged(false);
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                focusLost = true;
                listener.onFocusChanged(true);
                break;

            default:
                logger.info("AudioPlayer, [{}] ignore focus change:{}",
                        AudioUtils.getPlayerName(streamType),
                        AudioUtils.describeFocusChange(focusChange));
                break;
        }
    }

    public interface FocusListener {
        void onFocusChanged(boolean lost);
    }
}
