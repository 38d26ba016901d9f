package com.galsario.remote.audio;

import android.media.AudioManager;

/**
 * Names of audio focus values and player types for the logs.
 */
public final class AudioUtils {

    private AudioUtils() {
    }

    public static String describeFocusResult(int result) {
        switch (result) {
            case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                return "GRANTED";
            case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:
                return "DELAYED";
            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                return "FAILED";
            default:
                return String.valueOf(result);
        }
    }

    public static String describeFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                return "GAIN";
            case AudioManager.AUDIOFOCUS_LOSS:
                return "LOSS";
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                return "LOSS_TRANSIENT";
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                return "LOSS_TRANSIENT_CAN_DUCK";
            default:
                return String.valueOf(focusChange);
        }
    }

    public static String getPlayerName(int playerType) {
        switch (playerType) {
            case AudioConstants.PLAYER_REMOTE:
                return "RemoteAudio Player";
            case AudioConstants.PLAYER_VOICE_CALL:
                return "VoiceCall Player";
            default:
                return String.valueOf(playerType);
        }
    }
}
