/*
 * Persists the left mouse key's dragged position in SharedPreferences, with one string entry for
 * portrait and one for landscape, each converted to and from a Point by PointConverter.
 */
package com.galsario.remote.session.widgetview.mouse;

import android.content.SharedPreferences;
import android.graphics.Point;

import com.galsario.remote.session.widgetview.PointConverter;
import com.galsario.remote.session.widgetview.WidgetPositionStore;

public class LeftMouseKeyStore implements WidgetPositionStore {
    /**
     * These key names differ from the right key store's, so the two keys' saved positions never
     * overwrite each other.
     */
    private static final String               keyInfoKey = "MOUSE_LEFT_KEY_INFO";
    private static final String               keyInfoLandscapeKey = "MOUSE_LEFT_KEY_INFO_ORIENTATION_LANDSCAPE";
    private final SharedPreferences prefs;

    public LeftMouseKeyStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void setPortraitPosition(Point point) {
        // A null point is ignored, so any position already saved is kept rather than cleared.
        if (point == null) return;
        prefs.edit().putString(keyInfoKey, PointConverter.toString(point)).apply();
    }

    @Override
    public void setEnabled(boolean isEnabled) {

    }

    @Override
    public Point getPortraitPosition() {
        // When nothing has been saved for portrait, PointConverter receives null.
        return PointConverter.fromString(prefs.getString(keyInfoKey, null));
    }

    @Override
    public void setLandscapePosition(Point point) {
        if (point == null) return;
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        prefs.edit().putString(keyInfoLandscapeKey, PointConverter.toString(point)).apply();
    }

    @Override
    public Point getLandscapePosition() {
        return PointConverter.fromString(prefs.getString(keyInfoLandscapeKey, null));
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
