/*
 * Binds the toolbar_whiteboard layout: a frame, five image views and five included panels, each
 * panel wrapped in its own binding. inflate inflates the layout and delegates to bind. bind finds
 * the frame and the images first. For each panel it then finds the container view and passes it to
 * that panel's bind, so the nested bindings are built from views already inside this toolbar, not
 * inflated again. The toolbar binding and its nested bindings share these view objects.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

public final class ToolbarBinding2 implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final ImageView imageA;

    @NonNull
    public final ImageView imageB;

    @NonNull
    public final ImageView imageC;

    @NonNull
    public final ImageView imageD;

    @NonNull
    public final ImageView imageE;

    /**
     * Built by RadioPenPanelBinding.bind on the view with id toolbar_radio_panel, so its root is
     * that view.
     */
    @NonNull
    public final RadioPenPanelBinding radioPanel;

    @NonNull
    public final ShapePanelBinding shapePanel;

    @NonNull
    public final WbPenMenuBinding colorPanel;

    @NonNull
    public final WbTextMenuBinding thicknessPanel;

    @NonNull
    public final WbShapeMenuBinding opacityPanel;

    /**
     * Private; bind passes the root, the six direct views and the five nested bindings, and it
     * checks each one for null first.
     */
    private ToolbarBinding2(@NonNull LinearLayout root, @NonNull FrameLayout frame,
            @NonNull ImageView imageA, @NonNull ImageView imageB, @NonNull ImageView imageC,
            @NonNull ImageView imageD, @NonNull ImageView imageE,
            @NonNull RadioPenPanelBinding radioPanel, @NonNull ShapePanelBinding shapePanel,
            @NonNull WbPenMenuBinding colorPanel, @NonNull WbTextMenuBinding thicknessPanel,
            @NonNull WbShapeMenuBinding opacityPanel) {
        this.root = root;
        this.frame = frame;
        this.imageA = imageA;
        this.imageB = imageB;
        this.imageC = imageC;
        this.imageD = imageD;
        this.imageE = imageE;
        this.radioPanel = radioPanel;
        this.shapePanel = shapePanel;
        this.colorPanel = colorPanel;
        this.thicknessPanel = thicknessPanel;
        this.opacityPanel = opacityPanel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ToolbarBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToolbarBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so that parent only provides layout params; the view is added
        // below when attachToParent is true, which needs a non-null parent.
        View root = inflater.inflate(R.layout.toolbar_whiteboard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToolbarBinding2 bind(@NonNull View rootView) {
        int id;
        // id is updated before each lookup, so a break lands on the throw with id naming the
        // missing view; if toolbar_image_c is absent, the frame and the first two images are found
        // and the message names toolbar_image_c.
        missingId: {
            id = R.id.toolbar_frame;
            FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
            if (frame == null) {
                break missingId;
            }

            id = R.id.toolbar_image_a;
            ImageView imageA = ViewBindings.findChildViewById(rootView, id);
            if (imageA == null) {
                break missingId;
            }

            id = R.id.toolbar_image_b;
            ImageView imageB = ViewBindings.findChildViewById(rootView, id);
            if (imageB == null) {
                break missingId;
            }

            id = R.id.toolbar_image_c;
            ImageView imageC = ViewBindings.findChildViewById(rootView, id);
            if (imageC == null) {
                break missingId;
            }

            id = R.id.toolbar_image_d;
            ImageView imageD = ViewBindings.findChildViewById(rootView, id);
            if (imageD == null) {
                break missingId;
            }

            id = R.id.toolbar_image_e;
            ImageView imageE = ViewBindings.findChildViewById(rootView, id);
            if (imageE == null) {
                break missingId;
            }

            id = R.id.toolbar_radio_panel;
            // Found as a plain View, because here only its presence matters;
            // RadioPenPanelBinding.bind then casts it to LinearLayout.
            View radioPanel = ViewBindings.findChildViewById(rootView, id);
            if (radioPanel == null) {
                break missingId;
            }
            // If the nested bind cannot find one of its own children, it throws its own
            // NullPointerException naming that inner id, and the remaining toolbar panels are
            // never looked up.
            RadioPenPanelBinding binding_radioPanel = RadioPenPanelBinding.bind(radioPanel);

            id = R.id.toolbar_shape_panel;
            View shapePanel = ViewBindings.findChildViewById(rootView, id);
            if (shapePanel == null) {
                break missingId;
            }
            // ShapePanelBinding.bind checks its nine children the same way, so a shape panel
            // missing shape_seek_bar fails here with that id even though toolbar_shape_panel was
            // found.
            ShapePanelBinding binding_shapePanel = ShapePanelBinding.bind(shapePanel);

            id = R.id.toolbar_color_panel;
            View colorPanel = ViewBindings.findChildViewById(rootView, id);
            if (colorPanel == null) {
                break missingId;
            }
            WbPenMenuBinding binding_colorPanel = WbPenMenuBinding.bind(colorPanel);

            id = R.id.toolbar_thickness_panel;
            View thicknessPanel = ViewBindings.findChildViewById(rootView, id);
            if (thicknessPanel == null) {
                break missingId;
            }
            WbTextMenuBinding binding_thicknessPanel = WbTextMenuBinding.bind(thicknessPanel);

            id = R.id.toolbar_opacity_panel;
            View opacityPanel = ViewBindings.findChildViewById(rootView, id);
            if (opacityPanel == null) {
                break missingId;
            }
            WbShapeMenuBinding binding_opacityPanel = WbShapeMenuBinding.bind(opacityPanel);

            // The root cast comes last, after all panels are bound, so a root of another type
            // throws ClassCastException only once every lookup has passed.
            return new ToolbarBinding2((LinearLayout) rootView, frame, imageA, imageB, imageC,
                    imageD, imageE, binding_radioPanel, binding_shapePanel, binding_colorPanel,
                    binding_thicknessPanel, binding_opacityPanel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
