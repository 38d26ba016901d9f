package com.galsario.remote.xpad.dialog;

/**
 * Callbacks from help pages: a selected item with index, close, and cancel.
 */
public interface HelpItemListener {
    void onItemSelected(int id, int index);

    void onClose();

    void onCancel();
}
