package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsario.remote.utils.ViewUtil;

/**
 * The older trackpad's settings popup: one 0..100 slider for each setting (transparency,
 * sensitivity, acceleration), each written through the changer as it moves.
 */
class TrackpadSettingsPopup extends PopupWindow {
    private View anchor;

    TrackpadSettingsPopup(Context context, final TrackpadSettings.ITrackpadSettingsChanger changer) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final TrackpadSettings.ITrackpadSettingsChanger.TYPE type : TrackpadSettings.ITrackpadSettingsChanger.TYPE.values()) {
            TextView label = new TextView(context);
            label.setText(type.name());
            list.addView(label);
            SeekBar bar = new SeekBar(context);
            bar.setMax(100);
            bar.setProgress(changer.getSettingValue(type));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        changer.setSettingValue(type, progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            list.addView(bar);
        }
        setContentView(list);
        setWidth(ViewUtil.dpToPx(context, 240));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
    }

    void show(View target) {
        anchor = target;
        showAsDropDown(target);
    }

    /**
     * Moves the popup up by offset, to stay above what the bottom of the screen now holds.
     */
    void moveByOffset(int offset) {
        if (anchor != null) {
            update(anchor, 0, -offset, -1, -1);
        }
    }
}
