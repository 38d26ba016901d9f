/*
 * Binds the menu_row layout: a title, two checked text views and three linear layouts, one of
 * which is the root itself. inflate inflates the layout and delegates to bind. bind looks up every
 * required child in a fixed order and throws with the resource name of the first one it cannot
 * find. The resulting object only keeps these references for the caller.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

public final class MenuRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final CheckedTextView checkA;

    @NonNull
    public final CheckedTextView checkB;

    @NonNull
    public final LinearLayout rowA;

    // The root layout itself
    @NonNull
    public final LinearLayout rowB;

    @NonNull
    public final LinearLayout rowC;

    @NonNull
    public final TextView title;

    /**
     * Only bind calls this, and it passes the root view twice: once as root and once as rowB.
     */
    private MenuRowBinding(@NonNull LinearLayout root, @NonNull CheckedTextView checkA,
            @NonNull CheckedTextView checkB, @NonNull LinearLayout rowA, @NonNull LinearLayout rowB,
            @NonNull LinearLayout rowC, @NonNull TextView title) {
        this.root = root;
        this.checkA = checkA;
        this.checkB = checkB;
        this.rowA = rowA;
        this.rowB = rowB;
        this.rowC = rowC;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static MenuRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MenuRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToParent false lets parent supply layout params; the view is added
        // below only when asked, so a null parent with attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.menu_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MenuRowBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The title is checked before the root is cast, so a layout missing the title reports
            // that id even if its root is not a LinearLayout.
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // There is no lookup for rowB because the root is used directly; a root of another
            // type throws ClassCastException here rather than the missing-view error.
            LinearLayout rowB = (LinearLayout) rootView;

            id = R.id.menu_check_a;
            CheckedTextView checkA = ViewBindings.findChildViewById(rootView, id);
            if (checkA == null) {
                break missingId;
            }

            id = R.id.menu_row_a;
            LinearLayout rowA = ViewBindings.findChildViewById(rootView, id);
            if (rowA == null) {
                break missingId;
            }

            id = R.id.menu_check_b;
            CheckedTextView checkB = ViewBindings.findChildViewById(rootView, id);
            if (checkB == null) {
                break missingId;
            }

            id = R.id.menu_row_c;
            LinearLayout rowC = ViewBindings.findChildViewById(rootView, id);
            if (rowC == null) {
                break missingId;
            }

            return new MenuRowBinding(rowB, checkA, checkB, rowA, rowB, rowC,
                    title);
        }
        // Reached only through a break; id still holds the id of the view that was not found, and
        // its resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
