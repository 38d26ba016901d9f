/*
 * Runnable posted by SessionViewCallbackImpl.setAudioMuted that writes the muted flag into bit 2
 * of the session builder's selection and into device info, then adjusts the input handler's key
 * interval.
 */
package com.galsario.remote.session.mvp.presenter.impl;

import com.galsario.remote.session.BitSetHelper;

class AudioMuteTask implements Runnable
{
    final SessionViewCallbackImpl viewCallback;
    final boolean isMuted;

    AudioMuteTask(SessionViewCallbackImpl viewCallback, boolean isMuted)
    {
        this.viewCallback = viewCallback;
        this.isMuted = isMuted;
    }

    @Override
    public void run()
    {
        BitSetHelper.setIfChanged(viewCallback.presenter.sessionBuilder.selection, 2, isMuted);

        viewCallback.presenter.deviceInfo.setMuted(isMuted);

        // The key interval is nonzero only while audio is unmuted; muting sets it to zero.
        if (!isMuted)
            viewCallback.presenter.inputHandler.setKeyInterval(65L);
        else
            viewCallback.presenter.inputHandler.setKeyInterval(0L);
    }
}
