package com.galsario.remote.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

/**
 * The overlay view of a WindowSizeObserver: each size change of its window goes out as a copy of
 * the observer's message (data "w", "h", "oldw", "oldh") and to its size listener.
 */
class SizeObserverView extends View {
    private final WindowSizeObserver observer;

    SizeObserverView(WindowSizeObserver observer, Context context) {
        super(context);
        this.observer = observer;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (observer.message != null) {
            Message msg = Message.obtain(observer.message);
            Bundle data = new Bundle();
            data.putInt("w", w);
            data.putInt("h", h);
            data.putInt("oldw", oldw);
            data.putInt("oldh", oldh);
            msg.setData(data);
            msg.sendToTarget();
        }
        if (observer.sizeChangeListener != null) {
            observer.sizeChangeListener.onWindowSizeChanged(w, h);
        }
    }
}
