/*
 * Builds a session input screen around a fixed 1280x720 server description, with no desktop video
 * view. onCreate wires a zoom controller, the DesktopLayoutRoot, widgets, trackpad, control panel,
 * soft keyboard and toolbar, and hands all of them the one handler. The handler reacts to their
 * messages by toggling those components. Lifecycle callbacks save and restore component state,
 * hide the keyboard, and attach the window size observer while the activity window exists.
 */
package com.galsario.remote.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.gesture.GestureDetector;
import com.galsario.remote.hotkey.DebugEditText;
import com.galsario.remote.hotkey.Softkeyboard;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.session.ControlPanel;
import com.galsario.remote.session.gesture.GestureHandler;
import com.galsario.remote.session.gesture.ZoomGestureHandler;
import com.galsario.remote.session.support.GenericMotionSupport;
import com.galsario.remote.session.support.GenericKeySupport;
import com.galsario.remote.session.trackpad.MousePanel;
import com.galsario.remote.session.trackpad.Trackpad;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.StZoomPaddingManager;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.whiteboard.WhiteboardController2;
import com.galsario.remote.xpad.bar.ToolbarController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.zoom.FillZoomLayout;
import app.zoom.FitZoomLayout;
import app.zoom.ZoomController;

public class XPadTestActivity extends Activity {
	static final Logger logger = LoggerFactory.getLogger("ST-View");

	/**
	 * The last orientation seen, so configuration changes can tell whether it really changed.
	 */
	private int orientation = Configuration.ORIENTATION_UNDEFINED;
	/**
	 * Starts in gesture mode and is replaced by each touch-mode message.
	 */
	SessionEventHandler.TouchMode touchMode = SessionEventHandler.TouchMode.GESTURE_MODE;
	private View.OnGenericMotionListener genericMotionListener = null;
	private SharedPreferences preferences = null;
	
	DesktopLayoutRoot 		layoutRoot;
	DesktopLayoutWidgets 	widgets;
	Softkeyboard 			softkeyboard;
	ControlPanel 			controlPanel;
	ToolbarController       toolbar;
	Trackpad 				trackpad;
	WhiteboardController2 	whiteboard;
	ZoomController 			zoomController;
	private StZoomPaddingManager zoomPaddingManager;
	
	/**
	 * Components that were given this handler post their events here, keyed by msg.what. Codes
	 * without a case are logged as warnings and otherwise ignored.
	 */
	Handler handler = new SessionEventHandler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 108:
					controlPanel.toggle();
					break;
					
				// Opens the quit dialog, which onCreateDialog builds.
				case 105:
					showDialog(DIALOG_QUIT_SESSION);
					break;

				// Only turns Windows 8 mode on; nothing in this handler turns it off.
				case 106:
					layoutRoot.setWin8Mode(true);
					break;
					
				// Cycles to the next trackpad layout. On the last constant, ordinal + 1 equals
				// values().length, so the lookup throws and the layout falls back to LAYOUT1.
				case 113:
	                MousePanel.Layout layout = trackpad.getLayout();
                    try
                    {
                        layout = MousePanel.Layout.values()[layout.ordinal() + 1];
                    }
                    catch (ArrayIndexOutOfBoundsException e)
                    {
                        layout = MousePanel.Layout.LAYOUT1;
                    }
                    trackpad.setLayout(layout);
                    break;
                    
				// msg.obj must be a non-null TouchMode. Trackpad mode hides the on-screen trackpad
				// and gesture mode shows it, and the keyboard is hidden either way.
				case 101:
					touchMode = (TouchMode) msg.obj;
					switch (touchMode){
						case TRACKPAD_MODE:
							trackpad.hide();
							break;
						case GESTURE_MODE:
							trackpad.show();
							break;
					}
					softkeyboard.hideKeyboard();
					
					break;
					
				case 102:
					softkeyboard.toggleKeyboard();
					break;
				
				// The first message creates the whiteboard and attaches it to the root, widgets
				// and zoom controller. Each later message flips it between drawing, by resume, and
				// disabled input.
				case 110:
					
					if(whiteboard == null) {
						whiteboard = new WhiteboardController2();
						whiteboard.attach(layoutRoot, widgets, null, zoomController, null, null);
					}
					
					if(!whiteboard.isDrawable()) {
						whiteboard.resume();
					}else {
						whiteboard.disableInput();
					}
					
					softkeyboard.hideKeyboard();
					
					break;
					
