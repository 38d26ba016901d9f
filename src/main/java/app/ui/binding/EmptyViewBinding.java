/*
 * Exposes an empty-state layout rooted in a NestedScrollView, with a Button, an ImageView, a
 * TextView and a RelativeLayout as required children. inflate produces the root and passes it to
 * bind. bind resolves the four children in a fixed order and builds the binding only when all are
 * present; otherwise it throws a NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class EmptyViewBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final Button createButton;

    @NonNull
    public final ImageView emptyIcon;

    @NonNull
    public final TextView emptyTip;

    @NonNull
    public final RelativeLayout llEmpty;

    /**
     * The first child parameter is named btEmptyCreate but is stored in createButton; callers
     * reach the button only through createButton.
     */
    private EmptyViewBinding(@NonNull NestedScrollView rootView, @NonNull Button btEmptyCreate,
            @NonNull ImageView emptyIcon, @NonNull TextView emptyTip,
            @NonNull RelativeLayout llEmpty) {
        this.rootView = rootView;
        this.createButton = btEmptyCreate;
        this.emptyIcon = emptyIcon;
        this.emptyTip = emptyTip;
        this.llEmpty = llEmpty;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static EmptyViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EmptyViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false so the NestedScrollView comes back as root. A non-null
        // parent still gives it matching layout params, and attachToParent true then appends it to
        // that parent.
        View root = inflater.inflate(AppResources.Layout2.c1, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EmptyViewBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            // Each id is stored before its lookup so that, after any break, id names exactly the
            // view that was not found.
            id = AppResources.Id.e1;
            Button btEmptyCreate = ViewBindings.findChildViewById(rootView, id);
            if (btEmptyCreate == null) {
                break missingId;
            }

            id = AppResources.Id.U2;
            ImageView emptyIcon = ViewBindings.findChildViewById(rootView, id);
            if (emptyIcon == null) {
                break missingId;
            }

            id = AppResources.Id.W2;
            TextView emptyTip = ViewBindings.findChildViewById(rootView, id);
            if (emptyTip == null) {
                break missingId;
            }

            id = AppResources.Id.n6;
            RelativeLayout llEmpty = ViewBindings.findChildViewById(rootView, id);
            if (llEmpty == null) {
                break missingId;
            }

            // The cast requires the layout root to be a NestedScrollView; a different root throws
            // ClassCastException here.
            return new EmptyViewBinding((NestedScrollView) rootView, btEmptyCreate, emptyIcon,
                    emptyTip, llEmpty);
        }
        // If, say, only the RelativeLayout is absent, id equals AppResources.Id.n6 and its
        // resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
