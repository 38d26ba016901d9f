/*
 * Binds the time_limit layout, whose NestedScrollView root contains a time limit EditText, a hints
 * TextView and a unit TextView. inflate creates the tree and returns bind's result. bind looks the
 * three children up in order and throws on the first one it cannot find.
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

public final class TimeLimitBinding2 implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final EditText timeLimitEdit;

    @NonNull
    public final TextView timeLimitHints;

    @NonNull
    public final TextView unit;

    private TimeLimitBinding2(@NonNull NestedScrollView rootView, @NonNull EditText timeLimitEdit,
            @NonNull TextView timeLimitHints, @NonNull TextView unit) {
        this.rootView = rootView;
        this.timeLimitEdit = timeLimitEdit;
        this.timeLimitHints = timeLimitHints;
        this.unit = unit;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static TimeLimitBinding2 bind(@NonNull View rootView) {
        String missingId;
        int id;
        // Example: time_limit_edit exists but time_limit_hints does not. Then unit is never
        // searched for, and id is R.id.time_limit_hints when the throw is reached.
        id = R.id.time_limit_edit;
        EditText timeLimitEdit = ViewBindings.findChildViewById(rootView, id);
        if (timeLimitEdit != null) {
            id = R.id.time_limit_hints;
            TextView timeLimitHints = ViewBindings.findChildViewById(rootView, id);
            if (timeLimitHints != null) {
                id = R.id.unit;
                TextView unit = ViewBindings.findChildViewById(rootView, id);
                if (unit != null) {
                    // This cast fails with ClassCastException if the inflated root is not a
                    // NestedScrollView.
                    return new TimeLimitBinding2((NestedScrollView) rootView, timeLimitEdit, timeLimitHints, unit);
                }
            }
        }
        missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static TimeLimitBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TimeLimitBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is passed as false, so the parent, if any, only sets layout parameters.
        // Attaching happens through addView, which needs a non-null parent when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.time_limit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
