package arrowkey;

import android.content.SharedPreferences;
import android.graphics.Point;

import com.galsario.remote.session.widgetview.PointConverter;
import com.galsario.remote.session.widgetview.WidgetPositionStore;

/**
 * Shown flag and per-orientation positions of the on-screen arrow keys, kept in SharedPreferences
 * like the scroll bar's.
 */
public class ArrowKeyStore implements WidgetPositionStore {
    private static final String KEY_SHOW_ARROWKEY = "SP_KEY_SHOW_ARROWKEY";
    private static final String KEY_ARROWKEY_INFO = "SP_KEY_SHOW_ARROWKEY_INFO";
    private static final String KEY_ARROWKEY_INFO_LANDSCAPE = "SP_KEY_SHOW_ARROWKEY_INFO_ORIENTATION_LANDSCAPE";

    private final SharedPreferences preferences;

    public ArrowKeyStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public Point getPortraitPosition() {
        return PointConverter.fromString(preferences.getString(KEY_ARROWKEY_INFO, null));
    }

    @Override
    public void setPortraitPosition(Point point) {
        if (point == null) {
            return;
        }
        preferences.edit().putString(KEY_ARROWKEY_INFO, PointConverter.toString(point)).apply();
    }

    @Override
    public Point getLandscapePosition() {
        return PointConverter.fromString(preferences.getString(KEY_ARROWKEY_INFO_LANDSCAPE, null));
    }

    @Override
    public void setLandscapePosition(Point point) {
        if (point == null) {
            return;
        }
        preferences.edit().putString(KEY_ARROWKEY_INFO_LANDSCAPE, PointConverter.toString(point)).apply();
    }

    @Override
    public boolean isEnabled() {
        return preferences.getBoolean(KEY_SHOW_ARROWKEY, false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_SHOW_ARROWKEY, enabled).apply();
    }
}
