package com.galsario.remote.session.input;

import androidx.annotation.Nullable;

/**
 * A packet that goes to the remote side: {@link com.galsario.remote.session.input.key.SessionKeyPacket},
 * {@link com.galsario.remote.bean.TouchInputEvent} or
 * {@link com.galsario.remote.session.input.stylus.SessionStylusBean}.
 */
public interface InputPacket {

    /**
     * Local input (key, mouse, touch or stylus data) that an {@link InputConverter} turns into
     * packets.
     */
    interface InputEvent {
    }

    interface InputConverter {
        /**
         * Returns null for input the converter does not handle.
         */
        @Nullable
        InputPacket[] convert(@Nullable InputEvent event);
    }
}
