/*
 * Binds the check_item layout. inflate builds the view tree and passes its root to bind, which
 * finds the checkbox and two text views by id and stores them, with the root, in final fields of
 * one object. bind also works on a view inflated elsewhere, as long as its root is a
 * ConstraintLayout containing all three ids. A missing id stops construction with a
 * NullPointerException that names that resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class CheckItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CheckBox checkbox;

    @NonNull
    public final TextView description;

    @NonNull
    public final TextView name;

    private CheckItemBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox checkbox,
            @NonNull TextView tvDesc, @NonNull TextView tvName) {
        this.rootView = rootView;
        this.checkbox = checkbox;
        // The description field is filled from the view with id tv_desc and name from tv_name, so
        // field names and layout ids differ here.
        this.description = tvDesc;
        this.name = tvName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CheckItemBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing required view.
        int id;
        // Each lookup stores its id before searching, so a break leaves id holding the first id
        // not found. For example, if tv_desc is absent, id is R.id.tv_desc and tv_name is never
        // searched.
        missingId: {
            id = R.id.checkbox;
            CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
            if (checkbox == null) {
                break missingId;
            }

            id = R.id.tv_desc;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.tv_name;
            TextView name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            // Reaching this line means all three children exist. A root that is not a
            // ConstraintLayout still fails here with ClassCastException.
            return new CheckItemBinding((ConstraintLayout) rootView, checkbox, description, name);
        }
        // getResourceName turns the numeric id into its full package:type/entry name, so the
        // message shows a readable id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static CheckItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CheckItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the inflater give the root layout params
        // suited to parent without adding it. Attaching happens below only on request, and then
        // parent must be non-null.
        View root = inflater.inflate(R.layout.check_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
