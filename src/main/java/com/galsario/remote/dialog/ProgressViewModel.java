/*
 * Exposes a PROGRESSING or PAUSED state as LiveData. setState uses postValue, so it may be called
 * from any thread, and observers receive the latest value on the main thread.
 */
package com.galsario.remote.dialog;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ProgressViewModel extends ViewModel {
    private final MutableLiveData<ProgressState> state = new MutableLiveData<>();

    public static enum ProgressState {
        PROGRESSING,
        PAUSED
    }

    public LiveData<ProgressState> getState() {
        return state;
    }

    public void setState(ProgressState state) {
        this.state.postValue(state);
    }
}
