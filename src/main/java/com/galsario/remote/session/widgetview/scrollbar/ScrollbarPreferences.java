/*
 * Keeps the scroll control's settings in SharedPreferences: an enabled flag that defaults to
 * false, and one position per orientation. Each position is stored as a string through
 * PointConverter under its own key. Writes use apply, which updates the in-memory values at once
 * and saves them to disk in the background.
 */
package com.galsario.remote.session.widgetview.scrollbar;

import android.content.SharedPreferences;
import android.graphics.Point;

import com.galsario.remote.session.widgetview.PointConverter;
import com.galsario.remote.session.widgetview.WidgetPositionStore;

public class ScrollbarPreferences implements WidgetPositionStore {
    private static final String KEY_SHOW_SCROLLBAR = "SP_KEY_SHOW_SCROLLBAR";
    private static final String KEY_SHOW_SCROLLBAR_INFO_LANDSCAPE = "SP_KEY_SHOW_SCROLLBAR_INFO_ORIENTATION_LANDSCAPE";
    private static final String KEY_SHOW_SCROLLBAR_INFO = "SP_KEY_SHOW_SCROLLBAR_INFO";

    private final SharedPreferences preferences;

    public ScrollbarPreferences(SharedPreferences preferences){
        this.preferences = preferences;
    }

    @Override
    public void setPortraitPosition(Point point) {
        // A null point is ignored, so a stored position cannot be cleared through this setter.
        if(point == null){
            return;
        }
        preferences.edit()
                .putString(KEY_SHOW_SCROLLBAR_INFO, PointConverter.toString(point))
                .apply();
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.preferences.edit().putBoolean(KEY_SHOW_SCROLLBAR, enabled).apply();
    }

    @Override
    public Point getPortraitPosition() {
        // A missing key passes null to PointConverter.fromString.
        return PointConverter.fromString(preferences.getString(KEY_SHOW_SCROLLBAR_INFO, null));
    }

    @Override
    public void setLandscapePosition(Point point) {
        if(point == null){
            return;
        }
        preferences.edit()
                .putString(KEY_SHOW_SCROLLBAR_INFO_LANDSCAPE, PointConverter.toString(point))
                .apply();
    }

    @Override
    public Point getLandscapePosition() {
        return PointConverter.fromString(preferences.getString(KEY_SHOW_SCROLLBAR_INFO_LANDSCAPE, null));
    }

    @Override
    public boolean isEnabled() {
        return preferences.getBoolean(KEY_SHOW_SCROLLBAR, false);
    }
}
