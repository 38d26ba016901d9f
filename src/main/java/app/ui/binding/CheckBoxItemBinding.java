/*
 * Wraps the check_box_item layout, a LinearLayout root holding one required CheckBox, in a typed
 * holder. inflate builds the view tree and passes it to bind, which finds the child and builds the
 * holder. Callers that already have the view can call bind directly.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class CheckBoxItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CheckBox checkBox;

    private CheckBoxItemBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbCheck) {
        this.rootView = rootView;
        this.checkBox = cbCheck;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CheckBoxItemBinding bind(@NonNull View rootView) {
        String missingId;
        int id;
        id = R.id.cb_check;
        // The search runs beneath rootView. A missing cb_check child is reported by its resource
        // name instead of being stored as null, so checkBox is never null once the holder is
        // built.
        CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
        if (checkBox == null) {
            missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast assumes the layout's root is a LinearLayout. Any other root type throws
        // ClassCastException here.
        return new CheckBoxItemBinding((LinearLayout) rootView, checkBox);
    }

    @NonNull
    public static CheckBoxItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CheckBoxItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.check_box_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
