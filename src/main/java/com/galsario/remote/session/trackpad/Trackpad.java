/*
 * Builds and drives the trackpad mode. init inflates the trackpad layout into a container,
 * connects a gesture detector to a RemoteCursor, adds a MousePanel and an overlay, and applies the
 * stored settings. init must run before any other method, since every view and helper is created
 * there. Switching visibility updates the native option, the panel, zoom padding, the cursor's
 * bottom offset and the overlay together, then tells the state listener; show and setVisible take
 * the trackpad off screen, while hide puts it on. Settings and the shown flag are kept in
 * SharedPreferences, and bottom insets reported by type are summed into the panel margin and the
 * cursor offset.
 */
package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.Region;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.gesture.GestureDetector;
import com.galsario.remote.gesture.MultiGestureDetector;
import com.galsario.remote.hotkey.PointerPosition;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.player.SessionEventHandler.TouchMode;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.session.trackpad.MousePanel.Layout;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.StZoomPaddingManager;

import app.touch.DelegatingTouchListener;
import app.zoom.ZoomController;
import app.zoom.ZoomModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Trackpad implements TrackpadSettings.ITrackpadSettingsChanger{

    /**
     * Told each time the trackpad shows or hides, and when its mouse-panel layout changes.
     */
    public interface TrackpadStateChangeListener {
        void onStateChanged(boolean visible, Layout layout);
    }

    private final static Logger LOGGER      = LoggerFactory.getLogger("ST-Trackpad");

    /**
     * Outside handler that receives the two-finger tap message and runs the delayed transparency
     * update.
     */
    Handler handler;
    RelativeLayout trackpadView;
    RemoteCursor remoteCursor;
    private View padView;
    private MousePanel mousePanel;
    private TrackpadOverlay overlay;
    private TrackpadSettingsPopup settings;
    private ZoomController zoomManager;
    private StZoomPaddingManager zoomPaddingManager;

    /**
     * Bottom inset height per inset type. The entry under key 1 counts toward the panel margin but
     * is left out of the cursor's bottom offset, and it also sets how far an open settings popup
     * moves on scroll.
     */
    private final SparseIntArray mouseButtonLayouts = new SparseIntArray();

    private SharedPreferences preferences;
    private TrackpadStateChangeListener stateChangeListener;
    private static final String enabledKey = "TRACKPAD_ENABLED";
    
    private boolean pendingUpdate = false;
    private Runnable pendingRunnable = null;

    private final View.OnTouchListener touchListener = new TrackpadTouchListener(this);

    public Trackpad(Handler handler)
    {
        this.handler=handler;//support outside handler deliver the message。
    }
    public void init(RelativeLayout container, ServerInfoBean infoBean, ZoomController zoomController, StZoomPaddingManager paddingManager) {
        zoomManager = zoomController;
        zoomPaddingManager = paddingManager;

        Context context = container.getContext();
        preferences = Common.getPreferences(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        trackpadView = (RelativeLayout) inflater.inflate(R.layout.trackpad, container, false);
        container.addView(trackpadView, trackpadView.getLayoutParams());

        padView = trackpadView.findViewById(R.id.trackpad_pad);

        overlay = new TrackpadOverlay(context, trackpadView, this);

        GestureDetector detector = new GestureDetector(context);
        detector.setScrollEnabled(false);
        detector.setPinchEnabled(false);

        // The two-finger tap shortcut is wired only when the server has no camera enabled and the
        // preference is on; the tap sends message 101, with arg 1 and GESTURE_MODE, to the outside
        // handler.
        if (!infoBean.isEnableCamera() && preferences.getBoolean("SP_KEY_2FINGER_SWITCH_TRACKPAD", false)) {
            detector.setOnFingerTapListener(new MultiGestureDetector.OnFingerTapListener() {
                @Override
                public void onFingerTap(MotionEvent e) {
                    handler.obtainMessage(101, 1, 0, TouchMode.GESTURE_MODE).sendToTarget();
                }
            });
        }

        remoteCursor = new RemoteCursor(context, infoBean,this);
        remoteCursor.setGestureDetector(detector);
        padView.setOnTouchListener(new DelegatingTouchListener(detector));

        applyAcceleration();
        applySensitivity();

        // A stored layout index outside 0..4 throws here.
        Layout layout = Layout.values()[getLayoutIndex()];

        mousePanel = new MousePanel(trackpadView, this, layout);
        mousePanel.attachPanel();
        mousePanel.setOnDoubleClickListener(new MousePanel.OnDoubleClickListener() {
            
            @Override
            public void onDoubleClick(MotionEvent event) {
                remoteCursor.getMouseHandler().handleDoubleClick(event);
            }
            
        });

        // Runs after attachPanel, so the stored alpha goes straight onto the inflated panel view.
        applyTransparency();

        trackpadView.setVisibility(View.GONE);
        
        // Clear the stored bottom insets
        mouseButtonLayouts.clear();

        settings = new TrackpadSettingsPopup(context, this);
        // trackpadView was just set to GONE, so this stores false as the enabled flag.
        saveEnabledState();
    }

    public void destroy(){
         mousePanel.detachPanel();
         overlay.destroy();
    }

    public void showOverlay() {
        overlay.show();
    }

    public void resetCursor() {
        remoteCursor.reset();
    }

    public void hideOverlay() {
        overlay.hide();
    }

    /**
     * Keeps the overlay and the cursor in step with a scroll, and moves an open settings popup by
     * the key 1 inset, which defaults to 0.
     */
    public void onScrollOffset(int dx, int dy) {
        overlay.onScroll(dx, dy);
        remoteCursor.onScroll(dx, dy);
        
        if (settings.isShowing()) {
            settings.moveByOffset(mouseButtonLayouts.get(1, 0));
        }
    }

    public int getPanelWidth() {
        return trackpadView.isShown() ? mousePanel.getDefaultWidth() : 0;
    }
    
    public int getPanelHeight() {
        return trackpadView.isShown() ? mousePanel.getButtonWidth() : 0;
    }
    
    public Region getUiRegion() {
        return mousePanel.getUiRegion();
    }
    
    public int getLeftOffset() {
        return mousePanel.getLeftOffset();
    }
    
    public int getRightOffset() {
    	return mousePanel.getRightOffset();
    }

    public void setDataReceiver(DataMessageReceiver receiver){
        overlay.setReceiver(receiver);
    }

    // Hides the trackpad and saves the state
    public void show() {
        setVisible(true);
    }

    // Hides the trackpad; the flag tells whether to save the state
    public void setVisible(boolean visible) {
        // Whatever the argument, this hides the trackpad, clears zoom padding and the cursor's
        // bottom offset, and reports not visible; the argument only decides whether the hidden
        // state is stored.
        JNILib.nativeSetOption(6, 0);
        trackpadView.setVisibility(View.GONE);
        mousePanel.hide();
        zoomPaddingManager.putPadding(0,0);
        remoteCursor.setBottomOffset(0);
        overlay.hide();

        if (stateChangeListener != null) {
            stateChangeListener.onStateChanged(false, mousePanel.getLayout());
        }
        
        if(visible) {
            saveEnabledState();
        }
    }

    // Shows the trackpad and saves the state
    public void hide() {
        // Puts the trackpad on screen and sets padding and cursor offset to the panel's left
        // offset, which is nonzero only for LAYOUT1 and LAYOUT2. The cursor is reset and the shown
        // state is always stored.
        JNILib.nativeSetOption(6, 1);
        trackpadView.setVisibility(View.VISIBLE);
        mousePanel.show();
        zoomPaddingManager.putPadding(0,mousePanel.getLeftOffset());
        remoteCursor.reset();
        remoteCursor.setBottomOffset(mousePanel.getLeftOffset());
        overlay.show();
        
        if (stateChangeListener != null) {
            stateChangeListener.onStateChanged(true, mousePanel.getLayout());
        }

        saveEnabledState();
    }

    /**
     * Rebuilds the panel in the new layout, shown, and recomputes the cursor offset from the
     * stored insets. Example: with insets {1: 40, 2: 30} and a LAYOUT1 panel whose 50 dp is 150
     * px, the offset is 70 + 150 - 40 = 180.
     */
    public void setLayout(Layout layout) {
        mousePanel.setLayout(layout);
        zoomPaddingManager.putPadding(0,mousePanel.getLeftOffset());
        
        if (stateChangeListener != null) {
            stateChangeListener.onStateChanged(isShown(), layout);
        }
        
        // Sum of all bottom insets, without the one stored under key 1
        int oldInset = mouseButtonLayouts.get(1, 0);
        int bottomInset = 0;
        for (int i = 0; i < mouseButtonLayouts.size(); i++) {
            bottomInset += mouseButtonLayouts.get(mouseButtonLayouts.keyAt(i));
        }
        remoteCursor.setBottomOffset(bottomInset + mousePanel.getLeftOffset() - oldInset);
    }   

    public Layout getLayout() {
        return mousePanel.getLayout();
    }

    public void toggleSettings(View target) {
        if (settings.isShowing()) {
            settings.dismiss();
        } else {
            settings.show(target);
        }
    }

    public boolean isShown() {
        return trackpadView.isShown();
    }
    
    /**
     * View.isShown is false while the trackpad or any ancestor is hidden, so the stored flag
     * follows the actual on-screen state; commit writes synchronously.
     */
    private void saveEnabledState() {
        preferences.edit().putBoolean(enabledKey, isShown()).commit();
    }
    
    /**
     * A stored true calls hide, which is what puts the trackpad on screen.
     */
    public void restoreVisibility() {
        if (preferences.getBoolean(enabledKey, false)) {
            hide();
        }
    }
    
    public void setStateChangeListener(TrackpadStateChangeListener listener) {
        stateChangeListener = listener;
    }

    /**
     * Maps a view coordinate through the zoom model into video coordinates and stores it in the
     * shared PointerPosition.
     */
    public void onTouchAt(int x, int y){
        ZoomModel.Point p = zoomManager.getModel().mapToVideo(x, y);
        PointerPosition.getInstance().setPosition(new PointF(p.x, p.y));
    }

    /**
     * @param type Type of bottom inset to update
     * @param height Height of bottom inset
     */
    public void updateBottomInset(int type, int height) {
        // All stored heights, key 1 included, are summed into the panel's bottom margin, while the
        // cursor offset drops key 1 and adds the panel's left offset; zoom padding gets only this
        // one type and height. Example: with {1: 40} already stored, updateBottomInset(2, 30) sets
        // the margin to 70 and the cursor offset to 30 plus the left offset.
        mouseButtonLayouts.put(type, height);
        
        // Sum of all bottom insets, without the one stored under key 1
        int oldInset = mouseButtonLayouts.get(1, 0);
        
        int bottomInset = 0;
        for (int i = 0; i < mouseButtonLayouts.size(); i++) {
            bottomInset += mouseButtonLayouts.get(mouseButtonLayouts.keyAt(i));
        }
        mousePanel.setBottomMargin(bottomInset);
        remoteCursor.setBottomOffset(bottomInset + mousePanel.getLeftOffset() - oldInset);
        zoomPaddingManager.putPadding(type, height);
    }

    /**
     * Alpha falls from 1 toward 0.1 as the setting rises: 0 keeps full opacity, 50 gives 0.1 + 0.9
     * * 50 / 100 = 0.55 and 100 gives 0.1.
     */
    final void applyTransparency() {
        int transparencyValue=getSettingValue(TYPE.TRANSPARENCY);
        float alphaValue=1f;
        if(transparencyValue>0){
            //transversal: from 0~100 to 1~0.1
            float tempValue=0.1f+0.9f*(100-transparencyValue)/100;
            alphaValue=(tempValue>1)?1:tempValue;
        }

        mousePanel.setAlpha(alphaValue);
    }

    private void applySensitivity(){
        // Example: a stored 80 gives 1 + 30 / 100 = 1.3.
        int configValue=getSettingValue(TYPE.SENSITIVITY);
        //configValue is from 0~50~100 to sensitivity 0.5~1~1.5
        float sensitivity=1+ (configValue-50)/100f;
        remoteCursor.setSensitivity(sensitivity);
    }

    private void applyAcceleration(){
        int accelrationValue=getSettingValue(TYPE.ACCELERATION);
        // The integer product is taken first, so 50 gives 200 / 100.0 = 2.0 and 100 gives 4.0.
        float acceleration=accelrationValue*4/100.0f;//0~4
        remoteCursor.setAcceleration(acceleration);
    }
    @Override
    public void setSettingValue(TYPE type, int value) {
        // Values are clamped to 0..100 and written with commit before being applied, so
        // getSettingValue reads the new value at once.
        if(value>100) value = 100;
        if(value<0) value = 0;
        if(type==TYPE.TRANSPARENCY){
            //defVal=0
            preferences.edit().putInt("SP_KEY_TRACKPAD_MOUSE_BUTTON_TRANSPARENCY", value).commit();
            // Reuses one runnable: an earlier post is removed and it is posted again 50 ms out, so
            // a burst of changes leaves one pending run.
            if (pendingUpdate) {
                if (pendingRunnable == null) {
                    pendingRunnable = new ApplyTransparencyTask(this);
                } else {
                    handler.removeCallbacks(pendingRunnable);
                }
                handler.postDelayed(pendingRunnable, 50);
            } else {
                applyTransparency();
            }
        }else if(type==TYPE.SENSITIVITY){
            //defVal=50
            preferences.edit().putInt("SP_KEY_TRACKPAD_MOUSE_SENSITIVITY", value).commit();
            applySensitivity();
        }else if(type==TYPE.ACCELERATION){
            //defVal=50
            preferences.edit().putInt("SP_KEY_TRACKPAD_MOUSE_ACCELERATION", value).commit();
            applyAcceleration();
        }
    }

    @Override
    public int getSettingValue(TYPE type) {
        int res=0;
        switch(type){
            case TRANSPARENCY:
                res=preferences.getInt("SP_KEY_TRACKPAD_MOUSE_BUTTON_TRANSPARENCY",0);//from 0 to 100
                break;
            case SENSITIVITY:
                res=preferences.getInt("SP_KEY_TRACKPAD_MOUSE_SENSITIVITY",50);
                break;
            case ACCELERATION:
                res=preferences.getInt("SP_KEY_TRACKPAD_MOUSE_ACCELERATION",50);
                break;
        }
        return res;
    }

    @Override
    public void setLayoutIndex(int index) {
        // The index is stored before the lookup, so an index outside 0..4 is still written;
        // values()[index] then throws, only a warning is logged, and the current layout stays.
        try {
            preferences.edit().putInt("SP_KEY_TRACKPAD_MOUSE_LAYOUT", index).commit();
            setLayout(Layout.values()[index]);
        } catch (ArrayIndexOutOfBoundsException e) {
            LOGGER.warn("Trackpad::setTrackpadMouseLayout",e);
        }
    }

    @Override
    public int getLayoutIndex() {
        return preferences.getInt("SP_KEY_TRACKPAD_MOUSE_LAYOUT", 0);
    }
    protected float getCursorX(){
        return remoteCursor.getCursorX();
    }
    protected float getCursorY(){
        return remoteCursor.getCursorY();
    }

    protected void moveCursorOverlay(int x,int y){
        overlay.moveCursor(x,y);
    }
    protected  boolean isLeftButtonHeld(){
        return mousePanel.isLeftPressed();
    }
    protected ZoomController getZoomController(){
        return zoomManager;
    }

    /**
     * Returns the same TrackpadTouchListener instance, built with this trackpad, on every call.
     */
    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }
}
