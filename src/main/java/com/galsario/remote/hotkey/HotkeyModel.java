/*
 * Holds, per view id, the key-code array and the latched or pressed flag that HotkeyController
 * reads and writes; HotkeyPanel fills both while walking its layout.
 */
package com.galsario.remote.hotkey;

import java.util.HashMap;
import java.util.Map;

public class HotkeyModel {
	
	private Map<Integer, int[]> mHotkeyCodeMap = new HashMap<Integer, int[]>();
	private Map<Integer, Boolean> mHotkeyStatus = new HashMap<Integer, Boolean>();
	
	public HotkeyModel(int serverType) {
	}
	
	public boolean getKeyStatus(int keyId) {
		return mHotkeyStatus.get(keyId);
	}
	
	public void setKeyStatus(int keyId, boolean status) {
		mHotkeyStatus.put(keyId, status);
	}	

	public int[] getKeyCode(int keyId) {
		return mHotkeyCodeMap.get(keyId);
	}
	
	public void setKeyCode(int keyId, int[] keyCode) {
		mHotkeyCodeMap.put(keyId, keyCode);
	}
}
