/*
 * Base for pad widgets that wrap a View built by the subclass and keep the widget's info in step
 * with RelativeLayout params. init must run once before anything else: it stores host and info,
 * creates the resolver and the view, and installs a touch filter in front of onTouch. layout turns
 * pixel params into the info's dp size and position, and applyLayoutParams does the reverse. Both
 * scale margins by the free space beside the widget, measured on the screen versus in the profile.
 * release clears the fields, so init may run again.
 */
package com.galsario.remote.xpad;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.LayoutGravity;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import drawables.DrawableHelper;

public abstract class BaseWidget<T extends View, V extends WidgetInfo> implements Widget, View.OnTouchListener {
    private XPadHost host;
    private V     info;
    private T       view;
    protected ResourceResolver resources;

    /**
     * Converts a pixel margin into profile units as margin × (profileWidth − widgetDp) / (screenPx
     * − widgetPx), and a profile width of 0 is replaced by the screen width in dp. Example: a 1080
     * px screen at density 3 gives 360, and a 90 px widget is 30 dp, so a 495 px margin becomes
     * 495 × 330 / 990 = 165.
     */
    private int scaleWidth(int width, int originalWidth, int dpw) {
        DisplayMetrics dm = this.resources.getResources().getDisplayMetrics();
        int width1;
        if ((width1 = this.host.getProfile().getWidth()) == 0) {
            width1 = (int) ((float) dm.widthPixels / dm.density);
        }

        return scaleValue(width, originalWidth, dpw, width1, dm.widthPixels);
    }

    private int scaleHeight(int height, int originalHeight, int dph) {
        DisplayMetrics dm = this.resources.getResources().getDisplayMetrics();
        int height1;
        if ((height1 = this.host.getProfile().getHeight()) == 0) {
            height1 = (int) ((float) dm.heightPixels / dm.density);
        }

        return scaleValue(height, originalHeight, dph, height1, dm.heightPixels);
    }

    /**
     * Inverse of scaleWidth: with the same numbers, a margin of 165 maps back to 165 × 990 / 330 =
     * 495 px. The widget must be narrower than the profile, or the divisor is zero and integer
     * division throws.
     */
    private int mapWidth(int dp, int originalWidth, int pxw) {
        DisplayMetrics dm = this.resources.getResources().getDisplayMetrics();
        int width;
        if ((width = this.host.getProfile().getWidth()) == 0) {
            width = (int) ((float) dm.widthPixels / dm.density);
        }

        return mapValue(dp, originalWidth, pxw, width, dm.widthPixels);
    }

    private int mapHeight(int dp, int originalHeight, int pxh) {
        DisplayMetrics dm = this.resources.getResources().getDisplayMetrics();
        int height;
        if ((height = this.host.getProfile().getHeight()) == 0) {
            height = (int) ((float) dm.heightPixels / dm.density);
        }

        return mapValue(dp, originalHeight, pxh, height, dm.heightPixels);
    }

    private int scaleValue(int value, int converterValue, int originalValue, int dv, int pxv) {
        return value * (dv - converterValue) / (pxv - originalValue);
    }

    private int mapValue(int value, int originalValue, int converter, int converterValue, int originalConverterValue) {
        return value * (originalConverterValue - converter) / (converterValue - originalValue);
    }


    public BaseWidget() {
    }

    @Override
    public final void init(XPadHost host, DeviceInfo info) {
        if (this.info != null) {
            // A second init with no release in between throws. release nulls info, which allows a
            // fresh init.
            throw new IllegalStateException();
        } else {
            this.host = host;
            this.info = (V) info;
            // An existing resolver, already set on the protected field by a subclass, is kept.
            if (this.resources == null) {
                this.resources = new ResourceResolver(host.getContext());
            }

            this.view = this.createView(this.info);
            // The filter, not this object, becomes the view's listener, so a subclass onTouch sees
            // only the events the filter passes on.
            this.view.setOnTouchListener(this.touchListener);
        }
    }

