/*
 * Bridges the Android soft keyboard to the remote side. Key events from the anchor view (onKey)
 * and characters from the input connection (handleChar) are sent through
 * JNILib.nativeSendKeyboardEvent, and each sent key is also passed to handleKey so that a held
 * hotkey on the HotkeyPanel is released on key-up. The hotkey bar's visibility is what
 * toggleKeyboard and hideKeyboard test. The keyboardType chosen by setKeyboardType or
 * toggleKeyboard decides the EditorInfo built in createInputConnection, and a change restarts
 * input on the anchor view. A PointerLabelView overlaid on the anchor layout follows pointer
 * positions once attachZoomControl registers it.
 */
package com.galsario.remote.hotkey;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import app.zoom.ZoomController;

import com.galsario.remote.JNILib;
import com.galsario.remote.utils.Common;

import session.control.ToolbarControl.KeyboardType;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Softkeyboard implements View.OnKeyListener, ComposingInputConnection.KeyInterceptor {
	private static final Logger logger = LoggerFactory.getLogger("ST-View");
	// key codes that are not forwarded to the remote side
	private static HashMap<Integer, Integer> suppressedKeyCodes = new HashMap<Integer, Integer>() {
		{
			put(KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_HOME);
		}
	};
	private Context context;
	private HotkeyPanel hotkeyBar;
	/**
	 * Maps characters to key events for the virtual keyboard, so handleChar can send a typed
	 * character as key events instead of text.
	 */
	private KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);

	private PointerLabelView composingView;
	private boolean isDesktopLayout = false;
	private View anchorView;
	private KeyboardType keyboardType = KeyboardType.KEYBOARD_TYPE_NORMAL;

	// known input methods that don't handle InputType properly
	ImeHint[] imeHints = new ImeHint[] {
		new ImeHint(this, "nuance", EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD),
		new ImeHint(this, "axt9", EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD),
		new ImeHint(this, ".SamsungKeypad", EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD),
		new ImeHint(this, "TouchPalIME", EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
		new ImeHint(this, "asus", EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
		new ImeHint(this, "swiftkey", EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
		new ImeHint(this, ".", EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS) // fallback for any other IME
	};

	public Softkeyboard(Context context, View view, int hotkeyMode, Handler handler) {
		this.context = context;
		anchorView = view;
		hotkeyBar = new HotkeyPanel(this.context, view, hotkeyMode);
		// Desktop layout is true only for hotkey mode 3, and it changes how space key-ups are
		// handled in handleKey.
		isDesktopLayout = (hotkeyMode == 3);

		composingView = new PointerLabelView(context);
		((RelativeLayout) view).addView(composingView, PointerLabelView.getDefaultLayoutParams());
	}

	public void attachZoomControl(ZoomController zoomctrl) {
		// Until this runs, composingView gets no pointer updates; detachZoomControl removes it
		// again.
		PointerPosition.getInstance().addObserver(composingView);
		composingView.setZoomControl(zoomctrl);
	}

	public void detachZoomControl() {
		PointerPosition.getInstance().deleteObserver(composingView);
	}

	public void toggleKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The bar's visibility is used as the keyboard's state, since the IME itself is not
		// queried here.
		if (hotkeyBar.isShown()) {
			imm.hideSoftInputFromWindow(anchorView.getWindowToken(), 0);
			hotkeyBar.hide();
		} else {
			// Opening always returns to the normal type, and restartInput is called only on a real
			// change.
			if (keyboardType != KeyboardType.KEYBOARD_TYPE_NORMAL) {
				keyboardType = KeyboardType.KEYBOARD_TYPE_NORMAL;
				imm.restartInput(anchorView);
			}
			imm.showSoftInput(anchorView, 0);
			hotkeyBar.show();
		}
	}

	public boolean hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(anchorView.getWindowToken(), 0);

		// The IME is hidden in every case; the result reports only whether the hotkey bar had been
		// visible.
		boolean isVisible = false;
		if (hotkeyBar.isShown()) {
			hotkeyBar.hide();
			isVisible = true;
		}

		return isVisible;
	}

	public void setKeyboardType(KeyboardType type) {
		setKeyboardTypeAndMode(type, ShowMode.MODE_BOTH);
	}

	public void setKeyboardTypeAndMode(KeyboardType type, ShowMode mode) {
		if (ShowMode.MODE_BOTH == mode || ShowMode.MODE_KEYBOARD == mode) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// MODE_HOTKEY leaves keyboardType unchanged, because the type is only applied in this
			// branch.
			if (keyboardType != type) {
				keyboardType = type;
				imm.restartInput(anchorView);
			}
			imm.showSoftInput(anchorView, 0);
		}

		// The bar is shown only if hidden and is never hidden here, so MODE_KEYBOARD leaves an
		// already visible bar in place.
		if ((ShowMode.MODE_BOTH == mode || ShowMode.MODE_HOTKEY == mode)	&& !hotkeyBar.isShown()) {
			hotkeyBar.show();
		}
	}

	@Override
	public boolean onKey(View inView, int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		// Key codes above the platform maximum are consumed without being sent or passed to
		// handleKey.
		if (keyCode <= KeyEvent.getMaxKeyCode()) {
			String characters = event.getCharacters();
			// When the event carries text rather than a key code, each code point is sent with
			// action 64 and no scan code. Stepping by code point keeps a surrogate pair together
			// as one event. Empty text is neither sent nor consumed.
			if (keyCode == KeyEvent.KEYCODE_UNKNOWN && characters != null) {
				if (!TextUtils.isEmpty(characters)) {
					for (int i = 0; i < characters.length(); ) {
						int codePoint = Character.codePointAt(characters, i);
						JNILib.nativeSendKeyboardEvent(64, codePoint, -1);
						i += Character.charCount(codePoint);
					}
					isConsumed = true;
				}
			} else if (!suppressedKeyCodes.containsKey(keyCode)) {
				// do this only when keycode is within
				// supported keycodes
				int scanCode = event.getScanCode();
				// The action is shifted by one for the native side: ACTION_DOWN 0 becomes 1 and
				// ACTION_UP 1 becomes 2.
				JNILib.nativeSendKeyboardEvent(event.getAction() + 1, keyCode, scanCode);
				isConsumed = true;
			}

			// Runs for every in-range key, including suppressed codes and text events, so a held
			// hotkey is released whatever was typed.
			handleKey(event.getKeyCode(), event.getAction());
		} else {
			// key codes beyond the known range are swallowed
			isConsumed = true;
		}
		return isConsumed;
	}

	@Override
	public boolean handleKey(int key, int event) {
		// Only key-ups matter, and only while a hotkey is held on the visible bar.
		if (isHotkeyActive()) {
			switch (event) {
				case KeyEvent.ACTION_UP:
					// Every key-up releases the hotkey except a space in desktop layout while Cmd
					// is held. For example, a space key-up with Cmd held in mode 3 keeps the
					// hotkey, while the same key-up in any other mode releases it.
					if ((key != KeyEvent.KEYCODE_SPACE)
							|| (!isDesktopLayout || !hotkeyBar.isCmdPressed())) {
						hotkeyBar.releaseHotkey();
						return true;
					}
					break;
			}
		}
		return false;
	}

	@Override
	public boolean handleChar(char c) {
		// make sure we are converting to lower case
		c = Character.toLowerCase(c);
		// Letters and space become key events only while a hotkey is active, so they combine with
		// the held hotkey as key codes. It returns true even when the map yields no events.
		if (isHotkeyActive() && ('a' <= c && c <= 'z' || c == ' ')) {
			char[] chars = { c };
			KeyEvent[] events = keyCharacterMap.getEvents(chars);
			if (events != null) {
				for (int i = 0; i < events.length; i++) {
					JNILib.nativeSendKeyboardEvent(events[i].getAction() + 1, events[i].getKeyCode(), -1);
					handleKey(events[i].getKeyCode(), events[i].getAction());
				}
			}
			return true;
		} else
			 if (c == '\n') {
				char[] chars = { c };
				KeyEvent[] events = keyCharacterMap.getEvents(chars);
				if (events != null) {
					for (int i = 0; i < events.length; i++) {
						JNILib.nativeSendKeyboardEvent(events[i].getAction() + 1, events[i].getKeyCode(), -1);
						handleKey(events[i].getKeyCode(), events[i].getAction());
					}
				}
				return true;
			}
		return false;
	}

	/**
	 * Is IME prediction disabled?
	 */
	private boolean isImePredictionEnabled() {
		final SharedPreferences settings = Common.getSharedPreferences(context);
		// The preference defaults to true, which makes this return false. applyImeHints then adds
		// no hint unless the preference was stored as false.
		return !settings.getBoolean("SP_KEY_IME_PREDICTION", true);
	}

	/**
	 * Try to apply some hint for the InputMethod to know whether it can use
	 * prediction/autocorrect or not.
	 */
	private void applyImeHints(EditorInfo outInfo) {
		if (!isImePredictionEnabled()) {
			return;
		}
		// The secure setting holds the id of the current default IME, which is matched below by
		// substring.
		String defaultIme = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);

		for (int i = 0; i < imeHints.length; i++) {
			ImeHint hint = imeHints[i];
			if (defaultIme.indexOf(hint.imeName) != -1) {
				// ORed in, so the class set by createInputConnection stays. For example, an id
				// containing "axt9" turns TYPE_CLASS_TEXT into text with the visible-password
				// variation.
				outInfo.inputType |= hint.imeFlag;
				break;
			}
		}
	}

	public InputConnection createInputConnection(View view, EditorInfo outInfo) {
		switch (keyboardType) {
			case KEYBOARD_TYPE_NORMAL:
				// default shares the normal case, so any unlisted type gets plain text. This is
				// the only case that applies IME hints.
				default :
					outInfo.inputType = InputType.TYPE_CLASS_TEXT;
	
					applyImeHints(outInfo);
	
					break;
				case KEYBOARD_TYPE_NUMBER:
					outInfo.inputType = InputType.TYPE_CLASS_NUMBER;
	
					break;
				case KEYBOARD_TYPE_URL:
					outInfo.inputType = InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_URI;
	
					break;
				case KEYBOARD_TYPE_PASSWORD:
					outInfo.inputType = InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD;
					break;
		}

		// Added after the switch, so every type gets it, including numbers.
		outInfo.inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		
		// The IME is kept out of its fullscreen extract editor. With NO_ENTER_ACTION, the DONE
		// action is not put on the enter key.
		outInfo.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN;
		outInfo.imeOptions |= EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		outInfo.imeOptions |= EditorInfo.IME_ACTION_DONE;

		// Committed text reaches onKey as key events of the view (BaseInputConnection's own
		// handling), which sends them and calls handleKey.
		return new KeyModeInputConnection(view, false);
	}

	/**
	 * Check if hotkey is active.
	 */
	public boolean isHotkeyActive() {
		// Both conditions are needed, so a pressed state on a hidden bar does not count.
		return (hotkeyBar.isShown() && hotkeyBar.isCommonHotkeyPressed());
	}

	public void onViewSizeChanged(int w, int h) {
		composingView.setBounds(w, h);
		// Re-sending the current position lets observers such as composingView place themselves
		// within the new bounds.
		PointerPosition.getInstance().notifyPosition();
	}

	/**
	 * What setKeyboardTypeAndMode shows: the system keyboard, the hotkey bar, or both.
	 */
	public enum ShowMode {
		MODE_BOTH,
		MODE_KEYBOARD,
		MODE_HOTKEY
	}

	/**
	 * An input type flag given to the editor when the default IME's id contains imeName.
	 */
	static final class ImeHint {
		final String imeName;
		final int imeFlag;

		ImeHint(Softkeyboard keyboard, String imeName, int imeFlag) {
			this.imeName = imeName;
			this.imeFlag = imeFlag;
		}
	}
}
