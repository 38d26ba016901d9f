/*
 * Binds a layout rooted in a ConstraintLayout with three text views and one untyped view, all
 * required. inflate forwards to bind, which looks them up in the order content, point, time,
 * title. It then either returns a binding holding all four plus the root, or throws a
 * NullPointerException naming the first id not found.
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

public final class NotificationItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final TextView content;

    @NonNull
    public final View point;

    @NonNull
    public final TextView time;

    @NonNull
    public final TextView title;

    private NotificationItemBinding(@NonNull ConstraintLayout root, @NonNull TextView content,
            @NonNull View point, @NonNull TextView time, @NonNull TextView title) {
        this.root = root;
        this.content = content;
        this.point = point;
        this.time = time;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static NotificationItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Use the three-argument overload to pass a container from which the inflater can derive
        // layout params; this one passes none.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NotificationItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is fixed at false so the returned view is the layout root, which is what
        // bind needs. Attachment is done below only when asked.
        View root = inflater.inflate(AppResources.Layout2.notification_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NotificationItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = AppResources.Id.content;
            TextView content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = AppResources.Id.point;
            // Fetched as a plain View, so any widget type under this id is accepted; only its
            // presence is checked.
            View point = ViewBindings.findChildViewById(rootView, id);
            if (point == null) {
                break missingId;
            }

            id = AppResources.Id.time;
            TextView time = ViewBindings.findChildViewById(rootView, id);
            if (time == null) {
                break missingId;
            }

            id = AppResources.Id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Every child passed to the constructor has already passed a null check above.
            return new NotificationItemBinding((ConstraintLayout) rootView, content, point, time,
                    title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
