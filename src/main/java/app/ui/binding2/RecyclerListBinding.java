/*
 * Binds the recycler_list layout: a LinearLayout root that holds a title text view and a
 * RecyclerView. inflate inflates the layout and hands it to bind, which looks up both children and
 * either returns a binding or throws with the first id it could not find.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

public final class RecyclerListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final RecyclerView recyclerView;

    // The root layout itself
    @NonNull
    public final LinearLayout row;

    @NonNull
    public final AppCompatTextView textView;

    private RecyclerListBinding(@NonNull LinearLayout root, @NonNull RecyclerView recyclerView,
            @NonNull LinearLayout row, @NonNull AppCompatTextView textView) {
        this.root = root;
        this.recyclerView = recyclerView;
        this.row = row;
        this.textView = textView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static RecyclerListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached and added by hand, so attachToParent true needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.recycler_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.title;
            // The generic lookup assigns straight to AppCompatTextView, so a title view of another
            // class throws ClassCastException rather than the missing-view error.
            AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            // The root is not looked up; it is cast and used as both root and row, so the two
            // fields always refer to the same view.
            LinearLayout row = (LinearLayout) rootView;

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            return new RecyclerListBinding(row, recyclerView, row, textView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