				// A width or height key missing from the bundle reads as 0 before it reaches the
				// trackpad.
				case 103 : {
					Bundle data = msg.getData();
					int width = data.getInt("w");
					int height = data.getInt("h");

					logger.debug("XPadTestActivity::handleMessage SESSION_EVENT_VISIBLE_RECT_CHANGED w:" + width + " h:" + height);
					
					trackpad.onScrollOffset(width, height);
				}
					break;
				case 104:
					trackpad.resetCursor();
				break;
				// Creates a toolbar without server info if none exists, then toggles it between
				// shown and hidden.
				case 109: {
					if(toolbar == null){
						toolbar = new ToolbarController(XPadTestActivity.this, layoutRoot, handler, null, null, null);
					}
					if(!toolbar.isBarShown()) {
						toolbar.show();
					}else {
						toolbar.hide();
					}
					softkeyboard.hideKeyboard();
					break;
				}
				default:
					logger.warn("XPadTestActivity::handleMessage unsupport msg:" + msg.what);
					break;
			}
		}
	};
	
	/**
	 * Attached in onAttachedToWindow and detached in onDetachedFromWindow.
	 */
	private WindowSizeObserver windowSizeObserver = new WindowSizeObserver();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The width and height set the zoom controller's video size, and the type goes to the
		// Softkeyboard.
		ServerInfoBean si = new ServerInfoBean();
		si.setWidth(1280);
		si.setHeight(720);
		si.setType(5);

		orientation = getResources().getConfiguration().orientation;
		preferences = Common.getPreferences(getApplicationContext());

		// Window features have to be requested before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		boolean isAutoLocked 	= preferences.getBoolean("AUTOLOCK", false);
		// Reads 3000 when the system setting is missing. The screen stays on unless AUTOLOCK is
		// true and the timeout is not -1. For example, AUTOLOCK true with a 60000 timeout adds no
		// flag, while AUTOLOCK false always adds it.
		int	  screenTimout = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 3000);
		/* screen time out is OFF or
		 * auto locked feature is disable
		 */
		if ( !isAutoLocked ||
			 screenTimout == -1 )
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		DisplayMetrics dm = getResources().getDisplayMetrics();

		final boolean isTabletSize = ViewUtil.isTablet(this);

		// Tablets get FitZoomLayout and other devices FillZoomLayout. The zoom controller maps the
		// 1280x720 video onto the display's pixel size.
		zoomController  = new ZoomController(isTabletSize
				? new FitZoomLayout() : new FillZoomLayout());
		zoomController.setVideoSize(si.getWidth(), si.getHeight());
		zoomController.setSurfaceSize(dm.widthPixels, dm.heightPixels);

		zoomPaddingManager = new StZoomPaddingManager(zoomController);

		layoutRoot = new DesktopLayoutRoot(this);
		layoutRoot.setZoomControl(zoomController);
		layoutRoot.setFocusable(true);
		layoutRoot.setFocusableInTouchMode(true);
		layoutRoot.requestFocus();
		// init creates the input mapper, so it has to run before setOnGenericMotionListener and
		// setOnKeyListener, which wrap their listeners with that mapper when the legacy or Xpad
		// condition holds.
		layoutRoot.init(si, handler);
		layoutRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		// Generic motion events need API level 12 or higher.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			genericMotionListener = new GenericMotionSupport();
			layoutRoot.setOnGenericMotionListener(genericMotionListener);
		}

		widgets = new DesktopLayoutWidgets(this);
		widgets.setFocusable(true);
		widgets.setFocusableInTouchMode(true);
		widgets.requestFocus();

		trackpad = new Trackpad(handler);
		// The trackpad shares the zoom controller and padding manager with the root's gesture pad.
		trackpad.init(layoutRoot, si, zoomController, zoomPaddingManager);
		trackpad.show();

		controlPanel = new ControlPanel(this, widgets, handler);
		controlPanel.setScaleMode(true);
		controlPanel.setTrackpad(trackpad);
		// Panel visibility changes feed the trackpad's bottom inset through controlPanelListener.
		controlPanel.setStateChangeListener(controlPanelListener);

		setContentView(layoutRoot);
		
		softkeyboard = new Softkeyboard(this, widgets, si.getType(), handler);
		softkeyboard.attachZoomControl(zoomController);
		// Keys pass through the control panel's wrapper around the soft keyboard, inside
		// GenericKeySupport, and the root may wrap the chain once more.
		layoutRoot.setOnKeyListener(new GenericKeySupport(controlPanel.wrapKeyListener(softkeyboard)));
		// onCreateInputConnection reads this keyboard, so it must be set before the root asks for
		// an input connection.
		layoutRoot.setSoftkeyboard(softkeyboard);

		toolbar = new ToolbarController(this, layoutRoot, handler, si, null, null);

		layoutRoot.addView(widgets, widgets.getDefaultLayoutParams());
		
		// Sandbox builds add a debug text field to the root.
		if (Common.isSandboxBuild()) {
			layoutRoot.addView(new DebugEditText(this), DebugEditText.getDefaultLayoutParams());
		}
	}

	/**
	 * Request code for the quit dialog; onCreateDialog returns null for every other id.
	 */
	private static final int DIALOG_QUIT_SESSION = 100;
	private static final int DIALOG_UNUSED = 104;

	/* Create and prepare the dialog box's when necessary */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog( final int id, final Bundle args ) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_QUIT_SESSION:
				// OK finishes the activity; Cancel only closes the dialog.
				dialog = new AlertDialog.Builder(this)
						.setIcon(R.drawable.ic_dialog_alert_holo_light)
						.setTitle(R.string.session_quit_title)
						.setMessage(R.string.session_quit_message)
						.setPositiveButton(R.string.ok_button,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface di, int which) {
										XPadTestActivity.this.finish();
									}
								})
						.setNegativeButton(R.string.cancel_button,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface di, int which) {
									}
								})
						.create();
				break;
		}
		return dialog;
	}

	/* Update the details before the dialog Box is shown */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog, final Bundle args) {
		super.onPrepareDialog( id, dialog, args );
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Each component writes its own keys into the same bundle; the root stores its Windows 8
		// flag under "mIsWin8Mode".
		layoutRoot.saveState(outState);
		controlPanel.saveState(outState);
    	toolbar.saveState(outState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Restores the same three components that onSaveInstanceState saved.
		layoutRoot.restoreState(savedInstanceState);
		controlPanel.restoreState(savedInstanceState);
		toolbar.restoreState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		// The soft keyboard is hidden whenever the activity leaves the foreground.
		softkeyboard.hideKeyboard();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the trackpad and unhooks the keyboard from the zoom controller once the
		// activity is destroyed.
		trackpad.destroy();
		softkeyboard.detachZoomControl();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Hides the keyboard and hands the new display size to the trackpad before the orientation
		// check, so this runs on every configuration change.
		softkeyboard.hideKeyboard();

		DisplayMetrics dm = getResources().getDisplayMetrics();

		trackpad.onScrollOffset(dm.widthPixels, dm.heightPixels);

		if (orientation == newConfig.orientation)
			return;
			
		else orientation = newConfig.orientation;
	}
	
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		// Runs once the window exists, so the observer can borrow the decor view's window token.
		windowSizeObserver.attach(this);
	}
	
	@Override
	public void onDetachedFromWindow()
	{
		// The overlay is removed before the activity's window goes away.
		windowSizeObserver.detach();
		
		super.onDetachedFromWindow();
	}
	
	/**
	 * Creates a gesture detector with the gesture handler that fits the
	 * device size.
	 * 
	 * @return the created gesture detector
	 */
	public GestureDetector createGestureDetector(final ServerInfoBean si,
			final ZoomController zoomController)
	{
		final GestureDetector detector = new GestureDetector(getApplicationContext());
		detector.setEnabled(true);

		// Tablets get a ZoomGestureHandler and other devices a GestureHandler. Both take the same
		// zoom controller and attach themselves to the detector.
		if (ViewUtil.isTablet(getApplicationContext()))
		{
			final ZoomGestureHandler handler = new ZoomGestureHandler(getApplicationContext(), si);
			handler.setZoomControl(zoomController);
			handler.attach(detector);
		}
		else
		{
			final GestureHandler handler = new GestureHandler(getApplicationContext(), si);
			handler.setZoomControl(zoomController);
			handler.attach(detector);
		}

		return detector;
	}
	
	private ControlPanel.ControlPanelStateChangeListener controlPanelListener = new ControlPanel.ControlPanelStateChangeListener()
	{
		@Override
		public void onStateChanged(ControlPanel view, boolean visible)
		{
			// The bottom inset equals the panel height while the panel is visible and drops to 0
			// when it is hidden, keyed by the panel's layout id.
			final int height = view.getPanelHeight();
			trackpad.updateBottomInset(R.layout.session_controlpanel, visible ? height : 0);
		}
		
	};

	@Override
	public void onBackPressed()
	{
		// Each step runs only if the one before did not consume the press, in this order:
		// keyboard, control panel, toolbar. For example, with the keyboard open, one press just
		// hides the keyboard. Only when nothing consumes the press does the quit dialog open.
		boolean isHandled = false;

		if (!isHandled)
			isHandled = softkeyboard.hideKeyboard();

		if (!isHandled)
			isHandled = controlPanel.hide();

        if (!isHandled)
            isHandled = toolbar.onBackPressed();
		
		if (!isHandled) {
			showDialog( DIALOG_QUIT_SESSION );
		}
	}
}
