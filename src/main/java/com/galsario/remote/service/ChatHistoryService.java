/*
 * Declares the chat-history contract: a callback for incoming messages and history updates, calls
 * to add or remove such callbacks and to send a message for a session, and an immutable
 * ChatMessage value built through a nested builder.
 */
package com.galsario.remote.service;

public interface ChatHistoryService {
    /**
     * Both events carry the session id, so one callback can serve several sessions.
     */
    public interface Callback {
        void onMessage(long sessionid, String message);
        void onHistoryUpdated(long sessionid, String history);
    }

    public void registerCallback(Callback callback);

    public void unregisterCallback(Callback callback);

    public void sendMessage(long sessionId, String message);

    /**
     * Every field is final and set only from a Builder, so a ChatMessage cannot change once built.
     */
    public final static class ChatMessage {
        public final long id;
        public final int type;
        public final long timestamp;
        public final String message;
        public final boolean read;

        /**
         * Private, so Builder.build is the only way to create one.
         */
        private ChatMessage(Builder builder) {
            this.id = builder.id;
            this.type = builder.type;
            this.timestamp = builder.timestamp;
            this.message = builder.message;
            this.read = builder.read;
        }

        /**
         * Package-private; any field left unset keeps its Java default, giving id, type and
         * timestamp of 0, read false and message null.
         */
        static class Builder {
            private String message;
            private long    id;
            private boolean read;
            private int     type;
            private long    timestamp;

            public ChatMessage build() {
                return new ChatMessage(this);
            }

            public Builder setMessage(String message) {
                this.message = message;
                return this;
            }

            public Builder setId(long id) {
                this.id = id;
                return this;
            }

            public Builder setRead(boolean read) {
                this.read = read;
                return this;
            }

            public Builder setType(int type) {
                this.type = type;
                return this;
            }

            public Builder setTimestamp(long timestamp) {
                this.timestamp = timestamp;
                return this;
            }
        }
    }

}
