/*
 * Coordinates three keyboard surfaces for a session, a system input handler, a customized popup
 * keyboard and a toolbar popup keyboard, plus a mode popup window. init must run first: it stores
 * the context, container and collaborators, builds the popup keyboards from layouts chosen by
 * server type, and creates the key-state model that gets every press and release from both popup
 * keyboards. Inset changes go to shown and hidden handlers, which save the keyboard height and
 * push it to each surface and to the registered press listener. Keyboard open, close and change
 * events move key sets out of and back into the model, and release tears the views down.
 */
package com.galsario.remote.keyboard.mvp.presenter.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.core.graphics.Insets;

import com.galsario.remote.ActivitySizeChangeObserver;
import com.galsario.remote.keyboard.KeyBitSet;
import com.galsario.remote.keyboard.mvp.model.impl.KeyboardModelImpl;
import com.galsario.remote.keyboard.mvp.view.impl.KeyboardModePopupView;
import com.galsario.remote.keyboard.mvp.view.impl.PopupKeyboardView;
import com.galsario.remote.session.SessionView;
import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.toolbar.ToolbarStates;
import com.galsario.remote.utils.ViewUtil;

import session.control.SessionControl;
import session.control.SessionListener;
import session.control.ToolbarControl;
import control.VisibilityListener;
import model.KeyboardModel;
import resources.AppResourceIds;
import app.keyboard.KeyboardHost;
import app.keyboard.KeyboardInputHandler;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gets inset and orientation callbacks through its size-listener adapter base and serves callers
 * through ToolbarControl. The two activity lifecycle callbacks below are left empty.
 */
public class KeyboardPresenter extends ActivitySizeChangeObserver.ActivitySizeListenerAdapter implements ToolbarControl {
    /**
     * Package-visible so KeyboardDismissListener can log through it.
     */
    final Logger log = LoggerFactory.getLogger("ST-Keyboard");

    private Context context;

    private KeyboardInputHandler systemKeyboard;
    /**
     * These five fields are package-visible because KeyboardDismissListener reads them when the
     * mode popup closes. init assigns all of them.
     */
    SessionView.ViewPressListener toolbarController;
    ViewGroup containerView;
    KeyboardHost customizedView;
    KeyboardHost toolbarView;
    Handler handler;


    private SessionControl settings;
    private VisibilityListener visibilityListener;

    private KeyboardModel keyStateHandler;

    /**
     * Hosts built by the latest init; both init and release clear it.
     */
    private final List<KeyboardHost> keyboards = new ArrayList<>();
    /**
     * Key-code-to-count map filled by setKeyCount. A code that is absent reads as 0.
     */
    private final SparseIntArray keyCounts = new SparseIntArray();
    private KeyboardHost.PressListener keyboardListener;
    private KeyboardModePopupView keyboardWindow;

