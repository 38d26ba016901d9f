/*
 * Holds typed references to the linear_recycler layout: a LinearLayout root holding a title text
 * view and a RecyclerView. bind finds title_text, casts the root, then finds recycler_view, and
 * throws a NullPointerException naming the first missing id. The root and container fields end up
 * holding the same object.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.pad.v2.R;

public final class LinearRecyclerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    /**
     * Same object as root; bind passes the cast root view for both constructor arguments.
     */
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final AppCompatTextView titleText;

    @NonNull
    public final RecyclerView recyclerView;

    private LinearRecyclerBinding(
            @NonNull LinearLayout root,
            @NonNull AppCompatTextView titleText,
            @NonNull LinearLayout container,
            @NonNull RecyclerView recyclerView) {
        this.root = root;
        this.container = container;
        this.titleText = titleText;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static LinearRecyclerBinding bind(@NonNull View rootView) {
        // Holds the id of the current lookup so that the code after the block can name the missing
        // view.
        int id;
        missingId:
        {
            id = R.id.title_text;
            AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The cast sits between the two lookups, so a wrong root type throws
            // ClassCastException only if title_text was found first.
            final LinearLayout container = (LinearLayout) rootView;

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // The constructor takes titleText before container; container is passed twice, once as
            // root and once as container.
            return new LinearRecyclerBinding(container, titleText, container, recyclerView);
        }
        String missingId =
                rootView.getResources().getResourceName(id);
        // For example, with recycler_view absent the message ends in id/recycler_view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static LinearRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LinearRecyclerBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attach false; attaching below needs a non-null parent whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.linear_recycler, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
