/*
 * Key listener that forwards each key event to an inner listener that can be replaced, so
 * subclasses can handle some keys first and pass the rest on through super.onKey.
 */
package app.touch;

import android.view.KeyEvent;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DelegatingKeyListener implements View.OnKeyListener {
    private final Logger logger = LoggerFactory.getLogger("ST-Keyboard");

    private View.OnKeyListener delegate;

    public DelegatingKeyListener() {
    }

    public DelegatingKeyListener(View.OnKeyListener delegate) {
        this.setDelegate(delegate);
    }

    public void setDelegate(View.OnKeyListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // With no delegate set, the method returns false and leaves the key event unconsumed.
        if (delegate != null) {
            return delegate.onKey(v, keyCode, event);
        }
        return false;
    }
}
