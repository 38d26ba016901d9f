package com.galsario.remote.dialog;

import androidx.annotation.O_2;
import androidx.lifecycle.C0_2;
import androidx.lifecycle.z0_2;

/**
 * Creates only ProgressViewModel, also when a supertype is requested; any other class yields null.
 */
public class DialogViewModelFactory implements C0_2.c_2 {
    @O_2
    @Override
    public <T extends z0_2> T b(@O_2 Class<T> modelClass) {
        if (modelClass.isAssignableFrom(ProgressViewModel.class)) {
            return (T) new ProgressViewModel();
        }
        return null;
    }
}
