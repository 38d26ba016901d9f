package com.galsario.remote.session.input;

import com.galsario.remote.session.input.key.KeyPacketConverter;
import com.galsario.remote.session.input.stylus.StylusMapper;

/**
 * Picks the converters of the current input modes: the keyboard mode (extended mode sends type 65
 * packets with modifiers) and the stylus eraser mode.
 */
public class InputHandlerSelector {
    private boolean manualMode;
    private boolean stylusEraserMode;

    /**
     * @param manual true for keyboard mode 2 (extended)
     */
    public void setManualMode(boolean manual) {
        this.manualMode = manual;
    }

    public boolean isManualMode() {
        return manualMode;
    }

    public void setStylusEraserMode(boolean eraser) {
        this.stylusEraserMode = eraser;
    }

    public KeyPacketConverter getKeyConverter() {
        return manualMode ? KeyPacketConverter.DEFAULT_CONVERTER : KeyPacketConverter.RAW_CONVERTER;
    }

    public StylusMapper getStylusMapper() {
        return stylusEraserMode ? StylusMapper.SECONDARY_MAPPER : StylusMapper.POINTER_MAPPER;
    }
}
