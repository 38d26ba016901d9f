/*
 * Wraps the keyboard layout, whose root is itself the StKeyboardView. bind therefore performs no
 * id lookups, and rootView and keyboard refer to the same object. A root of any other type fails
 * the cast in bind.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.R;

import com.galsario.remote.keyboard.mvp.view.impl.StKeyboardView;

public final class KeyboardBinding implements ViewBinding {
    @NonNull
    private final StKeyboardView rootView;

    @NonNull
    public final StKeyboardView keyboard;

    private KeyboardBinding(@NonNull StKeyboardView rootView, @NonNull StKeyboardView keyboard) {
        this.rootView = rootView;
        this.keyboard = keyboard;
    }

    @Override
    @NonNull
    public StKeyboardView getRoot() {
        return rootView;
    }

    @NonNull
    public static KeyboardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static KeyboardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // If attachToParent is true, parent must be non-null, because addView is called on it.
        View root = inflater.inflate(R.layout.keyboard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static KeyboardBinding bind(@NonNull View rootView) {
        // This check is explicit because the annotation is not enforced at run time. The exception
        // message is just the parameter name.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any other view type throws ClassCastException here.
        StKeyboardView keyboard = (StKeyboardView) rootView;

        return new KeyboardBinding((StKeyboardView) rootView, keyboard);
    }
}
