/*
 * Binds the session frame layout, whose FrameLayout root also serves as the session frame and
 * contains a progress bar, a name label and a video container. inflate creates the views and
 * delegates to bind. bind takes the frame from the root, then looks up the other three children by
 * ID and throws on the first one missing. The same root object ends up in two fields of the
 * result.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

/**
 * 返回SessionFrameBinding实例。
 * ```
 * SessionFrameBinding binding = SessionFrameBinding.inflate(getLayoutInflater());
 * // 你也可以动态地创建;`binding = SessionFrameBinding.inflate(getLayoutInflater(), parent, false)`
 * ```
 *
 */
public final class SessionFrameBinding implements ViewBinding {
    @NonNull
    private final FrameLayout root;

    /**
     * Same object as root; bind does not search for it by ID.
     */
    @NonNull
    public final FrameLayout sessionFrame;

    @NonNull
    public final ProgressBar sessionProgress;

    @NonNull
    public final TextView sessionTextName;

    @NonNull
    public final FrameLayout sessionVideo;

    /**
     * Receives the root twice, once as root and once as sessionFrame.
     */
    private SessionFrameBinding(@NonNull FrameLayout root, @NonNull FrameLayout sessionFrame,
            @NonNull ProgressBar sessionProgress, @NonNull TextView sessionTextName,
            @NonNull FrameLayout sessionVideo) {
        this.root = root;
        this.sessionFrame = sessionFrame;
        this.sessionProgress = sessionProgress;
        this.sessionTextName = sessionTextName;
        this.sessionVideo = sessionVideo;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static SessionFrameBinding inflate(@NonNull LayoutInflater inflater) {
        // Builds the tree with no parent, so the root is detached and has no container layout
        // parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SessionFrameBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Not attached during inflate, so the value passed to bind is the layout root; when
        // attachToParent is true, parent must be non-null.
        View root = inflater.inflate(AppResources.Layout2.session_frame, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SessionFrameBinding bind(@NonNull View rootView) {
        int id;
        // If the root is not a FrameLayout, the cast at the top of this block throws
        // ClassCastException before any lookup runs.
        missingId: {
            // The root view itself is the session frame
            FrameLayout sessionFrame = (FrameLayout) rootView;
            // id is first assigned here, because the frame itself needs no lookup.
            id = AppResources.Id.session_progress;
            ProgressBar sessionProgress = ViewBindings.findChildViewById(rootView, id);
            if (sessionProgress == null) {
                break missingId;
            }

            id = AppResources.Id.session_text_name;
            TextView sessionTextName = ViewBindings.findChildViewById(rootView, id);
            if (sessionTextName == null) {
                break missingId;
            }

            id = AppResources.Id.session_video;
            // Another FrameLayout, separate from the root, found by the session_video ID.
            FrameLayout sessionVideo = ViewBindings.findChildViewById(rootView, id);
            if (sessionVideo == null) {
                break missingId;
            }

            // rootView is cast again for the root argument; it is the same object as sessionFrame.
            return new SessionFrameBinding((FrameLayout) rootView, sessionFrame, sessionProgress, sessionTextName, sessionVideo);
        }
        // Reports the resource name of whichever of the three lookups failed first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
