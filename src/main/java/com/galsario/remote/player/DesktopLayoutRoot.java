package com.galsario.remote.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.RelativeLayout;

import app.zoom.ZoomController;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.hotkey.Softkeyboard;
import com.galsario.remote.session.gesture.GesturePad;
import com.galsario.remote.utils.Common;
import com.galsario.remote.xpad.input.mapping.PadInputMapper;
import com.galsario.remote.xpad.input.mapping.PadInputMapperImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * DesktopLayoutRoot is the top-level root view contains remote desktop view and widgets.
 * 
 * <p>
 * DesktopLayoutRoot's responsibility is
 * <ol>
 * <li>Manage the gesture events.
 * <li>Provide soft-keyboard editor.
 * </ol>
 */
public class DesktopLayoutRoot extends RelativeLayout
{
	private static final Logger logger = LoggerFactory.getLogger("ST-View");
	private final GesturePad gesturePad = new GesturePad();
	private PadInputMapper inputMapper;
	private Softkeyboard softkeyboard;
	private OnTouchListener touchListener;
	private boolean controlEnabled = true;

	public DesktopLayoutRoot(Context context)
	{
		super(context);
	}

	/**
	 * Creates the input mapper and initializes the gesture pad.
	 */
	public void init(final ServerInfoBean si, final Handler handler)
	{
		// The listener setters wrap listeners with this mapper when mapping applies, so init must
		// run before them.
		inputMapper = new PadInputMapperImpl();
		gesturePad.init(this, handler, si);
	}

	public void setSoftkeyboard(Softkeyboard softkeyboard)
	{
		this.softkeyboard = softkeyboard;
	}

	@Override
	public void setOnGenericMotionListener(OnGenericMotionListener l)
	{
		// On legacy builds, or when input mapping is enabled, events pass through the pad input
		// mapper before reaching l. Otherwise l is installed as given.
		super.setOnGenericMotionListener((Common.isLegacyBuild() || FeatureViewModel.getInstance().getFeatureSet().isXpadEnabled()) ? inputMapper.wrap(l) : l);
	}

	@Override
	public void setOnKeyListener(OnKeyListener l)
	{
		// Keys follow the same wrapping rule as generic motion events.
		super.setOnKeyListener((Common.isLegacyBuild() || FeatureViewModel.getInstance().getFeatureSet().isXpadEnabled()) ? inputMapper.wrap(l) : l);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
		// The soft keyboard supplies the editor connection, so setSoftkeyboard must be called
		// before this view can take IME focus.
		return softkeyboard.createInputConnection(DesktopLayoutRoot.this, outAttrs);
	}

	public void saveState(Bundle state)
	{
		// The key must match restoreState. A missing key restores as false.
		state.putBoolean("mIsWin8Mode", gesturePad.isWin8Mode());
	}

	public void restoreState(Bundle savedInstanceState)
	{
		gesturePad.setWin8Mode(savedInstanceState.getBoolean("mIsWin8Mode"));
	}

	public void setWin8Mode(boolean win8Mode)
	{
		gesturePad.setWin8Mode(win8Mode);
	}

	public void setZoomControl(ZoomController zoomController)
	{
		gesturePad.setZoomControl(zoomController);
	}

	/**
	 * In multi-touch mode the pad sends touches to the computer as touches, as in Windows 8 mode.
	 */
	public void setMultiTouchMode(boolean multiTouch)
	{
		gesturePad.setWin8Mode(multiTouch);
	}

	/**
	 * Without control (viewer mode) the root's own touch listener, the one that drives the
	 * computer, is taken off; the views over the desktop still get their touches.
	 */
	public void setControlEnabled(boolean enabled)
	{
		controlEnabled = enabled;
		super.setOnTouchListener(enabled ? touchListener : null);
	}

	@Override
	public void setOnTouchListener(OnTouchListener l)
	{
		touchListener = l;
		super.setOnTouchListener(controlEnabled ? l : null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE)
		{
			return super.dispatchTouchEvent(event);
		}
		else
		{
			return super.dispatchTouchEvent(event);
		}
	}

	public GesturePad getGesturePad()
	{
		return gesturePad;
	}
}
