/*
 * Builds and drives a trackpad overlay on top of a parent layout. attach() inflates the layout
 * hidden, wires a CursorController and a TrackpadController, and routes its touches to the
 * controller's gesture detector. Every other method uses fields set by attach(), so attach() must
 * come first. show() and hide() switch visibility together with a native option, the zoom
 * control's margin for the mouse panel bar, the controller, the cursor and the listener. A finger
 * tap posts a message to the handler given through setHandler.
 */
package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.gesture.MultiGestureDetector;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.player.SessionEventHandler.TouchMode;
import com.galsario.remote.session.support.TrackpadTouchListener;
import com.galsario.remote.utils.StLogger;
import com.galsario.remote.zoom.ZoomControl;

public class TrackpadRoot {
    private static final StLogger logger = StLogger.instance("ST-Trackpad", 3);

    private RelativeLayout trackpadView;
    private ImageView cursorImage;
    private CursorController cursorHelper;
    private TrackpadController controller;
    private ZoomControl zoomControl;
    /**
     * Package-private and null until setHandler. The tap listener uses it without a check, so it
     * must be set before the first tap.
     */
    Handler handler;
    private TrackpadStateChangeListener stateChangeListener;

    /**
     * Bottom margin per view id; their sum is what the controller receives.
     */
    private final SparseIntArray bottomMargins = new SparseIntArray();

    public interface TrackpadStateChangeListener {
        void onStateChanged(boolean opened);
    }

    public void attach(RelativeLayout parent, ServerInfoBean serverInfo, ZoomControl zoomContol) {
        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        trackpadView = (RelativeLayout) inflater.inflate(R.layout.trackpad,
                parent, false);
        parent.addView(trackpadView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        cursorImage = (ImageView) trackpadView
                .findViewById(R.id.trackpad_cursor_image);
        cursorHelper = new CursorController(context, trackpadView, zoomContol, cursorImage);

        controller = new TrackpadController(parent);

        controller.init(serverInfo, zoomContol, cursorHelper);
        controller.setOnFingerTapListener(new MultiGestureDetector.OnFingerTapListener() {

            @Override
            public void onFingerTap(MotionEvent e) {
                // Message 101 carries TouchMode.GESTURE_MODE as its object.
                handler.obtainMessage(101, TouchMode.GESTURE_MODE)
                        .sendToTarget();

            }
        });
        this.zoomControl = zoomContol;

        trackpadView.setOnTouchListener(new TrackpadTouchListener(
                controller.getGestureDetector()));

        // Starts hidden; show() is needed before the trackpad appears.
        trackpadView.setVisibility(View.GONE);

        // Cleared on each attach, so margins from an earlier attach are not added to the sum.
        bottomMargins.clear();
    }

    public void release() {
        controller.release();
    }

    public void setSurfaceSize(int w, int h) {
        logger.v("TrackpadRoot::setSurfaceSize w:" + w + " h:" + h);
        cursorHelper.setSurfaceSize(w, h);
        controller.setSurfaceSize(w, h);
    }

    /**
     * Returns 0 whenever isShown() is false, which also happens when an ancestor view is hidden.
     */
    public int getVisibleHeight() {
        return trackpadView.isShown() ? controller.getPanelHeight() : 0;
    }

    public void resetCursor() {
        cursorHelper.resetCursor();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void hide() {
        // Option 6 is set to 0 here and to 1 in show().
        JNILib.nativeSetOption(6, 0);
        trackpadView.setVisibility(View.GONE);

        // Resets this bar's margin to 0 with pan mode DOWN; show() sets it to the panel height
        // with UNDEFINED.
        zoomControl.setBottomMargin(R.id.mouse_panel_bar,
                0, ZoomControl.AutoPanMode.DOWN);
        controller.hide();
        cursorHelper.hide();

        if(stateChangeListener != null)
            stateChangeListener.onStateChanged(false);
    }

    public void show() {
        JNILib.nativeSetOption(6, 1);
        trackpadView.setVisibility(View.VISIBLE);

        zoomControl.setBottomMargin(R.id.mouse_panel_bar,
                controller.getPanelHeight(), ZoomControl.AutoPanMode.UNDEFINED);
        controller.show();
        cursorHelper.show();

        if(stateChangeListener != null)
            stateChangeListener.onStateChanged(true);
    }

    public boolean isShown(){
        return trackpadView.isShown();
    }

    public void setStateChangeListener(TrackpadStateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    public void setBottomMargin(int id, int margin) {
        logger.v("TrackpadRoot::setBottomMargin viewId:" + id + " value:" + margin);

        // put replaces any earlier value for the same id. With A at 40 and B at 60 the controller
        // gets 100; setting A to 10 then gives 70.
        bottomMargins.put(id, margin);

        int sum = 0;
        for (int i = 0; i < bottomMargins.size(); ++i)
            sum += bottomMargins.get(bottomMargins.keyAt(i));

        controller.setBottomMargin(sum);
        // The zoom control gets only this view's own margin, not the sum.
        zoomControl.setBottomMargin(id, margin, ZoomControl.AutoPanMode.UNDEFINED);
    }
}
