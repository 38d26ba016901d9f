/*
 * Binds a menu layout whose root is a LinearLayout and checks that it holds two RadioButtons, a
 * RadioGroup, a WBMenuPreview and a SeekBar, looked up by ids y7, z7, A7, B7 and C7 in that order.
 * When all are present, the private constructor stores them in public final fields. Otherwise the
 * first missing id is named in a NullPointerException. inflate creates the view from its layout
 * resource, optionally adds it to a parent, and then runs bind.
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

public final class WbTextMenuBinding implements ViewBinding {

    @NonNull
    private final LinearLayout root;

    /**
     * Bound by its own id, independently of radioGroup; bind does not check that the two radio
     * buttons belong to that group.
     */
    @NonNull
    public final RadioButton firstRadio;

    @NonNull
    public final RadioGroup radioGroup;

    @NonNull
    public final WBMenuPreview preview;

    @NonNull
    public final SeekBar seekBar;

    @NonNull
    public final RadioButton secondRadio;

    private WbTextMenuBinding(@NonNull LinearLayout rootView, @NonNull RadioButton firstRadio,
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
    public static WbTextMenuBinding bind(@NonNull View view) {
        // Each lookup writes its id here first, so the code after the labelled block can report
        // exactly which child was absent.
        int id;
        missingId: {
            id = AppResourceIds.id.y7;
            RadioButton firstRadio = ViewBindings.findChildViewById(view, id);
            if (firstRadio == null) {
                break missingId;
            }

            id = AppResourceIds.id.z7;
            RadioGroup radioGroup = ViewBindings.findChildViewById(view, id);
            if (radioGroup == null) {
                break missingId;
            }

            id = AppResourceIds.id.A7;
            // The generic lookup is cast to WBMenuPreview by this assignment; a different view
            // class under A7 throws ClassCastException, not the missing-view error.
            WBMenuPreview preview = ViewBindings.findChildViewById(view, id);
            if (preview == null) {
                break missingId;
            }

            id = AppResourceIds.id.B7;
            SeekBar seekBar = ViewBindings.findChildViewById(view, id);
            if (seekBar == null) {
                break missingId;
            }

            id = AppResourceIds.id.C7;
            RadioButton secondRadio = ViewBindings.findChildViewById(view, id);
            if (secondRadio == null) {
                break missingId;
            }

            // The cast of the root to LinearLayout runs last, after all five children were found.
            return new WbTextMenuBinding((LinearLayout) view, firstRadio, radioGroup, preview,
                seekBar, secondRadio);
        }
        // Example: a layout lacking only C7 passes the first four lookups, leaves id at C7, and
        // produces a message naming C7's resource.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static WbTextMenuBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WbTextMenuBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent contributes only layout parameters here. When attachToParent is true it must
        // be non-null, and the view is added before bind can fail.
        View root = inflater.inflate(AppResourceIds.layout.V0, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
