package com.galsario.remote.player;

import android.view.ViewGroup;

/**
 * Player View
 */
public interface PlayerView {

    boolean isLandscape();

    boolean isReady();

    void attach(ViewGroup player);

    void setListener(PlayerViewListener listener);

    /**
     * PlayerViewObserver passes the zoom model's pan offsets as x and y.
     */
    void zoomTo(float x, float y, float ratio);

    void addView(ViewGroup vg, ViewGroup.LayoutParams params);

    /**
     * Takes the view that addView/attach put into the player out of it again.
     */
    void detach(ViewGroup player);

    void onPause();

    void onResume();

    interface PlayerViewListener {
        void onVideoSizeChanged(int width, int height);

        void onSurfaceSizeChanged(int width, int height);
    }
}
