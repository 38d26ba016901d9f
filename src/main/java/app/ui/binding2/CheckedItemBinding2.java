/*
 * Holds typed references to the views of the checked_item2 layout: a LinearLayout row with a
 * CheckedTextView and three text views. Both inflate overloads inflate that layout detached and
 * pass its root to bind. bind looks up each required child by id in a fixed order and stops at the
 * first one that is absent, throwing a NullPointerException that names that id. The root and row
 * fields end up holding the same view object.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.pad.v2.R;

public final class CheckedItemBinding2 implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    /**
     * Same object as root, because bind passes the cast root view for both constructor arguments.
     */
    @NonNull
    public final LinearLayout row;

    @NonNull
    public final CheckedTextView checkBox;

    /**
     * Holds the child whose id is title_text; the field name and the layout id differ.
     */
    @NonNull
    public final AppCompatTextView labelText;

    @NonNull
    public final TextView detailText;

    @NonNull
    public final TextView statusText;

    private CheckedItemBinding2(
            @NonNull LinearLayout root,
            @NonNull CheckedTextView checkBox,
            @NonNull AppCompatTextView labelText,
            @NonNull LinearLayout row,
            @NonNull TextView detailText,
            @NonNull TextView statusText) {
        this.root = root;
        this.row = row;
        this.checkBox = checkBox;
        this.labelText = labelText;
        this.detailText = detailText;
        this.statusText = statusText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static CheckedItemBinding2 bind(@NonNull View rootView) {
        // Reassigned before every lookup, so after a break it still holds the id that failed, and
        // the code after the block reports that id.
        int id;
        missingId:
        {
            id = R.id.check_box;
            CheckedTextView checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.title_text;
            AppCompatTextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            // The cast runs only after check_box and title_text are found, so a root that is not a
            // LinearLayout throws ClassCastException only once those two lookups succeed.
            final LinearLayout row = (LinearLayout) rootView;

            id = R.id.detail_text;
            TextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = R.id.status_text;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            return new CheckedItemBinding2(row, checkBox, labelText, row, detailText, statusText);
        }
        String missingId =
                rootView.getResources().getResourceName(id);
        // For example, if detail_text is absent the block exits there, the message ends in
        // id/detail_text, and status_text is never searched.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static CheckedItemBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CheckedItemBinding2 inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false means the parent only supplies layout params; attaching is done by hand
        // below, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.checked_item2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
