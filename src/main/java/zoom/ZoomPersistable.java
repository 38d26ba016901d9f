/*
 * Contract for saving zoom states and applying a saved one to a ZoomModel.
 */
package zoom;

import androidx.annotation.Nullable;

import app.zoom.ZoomModel;

public interface ZoomPersistable {

    void saveCurrent();

    void restore(@Nullable ZoomState state, ZoomModel zoomModel);

    void save(@Nullable ZoomState state);
}
