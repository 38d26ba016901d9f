/*
 * Holds typed references to the whiteboard_canvas layout: a FrameLayout root holding a
 * WBCanvasView and four panels. Each panel is wrapped in its own binding. bind finds canvas_view,
 * casts the root, then finds control_panel, icon_panel, tool_panel and action_panel in that order,
 * passing each found view to its binding's bind. The first missing id ends the block and is
 * reported in a NullPointerException. The root and container fields hold the same object.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.pad.v2.R;

import com.galsario.remote.whiteboard.WBCanvasView;

public final class WhiteboardCanvasBinding implements ViewBinding {
    @NonNull
    private final FrameLayout root;

    /**
     * Same object as root; bind passes the cast root view for both constructor arguments.
     */
    @NonNull
    public final FrameLayout container;

    @NonNull
    public final WBCanvasView canvasView;

    @NonNull
    public final ControlPanelBinding controlPanel;

    /**
     * Built by LinearImageBinding.bind, so the icon_panel view must itself contain left_icon and
     * right_icon, or that call throws naming the missing icon.
     */
    @NonNull
    public final LinearImageBinding iconPanel;

    @NonNull
    public final ToolPanelBinding toolPanel;

    @NonNull
    public final ActionPanelBinding actionPanel;

    private WhiteboardCanvasBinding(
            @NonNull FrameLayout root,
            @NonNull WBCanvasView canvasView,
            @NonNull FrameLayout container,
            @NonNull ControlPanelBinding controlPanel,
            @NonNull LinearImageBinding iconPanel,
            @NonNull ToolPanelBinding toolPanel,
            @NonNull ActionPanelBinding actionPanel) {
        this.root = root;
        this.container = container;
        this.canvasView = canvasView;
        this.controlPanel = controlPanel;
        this.iconPanel = iconPanel;
        this.toolPanel = toolPanel;
        this.actionPanel = actionPanel;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static WhiteboardCanvasBinding bind(@NonNull View rootView) {
        // Reassigned before each lookup, so after a break it holds the id of the panel or canvas
        // that was not found.
        int id;
        missingId:
        {
            id = R.id.canvas_view;
            WBCanvasView canvasView = ViewBindings.findChildViewById(rootView, id);
            if (canvasView == null) {
                break missingId;
            }

            // Cast after the canvas lookup, so a root that is not a FrameLayout throws
            // ClassCastException only once canvas_view has been found.
            final FrameLayout container = (FrameLayout) rootView;

            id = R.id.control_panel;
            ControlPanelBinding controlPanel;
            View controlPanelView;
            controlPanelView = ViewBindings.findChildViewById(rootView, id);
            if (controlPanelView != null) {
                controlPanel = ControlPanelBinding.bind(controlPanelView);
            } else {
                break missingId;
            }

            // A missing icon_panel breaks out here; when it is present but lacks an icon, the
            // exception comes from LinearImageBinding.bind instead, naming left_icon or
            // right_icon.
            id = R.id.icon_panel;
            LinearImageBinding iconPanel;
            View iconPanelView;
            iconPanelView = ViewBindings.findChildViewById(rootView, id);
            if (iconPanelView != null) {
                iconPanel = LinearImageBinding.bind(iconPanelView);
            } else {
                break missingId;
            }

            id = R.id.tool_panel;
            ToolPanelBinding toolPanel;
            View toolPanelView;
            toolPanelView = ViewBindings.findChildViewById(rootView, id);
            if (toolPanelView != null) {
                toolPanel = ToolPanelBinding.bind(toolPanelView);
            } else {
                break missingId;
            }

            // action_panel is searched last, so it is only checked once the canvas and the three
            // other panels have been found and bound.
            id = R.id.action_panel;
            ActionPanelBinding actionPanel;
            View actionPanelView;
            actionPanelView = ViewBindings.findChildViewById(rootView, id);
            if (actionPanelView != null) {
                actionPanel = ActionPanelBinding.bind(actionPanelView);
            } else {
                break missingId;
            }

            // The constructor takes canvasView before container; the cast root is passed as both
            // root and container.
            return new WhiteboardCanvasBinding(container, canvasView, container, controlPanel, iconPanel, toolPanel, actionPanel);
        }
        String missingId =
                rootView.getResources().getResourceName(id);
        // For example, with tool_panel absent the message ends in id/tool_panel, and action_panel
        // is never searched.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static WhiteboardCanvasBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WhiteboardCanvasBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached; when attachToParent is true, parent must be non-null for the
        // addView call below.
        View root = inflater.inflate(R.layout.whiteboard_canvas, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
