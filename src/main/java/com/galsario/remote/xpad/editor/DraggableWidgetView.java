/*
 * Wraps a gamepad widget for the layout editor so that it can be dragged, selected and opened for
 * editing. createView builds the real widget through GamepadUtils and puts it inside a frame that
 * takes every touch, so touches go to onTouch and the gesture detector and never to the inner
 * widget. A press stores the grab offset in touchDownPoint, a scroll starts a platform drag with
 * this object as local state, and a long press hands the widget to the editor. moveTo, which
 * showAt uses, turns a point in parent coordinates into margins that are clamped and snapped to a
 * grid, using the same grab offset as the drag shadow.
 */
package com.galsario.remote.xpad.editor;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.xpad.BaseWidget;
import com.galsario.remote.xpad.GamepadUtils;
import com.galsario.remote.xpad.XPadHost;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import resources.AppResourceIds;
import drawables.DrawableHelper;

public class DraggableWidgetView extends BaseWidget<FrameLayout, WidgetInfo> {
    private static final Logger logger = LoggerFactory.getLogger("ST-XPad");
    /**
     * Set only in createView, so applyLayoutParams works only after the view has been created.
     */
    private BaseWidget<?, ?> innerWidget;
    private final XpadEditor editor;
    private final SessionInputListener inputSink;
    private final FrameLayout.LayoutParams matchParams =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private final GestureDetector.OnGestureListener gestureListener = new DragGestureListener();
    /**
     * Stays null until createView runs, and onTouch dereferences it without a check.
     */
    private GestureDetector gestureDetector;
    /**
     * The finger's position inside the widget at the last touch-down. It stays set after the
     * gesture ends, so a later showAt also subtracts it.
     */
    private PointF touchDownPoint;

    public DraggableWidgetView(XpadEditor editor, RelativeLayout canvasLayout, SessionInputListener inputSink
                          ) {
        this.editor = editor;
        this.inputSink = inputSink;
    }

    /**
     * Bounds a value to [min, max]: clamp(950, 0, 900) gives 900 and clamp(-5, 0, 900) gives 0.
     */
    static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    private void moveTo(float x, float y) {
        FrameLayout dragView = getView();
        View parent = (View) dragView.getParent();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dragView.getLayoutParams();

        // Subtracting the grab offset keeps the grabbed point under the finger. With a target of
        // (300, 200) and a grab at (20, 10), the margins become (280, 190).
        if (touchDownPoint != null) {
            x -= touchDownPoint.x;
            y -= touchDownPoint.y;
        }

        layoutParams.leftMargin = (int) x;
        layoutParams.topMargin = (int) y;

        clampToParent(layoutParams, parent);

        // snap to grid
        int nOpacity = editor.getOpacity();
        // The editor's getOpacity value is used as the grid step, and zero turns snapping off.
        // With a step of 16, a margin of 285 becomes 285 / 16 * 16 = 272. Snapping runs after
        // clamping and only rounds down, so the margins stay non-negative and within the upper
        // bound.
        if (nOpacity != 0) {
            layoutParams.leftMargin = layoutParams.leftMargin / nOpacity * nOpacity;
            layoutParams.topMargin = layoutParams.topMargin / nOpacity * nOpacity;
        }

        dragView.setLayoutParams(layoutParams);

        layout(layoutParams);
    }

    public void clampToParent(RelativeLayout.LayoutParams layoutParams, View parent) {
        // The upper bound is the parent size minus the widget size, so the whole widget stays
        // inside. A parent 1000 wide with a widget 100 wide allows left margins from 0 to 900.
        layoutParams.leftMargin = clamp(layoutParams.leftMargin, 0, parent.getWidth() - layoutParams.width);
        layoutParams.topMargin = clamp(layoutParams.topMargin, 0, parent.getHeight() - layoutParams.height);
    }

    public void hide() {
        getView().setVisibility(View.GONE);
    }

    /**
     * The widget is moved before it becomes visible, so it never appears at its old position.
     */
    public void showAt(float x, float y) {
        moveTo(x, y);
        getView().setVisibility(View.VISIBLE);
    }

