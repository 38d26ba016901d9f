/*
 * Builds a trackpad settings panel with a check for the mouse panel and three seek bars for
 * sensitivity, acceleration and transparency. Each control reads its start value from
 * TrackpadPreferences and writes changes back at once. One shared seek-bar listener serves all
 * three bars by reading the option from each bar's tag. While the panel is shown, it observes a
 * NineKeyIntState and applies the value at index 0 as a badge state on the check.
 */
package com.galsario.remote.session.toolbar;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.SeekBar;

import java.util.Observable;
import java.util.Observer;

import app.resources4.Res;
import app.ui.binding2.SeekBarPanelBinding;
import com.galsario.remote.session.trackpad.TrackpadPreferences;

public class TrackpadSettingsView extends ToolbarPanel2 {
    private final Observer modeObserver = new Observer() {
        @SuppressLint("SwitchIntDef")
        @Override
        public void update(Observable observable, Object arg) {
            // Does nothing before createView, for null arguments, and for any index other than 0.
            if (binding == null) return;
            if (arg == null) return;
            int index = (int) arg;
            switch (index) {
                case 0: {
                    final int v = stateProvider.get(index);
                    BadgeUtils.applyState(binding.check, v);
                }
                break;
            }
        }
    };
    private SeekBarPanelBinding binding;

    private final ToolbarStates.NineKeyIntState stateProvider;
    private final TrackpadPreferences trackpadSettings;
    private final View.OnClickListener clickListener;
    /**
     * Writes every progress change straight to the preferences, whether it comes from the user or
     * from setProgress; fromUser is never checked.
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // A bar must have its tag set before it reports progress, or the cast yields null as
            // the option.
            final TrackpadPreferences.TrackpadOption option = (TrackpadPreferences.TrackpadOption) seekBar.getTag();
            trackpadSettings.setValue(option, progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    public TrackpadSettingsView(
            ViewGroup owner,
            View activator,
            Handler handler,
            ToolbarItem.ButtonCallback buttonCallback,
            TrackpadPreferences trackpadSettings,
            ToolbarState2 sharedState,
            ToolbarStates.NineKeyIntState stateModel,
            View.OnClickListener clickListener
    ) {
        super(owner, activator, handler, buttonCallback, sharedState);
        this.trackpadSettings = trackpadSettings;
        this.stateProvider = stateModel;
        this.clickListener = clickListener;
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Kept in a field so modeObserver can reach the check after inflation.
        binding = SeekBarPanelBinding.bind(inflater.inflate(Res.Menu2.trackpadPanel, null));

        binding.title.setOnClickListener(clickListener);

        {
            // Mouse panel
            new MousePanelHolder(binding.check);
        }
        {
            // B - Sensitivity
            binding.seekB.setTag(TrackpadPreferences.TrackpadOption.SENSITIVITY);
            // The order is tag, then listener, then setProgress. The listener needs the tag, and
            // setProgress with the stored value can fire the listener, which writes the bar's
            // progress back to the same option, clamped to the bar's range if the stored value lay
            // outside it.
            binding.seekB.setOnSeekBarChangeListener(seekListener);
            binding.seekB.setProgress(trackpadSettings.getValue(TrackpadPreferences.TrackpadOption.SENSITIVITY));
            new SensitivityHolder(binding.seekB);
        }
        {
            // A - Acceleration
            binding.seekA.setTag(TrackpadPreferences.TrackpadOption.ACCELERATION);
            binding.seekA.setOnSeekBarChangeListener(seekListener);
            binding.seekA.setProgress(trackpadSettings.getValue(TrackpadPreferences.TrackpadOption.ACCELERATION));
            new AccelerationHolder(binding.seekA);
        }
        {
            // C - Transparency
            binding.seekC.setTag(TrackpadPreferences.TrackpadOption.TRANSPARENCY);
            binding.seekC.setOnSeekBarChangeListener(seekListener);
            binding.seekC.setProgress(trackpadSettings.getValue(TrackpadPreferences.TrackpadOption.TRANSPARENCY));
            new TransparencyHolder(binding.seekC);
        }

        return binding.getRoot();
    }

    @Override
    protected void onShown() {
        super.onShown();
        stateProvider.asObservable().addObserver(modeObserver);
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        // Removed so the state no longer calls into a hidden panel; onShown adds it again.
        stateProvider.asObservable().deleteObserver(modeObserver);
    }

    private static class TransparencyHolder extends ItemHolder {

        TransparencyHolder(View v) {
            super(v);
        }

        @Override
        public void onClick(View v) {
            // Taps here only trace; value changes arrive through seekListener.
            log.trace("");
        }
    }

    private static class AccelerationHolder extends ItemHolder {
        AccelerationHolder(View v) {
            super(v);
        }

        @Override
        public void onClick(View v) {
            log.trace("");
        }
    }

    private static class SensitivityHolder extends ItemHolder {
        SensitivityHolder(View v) {
            super(v);
        }

        @Override
        public void onClick(View v) {
            log.trace("");
        }
    }

    private class MousePanelHolder extends ItemHolder {
        MousePanelHolder(View v) {
            super(v);
            final CheckedTextView ctv = (CheckedTextView) v;
            // Sets the check from the stored value when the holder is built, so the panel opens
            // showing the saved choice.
            ctv.setChecked((Boolean) getValue());
        }

        @Override
        public Object getValue() {
            // Only a stored 1 counts as on; 0 or any other number shows unchecked.
            return 1 == trackpadSettings.getValue(TrackpadPreferences.TrackpadOption.MOUSEPANEL);
        }

        @Override
        public void onClick(View v) {
            final CheckedTextView ctv = (CheckedTextView) v;
            ctv.setChecked(!ctv.isChecked());
            // Stores 1 or 0 from the new check state, so the next getValue reads what was just
            // chosen.
            trackpadSettings.setValue(TrackpadPreferences.TrackpadOption.MOUSEPANEL, ctv.isChecked() ? 1 : 0);
        }
    }
}
