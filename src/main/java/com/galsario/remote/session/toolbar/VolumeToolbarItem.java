/*
 * Builds the toolbar settings panel from SettingsItemBinding: two checkable options handled by
 * item holders, a seek bar that writes each progress change to settings.setVolume, and a title
 * that forwards taps to the supplied listener. Enable states are chained. The first option decides
 * whether the second option is usable, and the second decides whether the seek bar and its summary
 * are. While the panel is shown, an observer on volumeSource applies the type 0 badge to the first
 * option.
 */
package com.galsario.remote.session.toolbar;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import app.ui.binding2.SettingsItemBinding;

import java.util.Observable;
import java.util.Observer;

/**
 * The toolbar's own settings: keep it expanded, collapse it to the compact button and that
 * button's transparency (0 to 100); the first option's badge follows volumeSource.
 */
public class VolumeToolbarItem extends ToolbarPanel2 {
    /**
     * Null until createView runs; the observer, the holders and the enable helpers all write
     * through it.
     */
    private SettingsItemBinding binding;
    private final View.OnClickListener clickListener;
    private final ToolbarStates.SixteenKeyIntState volumeSource;
    /**
     * Writes on every change, whether from the user or from setProgress, because fromUser is not
     * checked.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            settings.setVolume(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private final Observer observer = new Observer() {
        @SuppressLint("SwitchIntDef")
        @Override
        public void update(Observable observable, Object o) {
            // Only type 0 maps to a view; other types are looked up but not applied.
            if (o == null) return;
            final int type = (int) o;
            final int source = volumeSource.get(type);
            if (type == 0) {
                BadgeUtils.applyState(binding.optionOne, source);
            }
        }
    };

    public VolumeToolbarItem(@NonNull ViewGroup parent, View container, Handler handler, ToolbarItem.ButtonCallback callback, @NonNull ToolbarState2 state, ToolbarStates.SixteenKeyIntState volumeSource, View.OnClickListener listener) {
        super(parent, container, handler, callback, state);
        clickListener = listener;
        this.volumeSource = volumeSource;
    }

    /**
     * Keeps the seek bar and its summary text in the same enabled state.
     */
    private void setSeekBarsEnabled(boolean enabled) {
        binding.seekBar.setEnabled(enabled);
        binding.summaryText.setEnabled(enabled);
    }

    // A checked first option locks all other controls
    private void setControlsEnabled(boolean enabled) {
        if (enabled) {
            binding.seekBar.setEnabled(false);
            binding.summaryText.setEnabled(false);
            binding.optionTwo.setEnabled(false);
        } else {
            // When unlocked, the second option becomes usable, and the seek bar and summary are
            // enabled only if that option is checked.
            binding.optionTwo.setEnabled(true);
            binding.seekBar.setEnabled(binding.optionTwo.isChecked());
            binding.summaryText.setEnabled(binding.optionTwo.isChecked());
        }
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    protected View createView() {
        binding = SettingsItemBinding.inflate(LayoutInflater.from(getContext()));
        binding.titleText.setOnClickListener(clickListener);
        // Constructed only for their constructor effects, which set each option's checked state
        // and the dependent enable states. SoundEnableHolder runs first, then RecordEnableHolder
        // recomputes the seek bar from the second option's real value.
        new SoundEnableHolder(binding.optionOne);
        new RecordEnableHolder(binding.optionTwo);
        // Set before the listener is attached, so restoring the stored value does not write it
        // back.
        binding.seekBar.setProgress(settings.getVolume());
        binding.seekBar.setOnSeekBarChangeListener(seekBarListener);
        return binding.getRoot();
    }

    @Override
    protected void onShown() {
        super.onShown();
        volumeSource.asObservable().addObserver(observer);
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        volumeSource.asObservable().deleteObserver(observer);
    }

    /**
     * Its initial check comes from settings.isExpanded().
     */
    private class SoundEnableHolder extends ItemHolder {
        public SoundEnableHolder(View itemView) {
            super(itemView);
            final boolean isOn = (boolean) getValue();
            ((CheckedTextView) itemView).setChecked(isOn);
            setControlsEnabled(isOn);
        }

        @Override
        public Object getValue() {
            return VolumeToolbarItem.this.settings.isExpanded();
        }

        @Override
        public void onClick(View v) {
            log.trace("");
            final CheckedTextView checkedTextView = (CheckedTextView) v;
            final boolean isOn = checkedTextView.isChecked();
            final boolean checked = !isOn;
            // Updates the locks from the new state, stores it through settings.setRecording, then
            // posts empty message 615.
            checkedTextView.setChecked(checked);
            setControlsEnabled(checked);
            VolumeToolbarItem.this.settings.setRecording(checked);
            VolumeToolbarItem.this.handler.sendEmptyMessage(615);
        }
    }

    private class RecordEnableHolder extends ItemHolder {
        public RecordEnableHolder(View itemView) {
            super(itemView);
            final boolean isOn = (boolean) getValue();
            ((CheckedTextView) itemView).setChecked(isOn);
            // The seek bar is usable only when this option is on and the expanded option is off,
            // which matches setControlsEnabled.
            setSeekBarsEnabled(isOn && !VolumeToolbarItem.this.settings.isExpanded());
        }

        @Override
        public Object getValue() {
            return VolumeToolbarItem.this.settings.isRecordEnabled();
        }

        @Override
        public void onClick(View v) {
            // Base click handling runs before the toggle.
            super.onClick(v);
            log.trace("");
            final CheckedTextView checkedTextView = (CheckedTextView) v;
            final boolean isOn = checkedTextView.isChecked();
            final boolean checked = !isOn;
            checkedTextView.setChecked(checked);
            // Stores the new value, makes the seek bar and summary follow it, then posts empty
            // message 627.
            VolumeToolbarItem.this.settings.setRecordEnabled(checked);
            setSeekBarsEnabled(checked);
            VolumeToolbarItem.this.handler.sendEmptyMessage(627);
        }
    }
}
