package com.galsario.remote.session.toolbar;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import app.ui.binding2.ScrollBinding;
import resources.AppResourceIds;

import java.util.Observable;
import java.util.Observer;

/**
 * Panel with two settings-backed toggles and one badge. Its observer is attached only while the
 * panel is shown.
 */
public class AccessOptionsPanel extends ToolbarPanel2 {

    private final ToolbarStates.NineKeyIntState optionsMenu;
    private final View.OnClickListener clickListener;
    private ScrollBinding binding;

    public AccessOptionsPanel(
            ViewGroup container,
            View item,
            Handler handler,
            ToolbarItem.ButtonCallback listener,
            ToolbarState2 settings,
            ToolbarStates.NineKeyIntState optionsMenu,
            View.OnClickListener clickListener) {
        super(container, item, handler, listener, settings);
        this.optionsMenu = optionsMenu;
        this.clickListener = clickListener;
    }

    @Override
    protected View createView() {
        // Inflated with a null parent; the returned root is what the base panel places.
        binding = ScrollBinding.bind(LayoutInflater.from(getContext()).inflate(AppResourceIds.menu2.access_options_panel, null));
        binding.titleText.setOnClickListener(clickListener);

        // The speed-mode toggle is bound to optionTwo and mobile sync to optionOne.
        new FirstToggleHolder(binding.optionTwo);
        new SecondToggleHolder(binding.optionOne);

        return binding.getRoot();
    }

    /**
     * Only key 1 is handled, and its badge goes on optionTwo (the speed-mode item). A null arg or
     * any other key is ignored.
     */
    private final Observer accessObserver = new Observer() {
        @SuppressLint("SwitchIntDef")
        @Override
        public void update(Observable observable, Object arg) {
            if (arg != null) {
                switch (((int) arg)) {
                    case 1: {
                        int state = optionsMenu.get(((int) arg));
                        BadgeUtils.applyState(binding.optionTwo, state);
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onShown() {
        super.onShown();
        optionsMenu.asObservable().addObserver(accessObserver);
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        optionsMenu.asObservable().deleteObserver(accessObserver);
    }

    /**
     * getValue must return a Boolean or the cast in the constructor fails.
     */
    private class FirstToggleHolder extends ItemHolder {

        public FirstToggleHolder(View item) {
            super(item);
            boolean checked = (boolean) getValue();
            ((CheckedTextView) item).setChecked(checked);
        }

        @Override
        public Object getValue() {
            return settings.isKeyboardShown();
        }

        @Override
        public void onClick(View v) {
            CheckedTextView checkedTextView = ((CheckedTextView) v);
            boolean checked = checkedTextView.isChecked();
            // The view, the setting and the message all use the flipped value. arg1 is 1 when
            // turned on and 0 when off; the panel stays open.
            checkedTextView.setChecked(!checked);
            settings.setCursorShown(!checked);
            handler.obtainMessage(614, !checked ? 1 : 0, 0).sendToTarget();
        }
    }

    private class SecondToggleHolder extends ItemHolder {

        public SecondToggleHolder(View item) {
            super(item);
            boolean checked = (boolean) getValue();
            ((CheckedTextView) item).setChecked(checked);
        }

        @Override
        public Object getValue() {
            return settings.isVisible();
        }

        /**
         * Same flip as the speed toggle, but it sends 617 and then closes the panel.
         */
        @Override
        public void onClick(View v) {
            CheckedTextView checkedTextView = ((CheckedTextView) v);
            boolean checked = checkedTextView.isChecked();
            checkedTextView.setChecked(!checked);
            settings.setKeyboardShown(!checked);
            handler.obtainMessage(617, !checked ? 1 : 0, 0).sendToTarget();
            dismiss();
        }
    }

    @Override
    public Object getData() {
        return null;
    }
}
