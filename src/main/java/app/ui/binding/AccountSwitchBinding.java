/*
 * Inflates or wraps a layout whose root is a LinearLayout and exposes its two required children, a
 * RecyclerView and a TextView, as public final fields. Both inflate overloads end in bind, which
 * looks each child up by id and either builds the binding or throws, so no instance ever holds a
 * null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class AccountSwitchBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView accountSwitchRecyclerView;

    @NonNull
    public final TextView noAccountsView;

    private AccountSwitchBinding(@NonNull LinearLayout rootView,
            @NonNull RecyclerView accountSwitchRecyclerView, @NonNull TextView noAccountsView) {
        this.rootView = rootView;
        this.accountSwitchRecyclerView = accountSwitchRecyclerView;
        this.noAccountsView = noAccountsView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AccountSwitchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AccountSwitchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false and calling addView afterwards keeps the returned view the layout root.
        // With attachToRoot true, the inflater would return the parent instead. A non-null parent
        // still supplies layout params for the root, and attachToParent true needs a non-null
        // parent.
        View root = inflater.inflate(AppResources.Layout2.c, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AccountSwitchBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            id = AppResources.Id.accountRecyclerView;
            RecyclerView accountSwitchRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (accountSwitchRecyclerView == null) {
                break missingId;
            }

            id = AppResources.Id.emptyAccountText;
            TextView noAccountsView = ViewBindings.findChildViewById(rootView, id);
            if (noAccountsView == null) {
                break missingId;
            }

            // The cast assumes the root is a LinearLayout; any other root type throws
            // ClassCastException here, even after both lookups succeed.
            return new AccountSwitchBinding((LinearLayout) rootView, accountSwitchRecyclerView,
                    noAccountsView);
        }
        // getResourceName turns the numeric id into its package:type/entry name. If the
        // RecyclerView is found but the TextView is not, id still holds the second id, and that
        // name is the one reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
