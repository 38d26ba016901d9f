package com.galsario.remote.session;

import androidx.lifecycle.V_2;

/**
 * In GestureViewModel, setModeLive returns the same object getModeLiveData returns.
 */
public interface GestureState {

    Integer getLastMode();

    V_2<Integer> getModeLiveData();

    V_2<Integer> setModeLive(int mode);

}
