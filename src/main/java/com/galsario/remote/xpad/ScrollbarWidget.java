/*
 * Turns a spring-back seek bar into vertical scroll mouse events. The bar rests at progress 50,
 * and dragging reports the distance from that centre, scaled by the profile's sensitivity. Letting
 * go sends one more event and snaps the bar back to the centre.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.SeekBar;

import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.input.mouse.MouseData;
import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;
import com.galsario.remote.xpad.view.RotationView;

import resources.AppResourceIds;

public class ScrollbarWidget extends BaseWidget<RotationView, ScrollbarInfo> {
    private final SessionInputListener inputSink;
    private float sensitivityScale;
    private static final float DEFAULT_SENSITIVITY = 5.0f;
    private static final float SENSITIVITY_DIVISOR = 5.0f;

    public ScrollbarWidget(SessionInputListener inputSink) {
        this.inputSink = inputSink;
    }

    /**
     * Created with the widget, before createView attaches it to the bar.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Example: progress 70 gives -20; with a sensitivity of 10 the scale is 2, so y is
            // -40. Progress below 50 gives positive values.
            int value = 50 - progress;

            // With no input sink, the event is dropped.
            if (inputSink != null) {
                MouseData.MouseDataBuilder mouseDataBuilder = new MouseData.MouseDataBuilder()
                        .setFlag(9).setX(0.0f).setY(value*sensitivityScale).setEnabled(false);

                inputSink.onMouseEvent(mouseDataBuilder.build());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int value = 50 - seekBar.getProgress();

            if (inputSink != null) {
                MouseData.MouseDataBuilder mouseDataBuilder = new MouseData.MouseDataBuilder()
                        .setFlag(9).setX(0.0f).setY(value*sensitivityScale).setEnabled(false);

                inputSink.onMouseEvent(mouseDataBuilder.build());
            }

            // Resetting to 50 recentres the bar for the next drag. SeekBar also reports this
            // change to onProgressChanged, where it yields a value of 0.
            seekBar.setProgress(50);
        }
    };

    @Override
    public RotationView createView(ScrollbarInfo info) {
        final Context context = getHost().getContext();
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RotationView view = (RotationView) vi.inflate(AppResourceIds.Menu2.scrollbar, null);

        // background
        Drawable drawable = getDrawableByName(info.getBackgroundUp());

        SeekBar seekBar = (SeekBar) view.findViewById(AppResourceIds.Mipmap.seek_bar);
        seekBar.setBackgroundDrawable(drawable);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        // A zero or negative sensitivity falls back to 5, so the scale becomes 1.
        if (0 >= info.getSensitivity()) {
            sensitivityScale = DEFAULT_SENSITIVITY;
        } else {
            sensitivityScale = info.getSensitivity();
        }
        sensitivityScale = sensitivityScale / SENSITIVITY_DIVISOR;

        return view;
    }
}
