/*
 * Hosts a custom keyboard view in a non-focusable PopupWindow pinned to the bottom of an anchor
 * ViewGroup and raised by the sum of per-mode offsets given through setSize. isAnchored inflates
 * or resizes the keyboard view, wraps it in a window and shows it. canAnchor hides it, detaches
 * listeners and drops both the window and the view, so the next show inflates again. popupHeight,
 * set with setKeyboardMode, drives both the window height and the keyboard built for it.
 * invalidate rebuilds the keyboard when the width or height no longer match, carrying over sticky
 * keys that are on.
 */
package com.galsario.remote.keyboard.mvp.view.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.keyboard.KeyboardHost;
import com.galsario.remote.utils.ResourceUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared {@link PopupWindow} inflated with a {@link StKeyboardView KeyboardView}
 * to be used as customized IME view.
 * <p>
 * Layout Container for {@link android.inputmethodservice.KeyboardView KeyboardView}.
 */
public final class PopupKeyboardView implements KeyboardHost {
    private final Logger logger = LoggerFactory.getLogger("ST-Keyboard");
    private final Activity activity;
    private final int id;
    /**
     * Offset in pixels for each keyboard mode; their sum is how far the popup is lifted from the
     * bottom.
     */
    private final SparseIntArray keyOffsets = new SparseIntArray();
    private final int layoutResId, keyboardResId;
    private KeyboardView.OnKeyboardActionListener actionListener;
    /**
     * Last size passed to the PressListener, kept so unchanged layouts are not reported twice.
     */
    private int lastHeight;
    private int lastWidth;
    private StKeyboardView keyboardView;
    /**
     * Height used for the popup window and the keyboard view. It stays 0 until setKeyboardMode
     * sets it, and while it is 0 keyboards are built with the full window height.
     */
    private int popupHeight;
    private ViewGroup anchorParent;
    private PopupWindow popupWindow;
    private KeyboardHost.PressListener sizeListener;
    private KeyboardHost.KeyboardChangeListener changeListener;

    public PopupKeyboardView(Context context, int id, int layout, int kbd) {
        activity = (Activity)context;
        this.id = id;
        this.layoutResId = layout;
        this.keyboardResId = kbd;
    }

    /**
     * Example: offsets {0: 120, 1: 30} sum to 150; with no offsets the result is 0.
     */
    private int totalOffset() {
        int offset = 0;
        for (int i = 0; i < keyOffsets.size(); ++i) {
            offset += keyOffsets.get(keyOffsets.keyAt(i));
        }
        return offset;
    }

    /**
     * Drops repeats of the last reported size; a first report of 0 by 0 is also dropped because
     * both fields start at 0.
     */
    private void notifySizeChanged(int id, int width, int height) {
        if (lastWidth == width && lastHeight == height) {
            return;
        }
        lastWidth = width;
        lastHeight = height;
        if (sizeListener != null) {
            sizeListener.onRelease(id, width, height);
        }
    }

    /**
     * Carries sticky keys that are on over to the current keyboard by matching the first key code.
     * Keys without codes and codes with no match are skipped, and the view is redrawn afterwards.
     */
    private void markStickyKeys(List<Keyboard.Key> stickyKeys) {
        if (stickyKeys == null || keyboardView == null || keyboardView.getKeyboard() == null) return;

        for (Keyboard.Key key : stickyKeys) {
            if (key.sticky && key.on) {
                for (Keyboard.Key k : keyboardView.getKeyboard().getKeys()) {
                    if (key.codes != null && k.codes != null && key.codes[0] == k.codes[0]) {
                        k.on = true;
                        break;
                    }
                }
            }
        }
        keyboardView.invalidateAllKeys();
    }

    @UiThread
    private void showPopup(@Nullable PopupWindow popup) {
        if (popup == null) {
            logger.warn("showPopup IllegalState, null PopupWindow");
            return;
        } else if (keyboardView == null) {
            logger.warn("showPopup IllegalState, null keyboardView");
            return;
        }

        try {
            // Removed first so the add at the end does not register the listener twice; an
            // observer that is no longer alive throws IllegalStateException, which is only logged.
            keyboardView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        } catch (IllegalStateException e) {
            logger.error("showPopup exception:\n", e);
        }

        int offset = totalOffset();
        try {
            // showAtLocation does nothing while the window is already showing, so dismissing first
            // lets a new offset take effect on repeat calls.
            popup.dismiss();
            // On API 24 y is an absolute top coordinate: a window height of 2000, popupHeight of
            // 600 and offset of 150 give 1250. Elsewhere BOTTOM gravity lets y be the offset
            // itself.
            if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                // position popup at the bottom, using absolute coordinates
                popup.showAtLocation(anchorParent, Gravity.NO_GRAVITY,
                        0,
                        ResourceUtils.getWindowHeight(activity) - popupHeight - offset);

                popup.update(
                        ViewGroup.LayoutParams.MATCH_PARENT, popupHeight);
            } else {
                popup.showAtLocation(anchorParent, Gravity.BOTTOM, 0, offset);
                popup.update(
                        0, offset,
                        ViewGroup.LayoutParams.MATCH_PARENT, popupHeight, true);
            }
        } catch (Exception e) {
            // A failed show or update is only logged; the view is still enabled below.
            logger.warn("PopupWindow showAtLocation/update exception:\n", e);
        }

