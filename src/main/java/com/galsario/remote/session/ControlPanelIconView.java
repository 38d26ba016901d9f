package com.galsario.remote.session;

import android.content.Context;
import android.view.DragEvent;
import android.view.View;

/**
 * A transparent layer over the whole layout on which the control icon strip is dragged: each
 * drag position, and each change of the strip's size or bottom offsets, is reported as the point
 * the strip is to be centred on.
 */
class ControlPanelIconView extends View {
    interface OnPositionUpdateListener {
        void onPositionUpdate(int x, int y);
    }

    private final ControlPanelIcon icon;
    private OnPositionUpdateListener listener;

    ControlPanelIconView(ControlPanelIcon icon, Context context) {
        super(context);
        this.icon = icon;
    }

    void setOnPositionUpdateListener(OnPositionUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                return event.getLocalState() == icon;
            case DragEvent.ACTION_DRAG_LOCATION:
                if (listener != null) {
                    listener.onPositionUpdate((int) event.getX(), (int) event.getY());
                }
                break;
        }
        return true;
    }

    void updateSize(int w, int h) {
        refresh();
    }

    /**
     * Puts the strip back in the bottom-right corner, above the bottom offsets the icon keeps.
     */
    void refresh() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPositionUpdate(getWidth(), getHeight() - icon.total);
                }
            }
        });
    }
}
