/*
 * An immutable pointer event with a position and a button state that implements InputPacket. It
 * can be made directly or through the Builder, and neither path checks the values.
 */
package com.galsario.remote.bean;

import com.galsario.remote.session.input.InputPacket;

public class TouchInputEvent implements InputPacket {
    public final int positionX;
    public final int positionY;
    public final int buttonState;
    
    public TouchInputEvent(int positionX, int positionY, int buttonState) {
        this.positionX = positionX;
        this.positionY = positionY;
        this.buttonState = buttonState;
    }

    private TouchInputEvent(TouchInputEvent.Builder builder) {
        positionX = builder.positionX;
        positionY = builder.positionY;
        buttonState = builder.buttonState;
    }

    public static class Builder {
        /**
         * Any field that is never set stays 0, so build() with no calls gives an event at (0, 0)
         * with button state 0.
         */
        private int positionX;
        private int positionY;
        private int buttonState;

        public TouchInputEvent build() {
            return new TouchInputEvent(this);
        }

        public TouchInputEvent.Builder withButtonState(int buttonState) {
            this.buttonState = buttonState;
            return this;
        }

        public TouchInputEvent.Builder withPositionX(int positionX) {
            this.positionX = positionX;
            return this;
        }

        public TouchInputEvent.Builder withPositionY(int positionY) {
            this.positionY = positionY;
            return this;
        }
    }
}
