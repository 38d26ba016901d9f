/*
 * Turns RedirectMic status codes into UI updates, posting each one to the presenter's event
 * handler so toolbar state and the error dialog change on that handler's thread instead of the
 * listener's calling thread.
 */
package com.galsario.remote.session.mvp.presenter.impl;

import com.galsario.remote.audio.RedirectMic;

import resources.AppResourceIds;

class AudioStateCallback implements RedirectMic.StatusListener
{
    final SessionPresenterImpl presenter;

    AudioStateCallback(SessionPresenterImpl presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void onChange(int status)
    {
        // Statuses 2, 3 and 6 set toolbar entry 9 to 4, 5 and 3, status 5 shows the audio error
        // title and message, and any other status is ignored.
        switch (status)
        {
            case 2:
                presenter.eventHandler.post(() -> presenter.getToolbarState().set(9, 4));
                break;
            case 3:
                presenter.eventHandler.post(() -> presenter.getToolbarState().set(9, 5));
                break;
            case 5:
                presenter.eventHandler.post(() -> presenter.sessionView.setPosition(AppResourceIds.Strings.audio_error_title, AppResourceIds.Strings.audio_error_message));
                break;
            case 6:
                presenter.eventHandler.post(() -> presenter.getToolbarState().set(9, 3));
                break;
        }
    }
}
