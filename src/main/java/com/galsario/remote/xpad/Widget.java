/*
 * Contract that each gamepad widget meets: init builds it, getView shows it and applyLayoutParams
 * lays it out, while onAttach and onDetach follow the panel's show and hide.
 */
package com.galsario.remote.xpad;

import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.remote.xpad.profile.dao.DeviceInfo;

public interface Widget {
    View getView();

    void init(XPadHost context, DeviceInfo info);

    void onAttach(XPadHost context);

    void onDetach(XPadHost context);

    void applyLayoutParams(RelativeLayout.LayoutParams lp);
}
