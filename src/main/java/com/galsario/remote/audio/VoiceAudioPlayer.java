/*
 * Plays PCM voice received from an AudioPipe while tracking mute and audio focus. start() requests
 * focus and attaches to the pipe. The pipe's onFormat replaces the output with a new player from
 * playerFactory, and onBuffer forwards data only while a player exists and canPlay() holds. This
 * object is its own focus listener, so acquire results and later focus changes both set focusLost
 * and notify focusCallback, which is called without a null check and must be set before start or
 * unmute. stop() detaches, closes the player and releases focus.
 */
package com.galsario.remote.audio;

import android.media.AudioManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.galsario.media.audio.AbstractAudioOutput;
import com.galsario.media.audio.AudioTrackOutput;
import com.galsario.media.audio.PacketInfo;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoiceAudioPlayer implements com.galsario.media.audio.AudioSink, AudioManager.OnAudioFocusChangeListener {
    private final Logger log = LoggerFactory.getLogger("ST-VoiceAudioPlayer");

    private final AudioPipe         audioSource;
    private       boolean           muted;
    private final AudioFocus.FocusFactory focusFactory;
    private       AudioFocus        focusHandle;
    private       FocusCallback     focusCallback;
    /**
     * Cleared only by releaseFocus, a granted acquire, or a GAIN change.
     */
    private       boolean           focusLost     = false;
    @AudioConstants.PlayerTypeDef
    private final int               streamType;
    private final com.galsario.media.audio.AudioSink.DecoderFactory<AbstractAudioOutput> playerFactory;
    private final AudioConstants.AudioFormatInfo.FormatProvider sessionInfo;

    private AbstractAudioOutput player;


    /**
     * Both conditions must hold; for example, while unmuted but after LOSS_TRANSIENT, buffers are
     * dropped until GAIN arrives.
     */
    private boolean canPlay() {
        return (!muted && !focusLost);
    }

    public VoiceAudioPlayer(AudioPipe source, AudioFocus.FocusFactory  focusFactory,
                            com.galsario.media.audio.AudioSink.DecoderFactory<AbstractAudioOutput> playerFactory, int streamType,
                            AudioConstants.AudioFormatInfo.FormatProvider sessionInfo) {
        this.audioSource = source;
        this.focusFactory = focusFactory;
        this.playerFactory = playerFactory;
        this.streamType = streamType;
        this.sessionInfo = sessionInfo;
    }

    private void releaseFocus() {
        log.trace("");
        if (focusHandle != null) {
            // With NoneAudioFocus, release calls back into onAudioFocusChange(LOSS), setting
            // focusLost and calling focusCallback with true; the next line then clears focusLost
            // again.
            focusHandle.release();
            focusHandle = null;
            focusLost = false;
        }
    }


    private void requestFocus() {
        // Releasing first means a repeated request, such as an unmute after start, never leaves an
        // earlier handle still held.
        releaseFocus();
        focusHandle = focusFactory.createFocus(sessionInfo, AudioPlayerType.getPlayerName(streamType));
        if (focusHandle != null) {
            focusHandle.setFocusListener(this);
            // With NoneAudioFocus, GAIN arrives through the listener during acquire, so
            // focusCallback is called twice with false.
            int focusResult = focusHandle.acquire();

            log.info("AudioPlayer, [{}] require audio focus result:{}", AudioPlayerType.getPlayerName(streamType), AudioUtils.describeFocusResult(focusResult));
            // A denied result counts as a loss only from API 26 on; below that, any result is
            // treated as granted.
            if (focusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                focusLost = true;
                focusCallback.onFocusChanged(true);
            } else {
                focusLost = false;
                focusCallback.onFocusChanged(false);
            }
        }
    }

    public void setFocusCallback(FocusCallback callback) {
        this.focusCallback = callback;
    }

    public interface FocusCallback {
        void onFocusChanged(boolean changed);
    }

    public void setMuted(boolean mute) {
        log.debug("AudioPlayer, [{}] mute+", AudioPlayerType.getPlayerName(streamType));
        muted = mute;

        // Muting also releases focus, and unmuting requests it again; the player stays open, and
        // onBuffer is blocked through canPlay().
        if (muted) {
            releaseFocus();
        } else {
            requestFocus();
        }
        log.debug("AudioPlayer, [{}] mute-, status:[{}]", AudioPlayerType.getPlayerName(streamType), mute ? "Muted" : "Unmuted");
    }


    public void start() {
        log.debug("AudioPlayer, [{}] start+", AudioPlayerType.getPlayerName(streamType));
        boolean ret = false;
        if (audioSource == null) {
            log.warn("AudioPlayer, [{}] audio source client is null!", AudioPlayerType.getPlayerName(streamType));
        } else {
            // Focus is requested before attaching, so focusLost is settled before the pipe can
            // deliver any data.
            requestFocus();
            audioSource.attach(this);
            ret = true;
        }
        log.debug("AudioPlayer, [{}] start-, ret:[{}]", AudioPlayerType.getPlayerName(streamType), ret ? "Succ" : "Failed");
    }

    public void stop() {
        log.debug("AudioPlayer, [{}] stop+", AudioPlayerType.getPlayerName(streamType));
        if (audioSource != null) {
            audioSource.detach(this);
        }
        if (player != null) {
            player.close();
            player = null;
        }
        releaseFocus();

        log.debug("AudioPlayer, [{}] stop-", AudioPlayerType.getPlayerName(streamType));
    }

    @Override
    public void onFormat(int rate, int bits, int frameSize, int channels) {
        log.info("AudioPlayer, [{}] config: sampleRate:{}, sampleBits:{}, frameSize:{}, numChannels:{}",
                AudioPlayerType.getPlayerName(streamType),
                rate, bits, frameSize, channels);

        // Every format change closes the previous player and builds a fresh one for the new
        // parameters.
        if (player != null) {
                player.close();
                player = null;
        }

        // This changes the shared factory instance, so any other user of the same
        // AudioPlayerFactory also sees useSles as false afterwards.
        if (playerFactory instanceof  AudioPlayerFactory) {
            ((AudioPlayerFactory) playerFactory).setSles(false);
        }
        // AudioPlayerFactory ignores both arguments; PCM and a null sink only satisfy the
        // interface.
        player = playerFactory.create(com.galsario.media.audio.AudioSink.CodecType.PCM, null);
        player.onFormat(rate, bits, frameSize, channels);

        // Speech mode applies only when the factory returned an AudioTrackOutput, that is, when
        // useTrack is set.
        if (player instanceof AudioTrackOutput) {
            ((AudioTrackOutput) player).setSpeechMode(true);
        }
        player.open();
    }

    @Override
    public void onBuffer(@NonNull PacketInfo bufferInfo, @NonNull ByteBuffer buf) {
        // Empty buffers are skipped, as is all data that arrives before the first onFormat.
        if (player != null && canPlay() && bufferInfo.size > 0) {
            player.onBuffer(bufferInfo, buf);
        }
    }

    @Override
    public void onAudioFocusChange(int focus) {
        log.debug("AudioPlayer, [{}] audio focus changed:{}", AudioPlayerType.getPlayerName(streamType), AudioUtils.describeFocusChange(focus));
        // LOSS_TRANSIENT_CAN_DUCK and any other value go to the default branch: they are logged
        // and leave focusLost unchanged.
        switch (focus) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                focusLost = true;
                focusCallback.onFocusChanged(true);
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                focusLost = false;
                focusCallback.onFocusChanged(false);
                break;
            default:
                log.info("AudioPlayer, [{}] ignore focus change:{}", AudioPlayerType.getPlayerName(streamType), AudioUtils.describeFocusChange(focus));
                break;
        }
    }
}