    // Shared by the customized and toolbar keyboards
    private final KeyboardView.OnKeyboardActionListener actionListener = new KeyboardView.OnKeyboardActionListener() {

        // Both popup keyboards send presses and releases here. A press goes to the model's
        // onPrimaryCodeReleased and a release to its onPrimaryCode, each with actionCallback,
        // whose methods dismiss or show the keyboards. The other callbacks do nothing.
        @Override
        public void onPress(int primaryCode) {
            keyStateHandler.onPrimaryCodeReleased(primaryCode, actionCallback);
        }

        @Override
        public void onRelease(int primaryCode) {
            keyStateHandler.onPrimaryCode(primaryCode, actionCallback);
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {

        }

        @Override
        public void onText(CharSequence text) {

        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeUp() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeDown() {

        }
    };

    /**
     * Adds up the counts for all key codes; for {code 5: 2, code 9: 3} it returns 5. get(keyAt(i))
     * yields the i-th stored value.
     */
    private int sumKeyCounts() {
        int sum = 0;
        for (int i = 0; i < keyCounts.size(); i++) {
            int key = keyCounts.keyAt(i);
            int value = keyCounts.get(key);
            sum += value;
        }
        return sum;
    }

    /**
     * Handles insets type 4. It relies on init having set settings, context and toolbarController,
     * and treats the bottom inset as the keyboard height.
     */
    private void onKeyboardShown(@Nullable Insets visible) {
        if (visible == null) {
            return;
        }

        final int size = visible.bottom;
        // A zero height is neither saved nor applied to the customized keyboard, but the steps
        // after this block still run with 0.
        if (size > 0) {
            // Stored under the current orientation so init and onOrientationChanged can restore
            // it. For example, 600 shown in portrait goes under the portrait key.
            settings.setSize(size, context.getResources().getConfiguration().orientation);
            toolbarController.onRelease(containerView);
            if (customizedView != null) {
                customizedView.setKeyboardMode(size);
            }
        }

        if (systemKeyboard != null) {
            KeyboardInputHandler.SizeListener listener = systemKeyboard.getSizeListener();
            if (listener != null) {
                listener.onSizeChanged(0, size);
            }
        }

        if (toolbarView != null) {
            // The leading 1 marks the shown state, matching the 0 that onKeyboardHidden passes.
            toolbarView.setSize(1, size);
        }

        if (keyboardWindow != null) {
            keyboardWindow.setSize(1, size);
        }
        // Listeners get on = 1, type 0 and the height.
        notifyKeyChanged(1, 0, size);
    }

    /**
     * Counterpart of onKeyboardShown for insets type 2. The height goes out with a 0 flag, nothing
     * is saved, and the system keyboard's size listener is not told.
     */
    private void onKeyboardHidden(@Nullable Insets invisible) {
        if (invisible == null) {
            return;
        }

        final int size = invisible.bottom;
        if (customizedView != null) {
            customizedView.setSize(0, size);
        }

        if (toolbarView != null) {
            toolbarView.setSize(0, size);
        }

        if (keyboardWindow != null) {
            keyboardWindow.setSize(0, size);
        }
        notifyKeyChanged(0, 0, size);
    }

    /**
     * The hide helpers call canAnchor on the container and the show helpers call isAnchored. Each
     * skips a host that is null.
     */
    @UiThread
    private void hideCustomizedKeyboard() {
        if (customizedView != null) {
            customizedView.canAnchor(containerView);
        }
    }

    @UiThread
    private void hideToolbarKeyboard() {
        if (toolbarView != null) {
            toolbarView.canAnchor(containerView);
        }
    }

    private void hideSystemKeyboard() {
        if (systemKeyboard != null) {
            systemKeyboard.canAnchor(containerView);
        }
    }

    /**
     * Both notify helpers do nothing until setKeyboardListener supplies a listener.
     */
    private void notifyKeyPressed(int type, int primaryCode) {
        if (this.keyboardListener != null) {
            keyboardListener.onPress(type, primaryCode);
        }
    }

    private void notifyKeyChanged(int on, int type, int size) {
        if (this.keyboardListener != null) {
            keyboardListener.onRelease(on, type, size);
        }
    }

    @UiThread
    private void showCustomizedKeyboard() {
        if (customizedView != null) {
            customizedView.isAnchored(containerView);
        }
    }

    @UiThread
    private void showToolbarKeyboard() {
        if (toolbarView != null) {
            toolbarView.isAnchored(containerView);
        }
    }

    private void showSystemKeyboard() {
        if (systemKeyboard != null) {
            systemKeyboard.isAnchored(containerView);
        }
    }

    @VisibleForTesting
    public SessionListener getActionCallback() {
        return actionCallback;
    }

    // Both system and customized action callback
    private final SessionListener actionCallback = new SessionListener() {
        // Passed to the model with every press and release and to systemKeyboard.loadKeys. onStart
        // hides both popup keyboards and leaves the system one alone.
        @Override
        public void onStart() {
            if (customizedView != null) {
                customizedView.dismiss();
            }
            if (toolbarView != null) {
                toolbarView.dismiss();
            }
        }

        @Override
        public void onStop() {
            showToolbarAndCustomized();
        }

        @Override
        public void onResume() {
            showToolbarAndSystem();
        }

        @Override
        public void onPause() {
            // keyboardWindow is used without a null check here, so this call is only valid after
            // init has created it.
            keyboardWindow.anchorTo(containerView);
        }
    };

    /**
     * One instance serves every mode popup built by init, since it reads the presenter's fields
     * only when it fires.
     */
    private PopupWindow.OnDismissListener dismissListener = new KeyboardDismissListener(this);

    /**
     * Keeps the model's key set matched to the closed keyboards: an opened keyboard's keys are
     * removed and a closed one's are added back. The visibility listener gets false on open and
     * true on close.
     */
    private final KeyboardHost.KeyboardChangeListener keyboardStateListener = new KeyboardHost.KeyboardChangeListener() {

        @Override
        public void onKeyboardChanged(int mode, Keyboard previous, Keyboard current) {
            // When keyboard is changing, remove previous keys and add current keys
            if (previous != null) {
                keyStateHandler.removeKeys(previous.getKeys());
            }
            if (current != null) {
                keyStateHandler.addKeys(current.getKeys());
            }
        }

        @Override
        public void onKeyboardOpened(int mode, Keyboard keyboard) {
            if (keyboard != null) {
                keyStateHandler.removeKeys(keyboard.getKeys());
            }
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(false);
            }
        }

        @Override
        public void onKeyboardClosed(int mode, Keyboard keyboard) {
            // When keyboard is closed, repopulate its keys into keyboard state handler
            if (keyboard != null) {
                keyStateHandler.addKeys(keyboard.getKeys());
                // 3 is the number init passes when building toolbarView. Only in that case are the
                // closed keyboard's keys also loaded into the system keyboard.
                if (3 == mode) {
                    systemKeyboard.loadKeys(keyboard.getKeys(), actionCallback);
                }
            }
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(true);
            }
        }
    };

