/*
 * Declares the toolbar's state contract. It covers on/off flags that come with matching setters:
 * sound, keyboard, cursor, recording, record enabled, fullscreen, inverted, zoomed, locked and
 * expanded. It also covers integer settings for quality, spacing, orientation and volume, a touch
 * mode, and widget position stores for the sound, keyboard, cursor and record widgets. Recording
 * and record enabled are two separate flags. isVisible, isEnabled, isMinimized, isRotated and
 * isMobileRdsEnabled have no setter here, and setBarHeight has no matching getter.
 */
package com.galsario.remote.session.toolbar;

import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.session.widgetview.WidgetPositionStore;

public interface ToolbarState2 {
    boolean isSoundEnabled();

    boolean isKeyboardShown();

    boolean isCursorShown();

    boolean isRecording();

    /**
     *
     * @param soundEnabled should enable the sound
     */
    void setSoundEnabled(boolean soundEnabled);

    boolean isFullscreen();

    void setKeyboardShown(boolean showed);

    boolean isInverted();

    WidgetPositionStore getSoundWidget();

    void setCursorShown(boolean showed);

    int getQuality();

    void setFullscreen(boolean enabled);

    void setInverted(boolean enabled);

    boolean isZoomed();

    /**
     * mapToQuality and mapFromQuality both take an int named progress and return an int. They are
     * the only members that take a value and return a result.
     */
    int mapToQuality(int progress);

    void setRecording(boolean enabled);

    int getSpacing();

    void setZoomed(boolean zoomed);

    boolean isLocked();

    void setTouchMode(SessionEventHandler.TouchMode mode);

    WidgetPositionStore getKeyboardWidget();

    SessionEventHandler.TouchMode getTouchMode();

    void setLocked(boolean locked);

    WidgetPositionStore getCursorWidget();

    void setQuality(int quality);

    int mapFromQuality(int progress);

    boolean isVisible();

    boolean isEnabled();

    WidgetPositionStore getRecordWidget();

    boolean isExpanded();

    int getOrientation();

    void setBarHeight(int height);

    void setSpacing(int spacing);

    void setOrientation(int orientation);

    boolean isMinimized();

    void setExpanded(boolean enabled);

    boolean isRotated();

    /**
     * Whether the computer's virtual displays are listed among the monitors.
     */
    boolean isMobileRdsEnabled();

    int getVolume();

    void setVolume(int volume);

    boolean isRecordEnabled();

    void setRecordEnabled(boolean enabled);
}
