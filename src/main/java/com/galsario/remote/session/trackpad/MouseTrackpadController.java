/*
 * Drives two on-screen mouse key widgets, left and right, turning touches on them into mouse
 * events that go to the session input listener at the current cursor position. Each widget's touch
 * listener updates its selected look and passes the event to its own gesture handler, whose
 * listener sends one flag from pressDown and another from tapUp. A long press locks the key: no
 * further press is sent, and the next touch or tap sends the single release and unlocks it.
 * createWidgets must run before the methods that use the widgets. destroyWidgets drops them, while
 * the lock flags and scale stay for the next createWidgets.
 */
package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.input.mouse.MouseData;
import com.galsario.remote.session.widgetview.WidgetPosition;
import com.galsario.remote.session.widgetview.mouse.LeftKeyPositionRule;
import com.galsario.remote.session.widgetview.mouse.LeftMouseKeyStore;
import com.galsario.remote.session.widgetview.mouse.MouseKeyViewCreator;
import com.galsario.remote.session.widgetview.mouse.RightKeyPositionRule;
import com.galsario.remote.session.widgetview.mouse.RightMouseKeyStore;
import com.galsario.remote.session.widgetview.mouse.TrackpadController;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.utils.gesture.GestureTouchHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MouseTrackpadController {
    private final Logger logger = LoggerFactory.getLogger("ST-Trackpad");
    private final Context context;
    private final RelativeLayout container;
    private final TrackpadSettings settings;
    private final SharedPreferences preferences;
    private final SessionInputListener inputSender;
    private final int gridSize;

    /**
     * Kept so that createWidgets can apply the last scale as alpha to newly made widgets.
     */
    private float scale = 1;

    // to track multi-touch W/A state
    private boolean leftLocked = false;
    /**
     * Each flag is true from a long press until the next down or single tap on that key. While it
     * is true, pressDown sends nothing and tapUp calls unlockDrag instead of sending its flag.
     */
    private boolean rightLocked = false;

    private TrackpadController leftMouse;
    private TrackpadController rightMouse;

    /**
     * Both handlers are made once in the constructor and are reused across destroyWidgets and
     * createWidgets.
     */
    private final GestureTouchHandler leftGesture;
    private final GestureTouchHandler rightGesture;

    public MouseTrackpadController(RelativeLayout container, TrackpadSettings settings, SharedPreferences preferences,
                                   SessionInputListener inputSender, int gridSize) {
        this.context = container.getContext();
        this.container = container;
        this.settings = settings;
        this.preferences = preferences;
        this.inputSender = inputSender;
        this.gridSize = gridSize;

        leftGesture = new GestureTouchHandler(context);
        // Left key: pressDown sends flag 1, and tapUp and unlockDrag send flag 2. Release events
        // set only the flag, so every other field comes from the builder's last press.
        leftGesture.setGestureListener(new GestureTouchHandler.NoOpGestureListener() {
            // no allocation decl
            private final MouseData.MouseDataBuilder builder = new MouseData.MouseDataBuilder();

            private void pressDown() {
                if (leftLocked) {
                    return;
                }
                // The cursor is read as floats and written back as ints, which truncates it, e.g.
                // 10.7 becomes 10. Only the left key writes the cursor back.
                final float x = settings.getCursorX();
                final float y = settings.getCursorY();
                builder.setX(x).setY(y).setPointerId(0);
                inputSender.onMouseEvent(builder.setFlag(1).build());
                settings.setCursorPosition((int) x, (int) y);
            }

            private void tapUp() {
                if (leftLocked) {
                    // On a locked key the tap ends the lock, and unlockDrag sends the one release
                    // and clears the highlight that the touch listener kept on.
                    unlockDrag();
                } else {
                    inputSender.onMouseEvent(builder.setFlag(2).build());
                }
            }

            private void lockDrag() {
                leftLocked = true;
            }

            private void unlockDrag() {
                // The guard ensures that one lock produces exactly one release event.
                if (!leftLocked) {
                    return;
                }
                leftLocked = false;
                leftMouse.getImageView().setSelected(false);
                inputSender.onMouseEvent(builder.setFlag(2).build());
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Every new touch goes through tapUp. A locked key is released here; an unlocked
                // key sends a flag 2 event before onShowPress sends its press.
                tapUp();
                return true;
            }

            @Override
            public boolean onShowPress(MotionEvent e) {
                pressDown();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tapUp();
                return true;
            }

            @Override
            public boolean onLongPress(MotionEvent e) {
                // Only sets the lock. The long press itself sends no event.
                lockDrag();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // no op
                return false;
            }
        });

        rightGesture = new GestureTouchHandler(context);
        // Mirrors the left listener with flags 6 and 7. Unlike the left key, pressDown here does
        // not write the cursor position back.
        rightGesture.setGestureListener(new GestureTouchHandler.NoOpGestureListener() {
            // no allocation decl
            private final MouseData.MouseDataBuilder builder = new MouseData.MouseDataBuilder();

            private void pressDown() {
                if (rightLocked) {
                    return;
                }
                final float x = settings.getCursorX();
                final float y = settings.getCursorY();
                builder.setX(x).setY(y).setPointerId(0);
                inputSender.onMouseEvent(builder.setFlag(6).build());
            }

            private void tapUp() {
                if (rightLocked) {
                    unlockDrag();
                } else {
                    inputSender.onMouseEvent(builder.setFlag(7).build());
                }
            }

            private void lockDrag() {
                rightLocked = true;
            }

            private void unlockDrag() {
                if (!rightLocked) {
                    return;
                }
                rightLocked = false;
                rightMouse.getImageView().setSelected(false);
                inputSender.onMouseEvent(builder.setFlag(7).build());
            }

            @Override
            public boolean onDown(MotionEvent e) {
                tapUp();
                return true;
            }

            @Override
            public boolean onShowPress(MotionEvent e) {
                pressDown();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tapUp();
                return true;
            }

            @Override
            public boolean onLongPress(MotionEvent e) {
                lockDrag();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // no op
                return false;
            }
        });
    }

    /**
     * 50 dp rounded to pixels, e.g. 150 px at a display density of 3.
     */
    public int getDefaultWidth() {
        return ViewUtil.dpToPxRounded(context, 50);
    }

    public int getFallbackWidth() {
        return getDefaultWidth();
    }

    public int getKeyWidth() {
        return measureWidth();
    }

    public TrackpadController getLeftMouse() {
        return leftMouse;
    }

    public TrackpadController getRightMouse() {
        return rightMouse;
    }

    /**
     * A view reports a width of 0 until it has been laid out, so in that case the 50 dp default is
     * used and a warning is logged. leftMouse must already exist.
     */
    public int measureWidth() {
        int px = leftMouse.getImageView().getWidth();
        if (px == 0) {
            px = ViewUtil.dpToPxRounded(context, 50);
            logger.warn("from View failed");
        }
        return px;
    }

    /**
     * resetSelection runs first so any held key gets its release event while the widgets still
     * exist, and only then are they hidden.
     */
    public void release() {
        resetSelection();
        if (leftMouse != null) {
            leftMouse.hide();
        }
        if (rightMouse != null) {
            rightMouse.hide();
        }
    }

    public boolean isLeftLocked() {
        return leftLocked;
    }

    public boolean isRightLocked() {
        return rightLocked;
    }

    /**
     * Returns false when the widgets have not been created or have been destroyed.
     */
    public boolean isLeftActive() {
        return leftMouse != null ? leftMouse.isShown() : false;
    }

    /**
     * Widgets are built left first, then right. Each view's selected state starts from its lock
     * flag, so a key that was locked before the widgets were rebuilt shows highlighted again.
     */
    public void createWidgets() {
        // create widgets to attach on screen: first the left mouse key, then the right one
        leftMouse = new TrackpadController(context, container, new MouseKeyViewCreator(WidgetPosition.ViewType.MOUSELEFT),
                new LeftMouseKeyStore(preferences), new LeftKeyPositionRule(), WidgetPosition.ViewType.MOUSELEFT);
        final ImageView leftMouseView = leftMouse.getImageView();
        leftMouseView.setSelected(leftLocked);
        // Down highlights the key, and up removes the highlight unless the key is locked. Every
        // event is passed to the gesture handler, and returning true keeps the rest of the touch
        // stream on this view.
        leftMouseView.setOnTouchListener((View v, MotionEvent event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setSelected(true);
            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                if (!MouseTrackpadController.this.leftLocked) {
                    v.setSelected(false);
                }
            }
            leftGesture.onTouch(v, event);
            return true;
        });

        rightMouse = new TrackpadController(context, container, new MouseKeyViewCreator(WidgetPosition.ViewType.MOUSERIGHT),
                new RightMouseKeyStore(preferences), new RightKeyPositionRule(), WidgetPosition.ViewType.MOUSERIGHT);
        final ImageView rightMouseView = rightMouse.getImageView();
        rightMouseView.setSelected(rightLocked);
        rightMouseView.setOnTouchListener((View v, MotionEvent event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setSelected(true);
            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                if (!MouseTrackpadController.this.rightLocked) {
                    v.setSelected(false);
                }
            }
            rightGesture.onTouch(v, event);
            return true;
        });
        // Reapplies the stored scale as alpha to both new widgets.
        setScale(scale);
    }

    /**
     * Needs createWidgets to have run. Afterwards both getters return null and the null-checking
     * methods skip the widgets.
     */
    public void destroyWidgets() {
        container.removeView(leftMouse.getKeyView());
        container.removeView(rightMouse.getKeyView());
        leftMouse = null;
        rightMouse = null;
    }

    /**
     * Decides by each view's selected state rather than the lock flag, so a key highlighted by an
     * unfinished touch is also released. A release (flag 2 for left, flag 7 for right) is sent at
     * the current cursor, and the lock is cleared.
     */
    public void resetSelection() {
        float cursorX = settings.getCursorX();
        float cursorY = settings.getCursorY();

        final MouseData.MouseDataBuilder builder = new MouseData.MouseDataBuilder()
                .setX(cursorX)
                .setY(cursorY)
                .setPointerId(0);

        if (leftMouse != null && leftMouse.getImageView().isSelected()) {
            leftLocked = false;
            inputSender.onMouseEvent(builder.setFlag(2).build());
            leftMouse.getImageView().setSelected(false);
        }
        if (rightMouse != null && rightMouse.getImageView().isSelected()) {
            rightLocked = false;
            inputSender.onMouseEvent(builder.setFlag(7).build());
            rightMouse.getImageView().setSelected(false);
        }
    }

    /**
     * Types other than the two mouse keys are ignored.
     */
    public void setWidgetPosition(WidgetPosition.ViewType type, int left, int top) {
        switch (type) {
            case MOUSELEFT:
                leftMouse.showAt(left, top);
                break;
            case MOUSERIGHT:
                rightMouse.showAt(left, top);
                break;
        }
    }

    /**
     * createWidgets sets both widgets and destroyWidgets clears both, so a non-null left widget
     * stands for both being present.
     */
    public void setBottomBound(int bound) {
        if (leftMouse != null) {
            leftMouse.setBottomBound(bound);
            rightMouse.setBottomBound(bound);
        }
    }

    /**
     * The scale is stored even when no widgets exist and is used directly as the alpha value.
     */
    public void setScale(float scale) {
        this.scale = scale;
        if (leftMouse != null) {
            leftMouse.setAlpha(scale);
        }
        if (rightMouse != null) {
            rightMouse.setAlpha(scale);
        }
    }

    /**
     * Releases any held key before fading the widgets back in.
     */
    public void refreshWidgets() {
        resetSelection();
        if (leftMouse != null) {
            leftMouse.showWithFade();
        }
        if (leftMouse != null) {
            rightMouse.showWithFade();
        }
    }
}
