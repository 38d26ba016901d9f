/*
 * Bridges VideoStreamMap stream callbacks to the presenter. canBind decides whether a video id may
 * be bound, onStatusChanged stops, restarts or detaches players and recorders and updates display
 * ids as streams change state, and onActiveChanged stores the audio permission flag. Status work
 * runs inline when already on the main thread and is otherwise posted to the presenter's event
 * handler.
 */
package com.galsario.remote.session.mvp.presenter.impl;

import android.os.Looper;

import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.video.VideoEnginePolicy;
import com.galsario.remote.video.VideoPolicy;
import com.galsario.remote.video.VideoStreamMap;
import com.galsario.remote.video.output.VideoPlayer;
import com.galsario.remote.video.recorder.mvvm.RecorderViewModelApi;

class VideoClientCallback implements VideoStreamMap.StreamCallback
{
    final SessionPresenterImpl presenter;

    VideoClientCallback(SessionPresenterImpl presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public boolean canBind(int vid)
    {
        presenter.logger.debug("vid:{}", vid);
        // Binding is refused whenever lockOnExit is off; only when it is on does the session
        // view's permission check, called with false and the vid, decide.
        if (!presenter.sessionConfig.lockOnExit)
        {
            /*Will not bind video input*/
            return false;
        }
        else
        {
            return presenter.sessionView.checkPermission(false, vid);
        }
    }

    @Override
    public void onStatusChanged(VideoStreamMap.BindState status, final int vid, final Long dispId)
    {
        presenter.logger.debug("status:{}, vid:{}, dispId:{}", status, vid, dispId);
        final Runnable onStatusChangedRunnable = () -> {
            // The controller is read when the runnable executes, not when the callback arrives, so
            // a session gone by then skips every case.
            SessionDesktop controller = (SessionDesktop) presenter.getController();
            if (controller == null)
                return;
            switch (status)
            {
                case UNBIND:
                    VideoPlayer videoOutput = controller.getVideoPlayer(vid);
                    if (videoOutput != null)
                    {
                        presenter.logger.debug("[{}] Vid changed, stop VideoOutputPlayer with vid:{}", presenter.getLogTag(), vid);
                        videoOutput.stop();
                    }
                    presenter.detachVideoOutput(presenter.sessionId, vid, presenter.videoViewListener);

                    // Recording state is read before this vid's recorder is stopped and removed,
                    // so a recording that was active restarts through startRecording afterwards.
                    boolean started = presenter.deviceInfo.isRecording();
                    RecorderViewModelApi recordingAction = controller.getVideoRecorder(vid);
                    if (recordingAction != null)
                    {
                        recordingAction.stop();
                        presenter.channel.setMouseEnabled(false);
                        controller.removeVideoSink(vid, recordingAction);
                    } // end of if recordingAction != null
                    if (started)
                    {
                        presenter.startRecording();
                    }
                    break;
                case BIND:
                    VideoPlayer videoOutputPlayer = controller.getVideoPlayer(vid);
                    if (videoOutputPlayer != null)
                    {
                        VideoPolicy videoPolicy = videoOutputPlayer.getPolicy();
                        // A player without its own policy falls back to one built from the
                        // presenter's context.
                        if (videoPolicy == null)
                            videoPolicy = VideoEnginePolicy.createPolicy(presenter.context);
                        presenter.logger.debug("[{}] Vid changed, restart VideoOutputPlayer with vid:{}", presenter.getLogTag(), vid);
                        // Each restart adds outputLiveData as a forever observer on the value
                        // returned by start.
                        videoOutputPlayer.start(videoPolicy).observeForever(presenter.outputLiveData);
                    }
                    else
                    {
                        // With no player yet for this vid, nothing starts here; the stream resumes
                        // on a later status change.
                        presenter.logger.warn("[{}] delay to resume video stream {} until VideoClient.Callback get a status changed", presenter.getLogTag(), vid);
                    }
                    break;
                case DESTROYED:
                    presenter.sessionView.finishSession();
                    break;
                case ASSOCIATED:
                    // Only an ASSOCIATED status carrying a display id changes the title and ids;
                    // the title is set only if the notifier knows that display, as the server's
                    // display name, a dash and the display's name.
                    if (dispId != null)
                    {
                        SessionMessage.DisplayMonitorBean display = controller.sessionEventNotifier.getDisplayById(dispId);
                        if (display != null)
                            presenter.sessionView.showTitle(presenter.server.getDisplayName() + "-" + display.name);
                        // The handler thread receives the video id, while displayInfo and deviceId
                        // receive the display id narrowed to int.
                        presenter.handlerThread.setDisplayId(vid);
                        presenter.displayInfo.setDisplayId(dispId.intValue());
                        presenter.deviceId = dispId.intValue();
                    }
                    break;
            }
        };

        // Comparing with the main looper's thread lets callers already on the main thread apply
        // the change synchronously.
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            onStatusChangedRunnable.run();
        }
        else
        {
            presenter.eventHandler.post(onStatusChangedRunnable);
        }
    }

    @Override
    public void onActiveChanged(boolean active)
    {
        presenter.hasAudioPermission = active;
    }
}
