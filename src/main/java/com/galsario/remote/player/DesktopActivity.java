/*
 * Shows a remote desktop session full screen and routes user input, engine commands and lifecycle
 * events through one message handler. onCreate reads the server beans from the launching intent,
 * picks a renderer from the native video mode, and builds the zoom controller, root layout,
 * trackpad, control panel and soft keyboard. It then starts a worker thread that waits for the
 * session to end, and two receivers that dispatch engine commands and data by key. The receivers,
 * worker thread, idle monitor, dialogs and help pages post numbered SESSION_EVENT messages to
 * eventHandler, which switches touch modes, toggles the xpad bar and whiteboard, lays out around
 * the soft keyboard and ends the screen. An exit that arrives while paused is held in
 * pendingExitCode until onResume; dialogs use showDialog ids, while hints and help pages are
 * fragments.
 */
package com.galsario.remote.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsario.remote.JNILib;
import com.galsario.remote.SessionContext;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.dialog.ConfirmDialog;
import com.galsario.remote.dialog.LoginRequiredDialog;
import com.galsario.remote.hotkey.PointerPosition;
import com.galsario.remote.hotkey.Softkeyboard;
import com.galsario.remote.detector.ActivityDetector;
import com.galsario.remote.detector.ActivityMonitor;
import com.galsario.remote.dialog.UpsellDialog;
import com.galsario.remote.iap.common.FeatureShop;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.player.SessionEventHandler.TouchMode;
import com.galsario.remote.policy.AccessPolicy;
import com.galsario.remote.progress.STLoginAgent;
import com.galsario.remote.session.ControlPanel;
import com.galsario.remote.session.ControlPanel.ControlPanelStateChangeListener;
import com.galsario.remote.session.SessionTypeObservable;
import com.galsario.remote.session.hints.SessionHintsDialog;
import com.galsario.remote.session.receiver.CmdMessageReceiver;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.session.support.GenericMotionSupport;
import com.galsario.remote.session.support.GenericKeySupport;
import com.galsario.remote.session.support.TrackballHandler;
import com.galsario.remote.session.trackpad.Trackpad;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.InputEventHelper;
import com.galsario.remote.utils.NetworkHelper;
import com.galsario.remote.utils.Toaster;
import com.galsario.remote.utils.StZoomPaddingManager;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.utils.thread.ThreadHelper;
import com.galsario.remote.whiteboard.WhiteboardConfig;
import com.galsario.remote.whiteboard.WhiteboardController2;
import com.galsario.remote.whiteboard.dialog.WbHelpPagerDialog;
import com.galsario.remote.whiteboard.dialog.WhiteboardWaitDialog;
import com.galsario.remote.xpad.bar.ProfileManager;
import com.galsario.remote.xpad.bar.ToolbarController;
import com.galsario.remote.xpad.dialog.HelpDialogFragment;
import com.galsario.remote.xpad.dialog.ShortcutsDialogFragment;
import com.galsario.remote.xpad.dialog.XpadProfileDialog;
import app.session.command.SessionCommandHandler;
import app.zoom.FillZoomLayout;
import app.zoom.FitZoomLayout;
import app.zoom.ZoomController;
import app.zoom.ZoomModel;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The launching intent must carry a ServerBean and a ServerInfoBean under their canonical class
 * names, plus a server_name string, because onCreate reads them directly. The result bundle holds
 * exit_code and, when the camera is off, TouchMode.
 */
public class DesktopActivity extends FragmentActivity {
	/**
	 * Result codes passed to setResult: RESULT_CONTINUE follows an engine exit code of -3 and
	 * RESULT_DISCONNECT any other code, RESULT_EXIT_NO_ERROR comes from confirm dialog 29, and
	 * RESULT_FINISH_SESSION comes from the idle timeout.
	 */
	public static final int RESULT_CONTINUE = 1;
	public static final int RESULT_DISCONNECT = 2;
	public static final int RESULT_RETRY = 3;
	public static final int RESULT_EXIT_NO_ERROR = 4;
	public static final int RESULT_FINISH_SESSION = 5;

	/**
	 * When true, the debug overlay is attached for every server, not only for the test servers
	 * onCreate checks for.
	 */
	private static final boolean DEBUG_ENABLED = false;

	/**
	 * Ids for showDialog, built in onCreateDialog; the purchase, login-required and confirm
	 * dialogs use the bare ids 19, 27 and 29 instead of named constants.
	 */
	private static final int DIALOG_EXIT_CONFIRM = 100;
	private static final int DIALOG_SESSION_HINT = 101;
	private static final int DIALOG_NETWORK_ERROR = 103;
	private static final int DIALOG_GESTURE_TOAST = 104;

	/**
	 * Of these, only the settings and icon-update ids have a case in onCreateDialog; the xpad help
	 * pages are fragments shown directly.
	 */
	private static final int DIALOG_XPAD_MAIN = 200;
	private static final int DIALOG_XPAD_SETTINGS = 201;
	private static final int DIALOG_XPAD_ICON = 202;
	private static final int DIALOG_XPAD_HELP_ITEM = 203;
	private static final int DIALOG_XPAD_HELP_HINT = 204;
	private static final int DIALOG_XPAD_HELP = 205;
	private static final int DIALOG_XPAD_ICON_UPDATE = 206;

	/**
	 * Whiteboard and streamer dialogs: the wait dialog while the whiteboard starts, the refusal
	 * whose text onPrepareDialog fills in, and the two upgrade prompts.
	 */
	private static final int DIALOG_WB_STREAMER = 300;
	private static final int DIALOG_WB_AUTH_FAIL = 302;
	private static final int DIALOG_WB_UPGRADE = 303;
	private static final int DIALOG_STREAMER_UPGRADE = 304;

	/**
	 * Package-visible and static, so the nested listener classes log through the same logger.
	 */
	static final Logger LOG = LoggerFactory.getLogger("ST-View");

	/**
	 * Static, so it belongs to the class rather than to one screen; handling the idle-exit message
	 * sets it to null.
	 */
	static java.util.Timer sessionTimer = null;

	/**
	 * The virtual keyboard's show (1) and hide (0) commands, for both the V1 and V2 command types
	 * (the session's command keys, as SessionService registers them).
	 */
	private static final String AUTO_KBD_HEADER_SHOW = SessionCommandHandler.cmd16Index1;
	private static final String AUTO_KBD_HEADER_HIDE = SessionCommandHandler.cmd16Index0;
	private static final String AUTO_KBD_HEADER_SHOW_V2 = SessionCommandHandler.cmd24Index1;
	private static final String AUTO_KBD_HEADER_HIDE_V2 = SessionCommandHandler.cmd24Index0;

	/**
	 * Root of the session's views: it is added into the renderer and set as the content view, it
	 * receives keys, and it hosts the trackpad, widgets and idle hint.
	 */
	DesktopLayoutRoot layoutRoot;
	/**
	 * Chosen in onCreate from the native video mode's render type.
	 */
	private PlayerView renderer;

	/**
	 * Several handler cases hide it before they show other UI, so it does not stay over a new
	 * panel or dialog.
	 */
	Softkeyboard softkeyboard;
	ControlPanel controlPanel;
	/**
	 * Queried once per onCreate; its renderType picks the renderer and its supportSmoothVideo sets
	 * the control panel's scale mode.
	 */
	private SessionContext.VideoMode videoMode;
	Trackpad trackpad;
	/**
	 * Created lazily by SESSION_EVENT_TOGGLE_XPAD or on restore, and set back to null after
	 * SESSION_EVENT_XPAD_DELETED carries false.
	 */
	ToolbarController xpadBar;
	/**
	 * Created lazily on the first SESSION_EVENT_SWITCH_WHITEBOARD, or on restore when the saved
	 * state says it was drawing.
	 */
	WhiteboardController2 whiteboard;
	DesktopLayoutWidgets layoutWidgets;

	/**
	 * Shared by the renderer's observer, layoutRoot, trackpad, soft keyboard, padding manager and
	 * whiteboard, so they all work from one zoom state.
	 */
	ZoomController zoomController;
	StZoomPaddingManager zoomPaddingManager;

	/**
	 * Both run on ThreadHelper's executor and pass each incoming item to the handler registered
	 * under its key.
	 */
	DataMessageReceiver dataReceiver;
	CmdMessageReceiver cmdReceiver;

	Toaster toastBuilder;

	/**
	 * Both come from the launching intent in onCreate and are kept for the screen's life:
	 * serverInfo gives the remote size and flags, server the stored touch mode and RDP address.
	 */
	ServerInfoBean serverInfo;
	ServerBean server;

	/**
	 * Orientation at onCreate, updated when onConfigurationChanged sees a different one.
	 */
	private int lastOrientation = 0;
	/**
	 * True from onPause until the end of onResume; a terminate that arrives in that window only
	 * records pendingExitCode.
	 */
	boolean paused = false;

	/**
	 * Engine exit code held by SESSION_EVENT_TERMINATE, with 0 meaning none. onResume turns a
	 * nonzero value into a finish, for example -3 into RESULT_CONTINUE.
	 */
	int pendingExitCode = 0;

	/**
	 * Current touch mode: set from the server in onCreate, replaced by each
	 * SESSION_EVENT_SWITCH_MODE, saved across recreation and returned in the result.
	 */
	SessionEventHandler.TouchMode touchMode = SessionEventHandler.TouchMode.GESTURE_MODE;

	/**
	 * Limits the automatic hint to one show per screen, recreation included, because it is saved
	 * in onSaveInstanceState.
	 */
	private boolean sessionHintShown = false;

	/**
	 * While true, each onResume pushes the device clipboard to the session.
	 */
	private boolean clipboardSyncPending = true;

	/**
	 * Gets the first chance at trackball events in onTrackballEvent.
	 */
	private TrackballHandler trackballHandler = new TrackballHandler();

	/**
	 * Stays null below API 12, where views have no generic motion listener.
	 */
	private View.OnGenericMotionListener genericMotionListener = null;

	/**
	 * AUTOLOCK, SP_KEY_AUTO_POPUP_KEYBOARD and XPAD_FIRST_RUN are read from these preferences;
	 * XPAD_FIRST_RUN and XPAD_NEVERSHOW_ICON_UPDATE are written to them.
	 */
	SharedPreferences prefs = null;

