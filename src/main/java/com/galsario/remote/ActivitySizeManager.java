/*
 * Keeps a list of ViewInfo entries, added once each by equals, and picks which one a point given
 * relative to one view falls into, remembering the choice in selected. Removing the selected entry
 * clears that choice.
 */
package com.galsario.remote;

import android.graphics.Point;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.session.input.CoordinateUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivitySizeManager {

    private final Logger log = LoggerFactory.getLogger("ST-View");
    private final List<ViewInfo> infos = new ArrayList<>();
    @Nullable
    private ViewInfo selected;

    @MainThread
    public void add(@NonNull ViewInfo info) {
        if (!infos.contains(info)) {
            infos.add(info);
            log.debug("Session ActivitySizeManager add info:{}, size:{}", info, infos.size());
        }
    }

    @MainThread
    public void remove(@NonNull ViewInfo info) {
        infos.remove(info);
        if (info.equals(selected)) {
            selected = null;
        }
        log.debug("Session ActivitySizeManager remove info:{}, size:{}", info, infos.size());
    }

    @Nullable
    @MainThread
    public ViewInfo findTargetInfo(@NonNull ViewInfo info, int x, int y) {
        // The converted point is tested against window rects, so it must share their coordinate
        // space.
        final Point p = CoordinateUtil.toAbsolutePoint(info.getWindowRect(), new Point(x, y));

        if (!info.getWindowRect().contains(p.x, p.y)) {

            // The first matching entry in insertion order wins; info itself need not be in the
            // list.
            for (ViewInfo elem : infos) {
                if (elem.getWindowRect().contains(p.x, p.y)) {
                    selected = elem;
                    break;
                }
            }
        } else {
            selected = info;
        }

        // When no rect contains the point, an earlier selection is kept; info is the fallback only
        // if nothing was selected before.
        if (selected == null) {
            selected = info;
        }

        return selected;
    }

    @androidx.annotation.VisibleForTesting
    int size() {
        return infos.size();
    }

}
