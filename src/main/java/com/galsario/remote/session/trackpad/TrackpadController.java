/*
 * Builds and coordinates the trackpad overlay. init() inflates its layout into the given root and
 * wires a CursorView, the gesture-driven TrackpadController2 and the MouseTrackpadController key
 * panel, so init() must precede every other call. Touches on the touch area go through a chained
 * listener built from the gesture handler and a stylus listener, and the panel reads the cursor
 * position back from the mouse input. setValue writes each option to the preferences object, then
 * pushes the derived acceleration, sensitivity, alpha or panel state. show() and hide() suspend or
 * restore the remote cursor and publish the panel width both under counter key 102 and as the
 * input's bottom offset.
 */
package com.galsario.remote.session.trackpad;

import app.touch.ChainedTouchListener;
import app.touch.StylusMotionListener;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.hotkey.PointerPosition;
import com.galsario.remote.session.input.MotionEventUtils;
import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.mvp.presenter.SessionEvent;
import com.galsario.remote.session.remote.CursorModeController;
import com.galsario.remote.session.widgetview.WidgetPosition;
import com.galsario.remote.utils.SparseCounter;
import com.galsario.utils.gesture.GestureTouchHandler;

import zoom.ZoomPoints;
import com.galsario.remote.pad.v2.R;
import app.zoom.ZoomController;
import app.zoom.ZoomModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackpadController implements TrackpadPreferences {
    private final       Logger                  log            = LoggerFactory.getLogger("ST-Trackpad");

    private final       TrackpadPreferences2   settings;
    private final       Handler                 handler;

    private TrackpadController2  mouseInput;
    private CursorView          cursor;
    private RelativeLayout      layout;
    private MouseTrackpadController panel;

    private ZoomController insets;
    private SparseCounter ticketer;
    private CursorModeController remoteControl;

    /**
     * Bottom margin per ticket id, summed into the input's bottom offset; a ticket never set reads
     * as 0.
     */
    private final SparseIntArray bottomMargins = new SparseIntArray();

    /**
     * When true, transparency changes are applied 50 ms after the last one instead of at once.
     */
    private boolean delayTransparency = false;
    private Runnable transparencyUpdate = null;
    private VisibilityListener      visibilityListener;

    public TrackpadController(final Handler handler, @NonNull final TrackpadPreferences2 settings) {
        this.handler = handler;
        this.settings = settings;
    }

    /**
     * Forwards every event to the trackpad layout and always consumes it, so the view this is
     * attached to never handles the touch itself; the layout exists only after init().
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // Forward the event to the trackpad layout and always consume it
            layout.dispatchTouchEvent(event);
            return true;
        }
    };

    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    public MouseTrackpadController getPanel() {
        return panel;
    }

    public int getPanelMaxX() {
        return panel.getFallbackWidth();
    }

    public int getPanelMaxY() {
        return panel.getKeyWidth();
    }

    /**
     * Zero while the overlay is hidden; isShown() is also false when an ancestor is hidden.
     */
    public int getPanelOffsetX() {
        if (layout.isShown()) {
            return panel.getDefaultWidth();
        } else {
            return 0;
        }
    }

    public int getPanelOffsetY() {
        if (layout.isShown()) {
            return panel.measureWidth();
        } else {
            return 0;
        }
    }

    protected ZoomController getInputProvider(){
        return insets;
    }

    /**
     * Shows only the cursor.
     * @see TrackpadController#show()
     */
    public void showCursor() {
        cursor.show();
    }

    /**
     * Hides only the cursor.
     * @see TrackpadController#hide()
     */
    public void hideCursor() {
        cursor.hide();
    }

    public boolean isShown() {
        return layout.isShown();
    }

    protected boolean isPanelEnabled() {
        return panel.isLeftActive();
    }

    /**
     * The order here matters. mouseInput must exist before updateAcceleration and
     * updateSensitivity call it, and updateTransparency returns early until panel exists. The
     * overlay ends hidden with no stored bottom margins.
     */
    public void init(final RelativeLayout root,
                     final ServerInfoBean si,
                     final ZoomController insets,
                     final SparseCounter ticket,
                     final SharedPreferences settings,
                     final SessionInputListener sessionInputListener) {

        this.insets = insets;
        this.ticketer = ticket;

        final Context c = root.getContext();

        final LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (RelativeLayout) inflater.inflate(R.layout.trackpad, root, false);

        root.addView(layout, layout.getLayoutParams());

        final View backdrop = layout.findViewById(R.id.trackpad_touch_area);

        cursor = new CursorView(c, layout, insets);

        // Long press and fling drive the mouse input; scrolling is turned off.
        GestureTouchHandler ht = new GestureTouchHandler(c);
        ht.setLongPressEnabled(true);
        ht.setFlingEnabled(true);
        ht.setScrollEnabled(false);

        mouseInput = new TrackpadController2(c, si, this, sessionInputListener);

        //Move by gesture events.
        mouseInput.bindGestures(ht);

        // Stylus and mouse tool events are consumed even when not handled otherwise
        ChainedTouchListener chained = new ChainedTouchListener(ht,
                new StylusMotionListener(sessionInputListener, this.insets) {
                    @Override
                    public boolean onTouch(View view, MotionEvent ev) {
                        // Stylus and mouse-tool events count as handled even when the stylus
                        // listener declines them.
                        boolean processed = super.onTouch(view, ev);
                        if (!processed) {
                            boolean stylusEvent = MotionEventUtils.isStylusTool(ev);
                            boolean mouseEvent = MotionEventUtils.isMouseTool(ev);
                            processed = stylusEvent || mouseEvent;
                        }
                        return processed;
                    }
                }) {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A handled event that includes a finger pointer brings the cursor back, reloading
                // the default image if it was hidden.
                boolean handled = super.onTouch(v, event);
                if (handled) {
                    if (MotionEventUtils.hasToolType(event, MotionEvent.TOOL_TYPE_FINGER)) {
                        TrackpadController.this.showCursor();
                    }
                }
                return handled;
            }
        };

        backdrop.setOnTouchListener(chained);

        updateAcceleration();
        updateSensitivity();

        // The panel reads the cursor through mouseInput and writes positions through
        // dispatchHotkey, which maps them into video coordinates.
        panel = new MouseTrackpadController(layout, new TrackpadSettings() {

            @Override
            public float getCursorY() {
                return mouseInput.getPosY();
            }

            @Override
            public void setCursorPosition(int x, int y) {
               dispatchHotkey(x, y);
            }

            @Override
            public float getCursorX() {
                return mouseInput.getPosX();
            }
        }, settings, sessionInputListener, si.type);
        panel.createWidgets();

        updateTransparency();

        layout.setVisibility(View.GONE);
        bottomMargins.clear();
    }

    public void setBottomMargin(int ticket, int value) {
        // SparseIntArray.get returns 0 for unknown keys, so setting 0 for a new ticket does
        // nothing. Otherwise the new offset is the sum over all tickets plus the panel width when
        // its left side is active. For example, tickets holding 40 and 60 with a 120 px panel give
        // 220.
        if (bottomMargins.get(ticket) != value) {
            log.trace("set bottomMargin id:{}, value:{}", ticket, value);
            bottomMargins.put(ticket, value);
            ticketer.setCount(ticket, value);

            int offset     = sumBottomMargins();
            int panelWidth = panel.isLeftActive() ? panel.getDefaultWidth() : 0;
            mouseInput.setBottomOffset(offset + panelWidth);
        }
    }

    /**
     * Set bounds of primary screen
     *
     * @param width  the width of primary screen
     * @param height the height of primary screen
     */
    public void setSize(final int width, final int height) {
        log.trace("w:{}, h:{}", width, height);
        cursor.setScreenSize(width, height);
        mouseInput.setScreenSize(width, height);
    }

    public void destroy() {
        panel.destroyWidgets();
        cursor.release();
    }

    /**
     * Builds fresh MATCH_PARENT params on each call, so a margin set earlier on the other edge is
     * dropped. Gravity is compared exactly, so only Gravity.TOP or Gravity.BOTTOM alone sets a
     * margin.
     */
    public void setVerticalMargin(int gravity, int value) {
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );

        switch (gravity) {
            case Gravity.TOP:
                rp.topMargin = value;
                break;
            case Gravity.BOTTOM:
                rp.bottomMargin = value;
                break;
        }

        layout.setLayoutParams(rp);
    }

    /**
     * The mouse keys keep bound px above the picture's bottom, less the trackpad's own bottom margin.
     */
    public void setBottomBound(int bound) {
        // For example, bound 300 with a 50 px layout bottom margin gives 250; results below 0
        // become 0.
        panel.setBottomBound(Math.max(0, bound - ((RelativeLayout.LayoutParams) layout.getLayoutParams()).bottomMargin));
    }

    public void resetMouseSpeed() {
        mouseInput.centerCursor();
    }

    public void placeWidget(WidgetPosition.ViewType view, int x, int y) {
        panel.setWidgetPosition(view, x, y);
    }

    public void setRemoteControl(final CursorModeController control) {
        this.remoteControl = control;
    }

    private int sumBottomMargins() {
        int          sum  = 0;
        final SparseIntArray array = bottomMargins;
        for (int i = 0; i < array.size(); i++) {
            int key = array.keyAt(i);
            sum += array.get(key);
        }
        return sum;
    }

    /**
     * @param x screen x
     * @param y screen y
     */
    public void dispatchHotkey(int x, int y) {
        // Maps screen coordinates through the current zoom model into video coordinates and stores
        // them in the shared PointerPosition instance.
        final ZoomModel transformer = insets.getModel();
        //由螢幕座標轉成影像座標, 傳遞給Hotkey部分
        PointerPosition.getInstance().setPosition(ZoomPoints.toPointF(transformer.mapToVideo(x, y)));
    }

    private void updateAcceleration() {
        // Maps the 0..100 setting to 0..4, e.g. 50 gives 2.0.
        float p = getValue(TrackpadOption.ACCELERATION);
        mouseInput.setAcceleration(4f * p / 100f);
    }

    private void updateSensitivity() {
        // Maps 0..100 to 0.5..1.5 with 1.0 at 50, e.g. 80 gives 1.3.
        float p = getValue(TrackpadOption.SENSITIVITY);
        mouseInput.setSensitivity(1.0f + (p - 50f) / 100f);
    }

    private void enablePanel() {
        panel.refreshWidgets();

        // Key 102 in the counter holds the panel width; disablePanel, show and hide write the same
        // key.
        ticketer.setCount(102, panel.getDefaultWidth());
        mouseInput.setBottomOffset(panel.getDefaultWidth());
    }

    private void updateTransparency() {
        if(panel==null){
            return;
        }
        // Worked values: 0 gives 1.0, 50 gives 0.55 and 100 gives 0.1.
        int transparency = getValue(TrackpadOption.TRANSPARENCY);
        // Map transparency 0..100 to alpha 1.0..0.1
        float mappedAlpha = transparency > 0
                ? (100.0f - transparency) * 0.9f / 100.0f + 0.1f
                : 1.0f;
        float actualAlpha = mappedAlpha > 1.0f ? 1.0f : mappedAlpha;
        panel.setScale(actualAlpha);
    }

    private void disablePanel() {
        panel.release();

        ticketer.setCount(102, 0);
        mouseInput.setBottomOffset(0);
    }

    /**
     * Moves only the on-screen image; the input's own position is not touched here.
     */
    protected void moveCursor(int x,int y){
        cursor.setPosition(x,y);
    }


    /**
     * @see CursorView#hide()
     */
    public void hide() {
        // Hands the cursor back to the remote side first, then hides the overlay. The panel is
        // released and its reserved offset zeroed only when the mouse key setting is on, and the
        // stored setting is left as it is. The listener hears false last.
        if (remoteControl != null)
            remoteControl.restoreCursor();

        layout.setVisibility(View.GONE);
        if (settings.isMouseKeyInfoShown()) {
            panel.release();

            ticketer.setCount(102, 0);
            mouseInput.setBottomOffset(0);
        }

        cursor.hide();
        if (visibilityListener != null)
            visibilityListener.onVisibilityChanged(false);
    }


    public void show() {
        // Mirrors hide(): suspends the remote cursor and reserves the panel width again when
        // enabled. It also recenters the input cursor on every show before the image appears.
        if (remoteControl != null) {
            remoteControl.suspendCursor();
        }

        layout.setVisibility(View.VISIBLE);
        if (settings.isMouseKeyInfoShown()) {
            panel.refreshWidgets();

            ticketer.setCount(102, panel.getDefaultWidth());
            mouseInput.setBottomOffset(panel.getDefaultWidth());
        }

        mouseInput.centerCursor();

        cursor.show();
        if (visibilityListener != null)
            visibilityListener.onVisibilityChanged(true);
    }

    public SessionEvent getCursorPresenter() {
        return cursor.getCursorPresenter();
    }

    /**
     * @param id  Trackpad setting item
     * @param value @see {@link TrackpadOption}
     */
    @Override
    public void setValue(TrackpadOption id, int value) {
        // Values are clamped to 0..100 before any branch stores them, e.g. 150 becomes 100 and -5
        // becomes 0.
        value = value > 100 ? 100 : value;
        value = value < 0 ? 0 : value;

        if (id == TrackpadOption.TRANSPARENCY) {
            settings.setButtonTransparency(value);
            // Coalesces bursts: a pending update is removed and posted again, so only the last
            // value within 50 ms is applied, while the stored setting is saved at once.
            if(delayTransparency) {
                if (null == transparencyUpdate) {
                    transparencyUpdate = new Runnable() {
                        @Override
                        public void run() {
                            updateTransparency();
                        }
                    };
                } else {
                    handler.removeCallbacks(transparencyUpdate);
                }
                handler.postDelayed(transparencyUpdate, 50L);
            } else {
                updateTransparency();
            }
        } else if (id == TrackpadOption.SENSITIVITY) {
            this.settings.setSensitivity(value);
            //Update sensitive right now.
            updateSensitivity();
        } else if (id == TrackpadOption.ACCELERATION) {
            this.settings.setAcceleration(value);
            updateAcceleration();
        } else if (TrackpadOption.MOUSEPANEL == id) {
            // Only exactly 1 enables the panel; every other clamped value disables it.
            boolean enabled = 1 == value ? true : false;
            settings.setMouseKeyInfoShow(enabled);
            if (enabled) {
                enablePanel();
            } else {
                disablePanel();
            }
        } else {
            log.error("To be implemented");
        }
    }

    /**
     * @param id  Trackpad setting item
     */
    @Override
    public int getValue(TrackpadOption id) {
        // Unlisted options are logged and read as 0.
        switch (id) {
            case SENSITIVITY:
                return settings.getSensitivity();
            case ACCELERATION:
                return settings.getAcceleration();
            case TRANSPARENCY:
                return settings.getButtonTransparency();
            case MOUSEPANEL:
                return settings.isMouseKeyInfoShown() ? 1 : 0;
        }
        log.error("Unsupported type");
        return 0;
    }

    /**
     * Called with true at the end of show() and false at the end of hide(); there is one listener,
     * replaced by each setVisibilityListener call.
     */
    static public interface VisibilityListener {
        void onVisibilityChanged(boolean show);
    }

    public void setVisibilityListener(VisibilityListener listen){
        this.visibilityListener=listen;
    }


}
