/*
 * Builds a MaterialButton from a ButtonInfo and drives one Actor from its touches, created by
 * ActionActorFactory from the first entry of the action list. createView must run before onTouch,
 * onAttached or onDetached, because it sets actor and toggleMode. The background and the icon are
 * both StateListDrawables with a pressed state and a default state. Key-kind buttons show their
 * description as text instead of an icon. In toggle mode one tap presses the actor and the next
 * tap releases it, and a button left toggled on is pressed again on attach and released on detach.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.button.MaterialButton;
import com.galsario.remote.utils.DrawableStateUtils;
import com.galsario.remote.xpad.actor.Actor;
import com.galsario.remote.xpad.actor.RunnableActor;
import com.galsario.remote.xpad.editor.EditableButtonInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xpad.grid.XpadGridIcon;
import res.R;

public class ButtonWidget extends BaseWidget<MaterialButton, ButtonInfo> {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    private Actor actor;
    /**
     * Changes only in toggle mode, where it is true from the tap that switches the button on until
     * the tap that switches it off.
     */
    private boolean pressed = false;
    private boolean toggleMode;




    public ButtonWidget() {
    }

    private void pressActor() {
        actor.press();
    }

    private void releaseActor() {
        actor.release();
    }

    /**
     * Looks up the icon resource for the primary event code and returns its resource name, so
     * createView can resolve it by name the same way it resolves the foreground strings.
     */
    private String getLabel(ButtonInfo info) {
        EditableButtonInfo b = new EditableButtonInfo(info);
        int label_id = XpadGridIcon.getResourceId(b.getPrimaryEvent().eCode);
        return resources.getResourceName(label_id);
    }

    private boolean isMouseButton(String id) {
        return "M_LEFT".equalsIgnoreCase(id)
                || "M_RIGHT".equalsIgnoreCase(id)
                || "M_MIDDLE".equalsIgnoreCase(id);
    }

    /**
     * A bgColor of 1 picks the gray key drawables and any other value picks the dark ones; pressed
     * then chooses between the two drawables of that set.
     */
    private int getKeyBackgroundRes(int bgColor, boolean pressed) {
        return 1 == bgColor ?
                pressed ? R.drawable.a_key_gray : R.drawable.a_key_gray_out :
                pressed ? R.drawable.a_key_dark : R.drawable.a_key_dark_out;
    }

    private int getMouseBackgroundRes(int bgColor, boolean pressed) {
        return 1 == bgColor ?
                pressed ? R.drawable.c_button_right : R.drawable.c_button_middle :
                pressed ? R.drawable.c_button_dark : R.drawable.a_n_uninuse;
    }

    @Override
    public MaterialButton createView(ButtonInfo info) {
        LOG.trace("info:{}", info);

        // Only the first ActionInfo is used, and the factory throws IllegalArgumentException if
        // that action has no events.
        actor = (new ActionActorFactory(getHost())).create(info.getTrigger(), info.getActionList().get(0), info.getRepeatPolicy());
        toggleMode = info.getToggleMode();
        int pressedBackgroundRes;
        int defaultBackgroundRes;
        if (isMouseButton(info.getTitle())) {
            pressedBackgroundRes = getMouseBackgroundRes(info.getBGColor(), true);
            defaultBackgroundRes = getMouseBackgroundRes(info.getBGColor(), false);
        } else {
            pressedBackgroundRes = getKeyBackgroundRes(info.getBGColor(), true);
            defaultBackgroundRes = getKeyBackgroundRes(info.getBGColor(), false);
        }

        final Context context = getHost().getContext();

        final String fgUp = info.getForegroundUp();
        final String fgDown = info.getForegroundDown();
        final String fgTT = getLabel(info);

        StateListDrawable drawable = new StateListDrawable();
        DrawableStateUtils.addPressedState(drawable, GamepadUtils.getDrawable(context, defaultBackgroundRes));
        DrawableStateUtils.addDefaultState(drawable, GamepadUtils.getDrawable(context, pressedBackgroundRes));

        final String iconText = ButtonInfo.isKindKey(info) ? info.getDescription() : null;

        Context themedContext = new ContextThemeWrapper(context, R.style.JoyStick_NoAction);
        MaterialButton view = new MaterialButton(themedContext);
        // Clearing the tint keeps MaterialButton from recoloring the state-list background that is
        // set below.
        view.setBackgroundTintList(null);
        view.setClickable(true);
        view.setBackgroundDrawable(drawable);

        if (!TextUtils.isEmpty(iconText)) {
            view.setText(iconText);
            // setTextAppearance(int) exists only from API 23, so older devices keep the default
            // text style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                view.setTextAppearance(R.style.ThemeOverlay_AppCompat_Dark);
            }
        } else {
            int fgUpId = getResourceId(fgUp);
            int fgDownId = getResourceId(fgDown);
            int fgTTId = getResourceId(fgTT);
            // A missing pressed icon (id 0) falls back to the normal icon, so the face does not
            // change on press.
            fgDownId = fgDownId != 0 ? fgDownId : fgUpId;

            StateListDrawable foreground = new StateListDrawable();
            DrawableStateUtils.addPressedState(foreground, GamepadUtils.createSymbolDrawable(context, fgDownId, fgTTId, iconText));
            DrawableStateUtils.addDefaultState(foreground, GamepadUtils.createSymbolDrawable(context, fgUpId, fgTTId, iconText));

            view.setIcon(foreground);
            view.setIconTint(null);
        }

        view.setPadding(0, 0, 0, 0);
        return view;
    }

    @Override
    protected void onRelease() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each down flips pressed and presses the actor only when it turns on; the
                // matching up below releases only when it is off. Tap one therefore presses on its
                // down, and tap two releases on its up.
                if (toggleMode) {
                    pressed = !pressed;
                    if (pressed) {
                        pressActor();
                    }
                } else {
                    pressActor();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (toggleMode) {
                    if (!pressed) {
                        releaseActor();
                    }
                } else {
                    releaseActor();
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the button's own touch handling,
        // including its pressed drawable state, still runs.
        return false;
    }

    @Override
    protected void onAttached() {
        // Configured only when the actor itself is a RunnableActor, that is when the factory
        // returned it without a wrapper.
        if (actor instanceof RunnableActor) {
            ((RunnableActor) actor).configure(getHost());
        }
        // A button left toggled on is pressed again when it is reattached.
        if (pressed) {
            pressActor();
        }
    }

    @Override
    protected void onDetached() {
        if (pressed) {
            // pressed stays true here, so the next onAttached presses the actor again.
            actor.release();
        }
    }
}
