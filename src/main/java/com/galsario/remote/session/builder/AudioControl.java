/*
 * Declares how a session's audio and voice call are controlled: command handling, mute, enable and
 * focus switches, plus lookups for the audio sink and call state. AudioState holds the current
 * focus and mute values for both audio and voice, and it notifies its java.util.Observable
 * observers only when one of those values actually changes. StateListener is the callback type
 * that addStateListener and removeStateListener take.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.audio.AudioSink;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.service.SessionEventListener;

import java.util.Observable;

import app.voice.VoiceCall;
import app.voice.VoiceCallState;
import constants.IntRepr;

public interface AudioControl {
    @interface FocusStateDef {
    }

    /**
     * These are the focus values that AudioState stores. Both focus fields start at 0, so a new
     * AudioState reports FOCUS_NONE for audio and for voice until a setter changes it.
     */
    int FOCUS_NONE = 0;
    int FOCUS_GAINED = 1;
    int FOCUS_LOST = 2;

    boolean handleCommand(@NonNull SessionCmdBean cmd);

    AudioSink getAudioDevice(int sessionCodec);

    void setFrameTime(long time);

    void setAudioMute(boolean mute);

    VoiceCallState getVoiceInfo();

    void setVoiceMute(boolean mute);

    AudioState getState();

    void addStateListener(StateListener listener);

    void setAudioEnabled(boolean enabled);

    void setSessionListener(SessionEventListener listener);

    void setMicEnabled(boolean enabled);

    void removeStateListener(StateListener listener);

    boolean isAudioMuted();

    void startAudio();

    void setVoiceEnabled(boolean enabled);

    void setAudioFocus(boolean focus);

    boolean isVoiceMuted();

    VoiceCall getAudioInfo();

    /**
     * Each setter compares the new value with the old one before writing, so setting the same
     * value again sends no notification. setChanged must run before notifyObservers, because
     * Observable sends nothing unless the changed flag is set.
     */
    class AudioState extends Observable {
        @AudioControl.FocusStateDef
        private int audioFocusState = 0;
        @AudioControl.FocusStateDef
        private int voiceFocusState = 0;
        private boolean audioMuted;
        private boolean voiceMuted;

        public int getAudioFocus() {
            return this.audioFocusState;
        }

        public int getVoiceFocus() {
            return this.voiceFocusState;
        }

        public boolean isAudioMuted() {
            return this.audioMuted;
        }

        public boolean isVoiceMuted() {
            return this.voiceMuted;
        }

        public void setAudioFocusState(int state) {
            if (this.audioFocusState != state) {
                this.audioFocusState = state;
                this.setChanged();
                this.notifyObservers();
            }

        }

        public void setAudioMuted(boolean muted) {
            if (this.audioMuted != muted) {
                this.audioMuted = muted;
                this.setChanged();
                this.notifyObservers();
            }

        }

        public void setVoiceFocusState(int state) {
            if (this.voiceFocusState != state) {
                this.voiceFocusState = state;
                this.setChanged();
                this.notifyObservers();
            }

        }

        public void setVoiceMuted(boolean muted) {
            if (this.voiceMuted != muted) {
                this.voiceMuted = muted;
                this.setChanged();
                this.notifyObservers();
            }

        }

        @Override
        public String toString() {
            // The two focus values are printed through IntRepr.format, and the mute flags are
            // printed as plain booleans.
            return "State{isAudioMute=" + this.audioMuted + ", audioFocusState=" + IntRepr.format(this.audioFocusState) + ", isVoiceMute=" + this.voiceMuted + ", voiceFocusState=" + IntRepr.format(this.voiceFocusState) + "}";
        }
    }

    interface StateListener {
        void onFocusChanged(int state);
    }
}
