/*
 * Runnable posted by setAudioRouting that stores the remote-routing flag in bit 7 of the session
 * builder's selection and in device info, then passes the same flag to the desktop controller's
 * session requests as the muted value.
 */
package com.galsario.remote.session.mvp.presenter.impl;

import com.galsario.remote.session.BitSetHelper;
import com.galsario.remote.session.builder.SessionDesktop;

class AudioRoutingTask implements Runnable
{
    final SessionViewCallbackImpl viewCallback;
    final boolean isRemote;

    AudioRoutingTask(SessionViewCallbackImpl viewCallback, boolean isRemote)
    {
        this.viewCallback = viewCallback;
        this.isRemote = isRemote;
    }

    @Override
    public void run()
    {
        BitSetHelper.setIfChanged(viewCallback.presenter.sessionBuilder.selection, 7, isRemote);
        viewCallback.presenter.deviceInfo.setAudioRouting(isRemote);

        SessionDesktop controller = (SessionDesktop) viewCallback.presenter.getController();
        // With no controller the local bit and device info are still updated; only the request to
        // the session is skipped.
        if (controller == null)
            return;
        controller.getSessionRequests().setMuted(isRemote);
    }
}
