/*
 * Shows a popup hotkey bar over a parent view and connects its views to the hotkey logic. The
 * constructor inflates a layout chosen by serverType, creates a HotkeyModel and a
 * HotkeyController, registers itself as the controller's observer, and walks the layout so each
 * HotkeyImage stores its key codes in the model. Touches on HotkeyImage views go to the
 * controller; touches on other image views are passed through to the parent view. Status updates
 * from the controller come back through update, which sets pressed state or visibility and hides
 * the panel when the keyboard key is released.
 */
package com.galsario.remote.hotkey;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galsario.remote.v2.R;

import java.util.Observable;
import java.util.Observer;

public class HotkeyPanel implements Observer {
	static final String TAG = "HotKey";
	static final boolean DEBUG = false;
	
	private Context mContext;
	private HotkeyModel mHotkeyModel;
	private HotkeyController mHotkeyController;	
	private PopupWindow mHotkeyPopWin;	
	private View mHotkeyView;
	private View mParentView;
	
	public HotkeyPanel(Context context, View parentView, int serverType) {
		int layoutId;
		mContext = context;
		// A serverType of 3 selects hotkey_panel_mac; any other value uses hotkey_panel.
		if (serverType == 3) {
			layoutId = R.layout.hotkey_panel_mac ;
		} else {
			layoutId = R.layout.hotkey_panel;
		}		
		mHotkeyView = ((Activity) context).getLayoutInflater().inflate(layoutId, null);		
		mHotkeyModel = new HotkeyModel(serverType);
		mHotkeyController = new HotkeyController();
		// Registration happens before init so every status change the controller makes reaches
		// update.
		mHotkeyController.registerObserver(this);
		mParentView = parentView;
		init();
	}
	
	private void init() {
		findAndInitViews(mHotkeyView);
	}	
	
	/**
	 * Walks the view tree depth first; each HotkeyImage gets its codes and a false status stored
	 * under its id, and plain ImageViews get the listener only for pass-through.
	 */
	private void findAndInitViews(View v) {
		int count;
		try {
			if (v instanceof ViewGroup) {
				count = ((ViewGroup) v).getChildCount();
				for(int i=0; i<count; i++) {
					View nextView = ((ViewGroup)v).getChildAt(i);
					findAndInitViews(nextView);			
				}
			} else if (v instanceof HotkeyImage) {
				int keyId = v.getId();
				HotkeyImage hotkeyImg = (HotkeyImage) v;
				mHotkeyModel.setKeyCode(keyId, hotkeyImg.getKeyCode());
				// Seeding false gives every registered key an entry, so later status reads find a
				// stored value.
				mHotkeyModel.setKeyStatus(keyId, false);
				v.setOnTouchListener(mOnTouchListener);			
			} else if (v instanceof ImageView) {
				v.setOnTouchListener(mOnTouchListener);				
			}			
		} catch (Exception e) {
			
		}
	}
	
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {		
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			boolean rst = true;
			int keyId = v.getId();			
			// Touches on key images are always reported as consumed, since rst stays true.
			if (v instanceof HotkeyImage) {				
				mHotkeyController.onKeyPress(mHotkeyModel, e, keyId);
			} else {
				// Forward touches on other views to the parent view in screen coordinates
				int[] location = new int[2];
				float x = e.getX();
				float y = e.getY();
				v.getLocationOnScreen(location);
				// The event is shifted in place by the view's screen position: a touch at (10, 5)
				// on a view located at (100, 50) is dispatched at (110, 55).
				e.setLocation(location[0] + x, location[1] + y);
				rst = mParentView.dispatchTouchEvent(e);				
			}
			return rst;
		}
	};		
	
	// Invoked by HotkeyController when a key or bar view changes state
	@Override
	public void update(Observable observable, Object object) {
		if (object != null) {
			HotkeyController.HotkeyStatus hotkeyStatus = (HotkeyController.HotkeyStatus) object;
			int viewId = hotkeyStatus.keyId;
			boolean isVisible = hotkeyStatus.isVisible;
			View v = mHotkeyView.findViewById(viewId);
			if (v instanceof HotkeyImage) {
				v.setPressed(isVisible);
			} else {
				// Ids that are not key images are bars, which show or hide instead of changing
				// pressed state.
				v.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			}
			
			// The soft keyboard is hidden first; hide then releases latched modifiers, which calls
			// update again for those keys while the popup is still set.
			if (viewId == R.id.key_keyboard && !hotkeyStatus.isVisible) {
				InputMethodManager m = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(mParentView.getWindowToken(), 0);
				hide();
			}
		}
	}
	
	/**
	 * Shown state is tracked only by whether a popup reference exists.
	 */
	public boolean isShown() {
		return mHotkeyPopWin != null;
	}
	
	public void show() {
		// Each show starts from the common bar with the combo, function and direction bars hidden.
		mHotkeyView.findViewById(R.id.hotkeybar_common).setVisibility(View.VISIBLE);
		mHotkeyView.findViewById(R.id.hotkeybar_combo).setVisibility(View.GONE);
		mHotkeyView.findViewById(R.id.hotkeybar_function).setVisibility(View.GONE);
		mHotkeyView.findViewById(R.id.hotkeybar_direction).setVisibility(View.GONE);
		
		// A new popup spanning the full width is created on each show and placed at the top left
		// of the parent's window.
		mHotkeyPopWin = new PopupWindow(mHotkeyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mHotkeyPopWin.showAtLocation(mParentView, Gravity.LEFT | Gravity.TOP, 0, 0);			
	}
	
	public void hide() {
		if (mHotkeyPopWin != null) {			
			// Latched modifiers are released before dismissing so their key-up events are still
			// sent.
			releaseHotkey();
			mHotkeyPopWin.dismiss();
			mHotkeyPopWin = null;
		}
	}	
	
	public void releaseHotkey() {
		mHotkeyController.releasePressedKey(mHotkeyModel);
	}
	
	/**
	 * True when any of the four modifiers is latched.
	 */
	public boolean isCommonHotkeyPressed() {
		return mHotkeyModel.getKeyStatus(R.id.key_shift) || 
				mHotkeyModel.getKeyStatus(R.id.key_ctrl) ||
				mHotkeyModel.getKeyStatus(R.id.key_cmd) ||
				mHotkeyModel.getKeyStatus(R.id.key_alt_or_opt);
	}

	public boolean isCmdPressed() {
		return mHotkeyModel.getKeyStatus(R.id.key_cmd);
	}
}
