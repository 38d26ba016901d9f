/*
 * Binds a layout with a ConstraintLayout root to five required children: one ImageView and four
 * TextViews. inflate inflates the layout resource and hands the root to bind. bind resolves the
 * children strictly in constructor order and stops at the first absent one. Callers, such as a
 * list adapter building rows, get either a fully populated binding or a NullPointerException
 * naming the missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class AccountSwitchItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView accountSwitchItemIcon;

    @NonNull
    public final TextView sso;

    @NonNull
    public final TextView userAccount;

    @NonNull
    public final TextView userGateway;

    @NonNull
    public final TextView userName;

    private AccountSwitchItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView accountSwitchItemIcon, @NonNull TextView sso,
            @NonNull TextView userAccount, @NonNull TextView userGateway,
            @NonNull TextView userName) {
        this.rootView = rootView;
        this.accountSwitchItemIcon = accountSwitchItemIcon;
        this.sso = sso;
        this.userAccount = userAccount;
        this.userGateway = userGateway;
        this.userName = userName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AccountSwitchItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AccountSwitchItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach, so inflate always returns the row root itself. If
        // attachToParent is true, the root is then added as the last child of parent.
        View root = inflater.inflate(AppResources.Layout2.b, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AccountSwitchItemBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            // findChildViewById is generic, so each result is cast to the declared local type. If
            // a view with this id exists but is not an ImageView, a ClassCastException is thrown
            // here rather than the missing-view exception.
            id = AppResources.Id.r;
            ImageView accountSwitchItemIcon = ViewBindings.findChildViewById(rootView, id);
            if (accountSwitchItemIcon == null) {
                break missingId;
            }

            id = AppResources.Id.Db;
            TextView sso = ViewBindings.findChildViewById(rootView, id);
            if (sso == null) {
                break missingId;
            }

            id = AppResources.Id.ee;
            TextView userAccount = ViewBindings.findChildViewById(rootView, id);
            if (userAccount == null) {
                break missingId;
            }

            id = AppResources.Id.fe;
            TextView userGateway = ViewBindings.findChildViewById(rootView, id);
            if (userGateway == null) {
                break missingId;
            }

            id = AppResources.Id.ge;
            TextView userName = ViewBindings.findChildViewById(rootView, id);
            if (userName == null) {
                break missingId;
            }

            // The cast requires the inflated or supplied root to be a ConstraintLayout.
            return new AccountSwitchItemBinding((ConstraintLayout) rootView, accountSwitchItemIcon,
                    sso, userAccount, userGateway, userName);
        }
        // Reached only through a break, so id is always set. If the icon, sso and userAccount
        // views resolve but the fourth lookup fails, id equals AppResources.Id.fe and its resource
        // name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
