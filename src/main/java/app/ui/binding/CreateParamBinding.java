/*
 * Gives typed access to the views of the createParam layout, so callers use public fields instead
 * of repeated id lookups. Either inflate overload builds the view tree and passes its root to
 * bind. bind looks up nine required children by id in a fixed order and then calls the private
 * constructor, or throws naming the first id it could not find. The techLayout child is wrapped
 * again by KeyValueProgressBinding.bind, so its own children are reached through that nested
 * object. All fields are final and set once in the constructor.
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
import com.galsario.remote.AppResources;

public final class CreateParamBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btCreate;

    @NonNull
    public final View dividerLine;

    @NonNull
    public final TextInputEditText etDownloadName;

    @NonNull
    public final TextInputEditText etName;

    @NonNull
    public final ImageButton ibClose;

    @NonNull
    public final LinearLayoutCompat layoutCreateParam;

    /**
     * Holds a nested binding rather than a View. It is built from the child with id techLayout,
     * and only after that child was found to be present.
     */
    @NonNull
    public final KeyValueProgressBinding techLayout;

    @NonNull
    public final TextView tvSubTitle;

    @NonNull
    public final TextView tvTitle;

    /**
     * Private, so instances come only from bind, which calls it only after every lookup returned
     * non-null.
     */
    private CreateParamBinding(@NonNull ConstraintLayout rootView, @NonNull Button btCreate,
            @NonNull View dividerLine, @NonNull TextInputEditText etDownloadName,
            @NonNull TextInputEditText etName, @NonNull ImageButton ibClose,
            @NonNull LinearLayoutCompat layoutCreateParam,
            @NonNull KeyValueProgressBinding techLayout, @NonNull TextView tvSubTitle,
            @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.btCreate = btCreate;
        this.dividerLine = dividerLine;
        this.etDownloadName = etDownloadName;
        this.etName = etName;
        this.ibClose = ibClose;
        this.layoutCreateParam = layoutCreateParam;
        this.techLayout = techLayout;
        this.tvSubTitle = tvSubTitle;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so layout attributes on the root that need a parent are not turned
     * into layout params. The caller must attach the root itself.
     */
    @NonNull
    public static CreateParamBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * If attachToParent is true, parent must be non-null, since the root is added to it by
     * addView.
     */
    @NonNull
    public static CreateParamBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false makes the inflater create layout params for parent, yet it
        // returns the inflated root rather than parent, and that root is the view bind expects.
        // Attaching is then done by addView.
        View root = inflater.inflate(AppResources.Layout.createParam, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be the ConstraintLayout root of this layout. The lookups search its
     * descendants, and any other root type makes the final cast throw ClassCastException.
     */
    @NonNull
    public static CreateParamBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // Each lookup sets id first, so after a break id names the missing view. Example: with
        // btCreate and dividerLine present and etDownloadName absent, control leaves the block
        // with id equal to AppResources.Id.etDownloadName, and the later lookups are skipped.
        missingId: {
            id = AppResources.Id.btCreate;
            Button btCreate = ViewBindings.findChildViewById(rootView, id);
            if (btCreate == null) {
                break missingId;
            }

            id = AppResources.Id.dividerLine;
            View dividerLine = ViewBindings.findChildViewById(rootView, id);
            if (dividerLine == null) {
                break missingId;
            }

            id = AppResources.Id.etDownloadName;
            TextInputEditText etDownloadName = ViewBindings.findChildViewById(rootView, id);
            if (etDownloadName == null) {
                break missingId;
            }

            id = AppResources.Id.etName;
            TextInputEditText etName = ViewBindings.findChildViewById(rootView, id);
            if (etName == null) {
                break missingId;
            }

            id = AppResources.Id.ibClose;
            ImageButton ibClose = ViewBindings.findChildViewById(rootView, id);
            if (ibClose == null) {
                break missingId;
            }

            id = AppResources.Id.layoutCreateParam;
            LinearLayoutCompat layoutCreateParam = ViewBindings.findChildViewById(rootView, id);
            if (layoutCreateParam == null) {
                break missingId;
            }

            id = AppResources.Id.techLayout;
            View techLayoutView = ViewBindings.findChildViewById(rootView, id);
            if (techLayoutView == null) {
                break missingId;
            }
            // Reached only after the null check, so KeyValueProgressBinding.bind gets a non-null
            // view. An exception it throws propagates out of this bind.
            KeyValueProgressBinding techLayout = KeyValueProgressBinding.bind(techLayoutView);

            id = AppResources.Id.tvSubTitle;
            TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvSubTitle == null) {
                break missingId;
            }

            id = AppResources.Id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            return new CreateParamBinding((ConstraintLayout) rootView, btCreate, dividerLine,
                    etDownloadName, etName, ibClose, layoutCreateParam, techLayout, tvSubTitle,
                    tvTitle);
        }
        // getResourceName turns the int id into a name of the form package:type/entry, so the
        // message ends with something like id/etDownloadName.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
