/*
 * Wraps the views of a ConstraintLayout-rooted layout: a create button, a Material text input and
 * its TextInputLayout, a close image button, a LinearLayoutCompat and a title. Instances come only
 * from bind, called either directly on an existing tree or through the inflate overloads, which
 * inflate the layout first. All six children are required. bind returns only when all six are
 * found; otherwise it throws, naming the first id that was missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galsario.remote.AppResources;

public final class CreateNameBinding implements ViewBinding {
    /**
     * Kept private and returned by getRoot typed as ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final Button btCreate;

    @NonNull
    public final TextInputEditText etName;

    @NonNull
    public final TextInputLayout etNameLayout;

    @NonNull
    public final ImageButton ibClose;

    @NonNull
    public final LinearLayoutCompat layoutCreateParam;

    @NonNull
    public final TextView tvTitle;

    private CreateNameBinding(@NonNull ConstraintLayout rootView, @NonNull Button btCreate,
            @NonNull TextInputEditText etName, @NonNull TextInputLayout etNameLayout,
            @NonNull ImageButton ibClose, @NonNull LinearLayoutCompat layoutCreateParam,
            @NonNull TextView tvTitle) {
        this.root = rootView;
        this.btCreate = btCreate;
        this.etName = etName;
        this.etNameLayout = etNameLayout;
        this.ibClose = ibClose;
        this.layoutCreateParam = layoutCreateParam;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static CreateNameBinding bind(@NonNull View rootView) {
        // A missing required view leaves the block with its id set for the error below.
        int id;
        missingId: {
            // Ids are checked in the order bt_create, et_name, et_name_layout, ib_close,
            // layout_create_param, tv_title. That order decides which name the error reports when
            // several are absent.
            id = AppResources.Id.bt_create;
            Button btCreate = ViewBindings.findChildViewById(rootView, id);
            if (btCreate == null) {
                break missingId;
            }

            id = AppResources.Id.et_name;
            TextInputEditText etName = ViewBindings.findChildViewById(rootView, id);
            if (etName == null) {
                break missingId;
            }

            id = AppResources.Id.et_name_layout;
            // et_name and et_name_layout are found independently, so bind does not check that the
            // edit text sits inside this input layout.
            TextInputLayout etNameLayout = ViewBindings.findChildViewById(rootView, id);
            if (etNameLayout == null) {
                break missingId;
            }

            id = AppResources.Id.ib_close;
            ImageButton ibClose = ViewBindings.findChildViewById(rootView, id);
            if (ibClose == null) {
                break missingId;
            }

            id = AppResources.Id.layout_create_param;
            LinearLayoutCompat layoutCreateParam = ViewBindings.findChildViewById(rootView, id);
            if (layoutCreateParam == null) {
                break missingId;
            }

            id = AppResources.Id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The ConstraintLayout cast is the last step. A root of another type raises
            // ClassCastException only after every lookup has passed.
            return new CreateNameBinding((ConstraintLayout) rootView, btCreate, etName, etNameLayout,
                    ibClose, layoutCreateParam, tvTitle);
        }
        // getResourceName returns the package:type/entry form, so the message gives the full
        // resource name rather than a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static CreateNameBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching. The caller must add getRoot() to a container
        // itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CreateNameBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Using false here keeps the inflated layout root as the return value instead of the
        // parent, which the lookups and cast in bind depend on.
        View root = inflater.inflate(AppResources.Layout2.create_name, parent, false);
        // A true flag with a null parent fails at addView, so callers attaching must supply a
        // parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
