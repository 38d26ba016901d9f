/*
 * Wraps the inflated account_settings layout in one object that holds typed, final references to
 * its twenty-eight required child views and its ScrollView root. Callers either inflate the layout
 * through one of the inflate overloads or pass an already inflated view to bind. Both paths end in
 * bind, which looks up each child by resource id and stops at the first one that is missing. The
 * references are assigned once in the constructor, so a binding describes the view tree it was
 * built from and never looks it up again.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.galsario.remote.AppResources;

public final class AccountSettingsBinding implements ViewBinding {
    /**
     * Root of the layout, reachable only through getRoot; bind casts the view it is given to
     * ScrollView, so the layout's root element must be a ScrollView.
     */
    private final @NonNull ScrollView rootView;

    public final @NonNull LinearLayout aliasSection;

    public final @NonNull TextView aliasText;

    public final @NonNull TextView clearallOscLink;

    /**
     * Bound to the view whose id is delete; field, constructor parameter and lookup local use
     * different names here, so match them by position, not by spelling.
     */
    public final @NonNull TextView deleteText;

    public final @NonNull View deleteLine;

    public final @NonNull TextView emailText;

    public final @NonNull ConstraintLayout fragmentPanel;

    public final @NonNull LinearLayout gatewayLayout;

    public final @NonNull View gatewayLine;

    public final @NonNull TextView gatewayText;

    public final @NonNull TextView iconText;

    /**
     * Bound to the view with id line, which bind looks up right after icon and keeps in a local
     * named iconLine.
     */
    public final @NonNull View line;

    public final @NonNull TextView nameText;

    public final @NonNull LinearLayout nameLayout;

    public final @NonNull View nameLine;

    /**
     * Bound to the view with id name_v, which is a different view from nameText, bound to id name.
     */
    public final @NonNull TextView nameValue;

    public final @NonNull MaterialButton reconnectButton;

    public final @NonNull ProgressBar reconnectProgressBar;

    public final @NonNull LinearLayout reconnectSection;

    public final @NonNull LinearLayout regionSection;

    public final @NonNull View regionSectionLine;

    public final @NonNull TextView regionText;

    public final @NonNull TextView signOutButton;

    public final @NonNull TextView ssoText;

    public final @NonNull MaterialButton switchAccountButton;

    public final @NonNull LinearLayout teamLayout;

    public final @NonNull View teamLine;

    public final @NonNull TextView teamNameText;

    /**
     * Takes every view by position, and bind must pass them in exactly this order. Most
     * neighbouring parameters share a type such as TextView or View, so a swapped pair would still
     * compile but would wire fields to the wrong views.
     */
    private AccountSettingsBinding(
            @NonNull ScrollView rootView,
            @NonNull LinearLayout aliasSection,
            @NonNull TextView aliasText,
            @NonNull TextView clearallOscLink,
            @NonNull TextView delete,
            @NonNull View deleteLine,
            @NonNull TextView email,
            @NonNull ConstraintLayout fragmentPanel,
            @NonNull LinearLayout gatewayLayout,
            @NonNull View gatewayLine,
            @NonNull TextView gatewayText,
            @NonNull TextView icon,
            @NonNull View line,
            @NonNull TextView name,
            @NonNull LinearLayout nameLayout,
            @NonNull View nameLine,
            @NonNull TextView nameV,
            @NonNull MaterialButton reconnectButton,
            @NonNull ProgressBar reconnectProgressBar,
            @NonNull LinearLayout reconnectSection,
            @NonNull LinearLayout regionSection,
            @NonNull View regionSectionLine,
            @NonNull TextView regionText,
            @NonNull TextView signOutBtn,
            @NonNull TextView sso,
            @NonNull MaterialButton switchAccount,
            @NonNull LinearLayout teamLayout,
            @NonNull View teamLine,
            @NonNull TextView teamName
            ) {
        this.rootView = rootView;
        this.aliasSection = aliasSection;
        this.aliasText = aliasText;
        this.clearallOscLink = clearallOscLink;
        // Several parameters (delete, email, icon, name, nameV, signOutBtn, sso, switchAccount,
        // teamName) have shorter names than the public fields they fill; the pairing below is the
        // only place that links them.
        this.deleteText = delete;
        this.deleteLine = deleteLine;
        this.emailText = email;
        this.fragmentPanel = fragmentPanel;
        this.gatewayLayout = gatewayLayout;
        this.gatewayLine = gatewayLine;
        this.gatewayText = gatewayText;
        this.iconText = icon;
        this.line = line;
        this.nameText = name;
        this.nameLayout = nameLayout;
        this.nameLine = nameLine;
        this.nameValue = nameV;
        this.reconnectButton = reconnectButton;
        this.reconnectProgressBar = reconnectProgressBar;
        this.reconnectSection = reconnectSection;
        this.regionSection = regionSection;
        this.regionSectionLine = regionSectionLine;
        this.regionText = regionText;
        this.signOutButton = signOutBtn;
        this.ssoText = sso;
        this.switchAccountButton = switchAccount;
        this.teamLayout = teamLayout;
        this.teamLine = teamLine;
        this.teamNameText = teamName;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static AccountSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AccountSettingsBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false here even when a parent is given lets the parent generate layout params
        // for the root while still returning the layout's own root instead of the parent, which
        // bind needs in order to search its children and cast it.
        View root = inflater.inflate(AppResources.Layout.account_settings, parent, false);
        // The root is attached by hand afterwards. When attachToParent is true, parent must be
        // non-null because addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // Both inflate overloads share bind, so a layout without any required id fails here with
        // the same exception as a direct bind call.
        return bind(root);
    }

    @NonNull
    public static AccountSettingsBinding bind(@NonNull View rootView) {
        // Holds the id being resolved. After a break it still names the lookup that failed, and
        // the error message below depends on that.
        int id;
        // Each lookup either succeeds and falls through to the next one or breaks out of this
        // labeled block, so the return inside it runs only when all twenty-eight are found.
        // Lookups run in this fixed order, so the first absent id wins: if both sso and team_name
        // are missing, the message names sso.
        missingId: {
            id = AppResources.Id.alias_section;
            // findChildViewById searches the root's descendants and returns null when none has the
            // id, which is the case each null check tests.
            LinearLayout aliasSection = ViewBindings.findChildViewById(rootView, id);
            if (aliasSection == null) {
                break missingId;
            }

            id = AppResources.Id.alias_text;
            TextView aliasTextView = ViewBindings.findChildViewById(rootView, id);
            if (aliasTextView == null) {
                break missingId;
            }

            id = AppResources.Id.clearall_osc_link;
            TextView clearallOscText = ViewBindings.findChildViewById(rootView, id);
            if (clearallOscText == null) {
                break missingId;
            }

            id = AppResources.Id.delete;
            TextView delete = ViewBindings.findChildViewById(rootView, id);
            if (delete == null) {
                break missingId;
            }

            id = AppResources.Id.delete_line;
            View deleteLine = ViewBindings.findChildViewById(rootView, id);
            if (deleteLine == null) {
                break missingId;
            }

            id = AppResources.Id.email;
            TextView emailText = ViewBindings.findChildViewById(rootView, id);
            if (emailText == null) {
                break missingId;
            }

            id = AppResources.Id.fragment_panel;
            // The view with id fragment_panel is assigned to a ConstraintLayout local, so the
            // layout must declare that view as a ConstraintLayout or this assignment throws
            // ClassCastException at runtime.
            ConstraintLayout fragmentHost = ViewBindings.findChildViewById(rootView, id);
            if (fragmentHost == null) {
                break missingId;
            }

            id = AppResources.Id.gateway_layout;
            LinearLayout gatewayAddressSettings = ViewBindings.findChildViewById(rootView, id);
            if (gatewayAddressSettings == null) {
                break missingId;
            }

            id = AppResources.Id.gateway_line;
            View gatewayAddressSettingsLine = ViewBindings.findChildViewById(rootView, id);
            if (gatewayAddressSettingsLine == null) {
                break missingId;
            }

            id = AppResources.Id.gateway_text;
            TextView gatewayAddressSettingsText = ViewBindings.findChildViewById(rootView, id);
            if (gatewayAddressSettingsText == null) {
                break missingId;
            }

            id = AppResources.Id.icon;
            TextView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = AppResources.Id.line;
            View iconLine = ViewBindings.findChildViewById(rootView, id);
            if (iconLine == null) {
                break missingId;
            }

            id = AppResources.Id.name;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = AppResources.Id.name_layout;
            LinearLayout nameRow = ViewBindings.findChildViewById(rootView, id);
            if (nameRow == null) {
                break missingId;
            }

            id = AppResources.Id.name_line;
            View nameRowDivider = ViewBindings.findChildViewById(rootView, id);
            if (nameRowDivider == null) {
                break missingId;
            }

            id = AppResources.Id.name_v;
            TextView nameV = ViewBindings.findChildViewById(rootView, id);
            if (nameV == null) {
                break missingId;
            }

            id = AppResources.Id.reconnect_button;
            // Typed as MaterialButton, so the reconnect_button element must be a MaterialButton or
            // a subclass of it; the same type rule applies to switch_account below.
            MaterialButton reconnecting = ViewBindings.findChildViewById(rootView, id);
            if (reconnecting == null) {
                break missingId;
            }

            id = AppResources.Id.reconnect_progress_bar;
            // A ProgressBar local, so reconnect_progress_bar must be a ProgressBar in the layout.
            ProgressBar reconnectingProgress = ViewBindings.findChildViewById(rootView, id);
            if (reconnectingProgress == null) {
                break missingId;
            }

            id = AppResources.Id.reconnect_section;
            LinearLayout reconnectingSection = ViewBindings.findChildViewById(rootView, id);
            if (reconnectingSection == null) {
                break missingId;
            }

            id = AppResources.Id.region_section;
            LinearLayout regionSettings = ViewBindings.findChildViewById(rootView, id);
            if (regionSettings == null) {
                break missingId;
            }

            id = AppResources.Id.region_section_line;
            View regionSettingsLine = ViewBindings.findChildViewById(rootView, id);
            if (regionSettingsLine == null) {
                break missingId;
            }

            id = AppResources.Id.region_text;
            TextView regionSettingsText = ViewBindings.findChildViewById(rootView, id);
            if (regionSettingsText == null) {
                break missingId;
            }

            id = AppResources.Id.sign_out_btn;
            TextView signOut = ViewBindings.findChildViewById(rootView, id);
            if (signOut == null) {
                break missingId;
            }

            id = AppResources.Id.sso;
            TextView ssoText = ViewBindings.findChildViewById(rootView, id);
            if (ssoText == null) {
                break missingId;
            }

            id = AppResources.Id.switch_account;
            MaterialButton switchAccount = ViewBindings.findChildViewById(rootView, id);
            if (switchAccount == null) {
                break missingId;
            }

            id = AppResources.Id.team_layout;
            LinearLayout teamNameRow = ViewBindings.findChildViewById(rootView, id);
            if (teamNameRow == null) {
                break missingId;
            }

            id = AppResources.Id.team_line;
            View teamNameRowDivider = ViewBindings.findChildViewById(rootView, id);
            if (teamNameRowDivider == null) {
                break missingId;
            }

            id = AppResources.Id.team_name;
            TextView teamNameV = ViewBindings.findChildViewById(rootView, id);
            if (teamNameV == null) {
                break missingId;
            }

            // The cast requires the root passed to bind to be a ScrollView; any other root throws
            // ClassCastException here, and only after every child lookup has succeeded.
            return new AccountSettingsBinding(
                    (ScrollView)rootView,
                    aliasSection,
                    aliasTextView,
                    clearallOscText,
                    delete,
                    deleteLine,
                    emailText,
                    fragmentHost,
                    gatewayAddressSettings,
                    gatewayAddressSettingsLine,
                    gatewayAddressSettingsText,
                    icon,
                    iconLine,
                    nameText,
                    nameRow,
                    nameRowDivider,
                    nameV,
                    reconnecting,
                    reconnectingProgress,
                    reconnectingSection,
                    regionSettings,
                    regionSettingsLine,
                    regionSettingsText,
                    signOut,
                    ssoText,
                    switchAccount,
                    teamNameRow,
                    teamNameRowDivider,
                    teamNameV
            );
        }

        // Reached only through a break. getResourceName turns the numeric id into its
        // package:type/entry form so the message names the view that is missing.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws instead of returning null, so a caller never receives a binding that is only
        // partly filled in.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
