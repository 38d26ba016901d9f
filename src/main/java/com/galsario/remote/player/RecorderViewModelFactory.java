/*
 * Gives a ViewModelProvider RecorderViewModel instances that all share one MediaMuxerRecorder,
 * built once from the given storage client. Any class that fails the check gets null back, and a
 * constructor failure becomes IllegalArgumentException.
 */
package com.galsario.remote.player;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.storage.MediaStorageClient;

import com.galsario.recorder.MediaMuxerRecorder;
import com.galsario.recorder.Recorder;
import com.galsario.remote.video.recorder.mvvm.RecorderViewModel;

public class RecorderViewModelFactory implements ViewModelProvider.Factory {
    private final Recorder recorder;

    public RecorderViewModelFactory(MediaStorageClient storageClient) {
        recorder = new MediaMuxerRecorder(storageClient);

    }

    @Override
    @NonNull
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also passes for supertypes, so a request for plain ViewModel gets a
        // RecorderViewModel too.
        if (modelClass.isAssignableFrom(RecorderViewModel.class)) {
            try {
                return (T) new RecorderViewModel(recorder);
            } catch (Exception exception) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return null;
    }
}
