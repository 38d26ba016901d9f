/*
 * Binds the loading_panel layout to the ProgressBar found beneath it. The LinearLayout root is
 * exposed both as rootView and as panel. inflate creates the tree and hands it to bind, which
 * fails fast when the progress bar is missing.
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

public final class LoadingPanelBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout panel;

    @NonNull
    public final ProgressBar progress;

    private LoadingPanelBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout panel,
                                @NonNull ProgressBar progress) {
        this.rootView = rootView;
        this.panel = panel;
        this.progress = progress;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LoadingPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoadingPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // Passing parent without attaching lets the layout params match it. attachToParent true
        // with a null parent would throw at addView.
        View root = inflater.inflate(AppResources.Layout2.loading_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoadingPanelBinding bind(@NonNull View rootView) {
        // The cast comes before the progress lookup, so a root of the wrong type fails with
        // ClassCastException even when the progress bar exists.
        LinearLayout panel = (LinearLayout) rootView;

        int progressId = AppResources.Id.progress;
        ProgressBar progress = ViewBindings.findChildViewById(rootView, progressId);
        // A missing progress view becomes a NullPointerException whose message carries the
        // resource name of progressId.
        if (progress == null) {
            String missingId = rootView.getResources().getResourceName(progressId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new LoadingPanelBinding((LinearLayout) rootView, panel, progress);
    }
}
