/*
 * A plain view that fills the gamepad device role behind the other controls; it draws nothing of
 * its own, ignores gamepad attach and detach, and binding a profile only logs the profile's name.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galsario.remote.utils.StLogger;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;

public class GameBackgroundView extends View implements IGamepadDevice {

    private final StLogger logger = StLogger.instance("ST-GameView", 3);

    public GameBackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GameBackgroundView(Context context) {
        this(context, null);
    }

    public GameBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A null profile is logged as "null" rather than dereferenced, so binding with no profile is
     * allowed.
     */
    public void bindProfile(ProfileInfo profile) {
        logger.v("GameBackgroundView::bindProfile profile:" + (profile == null ? null : profile.getName()));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onAttachGamepad(IGamepadContext gamepadContext) {
    }

    @Override
    public void onDetachGamepad(IGamepadContext gamepadContext) {
    }
}
