/*
 * Binds layout folder_sibling_component, rooted in a ConstraintLayout, to three StrokeTextView
 * children. inflate creates the tree and calls bind. bind finds heading_text, body_text and
 * caption_text in that order and stores them as titleText, subtitleText and valueText. A missing
 * view ends in a NullPointerException naming its ID.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.pad.v2.R;

import com.galsario.remote.utils.StrokeTextView;

public final class StrokeTextBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final StrokeTextView titleText;

    @NonNull
    public final StrokeTextView subtitleText;

    @NonNull
    public final StrokeTextView valueText;

    /**
     * All three parameters share one type, so the mapping of heading to titleText, body to
     * subtitleText and caption to valueText depends only on argument order.
     */
    private StrokeTextBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final StrokeTextView headingText, @NonNull final StrokeTextView bodyText,
            @NonNull final StrokeTextView captionText) {
        this.rootView = rootView;
        this.titleText = headingText;
        this.subtitleText = bodyText;
        this.valueText = captionText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static StrokeTextBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StrokeTextBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot is false so that LayoutInflater returns the ConstraintLayout root rather
        // than the parent. A true attachToParent needs a non-null parent.
        final View root = inflater.inflate(R.layout.folder_sibling_component, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StrokeTextBinding bind(@NonNull final View rootView) {
        // id tracks the lookup in progress, so the exception names the first view found missing.
        int id;
        id = R.id.heading_text;
        final StrokeTextView headingText = ViewBindings.findChildViewById(rootView, id);
        if (headingText != null) {
            id = R.id.body_text;
            final StrokeTextView bodyText = ViewBindings.findChildViewById(rootView, id);
            if (bodyText != null) {
                id = R.id.caption_text;
                final StrokeTextView captionText = ViewBindings.findChildViewById(rootView, id);
                if (captionText != null) {
                    // The root itself must be a ConstraintLayout for this cast to succeed.
                    return new StrokeTextBinding((ConstraintLayout) rootView, headingText,
                            bodyText, captionText);
                }
            }
        }
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
