/*
 * Implements SessionViewCallback for SessionPresenterImpl by moving work onto the presenter's
 * event handler. Gesture pad, mute and routing changes are posted as Runnables, and capture,
 * keyboard-type and status events are sent as messages with codes 114, 111, 112 and 119. Audio and
 * speaker output changes are posted only for a SessionDesktop whose server supports control and
 * only while an action bar exists, while display mode is applied directly on the calling thread.
 */
package com.galsario.remote.session.mvp.presenter.impl;

import android.os.Message;

import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.mvp.presenter.SessionViewCallback;

import session.control.ToolbarControl;

class SessionViewCallbackImpl implements SessionViewCallback
{

    final SessionPresenterImpl presenter;

    SessionViewCallbackImpl(SessionPresenterImpl presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void showGesturePad()
    {
        // Same effect as setGesturePadVisible(true): device input is enabled and the pad leaves
        // no-control mode.
        presenter.eventHandler.post(() -> {
            presenter.deviceInfo.setEnabled(true);
            presenter.playerView.getGesturePad().setNoControl(false).apply();
        });
    }

    @Override
    public void setGesturePadVisible(boolean isVisible)
    {
        presenter.eventHandler.post(() -> {
            presenter.deviceInfo.setEnabled(isVisible);
            presenter.playerView.getGesturePad().setNoControl(!isVisible).apply();
        });
    }

    @Override
    public void onDisplayModeChanged(int mode)
    {
        Session controller = presenter.getController();

        // Only a SessionDesktop controller whose server reports control support reacts; the icon
        // is shown for mode 1 and hidden for any other mode.
        if (controller !=null && controller.server != null && controller instanceof SessionDesktop && controller.server.isControlSupported())
        {
            presenter.overlayView.showIcon(mode == 1);
        }
    }

    @Override
    public void sendCaptureStatus(boolean status)
    {
        presenter.logger.trace("");
        // The boolean travels in arg1 as 1 or 0, since Message arguments are ints.
        presenter.eventHandler.obtainMessage(114, status ? 1 : 0, 0).sendToTarget();
    }

    @Override
    public void sendProfileEvent(ToolbarControl.KeyboardType event)
    {
        Message message = presenter.eventHandler.obtainMessage(111);
        // The keyboard type rides in obj, where the handler for code 111 reads it.
        message.obj = event;
        message.sendToTarget();
    }

    @Override
    public void sendClipboardEvent(ToolbarControl.KeyboardType event)
    {
        Message message = presenter.eventHandler.obtainMessage(112);
        message.obj = event;
        message.sendToTarget();
    }

    @Override
    public void setAudioOutput(int mode)
    {
        Session mController = presenter.getController();

        // Same guard as onDisplayModeChanged plus a non-null actionBar, which MicOutputTask uses
        // directly; checks run on the caller's thread before posting, and if any fails the mode
        // change is dropped.
        if (presenter.actionBar != null && mController != null && mController.server != null && mController instanceof SessionDesktop && mController.server.isControlSupported()) {
            presenter.eventHandler.post(new MicOutputTask(this, mode));
        }
    }

    @Override
    public void setAudioMuted(boolean isMuted)
    {
        presenter.eventHandler.post(new AudioMuteTask(this, isMuted));
    }

    @Override
    public void setAudioRouting(boolean isRemote)
    {
        presenter.eventHandler.post(new AudioRoutingTask(this, isRemote));
    }

    @Override
    public void setSpeakerOutput(int mode)
    {
        Session mController = presenter.getController();
        if (presenter.actionBar != null && mController != null&& mController.server != null && mController instanceof SessionDesktop && mController.server.isControlSupported()) {
            presenter.eventHandler.post(new SpeakerOutputTask(this, mode));
        }
    }

    @Override
    public void sendSessionStatus(int errorCode)
    {
        // The error code rides in arg1 of message 119.
        presenter.eventHandler.obtainMessage(119, errorCode, 0).sendToTarget();
    }
}
