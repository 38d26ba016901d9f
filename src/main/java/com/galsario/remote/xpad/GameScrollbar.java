/*
 * A wheel view sized and placed from a ScrollbarInfo and registered as its own change listener.
 * Wheel changes, gamepad attach and detach all do nothing here, and no actor is created from the
 * factory.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.RelativeLayout;

import com.galsario.remote.session.scrollbar.OnWheelChangedListener;
import com.galsario.remote.session.scrollbar.WheelView;
import com.galsario.remote.xpad.actor.IButtonActor;
import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;

public class GameScrollbar extends WheelView implements OnWheelChangedListener, IGamepadDevice {

    public GameScrollbar(Context context, ScrollbarInfo scrollbarInfo, IButtonActor.Factory actorFactory) {
        super(context);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Width and height are taken from the info as they are, without the toPixels conversion
        // that the button and joystick apply; applyLayout then adds the placement rules.
        layoutParams.width = scrollbarInfo.getWidth();
        layoutParams.height = scrollbarInfo.getHeight();

        WidgetViewFactory.applyLayout(layoutParams, scrollbarInfo);

        setLayoutParams(layoutParams);

        // The wheel's movement first pulls back, then overshoots its target and settles.
        setInterpolator(new AnticipateOvershootInterpolator());

        setWidthAndHeight((int) scrollbarInfo.getWidth(), (int) scrollbarInfo.getHeight());

        // Makes onWheelChanged receive this wheel's value changes.
        setChangingListener(this);
    }

    @Override
    public void onWheelChanged(WheelView wheel, int newValue) {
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
