/*
 * Maps AudioSink recorder status codes to toolbar and error-dialog updates, logging each status
 * with the handler thread's key and posting the UI change to the presenter's event handler.
 */
package com.galsario.remote.session.mvp.presenter.impl;

import com.galsario.remote.audio.AudioSink;

import resources.AppResourceIds;

class MicRecorderStatusCallback implements AudioSink.StatusListener
{
    final SessionPresenterImpl presenter;

    MicRecorderStatusCallback(SessionPresenterImpl presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void onChange(int status)
    {
        presenter.logger.debug("[{}] redirect mic recorder status:{}", presenter.handlerThread.getKey(), status);

        // Statuses 2 and 3 set toolbar entry 9 to 8 and 9, status 4 shows the audio error title
        // and message, and every other status returns without posting anything.
        switch (status)
        {
            case 2:
                presenter.eventHandler.post(() -> presenter.getToolbarState().set(9, 8));
                break;
            case 3:
                presenter.eventHandler.post(() -> presenter.getToolbarState().set(9, 9));
                break;
            case 4:
                presenter.eventHandler.post(() -> presenter.sessionView.setPosition(AppResourceIds.Strings.audio_error_title, AppResourceIds.Strings.audio_error_message));
                break;
            default:
                return;
        }
    }
}
