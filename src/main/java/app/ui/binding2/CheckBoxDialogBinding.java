/*
 * Holds typed references to the views of the check_box_dialog layout: two check boxes, a button
 * and two text views. Callers reach these views without looking them up by id. Both inflate
 * overloads inflate the layout and pass it to bind, which finds each child, checks that it is
 * there and builds the binding. bind can also be called on a view that was inflated elsewhere, and
 * the finished binding only keeps the references.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

public final class CheckBoxDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final CheckBox checkBoxA;

    @NonNull
    public final CheckBox checkBoxB;

    @NonNull
    public final Button button;

    @NonNull
    public final TextView textA;

    @NonNull
    public final TextView textB;

    /**
     * Private, so bind is the only way to build one, and bind passes a non-null view for every
     * argument.
     */
    private CheckBoxDialogBinding(@NonNull LinearLayout root, @NonNull CheckBox checkBoxA,
            @NonNull CheckBox checkBoxB, @NonNull TextView textA, @NonNull Button button,
            @NonNull TextView textB) {
        this.root = root;
        this.checkBoxA = checkBoxA;
        this.checkBoxB = checkBoxB;
        this.textA = textA;
        this.button = button;
        this.textB = textB;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static CheckBoxDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CheckBoxDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater gets false so it uses parent only for layout params; the view is added by
        // hand just below, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.check_box_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CheckBoxDialogBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its id first, so a break leaves id naming the view that was missing;
        // if both check boxes exist but dialog_text_a does not, the third check breaks with id set
        // to dialog_text_a and the message names it.
        missingId: {
            id = R.id.dialog_check_box_a;
            CheckBox checkBoxA = ViewBindings.findChildViewById(rootView, id);
            if (checkBoxA == null) {
                break missingId;
            }

            id = R.id.dialog_check_box_b;
            CheckBox checkBoxB = ViewBindings.findChildViewById(rootView, id);
            if (checkBoxB == null) {
                break missingId;
            }

            id = R.id.dialog_text_a;
            TextView textA = ViewBindings.findChildViewById(rootView, id);
            if (textA == null) {
                break missingId;
            }

            id = R.id.dialog_button;
            Button button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = R.id.dialog_text_b;
            TextView textB = ViewBindings.findChildViewById(rootView, id);
            if (textB == null) {
                break missingId;
            }

            // The root is cast without a check, so a root that is not a LinearLayout throws
            // ClassCastException, but only after all five children were found.
            return new CheckBoxDialogBinding((LinearLayout) rootView, checkBoxA, checkBoxB, textA,
                    button, textB);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
