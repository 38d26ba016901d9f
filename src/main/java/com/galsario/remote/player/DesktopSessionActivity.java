/*
 * Runs one remote desktop session on screen. At creation it reads the session, server and
 * server-info beans from the launch intent, asks the native session context which renderer to use,
 * and builds the zoomable player view with its trackpad, control panel, soft keyboard and overlays
 * around it. Nearly every event from those widgets and from the session service comes back as an
 * integer-coded Message through a weakly held handler into handleSessionEvent, which dispatches on
 * msg.what. The xpad toolbar and whiteboard are built lazily on their first toggle. Teardown goes
 * through releaseResources once, guarded by the sessionQuit and finishing flags.
 */
package com.galsario.remote.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsario.braravik.json.BraravikFeaturesJson;
import com.galsario.remote.ActivityCallback;
import com.galsario.remote.JNILib;
import com.galsario.remote.PermissionRequestActivity;
import com.galsario.remote.PermissionType;
import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.SessionContext;
import com.galsario.remote.SessionService;
import com.galsario.remote.TeamFeatureManager;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.player.fragment.FreezeFragment;
import com.galsario.remote.utils.DeviceUtils;
import com.galsario.remote.utils.UiUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopSessionActivity extends FragmentActivity {

    private static final Logger logger = LoggerFactory.getLogger("ST-Session");

    private AppPreferences appSettings;
    /**
     * Preference store taken from the app settings in onCreate. It holds the xpad first-run flag
     * and the "never show icon update" flag.
     */
    private SharedPreferences prefs = null;

    private com.galsario.remote.hotkey.Softkeyboard hotkeyHandler;
    private DesktopLayoutRoot playerView;
    /**
     * The active renderer; its class follows nativeContext.renderType. reloadRenderer swaps it
     * during the session, so other code must not keep its own reference to it.
     */
    private PlayerView renderer;
    /**
     * Observer that ties the viewport to the current renderer. It must be removed from
     * viewportController before the renderer is replaced or released, or the old renderer keeps
     * getting viewport updates.
     */
    private PlayerViewObserver renderCallback;
    /**
     * Single zoom and pan model shared by the trackpad, soft keyboard, padding manager, whiteboard
     * and both observers below.
     */
    private app.zoom.ZoomController viewportController;
    /**
     * Adds bottom padding to the viewport under integer keys; key 1 carries the height hidden by
     * the keyboard or system bars (message 103).
     */
    private com.galsario.remote.utils.StZoomPaddingManager scrollHandler;
    private com.galsario.remote.session.ControlPanel sessionManager;
    private com.galsario.remote.session.support.TrackballHandler trackballHandler = new com.galsario.remote.session.support.TrackballHandler();
    private View.OnGenericMotionListener genericMotionListener = null;
    private com.galsario.remote.whiteboard.WhiteboardController2 whiteboard;
    private com.galsario.remote.xpad.bar.ToolbarController xpadBar;
    private DesktopLayoutWidgets overlay;
    private com.galsario.remote.session.trackpad.Trackpad gestureController;
    private com.galsario.remote.utils.Toaster toaster;
    private RecordingHelper recordingHelper;
    /**
     * Runs when the control panel changes state. The trackpad's bottom inset, kept under the
     * panel's view id, is the panel height only while the keyboard flag is true and 0 otherwise.
     * It is separate from the key-1 inset set by message 103.
     */
    private com.galsario.remote.session.ControlPanel.ControlPanelStateChangeListener viewChangeListener =
            new com.galsario.remote.session.ControlPanel.ControlPanelStateChangeListener() {
        @Override
        public void onStateChanged(com.galsario.remote.session.ControlPanel s, boolean keyboardShown) {
            int barHeight = s.getPanelHeight();
            gestureController.updateBottomInset(R.id.session_controlpanel, !keyboardShown ? 0 : barHeight);
        }
    };

    /**
     * All session events are posted here. The handler keeps only a weak reference to this
     * activity, so messages still queued after destruction are dropped instead of keeping the
     * activity alive.
     */
    private Handler eventHandler = new MessageHandler(this);

    /**
     * Both overlays are created with the activity but shown only after attach: debug for test
     * servers or debug builds, UAC only when the session enables it.
     */
    private final DebugOverlay debugHelper = new DebugOverlay();
    private final UacOverlay uacHelper = new UacOverlay();

    /**
     * Wraps eventHandler so the session service can post messages into handleSessionEvent. It is
     * registered when the service reports STARTED and unregistered in releaseResources.
     */
    private Messenger messenger;

    /**
     * Watches the window size. Once attached to the window it posts a copy of message 103, given
     * to it in onCreate, with the new and old visible sizes.
     */
    private WindowSizeObserver displayMonitor = new WindowSizeObserver();

    private SessionContext sessionContext;
    /**
     * Video mode reported by the native context. renderType picks the renderer, and
     * supportSmoothVideo sets the control panel's scale mode.
     */
    private SessionContext.VideoMode nativeContext;

    /**
     * The observer reads smoothVideo through a lambda, so each viewport update sees the current
     * sharp or smooth setting, not the value at construction.
     */
    private ZoomObserver zoomObserver = new ZoomObserver(() -> this.smoothVideo);
    private FeatureObserver featureObserver;

    private ServerBean server;
    private ServerInfoBean serverInfo;
    private com.galsario.remote.bean.SessionInfoBean sessionInfo;
    /**
     * Feature flags (file transfer, chat, audio) filled by FeatureObserver. The control panel
     * observes it between onStart and onStop.
     */
    private com.galsario.remote.bean.FeatureBean featureSettings = new com.galsario.remote.bean.FeatureBean();
    private SessionServiceConnection serviceConnection = new SessionServiceConnection();
    /**
     * Starts as gesture mode, is replaced in onCreate by the server's saved mode, and is returned
     * to the caller in the result intent.
     */
    private SessionEventHandler.TouchMode touchMode = SessionEventHandler.TouchMode.GESTURE_MODE;
    /**
     * Set once the full hints dialog is created. It is saved across recreation so the automatic
     * hints on first video appear only once per session.
     */
    private boolean hintShown = false;
    /**
     * Set by finish(). After that, finishWithResult and any further finish() calls return at once.
     */
    private boolean sessionQuit;
    /**
     * Set after finish() has run releaseResources, so the call from onDestroy returns immediately
     * and teardown is not repeated.
     */
    private boolean finishing;
    private boolean bindOnResume = true;
    /**
     * Set by message 106 when the streamer reports multi-touch. It picks the starting hint page
     * and is passed to the hint dialogs.
     */
    private boolean multiTouchStreamer = false;
    private boolean resumeEnabled = true;

    /**
     * Last orientation seen. onConfigurationChanged forwards the change to the hint fragments only
     * when this differs.
     */
    private int orientation = 0;
    private Integer resultCode = null;

    /**
     * Together with resumeAudio this delays audio start until the window has focus. onResume sets
     * resumeAudio when focus is missing, and onWindowFocusChanged starts audio and clears it.
     */
    private boolean windowHasFocus = false;
    private boolean resumeAudio = false;

    private static Timer sessionTimer = null;
    private boolean smoothVideo = false;

    /**
     * The button on the freeze overlay always opens the quit confirmation (dialog 100), whatever
     * the overlay shows.
     */
    private View.OnClickListener freezeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog(100);
        }
    };

    /**
     * Sets the activity result and finishes. The result intent carries the current touch mode
     * under "TouchMode" so the caller can store it. The stored result code has no other use in
     * this class.
     */
    private void finishWithResult(int result) {
        logger.trace("result:{}, Activity isFinishing:{}", result, isFinishing());

        // After finish() has run once, a second quit request, such as the dialog and a service
        // QUIT both arriving, does not reset the result.
        if (sessionQuit) {
            logger.trace("already do finish, skip");
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("TouchMode", touchMode);
        intent.putExtras(bundle);
        setResult(result, intent);

        resultCode = result;
        finish();
    }

    /**
     * Central dispatcher for all integer event codes, from the UI widgets, dialogs and bound
     * service alike. Runs on the handler's thread. Unknown codes are only logged.
     */
    public void handleSessionEvent(Message msg) {
        switch (msg.what) {
            // Code 100 opens the full hints dialog without its "don't show again" checkbox.
            case 100: {
                showHintsDialog(false);
                hotkeyHandler.hideKeyboard();
                break;
            }
            case 101: {
                // msg.obj must be a TouchMode; a non-null arg1 above 0 shows the new mode's hint
                // or toast afterwards.
                boolean showToast = (msg.arg1 > 0);
                touchMode = (SessionEventHandler.TouchMode) msg.obj;
                sessionManager.setTouchMode(touchMode);
                logger.debug("SESSION_EVENT_SWITCH_MODE: Mode:{}", touchMode);
                // The trackpad's show() hides it and its hide() shows it (as its comments say).
                switch (touchMode) {
                    case GESTURE_MODE:
                        gestureController.show();
                        playerView.setMultiTouchMode(false);
                        break;
                    case TRACKPAD_MODE:
                        gestureController.hide();
                        playerView.setMultiTouchMode(false);
                        break;
                    case MULTITOUCH_MODE:
                        gestureController.show();
                        playerView.setMultiTouchMode(true);
                        break;
                    // Viewer mode is the only one that also turns control off on the player view.
                    case VIEWER_MODE:
                        gestureController.show();
                        playerView.setMultiTouchMode(false);
                        playerView.setControlEnabled(false);
                        break;
                    default:
                        break;
                }
                // Must run after the switch, because the listener it picks depends on whether the
                // trackpad is shown at that moment.
                updateXpadTouchListener();
                hotkeyHandler.hideKeyboard();
                if (showToast) showGestureToast();
                break;
            }
            case 102:
                hotkeyHandler.hideKeyboard();
                break;
            // Visible-area change from the window monitor: w and h are the new visible size, oldw
            // and oldh the previous one.
            case 103: {
                Bundle bundle = msg.getData();
                int w = bundle.getInt("w");
                int h = bundle.getInt("h");
                int ow = bundle.getInt("oldw");
                int oh = bundle.getInt("oldh");

                logger.trace("SESSION_EVENT_VISIBLE_RECT_CHANGED, w:{}, h:{}, oldw:{}, oldh:{}", w, h, ow, oh);

                if (hotkeyHandler != null) {
                    hotkeyHandler.onViewSizeChanged(w, h);
                }

                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                // When bit 0x200 of the view's system UI flags is set, the real display metrics,
                // including system decorations, are used instead of the default ones.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    int uiOptions = playerView.getSystemUiVisibility();
                    if ((uiOptions & 0x200) != 0) {
                        getWindowManager().getDefaultDisplay()
                                .getRealMetrics(displaymetrics);
                    }
                }

                // Height hidden from the view, clamped at 0. Example: screen height 1920 with
                // visible h 1200 gives 720.
                int barHeight = 0;
                if (displaymetrics.heightPixels - h > 0) {
                    barHeight = displaymetrics.heightPixels - h;
                }

                boolean keyboardShow = false;
                // Only a shrink decides the keyboard is up; when the height grows or stays equal,
                // keyboardShow stays false. With the numbers above, 720 is more than 1920 × 0.15 =
                // 288, so the keyboard counts as shown.
                if (h < oh) {
                    // a height loss above 15% of the screen is taken as the soft keyboard
                    if (barHeight > displaymetrics.heightPixels * 0.15f) {
                        logger.trace("Soft Keyboard is shown");
                        keyboardShow = true;
                    } else {
                        logger.trace("Soft Keyboard is closed");
                        keyboardShow = false;
                    }
                }
                logger.trace("widthPixels:{}, heightPixels:{}, margin:{}, keyboardShow:{}",
                        displaymetrics.widthPixels,
                        displaymetrics.heightPixels,
                        barHeight,
                        keyboardShow);

                // The same bar height goes to the trackpad inset and the panel item under key 1,
                // and the trackpad learns the new visible size.
                gestureController.updateBottomInset(1, barHeight);
                sessionManager.setItemHeight(1, barHeight);
                gestureController.onScrollOffset(w, h);

                // With the keyboard up, the view is padded and then panned so the remote cursor
                // stays on screen.
                if (keyboardShow) {
                    scrollHandler.putPadding(1, barHeight);

                    app.zoom.ZoomModel vp = viewportController.getModel();
                    PointF cursor = com.galsario.remote.hotkey.PointerPosition.getInstance().getPosition();
                    // Without a known cursor the point is (-1, -1), but dx and dy are then forced
                    // to 0 because both tests check for cursor != null.
                    app.zoom.ZoomModel.Point cursorPoint = cursor != null ? vp.mapToSurface(cursor.x, cursor.y) : new app.zoom.ZoomModel.Point(-1.0f, -1.0f);

                    // w / 2 and h / 2 are integer divisions. Each offset is the smaller of "move
                    // the cursor to the centre" and "the room left to pan". Example: h 1200,
                    // screen 1920, panY 0, cursor y 1500 gives dyCenter 900 and dyBottom 720, so
                    // the view pans by -720 on y.
                    float dxCenter = cursorPoint.x - w / 2;
                    float dxLeft = displaymetrics.widthPixels - w - vp.getPanX();

                    float dyCenter = cursorPoint.y - h / 2;
                    float dyBottom = displaymetrics.heightPixels - h - vp.getPanY();

                    // The x test uses the full display width, while the y test uses only the
                    // visible height h.
                    float dx = (cursor != null && (cursorPoint.x < 0 || cursorPoint.x > displaymetrics.widthPixels)) ?
                            Math.min(dxCenter, dxLeft) : 0;
                    float dy = (cursor != null && (cursorPoint.y < 0 || cursorPoint.y > h)) ?
                            Math.min(dyCenter, dyBottom) : 0;

                    if (dx != 0 || dy != 0) {
                        viewportController.pan(-dx, -dy);
                    }

                } else {
                    // Keyboard gone or not yet judged: the system bars are hidden again and the
                    // padding follows the current bar height, which may be 0.
                    hideSystemUi();
                    scrollHandler.putPadding(1, barHeight);
                }
                break;
            }
            case 104:
                gestureController.resetCursor();
                break;
            case 105:
                showDialog(100);
                break;
            case 106:
                logger.debug("SESSION_EVENT_DETECT_MULTITOUCH");
                // Recorded in the session info bean as well, so code holding that bean sees the
                // multi-touch capability.
                multiTouchStreamer = true;
                sessionInfo.setMultiTouchStreamer(multiTouchStreamer);
                break;
            // These codes are accepted on purpose without any action, so they are not logged as
            // unsupported.
            case 107:
            case 402:
            case 403:
            case 404:
                break;
            case 108:
                sessionManager.toggle();
                break;
            // Toggles the xpad toolbar. Whiteboard drawing is switched off and its receivers
            // removed first, so only one of the two overlays takes input.
            case 109: {
                logger.debug("SESSION_EVENT_TOGGLE_XPAD");
                boolean isFirstOpen = false;

                if (null != whiteboard && whiteboard.isDrawable()) {
                    whiteboard.disableInput();
                    whiteboard.unregisterReceivers(serviceConnection.getSessionState());
                    whiteboard.unregisterDataReceiver(serviceConnection.getSessionMetrics());
                }

                // When profiles need migrating, the task upgrades them and then sends a copy of
                // this same 109 message, so this case runs again afterwards; the toggle stops here
                // for now.
                if (com.galsario.remote.xpad.bar.ProfileManager.needsUpgrade(this)) {
                    new ProfileUpgradeTask(this).execute(eventHandler.obtainMessage(109, Boolean.valueOf(false)));
                    break;
                }
                // The bar is built on the first toggle only. The overlay is brought to the front
                // so the panel widgets stay above it.
                if (xpadBar == null) {
                    xpadBar = new com.galsario.remote.xpad.bar.ToolbarController(
                            this,
                            playerView,
                            eventHandler,
                            serverInfo, null, null);
                    overlay.bringToFront();
                    // On the first run the bar is created but not shown. The welcome hint is shown
                    // instead, with the touch listener already set. The next toggle
                    // finds the bar and shows it.
                    isFirstOpen = prefs.getBoolean("XPAD_FIRST_RUN", true);
                    if (isFirstOpen) {
                        updateXpadTouchListener();
                        prefs.edit().putBoolean("XPAD_FIRST_RUN", false).commit();
                        showFirstRunHint();
                        break;
                    }
                    updateXpadTouchListener();
                }

                // Flips visibility on every toggle after the first-run case.
                if (!xpadBar.isBarShown()) xpadBar.show();
                else xpadBar.hide();

                hotkeyHandler.hideKeyboard();
                break;
            }
            // Toggles the whiteboard. The xpad bar is hidden first so the two do not overlap.
            case 110: {
                if (xpadBar != null && xpadBar.isBarShown()) {
                    xpadBar.hide();
                }
                // Built once and reused on later toggles; state restore can also create it.
                if (whiteboard == null) {
                    whiteboard = new com.galsario.remote.whiteboard.WhiteboardController2();
                    whiteboard.attach(playerView, overlay, serverInfo, viewportController, null, null);
                    whiteboard.setHandler(eventHandler);
                }

                if (!whiteboard.isDrawable()) {
                    // When the streamer's protocol is too old, the upgrade dialog is shown instead
                    // and drawing is not started.
                    if (checkVersionUpgrade()) {
                        break;
                    }
                    // Receivers come from the bound service; before it connects, both getters
                    // return null.
                    whiteboard.registerReceivers(serviceConnection.getSessionState());
                    whiteboard.registerDataReceiver(serviceConnection.getSessionMetrics());
                    whiteboard.resume();

                    // The wait dialog stays up until 601 (ready) or one of the error codes 602,
                    // 605 or 606 closes it.
                    if (com.galsario.remote.whiteboard.WhiteboardConfig.showWaitDialog) {
                        showDialog(300);
                    }
                } else {
                    // dismissDialog throws if the dialog was never shown, so the exception is
                    // ignored.
                    try {
                        if (com.galsario.remote.whiteboard.WhiteboardConfig.showWaitDialog) {
                            dismissDialog(300);
                        }
                    } catch (Exception e) {
                    }

                    whiteboard.disableInput();
                    whiteboard.unregisterReceivers(serviceConnection.getSessionState());
                    whiteboard.unregisterDataReceiver(serviceConnection.getSessionMetrics());

                    // Leaving drawing mode: the panel is hidden and refreshed to drop the
                    // whiteboard controls.
                    sessionManager.hide();
                    sessionManager.refresh();
                }

                hotkeyHandler.hideKeyboard();
                break;
            }
            case 111: {
                logger.info("SESSION_EVENT_SHOW_KEYBOARD arg1:" + msg.arg1 + " arg2:" + msg.arg2);
                // Ignored when a hardware QWERTY keyboard is present. arg1 0 asks for MODE_BOTH,
                // any other value for the keyboard alone, and msg.obj must be a KeyboardType.
                if (getResources().getConfiguration().keyboard != Configuration.KEYBOARD_QWERTY) {
                    com.galsario.remote.hotkey.Softkeyboard.ShowMode showMode = (msg.arg1 == 0) ?
                            com.galsario.remote.hotkey.Softkeyboard.ShowMode.MODE_BOTH
                            : com.galsario.remote.hotkey.Softkeyboard.ShowMode.MODE_KEYBOARD;
                    hotkeyHandler.setKeyboardTypeAndMode((session.control.ToolbarControl.KeyboardType) msg.obj, showMode);
                }
                break;
            }
            case 112: {
                if (getResources().getConfiguration().keyboard != Configuration.KEYBOARD_QWERTY)
                    hotkeyHandler.hideKeyboard();
                break;
            }
            case 113: {
                View layout = (View) msg.obj;
                gestureController.toggleSettings(layout);
                break;
            }
            // Streaming here means registering or unregistering hotkeys with the session service;
            // it only logs a warning when the service is not bound.
            case 115: {
                if (msg.arg1 > 0) {
                    serviceConnection.startStreaming();
                } else {
                    serviceConnection.stopStreaming();
                }
                break;
            }
            case 116: {
                boolean enable = (msg.arg1 > 0);

                // The helper exists only when the session enabled recording, so these messages do
                // nothing otherwise.
                if (null != recordingHelper) {
                    if (enable) {
                        recordingHelper.start(getApplicationContext(), playerView);
                    } else {
                        recordingHelper.stop();
                    }
                }
                break;
            }
            case 117: {
                // Request code 110 is matched in onActivityResult, which reports a granted
                // permission to the panel.
                int requestCode = 110;
                Intent intent = PermissionRequestActivity.createIntent(this,
                        PermissionType.AV_RECORD_PERMISSION);
                startActivityForResult(intent, requestCode);
                break;
            }
            case 118:
                // Only read by ZoomObserver through its supplier, on the next viewport update.
                smoothVideo = (msg.arg1 > 0);
                logger.debug("SESSION_EVENT_SWITCH_SHARP_SMOOTH, --> {}", smoothVideo ? "Smooth" : "Sharp");
                break;
            case 119: {
                int status = msg.arg1;
                // arg1 is used as an index into StreamerStatus.values(); a value outside the
                // enum's range throws ArrayIndexOutOfBoundsException.
                com.galsario.remote.whiteboard.WhiteboardConfig.StreamerStatus uacStatus =
                        com.galsario.remote.whiteboard.WhiteboardConfig.StreamerStatus.values()[status];
                logger.trace("SESSION_EVENT_UAC_STATUS_CHANGE, status:{}", uacStatus);

                switch (uacStatus) {
                    case UAC_STATUS_ON:
                        String s = getString(R.string.uac_msg);
                        uacHelper.show(s);
                        break;
                    case UAC_STATUS_OFF:
                        uacHelper.hide();
                        break;
                    case TERMINAL_DISCONNECT_ON:
                        String ons = getString(R.string.uac_msg_terminal_disconnect);
                        uacHelper.show(ons);
                        break;
                    case TERMINAL_DISCONNECT_OFF:
                        uacHelper.hide();
                        break;
                    // AirPlay on clears both the UAC notice and any freeze overlay. AirPlay off
                    // shows the freeze card with a message, image and cancel button that leads to
                    // the quit dialog.
                    case AIRPLAY_ON:
                        uacHelper.hide();
                        removeFragment("FreezeFragment");
                        break;
                    case AIRPLAY_OFF:
                        showFreezeFragment(R.string.uac_msg_airplay_off, R.drawable.airplay_hint,
                                R.string.cancel_button);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 120:
                // Sent when the single-mode hint closes (see showGestureToast), so the mode name
                // is shown after the hint.
                toaster.showTextWithBackground(touchMode.toString(getApplicationContext()), R.drawable.session_toast_bg);
                break;
            case 121:
                logger.trace("STREAMER_REQ_TYPE_NO_CONTROL");
                sessionInfo.setControlEnabled(false);
                break;
            case 122: {
                // arg1 1 means video is visible: the freeze overlay goes and, if hints are
                // enabled, the full hints appear once. Any other value shows an empty freeze card.
                boolean shownUp = (msg.arg1 == 1);

                logger.trace("SESSION_EVENT_VIDEO_SHOWN_UP, shown:{}", msg.arg1);

                if (!shownUp) {
                    showFreezeFragment(0, 0, 0);
                } else {
                    removeFragment("FreezeFragment");

                    if (appSettings.getHintCheck()) {
                        if (!hintShown) {
                            showHintsDialog(true);
                        }
                    }
                }
                break;
            }
            case 123: {
                // Type 3 is always built as MediaCodecRenderer in both onCreate and
                // reloadRenderer, which makes the cast hold.
                if (nativeContext.renderType == 3) {
                    ((MediaCodecRenderer) this.renderer).onRenderEvent(msg.arg1, msg.arg2);
                }
                break;
            }
            case 124:
                removeFragment("FreezeFragment");
                break;
            case 200:
                logger.trace("SESSION_EVENT_QUIT, result:{}", msg.arg2);
                // arg1 is the activity result code; arg2 is only logged.
                finishWithResult(msg.arg1);
                break;
            case 201: {
                logger.warn("SESSION_EVENT_QUIT_MEDIACODEC_ERROR");
                // The freeze card tells the user, then the renderer is rebuilt with render type 3
                // forced.
                showFreezeFragment(R.string.session_streamer_resolution_exceeded_content, 0, 0);
                reloadRenderer();
                break;
            }
            case 501:
                // msg.obj must be a Boolean. False releases and drops the bar, so the next 109
                // builds a new one.
                if ((Boolean) msg.obj == false) {
                    xpadBar.release();
                    xpadBar = null;
                }
                break;
            case 504:
                // arg1 0 hides the panel and 1 hides then shows it again; other values are
                // ignored.
                switch (msg.arg1) {
                    case 0:
                        sessionManager.hide();
                        break;
                    case 1:
                        sessionManager.hide();
                        sessionManager.show();
                        break;
                    default:
                        break;
                }
                break;
            case 505: {
                showXpadIconDialog();
                break;
            }
            case 506: {
                showXpadProfileDialog();
                break;
            }
            case 507: {
                showXpadHelpDialog();
                break;
            }
            case 508: {
                showHelpDialog(msg.arg1, msg.arg2);
                break;
            }
            case 509: {
                // PROFILE_NAME holds a file path, which shareLog turns into a provider URI.
                Bundle bundle = msg.getData();

                String name = bundle.getString("PROFILE_NAME");
                shareLog(name);
                break;
            }
            case 510: {
                showIconUpdateDialog();
                break;
            }
            case 600:
                if (com.galsario.remote.whiteboard.WhiteboardConfig.showWaitDialog) {
                    showDialog(300);
                }
                break;
            // Whiteboard ready: the panel is re-shown in whiteboard mode, the wait dialog closed,
            // and the help shown if its automatic first popup is still enabled.
            case 601: {
                sessionManager.hide();
                sessionManager.setWhiteboardMode(true);
                sessionManager.show();

                if (com.galsario.remote.whiteboard.WhiteboardConfig.showWaitDialog) {
                    dismissDialog(300);
                }

                showWhiteboardHelp(true);
                break;
            }
            case 602:
            case 605:
            case 606: {
                // A whiteboard error switches drawing off the same way the 110 toggle does.
                if (null != whiteboard && whiteboard.isDrawable()) {
                    try {
                        if (com.galsario.remote.whiteboard.WhiteboardConfig.showWaitDialog) {
                            dismissDialog(300);
                        }
                    } catch (Exception e) {
                    }

                    whiteboard.disableInput();
                    whiteboard.unregisterReceivers(serviceConnection.getSessionState());
                    whiteboard.unregisterDataReceiver(serviceConnection.getSessionMetrics());
                }

                Bundle bundle = new Bundle();
                // The message defaults to "not supported"; 605 and 606 pick their own texts, and
                // onPrepareDialog puts the chosen text into dialog 302 through the WBMSG key.
                String strMsg = getString(R.string.wb_streamer_not_support_text);

                if (605 == msg.what) {
                    strMsg = getString(R.string.wb_streamer_no_work_now_text);
                } else if (606 == msg.what) {
                    strMsg = getString(R.string.wb_streamer_no_response_text);
                }

                bundle.putString("WBMSG", strMsg);
                showDialog(302, bundle);
                break;
            }
            case 603:
                showWhiteboardHelp(false);
                break;
            case 604: {
                shareWhiteboard();
                break;
            }
            case 607:
                // Code 607 shows dialog 303 with its built-in title; 609 overrides the title from
                // msg.obj.
                showDialog(303);
                break;
            case 608: {
                Bundle bundle = new Bundle();
                // msg.obj must be a String; onPrepareDialog uses it as dialog 305's message when
                // it is not empty.
                bundle.putString("Message", (String) msg.obj);
                showDialog(305, bundle);
                break;
            }
            case 609: {
                Bundle bundle = new Bundle();
                bundle.putString("Title", (String) msg.obj);

                showDialog(303, bundle);
                break;
            }
            default:
                logger.warn("unsupported msg:" + msg.what);
                break;
        }
    }

    /**
     * Shares a fixed image.jpg at the external storage root through the app's file provider. If
     * starting the first intent throws, a chooser opens with no stream attached.
     */
    protected void shareWhiteboard() {
        logger.debug("");

        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Whiteboard Attachment");

            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            // The provider authority is the package name plus ".provider". FileProvider's
            // getUriForFile throws IllegalArgumentException when the file is outside the
            // provider's configured paths, which sends control to the catch branch.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(Environment.getExternalStorageDirectory(), "image.jpg")));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/*");

            startActivity(intent);
        } catch (Exception e) {
            logger.warn("Exception:{} will try ACTION_SEND", e.toString());
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/octet-stream");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Whiteboard Attachment");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(Intent.createChooser(intent, getString(R.string.send_log_text)));
        }
    }

    /**
     * Shares the file at the given path as an attachment. Unlike shareWhiteboard, a failure is
     * only logged, with no fallback chooser.
     */
    protected void shareLog(String file) {
        logger.debug("");

        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, "CSG Attachment");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(file)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("plain/text");
            startActivity(intent);
        } catch (Exception e) {
            logger.warn(e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.trace("this:{}", hashCode());

        super.onCreate(savedInstanceState);

        final Bundle bundle = this.getIntent().getExtras();
        logger.trace("bundle:{}", bundle);

        // A relaunch without extras cannot rebuild the session, so the activity finishes at once.
        if (null == bundle) {
            logger.error("no extras bundle info when recreated, skip");
            finish();
            return;
        }

        // The three beans are stored under their canonical class names. The server bean's saved
        // touch mode seeds touchMode, with UNDEFINED mapped to gesture mode.
        sessionInfo = (com.galsario.remote.bean.SessionInfoBean) bundle.getSerializable(
                com.galsario.remote.bean.SessionInfoBean.class.getCanonicalName());
        server = (ServerBean) bundle.getSerializable(ServerBean
                .class.getCanonicalName());

        serverInfo = (ServerInfoBean) bundle.getSerializable(ServerInfoBean
                .class.getCanonicalName());

        touchMode = server.getMacSessionTouchMode();

        logger.debug("TouchMode:{}", touchMode);
        if (touchMode == SessionEventHandler.TouchMode.UNDEFINED_MODE)
            touchMode = SessionEventHandler.TouchMode.GESTURE_MODE;

        orientation = getResources().getConfiguration().orientation;
        appSettings = ((RemoteApp) getApplicationContext()).getAppPreferences();
        prefs = appSettings.getPrefs();

        // requestWindowFeature must come before setContentView, which happens further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The screen is kept on when auto-lock is off, or when the system timeout reads -1. The
        // 3000 default applies only when the setting is missing.
        boolean prevent = appSettings.getAutoLock();
        int screenOffTimeout =
                Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                        3000);
        if (!prevent || screenOffTimeout == -1)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        logger.info("server_info version:" + serverInfo.getVersion()
                + " type:" + serverInfo.getType()
                + " resolution:" + serverInfo.getWidth() + "x" + serverInfo.getHeight());

        // Clears any cursor left by an earlier session, so keyboard panning (message 103) does not
        // use a stale position.
        com.galsario.remote.hotkey.PointerPosition.getInstance().reset();

        // The context is sized to the server resolution before the video mode is queried, since
        // that query picks the renderer.
        SessionContext context = SessionContext.create();
        context.setSize(serverInfo.getWidth(), serverInfo.getHeight());
        sessionContext = context;
        nativeContext = context.queryVideoMode();

        // -1 ends the activity. 1 and 2 use GL and native-window rendering. 3 and 4 use
        // MediaCodec, and only 4 gets the event handler. Any other value throws.
        switch (nativeContext.renderType) {
            case -1:
                logger.error("native context recreated");
                finish();
                return;
            case 1:
                renderer = new GlRenderer(this, context);
                break;
            case 2:
                renderer = new NativeWindowRenderer(this, context);
                break;
            case 3:
                renderer = new MediaCodecRenderer(this, context, 3, null);
                break;
            case 4:
                renderer = new MediaCodecRenderer(this, context, 4, eventHandler);
                break;
            default:
                throw new IllegalArgumentException("invalid render type: "
                        + nativeContext.renderType);
        }
        renderCallback = new PlayerViewObserver(renderer);
        // Large screens fit the whole desktop; others fill the view. Both observers are updated on
        // every viewport change.
        viewportController = new app.zoom.ZoomController(
                DeviceUtils.isLargeScreen(this) ?
                        new app.zoom.FitZoomLayout() : new app.zoom.FillZoomLayout());
        viewportController.setVideoSize(serverInfo.getWidth(), serverInfo.getHeight());
        viewportController.addObserver(renderCallback);
        viewportController.addObserver(zoomObserver);
        scrollHandler = new com.galsario.remote.utils.StZoomPaddingManager(viewportController);

        // The renderer reports surface and video sizes back into the viewport, which then notifies
        // the observers registered above.
        renderer.setListener(new ViewportCallback(viewportController));

        playerView = new DesktopLayoutRoot(this);

        // Forces left-to-right layout so right-to-left locales do not mirror the remote desktop
        // view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            playerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        // The player root lives inside the renderer's own view. reloadRenderer detaches it and
        // adds it to the new renderer.
        renderer.addView(playerView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        playerView.setBackgroundColor(Color.BLACK);
        playerView.setZoomControl(viewportController);
        playerView.setFocusable(true);
        playerView.setFocusableInTouchMode(true);
        playerView.requestFocus();
        playerView.init(serverInfo, eventHandler);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            genericMotionListener = new com.galsario.remote.session.support.GenericMotionSupport();
            playerView.setOnGenericMotionListener(genericMotionListener);
        }

        // The trackpad needs the viewport and padding manager, so it is created after both.
        gestureController = new com.galsario.remote.session.trackpad.Trackpad(eventHandler);
        gestureController.init(playerView, serverInfo, viewportController, scrollHandler);

        overlay = new DesktopLayoutWidgets(this);
        // The panel draws into the overlay, which is added to the player view further down.
        sessionManager = new com.galsario.remote.session.ControlPanel(this, overlay, eventHandler);
        sessionManager.setScaleMode(nativeContext.supportSmoothVideo);
        sessionManager.setTrackpad(gestureController);

        sessionManager.setStateChangeListener(viewChangeListener);
        featureObserver = new FeatureObserver(sessionInfo.isBusiness());

        setContentView(playerView);

        // The keyboard takes the server type and later reports through the handler.
        hotkeyHandler = new com.galsario.remote.hotkey.Softkeyboard(this, playerView,
                server.macServerType, eventHandler);
        hotkeyHandler.attachZoomControl(viewportController);

        // Key events pass through the panel's wrapper before reaching the soft keyboard handler,
        // all inside GenericKeySupport.
        playerView.setOnKeyListener(
                new com.galsario.remote.session.support.GenericKeySupport(sessionManager.wrapKeyListener(hotkeyHandler)));
        playerView.setSoftkeyboard(hotkeyHandler);

        if (sessionInfo.isUacEnabled()) uacHelper.attach(this, playerView);

        // The debug overlay is attached when the server name starts with "dvmtest", ignoring case,
        // or in a debug build.
        if (bundle.getString("server_name").toLowerCase()
                .startsWith("dvmtest") ||
                RemoteApp.isDebugBuild()) {
            debugHelper.attach(this, context, playerView);
        }

        // Added last, so the overlay sits above everything else in the player view.
        playerView.addView(overlay, overlay.getDefaultLayoutParams());
        displayMonitor.setMessage(eventHandler.obtainMessage(103));
        toaster = new com.galsario.remote.utils.Toaster(this);

        // Queued rather than run directly, so the mode switch runs after onCreate returns, when
        // every widget exists.
        eventHandler.obtainMessage(101, touchMode).sendToTarget();

        messenger = new Messenger(eventHandler);
        // Binding is asynchronous. startPendingService only sets a flag until onServiceConnected
        // arrives, which then posts the start.
        serviceConnection.bindSessionService();
        serviceConnection.startPendingService();

        if (sessionInfo.isRecordingEnabled()) {
            recordingHelper = new RecordingHelper();
        }
    }

    @Override
    public void onStart() {
        logger.trace("+, this:{}", hashCode());
        super.onStart();

        hideSystemUi();
        // The observers added here are removed in onStop, so the panel follows feature and session
        // changes only while visible.
        featureSettings.addObserver(sessionManager);
        sessionInfo.addObserver(sessionManager);
        registerFeatureObserver();

        logger.trace("-");
    }

    @Override
    protected void onPause() {
        super.onPause();

        renderer.onPause();
        hotkeyHandler.hideKeyboard();

        // Native option 11 is set to 1 on pause and back to 0 in onResume, and audio is stopped
        // while paused.
        JNILib.nativeSetOption(11, 1);
        JNILib.nativeAudioStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        renderer.onResume();

        JNILib.nativeSetOption(11, 0);

        // bindOnResume stays true in this class, so every resume sends the clipboard to the
        // session service.
        if (bindOnResume) {
            SessionService.sendClipboard(getApplicationContext());
        }

        // Audio resumes only when available and not muted. Without window focus the start waits
        // for onWindowFocusChanged.
        if (featureSettings.isAudioAvailable() && !sessionManager.isMuted()) {
            if (windowHasFocus) {
                JNILib.nativeAudioStart();
                resumeAudio = false;
            } else {
                resumeAudio = true;
            }
        }
    }

    /**
     * Rebuilds the renderer in place: the old one loses its observer and listener and is detached
     * and paused, then render type 3 is forced and the mode queried again. zoomObserver stays
     * registered throughout.
     */
    private void reloadRenderer() {
        if (null != renderer) {
            if (null != renderCallback) {
                viewportController.removeObserver(renderCallback);
            }
            renderer.setListener(null);
            renderer.detach(playerView);
            renderer.onPause();
        }

        sessionContext.setRenderType(3);
        nativeContext = sessionContext.queryVideoMode();
        // Same choice as in onCreate; a -1 reply finishes the activity instead.
        switch (nativeContext.renderType) {
            case -1:
                logger.error("native context recreated");
                finish();
                return;
            case 1:
                renderer = new GlRenderer(this, sessionContext);
                break;
            case 2:
                renderer = new NativeWindowRenderer(this, sessionContext);
                break;
            case 3:
                renderer = new MediaCodecRenderer(this, sessionContext, 3, null);
                break;
            case 4:
                renderer = new MediaCodecRenderer(this, sessionContext, 4, eventHandler);
                break;
            default:
                throw new IllegalArgumentException("invalid render type: "
                        + nativeContext.renderType);
        }
        renderCallback = new PlayerViewObserver(renderer);
        viewportController.addObserver(renderCallback);

        renderer.setListener(new ViewportCallback(viewportController));
        renderer.addView(playerView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        this.windowHasFocus = hasFocus;
        // Starts audio that onResume had to delay for lack of focus.
        if (hasFocus && this.resumeAudio) {
            JNILib.nativeAudioStart();
            this.resumeAudio = false;
        }

        if (hasFocus) {
            // Regaining focus, for example after a dialog, hides the system bars again.
            hideSystemUi();
        }
    }

    @Override
    public void onStop() {
        logger.trace("+, this:{}", hashCode());
        super.onStop();

        // Removal mirrors onStart.
        featureSettings.deleteObserver(sessionManager);
        sessionInfo.deleteObserver(sessionManager);
        unregisterFeatureObserver();

        logger.trace("-");
    }

    /**
     * Shared teardown for finish() and onDestroy. The finishing flag makes it run only once:
     * finish() calls it first and then sets the flag, so the later call from onDestroy returns at
     * once.
     */
    private void releaseResources() {
        logger.trace("mIsFinishing:{}, Activity isFinishing:{}, mIsSessionQuit:{}",
                finishing, isFinishing(), sessionQuit);

        if (finishing) {
            return;
        }

        if (null != featureSettings) featureSettings.deleteObserver(sessionManager);
        if (null != sessionInfo) {
            sessionInfo.deleteObserver(sessionManager);
        }
        unregisterFeatureObserver();

        if (null != debugHelper) debugHelper.detach();

        if (null != gestureController) gestureController.destroy();

        if (null != hotkeyHandler) hotkeyHandler.detachZoomControl();

        // The bar is released and dropped, so nothing refers to it after teardown.
        if (null != xpadBar) {
            xpadBar.release();
            xpadBar = null;
        }

        if (null != viewportController) {
            viewportController.removeObserver(zoomObserver);
        }
        if (null != renderCallback) {
            viewportController.removeObserver(renderCallback);
        }

        if (null != recordingHelper) {
            recordingHelper.stop();
        }

        if (null != renderer) {
            renderer.setListener(null);
            renderer.detach(playerView);
            renderer.onPause();
        }

        // finish() clears the registry itself and sets sessionQuit first. This branch covers only
        // a finish that did not go through that override.
        if (isFinishing() && !sessionQuit) {
            com.galsario.remote.utils.SessionRegistry.getInstance(getApplicationContext()).clear();
        }

        // Hotkeys are removed and the messenger unregistered before the service is told to stop
        // and unbound, while the service can still be reached.
        serviceConnection.stopStreaming();
        serviceConnection.unregisterMessenger(messenger);
        serviceConnection.stopPendingService();
        serviceConnection.unbindSessionService();
    }

    @Override
    protected void onDestroy() {
        logger.trace("+, isFinishing:{}, this:{}", isFinishing(), hashCode());

        // Teardown runs after super.onDestroy; when finish() has already run, releaseResources
        // returns at once.
        super.onDestroy();

        releaseResources();

        logger.trace("-");
    }

    @Override
    public void finish() {
        logger.trace("");

        // A second call is ignored, so the registry is cleared and resources released only once.
        if (sessionQuit) {
            logger.warn("already in finish, skip");
            return;
        }

        com.galsario.remote.utils.SessionRegistry.getInstance(getApplicationContext()).clear();
        // The order matters: sessionQuit is set before releaseResources, so its registry clearing
        // is skipped, and finishing after it, so onDestroy does not repeat the teardown.
        sessionQuit = true;
        releaseResources();
        finishing = true;
        super.finish();
    }

    private void hideSystemUi() {
        // KitKat and later use flag value 5639, older versions use 1; applySystemUi sets the same
        // values on a dialog's view.
        int newUiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 5639 : 1;
        playerView.setSystemUiVisibility(newUiOptions);
    }

    private void applySystemUi(View dialogView) {
        if (null != dialogView) {
            dialogView.setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 5639 : 1);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach and detach follow the window's lifetime, so size messages stop once the window is
        // gone.
        displayMonitor.attach(this);
    }

    @Override
    public void onDetachedFromWindow() {
        displayMonitor.detach();
        super.onDetachedFromWindow();
    }

    /**
     * Managed dialogs by id: the framework creates each id once and then reuses it, and
     * onPrepareDialog adjusts it on every showing. An unknown id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle b) {
        Dialog dialog = null;

        switch (id) {
            case 100: {
                dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.ic_dialog_alert_holo_light)
                        .setTitle(R.string.session_quit_title)
                        .setMessage(R.string.session_quit_message)
                        .setPositiveButton(R.string.ok_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Confirming the quit dialog finishes with result 0.
                                        finishWithResult(0);
                                    }
                                })
                        .setNegativeButton(R.string.cancel_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create();
                break;
            }
            case 103: {
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.session_network_title)
                        .setMessage(R.string.session_network_message)
                        .setNegativeButton(R.string.cancel_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create();
                break;
            }
            case 201: {
                dialog = new com.galsario.remote.xpad.dialog.XpadProfileDialog(this);
                break;
            }
            case 206:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.xpad_icon_update_dialog_title)
                        .setMessage(R.string.xpad_icon_update_dialog_context)
                        .setNegativeButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton(R.string.xpad_icon_update_dialog_never_show, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stores the "never show" flag for the icon update notice in the
                                // shared preferences.
                                prefs.edit().putBoolean("XPAD_NEVERSHOW_ICON_UPDATE", true).commit();
                            }
                        })
                        .create();
                break;
            case 300: {
                // Canceling the wait dialog only closes it; the whiteboard state is left as it is.
                dialog = new com.galsario.remote.whiteboard.dialog.WhiteboardWaitDialog(this);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            }
            case 302: {
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.wb_streamer_err_title)
                        .setMessage(R.string.wb_streamer_not_support_text)
                        .setNegativeButton(R.string.ok_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create();
                break;
            }
            case 303: {
                // The upgrade text is formatted with a download address; onPrepareDialog makes it
                // clickable.
                String strMsg = String.format(getResources().getString(R.string.wb_streamer_need_upgrade_text),
                        "http://www.vendor.example/downloads");
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.wb_streamer_err_title)
                        .setMessage(strMsg)
                        .setNegativeButton(R.string.ok_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create();
                break;
            }
            case 304: {
                String strMsg = String.format(getResources().getString(R.string.prompt_streamer_need_upgrade_content),
                        "http://www.vendor.example/downloads");
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.prompt_streamer_need_upgrade_title)
                        .setMessage(strMsg)
                        .setNegativeButton(R.string.ok_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create();
                break;
            }
            case 305: {
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.wb_streamer_err_title)
                        .setMessage(R.string.wb_err_recording_general)
                        .setNegativeButton(R.string.ok_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create();
                break;
            }
            default:
                break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
            case 302:
                if (null != args) {
                    // Replaces the fixed "not supported" text with the message chosen for 602, 605
                    // or 606; a missing or empty value keeps it.
                    String strMsg = args.getString("WBMSG");
                    if (!TextUtils.isEmpty(strMsg)) {
                        ((AlertDialog) dialog).setMessage(strMsg);
                    }
                }
                break;
            case 303: {
                // Links in the message are made clickable on each showing. A title passed by
                // message 609 replaces the default one.
                TextView msgView = (TextView) dialog.findViewById(android.R.id.message);
                if (null != msgView) {
                    Linkify.addLinks(msgView, Linkify.ALL);
                    msgView.setAutoLinkMask(Linkify.ALL);
                }

                if (null != args) {
                    String title = args.getString("Title");
                    if (!TextUtils.isEmpty(title)) {
                        dialog.setTitle(title);
                    }
                }
                break;
            }
            case 304: {
                TextView msgView = (TextView) dialog.findViewById(android.R.id.message);
                if (null != msgView) {
                    Linkify.addLinks(msgView, Linkify.ALL);
                    msgView.setAutoLinkMask(Linkify.ALL);
                }
                break;
            }
            case 305: {
                if (null != args) {
                    String strMsg = args.getString("Message");
                    if (!TextUtils.isEmpty(strMsg)) {
                        ((AlertDialog) dialog).setMessage(strMsg);
                    }
                }
                break;
            }
            default:
                break;
        }

        super.onPrepareDialog(id, dialog, args);
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        // Plain flags go under fixed keys; the views and the panel save their own state into the
        // same bundle.
        state.putBoolean("mSessionHintAlreadyShow", hintShown);
        state.putBoolean("mIsMultiTouchStreamer", multiTouchStreamer);
        state.putBoolean("mIsSmoothVideo", smoothVideo);
        state.putBoolean("mWindowHasFocus", windowHasFocus);
        state.putBoolean("mResumeAudioWhenHasFocus", resumeAudio);
        state.putSerializable("mTouchMode", touchMode);
        state.putBoolean("mIsSessionQuit", sessionQuit);
        state.putBoolean("mIsFinishing", finishing);
        playerView.saveState(state);
        overlay.saveState(state);
        sessionManager.saveState(state);

        // The xpad and whiteboard states are saved only while they are shown or drawing, and
        // marked by their enable keys.
        if (null != xpadBar && xpadBar.isBarShown()) {
            state.putBoolean("isXPadEnable", true);
            xpadBar.saveState(state);
        }
        if (null != whiteboard && whiteboard.isDrawable()) {
            state.putBoolean("isWBEnable", true);
            whiteboard.saveState(state);
        }

        super.onSaveInstanceState(state);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        hintShown = state.getBoolean("mSessionHintAlreadyShow");
        multiTouchStreamer = state.getBoolean("mIsMultiTouchStreamer");
        smoothVideo = state.getBoolean("mIsSmoothVideo");
        windowHasFocus = state.getBoolean("mWindowHasFocus");
        resumeAudio = state.getBoolean("mResumeAudioWhenHasFocus");
        touchMode = (SessionEventHandler.TouchMode) state.getSerializable("mTouchMode");
        sessionQuit = state.getBoolean("mIsSessionQuit");
        finishing = state.getBoolean("mIsFinishing");
        playerView.restoreState(state);
        overlay.restoreState(state);
        sessionManager.restoreState(state);

        // Re-sends the restored mode, so the trackpad and player view are set up again after
        // recreation.
        eventHandler.obtainMessage(101, touchMode).sendToTarget();
        if (state.getBoolean("isXPadEnable", false)) {
            // A bar that was shown before recreation is rebuilt if needed and shown right away,
            // skipping the first-run hint.
            if (xpadBar == null) {
                xpadBar = new com.galsario.remote.xpad.bar.ToolbarController(
                        this, playerView, eventHandler, serverInfo, null, null);
                overlay.bringToFront();
            }
            xpadBar.show();
        }
        if (state.getBoolean("isWBEnable", false)) {
            if (whiteboard == null) {
                whiteboard = new com.galsario.remote.whiteboard.WhiteboardController2();
                whiteboard.attach(playerView, overlay, serverInfo, viewportController, null, null);
                whiteboard.setHandler(eventHandler);
                // Receivers are taken from the service now, so they are null if the service has
                // not connected yet.
                whiteboard.registerReceivers(serviceConnection.getSessionState());
                whiteboard.registerDataReceiver(serviceConnection.getSessionMetrics());
            }
            // Queued with no delay, so the whiteboard-ready handling (601) runs after this restore
            // finishes.
            eventHandler.sendEmptyMessageDelayed(601, 0L);
            whiteboard.restoreState(state);
        }

        super.onRestoreInstanceState(state);
    }

    /**
     * Returns true and shows dialog 304 when the app's legacy version is above the server's
     * protocol version. Example: 5 against 4 gives true, and 4 against 4 gives false.
     */
    private boolean checkVersionUpgrade() {
        boolean bNewStreamer = false;
        final RemoteApp app = (RemoteApp) getApplicationContext();
        if (app.getLegacyVersion() > serverInfo.getProtocolVersion()) {
            showDialog(304);
            bNewStreamer = true;
        } else {
            bNewStreamer = false;
        }
        return bNewStreamer;
    }

    /**
     * The xpad's dialogs are fragments: the preview of the profiles' shortcuts, its help menu and
     * the help pages. A help item picked or a page's "next" comes back here as message 508.
     */
    private void showXpadIconDialog() {
        new com.galsario.remote.xpad.dialog.ShortcutsDialogFragment().show(getSupportFragmentManager(),
                com.galsario.remote.xpad.dialog.ShortcutsDialogFragment.TAG);
    }

    /**
     * Forwards a chosen help item and page as message 508 with arg1 = item id and arg2 = index;
     * close and cancel do nothing.
     */
    private final com.galsario.remote.xpad.dialog.HelpItemListener helpItemListener =
            new com.galsario.remote.xpad.dialog.HelpItemListener() {
        @Override
        public void onItemSelected(int id, int index) {
            eventHandler.obtainMessage(508, id, index).sendToTarget();
        }

        @Override
        public void onClose() {
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * what 1 to 3 picks the help page. For page 1, args 1 adds a "next" item; for page 2, args 1
     * marks the end of the hint flow. Other values are only logged.
     */
    private void showHelpDialog(int what, int args) {
        switch (what) {
            case 1: {
                Bundle bundle = new Bundle();
                if ((1 == args)) bundle.putBoolean("SHOW_NEXT_ITEM", true);
                else bundle.putBoolean("SHOW_NEXT_ITEM", false);
                com.galsario.remote.xpad.dialog.HelpItem1DialogFragment page = new com.galsario.remote.xpad.dialog.HelpItem1DialogFragment();
                page.setArguments(bundle);
                page.setListener(helpItemListener);
                page.show(getSupportFragmentManager(), com.galsario.remote.xpad.dialog.HelpItem1DialogFragment.TAG);
                break;
            }
            case 2: {
                Bundle bundle = new Bundle();
                if ((1 == args)) bundle.putBoolean("HELP_HINT_FINISH", true);
                else
                    bundle.putBoolean("HELP_HINT_FINISH", false);

                com.galsario.remote.xpad.dialog.HelpItem2DialogFragment page = new com.galsario.remote.xpad.dialog.HelpItem2DialogFragment();
                page.setArguments(bundle);
                page.setListener(helpItemListener);
                page.show(getSupportFragmentManager(), com.galsario.remote.xpad.dialog.HelpItem2DialogFragment.TAG);
                break;
            }
            case 3: {
                new com.galsario.remote.xpad.dialog.HelpItem3DialogFragment().show(getSupportFragmentManager(),
                        com.galsario.remote.xpad.dialog.HelpItem3DialogFragment.TAG);
                break;
            }
            default: {
                logger.error("No this item");
            }
        }
    }

    private void showFirstRunHint() {
        // The first-run hint is page 1 with its "next" item, so the user can step through the
        // pages.
        showHelpDialog(1, 1);
    }

    private void showIconUpdateDialog() {
        showDialog(206);
    }

    /**
     * forceShow true pops the help only while its automatic popup is still enabled,
     * non-cancelable, and then disables that popup. False always shows it, cancelable.
     */
    private void showWhiteboardHelp(boolean forceShow) {
        com.galsario.remote.whiteboard.dialog.WbHelpPagerDialog fm =
                new com.galsario.remote.whiteboard.dialog.WbHelpPagerDialog();

        if (!forceShow) {
            fm.setCancelable(true);
            fm.show(getSupportFragmentManager(), "DIALOG_WB_HELP");
        } else {
            if (com.galsario.remote.whiteboard.dialog.WbHelpPagerDialog.isAutoPopupEnabled(this)) {
                fm.setCancelable(false);
                fm.show(getSupportFragmentManager(), "DIALOG_WB_HELP");
                com.galsario.remote.whiteboard.dialog.WbHelpPagerDialog.disableAutoPopup(this);
            }
        }
    }

    private void showXpadProfileDialog() {
        showDialog(201);
    }

    private void showXpadHelpDialog() {
        com.galsario.remote.xpad.dialog.HelpDialogFragment help = new com.galsario.remote.xpad.dialog.HelpDialogFragment();
        // Only a picked item is forwarded; the method reference sends the same 508 message.
        help.setListener(helpItemListener::onItemSelected);
        help.show(getSupportFragmentManager(), com.galsario.remote.xpad.dialog.HelpDialogFragment.TAG);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Keyboard and panel are hidden on every configuration change.
        if (hotkeyHandler != null) hotkeyHandler.hideKeyboard();
        if (sessionManager != null) sessionManager.hide();

        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            FragmentManager fm = getSupportFragmentManager();
            // Only the two hint fragments are told of orientation changes; other fragments are
            // left alone.
            DialogFragment hintsFragment = (DialogFragment) fm.findFragmentByTag("HintsDialogFragment");
            if (null != hintsFragment) {
                hintsFragment.onConfigurationChanged(newConfig);
            }

            DialogFragment toastFragment = (DialogFragment) fm.findFragmentByTag("SessionGestureToastDialogFragment");
            if (null != toastFragment) {
                toastFragment.onConfigurationChanged(newConfig);
            }

        }

        try {
            if (null != xpadBar)
                if (xpadBar.isBarShown()) {
                    // Shown again, so the bar is laid out for the new configuration.
                    xpadBar.hide();
                    xpadBar.show();
                }
        } catch (Exception e) {
        }

        // Errors from the whiteboard during the change are ignored.
        try {
            if (null != whiteboard) whiteboard.onConfigurationChanged(newConfig);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        boolean completeType;

        // Back closes the first open layer in order: keyboard, then panel, then the xpad bar. Only
        // when none was open does the quit dialog appear.
        completeType = hotkeyHandler.hideKeyboard();
        if (!completeType) completeType = sessionManager.hide();

        if (null != xpadBar) {
            completeType = (completeType) ? true : xpadBar.onBackPressed();
        }

        if (!completeType) {
            showDialog(100);
        }
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // The trackball handler gets the event first; the framework sees it only when the handler
        // does not consume it.
        return trackballHandler.onTrackballEvent(event) || super.onTrackballEvent(event);
    }

    /**
     * The xpad bar forwards touches to whichever pad is live: the trackpad's listener while it is
     * shown, otherwise the player view's gesture pad.
     */
    private void updateXpadTouchListener() {
        if (null != xpadBar) {
            View.OnTouchListener listener;

            if (gestureController.isShown()) {
                listener = gestureController.getTouchListener();
            } else {
                listener = playerView.getGesturePad().getTouchListener();
            }

            xpadBar.setTouchListener(listener);
        }
    }

    static class MessageHandler extends SessionEventHandler {

        private final WeakReference<DesktopSessionActivity> activityRef;

        MessageHandler(DesktopSessionActivity activity) {
            this.activityRef = new WeakReference<DesktopSessionActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            logger.trace("message:{}+", msg);

            // A collected activity makes the message a no-op.
            DesktopSessionActivity activity = this.activityRef.get();
            if (null != activity) {
                activity.handleSessionEvent(msg);
            }
            logger.trace("-");
        }
    }

    /**
     * Records the viewport's pan and scale (ZoomStats); the screen tells whether the video is in
     * smooth mode. DesktopActivity keeps one too.
     */
    static class ZoomObserver implements Observer {
        private final java.util.function.BooleanSupplier smoothVideo;

        ZoomObserver(java.util.function.BooleanSupplier smoothVideo) {
            this.smoothVideo = smoothVideo;
        }

        private int capturedMaxWidth = 0;
        private int capturedMaxHeight = 0;
        private int capturedWidth = 0;
        private int capturedHeight = 0;

        /**
         * In sharp mode it records the largest video size seen; in smooth mode, when the video is
         * smaller in both dimensions, the scale is reduced in proportion. Example: sharp at
         * 1920×1080 sets the maximum, then smooth at 960×540 with ratio 1.0 gives 1.0 × 960 / 1920
         * = 0.5.
         */
        @Override
        public void update(Observable observable, Object data) {
            app.zoom.ZoomModel vp = (app.zoom.ZoomModel) observable;
            com.galsario.remote.utils.ZoomStats.setPosition(vp.getPanX(), vp.getPanY());

            float scalingFactor = vp.getRatio();
            if (smoothVideo.getAsBoolean()) {
                if ((capturedMaxWidth > vp.getVideoWidth() &&
                        capturedMaxHeight > vp.getVideoHeight())) {

                    if (capturedWidth != vp.getVideoWidth()) {
                        capturedWidth = vp.getVideoWidth();
                    }
                    if (capturedHeight != vp.getVideoHeight()) {
                        capturedHeight = vp.getVideoHeight();
                    }

                    scalingFactor = vp.getRatio() * capturedWidth / capturedMaxWidth;
                }

            } else {
                // The captured size is set only in smooth mode, so while it is still 0 every
                // positive sharp size passes this test. A later sharp 1920×1080 after smooth
                // 960×540 passes but leaves the maximum unchanged.
                if ((capturedWidth < vp.getVideoWidth()) &&
                        (capturedHeight < vp.getVideoHeight())) {
                    if (capturedMaxWidth < vp.getVideoWidth()) {
                        capturedMaxWidth = vp.getVideoWidth();
                    }
                    if (capturedMaxHeight < vp.getVideoHeight()) {
                        capturedMaxHeight = vp.getVideoHeight();
                    }
                }
            }

            com.galsario.remote.utils.ZoomStats.setScale(scalingFactor);
        }
    }

    /**
     * Passes the renderer's surface and video sizes straight into the viewport.
     */
    static class ViewportCallback implements PlayerView.PlayerViewListener {
        final app.zoom.ZoomController viewport;

        public ViewportCallback(app.zoom.ZoomController vpc) {
            viewport = vpc;
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
            viewport.setSurfaceSize(width, height);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            viewport.setVideoSize(width, height);
        }
    }

    /**
     * Added in onStart and removed in onStop and releaseResources.
     */
    private void registerFeatureObserver() {
        TeamFeatureManager.getInstance().addObserver(featureObserver);
    }

    private void unregisterFeatureObserver() {
        TeamFeatureManager.getInstance().deleteObserver(featureObserver);
    }

    private class FeatureObserver implements Observer {
        private boolean preferBusinessTeam = false;

        public FeatureObserver(boolean preferBusinessTeam) {
            this.preferBusinessTeam = preferBusinessTeam;
        }

        /**
         * Business sessions use the business team's features, then the support team's, else enable
         * everything; a null flag counts as enabled. Other sessions use only the business team:
         * file transfer and chat default to off, audio to on.
         */
        @Override
        public void update(Observable observable, Object data) {
            if (observable == null) return;

            if (this.preferBusinessTeam) {
                BraravikFeaturesJson.BraravikTeamJson team = TeamFeatureManager.getInstance().getTeam("business_team");

                if (null != team && null != team.getFeatureSet()) {
                    BraravikFeaturesJson.BraravikFeatureSetJson featureSet = team.getFeatureSet();

                    featureSettings.setFileTransferEnabled((null == featureSet.isEnableFileTransfer()) ? true : featureSet
                            .isEnableFileTransfer());
                    featureSettings.setChatEnabled((null == featureSet.isEnableChat()) ? true : featureSet.isEnableChat());
                    featureSettings.setAudioEnabled((null == featureSet.isEnableAudio()) ? true : featureSet.isEnableAudio());

                } else {

                    team = TeamFeatureManager.getInstance().getTeam("support_team");

                    if (null != team && null != team.getFeatureSet()) {
                        BraravikFeaturesJson.BraravikFeatureSetJson featureSet = team.getFeatureSet();

                        featureSettings.setFileTransferEnabled((null == featureSet.isEnableFileTransfer()) ? true : featureSet
                                .isEnableFileTransfer());
                        featureSettings.setChatEnabled((null == featureSet.isEnableChat()) ? true : featureSet.isEnableChat());
                        featureSettings.setAudioEnabled((null == featureSet.isEnableAudio()) ? true : featureSet.isEnableAudio());

                    } else {
                        featureSettings.setFileTransferEnabled(true);
                        featureSettings.setChatEnabled(true);
                        featureSettings.setAudioEnabled(true);
                    }
                }
            } else {
                BraravikFeaturesJson.BraravikTeamJson team = TeamFeatureManager.getInstance().getTeam("business_team");

                if (null != team && null != team.getFeatureSet()) {
                    BraravikFeaturesJson.BraravikFeatureSetJson featureSet = team.getFeatureSet();

                    featureSettings.setFileTransferEnabled((null == featureSet.isEnableFileTransfer()) ? false : featureSet
                            .isEnableFileTransfer());
                    featureSettings.setChatEnabled((null == featureSet.isEnableChat()) ? false : featureSet.isEnableChat());
                    featureSettings.setAudioEnabled((null == featureSet.isEnableAudio()) ? true : featureSet.isEnableAudio());

                } else {
                    featureSettings.setFileTransferEnabled(false);
                    featureSettings.setChatEnabled(false);
                    featureSettings.setAudioEnabled(true);
                }
            }

            // Observers, including the control panel between onStart and onStop, are then notified
            // of the new flags.
            logger.trace(featureSettings.toString());
            featureSettings.notifyObservers();
        }
    }

    /**
     * Opens the full hints only when no fragment with its tag exists and records that it was
     * shown. checkBoxShow also decides the starting page.
     */
    private void showHintsDialog(boolean checkBoxShow) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("CHKBOX_SHOW", checkBoxShow);
        if (checkBoxShow && multiTouchStreamer)
            bundle.putSerializable("GESTURE_PAGE_INDEX", SessionEventHandler.TouchMode.MULTITOUCH_MODE);
        bundle.putBoolean("KEY_ENABLE_MULTITOUCH", multiTouchStreamer);
        bundle.putInt("KEY_SERVER_TYPE", server.getServerType());
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("HintsDialogFragment");

        if (null == fragment) {
            // All hints, from the multi-touch one when the streamer has it and the checkbox shows.
            fragment = (DialogFragment) com.galsario.remote.session.hints.SessionHintsDialog.newInstance(
                    new com.galsario.remote.session.hints.SessionHintsDialog.HintArguments.HintArgumentsBuilder()
                            .setMode(com.galsario.remote.session.hints.SessionHintsDialog.MODE_ALL)
                            .setIndex(bundle.containsKey("GESTURE_PAGE_INDEX")
                                    ? com.galsario.remote.session.hints.SessionHintsDialog.INDEX_SECOND
                                    : com.galsario.remote.session.hints.SessionHintsDialog.INDEX_FIRST)
                            .setNeverShow(!appSettings.getHintCheck()).build());
            fragment.show(getSupportFragmentManager(), "HintsDialogFragment");
            hintShown = true;
        }
    }

    private void showGestureToast() {
        // With hints enabled the mode's hint dialog is shown; otherwise a plain toast gives the
        // mode name.
        if (appSettings.getHintCheck()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ToastTouchMode", touchMode);
            bundle.putBoolean("CHKBOX_SHOW", true);
            bundle.putBoolean("KEY_ENABLE_MULTITOUCH", multiTouchStreamer);

            DialogFragment fragment = (DialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("SessionGestureToastDialogFragment");

            if (null == fragment) {
                // The current mode's single hint (gesture first, trackpad second); closing it sends 120.
                fragment = (DialogFragment) com.galsario.remote.session.hints.SessionHintsDialog.newInstance(
                        new com.galsario.remote.session.hints.SessionHintsDialog.HintArguments.HintArgumentsBuilder()
                                .setMode(com.galsario.remote.session.hints.SessionHintsDialog.MODE_SINGLE)
                                .setIndex(touchMode == SessionEventHandler.TouchMode.TRACKPAD_MODE
                                        ? com.galsario.remote.session.hints.SessionHintsDialog.INDEX_SECOND
                                        : com.galsario.remote.session.hints.SessionHintsDialog.INDEX_FIRST)
                                .setNeverShow(false).build());
                ((com.galsario.remote.session.hints.SessionHintsDialog) fragment).setHintListener(
                        new com.galsario.remote.session.hints.SessionHintsDialog.HintListener() {
                            @Override
                            public void onNeverShowChanged(boolean neverShow) {
                            }

                            @Override
                            public void onClose() {
                                eventHandler.obtainMessage(120).sendToTarget();
                            }
                        });
                fragment.show(getSupportFragmentManager(),
                        "SessionGestureToastDialogFragment");
            }
        } else {
            toaster.showTextWithBackground(touchMode.toString(this), R.drawable.session_toast_bg);
        }
    }

    /**
     * The card's text, image and button are given as resources; 0 leaves that part out. An
     * overlay already shown is replaced by one with the new contents.
     */
    private void showFreezeFragment(int message, int image, int negativeButton) {
        logger.trace("");

        // Any earlier overlay is removed first, so only one freeze card is ever shown.
        removeFragment(FreezeFragment.FRAGMENT_TAG);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = new FreezeFragment.FreezeArgs().setTitleRes(message).setIconRes(image)
                .setButtonRes(negativeButton).build();
        ((FreezeFragment) fragment).setClickListener(freezeClickListener);
        // Added over the whole content area; run at once, so a lookup by tag right after this
        // finds the fragment.
        fm.beginTransaction().add(android.R.id.content, fragment, FreezeFragment.FRAGMENT_TAG).commit();
        fm.executePendingTransactions();
    }

    /**
     * A missing tag does nothing. Any exception from the transaction is printed and ignored.
     */
    private void removeFragment(String tag) {
        logger.trace("tag:{}", tag);

        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(tag);
            FragmentTransaction ft = fm.beginTransaction();

            if (null != fragment) {
                logger.trace("remove");
                ft.remove(fragment).commit();
                fm.executePendingTransactions();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        logger.trace("");

        // Leaving the activity hands it to the app's activity callback, when the app has one.
        ActivityCallback handler = ((RemoteApp) this.getApplication()).getActivityCallback();
        if (null != handler) {
            handler.attachActivity(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        logger.trace("requestCode:{}, resultCode:{}", requestCode, resultCode);

        switch (requestCode) {
            case 110:
                // Only result code 1 for request 110 counts as granted; other results are ignored.
                if (resultCode == 1) {
                    sessionManager.onRecordPermissionResult(Boolean.valueOf(true));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Each callback carries its own Binder, returned by asBinder. When the session starts, the
     * trackpad gets the data channel.
     */
    private SessionService.SessionStateCallback sessionCallback = new SessionService.SessionStateCallback() {
        private Binder binder = new Binder();

        @Override
        public IBinder asBinder() {
            return binder;
        }

        @Override
        public void onSessionState(SessionService.SessionState newState, int errorCode) {
            logger.trace("Session newState:{}", newState);

            switch (newState) {
                case START:
                    // When the session starts, the gesture controller gets the data channel.
                    // Streaming starts only if the auto-popup keyboard setting is on.
                    gestureController.setDataReceiver(serviceConnection.getSessionMetrics());
                    if (appSettings.getAutoPopupKeyboard()) {
                        serviceConnection.startStreaming();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * When the service reports STARTED, the messenger is registered so the service can post events
     * to eventHandler.
     */
    private SessionService.ServiceStateCallback sessionServiceCallback = new SessionService.ServiceStateCallback() {
        private Binder binder = new Binder();

        @Override
        public IBinder asBinder() {
            return binder;
        }

        @Override
        public void onServiceState(SessionService.ServiceState newState, int errorCode) {
            logger.trace("Service newState:{}", newState);

            switch (newState) {
                case STARTED:
                    serviceConnection.registerMessenger(messenger);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The pending flags remember start and stop requests made before the binder arrives;
     * onServiceConnected replays them before registering both callbacks.
     */
    private class SessionServiceConnection implements ServiceConnection {
        boolean isBound;
        private SessionService.SessionControl service;
        boolean pendingStart = false;
        boolean pendingStop = false;

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            logger.trace("");
            service = ((SessionService.LocalBinder) binder).getService();
            if (pendingStart) startPendingService();
            if (pendingStop) stopPendingService();
            service.registerStatusCallback(sessionServiceCallback);
            service.registerSessionCallback(sessionCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            logger.trace("");
            if (null != service) {
                service.unregisterStatusCallback(sessionServiceCallback);
                service.unregisterSessionCallback(sessionCallback);
            }
            service = null;
        }

        /**
         * isBound is set as soon as bindService is called, without waiting for the connection.
         */
        public void bindSessionService() {
            bindService(new Intent(DesktopSessionActivity.this, SessionService.class),
                    this, Context.BIND_AUTO_CREATE);
            isBound = true;
        }

        /**
         * Callbacks are unregistered only when a service was connected, but unbinding happens
         * whenever binding was requested.
         */
        public void unbindSessionService() {
            logger.trace("mIsBound:{}", isBound);

            if (isBound) {
                if (null != service) {
                    service.unregisterStatusCallback(sessionServiceCallback);
                    service.unregisterSessionCallback(sessionCallback);
                }
                unbindService(this);
                isBound = false;
            }
        }

        /**
         * With the service present the start is posted at once and the flag cleared; otherwise
         * onServiceConnected posts it.
         */
        public void startPendingService() {
            pendingStart = true;
            if (null != service) {
                service.postStart();
                pendingStart = false;
            }
        }

        public void stopPendingService() {
            pendingStop = true;
            if (null != service) {
                service.postStop();
                pendingStop = false;
            }
        }

        public void registerMessenger(Messenger messenger) {
            if (null != service) service.registerMessenger(messenger);
        }

        public void unregisterMessenger(Messenger messenger) {
            if (null != service) service.unregisterMessenger(messenger);
        }

        /**
         * Returns the service's command channel, or null with a warning before the service
         * connects.
         */
        public com.galsario.remote.session.receiver.CmdMessageReceiver getSessionState() {
            logger.trace("");
            if (null != service) {
                return service.getCmdChannel();
            }
            logger.warn("Service had not bound yet");
            return null;
        }

        public com.galsario.remote.session.receiver.DataMessageReceiver getSessionMetrics() {
            logger.trace("");
            if (null != service) {
                return service.getDataChannel();
            }
            logger.warn("Service had not bound yet");
            return null;
        }

        /**
         * Hotkey registration with the service is what the session calls streaming; without the
         * service it only logs.
         */
        public void startStreaming() {
            if (null != service) {
                logger.trace("");
                service.registerHotkeys();
            } else {
                logger.warn("Service had not bound yet");
            }
        }

        public void stopStreaming() {
            if (null != service) {
                logger.trace("");
                service.unregisterHotkeys();
            } else {
                logger.warn("Service had not bound yet");
            }
        }
    }

    /**
     * Upgrades the xpad profiles behind a progress dialog of the given screen (DesktopActivity
     * runs it too), then sends a copy of the message.
     */
    static class ProfileUpgradeTask extends AsyncTask<Message, Void, Boolean> {
        private final Context context;
        private ProgressDialog dialog;
        private Message pendingMessage;

        ProfileUpgradeTask(Context context) {
            this.context = context;
        }

        /**
         * Runs off the UI thread. It keeps the message and migrates the legacy profiles, always
         * returning true.
         */
        @Override
        protected Boolean doInBackground(Message... msg) {
            pendingMessage = msg[0];
            com.galsario.remote.xpad.bar.ProfileManager.migrateLegacyProfiles(context);

            return true;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is built on the UI thread and cannot be canceled, so the user waits for
            // the migration.
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getText(R.string.xpad_profile_upgrade_title));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Dismissal can fail once the dialog's window is gone, so the error is ignored.
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }

            // Message.obtain makes a copy with the same target and contents, which is sent unless
            // the task was cancelled.
            if (!isCancelled() && null != pendingMessage)
                Message.obtain(pendingMessage).sendToTarget();
        }
    }
}
