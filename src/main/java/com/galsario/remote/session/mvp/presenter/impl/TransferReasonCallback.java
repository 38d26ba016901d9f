/*
 * Handles AudioControl focus changes by logging the reason, then hiding the cursor state and
 * passing the same reason to showRecordFailure on the presenter's event handler.
 */
package com.galsario.remote.session.mvp.presenter.impl;

import com.galsario.remote.session.builder.AudioControl;

class TransferReasonCallback implements AudioControl.StateListener
{
    final SessionPresenterImpl presenter;

    TransferReasonCallback(SessionPresenterImpl presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void onFocusChanged(int reason)
    {
        presenter.logger.trace("reason:{}", reason);
        presenter.eventHandler.post(() -> {
            presenter.cursorState.hide();
            presenter.showRecordFailure(reason);
        });
    }
}
