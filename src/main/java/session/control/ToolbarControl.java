/*
 * Declares a component whose init receives a Context, an anchor ViewGroup, option bits and a set
 * of handlers, listeners and shared state objects, and returns a boolean. Its other methods show,
 * hide and query keyboards, take orientation and activity events, and report keyboard size.
 * ToolbarMode encodes which keyboards a mode covers as OR-ed single-bit flags.
 */
package session.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.ViewGroup;

import app.keyboard.KeyboardHost;
import app.keyboard.KeyboardInputHandler;
import com.galsario.remote.keyboard.KeyBitSet;
import com.galsario.remote.session.SessionView;
import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.toolbar.ToolbarStates;

import control.VisibilityListener;

public interface ToolbarControl
{
	
	/**
	 * Each non-zero constant is a distinct single bit, so modes combine with | and are tested with
	 * &.
	 */
	public static final int MODE_NONE = 0x00;
	public static final int MODE_SYSTEM = 0x02;
	public static final int MODE_TOOLBAR = 0x04;
	public static final int MODE_CUSTOMIZED = 0x08;

	public void setKeyCount(int keyCode, int count);
	
	public boolean init(Context context, ViewGroup toolbar_anchor, int options, KeyboardInputHandler keyboard_input_handler, SessionView.ViewPressListener overlaysView_pressHandler, Handler session_evt_handle, SessionControl sessionControl, ToolbarStates.SingleIntState frameBorder_state, SessionInputListener sessionInputListener, KeyBitSet key_bit_set);
	
	public void release(Context context);
	
	public void onOrientationChanged(int mode);
	
	public void setKeyboardListener(KeyboardHost.PressListener listener);
	
	public void setVisibilityListener(VisibilityListener listener);
	
	public void hideAllKeyboards();
	
	public void showToolbarAndSystem();
	
	public void onActivityCreated(Activity activity);
	
	public void onActivityDestroyed(Activity activity);
	
	public boolean isKeyboardShown(ToolbarMode mode);
	
	public KeyboardInputHandler getSystemKeyboardView();
	
	public void showToolbarAndCustomized();

	public Point getKeyboardSize(int mFrameMode);
	
	public enum ToolbarMode
	{
		NONE(MODE_NONE),
		SYSTEM(MODE_SYSTEM),
		TOOLBAR(MODE_TOOLBAR),
		CUSTOMIZED(MODE_CUSTOMIZED),
		SYSTEM_TOOLBAR(MODE_SYSTEM|MODE_TOOLBAR),
		CUSTOMIZED_TOOLBAR(MODE_CUSTOMIZED|MODE_TOOLBAR),
		ALL(MODE_SYSTEM|MODE_TOOLBAR|MODE_CUSTOMIZED); 
		private ToolbarMode(int value)
		{
			this.value = value;
		}
		
		private final int value;
		
		/**
		 * Returns true when the two modes share any bit, not only when mode is a subset.
		 * SYSTEM_TOOLBAR (0x06).includes(TOOLBAR, 0x04) gives 0x04 > 0, so true, and SYSTEM
		 * (0x02).includes(SYSTEM_TOOLBAR) gives 0x02, also true. Any pair involving NONE gives 0,
		 * and a null mode gives false.
		 */
		public boolean includes(ToolbarMode mode)
		{
			if( mode == null )
				return false;
			
			return (mode.value & this.value) > 0;
		}
	}
	
	public enum KeyboardType
	{
		KEYBOARD_TYPE_NORMAL,
		KEYBOARD_TYPE_URL,
		KEYBOARD_TYPE_PASSWORD,
		KEYBOARD_TYPE_NUMBER;	
	}
}
