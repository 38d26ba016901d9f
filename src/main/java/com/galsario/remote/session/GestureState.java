/*
 * Gives read and write access to the gesture mode through LiveData.
 */
package com.galsario.remote.session;

import androidx.lifecycle.LiveData;

public interface GestureState {

    Integer getLastMode();

    LiveData<Integer> getModeLiveData();

    LiveData<Integer> setModeLive(int mode);

}
