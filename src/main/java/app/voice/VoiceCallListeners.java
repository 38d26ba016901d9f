/*
 * Holds a set of voice calls, skipping null; adding an equal call twice keeps one entry.
 */
package app.voice;

import java.util.HashSet;
import java.util.Set;

public class VoiceCallListeners {
    private Set<VoiceCall> listeners = new HashSet<>();

    public void addListener(VoiceCall voiceCall) {
        if (voiceCall != null) {
            listeners.add(voiceCall);
        }
    }

    public boolean isActive(long sessionId) {
        // Returns false for every session id without consulting the set.
        return false;
    }

    public void removeListener(VoiceCall voiceCall) {
        if (voiceCall != null) {
            listeners.remove(voiceCall);
        }
    }

}
