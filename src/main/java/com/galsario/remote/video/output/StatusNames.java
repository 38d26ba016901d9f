package com.galsario.remote.video.output;

import com.galsario.remote.video.output.VideoPlayer.PlayerStatus;

final class StatusNames {
    /**
     * Gives a name for log output. Any value other than INIT, STARTED or STOPPED gives "UNKNOWN".
     */
    static String nameOf(int status) {
        switch (status) {
            case PlayerStatus.INIT:
                return "INIT";
            case PlayerStatus.STARTED:
                return "STARTED";
            case PlayerStatus.STOPPED:
                return "STOPPED";
            default:
                return "UNKNOWN";
        }
    }
}