    @Override
    protected FrameLayout createView(WidgetInfo data) {
        XPadHost parent = getHost();

        // Created here because it needs the host's context, which is known only once the view is
        // built.
        gestureDetector = new GestureDetector(parent.getContext(), gestureListener);

        innerWidget = (BaseWidget<?, ?>) GamepadUtils.createWidget(parent, data, inputSink);
        // This wrapper intercepts every touch event, so the inner widget gets no touches while it
        // is in the editor.
        TouchInterceptLayout mask = new TouchInterceptLayout(parent.getContext());
        // New widgets start with the selection frame shown until setHighlight(false) removes it.
        mask.setForeground(DrawableHelper.getDrawable(parent.getContext(), AppResourceIds.drawable.selection_frame));
        mask.addView(innerWidget.getView(), matchParams);
        return mask;
    }

    public void setHighlight(boolean selected) {
        getView().setForeground(selected
                ? DrawableHelper.getDrawable(getHost().getContext(), AppResourceIds.drawable.selection_frame)
                : null);
    }

    public void refreshLayout() {
        layout((RelativeLayout.LayoutParams) getView().getLayoutParams());
    }

    @Override
    protected void onAttached() {
        // do nothing
    }

    @Override
    protected void onRelease() {
        // do nothing
    }

    @Override
    public void applyLayoutParams(RelativeLayout.LayoutParams params) {
        // Layout parameters go to the inner widget and not to this wrapper.
        innerWidget.applyLayoutParams(params);
    }

    @Override
    protected void onDetached() {
        // do nothing
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch on the wrapper is passed to the gesture detector, and its result decides
        // whether the event is consumed.
        return gestureDetector.onTouchEvent(event);
    }

    private class DragGestureListener implements GestureDetector.OnGestureListener {

        private boolean dragStarted = false;

        @Override
        public boolean onDown(MotionEvent e) {
            // The coordinates are relative to the touched view, which makes them the grab offset
            // inside the widget.
            touchDownPoint = new PointF(e.getX(), e.getY());
            dragStarted = false;
            // Returning true makes the detector keep delivering scroll and long-press callbacks
            // for this gesture.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            View view = DraggableWidgetView.this.getView();
            ClipData.Item item = new ClipData.Item("");
            // The clip data holds an empty text item, and the dragged widget itself is passed as
            // the drag's local state.
            ClipData dragData = new ClipData("", new String[] {ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // on P a drag is started only once per gesture
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P || !dragStarted) {
                    int myBuildFlags = 0x100;
                    view.startDragAndDrop(dragData, new WidgetDragShadow(view), DraggableWidgetView.this, myBuildFlags);
                }
            } else {
                int myBuildFlags = 0x100;
                view.startDrag(dragData, new WidgetDragShadow(view), DraggableWidgetView.this, myBuildFlags);
            }
            // Set after the first scroll of a gesture and cleared again by onDown.
            dragStarted = true;
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press without dragging opens this widget in the editor.
            editor.editWidget(DraggableWidgetView.this);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    private class WidgetDragShadow extends View.DragShadowBuilder {

        public WidgetDragShadow(View view) {
            super(view);
        }

        /**
         * @param shadowSize A {@link Point} containing the width and height
         * of the shadow image. Your application must set the {@link Point#x} width
         * dimension and {@link Point#y} height dimension of this object.
         * @param shadowTouchPoint A {@link Point} for the position within the
         * shadow image that should be aligned with the touch location during
         * dragging. Your application must set the {@link Point#x} value and the
         * {@link Point#y} value of this object.
         */
        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
            super.onProvideShadowMetrics(shadowSize, shadowTouchPoint);
            // Moves the shadow's anchor to the grab offset so the shadow follows the finger where
            // the widget was grabbed.
            if (touchDownPoint != null) {
                shadowTouchPoint.set((int) touchDownPoint.x, (int) touchDownPoint.y);
            }
        }
    }

    private static final class TouchInterceptLayout extends FrameLayout {
        public TouchInterceptLayout(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Returning true takes every touch away from the children.
            return true;
        }
    }
}
