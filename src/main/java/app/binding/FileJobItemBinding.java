/*
 * Wraps an inflated file job item row in one object whose final fields point at the row's views: a
 * ConstraintLayout root and ten named child views. Callers either inflate the layout through an
 * inflate overload or pass an existing root to bind. Both routes end in bind, which looks up every
 * child by ID and builds the binding through the private constructor. If any child is missing,
 * bind stops at the first absent ID in its lookup order and throws a NullPointerException naming
 * it, so a returned binding never holds a null view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.file.widget.FileJobStatusView;

import com.galsario.remote.pad.v2.R;

public final class FileJobItemBinding implements ViewBinding {
    /**
     * Kept private and reached only through getRoot, which returns it typed as ConstraintLayout
     * rather than plain View.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Barrier labelBarrier;

    @NonNull
    public final View divider;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView percentText;

    @NonNull
    public final TextView speedText;

    @NonNull
    public final FileJobStatusView statusView;

    @NonNull
    public final TextView sizeText;

    @NonNull
    public final CheckBox selectBox;

    @NonNull
    public final TextView timeText;

    private FileJobItemBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier labelBarrier,
            @NonNull View divider, @NonNull ImageView iconView, @NonNull TextView nameText,
            @NonNull TextView percentText, @NonNull TextView speedText,
            @NonNull FileJobStatusView statusView, @NonNull TextView sizeText,
            @NonNull CheckBox selectBox, @NonNull TextView timeText) {
        this.rootView = rootView;
        this.labelBarrier = labelBarrier;
        this.divider = divider;
        this.iconView = iconView;
        this.nameText = nameText;
        this.percentText = percentText;
        this.speedText = speedText;
        this.statusView = statusView;
        this.sizeText = sizeText;
        this.selectBox = selectBox;
        this.timeText = timeText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root's layout_ attributes are not turned into LayoutParams
     * and the view stays detached.
     */
    @NonNull
    public static FileJobItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FileJobItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is forced to false because inflating with attach true would return the parent
        // rather than the row root, and bind would then cast the wrong view. Passing the parent
        // still lets it generate LayoutParams for the root, and addView below attaches the root
        // once when asked.
        View root = inflater.inflate(R.layout.file_job_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Requires rootView to be this layout's ConstraintLayout root, since the final cast throws
     * ClassCastException otherwise.
     */
    @NonNull
    public static FileJobItemBinding bind(@NonNull View rootView) {
        // A missing child view breaks out with its ID for the error message.
        int id;
        // id is assigned before each lookup, so after a break it still holds the failing ID; if
        // label_barrier is found but select_box is not, id equals R.id.select_box and the message
        // names that view.
        missingId: {
            id = R.id.label_barrier;
            Barrier labelBarrier = ViewBindings.findChildViewById(rootView, id);
            if (labelBarrier == null) {
                break missingId;
            }

            id = R.id.select_box;
            CheckBox selectBox = ViewBindings.findChildViewById(rootView, id);
            if (selectBox == null) {
                break missingId;
            }

            id = R.id.icon_view;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.status_view;
            FileJobStatusView statusView = ViewBindings.findChildViewById(rootView, id);
            if (statusView == null) {
                break missingId;
            }

            id = R.id.name_text;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = R.id.percent_text;
            TextView percentText = ViewBindings.findChildViewById(rootView, id);
            if (percentText == null) {
                break missingId;
            }

            id = R.id.speed_text;
            TextView speedText = ViewBindings.findChildViewById(rootView, id);
            if (speedText == null) {
                break missingId;
            }

            id = R.id.size_text;
            TextView sizeText = ViewBindings.findChildViewById(rootView, id);
            if (sizeText == null) {
                break missingId;
            }

            id = R.id.time_text;
            TextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            return new FileJobItemBinding((ConstraintLayout) rootView, labelBarrier, divider,
                    iconView, nameText, percentText, speedText, statusView, sizeText, selectBox,
                    timeText);
        }
        // Turns the numeric ID into its package:type/entry resource name so the message is
        // readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
