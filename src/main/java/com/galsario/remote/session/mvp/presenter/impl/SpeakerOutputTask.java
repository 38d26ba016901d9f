/*
 * Runnable posted by setSpeakerOutput that sets the action bar's play-pause state to true only for
 * mode 1 and to false for any other mode.
 */
package com.galsario.remote.session.mvp.presenter.impl;

class SpeakerOutputTask implements Runnable
{
    final SessionViewCallbackImpl viewCallback;
    final int mode;

    SpeakerOutputTask(SessionViewCallbackImpl viewCallback, int mode)
    {
        this.viewCallback = viewCallback;
        this.mode = mode;
    }

    @Override
    public void run()
    {
        viewCallback.presenter.actionBar.setPlayPauseState(mode == 1);
    }
}