    @Override
    public void onInsetsChanged(@Nullable Insets insets, int type) {
        super.onInsetsChanged(insets, type);
        // Type 4 goes to the shown handler and type 2 to the hidden handler; any other type
        // reaches only the superclass.
        switch (type) {
            case 4:
                onKeyboardShown(insets);
                break;
            case 2:
                onKeyboardHidden(insets);
                break;
        }
    }

    @UiThread
    @Override
    public void setKeyCount(int keyCode, int count) {
        // Writes only when the count changes. SparseIntArray.get returns 0 for an absent key, so a
        // count of 0 for a new code stores nothing.
        if (keyCounts.get(keyCode) != count) {
            keyCounts.put(keyCode, count);
        }
    }

    @UiThread
    @Override
    public void release(Context context) {
        // Requires a prior init, since systemKeyboard is used below without a null check.
        keyCounts.clear();
        keyboards.clear();

        systemKeyboard.attach(context);
        if (handler != null) {
            // Passing null drops every pending callback and message, including the delayed toolbar
            // release that KeyboardDismissListener posts.
            handler.removeCallbacksAndMessages(null);
        }
        if (customizedView != null) {
            customizedView.destroy();
        }
        if (toolbarView != null) {
            toolbarView.destroy();
        }
    }

    @Override
    public void onOrientationChanged(int newOrientation) {
        if (this.toolbarView != null) {
            toolbarView.showPopup();
        }
        if (customizedView != null) {
            int mode = settings.getValue(context.getResources().getConfiguration().orientation);
            // 0 means nothing is stored for this orientation, so the customized keyboard keeps its
            // current mode.
            if (mode != 0) {
                customizedView.setKeyboardMode(mode);
            }
            customizedView.invalidate();
        }

        if (toolbarView != null) {
            toolbarView.invalidate();
        }

        if (keyboardWindow != null) {
            keyboardWindow.canAnchor(containerView);
        }
    }

    @UiThread
    @Override
    public void setKeyboardListener(KeyboardHost.PressListener listener) {
        keyboardListener = listener;
    }

    @Override
    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    @UiThread
    @Override
    public void hideAllKeyboards() {
        hideToolbarKeyboard();
        hideSystemKeyboard();
        hideCustomizedKeyboard();
        // After hiding all three keyboards the controller gets onPress, whereas both show methods
        // end with onRelease.
        toolbarController.onPress(containerView);
    }

