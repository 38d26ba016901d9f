/*
 * Observes recorder results and keeps the presenter's recording UI in step. RUNNING starts the
 * gesture handler over the player view with a tap listener and marks the device as recording,
 * while SUCCESS and ERROR stop the gesture handler and clear that flag. After a success it runs a
 * storage check over the recording directory, and after an error it asks the presenter to stop
 * recording.
 */
package com.galsario.remote.session.mvp.presenter.impl;

import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.galsario.remote.AppComponent;
import com.galsario.remote.video.recorder.SessionRecOption;
import com.galsario.remote.video.recorder.StorageCheckTask;
import com.galsario.remote.video.recorder.mvvm.RecorderResult;
import com.galsario.remote.video.recorder.mvvm.Resource;

import resources.AppResourceIds;

class RecordingStatusObserver implements Observer<Resource<RecorderResult>>
{
    final SessionPresenterImpl presenter;

    RecordingStatusObserver(SessionPresenterImpl presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void onChanged(Resource<RecorderResult> rsData)
    {
        // A null resource is ignored, so a null value pushed through the LiveData leaves recording
        // state unchanged.
        if (rsData == null)
            return;

        switch (rsData.status)
        {
            case SUCCESS:
                presenter.gestureHandler.stop();
                presenter.deviceInfo.setRecording(false);
                presenter.logger.trace("Recording success, outputs:{}", rsData.data.paths);
                // The account id becomes a file-name prefix by replacing dots, at signs and spaces
                // with underscores, so a.b@c d gives a_b_c_d.
                String[] prefixFilters = {((AppComponent) presenter.context.getApplicationContext()).getSettings().accountId.replaceAll("[.@ ]", "_")};
                String[] suffixFilters = {"mp4"};

                StorageCheckTask.SuffixPrefixFilter filter = new StorageCheckTask.SuffixPrefixFilter(suffixFilters, prefixFilters);

                SessionRecOption option = presenter.recOptionProvider.get();

                // The check runs synchronously on the observer's thread, using the current
                // option's storage path and size limit and matching only mp4 files that start with
                // the account prefix.
                StorageCheckTask task = new StorageCheckTask(null, option.storagePath, option.limitSize, filter);

                task.run();
                break;
            case ERROR:
                presenter.gestureHandler.stop();
                presenter.deviceInfo.setRecording(false);
                presenter.logger.trace("Recording failed, error:{}", rsData.data.errorCode);
                presenter.stopRecording();
                break;
            case RUNNING:
                presenter.gestureHandler.start(presenter.context, presenter.playerView, v -> {
                    // A tap shows a notice when recording is managed and stops recording when it
                    // is not; the option is re-read from the provider at tap time, not captured
                    // now.
                    if (presenter.recOptionProvider.get().managed)
                    {
                        Toast.makeText(presenter.context, AppResourceIds.Strings.recording_managed_notice, Toast.LENGTH_LONG).show();
                    }
                    else if (!presenter.recOptionProvider.get().managed)
                    {
                        presenter.stopRecording();
                    }
                    else
                    {
                        try
                        {
                            Toast.makeText(presenter.context, presenter.context.getResources().getString(AppResourceIds.Strings.recording_managed_notice), Toast.LENGTH_LONG).show();
                        }
                        catch (Exception e)
                        {
                            presenter.logger.warn("Exception:\n", e);
                        }
                    }
                }, rsData.data.sizeLimit);
                // The recording flag is set after the gesture handler starts, with the size limit
                // taken from this result.
                presenter.deviceInfo.setRecording(true);
                break;
            default:
                // Any other status is only logged with the presenter's log tag.
                presenter.logger.warn("[{}] Unknown recording status:{}", presenter.getLogTag(), rsData.status);
                return;
        }
    }
}
