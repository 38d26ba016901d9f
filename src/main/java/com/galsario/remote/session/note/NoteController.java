package com.galsario.remote.session.note;

import androidx.annotation.NonNull;

import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.src.SessionTask2;
import com.galsario.remote.BraravikProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends NoteEntry data to the server for the entry's recent session ids and reports the result
 * through NoteCallback.
 */
public class NoteController {

    private       Logger      logger = LoggerFactory.getLogger("ST-NOTE");
    private final BraravikProvider  provider;
    private       NoteCallback   callback;

    public NoteController(BraravikProvider provider) {
        this.provider = provider;
    }

    private void upload(@NonNull NoteEntry entry) {
        String sessionIds = entry.joinIds();
        // Body and title are sent in the client-version and client-name fields. sessionIds is null
        // when the entry has no ids.
        new SessionTask2.SessionBuilder(provider.get(), sessionIds)
                .withClientVersion(entry.getBody())
                .withClientName(entry.getTitle())
                .build()
                .startWithListener(new RequestTask.TaskListener() {
            @Override
            public void onFinished(RequestTask task, int result, boolean isFinish) {
                logger.trace("result:{}, isFinish:{}", result, isFinish);

                // Calls that are not final are ignored. When the task ends, only result 2 counts
                // as success.
                if (isFinish) {
                    if (result == 2) {
                        // The callback is read when the task finishes, not at submit time.
                        // Replacing or clearing it in between changes who gets the result.
                        logger.trace("callback:{}", callback != null ? callback.hashCode() : null);
                        if (callback != null) {
                            logger.trace("sss+:{}", callback.hashCode());
                            callback.onSucceeded(entry);
                            logger.trace("sss-:{}", callback.hashCode());
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(entry);
                        }
                    }
                }
            }
        });
    }

    public void setCallback(NoteCallback callback) {
        logger.trace("");

        this.callback = callback;

        if(callback != null){
            logger.trace("callback:{}", callback.hashCode());
        }

    }

    /**
     * A null entry is logged and ignored. A missing callback throws before anything is sent.
     */
    public void submit(NoteEntry entry) {
        logger.trace("");
        if (entry == null) {
            logger.warn("entry is null");
            return;
        }
        if (callback == null) {
            throw new IllegalArgumentException("call back is null");
        }
        upload(entry);
    }

    public interface NoteCallback {
        void onSucceeded(NoteEntry entry);

        void onFailed(NoteEntry entry);
    }
}