    @UiThread
    @Override
    public void showToolbarAndSystem() {
        // Customized and system keyboards are alternatives next to the toolbar, so each show
        // method hides the other one first.
        hideCustomizedKeyboard();
        showToolbarKeyboard();
        showSystemKeyboard();
        toolbarController.onRelease(containerView);
    }

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @UiThread
    @Override
    public boolean isKeyboardShown(ToolbarMode mode) {
        // A host counts as shown only if it exists and reports isShown. Combined modes need every
        // part, so SYSTEM_TOOLBAR with the system keyboard up but toolbarView null returns false.
        if (mode == null) {
            return false;
        }

        boolean customizedKeyboardShown = false;
        boolean toolbarKeyboardShown = false;
        boolean systemKeyboardShown = false;

        systemKeyboardShown = systemKeyboard != null && systemKeyboard.isShown();
        toolbarKeyboardShown = toolbarView != null && toolbarView.isShown();
        customizedKeyboardShown = customizedView != null && customizedView.isShown();

        switch (mode) {
            case SYSTEM:
                return systemKeyboardShown;

            case TOOLBAR:
                return toolbarKeyboardShown;

            case CUSTOMIZED:
                return customizedKeyboardShown;

            case SYSTEM_TOOLBAR:
                return systemKeyboardShown && toolbarKeyboardShown;

            case CUSTOMIZED_TOOLBAR:
                return customizedKeyboardShown && toolbarKeyboardShown;

            case ALL:
                return systemKeyboardShown && customizedKeyboardShown && toolbarKeyboardShown;
            default:
                return false;
        }
    }

