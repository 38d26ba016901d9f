/*
 * Binds a menu layout whose root is a LinearLayout with the same five required children as the
 * other menu bindings here: two RadioButtons, a RadioGroup, a WBMenuPreview and a SeekBar. Only
 * the ids (E7 to I7) and the layout resource differ. bind resolves the children in order and
 * passes them to the private constructor. inflate creates the view, attaches it to a parent if
 * requested, and then binds it, throwing a NullPointerException that names the first missing id.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import resources.AppResourceIds;

import com.galsario.remote.whiteboard.WBMenuPreview;

public final class WbShapeMenuBinding implements ViewBinding {

    @NonNull
    private final LinearLayout root;

    @NonNull
    public final RadioButton firstRadio;

    @NonNull
    public final RadioGroup radioGroup;

    @NonNull
    public final WBMenuPreview preview;

    @NonNull
    public final SeekBar seekBar;

    /**
     * Looked up independently of radioGroup, by its own id; membership in that group is not
     * verified by bind.
     */
    @NonNull
    public final RadioButton secondRadio;

    private WbShapeMenuBinding(@NonNull LinearLayout rootView, @NonNull RadioButton firstRadio,
        @NonNull RadioGroup radioGroup, @NonNull WBMenuPreview preview,
        @NonNull SeekBar seekBar, @NonNull RadioButton secondRadio) {
        this.root = rootView;
        this.firstRadio = firstRadio;
        this.radioGroup = radioGroup;
        this.preview = preview;
        this.seekBar = seekBar;
        this.secondRadio = secondRadio;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static WbShapeMenuBinding bind(@NonNull View view) {
        // Updated before every lookup, so its value at the break is the id of the child that could
        // not be found.
        int id;
        missingId: {
            id = AppResourceIds.id.E7;
            RadioButton firstRadio = ViewBindings.findChildViewById(view, id);
            if (firstRadio == null) {
                break missingId;
            }

            id = AppResourceIds.id.F7;
            RadioGroup radioGroup = ViewBindings.findChildViewById(view, id);
            if (radioGroup == null) {
                break missingId;
            }

            id = AppResourceIds.id.G7;
            // The assignment fixes the generic result type; a view with id G7 that is not a
            // WBMenuPreview throws ClassCastException here rather than reporting a missing view.
            WBMenuPreview preview = ViewBindings.findChildViewById(view, id);
            if (preview == null) {
                break missingId;
            }

            id = AppResourceIds.id.H7;
            SeekBar seekBar = ViewBindings.findChildViewById(view, id);
            if (seekBar == null) {
                break missingId;
            }

            id = AppResourceIds.id.I7;
            RadioButton secondRadio = ViewBindings.findChildViewById(view, id);
            if (secondRadio == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after every child lookup succeeded.
            return new WbShapeMenuBinding((LinearLayout) view, firstRadio, radioGroup, preview,
                seekBar, secondRadio);
        }
        // Example: if E7, F7 and G7 resolve but H7 does not, id holds H7 and the message ends with
        // that resource name.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static WbShapeMenuBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WbShapeMenuBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false, so the parent only supplies layout parameters. Attaching needs
        // a non-null parent and happens before bind, so a failed bind leaves the view attached.
        View root = inflater.inflate(AppResourceIds.layout.W0, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
