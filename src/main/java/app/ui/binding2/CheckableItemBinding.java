/*
 * Binds a layout whose root is a LinearLayout to eight required children. bind looks each child up
 * by resource id in a fixed order and hands them to the private constructor, which stores them in
 * public final fields. inflate creates the layout, optionally adds it to a parent, and always
 * finishes in bind, so every public route to an instance passes through bind. All lookups share
 * one id variable, so when a child is missing the NullPointerException names the first id, in
 * lookup order, that was not found. ListPanelBinding reuses bind to wrap a row nested in its own
 * layout.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import resources.AppResourceIds;

public final class CheckableItemBinding implements ViewBinding {

    /**
     * Kept private and reached only through getRoot; it is the same view that was passed to bind,
     * cast to LinearLayout.
     */
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final CheckedTextView toggleView;

    @NonNull
    public final LinearLayout extraView;

    @NonNull
    public final AppCompatTextView extraView2;

    @NonNull
    public final LinearLayout shortcutView;

    @NonNull
    public final CheckedTextView scrollbarView;

    @NonNull
    public final ImageView actionView;

    @NonNull
    public final CheckedTextView mouseView;

    @NonNull
    public final ImageView secondActionView;

    /**
     * Parameters follow the lookup order in bind, not the field order. firstRow goes to
     * shortcutView and secondRow to extraView, so swapping two arguments of the same type at the
     * call in bind would silently swap fields without any error.
     */
    private CheckableItemBinding(@NonNull LinearLayout rootView, @NonNull CheckedTextView firstCheck,
        @NonNull CheckedTextView secondCheck, @NonNull LinearLayout firstRow,
        @NonNull ImageView firstIcon, @NonNull CheckedTextView thirdCheck,
        @NonNull LinearLayout secondRow, @NonNull ImageView secondIcon,
        @NonNull AppCompatTextView captionText) {
        this.root = rootView;
        this.toggleView = firstCheck;
        this.extraView = secondRow;
        this.shortcutView = firstRow;
        // the two widget checks (scroll bar, arrow keys), each with its settings icon
        this.scrollbarView = secondCheck;
        this.actionView = firstIcon;
        this.mouseView = thirdCheck;
        this.secondActionView = secondIcon;
        this.extraView2 = captionText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static CheckableItemBinding bind(@NonNull View view) {
        // Holds the id of the lookup in progress. After a break out of the labelled block it still
        // holds the id that failed, which the code after the block turns into the error text.
        int id;
        missingId: {
            // Example: if Z4 and f5 are found but g5 is not, the break leaves id at g5, the
            // remaining lookups are skipped, and the exception names g5's resource.
            id = AppResourceIds.id.Z4;
            CheckedTextView firstCheck = ViewBindings.findChildViewById(view, id);
            if (firstCheck == null) {
                break missingId;
            }

            id = AppResourceIds.id.f5;
            CheckedTextView secondCheck = ViewBindings.findChildViewById(view, id);
            if (secondCheck == null) {
                break missingId;
            }

            id = AppResourceIds.id.g5;
            LinearLayout firstRow = ViewBindings.findChildViewById(view, id);
            if (firstRow == null) {
                break missingId;
            }

            id = AppResourceIds.id.h5;
            ImageView firstIcon = ViewBindings.findChildViewById(view, id);
            if (firstIcon == null) {
                break missingId;
            }

            id = AppResourceIds.id.j5;
            CheckedTextView thirdCheck = ViewBindings.findChildViewById(view, id);
            if (thirdCheck == null) {
                break missingId;
            }

            id = AppResourceIds.id.k5;
            LinearLayout secondRow = ViewBindings.findChildViewById(view, id);
            if (secondRow == null) {
                break missingId;
            }

            id = AppResourceIds.id.l5;
            ImageView secondIcon = ViewBindings.findChildViewById(view, id);
            if (secondIcon == null) {
                break missingId;
            }

            id = AppResourceIds.id.q5;
            AppCompatTextView captionText = ViewBindings.findChildViewById(view, id);
            if (captionText == null) {
                break missingId;
            }

            // The root cast assumes the layout's top view is a LinearLayout. Any other type throws
            // ClassCastException here, only after all eight children were found.
            return new CheckableItemBinding((LinearLayout) view, firstCheck, secondCheck, firstRow,
                firstIcon, thirdCheck, secondRow, secondIcon, captionText);
        }
        // Reached only through a break. getResourceName throws Resources.NotFoundException if the
        // id has no resource entry.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static CheckableItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CheckableItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, so the parent only supplies layout parameters;
        // attaching is handled separately below.
        View root = inflater.inflate(AppResourceIds.layout.V, parent, false);
        // attachToParent true needs a non-null parent, since addView is called on it directly. The
        // view is added before bind runs, so a failing bind leaves it attached.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
