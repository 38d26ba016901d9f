/*
 * Loads the vault's computer list for the UI and publishes it as a Resource in the computers
 * LiveData: first loading, then either success with the parsed entries or an error message.
 * loadComputers runs a VaultTask through the given BraravikClient. In the task's listener, it
 * parses the result with VaultUtils and the injected VaultCipher.
 */
package com.galsario.remote.vault;

import android.content.res.Resources;

import androidx.annotation.UiThread;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikVaultJson;
import com.galsario.braravik.task.src.VaultTask;
import com.galsario.remote.Resource;
import com.galsario.remote.utils.StringUtils;

import java.util.List;

public class VaultViewModel extends ViewModel {
    private final Resources resources;
    private final VaultCipher cipher;

    public VaultViewModel(VaultCipher cipher, Resources resources) {
        this.cipher = cipher;
        this.resources = resources;
    }

    public final MutableLiveData<Resource<List<VaultEntry>>> computers = new MutableLiveData<>();

    @UiThread
    public void loadComputers(BraravikClient client) {

        Resource<List<VaultEntry>> value = computers.getValue();
        // If a load is already in progress, the call returns without starting another task. This
        // check and setValue must run on the main thread, hence @UiThread.
        if (value != null && value.status == Resource.Status.LOADING) return;
        computers.setValue(Resource.loading(null));

        // The listener publishes with postValue, so it can run off the main thread.
        new VaultTask.VaultBuilder(client).build().startWithListener((task, api, apiResult) -> {
            // A false apiResult posts nothing, so computers stays LOADING and later loadComputers
            // calls return early.
            if (!apiResult) {
                return;
            }

            // An api value of 2 is handled as the vault result, and every other value becomes an
            // error.
            switch ((int) api) {
                case 2:
                    final BraravikVaultJson braravikVaultJson = ((VaultTask) task).getVaultResult();
                    final List<VaultEntry> entries = VaultUtils.parseComputers(braravikVaultJson, cipher);
                    computers.postValue(Resource.success(entries));
                    break;
                default:
                    // Without a raw message, fall back to a localized text carrying the result code
                    if (StringUtils.isEmpty(task.getState().getMessage())) {
                        computers.postValue(Resource.error(resources
                                .getString(res.R.string.error_with_code,
                                        String.valueOf(task.getState().getResultCode())), null));
                    } else {
                        computers.postValue(Resource.error(task.getState().getMessage(), null));
                    }
            }
        });
    }
}
