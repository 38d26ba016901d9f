/*
 * Turns touch events on hotkey views into native keyboard events and view-state notifications.
 * onKeyPress hands each event to updateKeyStatus, which reads the key codes and pressed flags held
 * in HotkeyModel, decides by action and view id what to send through JNILib, and broadcasts
 * HotkeyStatus objects to every registered observer. Modifier keys latch across touches, while
 * ordinary keys press on down and release on up. Several keys also clear the latched modifiers
 * through releasePressedKey, and bar-switch keys change which bars are shown when released.
 */
package com.galsario.remote.hotkey;

import android.database.Observable;
import android.view.MotionEvent;

import com.galsario.remote.JNILib;
import com.galsario.remote.v2.R;

import java.util.Observer;

public class HotkeyController extends Observable {
	static final String TAG = "HotKey";
	static final boolean DEBUG = false;	
	
	/**
	 * Payload sent to observers: a view id plus a flag that HotkeyPanel applies as pressed state
	 * for key images and as visibility for any other view.
	 */
	public static class HotkeyStatus {
		public int keyId;
		public boolean isVisible;
		public HotkeyStatus(int _keyId, boolean _isVisible) {
			this.keyId = _keyId;
			this.isVisible = _isVisible;
		}
	}	
	
	public void onKeyPress(HotkeyModel hotkeyModel, MotionEvent e, int keyId) {
		updateKeyStatus(hotkeyModel, e, keyId);
	}
	
	/**
	 * Each entry of the inherited observer list is cast to java.util.Observer, so only such
	 * observers may be registered; the observable argument is always null.
	 */
	private void invalidView(int viewId, boolean isVisible) {
		for (Object o : mObservers) {
			Observer observer = (Observer) o;
			observer.update(null, new HotkeyStatus(viewId, isVisible));
		}
	}	
	
	private void updateKeyStatus(HotkeyModel hotkeyModel, MotionEvent e, int keyId) {
		// keyCode is null for ids with no stored codes, and sendKeyEvent then sends nothing for
		// them.
		int[] keyCode = hotkeyModel.getKeyCode(keyId);
		
		int eventAction = e.getActionMasked();
				
		if (eventAction == MotionEvent.ACTION_DOWN) {
			switch (keyId) {
			case R.id.key_shift:
			case R.id.key_ctrl:
			case R.id.key_alt_or_opt:
			case R.id.key_cmd: {
				// Modifier keys toggle between pressed and released on each touch
				boolean status = hotkeyModel.getKeyStatus(keyId) ? false : true;
				hotkeyModel.setKeyStatus(keyId, status);
				invalidView(keyId, status);
				// Latching sends key-down (1) for every code and unlatching sends key-up (2); the
				// first tap on Shift sends its down, the second tap its up.
				sendKeyEvent((status ? 1 : 2), keyCode);
				break;
			}
			case R.id.key_keyboard:
				invalidView(keyId, true);
				break;
			// These two latch and show pressed on down, but send their native event only on
			// release.
			case R.id.key_cmd_l:
			case R.id.key_ctrl_alt_del:
				hotkeyModel.setKeyStatus(keyId, true);
				invalidView(keyId, true);
				break;
			// Ordinary keys, including bar-switch keys, latch, show pressed and send key-down for
			// all their codes.
			default:
				hotkeyModel.setKeyStatus(keyId, true);
				invalidView(keyId, true);
				sendKeyEvent(1, keyCode);
				break;
			}
		} else if (eventAction == MotionEvent.ACTION_UP) {
			switch (keyId) {
			case R.id.key_common_more:
				invalidView(keyId, false);
				// Releasing key_common_more hides the common bar and shows the combo bar;
				// key_combo_back below reverses this.
				invalidView(R.id.hotkeybar_combo, true);
				invalidView(R.id.hotkeybar_common, false);	
				break;
			case R.id.key_function:
				invalidView(keyId, false);
				invalidView(R.id.hotkeybar_combo, false);
				invalidView(R.id.hotkeybar_function, true);
				break;
			case R.id.key_function_back:
				invalidView(keyId, false);
				invalidView(R.id.hotkeybar_combo, true);
				invalidView(R.id.hotkeybar_function, false);
				break;
			case R.id.key_direction:
				invalidView(keyId, false);
				invalidView(R.id.hotkeybar_combo, false);
				invalidView(R.id.hotkeybar_direction, true);
				break;
			case R.id.key_direction_back:
				invalidView(keyId, false);
				invalidView(R.id.hotkeybar_combo, true);
				invalidView(R.id.hotkeybar_direction, false);
				break;				
			case R.id.key_combo_back:
				invalidView(keyId, false);
				invalidView(R.id.hotkeybar_combo, false);
				invalidView(R.id.hotkeybar_common, true);
				break;
			case R.id.key_keyboard: {
				// Modifiers are released first; the false status for key_keyboard then makes
				// HotkeyPanel hide the soft keyboard and the panel.
				releasePressedKey(hotkeyModel);
				invalidView(keyId, false);
				break;
			}
			
			case R.id.key_esc: {
				hotkeyModel.setKeyStatus(keyId, false);
				invalidView(keyId, false);
				sendKeyEvent(2, keyCode);
				// After Esc's own key-up, every latched modifier is released too, so one Esc ends
				// a modifier combination.
				releasePressedKey(hotkeyModel);
				break;
			}
			
			case R.id.key_cmd_l: {
				hotkeyModel.setKeyStatus(keyId, false);
				invalidView(keyId, false);
				// Bypasses the key-code array and passes 66 and 2 straight to the native call;
				// key_ctrl_alt_del passes 66 and 1.
				JNILib.nativeSendKeyboardEvent(66, 2);
			    break;
			}
			
			case R.id.key_ctrl_alt_del: {
				hotkeyModel.setKeyStatus(keyId, false);
				invalidView(keyId, false);
				JNILib.nativeSendKeyboardEvent(66, 1);
				break;
			}
			
			case R.id.key_tab: {
				hotkeyModel.setKeyStatus(keyId, false);
				invalidView(keyId, false);
				sendKeyEvent(2, keyCode);
				// While Alt stays latched the modifiers are kept, so Tab can be tapped repeatedly
				// under the same held Alt.
				if (!hotkeyModel.getKeyStatus(R.id.key_alt_or_opt)) {
					releasePressedKey(hotkeyModel);
				}
				break;
			}
			
			case R.id.key_tab_mac: {
				hotkeyModel.setKeyStatus(keyId, false);
				invalidView(keyId, false);
				sendKeyEvent(2, keyCode);
				// Same as key_tab, but Cmd is the modifier that keeps the others latched.
				if (!hotkeyModel.getKeyStatus(R.id.key_cmd)) {
					releasePressedKey(hotkeyModel);
				}
				break;
			}	
			
			case R.id.key_del: {
				hotkeyModel.setKeyStatus(keyId, false);
				invalidView(keyId, false);
				// With Ctrl and Alt both latched, the native call sends Ctrl+Alt+Del before the Del
				// key-up.
				if (hotkeyModel.getKeyStatus(R.id.key_ctrl) && hotkeyModel.getKeyStatus(R.id.key_alt_or_opt)) {					
					JNILib.nativeSendKeyboardEvent(66, 1);
				}
				sendKeyEvent(2, keyCode);
				releasePressedKey(hotkeyModel);
				break;
			}
			
			// Modifiers ignore release because their down event already toggled them.
			case R.id.key_shift:				
			case R.id.key_cmd:				
			case R.id.key_ctrl:				
			case R.id.key_alt_or_opt:
				break;
				
			default:
				hotkeyModel.setKeyStatus(keyId, false);
				invalidView(keyId, false);
				sendKeyEvent(2, keyCode);
				break;
			}
		}
	}
	
