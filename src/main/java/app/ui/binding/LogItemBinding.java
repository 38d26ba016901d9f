/*
 * Holds a list-row layout rooted in a ConstraintLayout and its five required TextViews: content,
 * downLink, link, log and time. Both inflate overloads inflate the layout without attaching,
 * optionally add it to a parent, and then delegate to bind. bind resolves every TextView by id in
 * a fixed order and builds the binding only once all five are present; otherwise it throws on the
 * first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class LogItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView content;

    @NonNull
    public final TextView downLink;

    @NonNull
    public final TextView link;

    @NonNull
    public final TextView log;

    @NonNull
    public final TextView time;

    private LogItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView content,
            @NonNull TextView downLink, @NonNull TextView link, @NonNull TextView log,
            @NonNull TextView time) {
        this.rootView = rootView;
        this.content = content;
        this.downLink = downLink;
        this.link = link;
        this.log = log;
        this.time = time;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LogItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attach, so the root is inflated without layout params
        // from any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LogItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Because attachToRoot is false here, the inflater returns the row root, and bind receives
        // the ConstraintLayout itself rather than the parent.
        View root = inflater.inflate(AppResources.Layout2.b2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LogItemBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            // Each result is cast to TextView by the generic lookup; a view with this id of
            // another type throws ClassCastException instead of reaching the null check.
            id = AppResources.Id.U1;
            TextView content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = AppResources.Id.H2;
            TextView downLink = ViewBindings.findChildViewById(rootView, id);
            if (downLink == null) {
                break missingId;
            }

            id = AppResources.Id.d6;
            TextView link = ViewBindings.findChildViewById(rootView, id);
            if (link == null) {
                break missingId;
            }

            id = AppResources.Id.t6;
            TextView log = ViewBindings.findChildViewById(rootView, id);
            if (log == null) {
                break missingId;
            }

            id = AppResources.Id.vc;
            TextView time = ViewBindings.findChildViewById(rootView, id);
            if (time == null) {
                break missingId;
            }

            // All five TextViews are non-null here. The root must be a ConstraintLayout, or the
            // cast throws ClassCastException.
            return new LogItemBinding((ConstraintLayout) rootView, content, downLink, link, log,
                    time);
        }
        // id still holds the id that failed. For example, if content and downLink resolve but link
        // does not, AppResources.Id.d6 is the id whose name is reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
