package com.galsario.remote.oobe;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galsario.braravik.json.BraravikServersJson;
import com.galsario.braravik.task.ServersTask;
import com.galsario.remote.BraravikProvider;
import com.galsario.remote.RemoteApp;

/**
 * The waiting step of the guided streamer setup: asks for the account's computers every few
 * seconds until there are more than when the setup began (SUCCESS). After TIMEOUT_MILLIS without a
 * new computer it reports TIMEOUT_WARNING and keeps asking. The time is the handler's own clock (uptime).
 */
public class OobeViewModel extends AndroidViewModel {
    public enum PollState {
        IDLE,
        POLLING,
        TIMEOUT_WARNING,
        SUCCESS
    }

    static final long POLL_INTERVAL_MILLIS = 5000;
    static final long TIMEOUT_MILLIS = 3 * 60 * 1000;

    private final MutableLiveData<PollState> pollState = new MutableLiveData<>(PollState.IDLE);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int initialDeviceCount;
    private long startTime;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            BraravikProvider provider = ((RemoteApp) getApplication()).getBraravikProvider();
            // the account's own computers (share level 1), in the short form: only their number counts here
            ServersTask task = new ServersTask.ServersTaskBuilder(provider.get())
                    .setLevel(ServersTask.Level.ONE)
                    .setMode(ServersTask.Mode.SIMPLE)
                    .build();
            task.startWithListener((finished, code, end) -> handler.post(() -> onResult(task, code)));
        }
    };

    public OobeViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<PollState> getPollState() {
        return pollState;
    }

    public void setInitialDeviceCount(int count) {
        initialDeviceCount = count;
    }

    public void startPolling() {
        startTime = SystemClock.uptimeMillis();
        pollState.setValue(PollState.POLLING);
        handler.post(poll);
    }

    public void stopPolling() {
        handler.removeCallbacks(poll);
        if (pollState.getValue() != PollState.SUCCESS) {
            pollState.setValue(PollState.IDLE);
        }
    }

    private void onResult(ServersTask task, int code) {
        PollState state = pollState.getValue();
        if (state != PollState.POLLING && state != PollState.TIMEOUT_WARNING) {
            return;
        }
        BraravikServersJson servers = code == 2 ? task.getServers() : null;
        if (servers != null && servers.getServers() != null && servers.getServers().size() > initialDeviceCount) {
            pollState.setValue(PollState.SUCCESS);
            return;
        }
        if (state == PollState.POLLING && SystemClock.uptimeMillis() - startTime >= TIMEOUT_MILLIS) {
            pollState.setValue(PollState.TIMEOUT_WARNING);
        }
        handler.postDelayed(poll, POLL_INTERVAL_MILLIS);
    }

    @Override
    protected void onCleared() {
        stopPolling();
    }
}
