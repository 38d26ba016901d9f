/*
 * Requests a product trial upgrade through the Braravik client and exposes the outcome as one
 * LiveData of Resource<TrialInfo>. requestTrial sets LOADING, starts an UpgradeTrialTask, and the
 * task's listener posts cancel, success or error to the same LiveData that get returns. The
 * trialTask field is shared by requestTrial and stop, both synchronized, so stop cancels the most
 * recently started task.
 */
package com.galsario.remote.trial;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikUpgradeTrialJson;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.UpgradeTrialTask;
import com.galsario.remote.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrialViewModel extends ViewModel {
    private final static Logger logger = LoggerFactory.getLogger("ST-Trial");
    private final MutableLiveData<Resource<TrialInfo>> trialResult = new MutableLiveData<>();
    private UpgradeTrialTask trialTask;

    @MainThread
    public synchronized LiveData<Resource<TrialInfo>> requestTrial(@Nullable BraravikClient braravikClient,
                                                                   String productCode) {
        // A null client, or a request still in LOADING, returns the existing LiveData without
        // starting another task, so repeated calls during a request do not start duplicates.
        if (braravikClient == null || (trialResult.getValue() != null &&
                Resource.Status.LOADING == trialResult.getValue().status)) {
            return trialResult;
        }

        if (productCode == null) {
            productCode = "sba_pro";
        }

        trialTask = new UpgradeTrialTask(braravikClient, productCode);
        // setValue is only legal on the main thread, hence @MainThread here; the listener uses
        // postValue, which may be called from any thread.
        trialResult.setValue(Resource.loading(null));
        trialTask.startWithListener(new RequestTask.TaskListener() {
            @Override
            public void onFinished(RequestTask task, int what, boolean successful) {
                // An unsuccessful finish becomes cancel with an unknown TrialInfo; success with
                // what equal to 2 and a non-null JSON gives the server's time left; any other
                // what, or a null JSON, becomes an error carrying the task state's summary.
                if (!successful) {
                    trialResult.postValue(Resource.cancel(TrialInfo.createUnknown()));
                } else {
                    if (what == 2) {
                        BraravikUpgradeTrialJson json = ((UpgradeTrialTask) task).getUpgradeTrial();
                        if (json != null) {
                            trialResult.postValue(Resource.success(TrialInfo.createWithTimeLeft(json.getSbaProTrialTimeLeft())));
                        } else {
                            trialResult.postValue(Resource.error(task.getState().summarize(), null));
                        }
                    } else {
                        trialResult.postValue(Resource.error(task.getState().summarize(), null));
                    }
                }
            }
        });
        return trialResult;
    }

    public LiveData<Resource<TrialInfo>> get() {
        return trialResult;
    }

    public synchronized void stop() {
        if (trialTask != null) {
            trialTask.cancel();
        }
    }

}
