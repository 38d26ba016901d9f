/*
 * Binds the summary layout. bind takes container straight from the root, then looks up five text
 * views by id in order and stops at the first absent one with a NullPointerException that names
 * it. The constructor's parameters textC through textG are stored under descriptive field names,
 * so ids and fields differ: for example, R.id.summary_text_c ends up in titleText.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class SummaryBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView usernameText;

    @NonNull
    public final TextView computerNameText;

    @NonNull
    public final TextView osDomainText;

    @NonNull
    public final TextView notesText;

    /**
     * The mapping is by position: textC to titleText, textD to usernameText, textE to
     * computerNameText, textF to osDomainText, and textG to notesText. Reordering the call in bind
     * rebinds these fields without any compile error.
     */
    private SummaryBinding(@NonNull LinearLayout root, @NonNull LinearLayout container,
            @NonNull TextView textC, @NonNull TextView textD, @NonNull TextView textE,
            @NonNull TextView textF, @NonNull TextView textG) {
        this.root = root;
        this.container = container;
        this.titleText = textC;
        this.usernameText = textD;
        this.computerNameText = textE;
        this.osDomainText = textF;
        this.notesText = textG;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static SummaryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SummaryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // If attachToParent is true, parent must be non-null, because addView is called on it
        // below.
        View root = inflater.inflate(R.layout.summary, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SummaryBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            // This is the same object as root. The cast throws ClassCastException for a root of
            // another type and does not touch id.
            LinearLayout container = (LinearLayout) rootView;

            // The lookup order, c through g, sets which id is named when several views are absent.
            id = R.id.summary_text_c;
            TextView textC = ViewBindings.findChildViewById(rootView, id);
            if (textC == null) {
                break missingId;
            }

            id = R.id.summary_text_d;
            TextView textD = ViewBindings.findChildViewById(rootView, id);
            if (textD == null) {
                break missingId;
            }

            id = R.id.summary_text_e;
            TextView textE = ViewBindings.findChildViewById(rootView, id);
            if (textE == null) {
                break missingId;
            }

            id = R.id.summary_text_f;
            TextView textF = ViewBindings.findChildViewById(rootView, id);
            if (textF == null) {
                break missingId;
            }

            id = R.id.summary_text_g;
            TextView textG = ViewBindings.findChildViewById(rootView, id);
            if (textG == null) {
                break missingId;
            }

            // All five text views are non-null here, which is what allows the fields to carry
            // @NonNull.
            return new SummaryBinding((LinearLayout) rootView, container, textC, textD, textE,
                    textF, textG);
        }
        // getResourceName gives the full resource name for id, so the message identifies which
        // view the inflated layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
