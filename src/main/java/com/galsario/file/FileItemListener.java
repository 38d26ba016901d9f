/*
 * Callbacks for an item changing at a position and for a transfer item being attached.
 */
package com.galsario.file;

import android.view.View;

public interface FileItemListener {
    void onItemChanged(View ui, int pos);

    void onItemAttached(View ui, TransferTask item);
}
