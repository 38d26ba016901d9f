/*
 * Gives typed access to the shape_panel layout: six radio buttons, a radio group, a WBMenuPreview
 * view and a seek bar, all under a LinearLayout root. inflate inflates the layout and hands it to
 * bind. ToolbarBinding2 also calls bind directly on the panel it finds in the toolbar. bind checks
 * nine children in a fixed order and throws on the first one that is missing, so a returned
 * binding has every field set.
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

import com.galsario.remote.whiteboard.WBMenuPreview;

import app.resources4.R;

public final class ShapePanelBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final RadioButton radioA;

    @NonNull
    public final RadioButton radioB;

    @NonNull
    public final RadioButton radioC;

    @NonNull
    public final RadioButton radioD;

    @NonNull
    public final RadioButton radioE;

    @NonNull
    public final RadioButton radioF;

    @NonNull
    public final RadioGroup radioGroup;

    @NonNull
    public final WBMenuPreview preview;

    @NonNull
    public final SeekBar seekBar;

    /**
     * Private, so instances come only from bind, after all nine children have been found.
     */
    private ShapePanelBinding(@NonNull LinearLayout root, @NonNull RadioButton radioA,
            @NonNull RadioButton radioB, @NonNull RadioButton radioC, @NonNull RadioButton radioD,
            @NonNull RadioButton radioE, @NonNull RadioButton radioF,
            @NonNull RadioGroup radioGroup, @NonNull WBMenuPreview preview,
            @NonNull SeekBar seekBar) {
        this.root = root;
        this.radioA = radioA;
        this.radioB = radioB;
        this.radioC = radioC;
        this.radioD = radioD;
        this.radioE = radioE;
        this.radioF = radioF;
        this.radioGroup = radioGroup;
        this.preview = preview;
        this.seekBar = seekBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ShapePanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ShapePanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater gets parent only for layout params; the view is added by hand when
        // attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.shape_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ShapePanelBinding bind(@NonNull View rootView) {
        int id;
        // The order is radioA, radioB, preview, seekBar, radioGroup, then radioC to radioF. A
        // layout missing radioB and radioE reports shape_radio_b, because id is set before each
        // lookup and the break leaves it there.
        missingId: {
            id = R.id.shape_radio_a;
            RadioButton radioA = ViewBindings.findChildViewById(rootView, id);
            if (radioA == null) {
                break missingId;
            }

            id = R.id.shape_radio_b;
            RadioButton radioB = ViewBindings.findChildViewById(rootView, id);
            if (radioB == null) {
                break missingId;
            }

            id = R.id.shape_preview;
            WBMenuPreview preview = ViewBindings.findChildViewById(rootView, id);
            if (preview == null) {
                break missingId;
            }

            id = R.id.shape_seek_bar;
            SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
                break missingId;
            }

            id = R.id.shape_radio_group;
            RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
            if (radioGroup == null) {
                break missingId;
            }

            id = R.id.shape_radio_c;
            RadioButton radioC = ViewBindings.findChildViewById(rootView, id);
            if (radioC == null) {
                break missingId;
            }

            id = R.id.shape_radio_d;
            RadioButton radioD = ViewBindings.findChildViewById(rootView, id);
            if (radioD == null) {
                break missingId;
            }

            id = R.id.shape_radio_e;
            RadioButton radioE = ViewBindings.findChildViewById(rootView, id);
            if (radioE == null) {
                break missingId;
            }

            id = R.id.shape_radio_f;
            RadioButton radioF = ViewBindings.findChildViewById(rootView, id);
            if (radioF == null) {
                break missingId;
            }

            // Arguments follow the constructor order, not the lookup order. The unchecked cast
            // throws ClassCastException for a root that is not a LinearLayout, but only after all
            // nine lookups succeed.
            return new ShapePanelBinding((LinearLayout) rootView, radioA, radioB, radioC, radioD,
                    radioE, radioF, radioGroup, preview, seekBar);
        }
        // getResourceName turns the numeric id into its resource name, so the error names the view
        // rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