        // enable popup keyboard
        keyboardView.setVisibility(View.VISIBLE);
        // The view is inflated GONE and canAnchor hides it again, so every show makes it visible
        // and enabled.
        keyboardView.setEnabled(true);
        keyboardView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        keyboardView.setOnKeyboardActionListener(actionListener);
        // update controller position
        if (sizeListener != null) {
            // Reports this host's id together with the offset used for placement above.
            sizeListener.onPress(id, offset);
        }
    }

    @Override
    public void dismiss() {
        if (keyboardView != null) {
            // Only redraws the keys; the window stays as it is, and canAnchor is what hides it.
            keyboardView.invalidateAllKeys();
        }
    }

    @Override
    @UiThread
    public void setSize(int keyboardMode, int height) {
        // Unknown modes read as 0, so only a real change is stored; while shown, the popup is
        // re-shown at the new total offset.
        if (keyOffsets.get(keyboardMode) != height) {
            keyOffsets.put(keyboardMode, height);
            if (isShown()) {
                showPopup(popupWindow);
            }
        }
    }

    @Override
    @UiThread
    public boolean canAnchor(View view) {
        // When not shown, returns false and changes nothing. Otherwise it reports a size of 0 by
        // 0, detaches the layout listener and swaps in a no-op action listener, so events from the
        // hidden view are dropped.
        if (!isShown()) {
            return false;
        }
        if (keyboardView != null) {
            // hide keyboard view
            keyboardView.setVisibility(View.GONE);
            keyboardView.setEnabled(false);

            // cleanup
            notifySizeChanged(id, 0, 0);
            keyboardView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            // replace the action listener with a no-op one
            keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
                @Override
                public void onKey(int i, int[] ints) {
                    // dummy
                }

                @Override
                public void onText(CharSequence charSequence) {
                    // dummy
                }

                public void swipeDown() {
                    // dummy
                }

                public void swipeLeft() {
                    // dummy
                }

                @Override
                public void swipeRight() {
                    // dummy
                }

                @Override
                public void swipeUp() {
                    // dummy
                }

                @Override
                public void onPress(int i) {
                    // dummy
                }

                @Override
                public void onRelease(int i) {
                    // dummy
                }
            });

            if (changeListener != null) {
                // changeListener receives onKeyboardOpened here, on hiding, with the keyboard that
                // was shown.
                changeListener.onKeyboardOpened(id, keyboardView.getKeyboard());
            }
        }
        if (popupWindow != null) {
            try {
                // Errors from dismissing are logged, and the window reference is cleared either
                // way.
                popupWindow.dismiss();
            }
            catch (Exception e) {
                logger.error("Hide customized kbd exception:\n", e);
            }
            popupWindow = null;
        }
        // Dropping the view means the next isAnchored inflates a new one with the current
        // popupHeight.
        keyboardView = null;
        return true;
    }

    @Override
    public void destroy() {
        // Detaches the action listener and forgets the view and the offsets; the window reference
        // and the stored listeners are left untouched.
        if (keyboardView != null) {
            keyboardView.setOnKeyboardActionListener(null);
            keyboardView = null;
        }
        keyOffsets.clear();
    }

    /**
     * Request to anchor the popup to the view.
     *
     * @param view the {@link ViewGroup} the popup is shown in
     */
    @Override
    @UiThread
    public boolean isAnchored(View view) {
        // Returns false without any change when already shown. Otherwise it records the anchor,
        // which must be a ViewGroup, and returns true after showing.
        if (isShown()) {
            return false;
        } else {
            anchorParent = (ViewGroup)view;
        }
        if (popupWindow == null) {
            // build the view 1st time use
            if (keyboardView == null) {
                // First use: a new view is inflated and sized to the current display width and
                // popupHeight.
                keyboardView = (StKeyboardView) inflateView(activity, layoutResId, keyboardResId, anchorParent);
            } else {
                // A kept view is rebuilt only when the display width or popupHeight differs from
                // what it was sized for; the Keyboard gets the full window height when popupHeight
                // is 0.
                DisplayMetrics metrics = new DisplayMetrics();
                this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                int height = popupHeight == 0 ? ResourceUtils.getWindowHeight(activity) : popupHeight;
                boolean resizeKeyboard =
                        width != keyboardView.getAvailableWidth() || (popupHeight != keyboardView.getAvailableHeight());
                if (resizeKeyboard) {
                    // resize the keyboard
                    Keyboard keyboard = new Keyboard(activity, keyboardResId, 0, width, height);
                    keyboardView.setKeyboard(keyboard);
                    keyboardView.setWidth(width);
                    keyboardView.setHeight(popupHeight);
                    keyboardView.relayout();
                }
            }
            // Neither focusable nor outside-touchable, so the activity keeps focus and touches.
            // The input-method and soft-input modes set the window up to be shown together with
            // the system input method.
            popupWindow = new PopupWindow(keyboardView, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight,  false);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        showPopup(popupWindow);
        if (changeListener != null) {
            // changeListener receives onKeyboardClosed after the window is shown.
            changeListener.onKeyboardClosed(id, keyboardView.getKeyboard());
        }
        return true;
    }

    /**
     * @return {@code null} if keyboard is not shown, otherwise the available width and height
     * of the keyboard view.
     */
    @Override
    public Point getOffset() {
        // The Point holds the width and height the view was sized with, not its measured size; the
        // result is null when hidden or when no view exists.
        if (isShown() && keyboardView != null) {
            return new Point(keyboardView.getAvailableWidth(), keyboardView.getAvailableHeight());
        }
        return null;
    }

    @Override
    public void setPressListener(PressListener listener) {
        this.sizeListener = listener;
    }

    @Override
    public void setKeyboardChangeListener(KeyboardChangeListener listener) {
        this.changeListener = listener;
    }

    @Override
    public int getState() {
        // Total offset while shown, otherwise 0.
        return isShown() ? totalOffset() : 0;
    }

    /**
     * Invalidate the active popup with size properties and keyboard layout.
     */
    @Override
    @UiThread
    public void invalidate() {
        if (isShown() && keyboardView != null) {
            // Read before the swap so that the old keyboard's sticky keys that are on can be
            // marked in the new one.
            List<Keyboard.Key> stickyKeys = keyboardView.getKeyboard().getKeys();
            Keyboard oldKeyboard = keyboardView.getKeyboard(), newKeyboard;
            DisplayMetrics metrics = new DisplayMetrics();
            this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = popupHeight == 0 ? ResourceUtils.getWindowHeight(activity) : popupHeight;
            // Nothing happens unless the display width or popupHeight changed. A rebuild re-marks
            // sticky keys, tells changeListener about the swap and re-shows the window at the new
            // size.
            boolean resizeKeyboard =
                    width != keyboardView.getAvailableWidth() || (popupHeight != keyboardView.getAvailableHeight());
            if (resizeKeyboard) {
                // resize the keyboard
                newKeyboard = new Keyboard(activity, keyboardResId, 0, width, height);
                keyboardView.setKeyboard(newKeyboard);
                keyboardView.setWidth(width);
                keyboardView.setHeight(popupHeight);
                keyboardView.relayout();
                markStickyKeys(stickyKeys);
                if (changeListener != null) {
                    changeListener.onKeyboardChanged(id, oldKeyboard, newKeyboard);
                }
                showPopup(popupWindow);
            }
        }
    }

    @Override
    public boolean isShown() {
        return popupWindow != null && popupWindow.isShowing();
    }

    @Override
    public void setOnKeyboardActionListener(KeyboardView.OnKeyboardActionListener listener) {
        this.actionListener = listener;
        if (keyboardView != null) {
            keyboardView.setOnKeyboardActionListener(listener);
            keyboardView.isShifted();
        }
    }

    @Override
    public Keyboard getKeyboard() {
        return keyboardView != null ? keyboardView.getKeyboard() : null;
    }

    @Override
    public void showPopup() {
        // Only clears the stored offsets; a shown popup keeps its position until it is shown
        // again.
        keyOffsets.clear();
    }

    @Override
    public void setKeyboardMode(int mode) {
        // invalidate for the new height
        if (mode >= 0 && popupHeight != mode) {
            // The mode argument becomes the new popup height; negative values and the current
            // value are ignored. A shown popup is invalidated so the keyboard is rebuilt.
            popupHeight = mode;
            if (isShown()) {
                invalidate();
            }
        }
    }

    @Override
    public View inflateView(Context context, int layout, int kbdResId, @Nullable ViewGroup vg) {
        // isAnchored passes anchorParent, but the view is inflated without a parent. The width
        // comes from the display and the keyboard height from popupHeight, or from the window
        // height when that is 0.
        DisplayMetrics metrics = new DisplayMetrics();
        Activity hostActivity = (Activity) context;
        hostActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = popupHeight == 0 ? ResourceUtils.getWindowHeight(hostActivity) : popupHeight;

        StKeyboardView kv = (StKeyboardView) LayoutInflater.from(context).inflate(layout, null, false);
        kv.setWidth(width);
        // StKeyboardView forces its measured height only when this value is non-zero, so with a
        // popupHeight of 0 the keyboard's own height decides.
        kv.setHeight(popupHeight);
        // create a new keyboard
        Keyboard keyboard = new Keyboard(context, kbdResId, 0, width, height);
        kv.setKeyboard(keyboard);
        // Starts hidden; showPopup makes it visible.
        kv.setVisibility(View.GONE);
        return kv;
    }

    /**
     * Fires on each layout pass of the keyboard view while shown and forwards the size the view
     * was set to; notifySizeChanged drops unchanged sizes.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (keyboardView != null) {
                notifySizeChanged(id, keyboardView.getAvailableWidth(), keyboardView.getAvailableHeight());
            }
        }
    };
}
