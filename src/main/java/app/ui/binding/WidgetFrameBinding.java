/*
 * Binds the widget_frame layout: a CoordinatorLayout root holding an icon, a text view, and top
 * and bottom divider views. inflate builds the tree, and bind looks up the four child ids in a
 * fixed order, throwing with the name of the first one missing. The root itself is then stored
 * twice, as rootView and as widgetFrame.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class WidgetFrameBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final View bottomDivider;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView text;

    @NonNull
    public final View topDivider;

    /**
     * The same object that getRoot returns, not a separate child view.
     */
    @NonNull
    public final CoordinatorLayout widgetFrame;

    private WidgetFrameBinding(
            @NonNull CoordinatorLayout rootView,
            @NonNull View bottomDiv,
            @NonNull ImageView icon,
            @NonNull TextView text,
            @NonNull View topDiv,
            @NonNull CoordinatorLayout widgetFrame) {
        this.rootView = rootView;
        this.bottomDivider = bottomDiv;
        this.icon = icon;
        this.text = text;
        this.topDivider = topDiv;
        this.widgetFrame = widgetFrame;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WidgetFrameBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WidgetFrameBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, so attachment happens only here, by hand; a null parent with
        // attachToParent true fails in addView.
        View root = inflater.inflate(AppResources.Layout2.widget_frame, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WidgetFrameBinding bind(@NonNull View rootView) {
        // On the first missing view, break out with its id.
        int id;
        // The order is bottom_div, icon, text, top_div; with both dividers missing, bottom_div is
        // the one reported.
        missingId: {
            id = AppResources.Id.bottom_div;
            // Both dividers are found as plain View, so any widget type satisfies them. icon and
            // text must be an ImageView and a TextView, or the assignment throws
            // ClassCastException.
            View bottomDivider = ViewBindings.findChildViewById(rootView, id);
            if (bottomDivider == null) {
                break missingId;
            }

            id = AppResources.Id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = AppResources.Id.text;
            TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            id = AppResources.Id.top_div;
            View topDivider = ViewBindings.findChildViewById(rootView, id);
            if (topDivider == null) {
                break missingId;
            }

            // The root view is also the widget frame.
            CoordinatorLayout widgetFrame = (CoordinatorLayout) rootView;

            // No id is looked up for the frame, so it can never be the reported missing view. A
            // root that is not a CoordinatorLayout throws ClassCastException at the cast above.
            return new WidgetFrameBinding((CoordinatorLayout) rootView, bottomDivider, icon, text,
                    topDivider, widgetFrame);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
