/*
 * Implements the ToolbarState2 accessors on one SharedPreferences instance: each setter writes one
 * key with apply(), and each getter reads one key with a fixed default. Several keys are shared
 * between accessors with different names, so the getter that reads a setter's key back is often
 * not the same-named pair; the comments below pair them. Four widget-position stores are built
 * once over the same preferences and handed out by their getters. getTouchMode also moves a legacy
 * string key into the ordinal-based key when it reads.
 */
package com.galsario.remote.session.toolbar;

import android.content.SharedPreferences;

import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.session.widgetview.WidgetPositionStore;
import com.galsario.remote.session.widgetview.mouse.LeftMouseKeyStore;
import com.galsario.remote.session.widgetview.mouse.RightMouseKeyStore;
import com.galsario.remote.session.widgetview.scrollbar.ScrollbarPreferences;

import arrowkey.ArrowKeyStore;

public abstract class ToolbarSettingsBase implements ToolbarState2 {

    private static final String miniKnobKey = "TOOLBAR_MINI_KNOB";
    private static final String miniKnobTransparencyKey = "TOOLBAR_MINI_KNOB_TRANSPARENCY";
    private static final String bottomLocationKey = "TOOLBAR_LOCATION_BOTTOM";
    private static final String remoteCursorKey = "SP_KEY_TOOLBAR_REMOTE_CURSOR";
    private static final String frameRateKey = "SP_KEY_FRAME_RATE";

    private static final String remotePinchKey = "SP_KEY_ENABLE_REMOTE_PINCH";
    private static final String oneFingerPanKey = "SP_KEY_ENABLE_ONE_FINGER_PAN";
    private static final String touchModeKey = "SP_KEY_TOUCH_MODE";
    private static final String savedTouchModeKey = "SAVED_TOUCH_MODE";
    private static final String lockOrientationKey = "SP_KEY_LOCK_ORIENTATION";
    private static final String remoteStylusKey = "SP_KEY_ENABLE_REMOTE_STYLUS";
    private static final String lockKey = "TOOLBAR_LOCK";
    private static final String audioMuteKey = "SP_KEY_AUDIO_MUTE";
    private static final String audioQualityKey = "SP_KEY_AUDIO_QUALITY";
    private static final String videoQualityKey = "SP_KEY_VIDEO_QUALITY";

    /**
     * Every key below lives in this one preferences file; apply() updates the in-memory map at
     * once and writes to disk asynchronously, so a getter called right after a setter sees the new
     * value.
     */
    private final SharedPreferences prefs;
    private final WidgetPositionStore primaryWidget;
    private final WidgetPositionStore gestureWidget;
    private final WidgetPositionStore mouseWidget;
    private final WidgetPositionStore touchpadWidget;


    public ToolbarSettingsBase(SharedPreferences prefs) {

        this.prefs = prefs;
        // The four stores are created once over the same prefs, so each getter returns the same
        // instance on every call.
        this.primaryWidget = new ArrowKeyStore(prefs);
        this.gestureWidget = new ScrollbarPreferences(prefs);
        this.mouseWidget = new LeftMouseKeyStore(prefs);
        this.touchpadWidget = new RightMouseKeyStore(prefs);

    }

    @Override
    public final void setSoundEnabled(boolean soundEnabled) {
        // Writes remoteStylusKey, which isFullscreen reads back with default false.
        prefs.edit().putBoolean(remoteStylusKey, soundEnabled).apply();
    }

    @Override
    public final boolean isFullscreen() {
        return prefs.getBoolean(remoteStylusKey, false);
    }

    @Override
    public void setKeyboardShown(boolean on) {

        // remotePinchKey is read back by isVisible, default false.
        prefs.edit().putBoolean(remotePinchKey, on).apply();
    }

    @Override
    public void setCursorShown(boolean on) {

        // oneFingerPanKey is read back by isKeyboardShown, default true.
        prefs.edit().putBoolean(oneFingerPanKey, on).apply();
    }

    @Override
    public void setZoomed(boolean on) {

        // remoteCursorKey is read back by isMinimized, default true.
        prefs.edit().putBoolean(remoteCursorKey, on).apply();
    }

    @Override
    public void setFullscreen(boolean on) {
        // lockOrientationKey is read back by isRecording, default false.
        prefs.edit().putBoolean(lockOrientationKey, on).apply();
    }

    @Override
    public void setRecording(boolean on) {
        // lockKey is read back by isExpanded, default false.
        prefs.edit().putBoolean(lockKey, on).apply();
    }

    @Override
    public boolean isSoundEnabled() {
        // Reads audioMuteKey, which setInverted writes.
        return prefs.getBoolean(audioMuteKey, false);
    }

    @Override
    public boolean isKeyboardShown() {
        return prefs.getBoolean(oneFingerPanKey, true);
    }

    @Override
    public boolean isCursorShown() {
        // Fixed result that reads no key; isZoomed below does the same.
        return false;
    }

    @Override
    public boolean isZoomed() {
        return false;
    }

    @Override
    public boolean isRecording() {
        return prefs.getBoolean(lockOrientationKey, false);
    }

