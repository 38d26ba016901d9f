/*
 * Runnable posted by setAudioOutput that makes the action bar's extra control visible only when
 * mode equals 1 and hides it for every other mode.
 */
package com.galsario.remote.session.mvp.presenter.impl;

class MicOutputTask implements Runnable
{
    final SessionViewCallbackImpl viewCallback;
    final int mode;

    MicOutputTask(SessionViewCallbackImpl viewCallback, int mode)
    {
        this.viewCallback = viewCallback;
        this.mode = mode;
    }

    @Override
    public void run()
    {
        viewCallback.presenter.actionBar.setExtraVisible(mode == 1);
    }
}
