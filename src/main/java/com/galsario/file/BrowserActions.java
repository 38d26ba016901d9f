/*
 * Queries and toggles a browser's selection, loading, refresh and back state.
 */
package com.galsario.file;

public interface BrowserActions {
    boolean setMultiSelect(boolean isMulti);
    boolean isEditable();
    boolean isLoading();
    boolean canRefresh();
    boolean canGoBack();
}
