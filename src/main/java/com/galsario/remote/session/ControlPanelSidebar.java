package com.galsario.remote.session;

import android.content.Context;
import android.os.Handler;
import android.widget.RelativeLayout;

import java.util.Observable;

/**
 * The control panel's sidebar state: open or closed, expanded or collapsed, locked or not.
 * Opening it tells the observers (the panel) to show every item (false: no keyboard in the
 * way); closing it tells them to keep to the reduced set (true).
 */
class ControlPanelSidebar extends Observable {
    private boolean open;
    private boolean expanded;
    private boolean locked;

    ControlPanelSidebar(Context context, RelativeLayout layout, Handler handler) {
    }

    boolean isOpen() {
        return open;
    }

    void openNoCollapse() {
        open = true;
        expanded = true;
        setChanged();
        notifyObservers(Boolean.FALSE);
    }

    void close() {
        open = false;
        expanded = false;
        setChanged();
        notifyObservers(Boolean.TRUE);
    }

    void collapse() {
        if (!locked) {
            expanded = false;
        }
    }

    void setLocked(boolean locked) {
        this.locked = locked;
    }

    void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
