package com.galsario.remote.session.input;

import android.view.KeyEvent;

public class KeyCodeNames {

    public static String keyCodeName(int keyCode) {
        return KeyEvent.keyCodeToString(keyCode);
    }
}
