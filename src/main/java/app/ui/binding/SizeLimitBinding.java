/*
 * Binds the size_limit layout: a NestedScrollView root with an EditText for the limit, a hints
 * TextView and a unit TextView. inflate produces the view tree and hands it to bind. bind resolves
 * the three children in order and wraps them with the root, throwing if any is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class SizeLimitBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final EditText sizeLimitEdit;

    @NonNull
    public final TextView sizeLimitHints;

    @NonNull
    public final TextView sizeUnit;

    private SizeLimitBinding(@NonNull NestedScrollView rootView, @NonNull EditText sizeLimitEdit,
            @NonNull TextView sizeLimitHints, @NonNull TextView sizeUnit) {
        this.rootView = rootView;
        this.sizeLimitEdit = sizeLimitEdit;
        this.sizeLimitHints = sizeLimitHints;
        this.sizeUnit = sizeUnit;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static SizeLimitBinding bind(@NonNull View rootView) {
        String missingId;
        int id;
        // The chain runs size_limit_edit, then size_limit_hints, then size_unit. Whichever first
        // returns null leaves its id in id for the message.
        id = R.id.size_limit_edit;
        EditText sizeLimitEdit = ViewBindings.findChildViewById(rootView, id);
        if (sizeLimitEdit != null) {
            id = R.id.size_limit_hints;
            TextView sizeLimitHints = ViewBindings.findChildViewById(rootView, id);
            if (sizeLimitHints != null) {
                id = R.id.size_unit;
                TextView sizeUnit = ViewBindings.findChildViewById(rootView, id);
                if (sizeUnit != null) {
                    // The root must be a NestedScrollView. Another root type throws
                    // ClassCastException even after all children were found.
                    return new SizeLimitBinding((NestedScrollView) rootView, sizeLimitEdit, sizeLimitHints, sizeUnit);
                }
            }
        }
        // getResourceName turns the int id into a readable name such as package:id/size_unit. It
        // throws Resources.NotFoundException if the resources do not know the id.
        missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SizeLimitBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SizeLimitBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.size_limit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
