/*
 * Binds the seek_bar_panel layout: a title, a checked text view and three seek bars under a
 * LinearLayout root. inflate inflates the layout and delegates to bind. bind checks each required
 * child in turn. It either returns the filled binding or throws a NullPointerException with the
 * resource name of the first missing id.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

public final class SeekBarPanelBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final CheckedTextView check;

    // The root layout itself
    @NonNull
    public final LinearLayout rowA;

    @NonNull
    public final SeekBar seekA;

    @NonNull
    public final SeekBar seekB;

    @NonNull
    public final SeekBar seekC;

    @NonNull
    public final TextView title;

    /**
     * Only bind calls this, and it passes the root as both root and rowA.
     */
    private SeekBarPanelBinding(@NonNull LinearLayout root, @NonNull CheckedTextView check,
            @NonNull LinearLayout rowA, @NonNull SeekBar seekA, @NonNull SeekBar seekB,
            @NonNull SeekBar seekC, @NonNull TextView title) {
        this.root = root;
        this.check = check;
        this.rowA = rowA;
        this.seekA = seekA;
        this.seekB = seekB;
        this.seekC = seekC;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static SeekBarPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SeekBarPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is given to the inflater only for layout params; the view is attached by hand
        // below, so attachToParent true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.seek_bar_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SeekBarPanelBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The title is checked before the root cast, so a missing title is reported even when
            // the root is of the wrong type.
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // rowA is the root itself, not a child that was looked up; a root that is not a
            // LinearLayout throws ClassCastException at this cast.
            LinearLayout rowA = (LinearLayout) rootView;

            id = R.id.seek_panel_check;
            CheckedTextView check = ViewBindings.findChildViewById(rootView, id);
            if (check == null) {
                break missingId;
            }

            // The three seek bars are checked in the order a, b, c; if only seek_panel_seek_b and
            // seek_panel_seek_c are absent, id stays at seek_panel_seek_b and that is the name
            // reported.
            id = R.id.seek_panel_seek_a;
            SeekBar seekA = ViewBindings.findChildViewById(rootView, id);
            if (seekA == null) {
                break missingId;
            }

            id = R.id.seek_panel_seek_b;
            SeekBar seekB = ViewBindings.findChildViewById(rootView, id);
            if (seekB == null) {
                break missingId;
            }

            id = R.id.seek_panel_seek_c;
            SeekBar seekC = ViewBindings.findChildViewById(rootView, id);
            if (seekC == null) {
                break missingId;
            }

            return new SeekBarPanelBinding(rowA, check, rowA, seekA, seekB, seekC, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
