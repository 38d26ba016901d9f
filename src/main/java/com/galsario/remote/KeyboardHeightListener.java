/*
 * Infers the soft keyboard's height from the gap between the full window height and the bottom of
 * the visible content rectangle, and passes each content change on to a NavigationBarObserver.
 * When the gap reaches minHeight, it is taken as a keyboard and the navigation bar height is
 * subtracted. The observer then receives the rectangle extended down by that height, so it sees
 * the content as if no keyboard were shown. Otherwise the observer gets the rectangle unchanged
 * and the stored size is reset to zero.
 */
package com.galsario.remote;

import android.content.res.Configuration;
import android.graphics.Rect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public final class KeyboardHeightListener extends ActivitySizeChangeObserver.ActivitySizeListenerAdapter {

    /*
     * Minimum height of keyboard
     */
    public static final int MIN_KEYBOARD_HEIGHT = 150;

    public interface SizeChangeListener {
        void onSizeChanged(int width, int height);
    }

    private final NavigationBarObserver sizeProvider;
    private final int minHeight;
    private boolean keyboardVisible;

    private int height = 0;
    private int width = 0;
    private SizeChangeListener sizeListener;

    private final Logger logger = LoggerFactory.getLogger("ST-Keyboard");

    public KeyboardHeightListener(int minHeight, NavigationBarObserver sizeProvider, SizeChangeListener sizeListener) {
        this.minHeight = minHeight;
        this.sizeProvider = sizeProvider;
        this.sizeListener = sizeListener;
    }

    private void updateSize(int width, int height) {
        // The listener is called only when width or height actually changes; keyboardVisible
        // follows height being above zero.
        if(this.width!=width || this.height!=height) {
            this.width = width;
            this.height = height;
            logger.trace("change to width:{}, height:{}", width, height);
            keyboardVisible = this.height>0;
            if(sizeListener!=null)
                sizeListener.onSizeChanged(this.width, this.height);
        }

    }

    @Override
    public void onContentRectChanged(Rect rect, int fullReferenceHeight, int fullSizeHeight, int orientation) {
        // Example: fullSizeHeight 2000, rect.bottom 1100, minHeight 150, portrait, navigation bar
        // height 100. The gap of 900 passes, height becomes 800, and the observer gets a bottom of
        // 1900.
        if(fullSizeHeight-rect.bottom>=minHeight) {
            NavigationBarSize navigationBarSize = sizeProvider.getNavigationBarSize();
            int offsetPortraitToLandscape;
            if(Configuration.ORIENTATION_LANDSCAPE == orientation) {
                // In landscape the navigation bar height is subtracted only when the bar reports
                // it can rotate; the reported width is the navigation bar's width.
                offsetPortraitToLandscape = navigationBarSize.isCanRotate() ? navigationBarSize.getHeight() : 0;
            } else {
                offsetPortraitToLandscape = navigationBarSize.getHeight();
            }
            updateSize(navigationBarSize.getWidth(),fullSizeHeight-rect.bottom-offsetPortraitToLandscape);
            if(sizeProvider!=null) {
                final Rect rectRedirect = new Rect(rect);
                rectRedirect.bottom += height;
                sizeProvider.onContentRectChanged(rectRedirect, fullReferenceHeight, fullSizeHeight, orientation);
            }
        } else {
            if(sizeProvider!=null) {
                sizeProvider.onContentRectChanged(rect, fullReferenceHeight, fullSizeHeight, orientation);
            }
            updateSize(0, 0);
        }
    }

    public int getHeight2() {
        return height;
    }

    public ActivitySizeChangeObserver.ActivitySizeListener getSizeProvider() {
        return sizeProvider;
    }

    public int getWidth2() {
        return width;
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    public void setSizeListener(SizeChangeListener sizeListener) {
        this.sizeListener = sizeListener;
    }
}
