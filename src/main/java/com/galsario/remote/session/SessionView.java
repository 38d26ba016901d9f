/*
 * Defines the contract for a session overlay view that is also a java.util.Observer, so an
 * Observable can push updates to it through update. It exposes show, toggle, lock, offset and
 * height operations. saveState and restoreState let it keep its state across recreation through an
 * Android Bundle. Nested interfaces describe three things: a source of observable toolbar values,
 * a listener told when visibility changes, and a press/release listener for individual views.
 */
package com.galsario.remote.session;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.galsario.remote.permission.PermissionResource;
import com.galsario.remote.session.toolbar.ToolbarRequests;
import com.galsario.remote.session.toolbar.ToolbarRequests.AnnotationResource;
import com.galsario.remote.session.toolbar.ToolbarRequests.AudioResource;
import com.galsario.remote.session.toolbar.ToolbarRequests.BooleanStateResource;
import com.galsario.remote.session.toolbar.ToolbarRequests.FlagResource;
import com.galsario.remote.session.toolbar.ToolbarRequests.FpsResource;
import com.galsario.remote.session.toolbar.ToolbarRequests.ModeResource;
import com.galsario.remote.session.toolbar.ToolbarRequests.ObservableValue;
import com.galsario.remote.session.toolbar.ToolbarRequests.QualityResource;
import com.galsario.remote.session.toolbar.ToolbarRequests.ToggleIntResource;
import com.galsario.remote.session.toolbar.ToolbarRequests.ToggleResource;
import com.galsario.remote.session.toolbar.ToolbarRequests.TouchModeResource;
import com.galsario.remote.session.toolbar.ToolbarRequests.TrialResource;

import java.util.Observer;

public interface SessionView extends Observer {


    /**
     * Supplies one ObservableValue per piece of toolbar state. The value types come from
     * ToolbarRequests, except observeElapsed, which yields a Long, and observeMuted, which yields
     * a Boolean.
     */
    interface ToolbarStateSource {
        ObservableValue<ToggleIntResource> observeRecording();

        ObservableValue<FlagResource> observeZoom();

        ObservableValue<FpsResource> observeQuality();

        ObservableValue<ToolbarRequests.VideoResource> observeNetwork();

        ObservableValue<AudioResource> observeSessionInfo();

        ObservableValue<ToggleResource> observeCursor();

        ObservableValue<Long> observeElapsed();

        ObservableValue<BooleanStateResource> observeSecurity();

        ObservableValue<TouchModeResource> observeDisplay();

        ObservableValue<TrialResource> observeFps();

        ObservableValue<ModeResource> observeClipboard();

        ObservableValue<Boolean> observeMuted();

        ObservableValue<AnnotationResource> observeMenu();

        ObservableValue<QualityResource> observeTimeline();
    }

    interface VisibilityListener {
        /**
         * Receives the view whose visibility changed together with its new visibility.
         */
        void onVisibilityChanged(SessionView view, boolean visible);
    }

    void show();

    /**
     * Sets the shown state directly, while toggle flips it.
     */
    void setShown(boolean shown);

    void addVisibilityListener(VisibilityListener visibilityListener);

    void reset();

    void saveState(Bundle outState);

    void restoreState(Bundle savedState);

    /**
     * The permission status may be null.
     */
    void updatePermission(@Nullable PermissionResource.PermissionStatus permissionStatus);

    void setLocked(boolean locked);

    void toggle();

    void setOffset(int offsetX, int offsetY);

    int getHeight();

    /**
     * Returns a key listener to be installed in place of the one passed in. How the given listener
     * is wrapped is left to each implementation.
     */
    View.OnKeyListener wrapKeyListener(View.OnKeyListener keyListener);

    /**
     * Gets separate callbacks for press and release on the same View.
     */
    interface ViewPressListener {
        void onPress(View v);

        void onRelease(View v);
    }

    boolean isExpanded();
}
