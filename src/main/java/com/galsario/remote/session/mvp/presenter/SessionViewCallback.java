/*
 * Callbacks that the session view raises toward the presenter for gesture pad visibility, display
 * mode, capture status, keyboard-type profile and clipboard events, audio output, mute, routing,
 * speaker mode and session status codes.
 */
package com.galsario.remote.session.mvp.presenter;

import session.control.ToolbarControl;

public interface SessionViewCallback
{
    void showGesturePad();

    void setGesturePadVisible(boolean visible);

    void onDisplayModeChanged(int mode);

    void sendCaptureStatus(boolean status);

    void sendProfileEvent(ToolbarControl.KeyboardType event);

    void sendClipboardEvent(ToolbarControl.KeyboardType event);

    void setAudioOutput(int mode);

    void setAudioMuted(boolean muted);

    void setAudioRouting(boolean isRemote);

    void setSpeakerOutput(int mode);

    void sendSessionStatus(int status);
}
