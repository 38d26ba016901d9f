/*
 * Persists the right mouse key's position in SharedPreferences as two strings, one per
 * orientation, each converted to and from a Point by PointConverter.
 */
package com.galsario.remote.session.widgetview.mouse;

import android.content.SharedPreferences;
import android.graphics.Point;

import com.galsario.remote.session.widgetview.PointConverter;
import com.galsario.remote.session.widgetview.WidgetPositionStore;

public class RightMouseKeyStore implements WidgetPositionStore {
    /**
     * These names are distinct from the left key store's, so each key keeps its own saved spots.
     */
    private static final String               keyInfoKey = "MOUSE_RIGHT_KEY_INFO";
    private static final String               keyInfoLandscapeKey = "MOUSE_RIGHT_KEY_INFO_ORIENTATION_LANDSCAPE";
    private final SharedPreferences prefs;

    public RightMouseKeyStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void setPortraitPosition(Point point) {
        // A null point leaves the stored portrait value as it was.
        if (point == null) return;
        prefs.edit().putString(keyInfoKey, PointConverter.toString(point)).apply();
    }

    @Override
    public void setEnabled(boolean enabled) {

    }


    @Override
    public Point getPortraitPosition() {
        // When no portrait entry exists, null is handed to PointConverter.
        return PointConverter.fromString(prefs.getString(keyInfoKey, null));
    }

    @Override
    public void setLandscapePosition(Point point) {
        if (point == null) return;
        // apply() changes the in-memory preferences immediately and writes them to disk in the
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
