/*
 * Inflates or wraps the toolbar_form layout and exposes start, middle and end icons, an edit
 * field, a SeekBar and a text view on a LinearLayout root. bind looks up the six children in a
 * fixed order: icon_start, input, icon_middle, icon_end, form_seek_bar, label. It builds the
 * binding only when all are present, and otherwise throws a NullPointerException naming the first
 * id that was absent. The inflate overloads just create the tree and delegate to bind.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

public final class ToolbarFormBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final EditText input;

    @NonNull
    public final ImageView iconEnd;

    @NonNull
    public final ImageView iconMiddle;

    @NonNull
    public final ImageView iconStart;

    /**
     * Bound to the view with id label. This is the same id that SearchBarBinding stores in its
     * hint field.
     */
    @NonNull
    public final TextView label;

    /**
     * Found under form_seek_bar, distinct from the seek bar ids used by the two table bindings.
     */
    @NonNull
    public final SeekBar seekBar;

    private ToolbarFormBinding(@NonNull LinearLayout root, @NonNull ImageView iconStart,
            @NonNull EditText input, @NonNull ImageView iconMiddle, @NonNull ImageView iconEnd,
            @NonNull SeekBar seekBar, @NonNull TextView label) {
        this.root = root;
        this.iconStart = iconStart;
        this.input = input;
        this.iconMiddle = iconMiddle;
        this.iconEnd = iconEnd;
        this.seekBar = seekBar;
        this.label = label;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ToolbarFormBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the inflater builds no layout params for the root, and the form is
        // returned unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToolbarFormBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is kept out of the inflater so that the LinearLayout root, not the parent, is
        // returned. The parent still supplies layout params, and a true flag requires it to be
        // non-null.
        View root = inflater.inflate(R.layout.toolbar_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToolbarFormBinding bind(@NonNull View rootView) {
        int id;

        // Each lookup keeps its id so that a missing view can be named in the exception.
        missingId: {
            // The search runs over the root's descendants. If a layout lacks both icon_start and
            // input, only icon_start is reported.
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

            id = R.id.icon_middle;
            ImageView iconMiddle = ViewBindings.findChildViewById(rootView, id);
            if (iconMiddle == null) {
                break missingId;
            }

            id = R.id.icon_end;
            ImageView iconEnd = ViewBindings.findChildViewById(rootView, id);
            if (iconEnd == null) {
                break missingId;
            }

            id = R.id.form_seek_bar;
            SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
                break missingId;
            }

            id = R.id.label;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            // The root is cast only after all six lookups succeed. A wrong root type then shows up
            // here as a ClassCastException.
            return new ToolbarFormBinding((LinearLayout) rootView, iconStart, input, iconMiddle, iconEnd, seekBar, label);
        }

        // Reached only through a break. The failing id is turned into its full resource name for
        // the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
