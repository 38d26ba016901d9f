/*
 * Shows a panel of option rows and forwards each tap to the handler as a message id, closing the
 * panel after every tap. createView inflates the layout and wires six items to its frames and
 * labels. Four of those items also put a click listener on a frame that sends a different message
 * from their own onClick. While the panel is shown, an Observer repaints frame and label badges
 * from SevenKeyIntState changes, and EnableToggleItem enables or disables its label from a Boolean
 * observable. onHidden detaches both observers.
 */
package com.galsario.remote.session.toolbar;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import java.util.Observable;
import java.util.Observer;

import app.ui.binding2.DetailPanelBinding;
import com.galsario.remote.pad.v2.R;

public class OptionsToolbarItem extends ToolbarPanel2 {
    /**
     * Kept in a field because onShown and onHidden must register and unregister this exact item.
     */
    private EnableToggleItem optionsPanel;

    private final ToolbarStates.SevenKeyIntState optionsSource;
    private final ToolbarRequests.ObservableValue<Boolean> visibilityListener;
    /**
     * Null until createView runs; the observer ignores updates until then.
     */
    private DetailPanelBinding binding;

    @SuppressLint("SwitchIntDef")
    private final Observer observer = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // arg is the flag whose value changed, and it must be an Integer because it is cast to
            // int.
            if (binding == null || arg == null) return;
            int flag = (int) arg;
            int value = optionsSource.get(flag);
            // Flags 0, 1, 3 and 4 set their frame badge to 0 when the value is 0 and to 17
            // otherwise, then pass the raw value to the paired label. Flags 5 and 6 only touch a
            // label, and other flags, such as 2, are ignored.
            switch (flag) {
                case 0: {
                    if (value == 0) {
                        BadgeUtils.applyState(binding.frameTwo, 0);
                    } else {
                        BadgeUtils.applyState(binding.frameTwo, 17);
                    }
                    BadgeUtils.applyState(binding.labelTwo, value);
                }
                break;
                case 5: {
                    BadgeUtils.applyState(binding.labelThree, value);
                }
                break;
                case 3: {
                    if (value == 0) {
                        BadgeUtils.applyState(binding.frameThree, 0);
                    } else {
                        BadgeUtils.applyState(binding.frameThree, 17);
                    }
                    BadgeUtils.applyState(binding.labelFour, value);
                }
                break;
                case 4: {
                    if (value == 0) {
                        BadgeUtils.applyState(binding.frameFour, 0);
                    } else {
                        BadgeUtils.applyState(binding.frameFour, 17);
                    }
                    BadgeUtils.applyState(binding.labelFive, value);
                }
                break;
                case 6: {
                    BadgeUtils.applyState(binding.labelSix, value);
                }
                break;
                case 1: {
                    if (value == 0) {
                        BadgeUtils.applyState(binding.frameOne, 0);
                    } else {
                        BadgeUtils.applyState(binding.frameOne, 17);
                    }
                    BadgeUtils.applyState(binding.labelOne, value);
                }
                break;
                default:
                    break;
            }
        }
    };

    public OptionsToolbarItem(ViewGroup container,
                              View anchor,
                              Handler handler,
                              ButtonCallback listener,
                              ToolbarState2 source,
                              ToolbarStates.SevenKeyIntState optionsSource,
                              ToolbarRequests.ObservableValue<Boolean> visibilityListener) {
        super(container, anchor, handler, listener, source);
        this.optionsSource = optionsSource;
        this.visibilityListener = visibilityListener;
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    protected View createView() {
        // Inflated with a null root, so the layout params are supplied later by addPanel.
        View buttonRes = LayoutInflater.from(getContext())
                .inflate(R.layout.toolbar_options, null);

        DetailPanelBinding mBind = DetailPanelBinding.bind(buttonRes);
        binding = mBind;
        // The pairings do not follow the class names; for example, OptionOneItem drives frameThree
        // and labelFour. Only optionsPanel is kept in a field, while the other items stay
        // reachable through the click listeners that capture them.
        new OptionOneItem(mBind.frameThree, mBind.labelFour);
        new OptionTwoItem(mBind.frameFour, mBind.labelFive);
        new OptionThreeItem(mBind.frameTwo, mBind.labelTwo);
        new OptionFourItem(mBind.frameOne, mBind.labelOne);
        optionsPanel = new EnableToggleItem(mBind.labelThree);
        new OptionSixItem(mBind.labelSix);

        return mBind.getRoot();
    }

    @Override
    protected void onShown() {
        super.onShown();
        // java.util.Observable ignores an observer that is already registered.
        optionsSource.asObservable().addObserver(observer);
        visibilityListener.addObserver(optionsPanel);
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        optionsSource.asObservable().deleteObserver(observer);
        visibilityListener.removeObserver(optionsPanel);
    }

    /**
     * Pairs its frame with message 126 and its onClick with 110; both paths close the panel.
     */
    private class OptionOneItem extends ItemHolder {
        public OptionOneItem(ViewGroup layout, View view) {
            super(view);
            layout.setOnClickListener(v -> {
                getOuter().handler.obtainMessage(126).sendToTarget();
                getOuter().dismiss();
            });
        }

        @Override
        public void onClick(View view) {
            if (OptionsToolbarItem.this.handler != null) {
                OptionsToolbarItem.this.handler.obtainMessage(110).sendToTarget();
            }
            OptionsToolbarItem.this.dismiss();
        }

        private OptionsToolbarItem getOuter() {
            return OptionsToolbarItem.this;
        }
    }

    /**
     * Pairs its frame with message 127 and its onClick with 109; both paths close the panel.
     */
    private class OptionTwoItem extends ItemHolder {
        public OptionTwoItem(ViewGroup layout, View view) {
            super(view);
            layout.setOnClickListener(v -> {
                getOuter().handler.obtainMessage(127).sendToTarget();
                getOuter().dismiss();
            });
        }

        @Override
        public void onClick(View view) {
            if (OptionsToolbarItem.this.handler != null) {
                OptionsToolbarItem.this.handler.obtainMessage(109).sendToTarget();
            }
            OptionsToolbarItem.this.dismiss();
        }

        private OptionsToolbarItem getOuter() {
            return OptionsToolbarItem.this;
        }
    }

    /**
     * Pairs its frame with message 246 and its onClick with 203, sending each only when a handler
     * exists.
     */
    private class OptionThreeItem extends ItemHolder {

        public OptionThreeItem(ViewGroup layout, View view) {
            super(view);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OptionsToolbarItem.this.handler != null) {
                        OptionsToolbarItem.this.handler.obtainMessage(246).sendToTarget();
                    }
                    OptionsToolbarItem.this.dismiss();
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (OptionsToolbarItem.this.handler != null) {
                OptionsToolbarItem.this.handler.obtainMessage(203).sendToTarget();
            }
            OptionsToolbarItem.this.dismiss();
        }
    }

    /**
     * Pairs its frame with message 247 and its onClick with 213, sending each only when a handler
     * exists.
     */
    private class OptionFourItem extends ItemHolder {

        public OptionFourItem(ViewGroup layout, View view) {
            super(view);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OptionsToolbarItem.this.handler != null) {
                        OptionsToolbarItem.this.handler.obtainMessage(247).sendToTarget();
                    }
                    OptionsToolbarItem.this.dismiss();
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (OptionsToolbarItem.this.handler != null) {
                OptionsToolbarItem.this.handler.obtainMessage(213).sendToTarget();
            }
            OptionsToolbarItem.this.dismiss();
        }
    }

    /**
     * Label whose enabled state follows the Boolean observable while the panel is shown; its
     * onClick sends 226.
     */
    private class EnableToggleItem extends ItemHolder implements ToolbarRequests.ValueObserver<Boolean> {

        public EnableToggleItem(View view) {
            super(view);
        }

        @UiThread
        private EnableToggleItem applyEnabled(boolean enabled) {
            // Focusable, clickable and enabled change together, so a disabled label neither takes
            // focus nor reacts to taps.
            view.setFocusable(enabled);
            view.setClickable(enabled);
            view.setEnabled(enabled);

            return this;
        }

        @Override
        public void onValueChanged(@NonNull Boolean value) {
            // A null value leaves the view unchanged.
            if (value == null) {
                return;
            }
            Runnable run = () -> {
                applyEnabled(value);
            };

            // Runs at once on the main thread, as the @UiThread method requires; from any other
            // thread the change is posted to handler.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                run.run();
            } else {
                OptionsToolbarItem.this.handler.post(run);
            }

        }

        @Override
        public void onClick(View v) {
            if (OptionsToolbarItem.this.handler != null) {
                OptionsToolbarItem.this.handler.obtainMessage(226).sendToTarget();
            }
            OptionsToolbarItem.this.dismiss();
        }
    }

    /**
     * Label-only item whose onClick sends 230 and closes the panel.
     */
    private class OptionSixItem extends ItemHolder {

        public OptionSixItem(View view) {
            super(view);
        }

        @Override
        public void onClick(View v) {
            if (OptionsToolbarItem.this.handler != null) {
                OptionsToolbarItem.this.handler.obtainMessage(230).sendToTarget();
            }
            OptionsToolbarItem.this.dismiss();
        }
    }

}
