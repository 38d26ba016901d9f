/*
 * An image button built from a ButtonInfo that forwards touches to an actor made by the supplied
 * factory. bindInfo sizes the view, resolves the up and down background and foreground resources
 * through ImageLoader, and shows the up state. press and release always pair a look change with
 * the matching actor call. In toggle mode one tap latches the button and the next unlatches it.
 * Attaching a gamepad context hands it to actors that accept one and presses a latched button
 * again, while detaching releases its actor.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.galsario.remote.utils.StLogger;
import com.galsario.remote.xpad.actor.GamepadContextActor;
import com.galsario.remote.xpad.actor.IButtonActor;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;

public class GameButton extends ImageButton implements IGamepadDevice {

    private final StLogger logger = StLogger.instance("ST-Main", 3);

    private IButtonActor actor;
    private IButtonActor.Factory actorFactory;
    /**
     * True while a toggle-mode button is latched; it survives detach and attach so the press can
     * be replayed.
     */
    private boolean toggled = false;
    private boolean toggleMode;

    private int backgroundUp;
    private int backgroundDown;

    private int foregroundUp;
    private int foregroundDown;

    private ButtonInfo buttonInfo;

    private final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    private final ImageLoader imageLoader;

    public GameButton(Context context, ButtonInfo buttonInfo, IButtonActor.Factory actorFactory) {
        super(context);

        // The layout params must be set before bindInfo runs, because bindInfo reads them back
        // through getLayoutParams to change width and height.
        WidgetViewFactory.applyLayout(layoutParams, buttonInfo);
        setLayoutParams(layoutParams);

        // Created before bindInfo, which needs it to resolve the image resources.
        imageLoader = new ImageLoader(context);

        this.actorFactory = actorFactory;

        bindInfo(buttonInfo);
    }

    public void bindInfo(ButtonInfo info) {
        buttonInfo = info;

        // Only the first entry of the action list drives the button, so an empty list throws here;
        // each rebind replaces the previous actor.
        actor = actorFactory.create((ActionInfo) buttonInfo.getActionList().get(0), buttonInfo.getRepeatPolicy());

        ViewGroup.LayoutParams params = getLayoutParams();
        int dimension = (int) info.getWidth();
        params.width = WidgetViewFactory.toPixels(dimension);
        dimension = (int) info.getHeight();
        params.height = WidgetViewFactory.toPixels(dimension);
        setLayoutParams(params);

        backgroundUp = imageLoader.getResourceId(buttonInfo.getBackgroundUp());
        backgroundDown = imageLoader.getResourceId(buttonInfo.getBackgroundDown());

        foregroundUp = imageLoader.getResourceId(buttonInfo.getForegroundUp());
        foregroundDown = imageLoader.getResourceId(buttonInfo.getForegroundDown());

        //Force to use foregroundUp as foreground down icon
        if (foregroundDown == 0) {
            foregroundDown = foregroundUp;
        }

        toggleMode = buttonInfo.getToggleMode();
        // Clears the default ImageButton padding so the foreground image uses the whole button
        // area.
        setPadding(0, 0, 0, 0);

        showUpState();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Toggle trace: first tap, down flips toggled to true and presses, up sees toggled set and
        // does nothing; second tap, down flips it to false without pressing, up releases.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (toggleMode) {
                    toggled = !toggled;
                    if (toggled) {
                        press();
                    }
                } else {
                    press();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (toggleMode) {
                    if (!toggled) {
                        release();
                    }
                } else {
                    release();
                }
                break;
        }

        // Every event is consumed, so the button keeps receiving the rest of the gesture after the
        // down.
        return true;
    }

    @Override
    public void onAttachGamepad(IGamepadContext gamepadContext) {
        // Only actors of the context-aware kind get the gamepad context; other actors are left as
        // they are.
        if (actor instanceof GamepadContextActor) {
            ((GamepadContextActor) actor).setGamepadContext(gamepadContext);
        }

        if (toggled) {
            press();
        }
    }

    @Override
    public void onDetachGamepad(IGamepadContext gamepadContext) {
        if (toggled) {
            // Calls the actor directly instead of release(), so the down look and the toggled flag
            // stay and onAttachGamepad can press again later.
            actor.release();
        }
    }

    private void press() {
        showDownState();
        actor.press();
    }

    private void release() {
        actor.release();
        showUpState();
    }

    private void showUpState() {
        setBackgroundResource(backgroundUp);
        setImageResource(foregroundUp);
    }

    private void showDownState() {
        setBackgroundResource(backgroundDown);
        setImageResource(foregroundDown);
    }

    @Override
    public View getView() {
        return this;
    }

}
