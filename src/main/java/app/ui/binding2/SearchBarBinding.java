/*
 * Inflates or wraps the search_bar layout and exposes a start icon, an edit field, an end icon and
 * a text view as typed fields on a LinearLayout root. bind looks up the four children in that
 * order. It builds the binding only after all are found, and otherwise reports the first missing
 * id through a NullPointerException.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

public final class SearchBarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final EditText input;

    @NonNull
    public final ImageView iconEnd;

    @NonNull
    public final ImageView iconStart;

    /**
     * Bound to the view with id label in bind, not to an id named after the field.
     */
    @NonNull
    public final TextView hint;

    private SearchBarBinding(@NonNull LinearLayout root, @NonNull ImageView iconStart,
            @NonNull EditText input, @NonNull ImageView iconEnd, @NonNull TextView hint) {
        this.root = root;
        this.iconStart = iconStart;
        this.input = input;
        this.iconEnd = iconEnd;
        this.hint = hint;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static SearchBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SearchBarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater does not attach, so the inflated root is returned. Attaching happens
        // manually, and a true flag with a null parent is not allowed.
        View root = inflater.inflate(R.layout.search_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchBarBinding bind(@NonNull View rootView) {
        int id;

        // Each lookup keeps its id so that a missing view can be named in the exception.
        missingId: {
            // Lookups search the root's descendants. If rootView is not a ViewGroup, this first
            // lookup already comes back null and the message names icon_start.
            id = R.id.icon_start;
            ImageView iconStart = ViewBindings.findChildViewById(rootView, id);
            if (iconStart == null) {
                break missingId;
            }

            id = R.id.input;
            EditText input = ViewBindings.findChildViewById(rootView, id);
            if (input == null) {
                break missingId;
            }

            id = R.id.icon_end;
            ImageView iconEnd = ViewBindings.findChildViewById(rootView, id);
            if (iconEnd == null) {
                break missingId;
            }

            id = R.id.label;
            TextView hint = ViewBindings.findChildViewById(rootView, id);
            if (hint == null) {
                break missingId;
            }

            // The root is cast only here, after every lookup succeeded, so a wrong root type
            // surfaces as a ClassCastException at this point.
            return new SearchBarBinding((LinearLayout) rootView, iconStart, input, iconEnd, hint);
        }

        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