	/**
	 * For each latched modifier, in the order Shift, Ctrl, Cmd, Alt, unlatches it, clears its
	 * pressed view and sends its key-up; modifiers not latched send nothing, so a second call does
	 * nothing.
	 */
	public void releasePressedKey(HotkeyModel hotkeyModel) {
		if (hotkeyModel.getKeyStatus(R.id.key_shift)) {
			hotkeyModel.setKeyStatus(R.id.key_shift, false);
			invalidView(R.id.key_shift, false);	
			sendKeyEvent(2, hotkeyModel.getKeyCode(R.id.key_shift));
		}
			
		if (hotkeyModel.getKeyStatus(R.id.key_ctrl)) {
			hotkeyModel.setKeyStatus(R.id.key_ctrl, false);
			invalidView(R.id.key_ctrl, false);
			sendKeyEvent(2, hotkeyModel.getKeyCode(R.id.key_ctrl));
		}
			
		if (hotkeyModel.getKeyStatus(R.id.key_cmd)) {
			hotkeyModel.setKeyStatus(R.id.key_cmd, false);
			invalidView(R.id.key_cmd, false);
			sendKeyEvent(2, hotkeyModel.getKeyCode(R.id.key_cmd));
		}
			
		if (hotkeyModel.getKeyStatus(R.id.key_alt_or_opt)) {
			hotkeyModel.setKeyStatus(R.id.key_alt_or_opt, false);
			invalidView(R.id.key_alt_or_opt, false);	
			sendKeyEvent(2, hotkeyModel.getKeyCode(R.id.key_alt_or_opt));
		}		
	}
	
	// action: 1 = key down, 2 = key up
	private void sendKeyEvent(int action, int[] keys) {
		// Every code is sent in array order with the same action, so for a two-code key both
		// key-down and key-up go out first code then second.
		int codeLen;
		if (keys == null) return;
		codeLen = keys.length;
		for (int i=0; i < codeLen; i++) {
			JNILib.nativeSendKeyboardEvent(action, keys[i]);
		}
	}
}
