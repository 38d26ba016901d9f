/*
 * Shows a pair of on-screen left and right mouse buttons over the trackpad and turns touches on
 * them into remote mouse button events at the trackpad's cursor position. Touches on each button
 * go through onTouch, which updates the button's highlight and hands the event to that button's
 * gesture detector. The detector callbacks send a click on a single tap, hold the button down on a
 * long press, and release a held button on a double tap. leftPressed and rightPressed record a
 * held button and are mirrored in each button's selected state. attachPanel must run before
 * anything that touches the buttons, such as show, hide, releaseButtons or getButtonWidth.
 */
package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.graphics.Region;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsario.remote.gesture.GestureDetector;
import com.galsario.remote.gesture.GestureListener;
import com.galsario.remote.gesture.TapListener;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.InputEventHelper;
import com.galsario.remote.utils.ViewUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MousePanel implements View.OnTouchListener {

    /**
     * Where the mouse buttons sit (trackpad_mousepanel_1 .. 5).
     */
    public enum Layout {
        LAYOUT1,
        LAYOUT2,
        LAYOUT3,
        LAYOUT4,
        LAYOUT5
    }

    public interface OnDoubleClickListener {
        void onDoubleClick(MotionEvent event);
    }

    private final static Logger LOGGER      = LoggerFactory.getLogger("ST-View");

    private final RelativeLayout parentView;
    private ViewGroup panelView;

    private Context context;
    private Layout layout;
    private float alpha = 1f;
    private int bottomMargin;

    /**
     * True only while a long press holds the button down on the remote side; a later single tap,
     * double tap or releaseButtons clears it.
     */
    boolean leftPressed = false;
    boolean rightPressed = false;

    ImageView leftButton;
    ImageView rightButton;

    Trackpad trackpad;

    private GestureDetector leftDetector;
    private GestureDetector rightDetector;
    OnDoubleClickListener doubleClickListener;

    public MousePanel(RelativeLayout view, Trackpad trackpad, Layout layout) {
        this.context = view.getContext();
        this.parentView = view;
        this.trackpad = trackpad;
        this.layout = layout;

        leftDetector = new GestureDetector(context);
        leftDetector.setOnGestureListener(
                new GestureListener() {

                    @Override
                    public boolean onLongPress(MotionEvent e) {
                        pressLeftButton();
                        return true;
                    }

                    @Override
                    public boolean onSingleTap(MotionEvent e) {
                        toggleLeftButton();
                        return true;
                    }

                }
        );
        
        // doubleClickListener must be set before the first double tap on the left button, since it
        // is called without a null check.
        leftDetector.setOnTapListener(new TapListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                doubleClickListener.onDoubleClick(e);
                
                // Release a held left button
                if (leftPressed) {
                    leftPressed = false;
                    InputEventHelper.sendMouseEvent(6, (int) trackpad.getCursorX(), (int) trackpad.getCursorY(), 0);
                    leftButton.setSelected(false);
                }
                
                return true;
            }
            
        });

        rightDetector = new GestureDetector(context);
        rightDetector.setOnGestureListener(
                new GestureListener() {

                    @Override
                    public boolean onLongPress(MotionEvent e) {
                        pressRightButton();
                        return true;
                    }

                    @Override
                    public boolean onSingleTap(MotionEvent e) {
                        toggleRightButton();
                        return true;
                    }
                }
        );
        
        rightDetector.setOnTapListener(new TapListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                
                // Release a held right button
                if (rightPressed) {
                    rightPressed = false;
                    InputEventHelper.sendMouseEvent(9, (int) trackpad.getCursorX(), (int) trackpad.getCursorY(), 0);
                    rightButton.setSelected(false);
                }
                return true;
            }
        });
    }

    /**
     * Inflates one of five layouts into the parent, wires both buttons to this listener and adds
     * the panel hidden. Each button's highlight is restored from its held flag, so a held button
     * stays marked when setLayout rebuilds the panel.
     */
    public void attachPanel() {
        int resource;
        
        switch (layout) {
            case LAYOUT1:
                resource = R.layout.trackpad_mousepanel_1;
                break;
            case LAYOUT2:
                resource = R.layout.trackpad_mousepanel_2;
                break;
            case LAYOUT3:
                resource = R.layout.trackpad_mousepanel_3;
                break;
            case LAYOUT4:
                resource = R.layout.trackpad_mousepanel_4;
                break;
            case LAYOUT5:
                resource = R.layout.trackpad_mousepanel_5;
                break;
            default:
                resource = R.layout.trackpad_mousepanel_1;
                break;
        }
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Inflating against the parent without attaching gives the panel RelativeLayout layout
        // parameters, which setBottomMargin later casts to.
        panelView = (ViewGroup) inflater.inflate(resource, parentView, false);

        leftButton = (ImageView) panelView.findViewById(R.id.imageLButton);
        
        leftButton.setSelected(leftPressed);
        
        leftButton.setOnTouchListener(this);

        rightButton = (ImageView) panelView.findViewById(R.id.imageRButton);
        rightButton.setSelected(rightPressed);
        rightButton.setOnTouchListener(this);
        
        panelView.setVisibility(View.GONE);
        
        // Reapplies the last stored alpha, since a setAlpha call made before attach only records
        // the value.
        setAlpha(alpha);

        parentView.addView(panelView);
    }

    public void detachPanel() {
        parentView.removeView(panelView);
        panelView = null;
    }

    /**
     * View.isShown is true only when the panel and every ancestor are visible, so a hidden
     * trackpad view also makes this false.
     */
    public boolean isPanelShown() {
        return panelView != null ? panelView.isShown() : false;
    }
    
    public boolean isLeftPressed() {
        return leftPressed;
    }

    public boolean isRightPressed() {
        return rightPressed;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        if (panelView != null) {
            panelView.setAlpha(alpha);
        }
    }
    
    /**
     * The margin is stored only while a panel exists, so a value given before attachPanel is
     * dropped; setLayout reuses the stored value after rebuilding.
     */
    public void setBottomMargin(int bottomMargin){
        if(panelView != null){
            this.bottomMargin = bottomMargin;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
            params.bottomMargin = bottomMargin;
            panelView.setLayoutParams(params);
        }
    }

    /**
     * Only LAYOUT1 and LAYOUT2 reserve space, at the fixed 50 dp default width, and only while the
     * panel is shown; every other layout gives 0.
     */
    public int getLeftOffset() {
        int panelWidth = 0;
        if (isPanelShown()){
            switch (layout) {
            case LAYOUT1:
            case LAYOUT2:
                panelWidth = getDefaultWidth();
                break;

            default:
                break;
            }
        }
        return panelWidth;
    }
    
    /**
     * Only LAYOUT3 and LAYOUT5 reserve space here, using the measured button width; LAYOUT4
     * reserves nothing on either side.
     */
    public int getRightOffset() {
        int panelWidth = 0;
        if (isPanelShown()){
            switch (layout) {
            case LAYOUT3:
            case LAYOUT5:
                panelWidth = getButtonWidth();
                break;

            default:
                break;
            }
        }
        return panelWidth;
    }

    /**
     * Returns true for every touch so the button keeps receiving the rest of its gesture. On
     * release, a held button keeps its highlight, so it stays lit until a tap, a double tap or
     * releaseButtons lets it go.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.imageLButton:
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    v.setSelected(true);
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (!leftPressed) {
                        v.setSelected(false);
                    }
                }
                leftDetector.onTouch(v, event);
                break;
            case R.id.imageRButton:
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    v.setSelected(true);
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (!rightPressed) {
                        v.setSelected(false);
                    }
                }
                rightDetector.onTouch(v, event);
                break;
            default:
        }

        return true;
    }

    /**
     * Tapping a held left button only releases it. Otherwise a full press and release (5 then 6)
     * is sent as a click, and the trackpad records the cursor position through onTouchAt.
     */
    final void toggleLeftButton() {

        float x = trackpad.getCursorX();
        float y = trackpad.getCursorY();

        // 5: left button down, 6: left button up
        if (leftPressed) {
            leftPressed = false;
            leftButton.setSelected(false);
            InputEventHelper.sendMouseEvent(6, (int) x, (int) y, 0);
        } else {
            InputEventHelper.sendMouseEvent(5, (int) x, (int) y, 0);
            InputEventHelper.sendMouseEvent(6, (int) x, (int) y, 0);
            trackpad.onTouchAt((int) x, (int) y);
        }
    }

    /**
     * Works like the left button, with codes 8 and 9, but never calls onTouchAt.
     */
    final void toggleRightButton() {

        float x = trackpad.getCursorX();
        float y = trackpad.getCursorY();

        // 8: right button down, 9: right button up
        if (rightPressed) {
            rightPressed = false;
            rightButton.setSelected(false);
            InputEventHelper.sendMouseEvent(9, (int) x, (int) y, 0);
        } else {
            InputEventHelper.sendMouseEvent(8, (int) x, (int) y, 0);
            InputEventHelper.sendMouseEvent(9, (int) x, (int) y, 0);
        }
    }
    
    /**
     * Any highlighted button is released before the visibility changes, so show and hide both
     * leave no button down on the remote side.
     */
    public void show(){
        releaseButtons();
        if (panelView != null){
            panelView.setVisibility(View.VISIBLE);
        }
    }
    
    public void hide(){
        releaseButtons();
        if (panelView != null){
            panelView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends only the down event; the matching up comes from a later tap, double tap or
     * releaseButtons.
     */
    final void pressLeftButton() {
        leftPressed = true;
        InputEventHelper.sendMouseEvent(5, (int) trackpad.getCursorX(), (int) trackpad.getCursorY(), 0);
    }

    final void pressRightButton() {
        rightPressed = true;

        InputEventHelper.sendMouseEvent(8, (int) trackpad.getCursorX(), (int) trackpad.getCursorY(), 0);
    }
    
    /**
     * 50 dp converted to pixels for this context's display.
     */
    public int getDefaultWidth() {
        return ViewUtil.dpToPx(context, 50);
    }
    
    /**
     * getWidth is 0 before the button has been laid out, so the 50 dp default is used instead and
     * a warning is logged.
     */
    public int getButtonWidth() {
        int width;
        
        width = leftButton.getWidth();
        
        if (width == 0){
            width = ViewUtil.dpToPx(context, 50);
            LOGGER.warn("MousePanel::getWidth getWidth from View failed");
        }
        
        return width;
    }
    
    /**
     * Returns a new empty Region; the left button's bounds only go to the debug log.
     */
    public Region getUiRegion(){
        Region re = new Region();
        LOGGER.debug("MousePanel::getUiRegion "
                        +"left:"+leftButton.getLeft()
                        +" top:"+leftButton.getTop()
                        +" right:"+leftButton.getRight()
                        +" bottom:"+leftButton.getBottom()
                        );
        return re;
    }

    public Layout getLayout() {
        return layout;
    }
    
    /**
     * The rebuilt panel is shown straight away, whatever the old one's visibility was, and gets
     * the last stored bottom margin. Held flags survive the rebuild and show in the new buttons'
     * highlights.
     */
    public void setLayout(Layout layout){
        this.layout = layout;
        detachPanel();
        attachPanel();
        panelView.setVisibility(View.VISIBLE);
        setBottomMargin(bottomMargin);
    }
    
    /**
     * Keys on the highlight rather than the held flag, so a button highlighted by a touch still in
     * progress also gets an up event. For example, a held left button is selected, so code 6 is
     * sent and both the flag and the highlight are cleared.
     */
    public void releaseButtons() {
        float x = trackpad.getCursorX();
        float y = trackpad.getCursorY();
        if (leftButton.isSelected()) {
            leftPressed = false;
            InputEventHelper.sendMouseEvent(6, (int) x, (int) y, 0);
            leftButton.setSelected(false);
        }
        if (rightButton.isSelected()) {
            rightPressed = false;
            InputEventHelper.sendMouseEvent(9, (int) x, (int) y, 0);
            rightButton.setSelected(false);
        }
    }

    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        this.doubleClickListener = listener;
    }
}
