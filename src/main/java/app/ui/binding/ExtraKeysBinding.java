/*
 * Binds a layout whose root view is itself an ExtraKeysView. There are no children to look up, so
 * the single exposed field and getRoot return the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galsario.remote.AppResources;
import com.galsario.terminal.view.extrakeys.ExtraKeysView;

public final class ExtraKeysBinding implements ViewBinding {
    @NonNull
    private final ExtraKeysView root;

    @NonNull
    public final ExtraKeysView terminalToolbarExtraKeys;

    private ExtraKeysBinding(@NonNull ExtraKeysView root,
            @NonNull ExtraKeysView terminalToolbarExtraKeys) {
        this.root = root;
        this.terminalToolbarExtraKeys = terminalToolbarExtraKeys;
    }

    @Override
    @NonNull
    public ExtraKeysView getRoot() {
        return root;
    }

    @NonNull
    public static ExtraKeysBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExtraKeysBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // No id lookup can fail for this layout, so inflation either yields a usable binding or
        // fails on the cast in bind.
        View root = inflater.inflate(AppResources.Layout2.extra_keys, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ExtraKeysBinding bind(@NonNull View rootView) {
        // The explicit null check gives a NullPointerException with a clear message before the
        // cast. A non-null view of another type fails the cast with ClassCastException instead.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        ExtraKeysView terminalToolbarExtraKeys = (ExtraKeysView) rootView;

        // Both constructor arguments are the same reference, so terminalToolbarExtraKeys and
        // getRoot are interchangeable.
        return new ExtraKeysBinding(terminalToolbarExtraKeys, terminalToolbarExtraKeys);
    }
}
