/*
 * Input connection that keeps ComposingInputConnection's behaviour unchanged and only adds a log
 * line under "ST-Keyboard" when it is created.
 */
package com.galsario.remote.hotkey;

import android.view.View;

import com.galsario.remote.session.input.SessionInputListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextModeInputConnection extends ComposingInputConnection {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Keyboard");

    public TextModeInputConnection(View targetView, boolean fullEditor,
                                   SessionInputListener sink) {
        super(targetView, fullEditor, sink);
        LOG.info("TextMode connection");
    }
}
