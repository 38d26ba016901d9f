/*
 * Turns off a latched sticky shift key on the toolbar keyboard when the mode popup it is attached
 * to by KeyboardPresenter.init closes, then tells the toolbar controller about the release. It
 * reads the presenter's package-visible fields at dismiss time, so it sees whatever the presenter
 * last assigned.
 */
package com.galsario.remote.keyboard.mvp.presenter.impl;

import android.inputmethodservice.Keyboard;
import android.widget.PopupWindow;

import java.util.List;

class KeyboardDismissListener implements PopupWindow.OnDismissListener {
    final KeyboardPresenter presenter;

    KeyboardDismissListener(KeyboardPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDismiss() {
        if (presenter.toolbarView != null) {
            Keyboard.Key shifKey = null;
            try {
                //we binding a shift key on the toolbar keyboard, we need to reset it's state if we
                //have it state on.
                List<Keyboard.Key> keys = presenter.toolbarView.getKeyboard().getKeys();
                for (Keyboard.Key key : keys) {
                    // Only each key's first code is checked, and the loop stops at the first shift
                    // key; an empty codes array throws and ends up in the catch.
                    if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                        shifKey = key;
                        break;
                    }
                }
            } catch (Exception e) {
                presenter.log.error("KBDSettings onDismiss exception:\n", e);
            }

            // For a sticky key, onPressed followed by onReleased(true) flips its on state, so a
            // latched shift is switched off before the toolbar is dismissed.
            if (shifKey != null && shifKey.on && shifKey.sticky) {
                shifKey.onPressed();
                shifKey.onReleased(true);
                presenter.toolbarView.dismiss();
            }
        }

        // This runs even when there is no toolbar; presenter.release() clears the 30 ms post along
        // with everything else on the handler.
        if (presenter.handler != null && presenter.toolbarController != null) {
            presenter.handler.postDelayed(() -> presenter.toolbarController.onRelease(presenter.containerView)
                    , 30);
        }
    }
}
