/*
 * Operations on one voice call: start, mute, handle incoming session commands, hang up, stop, and
 * read its observable state.
 */
package app.voice;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.SessionCmdBean;

public interface VoiceCall {
    void startCall();
    void setMicMuted(boolean muted);
    boolean handleCmd(@NonNull SessionCmdBean sessionCmd);
    void hangUp();
    void stopCall();
    VoiceCallState getContext();
}
