/*
 * Builds a menu row with two check items whose combined checked states encode one of four
 * ToolbarState values, and reports each change to the handler as message 239. createView inflates
 * the row, wires the title to the supplied click listener, builds one holder per check item and
 * subscribes both to the shared TrialResource observable; onHidden unsubscribes them. Both holders
 * read the same settings.getSpacing() value for their initial check. Each click recomputes the
 * value from both check boxes through the binding, so each holder's result depends on the other
 * holder's view state.
 */
package com.galsario.remote.session.toolbar;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.ui.binding2.MenuRowBinding;
import resources.AppResourceIds;

public class OptionsToolbarView extends ToolbarPanel2 {

    /**
     * Set by createView; the holders' click handlers read both check boxes through it, so it must
     * be inflated before any click arrives.
     */
    private MenuRowBinding binding;
    private ModeOneOption firstItem;
    private ModeTwoOption toolbarPanel;

    private final View.OnClickListener clickListener;

    /**
     * May be null, in which case the holders are never subscribed and only settings and clicks
     * drive them.
     */
    private final ToolbarRequests.ObservableValue<ToolbarRequests.TrialResource> listeners;

    public OptionsToolbarView(ViewGroup parent, View view,
                              Handler handler,
                              ToolbarItem.ButtonCallback callback,
                              ToolbarState2 settings,
                              View.OnClickListener clickListener,
                              ToolbarRequests.ObservableValue<ToolbarRequests.TrialResource> states) {
        super(parent, view, handler, callback, settings);
        this.clickListener = clickListener;
        listeners = states;
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    protected View createView() {

        binding = MenuRowBinding.inflate(LayoutInflater.from(getContext()));

        binding.title.setOnClickListener(clickListener);

        firstItem = new ModeOneOption(binding.checkA, binding.rowB);

        toolbarPanel = new ModeTwoOption(binding.checkB, binding.rowC);

        // onHidden removes the instances stored in firstItem and toolbarPanel, so each unsubscribe
        // pairs with the holders built by the latest createView.
        if ( listeners != null ) {
            listeners.addObserver(firstItem);
            listeners.addObserver(toolbarPanel);
        }
        return binding.getRoot();
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        if ( listeners != null ) {
            listeners.removeObserver(firstItem);
            listeners.removeObserver(toolbarPanel);
        }
    }

    /**
     * Holder for check box checkA: it starts checked when the stored value is STATE_ONE or
     * STATE_TWO, and the enabled field of TrialResource updates turns it on or off.
     */
    public class ModeOneOption extends ItemHolder implements ToolbarRequests.ValueObserver<ToolbarRequests.TrialResource> {

        public ModeOneOption(View view, View underlay) {
            super(view);

            // The cast assumes getValue yields an Integer, as returned by settings.getSpacing().
            int quality = (Integer) getValue();
            ((CheckedTextView)view).setChecked(quality == ToolbarState.STATE_ONE ||
                                                      quality == ToolbarState.STATE_TWO);

            // Clicks on the underlay row only show the option_disabled_hint string as a long
            // toast; they change no state and send no message.
            underlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(OptionsToolbarView.this.getContext(), OptionsToolbarView.this.getContext().getResources()
                            .getString(AppResourceIds.Style.option_disabled_hint), Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public Object getValue() {
            return OptionsToolbarView.this.settings.getSpacing();
        }

        @Override
        public void onValueChanged(@NonNull ToolbarRequests.TrialResource state) {
            // A null enabled field means the update carries nothing for this item, so the view is
            // left as it is.
            if( state.enabled != null ) {
                CheckedTextView checkedTextView = (CheckedTextView)getView();
                checkedTextView.setEnabled(state.enabled);
                checkedTextView.setClickable(state.enabled);
                // Unchecking here changes only the view; no 239 message is sent for it.
                if( !state.enabled ) {
                    checkedTextView.setChecked(false);
                }
            }
        }

        @Override
        public void onClick(View view) {

            CheckedTextView checkedTextView = (CheckedTextView)view;
            boolean isChecked = checkedTextView.isChecked();
            // The view is toggled first so that the check below sees the new state of this box
            // together with the current state of checkB.
            checkedTextView.setChecked(!isChecked);
            int quality ;
            // Both checked gives STATE_ONE, only checkA gives STATE_TWO, only checkB gives
            // STATE_THREE, neither gives STATE_FOUR; e.g. with checkA on and checkB off, clicking
            // checkA leaves neither checked and sends STATE_FOUR.
            if( binding.checkA.isChecked() && binding.checkB.isChecked()) {
                quality = ToolbarState.STATE_ONE;
            } else if(!binding.checkA.isChecked()) {
                quality = binding.checkB.isChecked() ? ToolbarState.STATE_THREE:
                                                       ToolbarState.STATE_FOUR;
            } else {
                quality = ToolbarState.STATE_TWO;
            }
            // Posts what=239 with the computed value in arg1 and arg2 set to 0.
            OptionsToolbarView.this.handler.obtainMessage(239, quality, 0).sendToTarget();
        }
    }

    /**
     * Holder for checkB, built like ModeOneOption but starting checked for STATE_ONE or
     * STATE_THREE and driven by the forced field of updates instead of enabled.
     */
    public class ModeTwoOption extends ItemHolder implements ToolbarRequests.ValueObserver<ToolbarRequests.TrialResource> {

        public ModeTwoOption(View view, View underlay) {
            super(view);

            int quality = (Integer) getValue();
            ((CheckedTextView)view).setChecked(quality == ToolbarState.STATE_ONE ||
                                                      quality == ToolbarState.STATE_THREE);

            underlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(OptionsToolbarView.this.getContext(), OptionsToolbarView.this.getContext().getResources()
                            .getString(AppResourceIds.Style.option_disabled_hint), Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public Object getValue() {
            return OptionsToolbarView.this.settings.getSpacing();
        }

        @Override
        public void onValueChanged(@NonNull ToolbarRequests.TrialResource state) {
            // As in ModeOneOption, a null forced field leaves the view untouched, and false also
            // unchecks it without sending a message.
            if( state.forced != null ) {
                CheckedTextView checkedTextView = (CheckedTextView)getView();
                checkedTextView.setEnabled(state.forced);
                checkedTextView.setClickable(state.forced);
                if( !state.forced ) {
                    checkedTextView.setChecked(false);
                }
            }
        }

        @Override
        public void onClick(View view) {

            CheckedTextView checkedTextView = (CheckedTextView)view;
            boolean isChecked = checkedTextView.isChecked();
            checkedTextView.setChecked(!isChecked);
            int quality ;
            // Same mapping as ModeOneOption.onClick, so clicking either box yields one value from
            // both; e.g. with both off, clicking checkB leaves only checkB checked and sends
            // STATE_THREE.
            if( binding.checkA.isChecked() && binding.checkB.isChecked() ) {
                quality = ToolbarState.STATE_ONE;
            } else if(!binding.checkA.isChecked()) {
                quality = binding.checkB.isChecked() ? ToolbarState.STATE_THREE:
                                                       ToolbarState.STATE_FOUR;
            } else {
                quality = ToolbarState.STATE_TWO;
            }
            OptionsToolbarView.this.handler.obtainMessage(239, quality, 0).sendToTarget();
        }
    }


}
