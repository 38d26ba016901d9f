package com.galsario.remote.session;

import android.os.Handler;
import android.view.View;

import com.galsario.remote.JNILib;

/**
 * The mute switch: on stops the computer's sound in the engine, off starts it again.
 */
class MuteButton extends ControlPanelItem {
    MuteButton(ControlPanel panel, View view) {
        super(panel, view);
    }

    @Override
    void handleClick(View v, Handler handler, ControlPanelCallback callback) {
        setValue(!v.isSelected(), callback);
    }

    void setValue(boolean muted, ControlPanelCallback callback) {
        view.setSelected(muted);
        if (muted) {
            JNILib.nativeAudioStop();
        } else {
            JNILib.nativeAudioStart();
        }
    }
}
