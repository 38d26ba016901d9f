/*
 * Wraps an inflated button_item layout, a LinearLayout holding one Button and two TextViews, as a
 * set of typed final view fields. Both inflate paths end in bind, which finds every child by id
 * and either builds the binding or throws naming the first id it could not find. The binding holds
 * nothing but these view references, so it can also be made by calling bind on a view that was
 * inflated elsewhere.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

public final class ButtonItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    private ButtonItemBinding(@NonNull LinearLayout root, @NonNull Button actionButton,
            @NonNull TextView titleText, @NonNull TextView subtitleText) {
        this.root = root;
        this.actionButton = actionButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Looks up the action button, the title and then the subtitle, each only after the previous
     * lookup succeeded, so a layout missing both text views reports the title id. The root is cast
     * to LinearLayout, so a root of any other type throws ClassCastException even when all three
     * children are found.
     */
    @NonNull
    public static ButtonItemBinding bind(@NonNull View rootView) {
        // A failed lookup leaves id holding the missing view's id for the error below.
        int id;
        missingId: {
            id = R.id.button_item_action;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton != null) {
                id = R.id.button_item_title;
                TextView titleText = ViewBindings.findChildViewById(rootView, id);
                if (titleText != null) {
                    id = R.id.button_item_subtitle;
                    TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
                    if (subtitleText != null) {
                        return new ButtonItemBinding((LinearLayout) rootView, actionButton, titleText, subtitleText);
                    }
                    break missingId;
                }
                break missingId;
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ButtonItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout parameters from a container and is left
        // detached.
        return inflateAttached(inflater, null, false);
    }

    @NonNull
    public static ButtonItemBinding inflateAttached(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the parent supply layout parameters while
        // addView below decides attachment, so attachToParent true with a null parent throws
        // NullPointerException there.
        View root = inflater.inflate(R.layout.button_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
