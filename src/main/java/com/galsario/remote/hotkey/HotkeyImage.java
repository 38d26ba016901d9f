package com.galsario.remote.hotkey;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.galsario.remote.pad.v2.R;

/**
 * A key of the hotkey panel. Its key codes (attribute keyCodes: Android key codes separated by
 * commas, sent in that order) are what HotkeyPanel registers for the view's id.
 */
public class HotkeyImage extends AppCompatImageView {
    private final int[] keyCode;

    public HotkeyImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HotkeyImage);
        final String codes = a.getString(R.styleable.HotkeyImage_keyCodes);
        a.recycle();

        final String[] parts = TextUtils.isEmpty(codes) ? new String[0] : codes.split(",");
        keyCode = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            keyCode[i] = Integer.parseInt(parts[i].trim());
        }
    }

    public int[] getKeyCode() {
        return keyCode;
    }
}
