/*
 * Gives typed access to the views of the createResult layout through public final fields. The
 * inflate overloads create the view tree and hand its root to bind, which checks ten required
 * children by id in a fixed order. If all are present, bind calls the private constructor;
 * otherwise it throws an exception naming the first id not found. The root is a ConstraintLayout
 * exposed by getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

/**
 * getRoot returns ConstraintLayout, narrower than the View that ViewBinding declares, so callers
 * need no cast. The cast in bind is what guarantees this type.
 */
public final class CreateResultBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageButton ibClose;

    @NonNull
    public final ImageButton ibCopy;

    @NonNull
    public final ImageButton ibShare;

    @NonNull
    public final LinearLayoutCompat layoutCreateResult;

    @NonNull
    public final TextView tvCopy;

    @NonNull
    public final TextView tvLink;

    @NonNull
    public final TextView tvName;

    @NonNull
    public final TextView tvShare;

    @NonNull
    public final TextView tvSubTitle;

    @NonNull
    public final TextView tvTitle;

    /**
     * Called only from bind once all ten views were found, so no parameter is null even though
     * nothing is checked here.
     */
    private CreateResultBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton ibClose,
            @NonNull ImageButton ibCopy, @NonNull ImageButton ibShare,
            @NonNull LinearLayoutCompat layoutCreateResult, @NonNull TextView tvCopy,
            @NonNull TextView tvLink, @NonNull TextView tvName, @NonNull TextView tvShare,
            @NonNull TextView tvSubTitle, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.ibClose = ibClose;
        this.ibCopy = ibCopy;
        this.ibShare = ibShare;
        this.layoutCreateResult = layoutCreateResult;
        this.tvCopy = tvCopy;
        this.tvLink = tvLink;
        this.tvName = tvName;
        this.tvShare = tvShare;
        this.tvSubTitle = tvSubTitle;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with a null parent and no attach, leaving the caller to place the returned root.
     */
    @NonNull
    public static CreateResultBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CreateResultBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attach set to false, so the returned view is the layout root. When
        // attachToParent is true, that root is then added to parent, which must be non-null in
        // that case.
        View root = inflater.inflate(AppResources.Layout.createResult, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Expects the root of the createResult layout. Child lookups search below rootView, and a root
     * that is not a ConstraintLayout fails at the cast on construction.
     */
    @NonNull
    public static CreateResultBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // id is set before each lookup, so a break leaves it at the failing one. Example: if
        // ibClose through tvLink are found but tvName is missing, the block ends with id equal to
        // AppResources.Id.tvName, and tvShare, tvSubTitle and tvTitle are never looked up.
        missingId: {
            id = AppResources.Id.ibClose;
            ImageButton ibClose = ViewBindings.findChildViewById(rootView, id);
            if (ibClose == null) {
                break missingId;
            }

            id = AppResources.Id.ibCopy;
            ImageButton ibCopy = ViewBindings.findChildViewById(rootView, id);
            if (ibCopy == null) {
                break missingId;
            }

            id = AppResources.Id.ibShare;
            ImageButton ibShare = ViewBindings.findChildViewById(rootView, id);
            if (ibShare == null) {
                break missingId;
            }

            id = AppResources.Id.layoutCreateResult;
            LinearLayoutCompat layoutCreateResult = ViewBindings.findChildViewById(rootView, id);
            if (layoutCreateResult == null) {
                break missingId;
            }

            id = AppResources.Id.tvCopy;
            TextView tvCopy = ViewBindings.findChildViewById(rootView, id);
            if (tvCopy == null) {
                break missingId;
            }

            id = AppResources.Id.tvLink;
            TextView tvLink = ViewBindings.findChildViewById(rootView, id);
            if (tvLink == null) {
                break missingId;
            }

            id = AppResources.Id.tvName;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = AppResources.Id.tvShare;
            TextView tvShare = ViewBindings.findChildViewById(rootView, id);
            if (tvShare == null) {
                break missingId;
            }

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

            // The argument order must match the constructor's parameters. Several are TextView, so
            // a swap would still compile but would put views in the wrong fields.
            return new CreateResultBinding((ConstraintLayout) rootView, ibClose, ibCopy, ibShare,
                    layoutCreateResult, tvCopy, tvLink, tvName, tvShare, tvSubTitle, tvTitle);
        }
        // Reached only after a break. getResourceName gives a package:type/entry name, such as one
        // ending in id/tvName, for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
