/*
 * Defines a read view of session and voice-call status, plus the two listener interfaces through
 * which that status is changed. VoiceCall and SessionInfo are mutable records whose setters report
 * whether a value actually changed. That lets the code updating them notify listeners only on real
 * changes. Their equals and hashCode cover every field, including the mutable ones.
 */
package com.galsario.remote.service;

import com.galsario.remote.utils.ObjectsExt;

public interface SessionStatus {
    ChangeFlags getFlags();
    SessionInfo getActiveSession();
    SessionInfo[] getSessions();

    VoiceCall getVoiceCall();

    class ChangeFlags {
        public boolean voiceChanged;
        public boolean sessionChanged;
    }

    /**
     * A voice call's identity fields are final, while calling, since and the mute flags can change
     * during the call.
     */
    class VoiceCall {
        public boolean calling;
        public final long sessionId;
        public final String name;
        public final String uuid;
        public long since;
        public boolean muteAudio;
        public boolean muteMic;

        public VoiceCall(long sessionId, String name, String uuid) {
            this.sessionId = sessionId;
            this.name = name;
            this.uuid = uuid;
        }

        /**
         * Each setter here returns true only when the value actually changes. For example,
         * setCalling(true) on a call that is already calling returns false and leaves the call
         * untouched.
         */
        public boolean setCalling(boolean c) {
            if (calling != c) {
                calling = c;
                return true;
            }
            return false;
        }

        public boolean setMuteAudio(boolean muteAudio) {
            if (this.muteAudio != muteAudio) {
                this.muteAudio = muteAudio;
                return true;
            }
            return false;
        }

        public boolean setMuteMic(boolean muteMic) {
            if (this.muteMic != muteMic) {
                this.muteMic = muteMic;
                return true;
            }
            return false;
        }

        /**
         * Two calls are equal only when every field matches, so a single mute change makes an
         * otherwise identical call unequal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            VoiceCall voiceCall = (VoiceCall) o;
            return sessionId == voiceCall.sessionId &&
                    calling == voiceCall.calling &&
                    since == voiceCall.since &&
                    muteAudio == voiceCall.muteAudio &&
                    muteMic == voiceCall.muteMic &&
                    ObjectsExt.nullSafeEquals(name, voiceCall.name) &&
                    ObjectsExt.nullSafeEquals(uuid, voiceCall.uuid);
        }

        @Override
        public int hashCode() {
            return ObjectsExt.deepHashCodeOf(sessionId, name, uuid, calling, since, muteAudio, muteMic);
        }
    }

    /**
     * The fields id, type, uuid and name fix which session this is; seq, muteAudio and paused can
     * change over its life.
     */
    class SessionInfo {
        public final String name;
        public final int type;
        public final String uuid;
        public final long id;
        public long seq;
        public boolean muteAudio;
        public boolean paused;

        public SessionInfo(long id, String name, int type, String uuid) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.uuid = uuid;
            // New sessions start paused; a later setPaused(false) clears the flag and reports the
            // change.
            this.paused = true;
        }

        /**
         * This compares only id, type and uuid. The same session with a different name, seq, mute
         * or pause state still matches here, although equals would reject it.
         */
        public boolean isSameSession(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SessionInfo sessionInfo = (SessionInfo) o;
            return id == sessionInfo.id &&
                    type == sessionInfo.type &&
                    ObjectsExt.nullSafeEquals(uuid, sessionInfo.uuid);
        }

        public boolean setMuteAudio(boolean muteAudio) {
            if (this.muteAudio != muteAudio) {
                this.muteAudio = muteAudio;
                return true;
            }
            return false;
        }

        public boolean setPaused(boolean paused) {
            if (this.paused != paused) {
                this.paused = paused;
                return true;
            }
            return false;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SessionInfo that = (SessionInfo) o;
            return id == that.id &&
                    type == that.type &&
                    seq == that.seq &&
                    muteAudio == that.muteAudio &&
                    paused == that.paused &&
                    ObjectsExt.nullSafeEquals(name, that.name) &&
                    ObjectsExt.nullSafeEquals(uuid, that.uuid);
        }

        @Override
        public int hashCode() {
            return ObjectsExt.deepHashCodeOf(id, name, type, uuid, seq, muteAudio, paused);
        }
    }

    /**
     * Commands that start, change or end the voice call, each taking the session id of the call.
     */
    interface VoiceListener {
        void stopCalling(long sessionId);
        void startVoiceCall(long sessionId, String name, String uuid);
        void endVoiceCall(long sessionId);

        void setVoiceMuteAudio(long sessionId, boolean mute);
        void setVoiceMuteMic(long sessionId, boolean mute);
    }
    /**
     * Commands that change the session list, the active session and the per-session flags.
     */
    interface SessionListener {
        void setSessionMuteAudio(long sessionId, boolean mute);
        void clearActiveSession(long sessionId);

        void pauseSession(long id);
        void resumeSession(long id);

        void removeSession(long id);
        void addSession(long id, String name, int type, String uuid);
    }
}
