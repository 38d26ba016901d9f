/*
 * Wakes a server through the Braravik service by running a TokenTask2 for its uuid and turning the
 * result into a callback. errorId 2 counts as success and carries the response messages joined by
 * newlines. Any other errorId gives error 4 with the task's state summary. Each start replaces
 * braravikTask, so stop cancels the most recently started task.
 */
package com.galsario.remote.wol;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.TaskResult;
import com.galsario.braravik.task.TokenTask2;
import com.galsario.remote.braravik.BraravikCommandCenter;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wakes a server through the Braravik web service by requesting a token for its uuid.
 */
public class ServerWakeup implements Wakeup {
    private final Logger logger = LoggerFactory.getLogger("ST-Wakeup");

    @NonNull
    private final BraravikClient braravikContext;
    @NonNull
    private final String serverUuid;
    private       RequestTask braravikTask;

    /**
     * Fields are assigned before the checks; a null client or an empty uuid throws
     * IllegalArgumentException.
     */
    ServerWakeup(BraravikClient flc, String uuid) {
        braravikContext = flc;
        serverUuid = uuid;
        if (flc==null) throw new IllegalArgumentException("BraravikContext should not be null");
        if (TextUtils.isEmpty(uuid)) throw new IllegalArgumentException("Server uuid should not be empty");
    }

    @Override
    public void start(@Nullable WakeupCallback callback) {
        braravikTask = new TokenTask2(braravikContext, serverUuid);
        // The listener is attached before start() so it is in place when the task runs; within it,
        // braravikTask is the lambda parameter, not the field.
        braravikTask.setListener((braravikTask, errorId, successful) -> {
            // Nothing is reported when successful is false.
            if (successful) {
                final TaskResult taskState = braravikTask.getState();
                final String result = taskState==null ? "" : taskState.summarize();
                final BraravikCommandCenter braravikCommandCenter = BraravikCommandCenter.getInstance();
                switch (errorId) {
                    case 2: {
                        String messages = null;
                        // Any exception here, such as a null response or message list, leaves
                        // messages null while success is still reported; messages ["a", "b"] give
                        // "a\nb".
                        try {
                            List<String> lastResp = braravikTask.getLastResponse().getMessages();
                            StringBuilder sbdList = new StringBuilder();
                            for (String messageBody : lastResp) {
                                // A newline goes only between entries, never before the first one.
                                if (sbdList.length() > 0) {
                                    sbdList.append('\n');
                                }
                                sbdList.append(messageBody);
                            }
                            messages = sbdList.toString();
                        } catch (Exception ignored) {
                            // no message list available, report success without one
                        }
                        if (callback != null) callback.onSuccess(messages);
                        break;
                    }
                    default:
                        if (callback!=null) callback.onError(4, result);
                        break;
                }

                // Runs after the callback for every successful listener call.
                braravikCommandCenter.setStatus(errorId, result);
            }
        });
        braravikTask.start();
    }

    @Override
    public void stop() {
        if (braravikTask !=null) braravikTask.cancel();
    }
}
