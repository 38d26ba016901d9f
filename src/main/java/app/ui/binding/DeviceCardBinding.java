/*
 * Wraps a card layout rooted in a CardView and exposes seven required children: two ImageButtons,
 * a ConstraintLayout and four TextViews. The three-argument factory here is named
 * inflateWithParent, and the one-argument inflate forwards to it with no parent. The root is then
 * handed to bind. bind checks the children one by one in a fixed order and fails fast on the first
 * missing id. That order decides which id is reported when several are absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class DeviceCardBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final ImageButton copyButton;

    @NonNull
    public final ImageButton moreButton;

    @NonNull
    public final ConstraintLayout titleLayout;

    @NonNull
    public final TextView nameView;

    @NonNull
    public final TextView suspendView;

    @NonNull
    public final TextView techView;

    @NonNull
    public final TextView timeView;

    private DeviceCardBinding(@NonNull CardView rootView, @NonNull ImageButton copyButton,
            @NonNull ImageButton moreButton, @NonNull ConstraintLayout titleLayout,
            @NonNull TextView nameView, @NonNull TextView suspendView, @NonNull TextView techView,
            @NonNull TextView timeView) {
        this.rootView = rootView;
        this.copyButton = copyButton;
        this.moreButton = moreButton;
        this.titleLayout = titleLayout;
        this.nameView = nameView;
        this.suspendView = suspendView;
        this.techView = techView;
        this.timeView = timeView;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static DeviceCardBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and no attach, the inflater has no parent to build layout params for
        // the root. The caller must add the card to a container itself.
        return inflateWithParent(inflater, null, false);
    }

    @NonNull
    public static DeviceCardBinding inflateWithParent(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false returns the CardView itself; the manual addView afterwards
        // keeps that return value while still honouring attachToParent.
        View root = inflater.inflate(AppResources.Layout2.b1, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DeviceCardBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            // Lookups run in the same order as the constructor parameters. If both the copy button
            // and the name view are absent, the copy button id is the one reported, because the
            // block is left at the first failure.
            id = AppResources.Id.A4;
            ImageButton copyButton = ViewBindings.findChildViewById(rootView, id);
            if (copyButton == null) {
                break missingId;
            }

            id = AppResources.Id.D4;
            ImageButton moreButton = ViewBindings.findChildViewById(rootView, id);
            if (moreButton == null) {
                break missingId;
            }

            id = AppResources.Id.V5;
            ConstraintLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
            if (titleLayout == null) {
                break missingId;
            }

            id = AppResources.Id.ud;
            TextView nameView = ViewBindings.findChildViewById(rootView, id);
            if (nameView == null) {
                break missingId;
            }

            id = AppResources.Id.Gd;
            TextView suspendView = ViewBindings.findChildViewById(rootView, id);
            if (suspendView == null) {
                break missingId;
            }

            id = AppResources.Id.Hd;
            TextView techView = ViewBindings.findChildViewById(rootView, id);
            if (techView == null) {
                break missingId;
            }

            id = AppResources.Id.Id;
            TextView timeView = ViewBindings.findChildViewById(rootView, id);
            if (timeView == null) {
                break missingId;
            }

            // Reached only when all seven views are non-null. The root must be a CardView or the
            // cast throws ClassCastException.
            return new DeviceCardBinding((CardView) rootView, copyButton, moreButton, titleLayout,
                    nameView, suspendView, techView, timeView);
        }
        // id holds whichever of the seven ids failed last, which is the first in lookup order.
        // getResourceName turns it into a readable entry name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
