/*
 * Callback through which a WheelView reports each scroll step in pixels.
 */
package com.galsario.remote.session.widgetview.scrollbar;

public interface ChangingListener {
    void onChanged(WheelView wheel, int offset);
}
