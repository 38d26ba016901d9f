/*
 * Shows a toolbar panel with a check box and two text rows, and keeps the check box in step with a
 * ToolbarModel while the panel is shown. Observers on the model's session state and trackpad state
 * are added in onShown and removed in onHidden. Each change either recomputes the check from
 * highlight and level, or applies a badge state to the check box. Tapping either text row's holder
 * sends the current check state to the ToggleListener through the primary or the secondary
 * callback, and then dismisses the panel.
 */
package com.galsario.remote.session.toolbar;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.Observable;
import java.util.Observer;

import app.ui.binding2.CheckedItemBinding2;

public class ServerToggleView extends ToolbarPanel2 {

    /**
     * Null until createView runs; both observers and updateCheckState do nothing while it is null.
     */
    private CheckedItemBinding2 panelBinding;
    private ItemHolder primaryHolder;
    private ItemHolder secondaryHolder;
    private final ToolbarModel stateProvider;
    private final View.OnClickListener clickListener;
    /**
     * Optional; when it is null, the text-row holders only dismiss the panel.
     */
    private ToggleListener toggleListener;
    private CheckHolder checkHolder;

    public ServerToggleView(
            ViewGroup owner,
            View activator,
            Handler handler,
            ToolbarItem.ButtonCallback buttonCallback,
            ToolbarState2 sharedState,
            ToolbarModel stateModel,
            View.OnClickListener clickListener
    ) {
        super(owner, activator, handler, buttonCallback, sharedState);
        this.stateProvider = stateModel;
        this.clickListener = clickListener;
    }

    public interface ToggleListener {
        void onSecondaryToggled(boolean state);

        void onPrimaryToggled(boolean state);
    }

    private final Observer statusObserver = new Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            // Notifications carry the changed slot index; a null argument names no slot, so
            // nothing is redrawn.
            if (arg == null) {
                return;
            }
            final int updated = (int) arg;
            switch (updated) {
                // With ToolbarStatus as the model, slots 1 and 3 are highlight and level, the only
                // two inputs of updateCheckState; the other slots leave the check box alone.
                case 1:
                case 3:
                    final boolean highlighted = stateProvider.getSessionState().isHighlighted();
                    final int mode = stateProvider.getSessionState().getLevel();
                    updateCheckState(highlighted, mode);
                    break;
            }
        }
    };

    /**
     * The check is set only when highlighted and the level is 2 or 3. For example, highlighted
     * with level 1 gives unchecked, and not highlighted gives unchecked at any level.
     */
    private void updateCheckState(boolean highlighted, int mode) {
        if (panelBinding == null) {
            return;
        }
        if (!highlighted) {
            panelBinding.checkBox.setChecked(false);
        } else {
            if (mode == 2 || mode == 3) {
                panelBinding.checkBox.setChecked(true);
            } else {
                panelBinding.checkBox.setChecked(false);
            }
        }
    }

    private final Observer valueObserver = new Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            if (panelBinding == null) return;
            if (arg == null) return;
            int index = (int) arg;
            // The value is read for any index, but only index 0 changes the check box's badge.
            final int value = stateProvider.getTrackpadState().get(index);
            if (index == 0) {
                BadgeUtils.applyState(panelBinding.checkBox, value);
            }
        }
    };

    public void setToggleListener(ToggleListener stateListener) {
        this.toggleListener = stateListener;
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        panelBinding = CheckedItemBinding2.inflate(inflater);

        // Taps on the label go to the caller's listener, not to a holder.
        panelBinding.labelText.setOnClickListener(clickListener);
        this.primaryHolder = new PrimaryHolder(panelBinding.detailText);
        this.secondaryHolder = new SecondaryHolder(panelBinding.statusText);
        // Both text holders read checkHolder in onClick, so it must exist once the view is
        // created.
        this.checkHolder = new CheckHolder(panelBinding.checkBox);
        return panelBinding.getRoot();
    }

    @Override
    protected void onShown() {
        super.onShown();
        stateProvider.getSessionState().asObservable().addObserver(statusObserver);
        stateProvider.getTrackpadState().asObservable().addObserver(valueObserver);
        // Observers only hear later changes, so this first sync is needed; without it the check
        // box would show the layout default until highlight or level next changed.
        updateCheckState(stateProvider.getSessionState().isHighlighted(), stateProvider.getSessionState().getLevel());
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        // Removing both observers stops the model from calling into this panel while it is hidden;
        // onShown adds them again.
        stateProvider.getSessionState().asObservable().deleteObserver(statusObserver);
        stateProvider.getTrackpadState().asObservable().deleteObserver(valueObserver);
    }

    private class CheckHolder extends ItemHolder {

        CheckHolder(View v) {
            super(v);
        }

        @Override
        public Object getValue() {
            return ((CheckedTextView) view).isChecked();
        }

        @Override
        public void onClick(View v) {
            CheckedTextView ctv = (CheckedTextView) v;
            // Only flips the box; the listener hears of the state later, when a text row is
            // tapped.
            ctv.setChecked(!ctv.isChecked());
        }
    }

    private class PrimaryHolder extends ItemHolder {

        PrimaryHolder(View v) {
            super(v);
        }

        @Override
        public Object getValue() {
            return null;
        }

        @Override
        public void onClick(View v) {
            if (toggleListener != null) {
                // Passes the check box state as it is at the tap, then dismisses even when no
                // listener is set.
                toggleListener.onPrimaryToggled((Boolean) checkHolder.getValue());
            }
            ServerToggleView.this.dismiss();
        }
    }

    private class SecondaryHolder extends ItemHolder {

        SecondaryHolder(View v) {
            super(v);
        }

        @Override
        public Object getValue() {
            return null;
        }

        @Override
        public void onClick(View v) {
            if (toggleListener != null) {
                toggleListener.onSecondaryToggled((Boolean) checkHolder.getValue());
            }
            ServerToggleView.this.dismiss();
        }
    }
}
