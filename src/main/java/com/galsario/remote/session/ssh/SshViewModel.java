/*
 * Holds SSH screen state: three LiveData flags, each starting false, and the current SshSession,
 * kept in a ViewModel so they outlive activity recreation.
 */
package com.galsario.remote.session.ssh;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.session.builder.SshSession;

public class SshViewModel extends ViewModel {
    public final MutableLiveData<Boolean> connecting = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<Boolean> connected = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<Boolean> authenticating = new MutableLiveData<>(Boolean.FALSE);

    private SshSession session;

    public SshSession getSession() {
        return session;
    }

    public void setSession(SshSession session) {
        this.session = session;
    }
}
