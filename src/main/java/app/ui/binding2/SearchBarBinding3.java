/*
 * Binds the search_bar3 layout, a LinearLayout holding an EditText and an ImageView used as a
 * clear button. Every creation path ends in bind, which finds both children by id and either
 * builds the binding or throws naming whichever id it could not find.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

public final class SearchBarBinding3 implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final EditText input;

    @NonNull
    public final ImageView clearButton;

    private SearchBarBinding3(@NonNull LinearLayout root, @NonNull EditText input,
            @NonNull ImageView clearButton) {
        this.root = root;
        this.input = input;
        this.clearButton = clearButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * The input is looked up before the clear button; if the input is missing, id stays at
     * search_input and the clear button is never searched for. If both are present, the root must
     * still be a LinearLayout for the cast to succeed.
     */
    @NonNull
    public static SearchBarBinding3 bind(@NonNull View rootView) {
        // A failed lookup leaves id holding the missing view's id for the error below.
        int id;
        missingId: {
            id = R.id.search_input;
            EditText input = ViewBindings.findChildViewById(rootView, id);
            if (input != null) {
                id = R.id.search_clear_button;
                ImageView clearButton = ViewBindings.findChildViewById(rootView, id);
                if (clearButton != null) {
                    return new SearchBarBinding3((LinearLayout) rootView, input, clearButton);
                }
                break missingId;
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SearchBarBinding3 inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the bar is created detached and without container layout
        // parameters; the caller adds it to a container itself.
        return inflateAttached(inflater, null, false);
    }

    @NonNull
    public static SearchBarBinding3 inflateAttached(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent true requires a non-null parent, because addView below is called on it
        // without a check.
        View root = inflater.inflate(R.layout.search_bar3, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
