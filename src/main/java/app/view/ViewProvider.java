package app.view;

import android.view.View;

import app.annotation.Nullable;

/**
 * Provides access to a view
 */
public interface ViewProvider {
    /**
     * May return null, so callers must check before using the view.
     */
    @Nullable
    View getView();
}
