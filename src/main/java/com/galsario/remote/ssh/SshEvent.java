/*
 * Event objects that each hold the arguments of one SshClient callback, keyed for KeyedMessage by
 * the name of their EventType. SshClientJni keeps them while no sink is set and replays their
 * fields later.
 */
package com.galsario.remote.ssh;

import androidx.annotation.IntDef;

import com.galsario.remote.session.receiver.KeyedMessage;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;

public interface SshEvent extends KeyedMessage {

    @SuppressWarnings({"WeakerAccess", "unused"})
    interface Flags {

        int FLAG_NONE = 0x0000;

        int FLAG_SET = 0x0001;

        // flag = true lets these values be combined with bitwise OR. SOURCE retention means lint
        // checks it, but nothing does at run time.
        @IntDef(flag = true, value = {
                FLAG_NONE,
                FLAG_SET
        })
        @Retention(RetentionPolicy.SOURCE)
        @interface FlagValue {
        }
    }

    enum EventType {
        OSC,
        NOTIFY,
        VERIFY,
        DATA,
    }

    class DataEvent implements SshEvent {

        public final ByteBuffer buffer;
        public final int length;
        public final int offset;

        /**
         * Parameter order is buffer, length, offset. SshClientJni passes the callback's code as
         * length and len as offset.
         */
        public DataEvent(ByteBuffer buffer, int length, int offset) {
            this.buffer = buffer;
            this.length = length;
            this.offset = offset;
        }

        @Override
        public String getKey() {
            return EventType.DATA.name();
        }
    }

    class NotifyEvent implements SshEvent {

        public final boolean success;
        public final int code;
        public final String message;

        public NotifyEvent(boolean success, int code, String message) {
            this.success = success;
            this.code = code;
            this.message = message;
        }

        @Override
        public String getKey() {
            return EventType.NOTIFY.name();
        }
    }

    class HostVerifyEvent implements SshEvent {

        public final String fingerprint;

        public HostVerifyEvent(String fingerprint) {
            this.fingerprint = fingerprint;
        }

        @Override
        public String getKey() {
            return EventType.VERIFY.name();
        }
    }

    /**
     * Serializable, unlike the other events; its SshServer elements are Serializable too.
     */
    class OscEvent implements SshEvent, Serializable {

        public final SshServer[] servers;

        public OscEvent(SshServer[] servers) {
            this.servers = servers;
        }

        @Override
        public String getKey() {
            return EventType.OSC.name();
        }
    }

}
