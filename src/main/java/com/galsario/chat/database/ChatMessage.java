/*
 * Immutable chat message record implementing DbRecord. A mutable Builder collects the values, and
 * the private constructor copies them once into final fields. Any field not set on the builder
 * keeps its Java default: null, 0 or 0L.
 */
package com.galsario.chat.database;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.galsario.remote.database.DbRecord;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ChatMessage implements DbRecord {

    /**
     * Source retention means the allowed values TYPE_SENT and TYPE_RECEIVED are checked only by
     * lint on annotated parameters such as setDirection; nothing is enforced at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            TYPE_SENT, TYPE_RECEIVED,
    })
    public @interface MessageTypeDef {

    }

    public final static int TYPE_SENT = 0;
    public final static int TYPE_RECEIVED = 1;

    /**
     * Marked non-null, but the constructor does not check it, so a builder that never called
     * setPeerId produces null here; the same holds for message.
     */
    public final @NonNull String peerId;

    public final @NonNull String message;

    public final String extra;

    /**
     * Defaults to 0, which equals TYPE_SENT, when setDirection is never called.
     */
    public final int direction;

    public final int status;

    public final long timestamp;

    public static class Builder {
        private String peerId;
        private String message;
        private String extra;

        private int direction;

        private int status;

        private long timestamp;

        /**
         * Each call returns a new message holding the builder's current values, so one builder can
         * produce several messages.
         */
        public ChatMessage build() {
            return new ChatMessage(this);
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setDirection(@MessageTypeDef int direction) {
            this.direction = direction;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setStatus(int status) {
            this.status = status;
            return this;
        }

        public Builder setPeerId(String peerId) {
            this.peerId = peerId;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
    }

    private ChatMessage(Builder builder) {
        peerId = builder.peerId;
        message = builder.message;
        extra = builder.extra;
        direction = builder.direction;
        status = builder.status;
        timestamp = builder.timestamp;
    }
}