    @Override
    public final void onAttach(XPadHost host) {
        this.onAttached();
    }

    @Override
    public final void onDetach(XPadHost host) {
        this.onDetached();
    }

    protected void onAttached() {
    }

    protected void onDetached() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public void layout(RelativeLayout.LayoutParams lp) {
        // The dp conversion truncates, so a 100 px width at density 3 is stored as 33 dp.
        int t = this.pxToDp((float) lp.width);
        int h = this.pxToDp((float) lp.height);
        this.info.setGravity(LayoutGravity.LEFT_TOP);
        this.info.setSize(t, h);
        final WidgetInfo info = this.info;
        int x = this.scaleWidth(lp.leftMargin, t, lp.width);
        int y = this.scaleHeight(lp.topMargin, h, lp.height);
        info.setPosition(x, y);
    }

    @Override
    public void applyLayoutParams(RelativeLayout.LayoutParams lp) {
        int width = this.info.getWidth();
        int height = this.info.getHeight();
        // The pixel size comes from the stored dp size, and the margins then scale against that
        // pixel size.
        lp.width = this.dpToPx((float) width);
        lp.height = this.dpToPx((float) height);
        lp.leftMargin = this.mapWidth(this.info.getMarginLeft(), width, lp.width);
        lp.addRule(9, -1);
        lp.topMargin = this.mapHeight(this.info.getMarginTop(), height, lp.height);
        lp.addRule(10, -1);
    }

    protected abstract T createView(V info);

    @Override
    public final T getView() {
        return this.view;
    }

    protected final int dpToPx(float dp) {
        return (int) (dp * this.resources.getResources().getDisplayMetrics().density);
    }

    protected final int pxToDp(float px) {
        return (int) (px / this.resources.getResources().getDisplayMetrics().density);
    }

    protected final int getResourceId(String name) {
        return this.resources.getDrawableId(name);
    }

    protected final int getResourceIdOrDefault(String name) {
        int resourceId = this.resources.getDrawableId(name);
        // An id of 0 is treated as not found, so the resolver's placeholder is used instead.
        return resourceId == 0 ? this.resources.getPlaceholderId() : resourceId;
    }

    protected final Drawable getDrawableById(int id) {
        // Returns null for id 0 instead of asking the helper to load it.
        if (id == 0) {
            return null;
        } else {
            return DrawableHelper.getDrawable(this.host.getContext(), id);
        }
    }

    protected final Drawable getDrawableByName(String name) {
        return this.resources.getDrawableId(name) == 0 ? null : DrawableHelper.getDrawable(this.host.getContext(), this.resources.getDrawableId(name));
    }

    protected final SessionInputListener getInputChannel() {
        return this.host.getInputHandler();
    }

    @Deprecated
    protected XPadHost getHost() {
        return this.host;
    }

    public final V getInfo() {
        return this.info;
    }

    protected boolean contains(float x, float y) {
        // Coordinates are relative to the view, and the right and bottom edges are excluded, so an
        // x equal to the width lies outside.
        return x >= 0.0F && y >= 0.0F && x < (float) this.view.getWidth() && y < (float) this.view.getHeight();
    }

    protected void onRelease() {
    }

    public final void release() {
        // The hook runs first, while info, host and view are still set; after it the getters
        // return null.
        this.onRelease();
        this.info = null;
        this.host = null;
        this.view = null;
    }

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // For action codes 0, 5 and 6, the pointer named by getActionIndex must lie inside the
            // view, or the event is dropped and reported as unhandled. Every other code, including
            // 1, reaches onTouch whatever its position.
            switch (event.getActionMasked()) {
                case 0:
                case 5:
                case 6:
                    int pointerIndex = event.getActionIndex();
                    float x = event.getX(pointerIndex);
                    float y = event.getY(pointerIndex);
                    return BaseWidget.this.contains(x, y) ? BaseWidget.this.onTouch(v, event) : false;
                case 1:
                default:
                    return BaseWidget.this.onTouch(v, event);
            }
        }
    };
}
