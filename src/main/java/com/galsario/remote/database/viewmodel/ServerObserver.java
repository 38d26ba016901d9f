/*
 * Delivers a single ServerCredentialRow from a LiveData as a MergeServer, using the
 * ServerViewModel's package-private converter.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.MainThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.galsario.remote.database.MergeServer;
import com.galsario.remote.database.room.ServerCredentialRow;
import com.galsario.remote.database.room.ServerRoomDatabase;

// One-shot observer: detaches after the first value and converts it on the database executor.
class ServerObserver implements Observer<ServerCredentialRow> {
    final ServerViewModel serverViewModel;
    final LiveData source;
    final MutableLiveData result;


    ServerObserver(final ServerViewModel serverViewModel, final LiveData source, final MutableLiveData result) {
        this.serverViewModel = serverViewModel;
        this.source = source;
        this.result = result;
    }

    @MainThread
    @Override
    public void onChanged(ServerCredentialRow server) {
        // Detaching before the work is queued keeps a second emission from starting another
        // conversion.
        source.removeObserver(this);
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            MergeServer model = serverViewModel.converter.toModel(server);
            // postValue may be called from any thread, unlike setValue, and this lambda runs on
            // the executor; a null row becomes null in toModel and is posted as such.
            result.postValue(model);
        });
    }
}
