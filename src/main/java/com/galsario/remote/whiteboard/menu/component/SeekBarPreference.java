/*
 * Keeps a stroke width in preferences under key and mirrors it between a SeekBar and a
 * BasePaintState. bind sets the bar's range and attaches a listener, which pushes each progress
 * change into the paint state and the preview and records it in value. load copies the stored
 * width into value and the paint state, updateView copies value onto the bar, and save writes
 * value back.
 */
package com.galsario.remote.whiteboard.menu.component;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.menu.WbBaseMenu;
import com.galsario.remote.whiteboard.paintstate.BasePaintState;

public class SeekBarPreference {
    protected SeekBar seekBar;
    protected String key;
    protected int defaultValue;
    protected int max;
    /**
     * Current width; 0 until load or a progress change sets it, and save writes whatever it holds.
     */
    protected int value;

    public void bind(SeekBar seekBar,
                     final BasePaintState state,
                     final WBMenuPreview preview,
                     final WbBaseMenu menu) {
        this.seekBar = seekBar;
        if (seekBar == null)
            return;
        // The listener is attached after setMax, so it only sees progress changes made later.
        seekBar.setMax(max);

        this.seekBar.setOnSeekBarChangeListener(
                new SeekBarListener(state, preview) {
                    @Override
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        super.onProgressChanged(bar, progress, fromUser);
                        // fromUser is ignored, so progress set in code, as by updateView, also
                        // updates state, preview and value.
                        value = progress;
                    }
                }
        );
    }

    public void load(SharedPreferences prefs, BasePaintState state) {
        if (prefs == null || state == null)
            return;
        // Only the paint state is updated here; the bar shows the value after updateView.
        value = prefs.getInt(key, defaultValue);
        state.setStrokeWidth(value);
    }

    public SeekBarPreference(SeekBar seekBar, String key, int defaultValue, int max) {
        this.seekBar = seekBar;
        this.key = key;
        this.defaultValue = defaultValue;
        this.max = max;
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public SeekBarPreference(String key, int defaultValue, int max) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.max = max;
    }

    public void updateView(WbBaseMenu menu) {
        // Needs a seek bar from the constructor, setSeekBar or bind, or this throws
        // NullPointerException.
        this.seekBar.setProgress(value);
    }

    public void save(SharedPreferences prefs) {
        // Unlike the radio menus, this writes even when no bar was bound, saving the loaded value
        // or 0.
        if (prefs == null)
            return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    protected class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        private BasePaintState paintState;
        private WBMenuPreview preview;

        public SeekBarListener(BasePaintState state, WBMenuPreview preview) {
            this.paintState = state;
            this.preview = preview;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            paintState.setStrokeWidth(progress);
            preview.setPaintState(paintState);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
