/*
 * Derives the navigation bar's size from the activity's content rectangle and the display size. It
 * writes the result into its own NavigationBarSize, not the shared getInstance one, and notifies
 * that object's observers. Orientations other than portrait and landscape change nothing.
 */
package com.galsario.remote;

import android.content.res.Configuration;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.galsario.remote.ActivitySizeChangeObserver.ActivitySizeListenerAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class NavigationBarObserver extends ActivitySizeListenerAdapter {

    private final Logger logger = LoggerFactory.getLogger("ST-View");

    private final NavigationBarSize navigationBarSize = new NavigationBarSize();

    /**
    @param rect The available portion at the activity's window considering system decorations
    @param displayW The total display Width considering system decorations
    @param displayH The total display Height considering system decorations
    @param orientation The orientation status (landscape or portrait) relative to the width and height
    * */
    @Override
    public void onContentRectChanged(Rect rect, int displayW, int displayH, int orientation) {
        int bottom, right;
        int navigationH = 0;//navigation bar height
        int navigationW = 0;//navigation bar width
        boolean hasOnScreenNavigation = false;
        boolean canRotate = false;

        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            // Portrait counts the gap below the content plus the top inset as height: displayH
            // 2400, rect.top 80 and rect.bottom 2250 give 150 + 80 = 230. canRotate is left as it
            // was.
            bottom = displayH - rect.bottom;
            navigationH = bottom + rect.top;
            navigationW = rect.right - rect.left;
            navigationBarSize.setHeight(navigationH).setWidth(navigationW).setOrientation(orientation).notifyObservers();
            return;
        } else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            bottom = displayH - rect.bottom;
            // The side gap is taken from the right edge first, then the left; a zero or negative
            // gap counts as none.
            if (displayW - rect.right > 0) {
                right = displayW - rect.right;
            } else {
                right = rect.left > 0 ? rect.left : 0;
            }

            if (bottom > 0 && right > 0) {
                //rotatable
                navigationH = bottom;
                navigationW = rect.right - rect.left;
                hasOnScreenNavigation = true;
                canRotate = true;
            } else if (bottom > 0) {
                navigationH = bottom;
                navigationW = rect.right - rect.left;
                hasOnScreenNavigation = true;
                canRotate = true;
            } else if (right > 0) {
                // Only a side gap: displayW 2400, displayH 1080 and rect (0, 0, 2250, 1080) give
                // bottom 0 and right 150, so height 150, width 1080 and canRotate false.
                navigationH = right;
                navigationW = displayH;
                hasOnScreenNavigation = true;
                canRotate = false;
            }

            if (hasOnScreenNavigation) {
                navigationBarSize.setCanRotate(canRotate).setHeight(navigationH).setWidth(navigationW);
            } else {
                // No gap at all zeroes the size but keeps the previous canRotate.
                navigationBarSize.setHeight(0).setWidth(0);
            }
            navigationBarSize.setOrientation(orientation).notifyObservers();
        }
    }


    public @NonNull NavigationBarSize getNavigationBarSize() {
        return navigationBarSize;
    }
}
