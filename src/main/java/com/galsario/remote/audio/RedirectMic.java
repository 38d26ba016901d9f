package com.galsario.remote.audio;

import androidx.annotation.Nullable;

/**
 * The redirected microphone: a capture sink that the remote computer has to accept (status 2
 * opened, 3 initializing, 4 ready) before it opens.
 */
public interface RedirectMic {

    interface StatusListener {
        void onChange(int status);
    }

    interface Client extends AudioSink {
        void setStatus(int status);

        void setStatusListener(@Nullable RedirectMic.StatusListener listener);
    }
}