	/**
	 * Started once in onCreate and interrupted in onDestroy. A Thread can start only once, and
	 * each activity instance gets a fresh one from this initializer.
	 */
	private SessionWorkerThread workerThread = new SessionWorkerThread();

	/* session test */
	private final DebugOverlay sessionTestHelper = new DebugOverlay();

	/**
	 * Set when onCreateDialog builds dialog 19, and kept so that orientation changes and a failed
	 * purchase can reach the live dialog.
	 */
	UpsellDialog purchaseDialog = null;

	/**
	 * Key under which DataMessageListener is registered in onCreate and removed in onDestroy; both
	 * calls must use this same value.
	 */
	private final String dataHeader = SessionDataBean.buildKey(0, 253);

	/**
	 * Restored from saved state. When true, the automatic hint opens on the Win8 gesture page, and
	 * the control panel is told at creation.
	 */
	boolean win8Streamer = false;
	/**
	 * Read through the zoom listener's supplier at each use, so a
	 * SESSION_EVENT_SWITCH_SHARP_SMOOTH change takes effect without registering the listener
	 * again.
	 */
	boolean smoothVideo = false;

	/**
	 * Built in every onCreate, but started in onResume only when the access policy is on and
	 * idleTimeoutMillis is positive; its callbacks only post messages.
	 */
	ActivityMonitor idleTimer = null;
	/**
	 * Policy idle limit in milliseconds, or 0 when there is none; 15 minutes gives 15 * 60 * 1000
	 * = 900000.
	 */
	private int idleTimeoutMillis = 0;
	/**
	 * Built only with a positive policy limit, which is why showIdleTimeoutHint and
	 * hideIdleTimeoutHint check for null.
	 */
	private TextView idleHintView = null;
	private LinearLayout idleLayout = null;
	/**
	 * Scheduled fresh on each onResume under the policy, then cancelled and cleared in onPause, so
	 * a pending task is dropped when the screen pauses.
	 */
	private Timer rdpInitTimer = null;

	/**
	 * Cleared by the first timer task that runs, so the centre mouse event goes out at most once
	 * per screen, even across several resumes.
	 */
	boolean awaitingRdpInit = true;

	/**
	 * Last value from onWindowFocusChanged; onResume starts audio at once only when this is true.
	 */
	private boolean windowFocused = false;
	/**
	 * Set when onResume wants audio but the window has no focus; the next focus gain starts audio
	 * and clears it.
	 */
	private boolean resumeAudioOnFocus = false;

	/**
	 * Tells the control panel whether the camera is on; onDestroy removes its observers.
	 */
	private SessionTypeObservable sessionTypeObservable = new SessionTypeObservable();

	/**
	 * Key for the multitouch command, registered with CmdMessageListener in onCreate and removed
	 * in onDestroy.
	 */
	private final String multitouchHeader = SessionCommandHandler.cmd17Index1;

	/**
	 * Reserves the panel's height at the trackpad's bottom while the panel shows, and 0 while it
	 * is hidden. The inset is keyed by the panel's layout id, separate from key 1, which the soft
	 * keyboard bar uses.
	 */
	private ControlPanelStateChangeListener controlPanelListener = new ControlPanelStateChangeListener() {
		@Override
		public void onStateChanged(ControlPanel panel, boolean shown) {
			int panelHeight = panel.getPanelHeight();
			trackpad.updateBottomInset(R.layout.session_controlpanel, shown ? panelHeight : 0);
		}
	};

	/**
	 * Attached and detached with the window; it sends the SESSION_EVENT_LAYOUT_CHANGED message
	 * that onCreate prepares for it.
	 */
	private WindowSizeObserver windowSizeObserver = new WindowSizeObserver();

