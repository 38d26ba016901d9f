/*
 * Callback the icon picker grids call with the tapped cell view.
 */
package com.galsario.remote.xpad;

import android.view.View;

public interface PickerListener {
    void onSelected(View view);
}
