/*
 * Shows a row of two mutually exclusive toggle buttons, turns their clicks into handler messages
 * and mirrors an observed annotation state back onto them. createView inflates the row and builds
 * one holder per button. onShown subscribes both holders to the shared callbacks value and
 * onHidden unsubscribes them, so updates reach the buttons only while the panel is shown. Clicking
 * a button sends 621 with the selected mode (1 first, 2 second, 0 none), and clicking the frame
 * around a button sends 622 with its index.
 */
package com.galsario.remote.session.toolbar;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import resources.AppResourceIds;
import app.ui.binding2.OptionRowBinding;

public class SessionToolbarButtons extends ToolbarPanel2 {
    /**
     * Set by createView; the click handlers use it to reach the other button, so they rely on
     * createView having run.
     */
    private OptionRowBinding binding;

    @Nullable
    private FirstButtonHolder firstButtonHolder;

    @Nullable
    private SecondButtonHolder holder;

    private final ToolbarRequests.ObservableValue<ToolbarRequests.AnnotationResource> callbacks;
    private final View.OnClickListener clickListener;

    public SessionToolbarButtons(
            ViewGroup container,
            View dock,
            Handler handler,
            ToolbarItem.ButtonCallback listener,
            ToolbarState2 settings,
            ToolbarRequests.ObservableValue<ToolbarRequests.AnnotationResource> callbacks,
            View.OnClickListener clickListener
            ) {
        super(container, dock, handler, listener, settings);
        this.callbacks = callbacks;
        this.clickListener = clickListener;
    }

    @Override
    public Object getData() {
        // this view own no instant state
        return null;
    }

    @Override
    protected View createView() {
        View creates = LayoutInflater.from(getContext()).inflate(AppResourceIds.Layout.option_row, null);
        binding = OptionRowBinding.bind(creates);
        // The first holder owns the end frame and checkedTwo, the second the start frame and
        // checkedOne; the onClick methods below depend on this pairing when they clear the
        // opposite button.
        firstButtonHolder = new FirstButtonHolder(binding.endFrame, binding.checkedTwo);
        holder = new SecondButtonHolder(binding.startFrame, binding.checkedOne);
        binding.title.setOnClickListener(clickListener);
        return binding.getRoot();
    }

    @Override
    protected void onShown() {
        super.onShown();
        // The holders are null until createView runs; registration lasts until onHidden removes
        // them.
        callbacks.addObserver(firstButtonHolder);
        callbacks.addObserver(holder);
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        callbacks.removeObserver(firstButtonHolder);
        callbacks.removeObserver(holder);
    }

    private class FirstButtonHolder extends ItemHolder implements ToolbarRequests.ValueObserver<ToolbarRequests.AnnotationResource> {

        public FirstButtonHolder(ViewGroup group, View view) {
            super(view);
            // A click on the surrounding frame, not the checkbox, sends 622 with index 0 as a
            // boxed Integer in obj.
            group.setOnClickListener(v -> handler.obtainMessage(622, Integer.valueOf(0)).sendToTarget());
        }

        @Override
        public void onValueChanged(@NonNull ToolbarRequests.AnnotationResource param) {
            CheckedTextView checkedTextView = (CheckedTextView) view;
            // While a request is pending the button is disabled and its checked state is left as
            // it was.
            if (param.requesting) {
                checkedTextView.setEnabled(false);
            } else {
                checkedTextView.setEnabled(true);
                if (param.annMode != null) {
                    // Mode 1 checks this button, 0 and 2 uncheck it, and -1 unchecks it and marks
                    // it activated instead; any other value, or a null mode, leaves the checked
                    // state untouched. For example mode 2 unchecks this button while
                    // SecondButtonHolder checks its own.
                    switch (param.annMode.intValue()) {
                        case 1:
                            BadgeUtils.applyState(checkedTextView, 17);
                            checkedTextView.setChecked(true);
                            checkedTextView.setActivated(false);
                            break;
                        case 0:
                        case 2:
                            BadgeUtils.applyState(checkedTextView, 17);
                            checkedTextView.setChecked(false);
                            checkedTextView.setActivated(false);
                            break;
                        // Unlike the other modes, -1 does not call BadgeUtils.applyState.
                        case -1:
                            checkedTextView.setChecked(false);
                            checkedTextView.setActivated(true);
                            break;
                    }
                }
            }
        }

        @Override
        public void onClick(View view) {
            CheckedTextView checkedTextView = (CheckedTextView) view;
            // Toggles this button and clears the other one, so at most one is checked after a
            // click; arg1 carries the mode: 1 when checking, 0 when unchecking.
            boolean checked = !checkedTextView.isChecked();
            binding.checkedOne.setChecked(false);
            checkedTextView.setChecked(checked);
            handler.obtainMessage(621, checked ? 1 : 0, 0).sendToTarget();
        }
    }

    private class SecondButtonHolder extends ItemHolder implements ToolbarRequests.ValueObserver<ToolbarRequests.AnnotationResource> {

        public SecondButtonHolder(ViewGroup group, View view) {
            super(view);
            // Same as the first holder's frame listener, but with index 1.
            group.setOnClickListener(
                    v -> handler.obtainMessage(622, Integer.valueOf(1)).sendToTarget());
        }

        @Override
        public void onValueChanged(@NonNull ToolbarRequests.AnnotationResource param) {
            CheckedTextView checkedTextView = (CheckedTextView) view;
            if (param.requesting) {
                checkedTextView.setEnabled(false);
            } else {
                checkedTextView.setEnabled(true);
                if (param.annMode != null) {
                    // Mirror of FirstButtonHolder: mode 2 checks this button, 0 and 1 uncheck it,
                    // -1 unchecks and activates it.
                    switch (param.annMode.intValue()) {
                        case 2:
                            BadgeUtils.applyState(checkedTextView, 17);
                            checkedTextView.setChecked(true);
                            checkedTextView.setActivated(false);
                            break;
                        case 0:
                        case 1:
                            BadgeUtils.applyState(checkedTextView, 17);
                            checkedTextView.setChecked(false);
                            checkedTextView.setActivated(false);
                            break;
                        case -1:
                            checkedTextView.setChecked(false);
                            checkedTextView.setActivated(true);
                            break;
                    }
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Reads the clicked view's state but writes to checkedOne, this holder's own button,
            // so the net effect is a toggle; checkedTwo, the first holder's button, is cleared.
            // Checking sends 2 in arg1 and unchecking sends 0.
            boolean checked = ((CheckedTextView) view).isChecked();
            binding.checkedTwo.setChecked(false);
            binding.checkedOne.setChecked(!checked);
            handler.obtainMessage(621, !checked ? 2 : 0, 0).sendToTarget();
        }
    }
}
