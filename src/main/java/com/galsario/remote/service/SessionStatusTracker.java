/*
 * Tracks the current sessions, the active session and at most one voice call, and reports changes
 * to a single SessionStatusListener. Each command updates state while holding the lock on the
 * sessions map, which also guards activeId and voiceCall. It calls the notifier only after
 * releasing that lock, and only when something changed. The notifier receives this object and
 * reads the new state back through the SessionStatus getters. Changes are recorded even when no
 * notifier is set.
 */
package com.galsario.remote.service;

import java.util.LinkedHashMap;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectsExt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionStatusTracker implements
        SessionStatus,
        SessionStatus.SessionListener,
        SessionStatus.VoiceListener {
    private final Logger log =LoggerFactory.getLogger("ST-Notify");
    /**
     * This is the id of the active session, or null when there is none. It is only set to ids
     * present in the map, and it is cleared when that session is removed or cleared.
     */
    @Nullable
    private Long activeId;
    @Nullable
    private SessionStatus.VoiceCall voiceCall;
    private final ChangeFlags flags = new ChangeFlags();
    /**
     * LinkedHashMap keeps insertion order, so getSessions returns sessions in the order they were
     * added. The map is also the lock object for all state in this class.
     */
    private final LinkedHashMap<Long, SessionStatus.SessionInfo> sessions =
            new LinkedHashMap<>();

    private SessionStatusListener notifier;

    public SessionStatusTracker() {
    }

    /**
     * The id is compared null-safely, and the method returns true only when it differs. For
     * example, null to 5 is a change, but 5 to 5 is not.
     */
    private boolean updateActiveId(@Nullable Long id) {
        if (!ObjectsExt.nullSafeEquals(this.activeId, id)) {
            this.activeId = id;
            return true;
        }
        return false;
    }

    @Override
    public void pauseSession(long id) {
        log.trace("");
        boolean changed = false;
        synchronized (sessions) {
            final SessionStatus.SessionInfo si = sessions.get(id);
            if (si != null) {
                // Pausing also makes this session active, and either change alone triggers a
                // notification.
                changed |= si.setPaused(true);

                changed |= updateActiveId(id);
            }
        }
        if (changed) {
            if (notifier != null) {
                notifier.onSessionChanged(this);
            }
        }
    }

    @Override
    public void resumeSession(long id) {
        log.trace("");
        boolean changed = false;
        synchronized (sessions) {
            final SessionStatus.SessionInfo si = sessions.get(id);
            if (si != null) {
                changed |= si.setPaused(false);
                changed |= updateActiveId(id);
            }
        }
        if (changed) {
            if (notifier != null) {
                notifier.onSessionChanged(this);
            }
        }
    }

    @Override
    public ChangeFlags getFlags() {
        return flags;
    }

    @Override
    public void removeSession(long id) {
        log.trace("");
        boolean changed = false;
        synchronized (sessions) {
            // changed stays false only when the id was unknown and no call belonged to it.
            final SessionStatus.SessionInfo si = sessions.remove(id);
            changed |= si != null;

            if (ObjectsExt.nullSafeEquals(activeId, id)) {
                updateActiveId(null);
            }

            // A call tied to the removed session is dropped as well, which moves the notifier out
            // of the voice state.
            if (voiceCall != null && voiceCall.sessionId == id) {
                voiceCall = null;
                changed = true;
            }
        }

        if (changed) {
            if (notifier != null) {
                notifier.onSessionChanged(this);
            }
        }
    }

    @Override
    public SessionStatus.SessionInfo[] getSessions() {
        synchronized (sessions) {
            // A new array is built on each call, so callers can iterate it without the lock. The
            // SessionInfo objects inside it are the live ones.
            return sessions.values().toArray(new SessionStatus.SessionInfo[0]);
        }
    }

    @Override
    public void startVoiceCall(long id, String name, String uuid) {
        log.trace("id:{}, name:{}, uuid:{}", id, name, uuid);

        synchronized (sessions) {
            // Any existing call is replaced without comparison, and the notifier is called
            // unconditionally, even for the same id.
            voiceCall = new SessionStatus.VoiceCall(id, name, uuid);
            voiceCall.setCalling(true);
        }

        if (notifier != null) {
            notifier.onVoiceChanged(this);
        }
    }

    @Override
    public void setVoiceMuteMic(long id, boolean mute) {
        log.trace("mute:{}", mute);
        boolean changed = false;
        synchronized (sessions) {
            // The id argument is not compared with the call's session id, so whatever call is
            // current gets updated. endVoiceCall, setVoiceMuteAudio and stopCalling behave the
            // same way.
            if (voiceCall != null)   {
                changed = voiceCall.setMuteMic(mute);
            }
        }
        if (changed && notifier != null) {
            notifier.onVoiceChanged(this);
        }
    }

    @Override
    public void endVoiceCall(long id) {
        log.trace("");
        boolean changed = false;
        synchronized (sessions) {
            if (voiceCall != null) {
                voiceCall = null;
                changed = true;
            }
        }
        if (changed && notifier != null) {
            notifier.onVoiceChanged(this);
        }
    }

    @Override
    public VoiceCall getVoiceCall() {
        // This reads the field without the lock and returns the live call object, or null.
        return voiceCall;
    }

    @Override
    public void setVoiceMuteAudio(long id, boolean mute) {
        log.trace("mute:{}", mute);
        boolean changed = false;
        synchronized (sessions) {
            if (voiceCall != null) {
                changed = voiceCall.setMuteAudio(mute);
            }
        }
        if (changed && notifier != null) {
            notifier.onVoiceChanged(this);
        }
    }

    @Override
    public SessionStatus.SessionInfo getActiveSession() {
        synchronized (sessions) {
            final Long id = activeId;
            if (id == null) {
                return null;
            }
            // This returns null when no session is active.
            return sessions.get(id);
        }
    }

    @Override
    public void setSessionMuteAudio(long id, boolean mute) {
        log.trace("");
        boolean changed = false;
        synchronized (sessions) {
            final SessionStatus.SessionInfo si = sessions.get(id);
            if (si != null) {
                changed = si.setMuteAudio(mute);
            }
        }
        if (changed && notifier != null) {
            notifier.onSessionChanged(this);
        }
    }

    @Override
    public void clearActiveSession(long id) {
        log.trace("");
        boolean changed = false;
        synchronized (sessions) {
            final SessionInfo si = sessions.get(id);
            if (si != null) {
                // The active id is only cleared when this session is the active one. Clearing a
                // session that is not active leaves the active id as it is and sends no
                // notification.
                if (ObjectsExt.nullSafeEquals(activeId, id)) {
                    changed = updateActiveId(null);
                }
            }
        }
        if (changed && notifier != null) {
            notifier.onSessionChanged(this);
        }
    }

    @Override
    public void stopCalling(long id) {
        log.trace("");
        boolean changed = false;
        synchronized (sessions) {
            if (voiceCall != null)   {
                changed = voiceCall.setCalling(false);
            }
        }
        if (changed && notifier != null) {
            notifier.onVoiceChanged(this);
        }
    }

    @Override
    public void addSession(long id, String name, int type, String uuid) {
        log.trace("");
        boolean changed = false;
        synchronized (sessions) {
            // A duplicate id is ignored: the existing name, type and flags stay, and the active
            // session does not change. A newly added session becomes the active one.
            if (!sessions.containsKey(id)) {
                sessions.put(id, new SessionInfo(id, name, type, uuid));
                updateActiveId(id);
                changed = true;
            }
        }
        if (changed && notifier != null) {
            notifier.onSessionChanged(this);
        }
    }

    public void setNotifier(@Nullable SessionStatusListener notifier) {
        this.notifier = notifier;
    }
}
