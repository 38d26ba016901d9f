/*
 * Shows a centered, focusable popup listing keyboard modes plus two check toggles, and turns each
 * choice into a Handler message. anchorTo switches between isAnchored, which builds the popup
 * once, fills it and positions it, and canAnchor, which dismisses it and drops the reference. The
 * vertical offset is the sum of per-mode heights passed in through setSize, and a change while the
 * popup is shown re-runs positioning. While the popup exists it observes toolbarState to refresh
 * the badge on the hardware-keyboard check, and the dismiss handler from createPopup removes those
 * observers again.
 */
package com.galsario.remote.keyboard.mvp.view.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;

import app.keyboard.PopupHost;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.bean.ToggleState;
import com.galsario.remote.keyboard.KeyBitSet;
import com.galsario.remote.preference.PreferenceAdapter;
import com.galsario.remote.preference.PreferenceListView;
import com.galsario.remote.session.toolbar.BadgeUtils;
import com.galsario.remote.session.toolbar.ToolbarStates;
import com.galsario.remote.utils.ResourceUtils;
import drawables.DrawableHelper;
import session.control.SessionControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Popup listing the available keyboard modes.
 * {@link #canAnchor(View)} dismisses the popup.
 * A user selection restarts the input method and relays the request to the
 * handler as an asynchronous message.
 */
public class KeyboardModePopupView implements PopupHost {
    private final Logger logger = LoggerFactory.getLogger("ST-Keyboard");

    /**
     * Popup width in dp; it is converted to pixels with dpToPxRounded both when the window is
     * created and when it is centered.
     */
    private final int POPUP_WIDTH = 320;

    private PopupWindow.OnDismissListener dismissListener;
    private final View anchorView;
    private final KeyBitSet featureFlags;
    private final int keyboardType;
    private final ToolbarStates.SingleIntState toolbarState;
    private final Context context;
    private final Handler handler;
    private PopupWindow popupWindow = null;
    private final SessionControl settings;
    /**
     * Height reported for each keyboard mode through setSize; their sum is the popup's offset from
     * the bottom edge of the window.
     */
    private final SparseIntArray modeHeights = new SparseIntArray();
    /**
     * Refreshes the badge on the hardware-keyboard check when toolbarState reports a change. The
     * notification argument is the state key, and only key 0 is handled. Other keys, a null
     * argument, and updates that arrive before the popup or its content exists are ignored.
     */
    private final Observer stateObserver = new Observer() {
        @Override
        public void update(Observable anyState, Object o) {
            if (popupWindow == null) {
                return;
            }
            View root = popupWindow.getContentView();
            if (root == null) {
                return;
            }
            if (o == null) {
                return;
            }

            // Unboxes the key, so any argument that is not an Integer would throw
            // ClassCastException here.
            int value = (int)o;
            int count = toolbarState.get(value);
            switch (value) {
                case 0:
                    {
                        View view = root.findViewById(R.id.hw_keyboard_check);
                        BadgeUtils.applyState(view, count);
                    }
                    break;
            }
        }
    };

    public KeyboardModePopupView(
            Context context, SessionControl settings, View anchorView, Handler handler,
            ToolbarStates.SingleIntState toolbarState, int keyboardType, KeyBitSet featureFlags) {
        this.context = context;
        this.settings = settings;
        this.anchorView = anchorView;
        this.handler = handler;
        this.toolbarState = toolbarState;
        this.keyboardType = keyboardType;
        this.featureFlags = featureFlags;
    }

    private void populateModeList() {
        // Registers the badge observer; java.util.Observable skips an observer that is already
        // registered, so repeated calls do not add it twice.
        toolbarState.asObservable().addObserver(stateObserver);
        View view  = popupWindow.getContentView();
        PreferenceListView listView = view.findViewById(R.id.keyboard_mode_list);
        PreferenceAdapter.OnItemSelectedListener prefListener = new PreferenceAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String key, Object value) {
                logger.trace("<Key:{}>  Value:{}", key, value);
                if ("SP_KBD_MODE".equals(key)) {
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.restartInput(anchorView);
                    canAnchor(anchorView);
                    handler.obtainMessage(117, (int)value, 0).sendToTarget();
                }
            }
        };

        // Item values are the mode numbers: standard is 1, extended is 2 and appears only when
        // feature bit 0 is set, and alternate is 0; the list shows them in insertion order.
        List<ToggleState> modeToggle = new ArrayList<>();
        modeToggle.add(new ToggleState("SP_KBD_MODE", R.string.keyboard_mode_standard, 0, Integer.valueOf(1), R.drawable.ic_keyboard_mode));
        if (featureFlags.isSet(0)) {
            modeToggle.add(new ToggleState("SP_KBD_MODE", R.string.keyboard_mode_extended, 0, Integer.valueOf(2), R.drawable.ic_keyboard_mode));
        }
        modeToggle.add(new ToggleState("SP_KBD_MODE", R.string.keyboard_mode_alternate, 0, Integer.valueOf(0), R.drawable.ic_keyboard_mode_alt));

        listView.setListItemRes(R.layout.keyboard_mode_list_item);
        listView.setItems(modeToggle, prefListener);

        PreferenceAdapter adapter = ((PreferenceAdapter)listView.getAdapter());
        adapter.setCheckable(true);

        // fall back to mode 1 if mode 2 is not supported
        int mode = settings.getSize();
        // Example: a stored mode of 2 on a device without bit 0 has no matching item, so 1 is
        // written back and selected instead.
        if (mode == 2 && !featureFlags.isSet(0)) {
            settings.setMode(1);
            mode = 1;
        }
        adapter.setSelectedValue(mode);

        // The click flips the check first and then reads it back, so the stored flag and arg1 of
        // message 115 (1 or 0) both carry the new state before the popup closes.
        final CheckedTextView checkableView = view.findViewById(R.id.keyboard_toggle_check);
        checkableView.setChecked(settings.isActive());
        checkableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkableView.setChecked(!checkableView.isChecked());
                settings.setEnabled(checkableView.isChecked());
                handler.obtainMessage(115, checkableView.isChecked() ? 1 : 0, 0).sendToTarget();
                canAnchor(anchorView);
            }
        });

        // Label and icon switch to the alternate variants when keyboardType is 3; the same
        // flip-then-read click pattern sends message 125.
        final CheckedTextView checkableHw = view.findViewById(R.id.hw_keyboard_check);
        checkableHw.setText(
                keyboardType == 3 ?
                        R.string.hw_keyboard_label_alt : R.string.hw_keyboard_label);
        Drawable hwDrawable = DrawableHelper.getDrawable(context,
                keyboardType == 3 ?
                        R.drawable.ic_hw_keyboard_alt : R.drawable.ic_hw_keyboard);
        // setCompoundDrawables draws with the bounds as given, so they are set to the drawable's
        // minimum size first; otherwise the icon would have zero size.
        hwDrawable.setBounds(0, 0, hwDrawable.getMinimumWidth(), hwDrawable.getMinimumHeight());
        checkableHw.setCompoundDrawables(hwDrawable, null, null, null);
        checkableHw.setChecked(settings.isEnabled());
        checkableHw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkableHw.setChecked(!checkableHw.isChecked());
                settings.setActive(checkableHw.isChecked());
                handler.obtainMessage(125, checkableHw.isChecked() ? 1 : 0, 0).sendToTarget();
                canAnchor(anchorView);
            }
        });
    }

    private void createPopup() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root LayoutParams of the layout are dropped and the
        // window size set below governs.
        View layout = inflater.inflate(R.layout.keyboard_mode_popup, null);

        // create the popup window
        int width = ResourceUtils.dpToPxRounded(context, POPUP_WIDTH);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(layout, width, height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // INPUT_METHOD_NOT_NEEDED lets the popup cover the soft keyboard instead of being pushed
        // by it.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Removes every observer of the toolbarState observable, not only stateObserver,
                // before the external listener runs.
                toolbarState.asObservable().deleteObservers();
                dismissListener.onDismiss();
            }
        });

        // Fills the content here once; isAnchored fills it again on every show.
        populateModeList();
    }

    /**
     * Adds up every stored mode height, e.g. {0: 300, 1: 200} gives 500; an empty map gives 0.
     */
    private int totalHeight() {
        int totalHeight = 0;
        for (int i = 0; i < modeHeights.size(); ++i) {
           totalHeight += modeHeights.get(modeHeights.keyAt(i));
        }
        return totalHeight;
    }

    private void positionPopup() {
        if (popupWindow == null) {
            return;
        }
        // Example: 320 dp at density 2 is 640 px, so half is 320. In a 1080 px wide window x is
        // 540 - 320 = 220, and heights summing to 500 give y = 505. BOTTOM gravity makes y count
        // up from the bottom.
        int halfPopupWidth = ResourceUtils.dpToPxRounded(context, POPUP_WIDTH) / 2;
        int totalHeight = totalHeight();
        int totalWidth = ResourceUtils.getWindowWidth((Activity) context);
        int x = totalWidth / 2 - halfPopupWidth;
        int y = totalHeight + 5;

        // show at location first, then update the position
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.LEFT,
                ResourceUtils.getWindowWidth((Activity) context) / 2 - halfPopupWidth, y);
        // showAtLocation does nothing when the popup is already showing, as it is on calls from
        // setSize, so update moves the window; -1 keeps the current width and height.
        popupWindow.update(x, y, -1, -1, true);
    }

    @Override
    public void setSize(int kbdMode, int height) {
        // SparseIntArray.get returns 0 for unknown modes, so storing a height of 0 for a new mode
        // changes nothing; only a real change repositions a shown popup.
        if (modeHeights.get(kbdMode) != height) {
            this.modeHeights.put(kbdMode, height);
            if (isShown()) {
                positionPopup();
            }
        }
    }

    @Override
    public boolean canAnchor(View view) {
        // Returns true only when a shown popup was dismissed. Clearing the reference makes the
        // next show build a new window and content.
        if (!isShown()) {
            return false;
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        return true;
    }

    @Override
    public boolean isAnchored(View view) {
        // Always returns false; when the popup is not shown it is created if needed, filled and
        // positioned.
        if (isShown()) {
            return false;
        }
        if (popupWindow == null) {
            createPopup();
        }
        populateModeList();
        positionPopup();
        return false;
    }

    @Override
    public void anchorTo(View view) {
        // Toggles: a shown popup is closed, otherwise it is shown.
        if (isShown()) {
            canAnchor(view);
        } else {
            isAnchored(view);
        }
    }

    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
        // While a popup exists, this listener replaces the one set in createPopup; a later
        // createPopup installs its own wrapper that calls it.
        this.dismissListener = dismissListener;
        if (popupWindow != null) {
            popupWindow.setOnDismissListener(this.dismissListener);
        }
    }

    @Override
    public boolean isShown() {
        // False when no popup has been built yet or after canAnchor cleared it.
        return popupWindow != null ? popupWindow.isShowing() : false;
    }
}
