/*
 * Builds a remote-session toolbar panel from an inflated detail-scroll layout and wires each row
 * to a small holder. Each holder turns taps into handler messages, into key events sent through
 * the session input listener, or into clicks passed on to another toolbar item. createView must
 * run first, because it sets the binding and the holder fields that the rest of the class reads.
 * While the panel is shown, onShown subscribes holders to their request slots and a shared
 * observer to the state source, and onHidden removes those same subscriptions. Settings supply the
 * initial checked states, and later slot updates change the checked, enabled and drawable state of
 * the rows.
 */
package com.galsario.remote.session.toolbar;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import app.capability.AudioQuality;
import com.galsario.remote.hotkey.KeyCodeMapper;
import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.input.key.KeyData;
import com.galsario.remote.session.toolbar.ToolbarRequests.ObservableValue;
import com.galsario.utils.clipboard.ClipContent;
import com.galsario.utils.clipboard.ClipboardChannel;
import com.galsario.utils.clipboard.ClipboardSync;
import app.ui.binding2.DetailScrollBinding;
import com.galsario.remote.AppResources;

import java.util.Observable;
import java.util.Observer;

/**
 * Panel whose rows each map to one inner holder. Holders reach the enclosing handler, settings,
 * binding and input listener directly, so they may only be built after binding is set.
 */
public final class RemoteToolbarView extends ToolbarPanel2 {
    private final SessionInputListener inputSender;
    /**
     * Supplies an int state for each row id. The toolbar observer reads it, and it is also handed
     * to the volume and audio delegates.
     */
    private final ToolbarStates.SixteenKeyIntState stateSource;

    /**
     * Null until createView runs; the observer and setPrimaryEnabled both check it before use.
     */
    private DetailScrollBinding binding;

    /**
     * Request slots. The toggle, second toggle, mode and quality slots may be null, and in that
     * case their holders are never subscribed.
     */
    private final ObservableValue<ToolbarRequests.FlagResource> toggleSlot;
    private final ObservableValue<ToolbarRequests.ToggleResource> secondToggleSlot;
    /**
     * Unlike the other slots, this one is used without a null check in createView, onShown and
     * onHidden, so it must be non-null.
     */
    private final ObservableValue<ToolbarRequests.AudioResource> textSlot;
    private final ObservableValue<ToolbarRequests.TrialResource> actionSlot;
    private final ObservableValue<ToolbarRequests.ModeResource> modeSlot;
    private final ObservableValue<ToolbarRequests.QualityResource> radioSlot;

    /**
     * Fields are kept only for holders that are subscribed to a slot or updated later; the other
     * holders are created and left attached to their views.
     */
    private ToggleItemHolder toggleHolder;
    private TextLabelHolder textHolder;
    private RadioToggleHolder radioHolder;
    private ModeToggleHolder modeHolder;
    private SecondToggleHolder secondToggleHolder;
    private ToggleSwitchHolder switchHolder;

    public RemoteToolbarView(
            ViewGroup container,
            View narrowBar,
            Handler handler,
            ToolbarItem.ButtonCallback listener,
            ToolbarState2 settings,
            ToolbarStates.SixteenKeyIntState stateSource,
            SessionInputListener inputSender,
            ObservableValue<ToolbarRequests.FlagResource> toggleSlot,
            ObservableValue<ToolbarRequests.ToggleResource> secondToggleSlot,
            ObservableValue<ToolbarRequests.AudioResource> textSlot,
            ObservableValue<ToolbarRequests.TrialResource> actionSlot,
            ObservableValue<ToolbarRequests.ModeResource> modeSlot,
            ObservableValue<ToolbarRequests.QualityResource> radioSlot
    ) {
        super(container, narrowBar, handler, listener, settings);
        this.stateSource = stateSource;
        this.inputSender = inputSender;
        this.toggleSlot = toggleSlot;
        this.secondToggleSlot = secondToggleSlot;
        this.textSlot = textSlot;
        this.actionSlot = actionSlot;
        this.modeSlot = modeSlot;
        this.radioSlot = radioSlot;
    }

