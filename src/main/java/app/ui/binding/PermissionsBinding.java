/*
 * Gives typed access to the permissions screen: a NestedScrollView root with two ConstraintLayout
 * sections, two text views and a remote access CheckBox. Both inflate overloads route through
 * bind. bind checks five children by ID in a fixed order and creates the binding only after all of
 * them resolve. On the first miss, the ID last assigned is turned into its resource name and
 * thrown inside a NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

/**
 * 返回PermissionsBinding实例。
 * ```
 * PermissionsBinding binding = PermissionsBinding.inflate(getLayoutInflater());
 * // 你也可以动态地创建;`binding = PermissionsBinding.inflate(getLayoutInflater(), parent, false)`
 * ```
 *
 */
public final class PermissionsBinding implements ViewBinding {
    /**
     * Root type is NestedScrollView, so getRoot returns a scroll container; the cast in bind
     * enforces that type.
     */
    @NonNull
    private final NestedScrollView root;

    @NonNull
    public final ConstraintLayout actionLayout;

    @NonNull
    public final ConstraintLayout layoutPermissions;

    @NonNull
    public final TextView permissions;

    /**
     * Typed as CheckBox so callers can read or set its checked state without casting.
     */
    @NonNull
    public final CheckBox remoteAccess;

    @NonNull
    public final TextView remoteAccessDesc;

    private PermissionsBinding(@NonNull NestedScrollView root,
            @NonNull ConstraintLayout actionLayout,
            @NonNull ConstraintLayout layoutPermissions, @NonNull TextView permissions,
            @NonNull CheckBox remoteAccess, @NonNull TextView remoteAccessDesc) {
        this.root = root;
        this.actionLayout = actionLayout;
        this.layoutPermissions = layoutPermissions;
        this.permissions = permissions;
        this.remoteAccess = remoteAccess;
        this.remoteAccessDesc = remoteAccessDesc;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return root;
    }

    @NonNull
    public static PermissionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PermissionsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only for layout parameters; attaching is left to the step below so
        // that bind receives the layout root rather than the parent.
        View root = inflater.inflate(AppResources.Layout2.permissions, parent, false);
        // Attaching needs a non-null parent; with a null parent and attachToParent true, addView
        // throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PermissionsBinding bind(@NonNull View rootView) {
        int id;
        // The lookups run in field order; whichever is first to return null decides the ID in the
        // error, even if later views are also absent.
        missingId: {
            id = AppResources.Id.action_layout;
            ConstraintLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
            if (actionLayout == null) {
                break missingId;
            }

            id = AppResources.Id.layout_permissions;
            ConstraintLayout layoutPermissions = ViewBindings.findChildViewById(rootView, id);
            if (layoutPermissions == null) {
                break missingId;
            }

            id = AppResources.Id.permissions;
            TextView permissions = ViewBindings.findChildViewById(rootView, id);
            if (permissions == null) {
                break missingId;
            }

            // Assigning the lookup result to a CheckBox inserts a cast, so a view with this ID of
            // another type throws ClassCastException here rather than returning null.
            id = AppResources.Id.remote_access;
            CheckBox remoteAccess = ViewBindings.findChildViewById(rootView, id);
            if (remoteAccess == null) {
                break missingId;
            }

            id = AppResources.Id.remote_access_desc;
            TextView remoteAccessDesc = ViewBindings.findChildViewById(rootView, id);
            if (remoteAccessDesc == null) {
                break missingId;
            }

            // Runs only when all five lookups succeeded; the NestedScrollView cast of the root
            // comes last.
            return new PermissionsBinding((NestedScrollView) rootView, actionLayout, layoutPermissions, permissions, remoteAccess, remoteAccessDesc);
        }
        // For example, a layout without remote_access_desc reaches this point with id equal to
        // that ID, and the message names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
