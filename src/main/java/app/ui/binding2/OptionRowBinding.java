/*
 * Inflates or wraps the option_row layout and exposes its title, two checked text views, start and
 * end frames and root as typed final fields. Both inflate overloads build the view tree and pass
 * it to bind. bind looks up each child by id and builds the binding only once all five are found.
 * The first lookup that fails ends bind with a NullPointerException.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

public final class OptionRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    /**
     * Same object as root, because bind casts the root view once and passes it into both
     * constructor slots.
     */
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final CheckedTextView checkedOne;

    @NonNull
    public final CheckedTextView checkedTwo;

    @NonNull
    public final FrameLayout endFrame;

    @NonNull
    public final FrameLayout startFrame;

    @NonNull
    public final TextView title;

    private OptionRowBinding(@NonNull LinearLayout root, @NonNull TextView title,
            @NonNull LinearLayout container, @NonNull FrameLayout startFrame,
            @NonNull FrameLayout endFrame, @NonNull CheckedTextView checkedOne,
            @NonNull CheckedTextView checkedTwo) {
        this.root = root;
        this.title = title;
        this.container = container;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.checkedOne = checkedOne;
        this.checkedTwo = checkedTwo;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static OptionRowBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater cannot build layout params for the root, so the row comes
        // back unattached and without them.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OptionRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach so that it returns the row rather than the parent.
        // The parent is still passed so layout params are built. When attachToParent is true,
        // parent must be non-null, because addView is called on it.
        View root = inflater.inflate(R.layout.option_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OptionRowBinding bind(@NonNull View rootView) {
        int id;

        // Each lookup keeps its id so that a missing view can be named in the exception.
        missingId: {
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // This cast runs only after title was found. A ViewGroup root that is not a
            // LinearLayout fails here with a ClassCastException, not with the missing-view
            // message.
            LinearLayout container = (LinearLayout) rootView;

            id = R.id.start_frame;
            FrameLayout startFrame = ViewBindings.findChildViewById(rootView, id);
            if (startFrame == null) {
                break missingId;
            }

            id = R.id.end_frame;
            FrameLayout endFrame = ViewBindings.findChildViewById(rootView, id);
            if (endFrame == null) {
                break missingId;
            }

            id = R.id.checked_one;
            CheckedTextView checkedOne = ViewBindings.findChildViewById(rootView, id);
            if (checkedOne == null) {
                break missingId;
            }

            id = R.id.checked_two;
            CheckedTextView checkedTwo = ViewBindings.findChildViewById(rootView, id);
            if (checkedTwo == null) {
                break missingId;
            }

            return new OptionRowBinding((LinearLayout) rootView, title, container, startFrame, endFrame, checkedOne, checkedTwo);
        }

        // Reached only by a break, with id still holding the lookup that failed. For example, if a
        // layout has no checked_one and no checked_two, only checked_one is named.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
