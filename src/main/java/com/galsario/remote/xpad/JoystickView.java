/*
 * A touch joystick that draws a background inset to a circle of padRadius and a nub drawable
 * centred on (nubX, nubY). It reports the touch offset from the centre to a JoystickControl.
 * initialize converts the JoystickInfo sizes to pixels and creates the drawables and the control,
 * so it must run before any draw or touch. onTouchEvent follows one pointer id: a down within
 * touchRadius captures it, moves reposition the nub and update the offset, and up or cancel
 * recentres the nub and sends a zero offset. The nub is kept between the min and max move radius,
 * but the offset sent to the control is not limited.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galsario.remote.utils.StLogger;
import com.galsario.remote.xpad.actor.IButtonActor;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;

public class JoystickView extends View implements IGamepadDevice {

    private final StLogger logger = StLogger.instance("ST-Gamepad", 3);

    /**
     * Centre of the view in pixels, half the info size; moveNub and the offsets are measured from
     * here.
     */
    private int centerX;
    private int centerY;

    /**
     * Current nub centre in view coordinates; onDraw translates to it before drawing the nub.
     */
    private int nubX;
    private int nubY;

    private int nubRadius;

    //pad circle outer radius
    private int padRadius;
    //To keep the boundary of nub movement
    private int nubMoveRadiusMin;
    private int nubMoveRadiusMax;

    //touches starting outside this radius are ignored
    private int touchRadius;

    private Drawable foregroundDrawable;

    private Drawable backgroundDrawable;

    /**
     * Receives the raw pointer offset from the centre on every tracked touch change.
     */
    private JoystickControl joystickControl;

    private IButtonActor.Factory actorFactory;

    //id of the pointer driving the joystick, -1 when none
    private int pointerId = MotionEvent.INVALID_POINTER_ID;

    /**
     * Shared with the view through setLayoutParams, so the width and height set in initialize are
     * visible through this field when the insets are computed.
     */
    private final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    private final ImageLoader imageLoader;

    public JoystickView(Context context, JoystickInfo joystickInfo, IButtonActor.Factory actorFactory) {
        super(context);

        this.actorFactory = actorFactory;

        imageLoader = new ImageLoader(context);

        WidgetViewFactory.applyLayout(layoutParams, joystickInfo);
        setLayoutParams(layoutParams);

        initialize(joystickInfo);
    }

    public void initialize(JoystickInfo joystickInfo) {
        logger.v("JoystickView::initialize");

        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = WidgetViewFactory.toPixels((int) joystickInfo.getWidth());
        params.height = WidgetViewFactory.toPixels((int) joystickInfo.getHeight());

        setLayoutParams(params);

        Resources resources = getResources();

        padRadius = WidgetViewFactory.toPixels(joystickInfo.getPadRadius());

        //inset the background so that it is 2*padRadius wide, centered in the view
        Drawable backgroundDrawable = resources.getDrawable(imageLoader.getResourceId(joystickInfo.getBackgroundUp()));

        // Horizontal inset comes from the width and vertical inset from the height; for a 200 by
        // 200 px view and padRadius 80 each side is inset by 20, leaving a 160 px circle area.
        int paddingTop = (layoutParams.width / 2) - padRadius;
        int paddingBottom = (layoutParams.height / 2) - padRadius;
        this.backgroundDrawable = new InsetDrawable(backgroundDrawable, paddingTop, paddingBottom, paddingTop, paddingBottom);

        setBackgroundDrawable(this.backgroundDrawable);

        // Half the info size is converted to pixels, matching the centre of the pixel-sized view.
        centerX = WidgetViewFactory.toPixels(joystickInfo.getWidth() / 2);
        centerY = WidgetViewFactory.toPixels(joystickInfo.getHeight() / 2);

        nubX = centerX;
        nubY = centerY;

        nubRadius = WidgetViewFactory.toPixels(joystickInfo.getNubRadius());
        Drawable foregroundDrawable = resources.getDrawable(imageLoader.getResourceId(joystickInfo.getForegroundUp()));
        // Bounds are centred on the origin so that drawing after translating to (nubX, nubY)
        // centres the nub there.
        foregroundDrawable.setBounds(-nubRadius, -nubRadius, nubRadius, nubRadius);
        this.foregroundDrawable = foregroundDrawable;

        nubMoveRadiusMin = WidgetViewFactory.toPixels(joystickInfo.getNubMoveRadiusMin());
        nubMoveRadiusMax = WidgetViewFactory.toPixels(joystickInfo.getNubMoveRadiusMax());

        touchRadius = WidgetViewFactory.toPixels(joystickInfo.getTouchRadius());

        joystickControl = new JoystickControl(joystickInfo, actorFactory);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // save and restore keep the translation from affecting anything drawn later on this
        // canvas.
        canvas.save();
        canvas.translate(nubX, nubY);
        foregroundDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Moves the nub back to the center
     */
    private void reset() {
        nubX = centerX;
        nubY = centerY;

        invalidate();
    }

    /**
     * Moves the nub toward (x, y), kept between the min and max nub move radius
     */
    private void moveNub(float x, float y) {
        x = x - centerX;
        y = y - centerY;

        double distance = Math.sqrt(x * x + y * y);

        //Nothing to do when pointer is in center
        if (distance == 0) {
            return;
        }

        // Scale factor for the offset vector; 1 leaves it unchanged. With max 50 and min 10, an
        // offset (60, 80) at distance 100 gives r 0.5 and lands at (30, 40); an offset (3, 4) at
        // distance 5 gives r 2 and lands at (6, 8). The early return above also keeps distance
        // from being a zero divisor.
        double r = 1;
        //Cap the nub move
        if (distance > nubMoveRadiusMax) {
            r = nubMoveRadiusMax / distance;
        }
        //Keep the nub at least nubMoveRadiusMin away from the center
        else if (distance < nubMoveRadiusMin) {
            r = nubMoveRadiusMin / distance;
        }

        // The int cast truncates toward zero, so the nub can sit up to a pixel inside the limit.
        nubX = (int) (x * r) + centerX;
        nubY = (int) (y * r) + centerY;

        invalidate();
    }

    /**
     * Distance of the point (x, y) from the center
     */
    private double distanceToCenter(float x, float y) {
        // Used only on a down, to decide whether the touch starts within touchRadius.
        x = centerX - x;
        y = centerY - y;
        return Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int pointerIndex = e.getActionIndex();

        int action = e.getActionMasked();

        //index of the tracked pointer in this event, -1 if it is not tracked or not present
        int trackingIndex = pointerId != MotionEvent.INVALID_POINTER_ID ? e.findPointerIndex(pointerId) : -1;

        float x, y;
        // Coordinates come from the tracked pointer when it is in this event, otherwise from the
        // pointer that caused the action.
        x = e.getX(trackingIndex < 0 ? pointerIndex : trackingIndex);
        y = e.getY(trackingIndex < 0 ? pointerIndex : trackingIndex);

        switch (action) {
            // No break, so up falls into the cancel handling: tracking is cleared, the nub
            // recentred and a zero offset sent.
            case MotionEvent.ACTION_UP:
                // Checked only when assertions are enabled; a release build continues regardless.
                assert e.getPointerId(pointerIndex) == pointerId : "pointer tracking failure";
            case MotionEvent.ACTION_CANCEL:
                pointerId = MotionEvent.INVALID_POINTER_ID;
                reset();
                joystickControl.setOffset(0, 0);
                return false;
            case MotionEvent.ACTION_DOWN:
                assert pointerId < 0 : "event should have been handled by ACTION_POINTER_DOWN";
                // A down outside touchRadius is not consumed, so returning false means this view
                // gets no more events of that gesture.
                if (distanceToCenter(x, y) < touchRadius) {
                    pointerId = e.getPointerId(pointerIndex);
                    moveNub(x, y);
                    joystickControl.setOffset(x - centerX, y - centerY);
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When the tracked pointer lifts while others stay down, tracking moves to index 1
                // if index 0 lifted, else to index 0, without checking touchRadius.
                if (pointerId == e.getPointerId(pointerIndex)) {
                    assert e.getPointerCount() > 1;
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    pointerId = e.getPointerId(newPointerIndex);
                    x = e.getX(newPointerIndex);
                    y = e.getY(newPointerIndex);
                    moveNub(x, y);
                    joystickControl.setOffset(x - centerX, y - centerY);
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Extra pointers are consumed but not tracked; the current one keeps control.
                return true;
            case MotionEvent.ACTION_MOVE:
                assert trackingIndex >= 0 : "move event dispatched to joystick before down event";
                moveNub(x, y);
                joystickControl.setOffset(x - centerX, y - centerY);
                // With more than one pointer down the move is still applied, but false is
                // returned.
                if (e.getPointerCount() == 1)
                    return true;
                break;
        }

        return false;
    }

    @Override
    public void onAttachGamepad(IGamepadContext gamepadContext) {
    }

    @Override
    public void onDetachGamepad(IGamepadContext gamepadContext) {
    }

    @Override
    public View getView() {
        return this;
    }
}
