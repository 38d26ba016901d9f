/*
 * Wraps the progress_panel layout, whose root is a LinearLayout that must contain a ProgressBar
 * with id progress. inflate builds the tree and hands it to bind, which checks for that one child
 * and throws a NullPointerException naming it when it is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class ProgressPanelBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Same object as the private root that getRoot returns, because bind passes the cast root for
     * both; panel is not a separate child view.
     */
    @NonNull
    public final LinearLayout panel;

    @NonNull
    public final ProgressBar progressBar;

    private ProgressPanelBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout panelLayout,
            @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.panel = panelLayout;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProgressPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProgressPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(AppResources.Layout2.progress_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProgressPanelBinding bind(@NonNull View rootView) {
        // Cast before the lookup, so a root of another type throws a ClassCastException before any
        // missing-view check. Despite its name, id holds the root view, not a resource id.
        LinearLayout id = (LinearLayout) rootView;

        int id1 = AppResources.Id.progress;
        missingId: {
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id1);
            if (progressBar == null) {
                break missingId;
            }

            return new ProgressPanelBinding((LinearLayout) rootView, id, progressBar);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id1)));
    }
}
