/*
 * Bridges a GestureMode into LiveData for the UI and remembers the last tap or drag mode that was
 * left. The constructor installs a listener on the GestureMode. On each change the listener first
 * offers the previous mode to rememberLastMode, then records and posts the new one. setModeLive
 * only forwards to the GestureMode, so LiveData updates come solely from that listener.
 */
package com.galsario.remote.session;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GestureViewModel extends ViewModel implements GestureState {
    private final Logger logger = LoggerFactory.getLogger("ST-Gesture");

    /**
     * Updated only when the mode moves away from MODE_TAP or MODE_DRAG; null until then.
     */
    private Integer lastMode;

    /**
     * Null until the first change arrives.
     */
    private Integer previousMode;

    private final MutableLiveData<Integer> modeLiveData = new MutableLiveData<>(null);

    private final GestureMode gestureMode;

    public GestureViewModel(GestureMode gestureMode) {
        this.gestureMode = gestureMode;
        GestureViewModel ref = this;
        gestureMode.setGestureModeListener(mode -> {
            // The old value must be remembered before it is overwritten. Trace TAP, SCROLL, DRAG:
            // SCROLL remembers TAP, then DRAG offers SCROLL, which is ignored, so lastMode stays
            // TAP.
            ref.rememberLastMode(ref.previousMode);
            ref.previousMode = mode;
            // postValue delivers on the main thread later, so rapid changes may reach observers
            // only as the final value.
            ref.modeLiveData.postValue(mode);
        });
    }

    // only tap and drag modes are remembered
    private void rememberLastMode(Integer mode) {
        if (mode == null) {
            return;
        }
        // Unboxes the Integer; the null check above is what keeps this from throwing.
        switch (mode) {
            case GestureMode.MODE_TAP:
            case GestureMode.MODE_DRAG:
                this.lastMode = mode;
                break;
        }
    }


    @Override
    public Integer getLastMode() {
        return lastMode;
    }

    @Override
    public LiveData<Integer> getModeLiveData() {
        return modeLiveData;
    }

    @Override
    public LiveData<Integer> setModeLive(int mode) {
        // Returns the same LiveData on every call. It gets a new value only if the mode actually
        // changed and the listener fired.
        gestureMode.setGestureMode(mode);
        return modeLiveData;
    }
}
