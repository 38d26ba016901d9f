/*
 * Maps a player-type code to a display name; any code other than the two defined constants yields
 * Unknown.
 */
package com.galsario.remote.audio;

final public class AudioPlayerType {

    public static String getPlayerName(@AudioConstants.PlayerTypeDef int type) {
        String name = "Unknown";
        switch (type) {
            case AudioConstants.PLAYER_REMOTE: name = "RemoteAudio Player"; break;

            case AudioConstants.PLAYER_VOICE_CALL: name = "VoiceCall Player"; break;

            default: break;
        }
        return name;
    }
}
