/*
 * Binds a progress layout made of a cancel button, a progress bar and a status text view under a
 * LinearLayout root. inflate creates the views and delegates to bind. bind resolves the three
 * children by ID, stops at the first one missing, and throws with that ID's resource name. The
 * binding is built only when every lookup succeeds.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

/**
 * 返回ProgressCancelBinding实例。
 * ```
 * ProgressCancelBinding binding = ProgressCancelBinding.inflate(getLayoutInflater());
 * // 你也可以动态地创建;`binding = ProgressCancelBinding.inflate(getLayoutInflater(), parent, false)`
 * ```
 *
 */
public final class ProgressCancelBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    /**
     * Declared as Button, so the view with ID cancel_button must be a Button or a subclass of it.
     */
    @NonNull
    public final Button cancelButton;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView progressText;

    private ProgressCancelBinding(@NonNull LinearLayout root, @NonNull Button cancelButton,
            @NonNull ProgressBar progressBar, @NonNull TextView progressText) {
        this.root = root;
        this.cancelButton = cancelButton;
        this.progressBar = progressBar;
        this.progressText = progressText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ProgressCancelBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root is created detached and gets no container layout parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProgressCancelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false here so the returned view is the layout root that bind expects; the
        // branch below attaches it when requested and needs a non-null parent.
        View root = inflater.inflate(AppResources.Layout2.progress_cancel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProgressCancelBinding bind(@NonNull View rootView) {
        int id;
        // Any break from this block carries the current value of id to the error path after it.
        missingId: {
            id = AppResources.Id.cancel_button;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = AppResources.Id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // The field is named progressText but is found under progress_text_view, so that ID
            // must stay in the layout for binding to succeed.
            id = AppResources.Id.progress_text_view;
            TextView progressText = ViewBindings.findChildViewById(rootView, id);
            if (progressText == null) {
                break missingId;
            }

            // The root cast to LinearLayout is reached only when all three children exist.
            return new ProgressCancelBinding((LinearLayout) rootView, cancelButton, progressBar, progressText);
        }
        // The exception text uses the resource name of the first missing ID, not its number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
