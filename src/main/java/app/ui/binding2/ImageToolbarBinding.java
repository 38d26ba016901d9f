/*
 * Binds layout lt_center_small, rooted in a FrameLayout, to ten typed child views. These are three
 * AppCompat image views, two AppCompat image buttons, two LinearLayout panels, an inner
 * FrameLayout and two text views. inflate creates the tree and hands it to bind. bind resolves
 * each child by ID in a fixed order and passes them to the private constructor, which stores them
 * under field names that differ from the layout IDs.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.pad.v2.R;

public final class ImageToolbarBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final AppCompatImageView firstImage;

    @NonNull
    public final AppCompatImageButton actionButton;

    @NonNull
    public final AppCompatImageView secondImage;

    @NonNull
    public final AppCompatImageView thirdImage;

    @NonNull
    public final AppCompatImageButton closeButton;

    @NonNull
    public final LinearLayout leftPanel;

    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final LinearLayout rightPanel;

    @NonNull
    public final AppCompatTextView titleText;

    @NonNull
    public final TextView subtitleText;

    /**
     * Parameters follow the layout IDs, while fields use other names. toolbar_icon becomes
     * firstImage, button_one actionButton, image_three secondImage, image_four thirdImage and
     * button_two closeButton. toolbar_left_side, toolbar_frame and toolbar_right_side become
     * leftPanel, frame and rightPanel, and status_primary_text and status_secondary_text become
     * titleText and subtitleText. Trace a field back to the layout through this mapping.
     */
    private ImageToolbarBinding(@NonNull final FrameLayout rootView,
            @NonNull final AppCompatImageView toolbarIcon,
            @NonNull final AppCompatImageButton buttonOne,
            @NonNull final AppCompatImageView imageThree,
            @NonNull final AppCompatImageView imageFour,
            @NonNull final AppCompatImageButton buttonTwo,
            @NonNull final LinearLayout toolbarLeftSide,
            @NonNull final FrameLayout toolbarFrame,
            @NonNull final LinearLayout toolbarRightSide,
            @NonNull final AppCompatTextView statusPrimaryText,
            @NonNull final TextView statusSecondaryText) {
        this.rootView = rootView;
        this.firstImage = toolbarIcon;
        this.actionButton = buttonOne;
        this.secondImage = imageThree;
        this.thirdImage = imageFour;
        this.closeButton = buttonTwo;
        this.leftPanel = toolbarLeftSide;
        this.frame = toolbarFrame;
        this.rightPanel = toolbarRightSide;
        this.titleText = statusPrimaryText;
        this.subtitleText = statusSecondaryText;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageToolbarBinding inflate(@NonNull final LayoutInflater inflater) {
        // Delegates with a null parent and no attachment, so the root gets no parent layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImageToolbarBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot stays false so that the returned view is the FrameLayout root rather than
        // the parent. The next lines need a non-null parent when attachToParent is true.
        final View root = inflater.inflate(R.layout.lt_center_small, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageToolbarBinding bind(@NonNull final View rootView) {
        // id always holds the ID of the lookup in progress. After a null result it is the ID the
        // exception reports.
        int id;
        id = R.id.toolbar_icon;
        // The declared AppCompat type is enforced by a cast on assignment. If toolbar_icon refers
        // to a view that is not an AppCompatImageView, bind throws ClassCastException instead of
        // reaching the null check.
        final AppCompatImageView toolbarIcon = ViewBindings.findChildViewById(rootView, id);
        if (toolbarIcon != null) {
            id = R.id.button_one;
            final AppCompatImageButton buttonOne = ViewBindings.findChildViewById(rootView, id);
            if (buttonOne != null) {
                id = R.id.image_three;
                final AppCompatImageView imageThree = ViewBindings.findChildViewById(rootView, id);
                if (imageThree != null) {
                    id = R.id.image_four;
                    final AppCompatImageView imageFour = ViewBindings.findChildViewById(rootView, id);
                    if (imageFour != null) {
                        id = R.id.button_two;
                        final AppCompatImageButton buttonTwo = ViewBindings.findChildViewById(rootView, id);
                        if (buttonTwo != null) {
                            id = R.id.toolbar_left_side;
                            final LinearLayout toolbarLeftSide = ViewBindings.findChildViewById(rootView, id);
                            if (toolbarLeftSide != null) {
                                id = R.id.toolbar_frame;
                                final FrameLayout toolbarFrame = ViewBindings.findChildViewById(rootView, id);
                                if (toolbarFrame != null) {
                                    id = R.id.toolbar_right_side;
                                    final LinearLayout toolbarRightSide = ViewBindings.findChildViewById(rootView, id);
                                    if (toolbarRightSide != null) {
                                        id = R.id.status_primary_text;
                                        final AppCompatTextView statusPrimaryText = ViewBindings.findChildViewById(rootView, id);
                                        if (statusPrimaryText != null) {
                                            id = R.id.status_secondary_text;
                                            final TextView statusSecondaryText = ViewBindings.findChildViewById(rootView, id);
                                            if (statusSecondaryText != null) {
                                                // The cast needs the root itself to be a
                                                // FrameLayout. toolbar_frame is a different
                                                // FrameLayout, found below the root.
                                                return new ImageToolbarBinding((FrameLayout) rootView,
                                                        toolbarIcon, buttonOne, imageThree, imageFour,
                                                        buttonTwo, toolbarLeftSide, toolbarFrame, toolbarRightSide,
                                                        statusPrimaryText, statusSecondaryText);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only the first missing view in lookup order is named; the nested checks stop there.
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
