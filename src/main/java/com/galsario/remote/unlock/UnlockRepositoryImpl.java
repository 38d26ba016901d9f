/*
 * Runs a team lookup with the given credentials and turns its result into UnlockCallback calls.
 * unlock stores the credentials on the client's auth manager, wraps a new TeamTask through the
 * factory and subscribes resultListener to it. The pendingTask field blocks overlapping unlock
 * calls until the listener clears it. setCallback must be called before unlock, because unlock
 * calls onLoading on the callback directly.
 */
package com.galsario.remote.unlock;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikTeamsJson;
import com.galsario.braravik.task.TeamTask;
import com.galsario.remote.TaskHandle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnlockRepositoryImpl implements UnlockRepository {
    private final Logger logger = LoggerFactory.getLogger("ST-Unlock");
    private final BraravikClient context;
    private final TaskHandle.TaskHandleImpl.Factory<BraravikTeamsJson> factory;


    /**
     * Both arguments are checked after assignment; either being null throws
     * IllegalArgumentException.
     */
    public UnlockRepositoryImpl(BraravikClient context, TaskHandle.TaskHandleImpl.Factory<BraravikTeamsJson> factory) {
        this.context = context;
        this.factory = factory;

        if (context == null) {
            throw new IllegalArgumentException("BraravikContext should not be null");
        }
        if (factory == null) {
            throw new IllegalArgumentException("FLRepositoryFactory should not be null");
        }
    }

    private TaskHandle<BraravikTeamsJson> pendingTask;
    private UnlockCallback callback;

    @Override
    public synchronized void unlock(final String email, final String password) {
        logger.trace("");
        // A call made while a task is pending is ignored, with no callback at all.
        if (pendingTask != null) {
            return;
        }
        final TeamTask task = new TeamTask(context, null);
        context.getAuthManager().setCredentials(email, password);

        pendingTask = factory.create(task);
        callback.onLoading();
        pendingTask.subscribe(resultListener);
    }

    @Override
    public void setCallback(UnlockCallback callback) {
        if (this.callback == callback) {
            return;
        }
        this.callback = callback;
    }

    private final TaskHandle.ResultCallback<BraravikTeamsJson> resultListener = result -> {
        logger.trace("");

        if (result == null || callback == null) {
            return;
        }

        final UnlockResult unlockResult = UnlockResult.fromResource(result);
        // Codes come from UnlockResult.fromResource: 0 is success, -1 is cancel, and anything
        // else, including -100, is reported as failure.
        switch (unlockResult.code) {
            case 0:
                callback.onSuccess(unlockResult);
                break;
            case -1:
                callback.onCancel();
                break;
            default:
                callback.onFailure(unlockResult);
        }
        // Clearing the handle after the callback lets the next unlock call start a new task.
        pendingTask = null;
    };
}