	/**
	 * withCheckbox is true for the automatic show from onResume and false for
	 * SESSION_EVENT_SHOW_HINT; only the automatic show can preselect the Win8 page.
	 */
	private void showSessionHint(boolean withCheckbox) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("CHKBOX_SHOW", withCheckbox);
		// The Win8 gesture page is preselected only when the checkbox is shown. Failures from
		// showing the hints are ignored.
		if (withCheckbox) {
			if (win8Streamer) {
				bundle.putSerializable("GESTURE_PAGE_INDEX",
						TouchMode.WIN8_MODE);
			}
		}
		try {
			// All hints, from the second page when the Win8 page is preselected. This is set on
			// every show, manual opens included, and it is saved across recreation.
			((SessionHintsDialog) SessionHintsDialog.newInstance(
					new SessionHintsDialog.HintArguments.HintArgumentsBuilder()
							.setMode(SessionHintsDialog.MODE_ALL)
							.setIndex(bundle.containsKey("GESTURE_PAGE_INDEX")
									? SessionHintsDialog.INDEX_SECOND : SessionHintsDialog.INDEX_FIRST)
							.setNeverShow(!((com.galsario.remote.RemoteApp) getApplication()).getAppPreferences().getHintCheck())
							.build())).show(getSupportFragmentManager(), SessionHintsDialog.TAG);
			// Set only after show returns, so a show that throws leaves it false and a later
			// onResume tries again.
			sessionHintShown = true;
		} catch (Exception ex) {
		}
	}

	/**
	 * A user request (autoPop false) always shows the help with a close button. The automatic show
	 * after the whiteboard starts happens once, because it turns off its own auto popup.
	 */
	private void showWhiteboardHelp(boolean autoPop) {
		WbHelpPagerDialog dialog = new WbHelpPagerDialog();
		if (!autoPop) {
			dialog.setShowClose(true);
			dialog.show(getSupportFragmentManager(), "DIALOG_WB_HELP");
		} else if (WbHelpPagerDialog.isAutoPopupEnabled(this)) {
			dialog.setShowClose(false);
			dialog.show(getSupportFragmentManager(), "DIALOG_WB_HELP");
			WbHelpPagerDialog.disableAutoPopup(this);
		}
	}

	/**
	 * Ends the screen, with code stored under exit_code and result used as the result code.
	 * touchMode is added only when the camera is off. For example, the exit dialog's OK button
	 * calls this with -2 and 0, and 0 is RESULT_CANCELED.
	 */
	final void finishWithResult(int code, int result) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("exit_code", code);
		if (serverInfo.isEnableCamera()) {
		} else {
			bundle.putSerializable("TouchMode", touchMode);
		}
		intent.putExtras(bundle);
		setResult(result, intent);
		finish();
	}

	/**
	 * SESSION_EVENT_SHOW_NETWORK_ERROR_DIALOG uses this to choose between the purchase dialog and
	 * the login dialog.
	 */
	final boolean hasNetworkConnection() {
		return NetworkHelper.isNetworkConnected(DesktopActivity.this);
	}

	/**
	 * Sends the saved whiteboard image as an image attachment. Any failure in building or starting
	 * that intent falls back to a chooser.
	 */
	protected void shareWhiteboardByEmail() {
		LOG.debug("DesktopActivity::shareWBemail");
		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Whiteboard Attachment");
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			// The stream always points at image.jpg in the external storage root, handed on
			// through the app's file provider. The chooser fallback sends no stream.
			shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider",
					new File(Environment.getExternalStorageDirectory(), "image.jpg")));
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareIntent.setType("image/*");
			startActivity(shareIntent);
		} catch (Exception ex) {
			// Fallback: a plain send chooser that carries only the subject, so nothing is
			// attached.
			LOG.warn("DesktopActivity::shareWBemail " + ex.toString()
					+ " will try ACTION_SEND");

			// try to use ACTION_SEND to share data
			String strSubject = "Whiteboard Attachment";
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("application/octet-stream");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, strSubject);
			startActivity(Intent.createChooser(sendIntent,
					getString(R.string.send_log_text)));
		}
	}

	/**
	 * filePath comes from the PROFILE_NAME extra of SESSION_EVENT_XPAD_SHARE_PROFILE. The profile
	 * goes out as a text attachment through the app's file provider, and a failure is only logged.
	 */
	protected void shareProfileByEmail(String filePath) {
		LOG.debug("DesktopActivity::shareProfileByEmail");
		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "CSG Attachment");
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			shareIntent.putExtra(Intent.EXTRA_STREAM,
					FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(filePath)));
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareIntent.setType("plain/text");
			startActivity(shareIntent);

		} catch (Exception e) {
			LOG.warn("DesktopActivity::shareProfileByEmail " + e.toString());
		}
	}

	/**
	 * Builds the screen in a fixed order: beans and touch mode, window flags, renderer, zoom,
	 * views, keyboard, worker thread, receivers, then the idle monitor. The receivers get their
	 * handlers before they run, and the worker thread gets its message before it starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// extras must be non-null and hold both beans, or the casts and calls below fail.
		Bundle extras = getIntent().getExtras();
		server = (ServerBean) extras.getSerializable(ServerBean.class
				.getCanonicalName());
		serverInfo = (ServerInfoBean) extras
				.getSerializable(ServerInfoBean.class.getCanonicalName());

		// The server's stored mode is used first. An undefined mode becomes gesture mode, and a
		// camera session is forced to gesture mode whatever was stored.
		touchMode = server.getMacSessionTouchMode();
		LOG.debug("DesktopActivity::onCreate TouchMode=" + touchMode.toString());

		if (touchMode == TouchMode.UNDEFINED_MODE) {
			touchMode = TouchMode.GESTURE_MODE;
		}

		if (serverInfo.isEnableCamera()) {
			touchMode = TouchMode.GESTURE_MODE;
		}

		// Stored so that onConfigurationChanged can tell orientation changes apart from other
		// changes.
		lastOrientation = getResources().getConfiguration().orientation;

		// Must be loaded before the AUTOLOCK check below and before enableAutoKeyboard, which
		// requires it.
		prefs = Common.getPreferences(getApplicationContext());

		// requestWindowFeature must come before setContentView, which runs later in this method.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The screen stays on unless AUTOLOCK is set together with a normal system timeout. For
		// example, AUTOLOCK false keeps it on, AUTOLOCK true with 60000 lets it sleep, and
		// AUTOLOCK true with -1 still keeps it on. 3000 is used when the setting is absent.
		final boolean disableAutolock = prefs.getBoolean("AUTOLOCK", false);
		final int systemTimeout = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, 3000);
		if (!disableAutolock || (systemTimeout == -1)) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LOG.info("server_info version:" + serverInfo.getVersionStr() + " type:"
				+ serverInfo.getType()
				+ " resolution:" + serverInfo.getWidth() + "x"
				+ serverInfo.getHeight());

		// Reset at the start of each screen, because the singleton outlives it;
		// SESSION_EVENT_LAYOUT_CHANGED later reads it to keep the pointer visible.
		PointerPosition.getInstance().reset();

		// The context gets the remote size before queryVideoMode, whose render type decides the
		// renderer below.
		final SessionContext sessionParam = SessionContext.create();
		sessionParam.setSize(serverInfo.getWidth(),
				serverInfo.getHeight());
		this.videoMode = sessionParam.queryVideoMode();
		// Render types 1 to 4 map to the native window, GL and MediaCodec renderers; types 3 and 4
		// both use MediaCodecRenderer and pass the type on.
		switch (videoMode.renderType) {
		case 2:
			renderer = new GlRenderer(this, sessionParam);
			break;
		case 1:
			renderer = new NativeWindowRenderer(this, sessionParam);
			break;
		case 3:
			renderer = new MediaCodecRenderer(this, sessionParam, 3, null);
			break;
		case 4:
			renderer = new MediaCodecRenderer(this, sessionParam, 4, null);
			break;
		// -1 ends the screen at once and returns, so none of the setup below runs: no views,
		// receivers or worker thread are created.
		case -1:
			LOG.error("DesktopActivity::onCreate native context recreated");
			finish();
			return;
		default:
			// Any other value throws, which makes onCreate fail.
			throw new IllegalArgumentException("invalid render type: " + this.videoMode.renderType);
		}

		// Tablets get FitZoomLayout and phones FillZoomLayout; the starting video size is the
		// server's resolution.
		this.zoomController = new ZoomController(
				ViewUtil.isTablet(this) ? new FitZoomLayout()
						: new FillZoomLayout());
		this.zoomController.setVideoSize(serverInfo.getWidth(), serverInfo.getHeight());
		this.zoomController.addObserver(new PlayerViewObserver(renderer));
		this.zoomController.addObserver(zoomListener);
		this.zoomPaddingManager = new StZoomPaddingManager(this.zoomController);

		// Later size reports from the renderer replace the server's initial video size and supply
		// the surface size to the zoom controller.
		this.renderer.setListener(new PlayerView.PlayerViewListener() {
			@Override
			public void onVideoSizeChanged(int width, int height) {
				zoomController.setVideoSize(width, height);
			}

			@Override
			public void onSurfaceSizeChanged(int width, int height) {
				zoomController.setSurfaceSize(width, height);
			}
		});

		// Hosted inside the renderer and made focusable in touch mode, with focus requested, so
		// hardware keys reach its key listener.
		layoutRoot = new DesktopLayoutRoot(this);
		renderer.addView(layoutRoot, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		layoutRoot.setBackgroundColor(Color.BLACK);
		layoutRoot.setZoomControl(this.zoomController);
		layoutRoot.setFocusable(true);
		layoutRoot.setFocusableInTouchMode(true);
		layoutRoot.requestFocus();
		// init receives eventHandler, so the root's gesture handling can post session events.
		layoutRoot.init(serverInfo, eventHandler);

		// Generic motion listeners exist from API 12 (HONEYCOMB_MR1).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			genericMotionListener = new GenericMotionSupport();
			layoutRoot.setOnGenericMotionListener(genericMotionListener);
		}

		// The trackpad overlays layoutRoot and shares the zoom controller and padding manager.
		trackpad = new Trackpad(eventHandler);
		trackpad.init(layoutRoot, serverInfo, zoomController,
				zoomPaddingManager);

		// The widgets host the control panel, and controlPanelListener reports the panel's height
		// back to the trackpad.
		layoutWidgets = new DesktopLayoutWidgets(this);
		controlPanel = new ControlPanel(this, layoutWidgets, eventHandler);
		controlPanel.setScaleMode(this.videoMode.supportSmoothVideo);
		controlPanel.setTrackpad(trackpad);
		controlPanel.setStateChangeListener(controlPanelListener);
		this.sessionTypeObservable.addObserver(controlPanel);
		// The camera flag reaches the control panel through the observable it was just registered
		// with.
		this.sessionTypeObservable.setCameraEnabled(serverInfo.isEnableCamera());
		controlPanel.setWin8Streamer(win8Streamer);

		setContentView(layoutRoot);

		// The keyboard gets the server type and the zoom controller; onDestroy detaches the zoom
		// controller again.
		softkeyboard = new Softkeyboard(this, layoutRoot,
				server.macServerType, eventHandler);
		softkeyboard.attachZoomControl(zoomController);

		// GenericKeySupport wraps the control panel's key wrapper, which in turn wraps the soft
		// keyboard's listener.
		layoutRoot.setOnKeyListener(new GenericKeySupport(controlPanel.wrapKeyListener(softkeyboard)));

		layoutRoot.setSoftkeyboard(softkeyboard);

		// The debug overlay attaches when the flag is set, when the server_name extra starts with
		// dvmtest in any letter case, or when Common reports a test server; server_name must be
		// present.
		if (DEBUG_ENABLED
				|| extras.getString("server_name").toLowerCase()
						.startsWith("dvmtest") || Common.isTestServer()) {
			sessionTestHelper.attach(this, sessionParam, layoutRoot);
		}

		// Added last in onCreate, so it sits above the views added to layoutRoot before it.
		layoutRoot.addView(layoutWidgets, layoutWidgets.getDefaultLayoutParams());

		// The worker is given a prebuilt TERMINATE message so its exit is handled on eventHandler.
		workerThread.setTerminateMessage(eventHandler.obtainMessage(SESSION_EVENT_TERMINATE));
		// Started only after its message is set, because run may send that message as soon as the
		// native wait returns.
		workerThread.start();

		// The message must be set before onAttachedToWindow attaches the observer.
		windowSizeObserver.setMessage(eventHandler
				.obtainMessage(SESSION_EVENT_LAYOUT_CHANGED));

		// Handlers are registered before the receiver is executed, so the first commands already
		// find them.
		cmdReceiver = new CmdMessageReceiver();
		cmdReceiver.registerHandler(multitouchHeader, new CmdMessageListener(eventHandler));
		// With this preference on, the four keyboard command keys are registered here;
		// SESSION_EVENT_DISABLE_KBD can change that later.
		if (prefs.getBoolean("SP_KEY_AUTO_POPUP_KEYBOARD", false)) {
			enableAutoKeyboard();
		}
		ThreadHelper.execute(cmdReceiver);

		// Registered before execution, like the command receiver; the trackpad is also handed this
		// receiver.
		dataReceiver = new DataMessageReceiver();
		dataReceiver.registerHandler(dataHeader, new DataMessageListener(this));
		trackpad.setDataReceiver(dataReceiver);
		ThreadHelper.execute(dataReceiver);

		// Used to show the touch mode's name after a switch.
		toastBuilder = new Toaster(this);

		// arg1 stays 0 here, so this first switch applies the mode without the gesture toast.
		eventHandler.obtainMessage(
				SESSION_EVENT_SWITCH_MODE, touchMode)
				.sendToTarget();

		// Each idle callback only posts to eventHandler, so the hint views are changed from the
		// handler's thread. Idle is the warning, the timeout follows it, activity cancels it.
		idleTimer = new ActivityMonitor().setListener(new ActivityDetector.ActivityListener() {
			public void onIdle() {
				eventHandler.sendEmptyMessage(SESSION_EVENT_IDLE_TIMEOUT_START);
			}

			public void onTimeout() {
				eventHandler.sendEmptyMessage(SESSION_EVENT_IDLE_TIMEOUT);
			}

			public void onActive() {
				eventHandler.sendEmptyMessage(SESSION_EVENT_IDLE_TIMEOUT_CANCELED);
			}
		});
		// The hint panel exists only under the access policy with a positive idle limit; otherwise
		// idleTimeoutMillis stays 0 and the timer is not started.
		if (AccessPolicy.isEnabled()) {
			AccessPolicy policy = AccessPolicy.getInstance();
			if (policy.getIdleTimeoutMinutes() > 0) {
				idleLayout = new LinearLayout(this);
				idleLayout.setOrientation(LinearLayout.VERTICAL);
				idleLayout.setBackgroundColor(getResources().getColor(R.color.darker_gray));
				idleLayout.setBackgroundResource(R.drawable.button_gray_d);
				idleLayout.setPadding(10, 10, 10, 10);

				idleHintView = new TextView(this);
				idleHintView.setPadding(2, 12, 2, 12);
				idleHintView.setTextSize(20);

				Button buttonOk = new Button(this);
				buttonOk.setTextSize(26);
				buttonOk.setText(R.string.idle_timeout_button);
				buttonOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Counts as activity, which cancels the warning through onActive.
						idleTimer.onActivity();
					}
				});

				idleLayout.addView(idleHintView);
				idleLayout.addView(buttonOk);
				idleTimeoutMillis = policy.getIdleTimeoutMinutes() * 60 * 1000;
				LOG.debug("Policy session_idle start -- timeout:" + idleTimeoutMillis);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reapplied on each start, and on each focus gain in onWindowFocusChanged.
		applySystemUiVisibility();
	}

	@Override
	protected void onPause() {
		// onResume undoes each step here: it resumes the renderer, resets native option 11 and
		// restarts audio, and under the policy it restarts the idle timer and RDP timer.
		super.onPause();

		paused = true;
		this.renderer.onPause();

		softkeyboard.hideKeyboard();
		// Paired with nativeSetOption(11, 0) in onResume.
		JNILib.nativeSetOption(11, 1);
		JNILib.nativeAudioStop();

		if (AccessPolicy.isEnabled()) {
			idleTimer.stop();
		}
		if (rdpInitTimer != null) {
			rdpInitTimer.cancel();
			rdpInitTimer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		this.renderer.onResume();

		JNILib.nativeSetOption(11, 0);

		// The device clipboard is sent on each resume, after the renderer and native option are
		// back.
		if (clipboardSyncPending) {
			sendClipboardToServer();
		}

		// Audio is left stopped while the panel's sound is muted. Otherwise it starts at once if the
		// window has focus, or is deferred to onWindowFocusChanged.
		if (!controlPanel.isMuted()) {
			if (windowFocused) {
				JNILib.nativeAudioStart();
				resumeAudioOnFocus = false;
			} else {
				resumeAudioOnFocus = true;
			}
		}

		// A terminate that arrived while paused finishes the screen now: -3 gives RESULT_CONTINUE
		// and any other nonzero code gives RESULT_DISCONNECT, the same rule the worker thread
		// uses.
		if (pendingExitCode != 0) {
			int result = RESULT_DISCONNECT;
			if (-3 == pendingExitCode) {
				result = RESULT_CONTINUE;
			}
			if (paused) {
				finishWithResult(pendingExitCode, result);
			}
		} else if (((com.galsario.remote.RemoteApp) getApplication()).getAppPreferences().getHintCheck() && !sessionHintShown
				&& !serverInfo.isEnableCamera()) {
			// The hint is posted 100 ms later rather than shown inside onResume. showSessionHint
			// sets sessionHintShown, so it appears once per instance.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					showSessionHint(true);
				}
			}, 100);
		}

		// Cleared only after the pending-exit check above has read it; the purchase listener is
		// then registered again, so purchase results reach the screen in front.
		paused = false;

		((com.galsario.remote.RemoteApp) getApplication()).getIapClient().setPurchaseDoneListener(purchaseListener);
		// Under the access policy, a one-second timer sends one mouse event at the centre of the
		// root, at most once per screen.
		if (AccessPolicy.isEnabled()) {
			rdpInitTimer = new Timer();
			rdpInitTimer.schedule(new TimerTask() {
				public void run() {
					if (awaitingRdpInit) {
						awaitingRdpInit = false;
						// The event is sent only for RDP-type servers (reached by an RDP address),
						// at the centre of layoutRoot. For example, a 1280x800 root gives (640, 400).
						if (server.getRdpAddr() != null) {
							InputEventHelper
									.sendMouseEvent(10,
											layoutRoot.getWidth() / 2,
											layoutRoot.getHeight() / 2,
											0);
						}
					}
				}
			}, 1000);
			if (idleTimeoutMillis > 0) {
				// Restarted with the policy limit on each resume; onPause stops it.
				idleTimer.start(idleTimeoutMillis, 10 * 1000);
			}
		}
	}

	/**
	 * Records focus for onResume, starts any audio that onResume deferred, and reapplies the
	 * system UI flags on each focus gain.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		windowFocused = hasFocus;
		if (hasFocus && resumeAudioOnFocus) {
			JNILib.nativeAudioStart();
			resumeAudioOnFocus = false;
		}
		if (hasFocus) {
			applySystemUiVisibility();
		}
	}

	/**
	 * A null clipboard text, or any other failure, sends nothing and is ignored.
	 */
	private void sendClipboardToServer() {
		try {
			ClipboardManager clipboard = ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE));
			JNILib.nativeSendClipboardData(clipboard.getText().toString());
		} catch (Exception ex) {
		}
	}

	/**
	 * Replaces the device clipboard with plain text; any error is ignored.
	 */
	public void setClipboardText(String text) {
		try {
			ClipboardManager clipboard = ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE));
			ClipData clip = ClipData.newPlainText(null, text);
			clipboard.setPrimaryClip(clip);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Each object is checked for null because onCreate returns early when the render type is
		// -1.
		super.onDestroy();

		if (this.sessionTestHelper != null) {
			sessionTestHelper.detach();
		}

		if (this.trackpad != null) {
			trackpad.destroy();
		}

		if (this.softkeyboard != null) {
			this.softkeyboard.detachZoomControl();
		}

		if (this.xpadBar != null) {
			this.xpadBar.release();
			this.xpadBar = null;
		}

		if (cmdReceiver != null) {
			cmdReceiver.unregisterHandler(multitouchHeader);
			// The keyboard keys are removed before the receiver is cancelled, together with the
			// multitouch key above.
			disableAutoKeyboard();
			cmdReceiver.cancel(true);
		}

		if (dataReceiver != null) {
			dataReceiver.unregisterHandler(dataHeader);
			dataReceiver.cancel(true);
		}

		if (this.zoomController != null) {
			this.zoomController.removeObserver(zoomListener);
		}

		this.sessionTypeObservable.deleteObservers();

		// Interrupting sets the worker's flag, so it skips the terminate message when the native
		// wait returns.
		workerThread.interrupt();
	}

	/**
	 * Given a supplier, so it reads smoothVideo's current value rather than a copy taken here.
	 */
	private DesktopSessionActivity.ZoomObserver zoomListener = new DesktopSessionActivity.ZoomObserver(() -> smoothVideo);

	/**
	 * Registered with the IAP client on each onResume. A success removes the purchase dialog, and
	 * a failure rebinds it with null arguments.
	 */
	private FeatureShop.OnPurchaseDoneListener purchaseListener = new FeatureShop.OnPurchaseDoneListener() {
		@Override
		public void onPurchaseCancelled() {
		}

		@Override
		public void onPurchaseSucceeded() {
			try {
				// 19 is the id onCreateDialog maps to the purchase dialog. A completed purchase removes
				// it, and removal failures are ignored.
				removeDialog(19);
			} catch (Exception ex) {
			}
		}

		@Override
		public void onPurchaseFailed() {
			try {
				// The purchase dialog shows its pages again.
				if (purchaseDialog != null) {
					purchaseDialog.bind(null);
				}
			} catch (Exception ex) {
			}
		}
	};

	/**
	 * The IAP client handles its own request codes; any result it does not take goes to the
	 * superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!((com.galsario.remote.RemoteApp) getApplication()).getIapClient().handleActivityResult(requestCode,
				resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Registers the show and hide handlers for both command versions, and does nothing unless
	 * prefs and cmdReceiver exist. onCreate calls it before the receiver runs, and
	 * SESSION_EVENT_DISABLE_KBD with arg1 > 0 calls it later.
	 */
	final void enableAutoKeyboard() {
		LOG.debug("DesktopActivity::onEnableAutoKbd");
		if (prefs != null && cmdReceiver != null) {
			cmdReceiver.registerHandler(AUTO_KBD_HEADER_SHOW, new AutoKeyboardListener(this,
					SESSION_EVENT_KEYBOARD_ON));
			cmdReceiver.registerHandler(AUTO_KBD_HEADER_HIDE, new AutoKeyboardListener(this,
					SESSION_EVENT_KEYBOARD_OFF));
			cmdReceiver.registerHandler(AUTO_KBD_HEADER_SHOW_V2, new AutoKeyboardListener(
					this, SESSION_EVENT_KEYBOARD_ON));
			cmdReceiver.registerHandler(AUTO_KBD_HEADER_HIDE_V2, new AutoKeyboardListener(
					this, SESSION_EVENT_KEYBOARD_OFF));
		}
	}

	/**
	 * Removes all four keys. onDestroy also calls it before cancelling the receiver.
	 */
	final void disableAutoKeyboard() {
		LOG.debug("DesktopActivity::onDisableAutoKbd");
		if (cmdReceiver != null) {
			cmdReceiver.unregisterHandler(AUTO_KBD_HEADER_SHOW);
			cmdReceiver.unregisterHandler(AUTO_KBD_HEADER_HIDE);
			cmdReceiver.unregisterHandler(AUTO_KBD_HEADER_SHOW_V2);
			cmdReceiver.unregisterHandler(AUTO_KBD_HEADER_HIDE_V2);
		}
	}

	/**
	 * Before KitKat only low profile is set. From API 19 the status and navigation bars are hidden
	 * in sticky immersive mode, so an edge swipe shows them only briefly.
	 */
	final void applySystemUiVisibility() {
		int visibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			visibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		layoutRoot.setSystemUiVisibility(visibility);
	}

	/**
	 * The observer exists only while the window is attached; onDetachedFromWindow detaches it
	 * before calling the superclass.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		windowSizeObserver.attach(this);
	}

	@Override
	public void onDetachedFromWindow() {
		windowSizeObserver.detach();
		super.onDetachedFromWindow();
	}

	/**
	 * The framework keeps each built dialog by id until removeDialog, and an id with no case gives
	 * null. The builders below run only on a dialog's first show.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle params) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_EXIT_CONFIRM: {
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_dialog_alert_holo_light)
					.setTitle(R.string.session_quit_title)
					.setMessage(R.string.session_quit_message)
					.setPositiveButton(R.string.ok_button,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									// Exit code -2 with result 0, which is the value of
									// RESULT_CANCELED.
									finishWithResult(-2, 0);
								}
							})
					.setNegativeButton(R.string.cancel_button,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									// do nothing
								}
							}).create();
		}
			break;

		case DIALOG_NETWORK_ERROR: {
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.session_network_title)
					.setMessage(R.string.session_network_message)
					.setNegativeButton(R.string.cancel_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// NOOP
								}
							}).create();

		}
			break;

		// The login dialog receives its own id.
		case 27: {
			dialog = new LoginRequiredDialog(this, id);
		}
			break;

		// Confirming also removes the purchase dialog, then ends the screen with exit code -2 and
		// RESULT_EXIT_NO_ERROR.
		case 29:
			dialog = new ConfirmDialog(DesktopActivity.this) {
				public void onClick(DialogInterface dialog, int which) {
					super.onClick(dialog, which);
					dialog.dismiss();
					try {
						removeDialog(19);
					} catch (Exception ex) {
					}
					finishWithResult(-2, RESULT_EXIT_NO_ERROR);
				}
			};
			break;

		case 19: {
			purchaseDialog = new UpsellDialog(this);
			// The dialog's plans are bought through the app's shop.
			purchaseDialog.setOnPurchaseListener(new UpsellDialog.OnPurchaseListener() {
				public void sendPurchaseRequest(String productId, String price) {
					((com.galsario.remote.RemoteApp) getApplication()).getIapClient().launchPurchase(DesktopActivity.this, productId);
				}
			});
			// Also kept in purchaseDialog, so the purchase listener and orientation changes can
			// reach it.
			dialog = purchaseDialog;
		}
			break;

		case DIALOG_XPAD_SETTINGS: {
			dialog = new XpadProfileDialog(this);
		}
			break;

		case DIALOG_XPAD_ICON_UPDATE: {
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.xpad_icon_update_dialog_title)
					.setMessage(R.string.xpad_icon_update_dialog_context)
					.setNegativeButton(R.string.ok_button,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// OK opens the xpad shortcuts dialog through the handler.
									eventHandler.sendEmptyMessage(SESSION_EVENT_XPAD_MAIN);
								}
							})
					.setPositiveButton(R.string.xpad_icon_update_dialog_never_show,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The never-show button only stores
									// XPAD_NEVERSHOW_ICON_UPDATE; it opens nothing else.
									prefs.edit().putBoolean("XPAD_NEVERSHOW_ICON_UPDATE", true).commit();
								}
							}).create();
		}
			break;

		case DIALOG_WB_STREAMER: {
			// Cancelling only dismisses the dialog; nothing else is torn down here.
			WhiteboardWaitDialog wbStreamerDialog = new WhiteboardWaitDialog(this);
			wbStreamerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			dialog = wbStreamerDialog;
		}
			break;

		// The message set here is a default; onPrepareDialog swaps in the WBMSG text on each show.
		case DIALOG_WB_AUTH_FAIL: {
			AlertDialog authFailDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.wb_streamer_auth_fail_title)
					.setMessage(R.string.wb_streamer_not_support_text)
					.setNegativeButton(R.string.ok_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create();
			dialog = authFailDialog;
		}
			break;

		case DIALOG_WB_UPGRADE: {
			// The message resource is a format string that takes localUrl as its argument.
			final String localUrl = "http://www.vendor.example";
			String body = String.format(getResources().getString(
					R.string.wb_streamer_need_upgrade_text), localUrl);
			AlertDialog authFailDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.wb_streamer_auth_fail_title)
					.setMessage(body)
					.setNegativeButton(R.string.ok_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create();
			dialog = authFailDialog;
		}
			break;

		case DIALOG_STREAMER_UPGRADE: {
			final String localUrl = "http://www.vendor.example";
			String body = String.format(
					getResources().getString(
							R.string.prompt_streamer_need_upgrade_content),
					localUrl);
			AlertDialog streamerUpgradeDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.prompt_streamer_need_upgrade_title)
					.setMessage(body)
					.setNegativeButton(R.string.ok_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create();
			dialog = streamerUpgradeDialog;
		}
			break;
		}

		return dialog;
	}

	/**
	 * Runs on every showDialog, including the first after a build. Dialog 19 binds the given
	 * arguments, dialog 29 and the whiteboard refusal swap in a message when one is passed, and
	 * other ids are left as built.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case 19:
			final UpsellDialog purchaseDialog = (UpsellDialog) dialog;
			purchaseDialog.bind(args);
			break;

		case 29:
			if (args != null) {
				String msg = args.getString("Message");
				// A missing or empty message keeps the dialog's current text.
				if (!TextUtils.isEmpty(msg)) {
					((AlertDialog) dialog).setMessage(msg);
				}
			}
			break;

		case DIALOG_WB_AUTH_FAIL:
			if (args != null) {
				String msg = args.getString("WBMSG");
				if (!TextUtils.isEmpty(msg)) {
					((AlertDialog) dialog).setMessage(msg);
				}
			}

			break;
		}
		super.onPrepareDialog(id, dialog, args);
	}

	/**
	 * Saves the flags, the touch mode and the child views' state. The xpad bar and whiteboard are
	 * saved only while shown or drawing, and their flags tell onRestoreInstanceState to rebuild
	 * them.
	 */
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		bundle.putBoolean("mSessionHintAlreadyShow", sessionHintShown);
		bundle.putBoolean("mIsWin8Streamer", win8Streamer);
		bundle.putBoolean("mIsSmoothVideo", smoothVideo);
		bundle.putBoolean("mWindowHasFocus", windowFocused);
		bundle.putBoolean("mResumeAudioWhenHasFocus", resumeAudioOnFocus);
		bundle.putSerializable("mTouchMode", touchMode);
		layoutRoot.saveState(bundle);
		layoutWidgets.saveState(bundle);
		controlPanel.saveState(bundle);
		if (xpadBar != null && xpadBar.isBarShown()) {
			bundle.putBoolean("isXPadEnable", true);
			xpadBar.saveState(bundle);
		}
		if (whiteboard != null && whiteboard.isDrawable()) {
			bundle.putBoolean("isWBEnable", true);
			whiteboard.saveState(bundle);
		}

		super.onSaveInstanceState(bundle);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, so the values restored here override the ones onCreate set.
		this.sessionHintShown = savedInstanceState
				.getBoolean("mSessionHintAlreadyShow");
		this.win8Streamer = savedInstanceState.getBoolean("mIsWin8Streamer");
		this.smoothVideo = savedInstanceState.getBoolean("mIsSmoothVideo");
		this.windowFocused = savedInstanceState.getBoolean("mWindowHasFocus");
		this.resumeAudioOnFocus = savedInstanceState.getBoolean("mResumeAudioWhenHasFocus");
		this.touchMode = (TouchMode) savedInstanceState
				.getSerializable("mTouchMode");
		layoutRoot.restoreState(savedInstanceState);
		layoutWidgets.restoreState(savedInstanceState);
		controlPanel.restoreState(savedInstanceState);
		// The touch mode is applied again through the handler with arg1 0, so no toast appears.
		eventHandler.obtainMessage(
				SESSION_EVENT_SWITCH_MODE, touchMode)
				.sendToTarget();

		if (savedInstanceState.getBoolean("isXPadEnable", false)) {
			if (xpadBar == null) {
				// The bar is rebuilt and shown, and the widgets are brought in front of it.
				xpadBar = new ToolbarController(this, layoutRoot,
						eventHandler, serverInfo, null, null);
				layoutWidgets.bringToFront();
			}
			xpadBar.show();
		}
		if (savedInstanceState.getBoolean("isWBEnable", false)) {
			if (whiteboard == null) {
				whiteboard = new WhiteboardController2();
				whiteboard.attach(layoutRoot, layoutWidgets, serverInfo, zoomController, null, null);
				whiteboard.setHandler(eventHandler);
				whiteboard.registerReceivers(cmdReceiver);
				whiteboard.registerDataReceiver(dataReceiver);
			}
			// Queued rather than handled inline, so whiteboard.restoreState below runs before the
			// handler processes it.
			eventHandler.sendEmptyMessageDelayed(
					SESSION_EVENT_WHITEBOARD_STARTED, 0);
			whiteboard.restoreState(savedInstanceState);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Called by SESSION_EVENT_SWITCH_WHITEBOARD before the whiteboard starts. For example, an app
	 * version of 5 against a server version of 4 shows the dialog and returns true.
	 */
	final boolean promptUpgradeIfNeeded() {
		boolean shown = false;
		// The upgrade dialog appears when the app's protocol version exceeds the server version.
		// The return value tells callers to stop.
		if (((com.galsario.remote.RemoteApp) getApplication()).getLegacyVersion() > serverInfo.getVersion()) {
			showDialog(DIALOG_STREAMER_UPGRADE);
			shown = true;
		}
		return shown;
	}

	/**
	 * With hints on, the current mode's hint dialog comes first and the toast follows when it
	 * closes; with hints off, the toast shows at once.
	 */
	final void showSessionGestureToast() {
		if (((com.galsario.remote.RemoteApp) getApplication()).getAppPreferences().getHintCheck()) {
			try {
				// The current mode's single hint (gesture first, trackpad second). After it closes,
				// the toast shows the touch mode current at that moment.
				SessionHintsDialog toastDialog = (SessionHintsDialog) SessionHintsDialog.newInstance(
						new SessionHintsDialog.HintArguments.HintArgumentsBuilder()
								.setMode(SessionHintsDialog.MODE_SINGLE)
								.setIndex(touchMode == TouchMode.TRACKPAD_MODE
										? SessionHintsDialog.INDEX_SECOND : SessionHintsDialog.INDEX_FIRST)
								.setNeverShow(false).build());
				toastDialog.setHintListener(new SessionHintsDialog.HintListener() {
					public void onNeverShowChanged(boolean neverShow) {
					}

					public void onClose() {
						toastBuilder.showTextWithBackground(touchMode.toString(DesktopActivity.this),
								R.drawable.session_toast_bg);
					}
				});
				toastDialog.show(getSupportFragmentManager(), "SessionGestureToastDialogFragment");
			} catch (Exception ex) {
				// A failure is logged and nothing is shown, not even the toast.
				LOG.error("DesktopActivity::showSessionGestureToastNewDialog:"
						+ ex.toString());
				ex.printStackTrace();
			}
		} else {
			toastBuilder.showTextWithBackground(touchMode.toString(this),
					R.drawable.session_toast_bg);
		}
	}

	final void showXpadMainDialog() {
		new ShortcutsDialogFragment().show(getSupportFragmentManager(), ShortcutsDialogFragment.TAG);
	}

	/**
	 * type picks help page 1, 2 or 3, and any other type is logged. state 1 sets page 1's
	 * SHOW_NEXT_ITEM or page 2's HELP_HINT_FINISH; any other state leaves that flag false.
	 */
	final void showXpadHelpItem(int type, int state) {
		switch (type) {
		case 1: {
			Bundle bundle = new Bundle();
			bundle.putBoolean("SHOW_NEXT_ITEM",
					(1 == state) ? true
							: false);
			com.galsario.remote.xpad.dialog.HelpItem1DialogFragment page = new com.galsario.remote.xpad.dialog.HelpItem1DialogFragment();
			page.setArguments(bundle);
			page.setListener(helpItemListener);
			page.show(getSupportFragmentManager(), com.galsario.remote.xpad.dialog.HelpItem1DialogFragment.TAG);
		}
			break;
		case 2: {
			Bundle bundle = new Bundle();
			bundle.putBoolean("HELP_HINT_FINISH",
					(1 == state) ? true
							: false);
			com.galsario.remote.xpad.dialog.HelpItem2DialogFragment page = new com.galsario.remote.xpad.dialog.HelpItem2DialogFragment();
			page.setArguments(bundle);
			page.setListener(helpItemListener);
			page.show(getSupportFragmentManager(), com.galsario.remote.xpad.dialog.HelpItem2DialogFragment.TAG);
		}
			break;
		case 3:
			new com.galsario.remote.xpad.dialog.HelpItem3DialogFragment().show(getSupportFragmentManager(),
					com.galsario.remote.xpad.dialog.HelpItem3DialogFragment.TAG);
			break;
		default:
			LOG.error("showXpadHelpItemDialog:: No this item");
			break;
		}
	}

	/**
	 * The xpad's help pages are fragments; a page's "next" comes back as SESSION_EVENT_XPAD_HELP_ITEM.
	 */
	private final com.galsario.remote.xpad.dialog.HelpItemListener helpItemListener =
			new com.galsario.remote.xpad.dialog.HelpItemListener() {
		@Override
		public void onItemSelected(int id, int index) {
			eventHandler.obtainMessage(SESSION_EVENT_XPAD_HELP_ITEM, id, index).sendToTarget();
		}

		@Override
		public void onClose() {
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * Page 1 with its next item, shown on the xpad bar's first run.
	 */
	final void showXpadFirstHelp() {
		showXpadHelpItem(1, 1);
	}

	final void showXpadIconUpdateDialog() {
		showDialog(DIALOG_XPAD_ICON_UPDATE);
	}

	final void showXpadSettingsDialog() {
		showDialog(DIALOG_XPAD_SETTINGS);
	}

	/**
	 * A chosen item posts SESSION_EVENT_XPAD_HELP_ITEM through helpItemListener.
	 */
	final void showXpadIconDialog() {
		HelpDialogFragment help = new HelpDialogFragment();
		help.setListener(helpItemListener::onItemSelected);
		help.show(getSupportFragmentManager(), HelpDialogFragment.TAG);
	}

	/**
	 * Hides the keyboard and releases the control panel, then re-lays out the xpad bar, whiteboard
	 * and purchase dialog. Each of those three steps swallows its own failure, so one failure
	 * cannot stop the next step.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (softkeyboard != null) {
			softkeyboard.hideKeyboard();
		}

		if (controlPanel != null) {
			controlPanel.release();
		}

		// The hints and the xpad help pages are fragments, which the fragment manager re-lays out
		// itself on an orientation change.
		if (lastOrientation != newConfig.orientation) {
			lastOrientation = newConfig.orientation;
		}

		try {
			if (xpadBar != null && xpadBar.isBarShown()) {
				// Shown again, so the bar is laid out for the new configuration.
				xpadBar.hide();
				xpadBar.show();
			}
		} catch (Exception ex) {
		}

		try {
			if (whiteboard != null) {
				whiteboard.onConfigurationChanged(newConfig);
			}
		} catch (Exception ex) {
		}

		try {
			// The layout is rebuilt on every configuration change. showDialog(19) runs only while the
			// purchase dialog is visible.
			if (this.purchaseDialog != null) {
				this.purchaseDialog.changeOrientation(newConfig.orientation);
				if (this.purchaseDialog.isShowing()) {
					showDialog(19);
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Back is consumed by the first of these that acts: hiding the keyboard, hiding the control
	 * panel, or the xpad bar's own handling. The exit confirmation appears only when none of them
	 * acts.
	 */
	@Override
	public void onBackPressed() {
		boolean backPressSkipped = softkeyboard.hideKeyboard();
		if (!backPressSkipped) {
			backPressSkipped = controlPanel.hide();
		}
		if (!backPressSkipped) {
			if (xpadBar != null) {
				backPressSkipped = xpadBar.onBackPressed();
			}
		}

		if (!backPressSkipped) {
			showDialog(DIALOG_EXIT_CONFIRM);
		}
	}

	/**
	 * A key of the root view before the IME sees it (TopRelativeLayout): Back while the soft
	 * keyboard shows hides that keyboard, the first step of onBackPressed, and is consumed.
	 */
	public boolean onKeyPreIme(View view, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			return softkeyboard.hideKeyboard();
		}
		return false;
	}

	/**
	 * Any touch or key reports activity to the idle monitor before the superclass sees it.
	 */
	@Override
	public void onUserInteraction() {
		if (idleTimer != null) {
			idleTimer.onActivity();
		}
		super.onUserInteraction();
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// The handler gets the event first; the superclass sees only events the handler declines.
		return trackballHandler.onTrackballEvent(event) || super.onTrackballEvent(event);
	}

	/**
	 * Adds the centred panel once while it is not shown. The minutes come from the limit, for
	 * example 900000 / 1000 / 60 = 15.
	 */
	final void showIdleTimeoutHint() {
		if (idleHintView != null && !idleHintView.isShown()) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			layoutRoot.addView(idleLayout, lp);
			String hintText = getResources().getString(
					R.string.idle_timeout_hint, idleTimeoutMillis / 1000 / 60);
			idleHintView.setText(hintText);
		}
	}

	/**
	 * Removes the panel only while it shows.
	 */
	final void hideIdleTimeoutHint() {
		if (idleLayout != null && idleLayout.isShown()) {
			layoutRoot.removeView(idleLayout);
		}
	}

	/**
	 * Uses the same test as the policy timer in onResume applies before its centre mouse event.
	 */
	public boolean isRdpSession() {
		boolean result = false;
		if (null != server) {
			LOG.debug("DesktopActivity::isRDPSession -- rdpAddr=" + server.getRdpAddr());
			// An RDP session is one whose server is reached by an RDP address. It is false while
			// server is null.
			result = (server.getRdpAddr() != null) ? true : false;
		}
		return result;
	}

	/**
	 * The xpad bar forwards touches to the trackpad while it is shown, and to the gesture pad
	 * otherwise; called after mode switches and after the bar is created.
	 */
	final void updateTouchListener() {
		if (xpadBar != null) {
			View.OnTouchListener listener = null;
			if (trackpad.isShown()) {
				listener = trackpad.getTouchListener();
			} else {
				listener = layoutRoot.getGesturePad().getTouchListener();
			}
			xpadBar.setTouchListener(listener);
		}
	}

	/**
	 * Message ids for eventHandler. For SWITCH_MODE, obj is the TouchMode and arg1 > 0 asks for
	 * the toast; DISABLE_KBD, DISABLE_SCREENLOCK and SWITCH_SHARP_SMOOTH read arg1 > 0 as on.
	 */
	static final int SESSION_EVENT_SHOW_HINT = 100;
	static final int SESSION_EVENT_SWITCH_MODE = 101;
	static final int SESSION_EVENT_UPDATE_SOFTKEY_PAD = 102;
	static final int SESSION_EVENT_LAYOUT_CHANGED = 103;
	static final int SESSION_EVENT_DISABLE_GESTURE = 104;
	static final int SESSION_EVENT_SHOW_EXIT_DIALOG = 105;
	static final int SESSION_EVENT_DETECT_WIN8 = 106;
	static final int SESSION_EVENT_SHOW_NETWORK_ERROR_DIALOG = 107;
	static final int SESSION_EVENT_TOGGLE_TRACKPAD = 108;
	static final int SESSION_EVENT_TOGGLE_XPAD = 109;
	static final int SESSION_EVENT_SWITCH_WHITEBOARD = 110;
	static final int SESSION_EVENT_KEYBOARD_ON = 111;
	static final int SESSION_EVENT_KEYBOARD_OFF = 112;
	static final int SESSION_EVENT_ATTACH_VIEW = 113;
	static final int SESSION_EVENT_DISABLE_KBD = 115;
	static final int SESSION_EVENT_DISABLE_SCREENLOCK = 116;
	static final int SESSION_EVENT_SWITCH_SHARP_SMOOTH = 117;

	/**
	 * arg1 carries the engine's exit code and arg2 the result code.
	 */
	static final int SESSION_EVENT_TERMINATE = 200;

	/**
	 * START shows the idle warning, TIMEOUT ends the screen with RESULT_FINISH_SESSION, CANCELED
	 * hides the warning, and EXIT stops the native session.
	 */
	static final int SESSION_EVENT_IDLE_TIMEOUT_START = 402;
	static final int SESSION_EVENT_IDLE_TIMEOUT = 403;
	static final int SESSION_EVENT_IDLE_TIMEOUT_CANCELED = 404;
	static final int SESSION_EVENT_IDLE_TIMEOUT_EXIT = 405;

	static final int SESSION_EVENT_XPAD_DELETED = 501;
	static final int SESSION_EVENT_XPAD_CONTROLPANEL = 504;
	static final int SESSION_EVENT_XPAD_MAIN = 505;
	static final int SESSION_EVENT_XPAD_SETTINGS = 506;
	static final int SESSION_EVENT_XPAD_ICON = 507;
	static final int SESSION_EVENT_XPAD_HELP_ITEM = 508;
	static final int SESSION_EVENT_XPAD_SHARE_PROFILE = 509;
	static final int SESSION_EVENT_XPAD_ICON_UPDATE = 510;

	static final int SESSION_EVENT_WHITEBOARD_ENABLE = 600;
	static final int SESSION_EVENT_WHITEBOARD_STARTED = 601;
	static final int SESSION_EVENT_WHITEBOARD_DISABLE_NOT_SUPPORT = 602;
	static final int SESSION_EVENT_WHITEBOARD_HELP = 603;
	static final int SESSION_EVENT_WHITEBOARD_SHAREMAIL = 604;
	static final int SESSION_EVENT_WHITEBOARD_DISABLE_NO_WORK = 605;
	static final int SESSION_EVENT_WHITEBOARD_DISABLE_NO_STREAMER = 606;
	static final int SESSION_EVENT_WHITEBOARD_NEED_UPGRADE = 607;

	/**
	 * Created in a field initializer, so it exists before onCreate and the receivers post to it.
	 */
	Handler eventHandler = new SessionEventHandler() {
		public void handleMessage(android.os.Message msg) {

			// Only SESSION_EVENT_SWITCH_MODE reads this flag.
			boolean shown = msg.arg1 > 0;

			switch (msg.what) {
			case SESSION_EVENT_SHOW_HINT: {
				// A manual open, without the checkbox and without a preselected Win8 page.
				showSessionHint(false);
				softkeyboard.hideKeyboard();
			}
				break;

			case SESSION_EVENT_SHOW_EXIT_DIALOG: {
				showDialog(DIALOG_EXIT_CONFIRM);
			}
				break;

			case SESSION_EVENT_SWITCH_MODE: {
				touchMode = (TouchMode) msg.obj;
				controlPanel.setTouchMode(touchMode);

				LOG.debug("DesktopActivity::handleMessage SESSION_EVENT_SWITCH_MODE: Mode="
						+ touchMode.toString());

				// Gesture and Win8 modes show the trackpad overlay and trackpad mode hides it;
				// only Win8 mode puts layoutRoot into its Win8 handling.
				switch (touchMode) {
				case GESTURE_MODE:
					trackpad.show();
					layoutRoot.setWin8Mode(false);
					break;
				case WIN8_MODE:
					trackpad.show();
					layoutRoot.setWin8Mode(true);
					break;
				case TRACKPAD_MODE:
					trackpad.hide();
					layoutRoot.setWin8Mode(false);
					break;

				default:
					break;
				}

				updateTouchListener();

				softkeyboard.hideKeyboard();

				if (shown) {
					showSessionGestureToast();
				}
			}
				break;

			case SESSION_EVENT_UPDATE_SOFTKEY_PAD: {
				softkeyboard.toggleKeyboard();
			}
				break;

			// The bundle holds the new and old root sizes. The keyboard is told the new size
			// before the bar height and pan are worked out.
			case SESSION_EVENT_LAYOUT_CHANGED: {
				Bundle bundle = msg.getData();
				int w = bundle.getInt("w");
				int h = bundle.getInt("h");
				int oldw = bundle.getInt("oldw");
				int oldh = bundle.getInt("oldh");
				if (softkeyboard != null) {
					softkeyboard.onViewSizeChanged(w, h);
				}
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// While the layout hides the navigation bar, real display metrics are used, so the
				// navigation bar's height is not counted as lost space.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if ((layoutRoot.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) != 0) {
						getWindowManager().getDefaultDisplay().getRealMetrics(dm);
					}
				}
				// bar is the height the window lost against the display, or 0 when it lost none;
				// for example, a display height of 1200 with h 700 gives 500.
				int bar = ((dm.heightPixels - h) > 0) ? (dm.heightPixels - h)
						: 0;
				// A shrinking height is taken to mean the soft keyboard appeared.
				boolean sipShown = h < oldh;
				trackpad.updateBottomInset(1, bar);
				controlPanel.setItemHeight(1, bar);
				trackpad.onScrollOffset(w, h);

				if (sipShown) {
					zoomPaddingManager.putPadding(1, bar);
					final ZoomModel zoomTransform = zoomController.getModel();
					PointF p = PointerPosition.getInstance().getPosition();
					ZoomModel.Point p2 = null;
					if (p != null) {
						p2 = zoomTransform.mapToSurface(p.x, p.y);
					} else {
						// Without a pointer both offsets stay 0, because both checks below require
						// p.
						p2 = new ZoomModel.Point(-1, -1);
					}
					float offsetX = 0;
					float offsetY = 0;

					float offsetXH = p2.x - w / 2;
					float offsetXF = dm.widthPixels - w - zoomTransform.getPaddingLeft();
					float offsetYH = p2.y - h / 2;
					float offsetYF = dm.heightPixels - h
							- zoomTransform.getPaddingTop();

					// Example: w 1920, h 700, a 1920x1200 display, pointer at surface (1000, 900),
					// padding 0. y 900 > 700, so offsetY = min(900 - 350, 1200 - 700 - 0) = 500; x
					// is inside the display, so offsetX is 0 and the view pans by (0, -500).
					if (p != null && (p2.x < 0 || p2.x > dm.widthPixels))
						offsetX = Math.min(offsetXH, offsetXF);
					if (p != null && (p2.y < 0 || p2.y > h))
						offsetY = Math.min(offsetYH, offsetYF);

					if (offsetX != 0 || offsetY != 0) {
						zoomController.pan(-offsetX, -offsetY);
					}
				} else {
					// The window grew or kept its height, so the immersive flags are reapplied and
					// the padding updated.
					applySystemUiVisibility();
					zoomPaddingManager.putPadding(1, bar);
				}
			}
				break;

			// The code is always recorded. The screen finishes now unless paused, in which case
			// onResume finishes it.
			case SESSION_EVENT_TERMINATE: {
				pendingExitCode = msg.arg1;
				if (!paused) {
					finishWithResult(msg.arg1, msg.arg2);
				}
			}
				break;

			case SESSION_EVENT_DETECT_WIN8: {
				LOG.debug("DesktopActivity::handleMessage SESSION_EVENT_DETECT_WIN8");
				// Only a server with no stored touch mode switches to Win8 mode; a stored choice
				// is left alone.
				if (server.getMacSessionTouchMode() == TouchMode.UNDEFINED_MODE) {
					eventHandler.obtainMessage(SESSION_EVENT_SWITCH_MODE,
							TouchMode.WIN8_MODE).sendToTarget();
				}
			}
				break;

			case SESSION_EVENT_SHOW_NETWORK_ERROR_DIALOG: {
				// With a network and no login required, the purchase dialog opens with the
				// message's data as its bind arguments; otherwise the login-required dialog opens.
				if (hasNetworkConnection()
						&& !STLoginAgent.isLoginRequired()) {
					showDialog(19, msg.getData());
				} else {
					showDialog(27);
				}
			}
				break;

			case SESSION_EVENT_TOGGLE_TRACKPAD: {
				controlPanel.toggle();
			}
				break;

			case SESSION_EVENT_TOGGLE_XPAD: {
				LOG.debug("DesktopActivity::handleMessage SESSION_EVENT_TOGGLE_XPAD");
				// The whiteboard stops taking input and commands before the bar toggles.
				if (whiteboard != null && whiteboard.isDrawable()) {
					whiteboard.disableInput();
					whiteboard.unregisterReceivers(cmdReceiver);
				}
				// When profiles need an upgrade, a task runs with a TOGGLE_XPAD message whose obj
				// is false, and the bar is not toggled now.
				if (ProfileManager.needsUpgrade(DesktopActivity.this)) {
					(new DesktopSessionActivity.ProfileUpgradeTask(DesktopActivity.this)).execute(new Message[]{eventHandler.obtainMessage(SESSION_EVENT_TOGGLE_XPAD, Boolean.valueOf(false))});
				} else {
					if (xpadBar == null) {
						xpadBar = new ToolbarController(
								DesktopActivity.this, layoutRoot, eventHandler, serverInfo, null, null);
						layoutWidgets.bringToFront();
						// On the first run the flag is cleared, help page 1 shows, and the case
						// ends with the bar created but hidden; the next toggle shows it.
						boolean neverShow = prefs.getBoolean("XPAD_FIRST_RUN", true);
						if (neverShow) {
							prefs.edit().putBoolean("XPAD_FIRST_RUN", false).commit();
							showXpadFirstHelp();
							break;
						} else {
							updateTouchListener();
						}
					}

					if (!xpadBar.isBarShown()) {
						xpadBar.show();
					} else {
						xpadBar.hide();
					}

					softkeyboard.hideKeyboard();
				}
			}
				break;

			// Toggles the whiteboard. If it is not drawing, the upgrade check runs, then the
			// receivers are registered and the whiteboard resumes; if it is drawing, input and
			// receivers are torn down and the control panel is reset. A shown xpad bar is hidden
			// first in both cases.
			case SESSION_EVENT_SWITCH_WHITEBOARD: {
				if (xpadBar != null && xpadBar.isBarShown()) {
					xpadBar.hide();
				}
				if (whiteboard == null) {
					whiteboard = new WhiteboardController2();
					whiteboard.attach(layoutRoot, layoutWidgets, serverInfo, zoomController, null, null);
					whiteboard.setHandler(eventHandler);
				}
				if (!whiteboard.isDrawable()) {
					// An outdated server gets the upgrade dialog, and the whiteboard is not
					// started.
					if (promptUpgradeIfNeeded()) {
						break;
					} else {
						whiteboard.registerReceivers(cmdReceiver);
						whiteboard.registerDataReceiver(dataReceiver);
						whiteboard.resume();
						if (WhiteboardConfig.showWaitDialog) {
							showDialog(DIALOG_WB_STREAMER);
						}
					}
				} else {
					try {
						if (WhiteboardConfig.showWaitDialog) {
							dismissDialog(DIALOG_WB_STREAMER);
						}
					} catch (Exception ex) {
					}
					whiteboard.disableInput();
					whiteboard.unregisterReceivers(cmdReceiver);
					whiteboard.unregisterDataReceiver(dataReceiver);
					controlPanel.hide();
					controlPanel.refresh();
				}
				softkeyboard.hideKeyboard();
			}
				break;

			case SESSION_EVENT_XPAD_MAIN: {
				showXpadMainDialog();
			}
				break;

			case SESSION_EVENT_XPAD_SETTINGS: {
				showXpadSettingsDialog();
			}
				break;

			case SESSION_EVENT_XPAD_ICON: {
				showXpadIconDialog();
			}
				break;

			case SESSION_EVENT_XPAD_DELETED: {
				// obj must be a Boolean. False releases the bar and drops it, so the next toggle
				// builds a new one; true keeps it.
				boolean md = (Boolean) msg.obj;
				if (!md) {
					xpadBar.release();
					xpadBar = null;
				}
			}
				break;

			case SESSION_EVENT_XPAD_CONTROLPANEL: {
				// arg1 0 collapses the panel, 1 opens it again, and any other value is ignored.
				switch (msg.arg1) {
				case 0:
					controlPanel.hide();
					break;
				case 1:
					controlPanel.hide();
					controlPanel.show();
					break;
				default:
					break;
				}
			}
				break;

			case SESSION_EVENT_XPAD_HELP_ITEM: {
				showXpadHelpItem(msg.arg1, msg.arg2);
			}
				break;

			case SESSION_EVENT_XPAD_SHARE_PROFILE: {
				shareProfileByEmail(msg.getData().getString("PROFILE_NAME"));
			}
				break;

			case SESSION_EVENT_XPAD_ICON_UPDATE: {
				showXpadIconUpdateDialog();
			}
				break;

			case SESSION_EVENT_WHITEBOARD_ENABLE: {
				if (WhiteboardConfig.showWaitDialog) {
					showDialog(DIALOG_WB_STREAMER);
				}
			}
				break;

			case SESSION_EVENT_WHITEBOARD_HELP: {
				showWhiteboardHelp(false);
			}
				break;

			// All three share the teardown and differ only in the text the refusal dialog shows,
			// passed as WBMSG.
			case SESSION_EVENT_WHITEBOARD_DISABLE_NOT_SUPPORT:
			case SESSION_EVENT_WHITEBOARD_DISABLE_NO_WORK:
			case SESSION_EVENT_WHITEBOARD_DISABLE_NO_STREAMER: {
				if (whiteboard != null && whiteboard.isDrawable()) {
					try {
						if (WhiteboardConfig.showWaitDialog) {
							dismissDialog(DIALOG_WB_STREAMER);
						}
					} catch (Exception ex) {
					}
					whiteboard.disableInput();
					whiteboard.unregisterReceivers(cmdReceiver);
					whiteboard.unregisterDataReceiver(dataReceiver);
				}
				Bundle bundle = new Bundle();
				String strWBMsg = getString(R.string.wb_streamer_not_support_text);
				if (SESSION_EVENT_WHITEBOARD_DISABLE_NO_WORK == msg.what) {
					strWBMsg = getString(R.string.wb_streamer_no_work_now_text);
				} else if (SESSION_EVENT_WHITEBOARD_DISABLE_NO_STREAMER == msg.what) {
					strWBMsg = getString(R.string.wb_streamer_no_response_text);
				}
				bundle.putString("WBMSG", strWBMsg);
				showDialog(DIALOG_WB_AUTH_FAIL, bundle);
			}
				break;
			case SESSION_EVENT_WHITEBOARD_STARTED: {
				// The panel is hidden and shown again, so it comes back in whiteboard mode.
				controlPanel.hide();
				controlPanel.setWhiteboardMode(true);
				controlPanel.show();
				if (WhiteboardConfig.showWaitDialog) {
					dismissDialog(DIALOG_WB_STREAMER);
				}
				showWhiteboardHelp(true);
			}
				break;

			case SESSION_EVENT_WHITEBOARD_SHAREMAIL: {
				shareWhiteboardByEmail();
			}
				break;

			case SESSION_EVENT_WHITEBOARD_NEED_UPGRADE: {
				showDialog(DIALOG_WB_UPGRADE);
			}
				break;

			case SESSION_EVENT_DISABLE_GESTURE: {
				trackpad.resetCursor();
			}
				break;

			case SESSION_EVENT_KEYBOARD_ON: {
				LOG.info("SESSION_EVENT_SHOW_KEYBOARD arg1:" + msg.arg1
						+ " arg2:" + msg.arg2);
				if (getResources().getConfiguration().keyboard != Configuration.KEYBOARD_QWERTY) {
					// The keyboard kind arrives in obj. arg1 0, as AutoKeyboardListener sends it,
					// gives MODE_BOTH, and other values give MODE_KEYBOARD; with a hardware QWERTY
					// keyboard nothing is shown.
					Softkeyboard.ShowMode mode = (msg.arg1 == 0) ? Softkeyboard.ShowMode.MODE_BOTH
							: Softkeyboard.ShowMode.MODE_KEYBOARD;
					softkeyboard.setKeyboardTypeAndMode((session.control.ToolbarControl.KeyboardType) msg.obj,
							mode);
				}
			}
				break;

			case SESSION_EVENT_KEYBOARD_OFF: {
				// hide the soft keyboard only when no hardware keyboard is attached
				if (getResources().getConfiguration().keyboard != Configuration.KEYBOARD_QWERTY) {
					softkeyboard.hideKeyboard();
				}
			}
				break;

			case SESSION_EVENT_ATTACH_VIEW: {
				View view = (View) msg.obj;
				trackpad.toggleSettings(view);
			}
				break;

			case SESSION_EVENT_IDLE_TIMEOUT: {
				// Ends the screen with RESULT_FINISH_SESSION and no result data.
				hideIdleTimeoutHint();
				setResult(RESULT_FINISH_SESSION);
				finish();
			}
				break;

			case SESSION_EVENT_IDLE_TIMEOUT_START: {
				showIdleTimeoutHint();
			}
				break;

			case SESSION_EVENT_IDLE_TIMEOUT_CANCELED: {
				hideIdleTimeoutHint();
			}
				break;

			case SESSION_EVENT_IDLE_TIMEOUT_EXIT: {
				// The static timer reference is cleared here and the engine's session stopped. The
				// result carries exit_code -2 and native_stop 1 with result code 0.
				sessionTimer = null;
				JNILib.nativeSessionStop();
				Intent resultData = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("exit_code", -2);
				bundle.putInt("native_stop", 1);
				resultData.putExtras(bundle);
				setResult(RESULT_CANCELED, resultData);
				finish();
			}
				break;

			case SESSION_EVENT_DISABLE_KBD: {
				// arg1 > 0 registers the keyboard command handlers; otherwise they are removed.
				if (msg.arg1 > 0) {
					enableAutoKeyboard();
				} else {
					disableAutoKeyboard();
				}
			}
				break;

			case SESSION_EVENT_DISABLE_SCREENLOCK: {
				boolean disabled = msg.arg1 > 0;
				// Applied to layoutRoot, separately from the window flag set in onCreate.
				layoutRoot.setKeepScreenOn(disabled);
			}
				break;

			case SESSION_EVENT_SWITCH_SHARP_SMOOTH: {
				LOG.debug("DesktopActivity::handleMessage SESSION_EVENT_SWITCH_SHARP_SMOOTH, to "
						+ ((msg.arg1 > 0) ? "Smooth" : "Sharp"));
				// zoomListener reads this later through its supplier.
				smoothVideo = msg.arg1 > 0;
			}
				break;

			default:
				LOG.warn("DesktopActivity::handleMessage unsupport msg:"
						+ msg.what);
				break;
			}
		}
	};

	/**
	 * Waits in the engine for the session this screen shows to end (as SessionService's
	 * WaitCloseThread does), then sends the terminate message: arg1 the engine's exit code, arg2
	 * the screen's result, RESULT_CONTINUE after a drop (-3) and RESULT_DISCONNECT otherwise, the
	 * rule onResume applies to a pending exit. An interrupted wait sends nothing.
	 */
	static class SessionWorkerThread extends Thread {
		/**
		 * Built in onCreate from eventHandler, then filled with the codes and sent once.
		 */
		private Message terminateMessage;

		void setTerminateMessage(Message message) {
			terminateMessage = message;
		}

		@Override
		public void run() {
			// Blocks this worker thread, not the UI, until the native call returns the exit code.
			final int ret = JNILib.nativeSessionStatusWait();
			if (!isInterrupted()) {
				terminateMessage.arg1 = ret;
				terminateMessage.arg2 = (-3 == ret) ? RESULT_CONTINUE : RESULT_DISCONNECT;
				terminateMessage.sendToTarget();
			}
		}
	}

	/**
	 * The streamer's multitouch command: the computer takes touches (SESSION_EVENT_DETECT_WIN8),
	 * as SessionService's multitouch handler reports it.
	 */
	static class CmdMessageListener implements CmdMessageReceiver.CmdHandler {
		private final Handler handler;

		CmdMessageListener(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onCommand(SessionCmdBean cmdBean) {
			// The command's content is ignored; any command under the key posts DETECT_WIN8.
			handler.sendEmptyMessage(SESSION_EVENT_DETECT_WIN8);
		}
	}

	/**
	 * The virtual keyboard commands: the message (keyboard on or off) with the keyboard kind,
	 * indexed by the command's lparam, as SessionService's hotkey listener sends them.
	 */
	static class AutoKeyboardListener implements CmdMessageReceiver.CmdHandler {
		private final DesktopActivity activity;
		private final int what;

		AutoKeyboardListener(DesktopActivity activity, int what) {
			this.activity = activity;
			this.what = what;
		}

		@Override
		public void onCommand(SessionCmdBean cmdBean) {
			final session.control.ToolbarControl.KeyboardType[] kinds = session.control.ToolbarControl.KeyboardType.values();
			final int param = cmdBean.getLparam();
			// Values out of range are dropped.
			if (param < 0 || param >= kinds.length) {
				LOG.warn("Unknown keyboard kind:" + param);
				return;
			}
			// obtainMessage(what, obj) leaves arg1 at 0, so a show command gives MODE_BOTH in the
			// handler.
			activity.eventHandler.obtainMessage(what, kinds[param]).sendToTarget();
		}
	}

	/**
	 * The computer's clipboard: copied to this device's clipboard only when the engine returns
	 * exactly the announced length; the first 136 characters are the header (as SessionService's
	 * clipboard listener reads it). Any failure leaves the clipboard unchanged.
	 */
	static class DataMessageListener implements DataMessageReceiver.DataHandler {
		private final DesktopActivity activity;

		DataMessageListener(DesktopActivity activity) {
			this.activity = activity;
		}

		/**
		 * Plain messages are ignored; only data packets are handled.
		 */
		@Override
		public void onMessage(com.galsario.remote.bean.SessionMessage message) {
		}

		@Override
		public void onData(SessionDataBean dataBean) {
			try {
				// The announced size sets the buffer's length. Example: 140 ASCII bytes give a
				// 140-character string, and substring(136) keeps its last 4 characters; a shorter
				// string throws and the exception is swallowed.
				int dataLength = dataBean.getDataSize();
				byte[] data = new byte[dataLength];
				if (dataLength == JNILib.nativeGetDataChannel(data, dataLength)) {
					String text = com.galsario.remote.utils.ByteUtils.bytesToUtf8(data);
					activity.setClipboardText(text.substring(136));
				}
			} catch (Exception e) {
			}
		}
	}
}