    @Override
    public void showToolbarAndCustomized() {
        hideSystemKeyboard();
        showCustomizedKeyboard();
        showToolbarKeyboard();
        toolbarController.onRelease(containerView);
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public Point getKeyboardSize(int hostType) {
        // 1: system, 2: customized, 3: toolbar
        switch (hostType) {
            // Returns the host's offset only while that keyboard is shown. Otherwise, or for an
            // unknown host type, it returns null.
            case 1:
                if (isKeyboardShown(ToolbarMode.SYSTEM)) {
                    return systemKeyboard.getOffset();
                }
                break;
            case 2:
                if (isKeyboardShown(ToolbarMode.CUSTOMIZED)) {
                    return customizedView.getOffset();
                }
                break;
            case 3:
                if (isKeyboardShown(ToolbarMode.TOOLBAR)) {
                    return toolbarView.getOffset();
                }
                break;
        }
        return null;
    }

    @SuppressLint("SwitchIntDef")
    @UiThread
    @Override
    public boolean init(@NonNull Context ctx, @NonNull ViewGroup container, int serverType,
                        KeyboardInputHandler inputView, SessionView.ViewPressListener pressListener,
                        Handler popupHandler, SessionControl settings, ToolbarStates.SingleIntState state,
                        SessionInputListener inputListener, KeyBitSet keyBitSet) {
        // new Handler() binds to the calling thread's Looper, so this needs a thread that has one,
        // as the UI thread does.
        this.context = ctx;
        handler = new Handler();

        containerView = container;
        systemKeyboard = inputView;
        toolbarController = pressListener;
        this.settings = settings;

        //remove previous one
        if (keyboardWindow != null) {
            // The earlier popup gets canAnchor before it is replaced, and the new popup gets the
            // shared dismiss listener.
            keyboardWindow.canAnchor(containerView);
        }

        keyboardWindow = new KeyboardModePopupView(ctx, this.settings, containerView, popupHandler,
                state, serverType, keyBitSet);
        keyboardWindow.setOnDismissListener(dismissListener);

        KeyboardModelImpl model = new KeyboardModelImpl(inputListener);
        keyStateHandler = model;
        // A new model is built on every init, so keys added to an earlier model are not carried
        // over.
        model.setKeyboardState(serverType);

        keyboards.clear();

        int toolbarCfg;
        int customizedCfg;

        // Types 2 and 3 have their own layouts, while 4, 5, 10, 11 and 65535 share the OTHER
        // layouts. Any other type logs a warning, builds the customized keyboard with the type-2
        // layout and skips the toolbar through the -1.
        switch (serverType) {
            case 2:
                customizedCfg = AppResourceIds.Xml.TYPE2_CUSTOMIZED;
                toolbarCfg = AppResourceIds.Xml.TYPE2_TOOLBAR;
                break;
            case 3:
                customizedCfg = AppResourceIds.Xml.TYPE3_CUSTOMIZED;
                toolbarCfg = AppResourceIds.Xml.TYPE3_TOOLBAR;
                break;
            case 4:
                customizedCfg = AppResourceIds.Xml.OTHER_CUSTOMIZED;
                toolbarCfg = AppResourceIds.Xml.OTHER_TOOLBAR;
                break;
            case 5:
                customizedCfg = AppResourceIds.Xml.OTHER_CUSTOMIZED;
                toolbarCfg = AppResourceIds.Xml.OTHER_TOOLBAR;
                break;
            case 10:
                customizedCfg = AppResourceIds.Xml.OTHER_CUSTOMIZED;
                toolbarCfg = AppResourceIds.Xml.OTHER_TOOLBAR;
                break;
            case 11:
                customizedCfg = AppResourceIds.Xml.OTHER_CUSTOMIZED;
                toolbarCfg = AppResourceIds.Xml.OTHER_TOOLBAR;
                break;
            case 65535:
                customizedCfg = AppResourceIds.Xml.OTHER_CUSTOMIZED;
                toolbarCfg = AppResourceIds.Xml.OTHER_TOOLBAR;
                break;
            default:
                log.warn("Unsupport serverType keyboard");
                toolbarCfg = -1;
                customizedCfg = AppResourceIds.Xml.TYPE2_CUSTOMIZED;
        }

        if (customizedCfg != -1) {
            customizedView = new PopupKeyboardView(ctx, 2,
                    AppResourceIds.Menu2.CUSTOMIZED_MENU, customizedCfg);
            int mode = settings.getValue(context.getResources().getConfiguration().orientation);
            // With no stored height for this orientation, the keyboard falls back to 240 dp
            // converted to pixels.
            if (mode == 0) {
                mode = ViewUtil.dpToPxRounded(context, 240);
            }

            customizedView.setKeyboardMode(mode);
            customizedView.setOnKeyboardActionListener(actionListener);
            customizedView.setKeyboardChangeListener(keyboardStateListener);
            // Size changes from the customized keyboard reach the toolbar and the mode popup
            // before outside listeners hear of them.
            customizedView.setPressListener(new KeyboardHost.PressListener() {
                @Override
                public void onPress(int type, int size) {
                    notifyKeyPressed(type, size);
                }

                @Override
                public void onRelease(int on, int type, int size) {
                    if (toolbarView != null) {
                        toolbarView.setSize(on, size);
                    }

                    if (keyboardWindow != null) {
                        keyboardWindow.setSize(on, size);
                    }
                    notifyKeyChanged(on, type, size);
                }
            });
            keyboards.add(customizedView);
        }

        if (toolbarCfg != -1) {
            toolbarView = new PopupKeyboardView(ctx, 3,
                    AppResourceIds.Menu2.TOOLBAR_MENU, toolbarCfg);
            // The toolbar gets a fixed 48 dp mode instead of a stored height.
            toolbarView.setKeyboardMode(ViewUtil.dpToPxRounded(context, 48));
            toolbarView.setOnKeyboardActionListener(actionListener);
            toolbarView.setKeyboardChangeListener(keyboardStateListener);
            toolbarView.setPressListener(new KeyboardHost.PressListener() {
                @Override
                public void onPress(int type, int size) {
                    notifyKeyPressed(type, size);
                }

                @Override
                public void onRelease(int on, int type, int size) {
                    // The toolbar passes size changes only to the mode popup, not to the
                    // customized keyboard.
                    if (keyboardWindow != null) {
                        keyboardWindow.setSize(on, size);
                    }
                    notifyKeyChanged(on, type, size);
                }
            });
            keyboards.add(toolbarView);
        }

        // The system keyboard is set up last, after both popup keyboards exist.
        systemKeyboard.init(ctx, serverType, settings);

        // Returns false on every path, including the fallback for an unsupported type.
        return false;
    }

    @Override
    public KeyboardInputHandler getSystemKeyboardView() {
        return systemKeyboard;
    }


}
