/*
 * Gives typed access to the detail_page layout, whose root is a NestedScrollView holding a button,
 * an image and four text views. Inflation goes through inflateAttached, and the result is always
 * handed to bind, which resolves all six children or throws. Callers reach the scroll container
 * through getRoot and the content views through the public final fields.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

public final class DetailPageBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView root;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final AppCompatImageView image;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView detailText;

    @NonNull
    public final TextView footerText;

    private DetailPageBinding(@NonNull NestedScrollView root, @NonNull Button actionButton,
            @NonNull AppCompatImageView image, @NonNull TextView titleText,
            @NonNull TextView subtitleText, @NonNull TextView detailText,
            @NonNull TextView footerText) {
        this.root = root;
        this.actionButton = actionButton;
        this.image = image;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
        this.footerText = footerText;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return root;
    }

    /**
     * Six lookups run in a fixed order: button, image, title, subtitle, detail, footer. A lookup
     * is reached only when every earlier one found its view, so at most one id is ever reported.
     * For example, if the image is missing, id is left at detail_image and the thrown message ends
     * with that entry's full resource name. A view that has the right id but the wrong class fails
     * at the assignment with ClassCastException instead.
     */
    @NonNull
    public static DetailPageBinding bind(@NonNull View rootView) {
        // A failed lookup leaves id holding the missing view's id for the error below.
        int id;
        missingId: {
            id = R.id.detail_action_button;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton != null) {
                id = R.id.detail_image;
                AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
                if (image != null) {
                    id = R.id.detail_title;
                    TextView titleText = ViewBindings.findChildViewById(rootView, id);
                    if (titleText != null) {
                        id = R.id.detail_subtitle;
                        TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
                        if (subtitleText != null) {
                            id = R.id.detail_text;
                            TextView detailText = ViewBindings.findChildViewById(rootView, id);
                            if (detailText != null) {
                                id = R.id.detail_footer;
                                TextView footerText = ViewBindings.findChildViewById(rootView, id);
                                if (footerText != null) {
                                    // The root cast means bind accepts only a NestedScrollView;
                                    // the children themselves may sit anywhere below it.
                                    return new DetailPageBinding((NestedScrollView) rootView, actionButton, image, titleText, subtitleText, detailText, footerText);
                                }
                                break missingId;
                            }
                            break missingId;
                        }
                        break missingId;
                    }
                    break missingId;
                }
            }
        }
        // getResourceName turns the numeric id into its package:type/entry name so the message is
        // readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static DetailPageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateAttached(inflater, null, false);
    }

    @NonNull
    public static DetailPageBinding inflateAttached(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only to build layout parameters here; adding the view to it is left
        // to the flag check below.
        View root = inflater.inflate(R.layout.detail_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