    @Override
    protected View createView() {
        log.trace("");
        // binding must be assigned before any holder is built, because holder constructors read it
        // and ClipboardHolder calls setPrimaryEnabled, which does nothing while binding is null.
        binding = DetailScrollBinding.bind(LayoutInflater.from(getContext()).inflate(AppResources.Layout.detail_scroll, null));

        toggleHolder = new ToggleItemHolder(binding.optionOne);
        secondToggleHolder = new SecondToggleHolder(binding.optionTwo);
        new PlaceholderHolder(binding.valueOne);
        new ClipboardHolder(binding.valueTwo);
        new HotkeySendHolder(binding.label2);
        new KeyShortcutHolder(binding.label1);
        new DelegatingHolder(binding.valueThree);
        new EmptyMessageHolder(binding.footerLeft);

        // These two holders also take the row container, since a tap on the container and a tap on
        // the checked item view do different things.
        switchHolder = new ToggleSwitchHolder(binding.optionFourContainer, binding.optionThree);
        modeHolder = new ModeToggleHolder(binding.optionFiveContainer, binding.optionFour);

        radioHolder = new RadioToggleHolder(binding.optionFive);
        textHolder = new TextLabelHolder(binding.actionBar, textSlot);
        new ActionDelegateHolder(binding.subtitle);
        new KeyShortcutAltHolder(binding.footerRight);
        new MessageTextHolder(binding.detailContainer, binding.valueFour);

        return binding.getRoot();
    }

    private class ToggleItemHolder extends ItemHolder implements ToolbarRequests.ValueObserver<ToolbarRequests.FlagResource> {

        public ToggleItemHolder(View itemView) {
            super(itemView);
            // A tap on the container only sends message 231, with arg1 as the requested value: 1
            // when the row is now unchecked and 0 when it is checked. It does not flip the check
            // mark; the mark follows later slot updates.
            binding.optionOneContainer.setOnClickListener(view -> {
                boolean curVal = ((CheckedTextView) itemView).isChecked();
                outer().handler.obtainMessage(231, curVal ? 0 : 1, 0).sendToTarget();
            });
        }

        @Override
        public void onValueChanged(@NonNull ToolbarRequests.FlagResource flag) {
            // While a request is pending, the row shows the requested value and is locked; if
            // enabled is null, nothing changes. Once no request is pending, the row is unlocked
            // and a non-null forced value overrides the check.
            if (flag.requesting) {
                if (flag.enabled != null) {
                    // session request state
                    ((CheckedTextView) view).setChecked(flag.enabled);
                    binding.optionOneContainer.setEnabled(false);
                }
            } else {
                binding.optionOneContainer.setEnabled(true);
                if (flag.forced != null) {
                    ((CheckedTextView) view).setChecked(flag.forced);
                }
            }
        }

        @Override
        public void onClick(View view) {
            log.trace("");
            // Unlike the container listener, this path flips the mark at once and then sends the
            // same message 231.
            boolean curVal = ((CheckedTextView) view).isChecked();
            ((CheckedTextView) view).setChecked(!curVal);
            handler.obtainMessage(231, curVal ? 0 : 1, 0).sendToTarget();
        }

        private RemoteToolbarView outer() {
            return RemoteToolbarView.this;
        }
    }

    private class SecondToggleHolder extends ItemHolder implements ToolbarRequests.ValueObserver<ToolbarRequests.ToggleResource> {

        public SecondToggleHolder(View itemView) {
            super(itemView);
            // Container-style tap for the second toggle: it sends 232 with the requested value in
            // arg1 and leaves the check mark to later slot updates.
            binding.optionTwo.setOnClickListener(view -> {
                boolean curVal = ((CheckedTextView) itemView).isChecked();
                outer().handler.obtainMessage(232, curVal ? 0 : 1, 0).sendToTarget();
            });
        }

        @Override
        public void onValueChanged(@NonNull ToolbarRequests.ToggleResource toggle) {
            if (toggle.requesting) {
                if (toggle.enabled != null) {
                    // session request state
                    ((CheckedTextView) view).setChecked(toggle.enabled);

                    // lock the checked state while the session request is active
                    binding.optionTwo.setEnabled(false);
                    binding.optionTwo.setClickable(false);
                }
            } else {
                // Outside a request the row is usable only when forced is set. A null forced value
                // leaves it disabled and unclickable, with its check unchanged.
                binding.optionTwo.setEnabled(toggle.forced != null);
                binding.optionTwo.setClickable(toggle.forced != null);
                if (toggle.forced != null) {
                    ((CheckedTextView) view).setChecked(toggle.forced);
                }
            }
        }

        @Override
        public void onClick(View view) {
            log.trace("");
            // Flips the mark locally before sending 232; arg1 is 1 when the row was unchecked
            // before the tap.
            boolean curVal = ((CheckedTextView) view).isChecked();
            ((CheckedTextView) view).setChecked(!curVal);
            handler.obtainMessage(232, curVal ? 0 : 1, 0).sendToTarget();
        }

