/*
 * Registers a device through a braravik client and reports progress through one LiveData: loading
 * when registration starts, then success or error carrying the device name once the task's
 * listener fires. registerDevice sets the client's device name, starts an UpdateTask with the
 * given generation and keys, and returns the same object getResult exposes.
 */
package com.galsario.remote.preference;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.UpdateTask;
import com.galsario.remote.Resource;
import com.galsario.remote.braravik.BraravikTaskListener;

public class BraravikRegisterViewModel extends ViewModel {

    private final MutableLiveData<Resource<String>> result = new MutableLiveData<>();


    public MutableLiveData<Resource<String>> getResult() {
        return result;
    }

    public MutableLiveData<Resource<String>> registerDevice(@NonNull BraravikClient braravikContext, String name, Integer infraGen, String publicKey, String aesKey) {
        // postValue hands values to the main thread; if the task finishes before that thread runs,
        // LiveData delivers only the latest value, so observers may never see loading.
        result.postValue(Resource.loading(null));
        braravikContext.setDeviceName(name);

        final RequestTask requestTask = new UpdateTask(braravikContext, infraGen, publicKey, aesKey);

        requestTask.setListener(new BraravikTaskListener((finishedTask, code, cancelled) -> {
            // result code 2 marks a successful task
            if (code != 2) {
                // The error carries the task state's message, and the device name as its data, so
                // observers know which registration failed.
                result.postValue(Resource.error(finishedTask.getState().getMessage(), name));
            } else {
                result.postValue(Resource.success(name));
            }
        }));
        requestTask.start();

        return result;
    }


}
