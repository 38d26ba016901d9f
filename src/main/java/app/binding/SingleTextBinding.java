/*
 * Binds the single text layout, whose root is itself an AppCompatTextView, so the binding has no
 * child fields and getRoot returns that text view directly. inflate creates the view detached,
 * optionally adds it to the parent, and then bind checks for null and casts.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.galsario.remote.pad.v2.R;

public final class SingleTextBinding implements ViewBinding {
    @NonNull
    private final AppCompatTextView rootView;

    private SingleTextBinding(@NonNull AppCompatTextView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public AppCompatTextView getRoot() {
        return rootView;
    }

    @NonNull
    public static SingleTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SingleTextBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.single_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SingleTextBinding bind(@NonNull View rootView) {
        // With no child lookups, this check is the only guard against a null root; a non-null view
        // that is not an AppCompatTextView fails at the cast instead.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new SingleTextBinding((AppCompatTextView) rootView);
    }
}