        private RemoteToolbarView outer() {
            return RemoteToolbarView.this;
        }
    }

    /**
     * Row with no action beyond trace logging.
     */
    private class PlaceholderHolder extends ItemHolder {
        public PlaceholderHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View view) {
            log.trace("");
        }
    }

    private class ClipboardHolder extends ItemHolder {
        public ClipboardHolder(View itemView) {
            super(itemView);
            // The row's enabled state comes from settings.isRotated() at creation, and
            // setPrimaryEnabled applies it to valueTwo because binding is already set.
            setPrimaryEnabled(((boolean) getValue()));

            // A tap on optionThreeContainer sends message 228 instead of typing the clipboard.
            binding.optionThreeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handler.obtainMessage(228).sendToTarget();
                }
            });
        }

        @Override
        public Object getValue() {
            return settings.isRotated();
        }

        @Override
        public void onClick(View view) {
            log.trace("");
            // Send the local clipboard text as typed input
            ClipboardChannel clipboardSync = new ClipboardSync(view.getContext());
            // With no primary clip nothing is typed, but the channel is still released afterwards.
            ClipContent clipContent = clipboardSync.getPrimaryClip();
            if (clipContent != null)
                inputSender.typeTextImmediately(clipContent.getFirstText());
            clipboardSync.release();
        }

    }

    private class HotkeySendHolder extends ItemHolder {

        public HotkeySendHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View view) {
            log.trace("");
            try {
                // The key combination travels as the view's String tag; a view without a tag sends
                // no keys.
                if (view.getTag() != null) {
                    String keyCombination = (String) view.getTag();
                    int[] keyCodes = KeyCodeMapper.toKeyCodes(keyCombination);
                    // pressed counts the down events actually sent, so the finally block releases
                    // only those keys, in the order they were pressed. For example, with three
                    // codes where sending the second down event throws, pressed is 1 and only the
                    // first code gets an up event.
                    int pressed = 0;
                    try {
                        for (int keyCode : keyCodes) {
                            KeyEvent ev = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
                            KeyData keyData = (new KeyData.Builder(ev, false)).build();
                            inputSender.onKeyEvent(keyData);
                            pressed++;
                        }
                    } finally {
                        for (int i = 0; i < pressed; i++) {
                            KeyEvent ev = new KeyEvent(KeyEvent.ACTION_UP, keyCodes[i]);
                            KeyData keyData = (new KeyData.Builder(ev, false)).build();
                            inputSender.onKeyEvent(keyData);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure is logged and the tap is dropped, including a tag that is not a
                // String or an error from the key mapping.
                log.warn("failed to send key combination", e);
            }
        }
    }

    private class KeyShortcutHolder extends ItemHolder {

        public KeyShortcutHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View view) {
            log.trace("");
            // Builds a single KeyData from fixed action, special-key and device-type values rather
            // than from an Android KeyEvent, so no separate up event is sent here.
            KeyData keyData = (new KeyData.Builder())
                    .setAction(2)
                    .setSpecialKey(1)
                    .setDeviceType(0)
                    .build();
            inputSender.onKeyEvent(keyData);
        }
    }

    private class DelegatingHolder extends ItemHolder {

        private VolumeToolbarItem clickDelegate;

        public DelegatingHolder(View itemView) {
            super(itemView);
            // The volume item shares this panel's container, view, handler, listener, settings and
            // state source. Its callback routes clicks back into this panel's onClick, and every
            // click on this row is handed to it.
            clickDelegate = new VolumeToolbarItem(container, RemoteToolbarView.this.view, handler, listener, settings, stateSource, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RemoteToolbarView.this.onClick(view);
                }
            });
        }

        @Override
        public void onClick(View view) {
            clickDelegate.onClick(view);
        }
    }

    private class EmptyMessageHolder extends ItemHolder {
        public EmptyMessageHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View view) {
            // Sends message 611 with no arguments and leaves the panel open.
            handler.sendEmptyMessage(611);
        }
    }

    private class ToggleSwitchHolder extends ItemHolder {
        public ToggleSwitchHolder(ViewGroup container, View itemView) {
            super(itemView);
            boolean isShown = (boolean) getValue();
            ((CheckedTextView) itemView).setChecked(isShown);
            // Tapping the container while the row is unchecked requests the feature with message
            // 229. When the row is already checked, the tap only shows a hint toast and sends
            // nothing.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!((CheckedTextView) ToggleSwitchHolder.this.view).isChecked()) {
                        handler.obtainMessage(229).sendToTarget();
                    } else {
                        Toast.makeText(view.getContext(), AppResources.Strings.already_enabled_hint, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        /**
         * Reached only through postCheckedState, so the view change runs on the handler's thread.
         */
        @UiThread
        private void setCheckedState(boolean isShown) {
            ((CheckedTextView) getView()).setChecked(isShown);
        }

        @Override
        public Object getValue() {
            return settings.isCursorShown();
        }

        @Override
        public void onClick(View view) {
            log.trace("");
            CheckedTextView v = (CheckedTextView) view;
            boolean isShown = !v.isChecked();
            ((CheckedTextView) view).setChecked(isShown);
            // Message 116 carries the new value as a boxed Boolean in obj, and the panel is
            // dismissed after the tap.
            handler.obtainMessage(116, isShown).sendToTarget();
            dismiss();
        }

    }

    private class ModeToggleHolder extends ItemHolder implements ToolbarRequests.ValueObserver<ToolbarRequests.ModeResource> {
        /**
         * Stays 0 until a slot update brings mode 1 or 4; no other value ever overwrites it.
         */
        private int mode = 0;

        public ModeToggleHolder(ViewGroup container, View itemView) {
            super(itemView);
            Boolean isCurrentInvertedScroll = (Boolean) getValue();
            ((CheckedTextView) itemView).setChecked(isCurrentInvertedScroll);
            log.trace("default value:{}", isCurrentInvertedScroll);
            // In mode 1 or 4, a container tap sends 240 with obj true only for mode 1; in any
            // other mode it sends 221.
            container.setOnClickListener(view -> {
                if (mode == 4 || mode == 1) {
                    boolean isCurrentInvertedScroll1 = mode == 1;
                    outer().handler.obtainMessage(240, isCurrentInvertedScroll1).sendToTarget();
                } else {
                    outer().handler.obtainMessage(221).sendToTarget();
                }
            });
        }

        @Override
        public Object getValue() {
            return settings.isInverted();
        }

        @Override
        public void onValueChanged(@NonNull ToolbarRequests.ModeResource resource) {
            // Only modes 1 and 4 enable the row and switch it to drawable style in place of a
            // check mark. Any other mode leaves both the row and the stored mode as they were, so
            // an update to 2 after 1 keeps mode 1.
            if (resource.mode == 4 || resource.mode == 1) {
                mode = resource.mode;
                view.setEnabled(true);
                ((CheckedTextView) view).setCheckMarkDrawable(null);
                ((CheckedTextView) view).setCompoundDrawablesWithIntrinsicBounds(AppResources.Drawables.ic_mode_toggle, 0, AppResources.Drawables.ic_item_end, 0);
            }
        }

        @Override
        public void onClick(View view) {
            log.trace("");
            CheckedTextView v = (CheckedTextView) view;
            boolean isCurrentInvertedScroll = !v.isChecked();
            ((CheckedTextView) view).setChecked(isCurrentInvertedScroll);
            // Sends 220 with the flipped value, whereas container taps send 240 or 221.
            handler.obtainMessage(220, isCurrentInvertedScroll).sendToTarget();
        }

        private RemoteToolbarView outer() {
            return RemoteToolbarView.this;
        }
    }

    private class RadioToggleHolder extends ItemHolder implements ToolbarRequests.ValueObserver<ToolbarRequests.QualityResource> {
        private int mode = 0;
        /**
         * Last requesting flag seen from the quality slot; it is false until the first update.
         */
        private boolean checked;

        public RadioToggleHolder(View itemView) {
            super(itemView);
            Boolean isFullScreen = (Boolean) getValue();
            ((CheckedTextView) itemView).setChecked(isFullScreen);
        }

        @Override
        public Object getValue() {
            return settings.isFullscreen();
        }


        @Override
        public void onValueChanged(@NonNull ToolbarRequests.QualityResource resource) {
            // checked follows every update, while mode changes only for quality 1 or 4.
            checked = resource.requesting;

            if (resource.quality == 4 || resource.quality == 1) {
                mode = resource.quality;
                ((CheckedTextView) view).setCheckMarkDrawable(null);
                ((CheckedTextView) view).setCompoundDrawablesWithIntrinsicBounds(AppResources.Drawables.ic_quality_toggle, 0, AppResources.Drawables.ic_item_end, 0);
            }
        }

        @Override
        public void onClick(View view) {
            log.trace("");
            // Example: after an update with quality 4, a tap sends 625 with false. Before any such
            // update, a tap with checked true flips the row and sends 624 with the new value; with
            // checked false it sends 626 and leaves the row unchanged.
            if (mode == 4 || mode == 1) {
                boolean isCurrentInvertedScroll = mode == 1;
                RemoteToolbarView.this.handler.obtainMessage(625, isCurrentInvertedScroll).sendToTarget();
            } else {
                if (checked) {
                    CheckedTextView v = (CheckedTextView) view;
                    boolean isFullScreen = !v.isChecked();
                    ((CheckedTextView) view).setChecked(isFullScreen);
                    RemoteToolbarView.this.handler.obtainMessage(624, isFullScreen).sendToTarget();
                } else {
                    RemoteToolbarView.this.handler.obtainMessage(626).sendToTarget();
                }
            }
        }
    }

    private class TextLabelHolder extends ItemHolder implements ToolbarRequests.ValueObserver<ToolbarRequests.AudioResource> {
        private final AudioQualityToolbarItem clickDelegate;
        private final TextView label;

        public TextLabelHolder(View itemView, ObservableValue<ToolbarRequests.AudioResource> slot) {
            super(itemView);
            // The label is looked up inside the item view, so the layout must contain that id
            // there.
            this.label = itemView.findViewById(AppResources.Ids.audio_label);
            // The delegate's callback calls show so this panel is shown again after the audio
            // item's action.
            this.clickDelegate = new AudioQualityToolbarItem(container, RemoteToolbarView.this.view, handler, listener, settings, stateSource, slot, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    show();
                }
            });
        }

        @Override
        public void onValueChanged(@NonNull ToolbarRequests.AudioResource resource) {
            // A concurrency-limited policy takes priority over the format. Otherwise the label
            // comes from AudioQuality.fromFormat, called with MEDIUM as its second argument.
            if (resource.policy != null && resource.policy.isConcurrentLimited()) {
                label.setText(AppResources.Strings.audio_policy_label);
            } else {
                AudioQuality audioQuality = AudioQuality.fromFormat(resource.format, AudioQuality.MEDIUM);
                label.setText(audioQuality.labelResId);
            }
        }

        @Override
        public void onClick(View view) {
            log.trace("");
            clickDelegate.onClick(view);
        }
    }

    /**
     * Every click on this row is handled by the options view, which is also given actionSlot.
     */
    private class ActionDelegateHolder extends ItemHolder {
        private final OptionsToolbarView clickDelegate;

        public ActionDelegateHolder(View itemView) {
            super(itemView);
            // The delegate's callback calls show on this panel.
            this.clickDelegate = new OptionsToolbarView(container, RemoteToolbarView.this.view, handler, listener, settings, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RemoteToolbarView.this.show();
                }
            }, actionSlot);
        }

        @Override
        public void onClick(View view) {
            clickDelegate.onClick(view);
        }
    }

    private class KeyShortcutAltHolder extends ItemHolder {

        public KeyShortcutAltHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View view) {
            log.trace("");
            // Same single-event form as KeyShortcutHolder, but with different fixed values.
            KeyData keyData = (new KeyData.Builder())
                    .setAction(2)
                    .setSpecialKey(6)
                    .setDeviceType(2)
                    .build();
            inputSender.onKeyEvent(keyData);
        }
    }

    private class MessageTextHolder extends ItemHolder {
        private final TextView label;

        public MessageTextHolder(ViewGroup container, View itemView) {
            super(itemView);
            this.label = itemView.findViewById(AppResources.Ids.message_label);
            // Container taps send 245 and leave the panel open, while taps on the item itself send
            // 244 and dismiss it. Both skip the message when handler is null.
            container.setOnClickListener(view -> {
                if (outer().handler != null)
                    outer().handler.obtainMessage(245).sendToTarget();
            });
        }

        @Override
        public void onClick(View view) {
            log.trace("");
            if (handler != null)
                handler.obtainMessage(244).sendToTarget();
            dismiss();
        }

        private RemoteToolbarView outer() {
            return RemoteToolbarView.this;
        }

    }

    /**
     * Shared observer of stateSource that shows a row's state and then recomputes the divider and
     * container visibility.
     */
    private final Observer toolbarObserver = new Observer() {
        @SuppressLint("SwitchIntDef")
        @Override
        public void update(Observable observable, Object data) {
            // Ignores updates that arrive before createView or that carry no id.
            if (binding == null || data == null) {
                return;
            }

            // data is the id of the changed row; its state is read back from stateSource rather
            // than carried in the update.
            int id = (int) data;
            int state = stateSource.get(id);
            // Ids with no row here, such as 8 and 9, change no badge but still rerun the
            // visibility checks below.
            switch (id) {
                case 1:
                    BadgeUtils.applyState(binding.footerLeft, state);
                    break;
                case 2:
                    BadgeUtils.applyState(binding.optionOne, state);
                    break;
                case 3:
                    BadgeUtils.applyState(binding.optionTwo, state);
                    break;
                case 4:
                    BadgeUtils.applyState(binding.valueTwo, state);
                    break;
                case 5:
                    BadgeUtils.applyState(binding.label1, state);
                    break;
                case 6:
                    BadgeUtils.applyState(binding.label2, state);
                    break;
                case 7:
                    BadgeUtils.applyState(binding.actionBar, state);
                    break;
                case 10:
                    BadgeUtils.applyState(binding.optionThree, state);
                    break;
                case 11:
                    BadgeUtils.applyState(binding.optionFour, state);
                    break;
                case 12:
                    BadgeUtils.applyState(binding.optionFive, state);
                    break;
                case 13:
                    BadgeUtils.applyState(binding.subtitle, state);
                    break;
                case 14:
                    BadgeUtils.applyState(binding.footerRight, state);
                    break;
                case 15:
                    BadgeUtils.applyState(binding.valueFour, state);
                    break;
                default:
                    break;
            }

            // The divider is hidden only when all five of these rows are gone. valueOne has no
            // badge case above, so its visibility is whatever other code set.
            if (binding.valueOne.getVisibility() == View.GONE
                    && binding.valueTwo.getVisibility() == View.GONE
                    && binding.label2.getVisibility() == View.GONE
                    && binding.label1.getVisibility() == View.GONE
                    && binding.subtitle.getVisibility() == View.GONE
            ) {
                binding.divider.setVisibility(View.GONE);
            } else {
                binding.divider.setVisibility(View.VISIBLE);
            }

            // optionThreeContainer is hidden along with valueTwo, and this observer never shows it
            // again.
            if (binding.valueTwo.getVisibility() == View.GONE) {
                binding.optionThreeContainer.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Enables or disables the clipboard row; it is ignored before createView.
     */
    void setPrimaryEnabled(boolean enable) {
        if (binding != null) {
            binding.valueTwo.setEnabled(enable);
        }
    }

    /**
     * This panel carries no data of its own.
     */
    @Override
    public Object getData() {
        return null;
    }

    @Override
    protected void onShown() {
        super.onShown();
        // Subscriptions are made on every show and undone in onHidden, so holders react only while
        // the panel is visible. The holder fields set in createView must already exist at this
        // point.
        stateSource.asObservable().addObserver(toolbarObserver);
        textSlot.addObserver(textHolder);
        if (toggleSlot != null) {
            toggleSlot.addObserver(toggleHolder);
        }
        if (secondToggleSlot != null) {
            secondToggleSlot.addObserver(secondToggleHolder);
        }
        if (modeSlot != null) {
            modeSlot.addObserver(modeHolder);
        }
        if (radioSlot != null) {
            radioSlot.addObserver(radioHolder);
        }
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        // Removes exactly what onShown added, with the same null checks on the optional slots.
        stateSource.asObservable().deleteObserver(toolbarObserver);
        textSlot.removeObserver(textHolder);
        if (toggleSlot != null) {
            toggleSlot.removeObserver(toggleHolder);
        }
        if (secondToggleSlot != null) {
            secondToggleSlot.removeObserver(secondToggleHolder);
        }
        if (modeSlot != null) {
            modeSlot.removeObserver(modeHolder);
        }
        if (radioSlot != null) {
            radioSlot.removeObserver(radioHolder);
        }
    }

    /**
     * Posts to the handler rather than setting the state directly, so callers on other threads can
     * update the cursor switch. Before createView, switchHolder is null and the posted task does
     * nothing.
     */
    void postCheckedState(boolean enabled) {
        final RemoteToolbarView toolbarView = this;
        handler.post(() -> {
            if (toolbarView.switchHolder != null) {
                toolbarView.switchHolder.setCheckedState(enabled);
            }
        });
    }
}