    @Override
    public void setTouchMode(SessionEventHandler.TouchMode mode) {
        // A null mode writes nothing, so the previous value stays.
        if(mode == null)
            return;

        // Stored as an ordinal, so reordering the TouchMode constants changes what saved values
        // mean.
        prefs.edit().putInt(touchModeKey, mode.ordinal()).apply();
    }

    @Override
    public SessionEventHandler.TouchMode getTouchMode() {

        // Migrate the legacy string value to the ordinal-based key
        if (prefs.contains(savedTouchModeKey)) {
            String value = prefs.getString(savedTouchModeKey, "TOUCH_MODE");
            SessionEventHandler.TouchMode savedMode;
            // Example: a legacy value of MOUSE_MODE becomes TRACKPAD_MODE's ordinal; an
            // unrecognised string maps to null, and then only the legacy key is removed.
            switch (value) {
                case "TOUCH_MODE":
                    savedMode = SessionEventHandler.TouchMode.GESTURE_MODE;
                    break;
                case "MOUSE_MODE":
                    savedMode = SessionEventHandler.TouchMode.TRACKPAD_MODE;
                    break;
                default:
                    savedMode = null;
            }
            // The legacy key is removed whether or not it mapped, so the migration runs once per
            // stored value; a mapped value overwrites any ordinal already saved.
            prefs.edit()
                    .remove(savedTouchModeKey)
                    .apply();
            if (savedMode != null) {
                prefs.edit().putInt(touchModeKey, savedMode.ordinal()).apply();
            }
        }
        // With neither key present the ordinal defaults to 0, which TouchMode.get turns into a
        // mode.
        int savedMode = prefs.getInt(touchModeKey, 0);
        return SessionEventHandler.TouchMode.get(savedMode);
    }

    @Override
    public int mapToQuality(int quality) {

        // The argument is only the default: it comes back unchanged until setBarHeight has stored
        // frameRateKey, e.g. mapToQuality(30) returns 30 while that key is unset.
        return prefs.getInt(frameRateKey, quality);
    }

    @Override
    public int mapFromQuality(int quality) {

        // Same pattern over videoQualityKey, which setQuality writes.
        return prefs.getInt(videoQualityKey, quality);
    }

    @Override
    public boolean isVisible() {
        return prefs.getBoolean(remotePinchKey, false);
    }

    @Override
    public boolean isEnabled() {
        return prefs.getBoolean(miniKnobKey, false);
    }

    @Override
    public boolean isMinimized() {
        return prefs.getBoolean(remoteCursorKey, true);
    }

    @Override
    public boolean isExpanded() {
        return prefs.getBoolean(lockKey, false);
    }

    @Override
    public boolean isLocked() {
        // Reads bottomLocationKey, written by setExpanded, default true.
        return prefs.getBoolean(bottomLocationKey, true);
    }

    @Override
    public void setLocked(boolean on) {
        // miniKnobKey is also written by setRecordEnabled and read by both isEnabled and
        // isRecordEnabled, so these four accessors share one flag.
        prefs.edit().putBoolean(miniKnobKey, on).apply();
    }

    @Override
    public void setExpanded(boolean on) {
        prefs.edit().putBoolean(bottomLocationKey, on).apply();
    }

    @Override
    public void setInverted(boolean on) {
        prefs.edit().putBoolean(audioMuteKey, on).apply();
    }

    /**
     * The settings panel's compact button switch and its transparency: the values ToolbarView
     * reads back through isEnabled() and getQuality().
     */
    @Override
    public boolean isRecordEnabled() {
        return prefs.getBoolean(miniKnobKey, false);
    }

    @Override
    public void setRecordEnabled(boolean on) {
        prefs.edit().putBoolean(miniKnobKey, on).apply();
    }

    @Override
    public int getVolume() {
        return prefs.getInt(miniKnobTransparencyKey, 0);
    }

    @Override
    public void setVolume(int volume) {
        // miniKnobTransparencyKey is also written by setSpacing and read by getQuality, default 0.
        prefs.edit().putInt(miniKnobTransparencyKey, volume).apply();
    }

    @Override
    public WidgetPositionStore getCursorWidget() {
        return primaryWidget;
    }

    @Override
    public WidgetPositionStore getKeyboardWidget() {
        return gestureWidget;
    }

    @Override
    public void setBarHeight(int height) {
        // frameRateKey is read back only through mapToQuality.
        prefs.edit().putInt(frameRateKey, height).apply();
    }

    @Override
    public void setSpacing(int spacing) {
        prefs.edit().putInt(miniKnobTransparencyKey, spacing).apply();
    }

    @Override
    public int getQuality() {
        return prefs.getInt(miniKnobTransparencyKey, 0);
    }

    @Override
    public void setQuality(int quality) {
        prefs.edit().putInt(videoQualityKey, quality).apply();
    }

    @Override
    public WidgetPositionStore getSoundWidget() {
        return mouseWidget;
    }

    @Override
    public WidgetPositionStore getRecordWidget() {
        return touchpadWidget;
    }

    @Override
    public int getOrientation() {
        // audioQualityKey defaults to 1 rather than 0 when unset.
        return prefs.getInt(audioQualityKey, 1);
    }

    @Override
    public void setOrientation(int orientation) {
        prefs.edit().putInt(audioQualityKey, orientation).apply();
    }
}
