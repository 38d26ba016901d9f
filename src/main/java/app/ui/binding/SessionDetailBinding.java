/*
 * Gives typed access to the session_detail layout, whose root is a NestedScrollView that must
 * contain sixteen views: twelve TextViews, two LinearLayouts, one LinearLayoutCompat and one
 * ImageView. Either inflate overload builds the tree and passes its root to bind. bind looks up
 * each child by id in a fixed order, stops at the first one missing and throws a
 * NullPointerException naming it. Only when all are found does bind call the private constructor,
 * so every field of a returned binding is set and none is reassigned afterwards.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class SessionDetailBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final TextView assignTechnicianButton;

    @NonNull
    public final TextView closeButton;

    @NonNull
    public final TextView copyLinkButton;

    @NonNull
    public final TextView deleteButton;

    @NonNull
    public final TextView detailInfoText;

    @NonNull
    public final TextView inviteTechnicianButton;

    /**
     * Kept as LinearLayout while topLayout is a LinearLayoutCompat. bind looks each one up with
     * its declared type, so changing a view's class in the layout without changing it here makes
     * bind throw a ClassCastException.
     */
    @NonNull
    public final LinearLayout bottomLayout;

    @NonNull
    public final LinearLayout centerLayout;

    @NonNull
    public final LinearLayoutCompat topLayout;

    @NonNull
    public final TextView releaseButton;

    @NonNull
    public final TextView showPinCodeButton;

    @NonNull
    public final TextView startRemoteButton;

    @NonNull
    public final TextView takeButton;

    @NonNull
    public final TextView transcriptText;

    /**
     * The only ImageView among the children, found by id transcript_point separately from the
     * transcriptText TextView.
     */
    @NonNull
    public final ImageView transcriptPoint;

    @NonNull
    public final TextView transferButton;

    /**
     * Twelve of the sixteen child parameters are TextViews, so the argument order at the single
     * call in bind must match this list. A swap between two of them still compiles and leaves one
     * button in another's field. llBottom, llCenter and llTop are stored as bottomLayout,
     * centerLayout and topLayout.
     */
    private SessionDetailBinding(@NonNull NestedScrollView rootView,
            @NonNull TextView assignTechnicianButton, @NonNull TextView closeButton,
            @NonNull TextView copyLinkButton, @NonNull TextView deleteButton,
            @NonNull TextView detailInfoText, @NonNull TextView inviteTechnicianButton,
            @NonNull LinearLayout llBottom, @NonNull LinearLayout llCenter,
            @NonNull LinearLayoutCompat llTop, @NonNull TextView releaseButton,
            @NonNull TextView showPinCodeButton, @NonNull TextView startRemoteButton,
            @NonNull TextView takeButton, @NonNull TextView transcriptText,
            @NonNull ImageView transcriptPoint, @NonNull TextView transferButton) {
        this.rootView = rootView;
        this.assignTechnicianButton = assignTechnicianButton;
        this.closeButton = closeButton;
        this.copyLinkButton = copyLinkButton;
        this.deleteButton = deleteButton;
        this.detailInfoText = detailInfoText;
        this.inviteTechnicianButton = inviteTechnicianButton;
        this.bottomLayout = llBottom;
        this.centerLayout = llCenter;
        this.topLayout = llTop;
        this.releaseButton = releaseButton;
        this.showPinCodeButton = showPinCodeButton;
        this.startRemoteButton = startRemoteButton;
        this.takeButton = takeButton;
        this.transcriptText = transcriptText;
        this.transcriptPoint = transcriptPoint;
        this.transferButton = transferButton;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static SessionDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false, since attaching calls addView on it.
     */
    @NonNull
    public static SessionDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the call returns the layout's own NestedScrollView root rather
        // than parent, which bind needs for its lookups and its cast. parent is still used to
        // build the root's layout params.
        View root = inflater.inflate(AppResources.Layout2.session_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SessionDetailBinding bind(@NonNull View rootView) {
        // id always holds the id of the lookup in progress, so a break leaves it naming the
        // missing view. For example, if every view through invite_technician is found but
        // ll_bottom is not, id ends as AppResources.Id.ll_bottom and the message names that
        // resource.
        int id = AppResources.Id.assign_technician;
        // Each failed lookup breaks out of this block to the throw below. The block otherwise ends
        // only by returning, so the throw runs only for a missing view.
        missingId: {
            TextView assignTechnicianButton = ViewBindings.findChildViewById(rootView, id);
            if (assignTechnicianButton == null) {
                break missingId;
            }

            id = AppResources.Id.close;
            TextView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = AppResources.Id.copy_link;
            TextView copyLinkButton = ViewBindings.findChildViewById(rootView, id);
            if (copyLinkButton == null) {
                break missingId;
            }

            id = AppResources.Id.delete;
            TextView deleteButton = ViewBindings.findChildViewById(rootView, id);
            if (deleteButton == null) {
                break missingId;
            }

            id = AppResources.Id.detail_info;
            TextView detailInfoText = ViewBindings.findChildViewById(rootView, id);
            if (detailInfoText == null) {
                break missingId;
            }

            id = AppResources.Id.invite_technician;
            TextView inviteTechnicianButton = ViewBindings.findChildViewById(rootView, id);
            if (inviteTechnicianButton == null) {
                break missingId;
            }

            id = AppResources.Id.ll_bottom;
            LinearLayout llBottom = ViewBindings.findChildViewById(rootView, id);
            if (llBottom == null) {
                break missingId;
            }

            id = AppResources.Id.ll_center;
            LinearLayout llCenter = ViewBindings.findChildViewById(rootView, id);
            if (llCenter == null) {
                break missingId;
            }

            // AppResources.Id.ll_top is also looked up by ScriptButtonsBinding. Each lookup
            // searches only under the root passed to bind, so the two layouts do not interfere.
            id = AppResources.Id.ll_top;
            LinearLayoutCompat llTop = ViewBindings.findChildViewById(rootView, id);
            if (llTop == null) {
                break missingId;
            }

            id = AppResources.Id.release;
            TextView releaseButton = ViewBindings.findChildViewById(rootView, id);
            if (releaseButton == null) {
                break missingId;
            }

            id = AppResources.Id.show_pin_code;
            TextView showPinCodeButton = ViewBindings.findChildViewById(rootView, id);
            if (showPinCodeButton == null) {
                break missingId;
            }

            id = AppResources.Id.start_remote;
            TextView startRemoteButton = ViewBindings.findChildViewById(rootView, id);
            if (startRemoteButton == null) {
                break missingId;
            }

            id = AppResources.Id.take;
            TextView takeButton = ViewBindings.findChildViewById(rootView, id);
            if (takeButton == null) {
                break missingId;
            }

            id = AppResources.Id.transcript;
            TextView transcriptText = ViewBindings.findChildViewById(rootView, id);
            if (transcriptText == null) {
                break missingId;
            }

            id = AppResources.Id.transcript_point;
            ImageView transcriptPoint = ViewBindings.findChildViewById(rootView, id);
            if (transcriptPoint == null) {
                break missingId;
            }

            id = AppResources.Id.transfer;
            TextView transferButton = ViewBindings.findChildViewById(rootView, id);
            if (transferButton == null) {
                break missingId;
            }

            // The root is cast only after all sixteen lookups succeed, so a root that is not a
            // NestedScrollView throws a ClassCastException here instead of the missing-view
            // exception.
            return new SessionDetailBinding((NestedScrollView) rootView, assignTechnicianButton,
                    closeButton, copyLinkButton, deleteButton, detailInfoText, inviteTechnicianButton,
                    llBottom, llCenter, llTop, releaseButton, showPinCodeButton, startRemoteButton,
                    takeButton, transcriptText, transcriptPoint, transferButton);
        }
        // getResourceName gives the full package:type/entry name of the missing id for the
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
