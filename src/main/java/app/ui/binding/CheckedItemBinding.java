/*
 * Wraps the checked_item_text layout, whose root view is itself the single CheckedTextView, so no
 * child lookup is needed. inflate creates the view and bind only casts it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galsario.remote.R;

public final class CheckedItemBinding implements ViewBinding {
    @NonNull
    private final CheckedTextView rootView;

    @NonNull
    public final CheckedTextView text;

    private CheckedItemBinding(@NonNull CheckedTextView rootView, @NonNull CheckedTextView text1) {
        this.rootView = rootView;
        this.text = text1;
    }

    @Override
    @NonNull
    public CheckedTextView getRoot() {
        return rootView;
    }

    @NonNull
    public static CheckedItemBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root and text fields point to the same object. A root of any other type throws
        // ClassCastException.
        CheckedTextView checkedTextView = (CheckedTextView) rootView;
        return new CheckedItemBinding(checkedTextView, checkedTextView);
    }

    @NonNull
    public static CheckedItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CheckedItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false still lets a non-null parent supply layout parameters.
        // Attaching is done separately below, and it needs a non-null parent when attachToParent
        // is true.
        View root = inflater.inflate(R.layout.checked_item_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
