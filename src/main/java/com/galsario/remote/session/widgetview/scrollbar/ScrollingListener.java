/*
 * Callback told when a WheelView scroll starts and when it stops.
 */
package com.galsario.remote.session.widgetview.scrollbar;

public interface ScrollingListener {
    void onScrollStarted(WheelView wheel);

    void onScrollStopped(WheelView wheel);
}
