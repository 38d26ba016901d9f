/*
 * Gives typed, final references to the nineteen required child views of the share_pin layout and
 * to its ConstraintLayout root. Both inflate overloads lead into bind, which resolves every child
 * by id in a fixed order and throws on the first one that is absent, so any binding returned has
 * every reference set. Nothing here handles input; it only finds the views once so callers can set
 * text, tabs and click listeners on them.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.tabs.TabLayout;
import com.galsario.remote.AppResources;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SharePinBinding implements ViewBinding {
    /**
     * Root of the layout, returned by getRoot; bind casts the given view to ConstraintLayout, so
     * the layout's root element must be one.
     */
    private final @NonNull ConstraintLayout rootView;
    /**
     * Bound to id ib_close. The ib_ and iv_ prefixed ids map to fields with Button or Image
     * suffixes, while several tv_ ids keep their names as fields.
     */
    public final @NonNull ImageButton closeButton;
    public final @NonNull ImageButton copyLinkButton;
    public final @NonNull ImageButton copyPinButton;
    public final @NonNull ImageButton shareLinkButton;
    public final @NonNull ImageView pinLoadingImage;
    public final @NonNull LinearLayoutCompat linkLayout;
    public final @NonNull LinearLayoutCompat pinCodeLayout;
    public final @NonNull TabLayout tabLayout;
    /**
     * Bound to id tv_copy; bind holds it in a local named tvAllowCopy before passing it into this
     * slot.
     */
    public final @NonNull TextView tvCopy;
    public final @NonNull TextView tvCopyLink;
    public final @NonNull TextView linkText;
    public final @NonNull TextView linkExpiredText;
    public final @NonNull TextView tvLinkTitle;
    public final @NonNull TextView nameText;
    public final @NonNull TextView pinCodeText;
    public final @NonNull TextView pinExpiredText;
    public final @NonNull TextView pinTitleText;
    public final @NonNull TextView tvShareLink;
    public final @NonNull TextView tvTitle;

    /**
     * Takes every view by position. The eleven trailing TextView parameters look the same to the
     * compiler, so only bind's argument order decides which text view each field receives.
     */
    private SharePinBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton ibClose,
                            @NonNull ImageButton ibCopyLink, @NonNull ImageButton ibCopyPin,
                            @NonNull ImageButton ibShareLink, @NonNull ImageView ivPinLoading,
                            @NonNull LinearLayoutCompat layoutLink,
                            @NonNull LinearLayoutCompat layoutPinCode, @NonNull TabLayout tabLayout,
                            @NonNull TextView tvCopy, @NonNull TextView tvCopyLink,
                            @NonNull TextView tvLink, @NonNull TextView tvLinkExpired,
                            @NonNull TextView tvLinkTitle, @NonNull TextView tvName,
                            @NonNull TextView tvPinCode, @NonNull TextView tvPinExpired,
                            @NonNull TextView tvPinTitle, @NonNull TextView tvShareLink,
                            @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.closeButton = ibClose;
        this.copyLinkButton = ibCopyLink;
        this.copyPinButton = ibCopyPin;
        this.shareLinkButton = ibShareLink;
        this.pinLoadingImage = ivPinLoading;
        this.linkLayout = layoutLink;
        this.pinCodeLayout = layoutPinCode;
        this.tabLayout = tabLayout;
        this.tvCopy = tvCopy;
        this.tvCopyLink = tvCopyLink;
        this.linkText = tvLink;
        this.linkExpiredText = tvLinkExpired;
        this.tvLinkTitle = tvLinkTitle;
        this.nameText = tvName;
        this.pinCodeText = tvPinCode;
        this.pinExpiredText = tvPinExpired;
        this.pinTitleText = tvPinTitle;
        this.tvShareLink = tvShareLink;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SharePinBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SharePinBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // False is passed even when a parent is given, so the parent supplies layout params while
        // the call still returns the layout's own root, which bind needs.
        View root = inflater.inflate(AppResources.Layout.share_pin, parent, false);
        // Attaching happens by hand here; parent must be non-null whenever attachToParent is true,
        // because addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SharePinBinding bind(@NonNull View rootView) {
        // Keeps the id of the current lookup, so after a break it identifies the view that was not
        // found.
        int id;
        // Every lookup breaks out of this labeled block on null, and the return inside it runs
        // only when all nineteen views exist. The order is fixed: if both ib_close and tv_title
        // are missing, the error names ib_close.
        missingId: {
            id = AppResources.Id.ib_close;
            ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }

            id = AppResources.Id.ib_copy_link;
            ImageButton btnCopyLink = ViewBindings.findChildViewById(rootView, id);
            if (btnCopyLink == null) {
                break missingId;
            }

            id = AppResources.Id.ib_copy_pin;
            ImageButton btnCopyPinCode = ViewBindings.findChildViewById(rootView, id);
            if (btnCopyPinCode == null) {
                break missingId;
            }

            id = AppResources.Id.ib_share_link;
            ImageButton btnShareLink = ViewBindings.findChildViewById(rootView, id);
            if (btnShareLink == null) {
                break missingId;
            }

            id = AppResources.Id.iv_pin_loading;
            ImageView imvPinLoading = ViewBindings.findChildViewById(rootView, id);
            if (imvPinLoading == null) {
                break missingId;
            }

            id = AppResources.Id.layout_link;
            LinearLayoutCompat layoutLink = ViewBindings.findChildViewById(rootView, id);
            if (layoutLink == null) {
                break missingId;
            }

            id = AppResources.Id.layout_pin_code;
            LinearLayoutCompat layoutPinCode = ViewBindings.findChildViewById(rootView, id);
            if (layoutPinCode == null) {
                break missingId;
            }

            id = AppResources.Id.tab_layout;
            // Assigned to a TabLayout local, so the tab_layout element must be a Material
            // TabLayout or this assignment throws ClassCastException.
            TabLayout shareTab = ViewBindings.findChildViewById(rootView, id);
            if (shareTab == null) {
                break missingId;
            }

            id = AppResources.Id.tv_copy;
            TextView tvAllowCopy = ViewBindings.findChildViewById(rootView, id);
            if (tvAllowCopy == null) {
                break missingId;
            }

            id = AppResources.Id.tv_copy_link;
            TextView tvCopyLink = ViewBindings.findChildViewById(rootView, id);
            if (tvCopyLink == null) {
                break missingId;
            }

            id = AppResources.Id.tv_link;
            TextView tvLink = ViewBindings.findChildViewById(rootView, id);
            if (tvLink == null) {
                break missingId;
            }

            id = AppResources.Id.tv_link_expired;
            TextView tvLinkExpired = ViewBindings.findChildViewById(rootView, id);
            if (tvLinkExpired == null) {
                break missingId;
            }

            id = AppResources.Id.tv_link_title;
            TextView tvLinkTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvLinkTitle == null) {
                break missingId;
            }

            id = AppResources.Id.tv_name;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = AppResources.Id.tv_pin_code;
            TextView tvPinCode = ViewBindings.findChildViewById(rootView, id);
            if (tvPinCode == null) {
                break missingId;
            }

            id = AppResources.Id.tv_pin_expired;
            TextView tvPinExpired = ViewBindings.findChildViewById(rootView, id);
            if (tvPinExpired == null) {
                break missingId;
            }

            id = AppResources.Id.tv_pin_title;
            TextView tvPinTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvPinTitle == null) {
                break missingId;
            }

            id = AppResources.Id.tv_share_link;
            TextView tvShareLink = ViewBindings.findChildViewById(rootView, id);
            if (tvShareLink == null) {
                break missingId;
            }

            id = AppResources.Id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The cast requires the root to be a ConstraintLayout; any other root throws
            // ClassCastException here, after all lookups have succeeded.
            return new SharePinBinding(
                    (ConstraintLayout)rootView,
                    btnClose,
                    btnCopyLink,
                    btnCopyPinCode,
                    btnShareLink,
                    imvPinLoading,
                    layoutLink,
                    layoutPinCode,
                    shareTab,
                    tvAllowCopy,
                    tvCopyLink,
                    tvLink,
                    tvLinkExpired,
                    tvLinkTitle,
                    tvName,
                    tvPinCode,
                    tvPinExpired,
                    tvPinTitle,
                    tvShareLink,
                    tvTitle
            );
        }

        // Reached only through a break; getResourceName gives the id's package:type/entry name for
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws instead of returning a binding with absent views, so any binding that exists has
        // every field set.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
