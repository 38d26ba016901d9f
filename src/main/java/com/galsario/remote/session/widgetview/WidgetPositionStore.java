/*
 * Defines where one control's saved position is kept: separate portrait and landscape points plus
 * an enabled flag. WidgetViewManager writes the points with x holding the top margin and y the
 * left margin.
 */
package com.galsario.remote.session.widgetview;

import android.graphics.Point;

public interface WidgetPositionStore {

    Point getPortraitPosition();

    void setPortraitPosition(Point point);

    Point getLandscapePosition();

    void setLandscapePosition(Point landscapePosition);

    boolean isEnabled();

    void setEnabled(boolean b);
}
